// Stand-in for Minecraft's LevelChunkSection: 16x16x16 block states.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only non-air blocks are counted here, whereas Minecraft's section also counts ticking blocks and
 * fluids.
 */
public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonAir;

    public boolean hasOnlyAir() { return nonAir == 0; }

    public BlockState getBlockState(int x, int y, int z) {
        BlockState s = states[index(x, y, z)];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = getBlockState(x, y, z);
        states[index(x, y, z)] = state;
        nonAir += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
        return old;
    }

    private static int index(int x, int y, int z) { return (y << 8) | (z << 4) | x; }
}
