// Stand-in for Sable's SubLevelContainer: finds the container of a level.
package dev.ryanhcode.sable.api.sublevel;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.level.Level;

public class SubLevelContainer {
    static final Map<Level, ServerSubLevelContainer> CONTAINERS = new WeakHashMap<>();

    public static ServerSubLevelContainer getContainer(Level level) { return CONTAINERS.get(level); }
}
