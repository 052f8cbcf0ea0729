package dev.whiteout;

/** Shared delay/interval clock for timed events. It has no Minecraft or entity dependency. */
public final class EventClock {
  private int remaining;
  private boolean finished;

  public EventClock(Zone.EventSettings settings) {
    // Seconds are converted to server ticks at 20 per second; a delay of 0 fires on the first
    // tick.
    this.remaining = settings.delay * 20;
  }

  /** Returns true only on the server ticks where an execution attempt should actually run. */
  public boolean tick() {
    if (finished) return false;
    if (remaining > 0) remaining--;
    // This keeps returning true every tick until resolve() sets a new countdown.
    return remaining == 0;
  }

  /** An unavailable attempt is retried after one second. */
  public void resolve(Zone.EventSettings settings, boolean spawnedOrBuilt, boolean successful) {
    if (!spawnedOrBuilt) { this.remaining = 20; return; }
    // Parsed as (successful && once) || !repeat.
    if (successful && settings.once || !settings.repeat) { this.finished = true; return; }
    // An interval of 0 makes the very next tick fire again.
    this.remaining = settings.interval * 20;
  }

  public boolean finished() { return finished; }
}
