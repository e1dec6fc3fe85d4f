// Example host: starts the mod, builds a level with a fast missile whose nose is a fuzed shell and a
// wall in its path, steps physics once and detonates the shell. Arguments: closing speed in blocks/s
// and sideways miss in blocks (negative: the path crosses the wall).
package com.velrinix.example;

import com.velrinix.VelriNix;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.physics.SubLevelPhysicsSystem;
import dev.ryanhcode.sable.sublevel.LevelPlot;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedProjectileBlock;

/**
 * Shared with the tests, which place its default state at the nose and detonate it the same way.
 */
public class Example {
    public static final FuzedProjectileBlock SHELL = new FuzedProjectileBlock();

    public static void main(String[] args) {
        // Defaults are 1000 blocks/s and a 4-block miss; a non-numeric argument makes parseDouble
        // throw.
        double speed = args.length > 0 ? Double.parseDouble(args[0]) : 1000, miss = args.length > 1 ? Double.parseDouble(args[1]) : 4;
        new VelriNix(BusBuilder.builder().build(), new ModContainer(VelriNix.MOD_ID, Path.of("example/config")));
        ServerLevel level = new ServerLevel();
        ServerSubLevelContainer container = new ServerSubLevelContainer(level);
        // Eight blocks in a row along x, with plot corner (1000,64,0) placed at world (-60,100,0).
        ServerSubLevel missile = subLevel(container, level, new BoundingBox3i(1000, 64, 0, 1007, 64, 0), -60, 100, 0);
        // One 0.05 s physics step moves it speed/20 blocks: at 1000, from x = -60 to -10.
        missile.latestLinearVelocity.set(speed, 0, 0);
        BlockPos nose = new BlockPos(1007, 64, 0);
        // Placed after the stone fill, which would otherwise overwrite it.
        level.setBlock(nose, SHELL.defaultBlockState(), 3);
        // A 2 × 16 × 16 wall at world x 20 to 22 and y 92 to 108; its near face is at z 0.5 +
        // miss, so miss 4 passes 4 blocks beside the missile's centre line at z 0.5, and miss -8
        // spans z -7.5 to 8.5 across it.
        ServerSubLevel wall = subLevel(container, level, new BoundingBox3i(2000, 56, 0, 2001, 71, 15), 20, 92, 0.5 + miss);
        new SubLevelPhysicsSystem(level).tick();
        // Counted after the step, which moves poses only: 8 and 512 blocks.
        int missileBlocks = blocks(level, missile), wallBlocks = blocks(level, wall);
        // The nose block's centre through the pose; at the defaults this is (-10 + 7.5, 100.5,
        // 0.5) = (-2.5, 100.5, 0.5).
        System.out.println("Requested blast point: " + missile.logicalPose().transformPosition(new Vec3(1007.5, 64.5, 0.5)));
        SHELL.detonateProjectileOnTheSpot(level, nose, SHELL.defaultBlockState(), Direction.EAST);
        System.out.println("Blocks lost: missile " + (missileBlocks - blocks(level, missile)) + " of " + missileBlocks + ", wall " + (wallBlocks - blocks(level, wall)));
        System.out.println("Missile removed: " + missile.isRemoved());
    }

    /** A sub-level of stone filling the plot, with the plot's minimum corner placed at (x, y, z). */
    public static ServerSubLevel subLevel(ServerSubLevelContainer container, ServerLevel level, BoundingBox3i plot, double x, double y, double z) {
        for (int i = plot.minX(); i <= plot.maxX(); i++)
            for (int j = plot.minY(); j <= plot.maxY(); j++)
                for (int k = plot.minZ(); k <= plot.maxZ(); k++)
                    level.setBlock(new BlockPos(i, j, k), Blocks.STONE.defaultBlockState(), 3);
        // Rotation point at the plot minimum, no rotation and unit scale: local point p lands at
        // (x, y, z) + (p - min).
        return new ServerSubLevel(container, new LevelPlot(plot), new Pose3d(new Vector3d(x, y, z), new Quaterniond(),
                new Vector3d(plot.minX(), plot.minY(), plot.minZ()), new Vector3d(1)));
    }

    /**
     * Counts non-air blocks within the plot's inclusive bounds in the shared block store.
     */
    public static int blocks(ServerLevel level, ServerSubLevel subLevel) {
        BoundingBox3ic plot = subLevel.getPlot().getBoundingBox();
        int n = 0;
        for (int i = plot.minX(); i <= plot.maxX(); i++)
            for (int j = plot.minY(); j <= plot.maxY(); j++)
                for (int k = plot.minZ(); k <= plot.maxZ(); k++)
                    n += level.getBlockState(new BlockPos(i, j, k)).isAir() ? 0 : 1;
        return n;
    }
}
