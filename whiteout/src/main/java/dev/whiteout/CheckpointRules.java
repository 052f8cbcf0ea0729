/*
 * Captures the story state held in Store.Data, together with a position, into a Checkpoint and
 * writes it back on restore. capture copies the variables, each objective's status, hidden flag
 * and update text, and the completed events, then validates the result. restore validates again,
 * rebuilds the variables from copies, aligns every live objective with the saved states and leaves
 * at most one objective ACTIVE. validateAll checks a whole map of checkpoints, including that each
 * key equals its checkpoint's id.
 */
package dev.whiteout;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Pure copy/restore semantics for checkpoints; Minecraft teleportation remains in CheckpointService. */
public final class CheckpointRules {
  /**
   * MAX_CHECKPOINTS is enforced by validateAll and by CheckpointService when saving a new id;
   * MAX_COMPLETED_EVENTS is enforced by Checkpoint.validate.
   */
  public static final int MAX_CHECKPOINTS = 128, MAX_COMPLETED_EVENTS = 8192;

  private CheckpointRules() {}

  /**
   * Per-objective fields saved in a checkpoint; defaults are INACTIVE, not hidden and empty update
   * text.
   */
  public static final class ObjectiveState {
    public ObjectiveRules.Status status = ObjectiveRules.Status.INACTIVE;
    public boolean hidden; public String updateText = "";
    public ObjectiveState copy() {
      // A null updateText becomes "" in the copy, so the copy passes validate's null check even
      // when the source would not.
      ObjectiveState o = new ObjectiveState(); o.status = status; o.hidden = hidden; o.updateText = updateText == null ? "" : updateText; return o;
    }
    public void validate() {
      if (status == null) throw new IllegalArgumentException("Checkpoint objective status is missing");
      // Empty text is valid; only null or more than 1024 characters is rejected.
      if (updateText == null || updateText.length() > 1024) throw new IllegalArgumentException("Checkpoint objective update: max 1024 characters");
    }
  }

  /**
   * TreeMaps keep variables and objective states sorted by key, while completedEvents is an
   * unordered HashSet.
   */
  public static final class Checkpoint {
    public String id = "checkpoint"; public String dimension = "minecraft:overworld"; public double x, y, z; public float yaw, pitch;
    public Map<String, StoryRules.Value> storyVariables = new TreeMap<>();
    public String activeObjective = ""; public Map<String, ObjectiveState> objectiveStates = new TreeMap<>();
    public Set<String> completedEvents = new HashSet<>();

    /**
     * Builds new maps and a new set and copies each variable and objective state with its own copy
     * method, so editing the copy does not touch the stored checkpoint's containers.
     */
    public Checkpoint copy() {
      Checkpoint c = new Checkpoint(); c.id = id; c.dimension = dimension; c.x = x; c.y = y; c.z = z; c.yaw = yaw; c.pitch = pitch;
      storyVariables.forEach((k, v) -> c.storyVariables.put(k, v.copy())); c.activeObjective = activeObjective;
      objectiveStates.forEach((k, v) -> c.objectiveStates.put(k, v.copy())); c.completedEvents.addAll(completedEvents); return c;
    }

    /** Copies only the id, dimension and position, without any story state. */
    public Checkpoint metadataCopy() {
      // The maps stay empty and activeObjective stays "", which still passes validate's null
      // checks.
      Checkpoint c = new Checkpoint(); c.id = id; c.dimension = dimension; c.x = x; c.y = y; c.z = z; c.yaw = yaw; c.pitch = pitch; return c;
    }

