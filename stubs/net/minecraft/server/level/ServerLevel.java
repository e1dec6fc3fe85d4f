// Stand-in for Minecraft's ServerLevel: blocks stored in chunks of sections.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerLevel extends Level {
    private final ServerChunkCache chunks = new ServerChunkCache();

    public ServerChunkCache getChunkSource() { return chunks; }

    public BlockState getBlockState(BlockPos p) {
        LevelChunk c = chunks.getChunkNow(p.x() >> 4, p.z() >> 4);
        int i = c == null ? -1 : c.getSectionIndexFromSectionY(p.y() >> 4);
        return i < 0 || i >= c.getSectionsCount() ? Blocks.AIR.defaultBlockState()
                : c.getSection(i).getBlockState(p.x() & 15, p.y() & 15, p.z() & 15);
    }

    /**
     * Flags are ignored here, unlike Minecraft, where they choose neighbour updates and client
     * sync.
     */
    public void setBlock(BlockPos p, BlockState state, int flags) {
        LevelChunk c = chunks.getOrCreate(p.x() >> 4, p.z() >> 4);
        c.getSection(c.getSectionIndexFromSectionY(p.y() >> 4)).setBlockState(p.x() & 15, p.y() & 15, p.z() & 15, state);
    }
}
