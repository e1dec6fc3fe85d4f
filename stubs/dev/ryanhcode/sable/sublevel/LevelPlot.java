// Stand-in for Sable's LevelPlot: the region of the level that holds a sub-level's blocks.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

public class LevelPlot {
    private final BoundingBox3ic bounds;

    public LevelPlot(BoundingBox3ic bounds) { this.bounds = bounds; }

    public BoundingBox3ic getBoundingBox() { return bounds; }
}