    public void validate() {
      StoryRules.name(id);
      if (dimension == null || dimension.isBlank() || dimension.length() > 128) throw new IllegalArgumentException("Checkpoint dimension is invalid");
      // NaN and infinite coordinates or angles are rejected.
      if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || !Float.isFinite(yaw) || !Float.isFinite(pitch)) throw new IllegalArgumentException("Checkpoint position is invalid");
      // Null checks come before the loops below, which would otherwise fail with a
      // NullPointerException instead of this message.
      if (storyVariables == null || objectiveStates == null || completedEvents == null || activeObjective == null) throw new IllegalArgumentException("Checkpoint contains null state");
      StoryRules.validateVariables(storyVariables); if (objectiveStates.size() > 256) throw new IllegalArgumentException("Checkpoint has too many objectives");
      for (Map.Entry<String, ObjectiveState> entry : objectiveStates.entrySet()) { StoryRules.name(entry.getKey()); if (entry.getValue() == null) throw new IllegalArgumentException("Null checkpoint objective: " + entry.getKey()); entry.getValue().validate(); }
      // A blank activeObjective means none is active, so only a non-blank one is checked as a
      // name.
      if (!activeObjective.isBlank()) StoryRules.name(activeObjective);
      if (completedEvents.size() > MAX_COMPLETED_EVENTS) throw new IllegalArgumentException("Checkpoint has too many completed events");
      // Each completed event must be non-null, non-blank and at most 256 characters.
      for (String event : completedEvents) if (event == null || event.isBlank() || event.length() > 256) throw new IllegalArgumentException("Invalid completed event in checkpoint");
    }
  }

  /**
   * The id is trimmed, so " camp " is stored as "camp"; a null id or dimension becomes "" so that
   * validate reports it.
   */
  public static Checkpoint capture(String id, String dimension, double x, double y, double z, float yaw, float pitch, Store.Data data) {
    if (data == null) throw new IllegalArgumentException("Missing Whiteout state");
    Checkpoint c = new Checkpoint(); c.id = id == null ? "" : id.trim(); c.dimension = dimension == null ? "" : dimension;
    c.x = x; c.y = y; c.z = z; c.yaw = yaw; c.pitch = pitch;
    data.storyVariables.forEach((k, v) -> c.storyVariables.put(k, v.copy())); c.activeObjective = data.activeObjective == null ? "" : data.activeObjective;
    // Only status, hidden and updateText are taken from each live objective.
    for (Map.Entry<String, ObjectiveRules.Objective> raw : data.objectives.entrySet()) {
      ObjectiveRules.Objective o = raw.getValue(); ObjectiveState s = new ObjectiveState(); s.status = o.status; s.hidden = o.hidden; s.updateText = o.updateText == null ? "" : o.updateText; c.objectiveStates.put(raw.getKey(), s);
    }
    // Validating last means invalid or oversized live state throws here instead of producing a
    // stored checkpoint.
    c.completedEvents.addAll(data.completedEvents); c.validate(); return c;
  }

  /** Applies a validated checkpoint to the live story state; objectives missing from it become inactive. */
  public static void restore(Store.Data data, Checkpoint checkpoint) {
    if (data == null || checkpoint == null) throw new IllegalArgumentException("Missing checkpoint state");
    // The checkpoint is checked again at restore time, since it may have changed since capture.
    checkpoint.validate();
    // A new map of copies is built so the live data never shares Value objects with the
    // checkpoint; it replaces data.storyVariables only after all objectives are updated.
    Map<String, StoryRules.Value> vars = new TreeMap<>(); checkpoint.storyVariables.forEach((k, v) -> vars.put(k, v.copy()));
    for (Map.Entry<String, ObjectiveRules.Objective> raw : data.objectives.entrySet()) {
      ObjectiveRules.Objective live = raw.getValue(); ObjectiveState saved = checkpoint.objectiveStates.get(raw.getKey());
      // Objectives absent from the checkpoint become INACTIVE with empty text; their hidden flag
      // is left as it was.
      if (saved == null) { live.status = ObjectiveRules.Status.INACTIVE; live.updateText = ""; }
      else { live.status = saved.status; live.hidden = saved.hidden; live.updateText = saved.updateText == null ? "" : saved.updateText; }
    }
    String active = checkpoint.activeObjective;
    if (!active.isBlank()) {
      ObjectiveRules.Objective live = data.objectives.get(active);
      // A saved active objective that no longer exists is cleared to ""; one that exists is forced
      // ACTIVE whatever its saved status was.
      if (live == null) active = ""; else live.status = ObjectiveRules.Status.ACTIVE;
    }
    for (Map.Entry<String, ObjectiveRules.Objective> raw : data.objectives.entrySet()) {
      // Demotes every other ACTIVE objective; for example, saved A and B both ACTIVE with active
      // "B" leaves A INACTIVE.
      if (!raw.getKey().equals(active) && raw.getValue().status == ObjectiveRules.Status.ACTIVE) raw.getValue().status = ObjectiveRules.Status.INACTIVE;
      // Each live objective, including ones missing from the checkpoint, is passed to
      // ObjectiveRules.initializeVars with the rebuilt variable map.
      ObjectiveRules.initializeVars(vars, raw.getValue());
    }
    data.storyVariables = vars; data.activeObjective = active; data.completedEvents = new HashSet<>(checkpoint.completedEvents);
    // Records a CHECKPOINT objective event carrying the active id and empty text, and bumps both
    // the event serial and storyResetEpoch.
    data.objectiveEventSerial++; data.objectiveEventType = "CHECKPOINT"; data.objectiveEventId = active; data.objectiveEventText = "";
    data.storyResetEpoch++;
    // Final self-check of the restored state.
    ObjectiveRules.validate(data.objectives, data.activeObjective); StoryRules.validateVariables(data.storyVariables);
  }

  public static void validateAll(Map<String, Checkpoint> checkpoints) {
    if (checkpoints == null || checkpoints.size() > MAX_CHECKPOINTS) throw new IllegalArgumentException("Invalid checkpoints (max " + MAX_CHECKPOINTS + ")");
    // Rejects a null map, more than 128 entries, an invalid key, a null or invalid checkpoint, or
    // a key that differs from the id, e.g. key "camp" holding id "cabin".
    for (Map.Entry<String, Checkpoint> entry : checkpoints.entrySet()) { StoryRules.name(entry.getKey()); Checkpoint c = entry.getValue(); if (c == null) throw new IllegalArgumentException("Null checkpoint: " + entry.getKey()); c.validate(); if (!entry.getKey().equals(c.id)) throw new IllegalArgumentException("Checkpoint map key/id mismatch: " + entry.getKey()); }
  }
}
