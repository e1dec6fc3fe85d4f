// Stand-in for Sable's SubLevelPhysicsSystem: a step moves each body by its velocity for one tick,
// then posts the post-physics event.
package dev.ryanhcode.sable.physics;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePostPhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;

public class SubLevelPhysicsSystem {
    private final ServerLevel level;

    public SubLevelPhysicsSystem(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }

    public void tick() {
        for (ServerSubLevel s : SubLevelContainer.getContainer(level).getAllSubLevels())
            s.logicalPose().position().fma(0.05, s.latestLinearVelocity);
        NeoForge.EVENT_BUS.post(new ForgeSablePostPhysicsTickEvent(this));
    }
}
