// Stand-in for Create Big Cannons' FuzedBigCannonProjectile: detonating makes an explosion there.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.core.Position;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FuzedBigCannonProjectile {
    private final Level level;
    private Vec3 position = Vec3.ZERO;

    public FuzedBigCannonProjectile(Level level) { this.level = level; }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public Vec3 position() { return position; }

    public void detonate(Position at) {
        Explosion explosion = new Explosion(level, at.x(), at.y(), at.z(), 3);
        explosion.explode();
        explosion.finalizeExplosion();
    }
}
