package com.velrinix.mixin.minecraft;

import com.velrinix.WarheadRetargeting;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Moves the carrier of a retargeted warhead by its offset while the blast collects the blocks to
 * destroy, so that under {@code BLAST} it loses the blocks it would lose at the blast point.
 */
@Mixin(Explosion.class)
public class ExplosionMixin {

    @WrapMethod(method = "explode")
    private void velrinix$shiftCarrier(Operation<Void> original) {
        WarheadRetargeting.ShiftedCarrier carrier = WarheadRetargeting.takeCarrierForBlast();
        if (carrier == null) {
            original.call();
            return;
        }
        velrinix$move(carrier, 1.0);
        // The finally block moves the carrier back even when the original step throws.
        try { original.call(); } finally { velrinix$move(carrier, -1.0); }
    }

    private static void velrinix$move(WarheadRetargeting.ShiftedCarrier carrier, double sign) {
        final Vec3 offset = carrier.offset().scale(sign);
        for (final SubLevel body : carrier.bodies())
            body.logicalPose().position().add(offset.x, offset.y, offset.z);
    }
}
