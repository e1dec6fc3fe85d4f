// Stand-in for Minecraft's ServerChunkCache: the chunks a level holds.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public LevelChunk getChunkNow(int x, int z) { return chunks.get(key(x, z)); }

    private static long key(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }

    /**
     * Creates empty chunks; Minecraft loads or generates them instead.
     */
    LevelChunk getOrCreate(int x, int z) { return chunks.computeIfAbsent(key(x, z), k -> new LevelChunk()); }
}
