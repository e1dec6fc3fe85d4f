// Stand-in for Minecraft's Blocks: the few blocks a host places.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block(), STONE = new Block();
    public static final Block WATER = new LiquidBlock();
}
