// Stand-in for Sable's event posted on NeoForge.EVENT_BUS after each physics step.
package dev.ryanhcode.sable.neoforge.event;

import dev.ryanhcode.sable.physics.SubLevelPhysicsSystem;
import net.neoforged.bus.api.Event;

public class ForgeSablePostPhysicsTickEvent extends Event {
    private final SubLevelPhysicsSystem system;

    public ForgeSablePostPhysicsTickEvent(SubLevelPhysicsSystem system) { this.system = system; }

    public SubLevelPhysicsSystem getPhysicsSystem() { return system; }
}
