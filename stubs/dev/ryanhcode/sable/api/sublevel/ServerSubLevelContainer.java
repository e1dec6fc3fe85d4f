// Stand-in for Sable's ServerSubLevelContainer: the sub-levels of one server level.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final List<ServerSubLevel> subLevels = new ArrayList<>();

    public ServerSubLevelContainer(ServerLevel level) { CONTAINERS.put(level, this); }

    public List<ServerSubLevel> getAllSubLevels() { return subLevels; }
}
