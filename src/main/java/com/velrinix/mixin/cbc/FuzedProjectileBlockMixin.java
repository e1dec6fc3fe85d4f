/*
 * Wraps the projectile's detonate call inside detonateProjectileOnTheSpot so that
 * WarheadRetargeting can pick the blast position from the level, block position and original blast
 * point. When a different position comes back, the projectile is moved there before the original
 * detonate runs with it, and finishDetonation then closes the detonation.
 */
package com.velrinix.mixin.cbc;

import com.velrinix.WarheadRetargeting;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;

/**
 * Retargets the blast position of projectiles detonated on the spot, moving the projectile to the new
 * position, and always ends the detonation in {@link WarheadRetargeting} afterwards.
 */
@Mixin(targets = "rbasamoyai.createbigcannons.munitions.big_cannon.FuzedProjectileBlock")
public class FuzedProjectileBlockMixin {

    @WrapOperation(method = "detonateProjectileOnTheSpot", at = @At(value = "INVOKE",
            target = "Lrbasamoyai/createbigcannons/munitions/big_cannon/FuzedBigCannonProjectile;detonate(Lnet/minecraft/core/Position;)V"))
    private void velrinix$retarget(FuzedBigCannonProjectile projectile, Position blast,
                                                Operation<Void> original, @Local(argsOnly = true) Level level, @Local(argsOnly = true) BlockPos pos) {
        Position target = WarheadRetargeting.retarget(level, pos, blast);
        // This is a reference comparison, so setPos runs only when retarget returns a different
        // Position object.
        if (target != blast)
            projectile.setPos(target.x(), target.y(), target.z());
        // The finally block calls finishDetonation even if detonate throws, pairing it with the
        // earlier retarget call.
        try { original.call(projectile, target); } finally { WarheadRetargeting.finishDetonation(); }
    }
}
