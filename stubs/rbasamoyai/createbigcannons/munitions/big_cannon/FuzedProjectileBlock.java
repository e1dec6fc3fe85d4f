// Stand-in for Create Big Cannons' FuzedProjectileBlock: a shell block that detonates where it stands.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FuzedProjectileBlock extends Block {
    public void detonateProjectileOnTheSpot(Level level, BlockPos pos, BlockState state, Direction dir) {
        FuzedBigCannonProjectile projectile = new FuzedBigCannonProjectile(level);
        ((ServerLevel) level).setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        Vec3 at = new Vec3(pos.x() + 0.5, pos.y() + 0.5, pos.z() + 0.5);
        SubLevel subLevel = Sable.HELPER.getContaining(level, pos);
        if (subLevel != null) at = subLevel.logicalPose().transformPosition(at);
        projectile.setPos(at.x, at.y, at.z);
        projectile.detonate(projectile.position());
    }
}
