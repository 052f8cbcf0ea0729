/*
 * Holds the state behind each DeviceBlock and runs each kind's behaviour: a six-slot shelf, a
 * panel's fuse and burnt flags, and a generator's fuel tank and pull-start session. On the server,
 * a running generator burns one fuel per tick and its starter session expires, while panels call
 * GridManager.panelTick once a second. Players act through interact, then pull or cancel. State
 * changes call sync so they are saved and resent, and every change of ACTIVE goes through
 * setActive, which updates neighbours and refreshes the grid.
 */
package dev.whiteout.power;

import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1262;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2371;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_7225;

public final class DeviceEntity extends class_2586 {
	/**
	 * One can is 600*60 = 36000 ticks, thirty minutes at 20 ticks a second; the tank holds three
	 * cans, 108000.
	 */
	public static final int CAN_TICKS = 600 * 60;
	public static final int MAX_FUEL = CAN_TICKS * 3;
	/**
	 * The client-side tick hook is a no-op unless reassigned.
	 */
	public static Consumer<DeviceEntity> clientTicker = entity -> {
	};

	/**
	 * Shelf slots are indexed row*2 + side; only kind 2 fills them, but every kind saves them.
	 */
	public final class_2371<class_1799> stacks = class_2371.method_10213(6, class_1799.field_8037);
	public int fuel;
	public boolean fuse;
	public boolean burnt;

	/**
	 * Starter session: the pulling player, the tick from which the next pull is timed, the tick
	 * the session lapses, and the StarterLogic progress compared with PULLS.
	 */
	private UUID operator;
	private long epoch;
	private long expires;
	private int progress;
	private class_2338 supply;

	public DeviceEntity(class_2338 pos, class_2680 state) {
		super(PowerDevices.ENTITY, pos, state);
	}

	public int kind() {
		// Valid only while the state's block is a DeviceBlock.
		return ((DeviceBlock) method_11010().method_26204()).kind;
	}

	public boolean active() {
		return method_11010().method_11654(DeviceBlock.ACTIVE);
	}

	public static void tick(class_1937 world, class_2338 pos, class_2680 state, DeviceEntity entity) {
		if (world.field_9236) {
			clientTicker.accept(entity);
			return;
		}
		if (entity.kind() == 0) {
			if (entity.active()) {
				if (entity.fuel > 0) {
					entity.fuel--;
				}
				// Checked after the decrement, so the engine stops on the tick fuel reaches 0, and
				// also when it is active with no fuel at all.
				if (entity.fuel <= 0) {
					entity.setActive(false);
					entity.sound(PowerDevices.STOP, 0.75F);
				}
				// Marks the fuel change for saving once a second rather than every tick.
				if (world.method_8510() % 20L == 0L) {
					entity.method_5431();
				}
			}
			if (entity.operator != null) {
				class_1657 player = world.method_18470(entity.operator);
				// The session closes after expiry, or when the player is gone, dead or beyond 6
				// blocks (36 is the squared distance); a present player gets status 4.
				if (world.method_8510() > entity.expires || player == null || !player.method_5805() || player.method_5707(pos.method_46558()) > 36.0) {
					if (player instanceof class_3222 sp) {
						entity.send(sp, 4);
					}
					entity.operator = null;
				}
			}
		} else if (entity.kind() == 1 && world.method_8510() % 20L == 0L) {
			GridManager.panelTick((class_3218) world, entity);
		}
	}

	void emergencyStop() {
		// Generator and server only: ends any session with status 4, zeroes the timing and stops a
		// running engine.
		if (kind() != 0 || field_11863 == null || field_11863.field_9236) {
			return;
		}
		if (operator != null) {
			class_1657 user = field_11863.method_18470(operator);
			if (user instanceof class_3222 sp) {
				send(sp, 4);
			}
			operator = null;
		}
		progress = 0;
		epoch = 0;
		expires = 0;
		if (active()) {
			setActive(false);
			sound(PowerDevices.STOP, 0.75F);
		}
	}

	void setActive(boolean active) {
		if (active() == active) {
			return;
		}
		// Flag 3 updates neighbours and clients; the extra neighbour update lets adjacent redstone
		// read the panel's new output.
		field_11863.method_8652(field_11867, method_11010().method_11657(DeviceBlock.ACTIVE, active), 3);
		field_11863.method_8452(field_11867, method_11010().method_26204());
		sync();
		if (field_11863 instanceof class_3218 sw) {
			// Re-evaluates the grid after the state has already changed.
			GridManager.refresh(sw.method_8503());
		}
	}

