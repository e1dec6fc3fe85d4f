package com.velrinix;

import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelHelper;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3dc;
import org.slf4j.Logger;

/**
 * Determines the engagement point between a fast sub-level and the structures it approaches.
 *
 * For a fast-moving source, the relative trajectory is reconstructed in each target's coordinate
 * frame over a window of ticks, and the blast is relocated to the point of closest approach.
 */
public final class WarheadRetargeting {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Length of a game tick in seconds. */
    private static final double SECONDS_PER_TICK = 0.05;
    /** The carrier of the warhead currently being detonated, held only for the moment of detonation. */
    private static final ThreadLocal<ShiftedCarrier> PENDING_CARRIER = new ThreadLocal<>();

    private WarheadRetargeting() {
    }

    /**
     * A snapshot of a missile body at the moment its warhead detonates: the carrier with every
     * sub-level connected to it, and the displacement from the requested blast position to the
     * relocated one.
     */
    public static final class ShiftedCarrier {

        private final List<SubLevel> bodies;
        private final Vec3 offset;
        /**
         * This ensures the carrier is handed out for at most one blast per detonation.
         */
        private boolean blastTaken;

        ShiftedCarrier(final List<SubLevel> bodies, final Vec3 offset) {
            this.bodies = bodies;
            this.offset = offset;
        }

        public List<SubLevel> bodies() {
            return bodies;
        }

        public Vec3 offset() {
            return offset;
        }
    }

    /**
     * Returns the pending carrier once per detonation when the configured fate is {@code BLAST};
     * otherwise {@code null}.
     */
    public static ShiftedCarrier takeCarrierForBlast() {
        final ShiftedCarrier carrier = PENDING_CARRIER.get();
        if (carrier != null && !carrier.blastTaken
                && WarheadConfig.CARRIER_FATE.get() == WarheadConfig.CarrierFate.BLAST) {
            carrier.blastTaken = true;
            return carrier;
        }
        return null;
    }

    /** Clears the pending carrier and applies the configured treatment to it. */
    public static void finishDetonation() {
        final ShiftedCarrier carrier = PENDING_CARRIER.get();
        // The value is cleared before it is applied, so a repeated call does nothing.
        PENDING_CARRIER.remove();
        if (carrier == null) {
            return;
        }
        // Under BLAST, nothing is removed here; the bodies keep only what the blast leaves of
        // them.
        if (WarheadConfig.CARRIER_FATE.get() == WarheadConfig.CarrierFate.REMOVE) {
            for (final SubLevel body : carrier.bodies()) {
                if (!body.isRemoved()) {
                    body.markRemoved();
                }
            }
        }
    }

    /**
     * Relocates the blast of a warhead carried by a fast sub-level.
     *
     * @param level The level of the detonation.
     * @param warheadPos The position at which the projectile exploded.
     * @param blast The requested blast position.
     * @return The blast position to use instead; {@code blast} itself when no adjustment is needed.
     */
    public static Position retarget(final Level level, final BlockPos warheadPos, final Position blast) {
        // Client levels and a disabled config leave the blast where it is, and no carrier is
        // recorded.
        if (!(level instanceof ServerLevel serverLevel) || !WarheadConfig.ENABLED.get()) {
            return blast;
        }

        // Only a warhead carried by a sub-level is retargeted.
        final SubLevel containing = Sable.HELPER.getContaining(serverLevel, warheadPos);
        if (!(containing instanceof final ServerSubLevel carrier)) {
            return blast;
        }

        final ServerSubLevelContainer container = SubLevelContainer.getContainer(serverLevel);
        if (container == null) {
            return blast;
        }

        final Vec3 worldBlast = new Vec3(blast.x(), blast.y(), blast.z());
        final Vec3 worldVel = toVec3(carrier.latestLinearVelocity);
        // The carrier's own connected sub-levels are never treated as targets, and all of them
        // share the carrier's fate.
        final Collection<SubLevel> ownChain = SubLevelHelper.getConnectedChain(carrier);

        // Example: with 1 tick at 1000 blocks/s relative speed, the window spans 50 blocks on each
        // side of the blast.
        final double backSeconds = WarheadConfig.WINDOW_BACK_TICKS.get() * SECONDS_PER_TICK;
        final double forwardSeconds = WarheadConfig.WINDOW_FORWARD_TICKS.get() * SECONDS_PER_TICK;
        final double maxDistance = WarheadConfig.MAX_MISS_DISTANCE.get();
        final double minSpeed = WarheadConfig.MIN_RELATIVE_SPEED.get();

        Engagement best = null;
        for (final ServerSubLevel target : container.getAllSubLevels()) {
            if (target == carrier || target.isRemoved() || ownChain.contains(target)) {
                continue;
            }

            // Velocity of the carrier relative to the target.
            final Vec3 relativeVel = worldVel.subtract(toVec3(target.latestLinearVelocity));
            // Each target is judged separately. A carrier that moves slowly relative to one target
            // can still engage a faster-closing one.
            if (relativeVel.length() < minSpeed) {
                continue;
            }

            // The target is treated as stationary, and the carrier moves past it along a straight
            // line at constant relative velocity.
            final Vec3 worldFrom = worldBlast.add(relativeVel.scale(-backSeconds));
            final Vec3 worldTo = worldBlast.add(relativeVel.scale(forwardSeconds));
            // A cheap world-space box test runs before any block scan.
            if (!nearBounds(target.boundingBox(), worldFrom, worldTo, maxDistance)) {
                continue;
            }

            final Pose3d pose = target.logicalPose();
            final double worldScale = uniformScale(pose);
            final Engagement engagement = search(
                    serverLevel,
                    target,
                    pose.transformPositionInverse(worldFrom),
                    pose.transformPositionInverse(worldTo),
                    maxDistance / worldScale,
                    worldScale
            );
            // Penetrations have distance 0 and win. Among equal distances, the first target in
            // container order is kept.
            if (engagement != null && (best == null || engagement.distance < best.distance)) {
                best = engagement;
            }
        }

        if (best == null) {
            return blast;
        }

        // The local point is mapped back to the world using the target's current pose, so target
        // motion is followed.
        final Vec3 moved = best.target.logicalPose().transformPosition(best.localPoint);

        // Held until the detonation finishes.
        final Set<SubLevel> bodies = new LinkedHashSet<>();
        bodies.add(carrier);
        bodies.addAll(ownChain);
        PENDING_CARRIER.set(new ShiftedCarrier(List.copyOf(bodies), moved.subtract(worldBlast)));

        if (WarheadConfig.LOG_DETONATIONS.get()) {
            LOGGER.info(
                    "Warhead carried by {} retargeted to {}: miss distance {} blocks, blast relocated by {} blocks.",
                    carrier,
                    best.target,
                    String.format("%.2f", best.distance),
                    String.format("%.1f", moved.distanceTo(worldBlast))
            );
        }
        return moved;
    }

