package com.velrinix;

import static org.junit.jupiter.api.Assertions.*;

import com.velrinix.WarheadConfig.CarrierFate;
import com.velrinix.example.Example;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.physics.SubLevelPhysicsSystem;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VelriNixTest {
    @TempDir
    Path config;
    ModContainer mod;
    final ServerLevel level = new ServerLevel();
    final ServerSubLevelContainer container = new ServerSubLevelContainer(level);
    final BlockPos nose = new BlockPos(1007, 64, 0);
    /**
     * Nose centre (1007.5, 64.5, 0.5) through the missile's pose at x = -10 gives (-10 + 7.5,
     * 100.5, 0.5).
     */
    final Vec3 blast = new Vec3(-2.5, 100.5, 0.5);
    ServerSubLevel missile;

    @BeforeEach
    void start() {
        mod = new ModContainer(VelriNix.MOD_ID, config);
        new VelriNix(BusBuilder.builder().build(), mod);
        // This is where Example's missile ends its physics step, so the blast point holds without
        // a step.
        missile = Example.subLevel(container, level, new BoundingBox3i(1000, 64, 0, 1007, 64, 0), -10, 100, 0);
        missile.latestLinearVelocity.set(1000, 0, 0);
        level.setBlock(nose, Example.SHELL.defaultBlockState(), 3);
    }

    @AfterEach
    void finish() {
        WarheadRetargeting.finishDetonation();
    }

    /**
     * Spans world x 20 to 22 and y 96 to 112; the near face is at z 0.5 + gap, which lies beside
     * the line z 0.5 for gap 4 and across it for gap -8.
     */
    ServerSubLevel wall(int plotX, double gap) {
        return Example.subLevel(container, level, new BoundingBox3i(plotX, 56, 0, plotX + 1, 71, 15), 20, 96, 0.5 + gap);
    }

    void detonate() {
        Example.SHELL.detonateProjectileOnTheSpot(level, nose, Example.SHELL.defaultBlockState(), Direction.EAST);
    }

    void assertAt(double x, double y, double z, Position p) {
        assertArrayEquals(new double[] {x, y, z}, new double[] {p.x(), p.y(), p.z()}, 1e-9);
    }

    /**
     * minX 40 = -10 + 50 from one step; stub bounds change only in updateBoundingBox, so this
     * needs a refresh after the step.
     */
    @Test
    void startRegistersServerConfigAndBoundsRefresher() {
        assertSame(WarheadConfig.SPEC, mod.configs.get(ModConfig.Type.SERVER));
        new SubLevelPhysicsSystem(level).tick();
        assertEquals(40, missile.boundingBox().minX(), 1e-9);
    }

    /**
     * 500.0 is not accepted and 12.0 is read back, while BLAST and false take effect.
     */
    @Test
    void serverConfigFileTakesEffectAndInvalidValuesKeepDefaults() throws Exception {
        Files.writeString(config.resolve("velrinix-server.toml"), "[warhead]\ncarrierFate = \"BLAST\"\nsnapToHull = false\nmaxMissDistance = 500.0\n");
        new VelriNix(BusBuilder.builder().build(), new ModContainer(VelriNix.MOD_ID, config));
        assertEquals(CarrierFate.BLAST, WarheadConfig.CARRIER_FATE.get());
        assertFalse(WarheadConfig.SNAP_TO_HULL.get());
        assertEquals(12.0, WarheadConfig.MAX_MISS_DISTANCE.get());
    }

    /**
     * After the step the wall's face is at 70 and the missile is back at -10; 69.5 is 0.5 before
     * that face.
     */
    @Test
    void refreshedBoundsLetATargetMovedByPhysicsBeEngaged() {
        ServerSubLevel wall = wall(2000, -8);
        wall.logicalPose().position().x = 120;
        wall.latestLinearVelocity.set(-1000, 0, 0);
        wall.updateBoundingBox();
        missile.logicalPose().position().x = -60;
        new SubLevelPhysicsSystem(level).tick();
        assertAt(69.5, 100.5, 0.5, WarheadRetargeting.retarget(level, nose, blast));
    }

    /**
     * (2000,60,0) is the wall's corner block nearest the path, at world (20,100,4.5); (2001,60,3)
     * lies further back.
     */
    @Test
    void detonationIsRetargetedOntoTheTargetAndRemovesTheCarrierChain() {
        ServerSubLevel booster = Example.subLevel(container, level, new BoundingBox3i(1100, 64, 0, 1101, 64, 0), -12, 100, 0);
        booster.join(missile);
        ServerSubLevel target = wall(2000, 4);
        detonate();
        assertTrue(level.getBlockState(new BlockPos(2000, 60, 0)).isAir());
        assertFalse(level.getBlockState(new BlockPos(2001, 60, 3)).isAir());
        assertEquals(7, Example.blocks(level, missile));
        assertTrue(missile.isRemoved() && booster.isRemoved());
        assertFalse(target.isRemoved());
    }

    /**
     * 4 of the 8 missile blocks remain, 1003 among them, and the pose is back at -10; the next
     * retarget queues a carrier that one explosion takes.
     */
    @Test
    void blastFateCostsTheCarrierOnlyTheBlocksNearTheBlastOnce() {
        wall(2000, 4);
        WarheadConfig.CARRIER_FATE.set(CarrierFate.BLAST);
        detonate();
        assertEquals(4, Example.blocks(level, missile));
        assertFalse(level.getBlockState(new BlockPos(1003, 64, 0)).isAir());
        assertEquals(-10, missile.logicalPose().position().x, 1e-9);
        assertFalse(missile.isRemoved());
        assertNotSame(blast, WarheadRetargeting.retarget(level, new BlockPos(1000, 64, 0), blast));
        new Explosion(level, 0, 0, 0, 1).explode();
        assertNull(WarheadRetargeting.takeCarrierForBlast());
    }

    @Test
    void penetrationLandsOneLocalUnitBeforeTheEntry() {
        wall(2000, -8);
        assertAt(19.5, 100.5, 0.5, WarheadRetargeting.retarget(level, nose, blast));
    }

    /**
     * z 4.0 is 0.5 short of the near face at 4.5; without snapping, the point stays on the line z
     * 0.5.
     */
    @Test
    void nearMissSnapsToTheHullOrStaysOnTheTrajectory() {
        wall(2000, 4);
        assertAt(20.5, 100.5, 4.0, WarheadRetargeting.retarget(level, nose, blast));
        WarheadConfig.SNAP_TO_HULL.set(false);
        assertAt(20.5, 100.5, 0.5, WarheadRetargeting.retarget(level, nose, blast));
    }

    /**
     * The gap -19 wall's face at z -2.5 is 3 off the line, nearer than 6, so the result is z -2.0.
     * Index 2 is that wall; at half scale, far's face moves to z 10.5.
     */
    @Test
    void nearestOfTwoTargetsWinsAndAScaledTargetScalesTheMissDistance() {
        ServerSubLevel far = wall(2000, 6);
        wall(3000, -19);
        assertAt(20.5, 100.5, -2.0, WarheadRetargeting.retarget(level, nose, blast));
        container.getAllSubLevels().get(2).markRemoved();
        far.logicalPose().position().z = 10.5;
        far.logicalPose().scale().set(0.5);
        far.updateBoundingBox();
        assertNotSame(blast, WarheadRetargeting.retarget(level, nose, blast));
    }

    void assertUnchanged(Level at, BlockPos pos) {
        WarheadConfig.CARRIER_FATE.set(CarrierFate.BLAST);
        assertSame(blast, WarheadRetargeting.retarget(at, pos, blast));
        assertNull(WarheadRetargeting.takeCarrierForBlast());
    }

    /**
     * No shift occurs for a joined booster in the path, then for the wall below at y 75.5, and
     * then, with the wall in reach, for a level with no container, a block outside every plot, 50
     * blocks/s, and ENABLED off.
     */
    @Test
    void blastStaysWhereItWasWithoutAnEligibleTarget() {
        Example.subLevel(container, level, new BoundingBox3i(1200, 64, 0, 1201, 64, 0), 20, 100, 0).join(missile);
        assertUnchanged(level, nose);
        ServerSubLevel wall = wall(2000, 9);
        wall.logicalPose().position().y = 75.5;
        wall.updateBoundingBox();
        assertUnchanged(level, nose);
        wall.logicalPose().position().set(20, 96, 4.5);
        wall.updateBoundingBox();
        assertUnchanged(new Level(), nose);
        assertUnchanged(level, new BlockPos(0, 64, 0));
        missile.latestLinearVelocity.set(50, 0, 0);
        assertUnchanged(level, nose);
        missile.latestLinearVelocity.set(1000, 0, 0);
        WarheadConfig.ENABLED.set(false);
        assertUnchanged(level, nose);
    }
}
