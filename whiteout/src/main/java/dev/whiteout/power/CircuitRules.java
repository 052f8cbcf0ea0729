/*
 * Pure boolean rules: power needs every panel, generator and fuse condition plus fuel above zero;
 * a configured, still-locked setup counts as entered when powered with the player inside, and can
 * rearm once the player is outside.
 */
package dev.whiteout.power;

public final class CircuitRules {
	private CircuitRules() {
	}

	public static boolean hasPower(boolean panelBound, boolean generatorBound, boolean panelPresent, boolean generatorPresent, boolean fusePresent, boolean fuseBurnt, boolean generatorRunning, int fuel) {
		return panelBound && generatorBound && panelPresent && generatorPresent && fusePresent && !fuseBurnt && generatorRunning && fuel > 0;
	}

	public static boolean entered(boolean configured, boolean unlocked, boolean powered, boolean playerInside) {
		return configured && !unlocked && powered && playerInside;
	}

	public static boolean rearm(boolean configured, boolean unlocked, boolean playerInside) {
		return configured && !unlocked && !playerInside;
	}
}
