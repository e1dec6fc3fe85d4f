// Stand-in for Minecraft's Level; a Level that is no ServerLevel is a client level.
package net.minecraft.world.level;

public class Level {
}
