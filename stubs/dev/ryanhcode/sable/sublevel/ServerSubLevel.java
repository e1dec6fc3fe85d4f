// Stand-in for Sable's ServerSubLevel: a sub-level of a server level, with its velocity in blocks/s.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {
    public final Vector3d latestLinearVelocity = new Vector3d();

    public ServerSubLevel(ServerSubLevelContainer container, LevelPlot plot, Pose3d pose) {
        super(plot, pose);
        container.getAllSubLevels().add(this);
    }
}