	public void sound(class_3414 event, float volume) {
		// With a null player, everyone nearby hears it, including the actor.
		field_11863.method_8396(null, field_11867, event, class_3419.field_15245, volume, 1.0F);
	}

	private void message(class_1657 player, String key, Object... args) {
		// true shows the text above the hotbar instead of in chat.
		player.method_7353(class_2561.method_43469("message.whiteout." + key, args), true);
	}

	private void give(class_1657 player, class_1799 stack) {
		// Drops the stack at the player when the inventory has no room.
		if (!player.method_7270(stack)) {
			player.method_7328(stack, false);
		}
	}

	public void interact(class_3222 player, class_1268 hand, class_3965 hit) {
		// Ignores spectators and players more than 6 blocks away (squared distance 36).
		if (player.method_7325() || player.method_5707(field_11867.method_46558()) > 36.0) {
			return;
		}
		class_1799 held = player.method_5998(hand);
		if (kind() == 2) {
			// Shelf: three rows of two slots, picked by where the block face was hit
			class_243 v = hit.method_17784().method_1023(field_11867.method_10263() + 0.5, field_11867.method_10264(), field_11867.method_10260() + 0.5);
			class_2350 facing = method_11010().method_11654(DeviceBlock.FACING);
			// Signed offset across the shelf's width, flipped per facing so the same sign always
			// picks the same slot column.
			double coord = switch (facing) {
				case field_11043 -> v.field_1352;
				case field_11035 -> -v.field_1352;
				case field_11034 -> v.field_1350;
				default -> -v.field_1350;
			};
			// Example: a hit at height 0.7 with coord 0.1 gives row 2 and slot 2*2+1 = 5; the
			// clamp keeps a hit at exactly y=1 in row 2.
			int row = class_3532.method_15340((int) (v.field_1351 * 3.0), 0, 2);
			int slot = row * 2 + (coord >= 0.0 ? 1 : 0);
			class_1799 stored = stacks.get(slot);
			// An empty hand takes the whole stack, an item goes one at a time into an empty slot
			// or onto an equal stack below its limit, and creative players keep what they hold.
			if (held.method_7960()) {
				if (!stored.method_7960()) {
					stacks.set(slot, class_1799.field_8037);
					give(player, stored);
					sound(class_3417.field_14718, 0.45F);
					sync();
				}
			} else if (stored.method_7960()) {
				stacks.set(slot, held.method_46651(1));
				if (!player.method_7337()) {
					held.method_7934(1);
				}
				sound(class_3417.field_14718, 0.45F);
				sync();
			} else if (class_1799.method_31577(held, stored) && stored.method_7947() < stored.method_7914()) {
				stored.method_7933(1);
				if (!player.method_7337()) {
					held.method_7934(1);
				}
				sync();
			} else {
				message(player, "shelf_occupied");
			}
			return;
		}
		if (kind() == 1) {
			// Sneaking with an empty hand discards a burnt fuse without returning it; a fuse goes
			// in only when none is fitted; the same gesture on a good fuse gives it back.
			if (burnt && player.method_5715() && held.method_7960()) {
				burnt = false;
				fuse = false;
				setActive(false);
				sound(PowerDevices.CLICK, 0.65F);
				sync();
				GridManager.refresh(player.method_5682());
				message(player, "fuse_burnt_removed");
			} else if (!fuse && held.method_31574(PowerDevices.FUSE)) {
				fuse = true;
				burnt = false;
				if (!player.method_7337()) {
					held.method_7934(1);
				}
				sound(PowerDevices.CLICK, 0.65F);
				sync();
				GridManager.refresh(player.method_5682());
				message(player, "fuse_inserted");
			} else if (fuse && player.method_5715() && held.method_7960()) {
				fuse = false;
				setActive(false);
				give(player, new class_1799(PowerDevices.FUSE));
				sound(PowerDevices.CLICK, 0.65F);
				sync();
				GridManager.refresh(player.method_5682());
			} else {
				// Status by priority: burnt, missing, running, then no power.
				message(player, burnt ? "fuse_burnt" : !fuse ? "fuse_missing" : active() ? "panel_on" : "panel_no_power");
			}
			return;
		}
		if (held.method_31574(PowerDevices.FUEL)) {
			// Refused only above two cans, so a tank at exactly 72000 still takes a third can up
			// to MAX_FUEL, while 72001 is refused.
			if (fuel > CAN_TICKS * 2) {
				message(player, "tank_full");
				return;
			}
			fuel += CAN_TICKS;
			if (!player.method_7337()) {
				held.method_7934(1);
				give(player, new class_1799(PowerDevices.EMPTY_CAN));
			}
			sync();
			GridManager.refresh(player.method_5682());
			sound(PowerDevices.CLICK, 0.65F);
			// Whole minutes of 1200 ticks, rounded down.
			message(player, "fuel_added", fuel / 1200);
			return;
		}
		if (active()) {
			if (player.method_5715() && held.method_7960()) {
				setActive(false);
				sound(PowerDevices.STOP, 0.75F);
				message(player, "generator_off");
			} else {
				// Remaining minutes rounded up: 1201 ticks reports 2.
				message(player, "generator_on", (fuel + 1199) / 1200);
			}
			return;
		}
		if (fuel <= 0) {
			message(player, "fuel_missing");
			return;
		}
		// Another player's live session blocks the start; an expired session, or the same player's
		// own, is taken over.
		if (operator != null && !operator.equals(player.method_5667()) && field_11863.method_8510() < expires) {
			message(player, "starter_busy");
			return;
		}
		operator = player.method_5667();
		progress = 0;
		// The first pull is timed from 10 ticks ahead, and the session lasts 1200 ticks.
		epoch = field_11863.method_8510() + 10L;
		expires = field_11863.method_8510() + 1200L;
		send(player, 0);
	}