    /**
     * Searches the target's blocks intersecting the broad phase for the point of closest approach of
     * the trajectory {@code from -> to}. The search result is a penetration when the trajectory meets the
     * target's blocks. Otherwise, the nearest point of the nearest block is returned when its distance
     * is at most {@code maxDistance}.
     */
    private static Engagement search(
            final ServerLevel level,
            final ServerSubLevel target,
            final Vec3 from,
            final Vec3 to,
            final double maxDistance,
            final double worldScale
    ) {
        // The scan box is the trajectory's box padded by maxDistance, clipped to the target's
        // plot.
        final BoundingBox3ic plotBounds = target.getPlot().getBoundingBox();
        final int minX = Math.max(plotBounds.minX(), floor(Math.min(from.x, to.x) - maxDistance));
        final int minY = Math.max(plotBounds.minY(), floor(Math.min(from.y, to.y) - maxDistance));
        final int minZ = Math.max(plotBounds.minZ(), floor(Math.min(from.z, to.z) - maxDistance));
        final int maxX = Math.min(plotBounds.maxX(), floor(Math.max(from.x, to.x) + maxDistance));
        final int maxY = Math.min(plotBounds.maxY(), floor(Math.max(from.y, to.y) + maxDistance));
        final int maxZ = Math.min(plotBounds.maxZ(), floor(Math.max(from.z, to.z) + maxDistance));
        if (minX > maxX || minY > maxY || minZ > maxZ) {
            return null;
        }

        final Vec3 path = to.subtract(from);
        // The lower bound prevents division by zero when from equals to. In that case t is always
        // 0.
        final double pathLengthSqr = Math.max(path.lengthSqr(), 1.0e-9);

        double hitT = Double.MAX_VALUE;
        double nearestDistance = Double.MAX_VALUE;
        double nearestT = 0.0;
        double nearestX = 0.0;
        double nearestY = 0.0;
        double nearestZ = 0.0;

        // The shift by 4 is a floor division by 16, so negative coordinates map to the correct
        // chunk.
        for (int cx = minX >> 4; cx <= (maxX >> 4); cx++) {
            for (int cz = minZ >> 4; cz <= (maxZ >> 4); cz++) {
                // Skips an unloaded chunk without forced loading.
                final LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (int cy = minY >> 4; cy <= (maxY >> 4); cy++) {
                    final int index = chunk.getSectionIndexFromSectionY(cy);
                    if (index < 0 || index >= chunk.getSectionsCount()) {
                        continue;
                    }
                    final LevelChunkSection section = chunk.getSection(index);
                    // Sections that contain only air cannot hold a hull block.
                    if (section.hasOnlyAir()) {
                        continue;
                    }

                    final int x0 = Math.max(minX, cx << 4);
                    final int x1 = Math.min(maxX, (cx << 4) + 15);
                    final int y0 = Math.max(minY, cy << 4);
                    final int y1 = Math.min(maxY, (cy << 4) + 15);
                    final int z0 = Math.max(minZ, cz << 4);
                    final int z1 = Math.min(maxZ, (cz << 4) + 15);

                    for (int y = y0; y <= y1; y++) {
                        for (int z = z0; z <= z1; z++) {
                            for (int x = x0; x <= x1; x++) {
                                final BlockState state = section.getBlockState(x & 15, y & 15, z & 15);
                                // Air and liquids are not counted as hull.
                                if (state.isAir() || state.getBlock() instanceof LiquidBlock) {
                                    continue;
                                }

                                final double bx = x + 0.5;
                                final double by = y + 0.5;
                                final double bz = z + 0.5;
                                // Each block centre is projected onto the segment, clamped to its
                                // ends. For example, t = 0.5 is the middle of the window.
                                final double t = Math.clamp(
                                        ((bx - from.x) * path.x + (by - from.y) * path.y + (bz - from.z) * path.z) / pathLengthSqr,
                                        0.0,
                                        1.0
                                );
                                final double px = from.x + path.x * t;
                                final double py = from.y + path.y * t;
                                final double pz = from.z + path.z * t;

                                // This is the gap outside the block's unit cube on each axis, and
                                // it is 0 when the point is inside.
                                final double dx = Math.max(Math.abs(px - bx) - 0.5, 0.0);
                                final double dy = Math.max(Math.abs(py - by) - 0.5, 0.0);
                                final double dz = Math.max(Math.abs(pz - bz) - 0.5, 0.0);
                                final double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

                                if (distance == 0.0) {
                                    // The minimum over blocks intersecting the trajectory is the entry point.
                                    hitT = Math.min(hitT, t);
                                } else if (distance < nearestDistance) {
                                    nearestDistance = distance;
                                    nearestT = t;
                                    nearestX = bx;
                                    nearestY = by;
                                    nearestZ = bz;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Any penetration takes priority over every near miss.
        if (hitT != Double.MAX_VALUE) {
            // The earliest entry point into the target's blocks.
            final Vec3 hit = from.add(path.scale(hitT));
            // The result is one local unit back from the earliest entry, so the blast sits just
            // outside the hull.
            return new Engagement(target, hit.subtract(path.normalize()), 0.0);
        }
        // The comparison is made in local units, consistent with the scaled maxDistance.
        if (nearestDistance > maxDistance) {
            return null;
        }

        final Vec3 aim = from.add(path.scale(nearestT));
        if (!WarheadConfig.SNAP_TO_HULL.get()) {
            // The miss distance is scaled back into world blocks for comparison across targets.
            return new Engagement(target, aim, nearestDistance * worldScale);
        }

        // One block from the nearest block's centre, toward the trajectory.
        final Vec3 center = new Vec3(nearestX, nearestY, nearestZ);
        // The aim point lies outside the block's cube, so it cannot coincide with the centre.
        final Vec3 normal = aim.subtract(center).normalize();
        return new Engagement(target, center.add(normal), nearestDistance * worldScale);
    }

    /** Largest absolute scale component of the pose, or 1 when it is degenerate. */
    private static double uniformScale(final Pose3d pose) {
        final Vector3dc s = pose.scale();
        final double scale = Math.max(Math.abs(s.x()), Math.max(Math.abs(s.y()), Math.abs(s.z())));
        // Near-zero, NaN or infinite scales fall back to 1 so that dividing maxDistance stays
        // finite.
        return scale > 1.0e-6 && Double.isFinite(scale) ? scale : 1.0;
    }

    /** Determines whether a trajectory enters the search range. */
    private static boolean nearBounds(
            final BoundingBox3dc bounds,
            final Vec3 from,
            final Vec3 to,
            final double margin
    ) {
        // The test is an inclusive overlap between the segment's box grown by margin and the
        // bounds.
        return Math.max(from.x, to.x) + margin >= bounds.minX()
                && Math.min(from.x, to.x) - margin <= bounds.maxX()
                && Math.max(from.y, to.y) + margin >= bounds.minY()
                && Math.min(from.y, to.y) - margin <= bounds.maxY()
                && Math.max(from.z, to.z) + margin >= bounds.minZ()
                && Math.min(from.z, to.z) - margin <= bounds.maxZ();
    }

    private static Vec3 toVec3(final Vector3dc vector) {
        return new Vec3(vector.x(), vector.y(), vector.z());
    }

    /**
     * Math.floor rounds toward negative infinity, unlike a plain cast. For example, -0.5 becomes
     * -1, not 0.
     */
    private static int floor(final double value) {
        return (int) Math.floor(value);
    }

    /**
     * Closest approach to a target: a point in the target's local frame and the miss distance in
     * world blocks.
     */
    private record Engagement(ServerSubLevel target, Vec3 localPoint, double distance) {
    }
}
