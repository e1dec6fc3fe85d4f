// Stand-in for Minecraft's LevelChunk: 24 sections from y -64 to 319.
package net.minecraft.world.level.chunk;

/**
 * Unlike Minecraft, the section count and index offset here ignore the level's actual height.
 */
public class LevelChunk {
    private final LevelChunkSection[] sections = new LevelChunkSection[24];

    public LevelChunk() { for (int i = 0; i < 24; i++) sections[i] = new LevelChunkSection(); }
    public int getSectionIndexFromSectionY(int sectionY) { return sectionY + 4; }
    public int getSectionsCount() { return 24; }
    public LevelChunkSection getSection(int index) { return sections[index]; }
}
