// Stand-in for Minecraft's Explosion: collects the non-air blocks within the radius, in the world
// and, as Sable adds, in each sub-level through its pose; finalizing sets them to air.
package net.minecraft.world.level;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final ServerLevel level;
    private final Vec3 center;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, double x, double y, double z, float radius) {
        this.level = (ServerLevel) level;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
    }

    public void explode() {
        collect(center, radius);
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container != null)
            for (ServerSubLevel s : container.getAllSubLevels())
                collect(s.logicalPose().transformPositionInverse(center), radius / s.logicalPose().scale().x());
    }

    /**
     * Every non-air block whose centre lies within the radius is taken, with no blast resistance
     * or randomness, unlike Minecraft, which casts rays that lose strength through resistant
     * blocks.
     */
    private void collect(Vec3 p, double r) {
        for (int x = (int) Math.floor(p.x - r); x <= p.x + r; x++)
            for (int y = (int) Math.floor(p.y - r); y <= p.y + r; y++)
                for (int z = (int) Math.floor(p.z - r); z <= p.z + r; z++) {
                    BlockPos b = new BlockPos(x, y, z);
                    if (!level.getBlockState(b).isAir() && new Vec3(x + 0.5, y + 0.5, z + 0.5).distanceTo(p) <= r) toBlow.add(b);
                }
    }

    public void finalizeExplosion() {
        for (BlockPos b : toBlow) level.setBlock(b, Blocks.AIR.defaultBlockState(), 3);
    }
}
