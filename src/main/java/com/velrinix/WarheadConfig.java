/*
 * Builds the server config spec that WarheadRetargeting reads at each detonation: whether
 * relocation is on, how far the search window reaches either side of the blast, the miss-distance
 * and relative-speed thresholds, hull snapping, the carrier's fate and logging. Every value is
 * defined in one static block under a "warhead" section opened by push and closed by pop. The spec
 * is built last, so it holds every entry. VelriNix registers SPEC as a SERVER config, and the
 * value handles return the current setting through get().
 */
package com.velrinix;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration for relocating the detonation of fast, Sable-carried warheads.
 */
public final class WarheadConfig {

    /**
     * Assigned last in the static block, after every value has been defined on the builder.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    /**
     * Multiplied by 0.05 seconds per tick and then by the relative velocity; for example, 1.0 tick
     * at 1000 blocks/s starts the trajectory 50 blocks behind the blast.
     */
    public static final ModConfigSpec.DoubleValue WINDOW_BACK_TICKS;
    public static final ModConfigSpec.DoubleValue WINDOW_FORWARD_TICKS;
    /**
     * Used in world blocks for the bounding-box test, then divided by the target's largest scale
     * component before the block search in its local frame.
     */
    public static final ModConfigSpec.DoubleValue MAX_MISS_DISTANCE;
    /**
     * A target is skipped when the carrier's velocity minus the target's velocity is shorter than
     * this, so 0.0 lets every target through.
     */
    public static final ModConfigSpec.DoubleValue MIN_RELATIVE_SPEED;
    public static final ModConfigSpec.BooleanValue SNAP_TO_HULL;
    public static final ModConfigSpec.EnumValue<CarrierFate> CARRIER_FATE;
    public static final ModConfigSpec.BooleanValue LOG_DETONATIONS;

    static {
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.comment(
                "A shell block carried by a fast Sable sub-level can detonate only on a game tick.",
                "At 1000 blocks/s and above, one tick corresponds to 50 or more blocks of flight.",
                "When such a warhead detonates, its trajectory relative to every other sub-level is",
                "reconstructed over the tick window below, and the blast is relocated to the point",
                "of closest approach. The point is determined in the target's own frame of reference,",
                "so the motion and manoeuvres of the target are taken into account."
        ).push("warhead");

        ENABLED = builder.comment(
                "Relocate the blast of a fast Sable-borne Create Big Cannons shell to its point of closest approach."
        ).define("enabled", true);

        WINDOW_BACK_TICKS = builder.comment(
                "Extent of the search backward along the relative trajectory, in ticks."
        ).defineInRange("windowBackTicks", 1.0, 0.0, 4.0);

        WINDOW_FORWARD_TICKS = builder.comment(
                "Extent of the search forward along the relative trajectory, in ticks."
        ).defineInRange("windowForwardTicks", 1.0, 0.0, 4.0);

        MAX_MISS_DISTANCE = builder.comment(
                "Maximum distance, in world blocks, between the trajectory and a target for the target to be engaged."
        ).defineInRange("maxMissDistance", 12.0, 0.0, 64.0);

        MIN_RELATIVE_SPEED = builder.comment(
                "Relative speed, in blocks per second, below which the blast is not relocated.",
                "At lower speeds tick sampling is sufficiently accurate. This also prevents",
                "stationary or slow structures from attracting blasts to adjacent structures."
        ).defineInRange("minRelativeSpeed", 60.0, 0.0, 100000.0);

        SNAP_TO_HULL = builder.comment(
                "On a near miss, place the blast against the nearest block of the target,",
                "representing the fragment field reaching it, instead of on the trajectory itself."
        ).define("snapToHull", true);

        // With BLAST the carrier snapshot is handed out once per detonation; with REMOVE every
        // body in the carrier's chain is marked removed when the detonation finishes.
        CARRIER_FATE = builder.comment(
                "Treatment of the missile when its warhead is retargeted.",
                "REMOVE: the missile and all sub-levels attached to it are removed immediately. Recommended.",
                "BLAST:  the missile loses only the blocks the blast would destroy if the missile were at the blast point.",
                "        The remaining structure continues at full speed and collides with the target within one tick.",
                "        Sable's physics cannot resolve a collision of that depth; both bodies may be ejected",
                "        from the world, and the server may stop responding."
        ).defineEnum("carrierFate", CarrierFate.REMOVE);

        LOG_DETONATIONS = builder.comment(
                "Log every retargeted detonation, including the target, the miss distance and the relocation distance."
        ).define("logDetonations", false);

        // Closes the "warhead" section opened by push; entries defined after this would sit
        // outside it.
        builder.pop();
        SPEC = builder.build();
    }

    /** The treatment of a missile once its warhead has been retargeted. */
    public enum CarrierFate {
        REMOVE,
        BLAST
    }

    private WarheadConfig() {
    }
}
