package com.velrinix;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePostPhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.neoforged.bus.api.SubscribeEvent;

/**
 * Sable recomputes the world bounds of a sub-level before physics moves it, so during block ticks
 * the bounds lag one physics step behind the pose. Refreshing them after each physics step lets
 * {@link WarheadRetargeting}'s broad phase see bounds that match the pose.
 */
public final class SubLevelBoundsRefresher {

    private SubLevelBoundsRefresher() {
    }

    @SubscribeEvent
    public static void onPostPhysicsTick(final ForgeSablePostPhysicsTickEvent event) {
        final ServerSubLevelContainer container = SubLevelContainer.getContainer(event.getPhysicsSystem().getLevel());
        if (container == null) {
            return;
        }
        for (final ServerSubLevel subLevel : container.getAllSubLevels()) {
            subLevel.updateBoundingBox();
        }
    }
}
