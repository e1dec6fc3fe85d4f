// Stand-in for Sable's SubLevel: a body whose plot blocks are placed in the world by its pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public class SubLevel {
    public final Set<SubLevel> joined = new HashSet<>();
    private final LevelPlot plot;
    private final Pose3d pose;
    private BoundingBox3dc bounds;
    private boolean removed;

    public SubLevel(LevelPlot plot, Pose3d pose) { this.plot = plot; this.pose = pose; updateBoundingBox(); }

    public LevelPlot getPlot() { return plot; }
    public Pose3d logicalPose() { return pose; }
    public BoundingBox3dc boundingBox() { return bounds; }
    public boolean isRemoved() { return removed; }
    public void markRemoved() { removed = true; }
    public void join(SubLevel other) { joined.add(other); other.joined.add(this); }

    public void updateBoundingBox() {
        BoundingBox3ic b = plot.getBoundingBox();
        Vector3d lo = new Vector3d(Double.POSITIVE_INFINITY), hi = new Vector3d(Double.NEGATIVE_INFINITY);
        for (int i = 0; i < 8; i++) {
            Vec3 c = pose.transformPosition(new Vec3((i & 1) == 0 ? b.minX() : b.maxX() + 1,
                    (i & 2) == 0 ? b.minY() : b.maxY() + 1, (i & 4) == 0 ? b.minZ() : b.maxZ() + 1));
            lo.min(new Vector3d(c.x, c.y, c.z));
            hi.max(new Vector3d(c.x, c.y, c.z));
        }
        bounds = new BoundingBox3d(lo.x, lo.y, lo.z, hi.x, hi.y, hi.z);
    }
}
