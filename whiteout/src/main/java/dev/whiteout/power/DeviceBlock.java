/*
 * One block class serves three device kinds, picked by the kind number: generator, fuse panel and
 * shelf. The block state holds only facing and an ACTIVE flag. Fuel, fuse and shelf items live in
 * the DeviceEntity the block creates. The block passes server-side clicks to that entity, asks it
 * to drop its contents when the block is replaced, and ticks it through PowerDevices.ENTITY. Only
 * the panel outputs redstone, at strength 15 while ACTIVE is true.
 */
package dev.whiteout.power;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9062;

public final class DeviceBlock extends class_2237 {
	public static final class_2753 FACING = class_2741.field_12481;
	/**
	 * Changed through DeviceEntity.setActive; for a generator it means the engine runs, for a
	 * panel it drives the redstone output below.
	 */
	public static final class_2746 ACTIVE = class_2746.method_11825("active");
	// 0 = generator, 1 = fuse panel, 2 = shelf
	public final int kind;
	/**
	 * The factory captures kind, so a block built from the codec keeps the same kind as this one.
	 */
	private final MapCodec<DeviceBlock> codec;

	public DeviceBlock(int kind, class_4970.class_2251 settings) {
		super(settings);
		this.kind = kind;
		this.codec = method_54094(properties -> new DeviceBlock(kind, properties));
		// The default state faces north and starts inactive.
		this.method_9590(
			this.field_10647.method_11664()
				.method_11657(FACING, class_2350.field_11043)
				.method_11657(ACTIVE, false)
		);
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return codec;
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(FACING, ACTIVE);
	}

	@Override
	public class_2680 method_9605(class_1750 context) {
		// Faces opposite the placer's horizontal look, so the front points back toward them.
		return this.method_9564().method_11657(FACING, context.method_8042().method_10153());
	}

	@Override
	protected class_2464 method_9604(class_2680 state) {
		return class_2464.field_11458;
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new DeviceEntity(pos, state);
	}

	@Override
	public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
		// The ticker is bound only when the type matches PowerDevices.ENTITY; DeviceEntity.tick
		// does the client/server split itself.
		return method_31618(type, PowerDevices.ENTITY, (worldValue, pos, stateValue, entity) ->
			DeviceEntity.tick(worldValue, pos, stateValue, (DeviceEntity) entity)
		);
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		class_2350 facing = state.method_11654(FACING);
		// True for north/south facing, which gives the shelf its full-width box along X instead of
		// Z.
		boolean side = facing.method_10166() == class_2350.class_2351.field_11051;
		// Boxes are in pixels (0 to 16). The panel is a plate 5 pixels thick set against the side
		// behind its facing; for example, facing north it spans z 11 to 16.
		if (kind == 1) {
			return switch (facing) {
				case field_11043 -> class_2248.method_9541(3, 2, 11, 13, 15, 16);
				case field_11035 -> class_2248.method_9541(3, 2, 0, 13, 15, 5);
				case field_11034 -> class_2248.method_9541(0, 2, 3, 5, 15, 13);
				default -> class_2248.method_9541(11, 2, 3, 16, 15, 13);
			};
		}
		if (kind == 2) {
			return side ? class_2248.method_9541(0, 0, 3, 16, 16, 13) : class_2248.method_9541(3, 0, 0, 13, 16, 16);
		}
		// Kind 0, and any kind not matched above, gets a 14 by 14 footprint that is 14 pixels
		// tall.
		return class_2248.method_9541(1, 0, 1, 15, 14, 15);
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
		// Only the server acts, which is what makes the cast to a server player hold; an
		// empty-hand click passes the main hand.
		if (!world.field_9236 && world.method_8321(pos) instanceof DeviceEntity entity) {
			entity.interact((class_3222) player, class_1268.field_5808, hit);
		}
		return class_1269.field_5812;
	}

	@Override
	protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
		// A click holding an item passes the real hand; both click paths end in
		// DeviceEntity.interact.
		if (!world.field_9236 && world.method_8321(pos) instanceof DeviceEntity entity) {
			entity.interact((class_3222) player, hand, hit);
		}
		return class_9062.field_47728;
	}

	@Override
	protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 next, boolean moved) {
		// Drops shelf items and any good fuse only when the block itself changes; state-only
		// changes such as setActive toggling ACTIVE keep the contents.
		if (!state.method_27852(next.method_26204()) && world.method_8321(pos) instanceof DeviceEntity entity) {
			entity.dropContents();
		}
		super.method_9536(state, world, pos, next, moved);
	}

	@Override
	protected boolean method_9506(class_2680 state) {
		// Only the fuse panel is a redstone source.
		return kind == 1;
	}

	@Override
	protected int method_9524(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) {
		// A panel outputs 15 on every side while ACTIVE; generators and shelves output 0.
		return kind == 1 && state.method_11654(ACTIVE) ? 15 : 0;
	}

	@Override
	protected int method_9603(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) {
		// Strong output mirrors weak output.
		return method_9524(state, world, pos, direction);
	}
}