	// Status codes: 0 started, 1 good pull, 2 missed pull, 3 engine running, 4 closed, 5 too early
	private void send(class_3222 player, int status) {
		ServerPlayNetworking.send(player, new PowerNetwork.Starter(field_11867, epoch, progress, status));
	}

	public void cancel(class_3222 player) {
		// Only the session's own player can cancel.
		if (player.method_5667().equals(operator)) {
			operator = null;
		}
	}

	public void pull(class_3222 player) {
		long now = field_11863.method_8510();
		// A pull counts only from this generator's operator, within the session, with the engine
		// off, fuel left and the player within 6 blocks.
		if (kind() != 0 || !player.method_5667().equals(operator) || now > expires || active() || fuel <= 0 || player.method_5707(field_11867.method_46558()) > 36.0) {
			return;
		}
		// An early pull only reports status 5; progress is untouched.
		if (now < epoch) {
			send(player, 5);
			return;
		}
		// StarterLogic scores the timing since epoch and advances progress; reaching PULLS starts
		// the engine and ends the session.
		boolean ok = StarterLogic.hit(now - epoch, progress);
		progress = StarterLogic.next(progress, ok);
		sound(PowerDevices.PULL, 0.8F);
		if (progress == StarterLogic.PULLS) {
			operator = null;
			setActive(true);
			sound(PowerDevices.START, 0.8F);
			send(player, 3);
			return;
		}
		if (!ok) {
			sound(PowerDevices.FAIL, 0.5F);
		}
		// Hit or miss, the next pull is timed from 10 ticks on.
		epoch = now + 10L;
		send(player, ok ? 1 : 2);
	}

	public void sync() {
		method_5431();
		// On the server, re-sends the block so clients receive a fresh update packet from
		// toUpdatePacket.
		if (field_11863 != null && !field_11863.field_9236) {
			field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
		}
	}

	public void dropContents() {
		// Empties the shelf into the world and drops only an unburnt fuse.
		if (field_11863 == null || field_11863.field_9236) {
			return;
		}
		for (int i = 0; i < stacks.size(); i++) {
			class_2248.method_9577(field_11863, field_11867, stacks.get(i));
			stacks.set(i, class_1799.field_8037);
		}
		if (fuse && !burnt) {
			class_2248.method_9577(field_11863, field_11867, new class_1799(PowerDevices.FUSE));
		}
		fuse = false;
		burnt = false;
	}

	@Override
	protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
		super.method_11007(nbt, registries);
		nbt.method_10569("Fuel", fuel);
		nbt.method_10556("Fuse", fuse);
		nbt.method_10556("Burnt", burnt);
		class_1262.method_5426(nbt, stacks, registries);
	}

	@Override
	protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
		super.method_11014(nbt, registries);
		// Loaded fuel is clamped to 0 through MAX_FUEL.
		fuel = class_3532.method_15340(nbt.method_10550("Fuel"), 0, MAX_FUEL);
		fuse = nbt.method_10577("Fuse");
		burnt = nbt.method_10577("Burnt");
		// Cleared first so that slots absent from the tag end up empty.
		stacks.clear();
		class_1262.method_5429(nbt, stacks, registries);
	}

	public class_2622 toUpdatePacket() {
		return class_2622.method_38585(this);
	}

	@Override
	public class_2487 method_16887(class_7225.class_7874 registries) {
		// Clients receive the same fields that are saved: fuel, fuse, burnt and the shelf stacks.
		return method_38244(registries);
	}

	@Override
	public class_2596 method_38235() {
		return toUpdatePacket();
	}
}
