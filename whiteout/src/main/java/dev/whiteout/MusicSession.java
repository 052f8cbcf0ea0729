/*
 * Tracks, in ticks, how long the selected music key has been held, a cooldown, and whether its
 * track has finished. ready needs a key, no completion, active and not playing, a cooldown of zero
 * and elapsed of at least delaySeconds*20.
 */
package dev.whiteout;

/** Client music timing rules, independent of sound playback. */
public final class MusicSession {
  private String key = "";
  private int elapsed, cooldown;
  private boolean completed;

  /** Returns true only when the key changes. */
  public boolean select(String next) {
    if (key.equals(next)) return false;
    key = next; elapsed = cooldown = 0; completed = false; return true;
  }

  public String key() { return key; }
  /**
   * 536870911 ticks satisfies any delay up to 26843545 seconds, so ready passes without waiting.
   */
  public void startNow() { elapsed = 536870911; cooldown = 0; completed = false; }
  public void tick() {
    if (elapsed < Integer.MAX_VALUE) elapsed++;
    if (cooldown > 0) cooldown--;
  }
  public boolean ready(int delaySeconds, boolean active, boolean playing) {
    return !key.isEmpty() && !completed && active && !playing && cooldown == 0 && elapsed >= delaySeconds * 20;
  }
  /**
   * Only an uncancelled, non-repeating end marks the key completed; a cancelled end waits 20 ticks
   * and a normal end 2.
   */
  public void ended(boolean repeat, boolean cancelled) { completed = !repeat && !cancelled; cooldown = cancelled ? 20 : 2; }
  public void retry() { completed = false; cooldown = 20; }
  public void reset() { key = ""; cooldown = elapsed = 0; completed = false; }
}
