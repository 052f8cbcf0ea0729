package dev.whiteout.client.forest;

import dev.whiteout.Zone;

import java.util.List;

/** Supplies the zones to show as a Forest Loop route preview. */
public interface ForestPreview { List<Zone> forestPreview(); }
