/*
 * Moves a creative player holding CONTROLLER to a free spot near a zone's center. teleport rejects
 * riders and resolves the zone's dimension. It then walks the precomputed OFFSETS from the center
 * and takes the first candidate that safe() accepts. safe() requires the point to be inside the
 * zone and a player-sized box around it to fit the world's height and method_8621 bounds. It loads
 * the chunks under that box and then runs the final collision checks.
 */
package dev.whiteout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2743;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class ZoneTravel {
	/**
	 * Built once at class load: 17 y values by 9 x by 9 z gives 1,377 offsets, reaching ±8
	 * vertically and ±4 horizontally.
	 */
	private static final List<class_243> OFFSETS = offsets();

	// Candidate offsets around the zone center, nearest first
	private static List<class_243> offsets() {
		var result = new ArrayList<class_243>();
		for (var y = -8; y <= 8; y++) {
			for (var x = -4; x <= 4; x++) {
				for (var z = -4; z <= 4; z++) {
					result.add(new class_243(x, y, z));
				}
			}
		}
		// List.sort is stable, so offsets that compare equal keep their y, x, z generation order.
		// (0,0,0) comes first, and (0,-1,0) is the first of the six unit offsets.
		result.sort(Comparator.comparingDouble(class_243::method_1027));
		return List.copyOf(result);
	}

	public static class_243 teleport(class_3222 player, Zone source) {
		// Both conditions must hold: method_7337 must be true, and CONTROLLER must be in the
		// method_6047 or the method_6079 stack.
		if (!player.method_7337() || (!player.method_6047().method_31574(Whiteout.CONTROLLER) &&
				!player.method_6079().method_31574(Whiteout.CONTROLLER))) {
			throw new IllegalArgumentException("Нужен креатив и Метеорезонатор в руке.");
		}
		if (player.method_5765() || player.method_5782()) {
			throw new IllegalArgumentException("Сначала выйди из транспорта.");
		}
		var zone = source.copy();
		zone.validate();
		// enabled is set before the search, because each candidate is tested with this zone's
		// contains.
		zone.enabled = true;
		var dimension = class_2960.method_12829(zone.dimension);
		var world = dimension == null ? null : player.method_5682().method_3847(
				class_5321.method_29179(class_7924.field_41223, dimension));
		if (world == null) {
			throw new IllegalArgumentException("Измерение зоны недоступно.");
		}
		var center = new class_243(zone.x, zone.y, zone.z);
		class_243 target = null;
		for (var offset : OFFSETS) {
			var candidate = center.method_1019(offset);
			if (safe(world, player, zone, candidate)) { target = candidate; break; }
		}
		if (target == null) {
			throw new IllegalArgumentException(
					"В центре зоны нет свободного места. Проверь координаты и вырезы.");
		}
		// field_7479 is set and method_7355 is called before the teleport. The player's own yaw
		// and pitch are kept rather than taken from the zone.
		player.method_31549().field_7479 = true;
		player.method_7355();
		player.method_14251(world, target.field_1352, target.field_1351, target.field_1350,
				player.method_36454(), player.method_36455());
		player.method_18799(class_243.field_1353);
		player.field_6037 = true;
		player.field_6017 = 0f;
		player.field_13987.method_14364(new class_2743(player));
		return target;
	}

	private static boolean safe(class_3218 world, class_3222 player, Zone zone,
			class_243 candidate) {
		if (!zone.contains(candidate.field_1352, candidate.field_1351, candidate.field_1350,
				zone.dimension)) {
			return false;
		}
		// The box is 0.6 wide on x and z, centered on the candidate, and 1.8 tall upward from the
		// candidate's y, so the candidate is the feet position.
		var box = new class_238(candidate.field_1352 - .3, candidate.field_1351,
				candidate.field_1350 - .3, candidate.field_1352 + .3,
				candidate.field_1351 + 1.8, candidate.field_1350 + .3);
		// The bottom may equal method_31607, but the top must stay strictly below method_31600.
		if (box.field_1322 < world.method_31607() || box.field_1325 >= world.method_31600() ||
				!world.method_8621().method_11966(box)) {
			return false;
		}
		// Make sure the chunks under the box are loaded before checking collisions
		for (var x = class_3532.method_15357(box.field_1323) >> 4;
				x <= class_3532.method_15357(box.field_1320) >> 4; x++) {
			for (var z = class_3532.method_15357(box.field_1321) >> 4;
					z <= class_3532.method_15357(box.field_1324) >> 4; z++) {
				world.method_8497(x, z);
			}
		}
		return world.method_8587(player, box) && !world.method_22345(box);
	}
}
