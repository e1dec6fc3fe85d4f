// Stand-in for Sable's SubLevelHelper: finds the sub-level whose plot holds a block, and the
// sub-levels joined to one, directly or not.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class SubLevelHelper {
    public SubLevel getContaining(Level level, BlockPos p) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container != null)
            for (SubLevel s : container.getAllSubLevels()) {
                BoundingBox3ic b = s.getPlot().getBoundingBox();
                if (p.x() >= b.minX() && p.x() <= b.maxX() && p.y() >= b.minY() && p.y() <= b.maxY() && p.z() >= b.minZ() && p.z() <= b.maxZ())
                    return s;
            }
        return null;
    }

    public static Collection<SubLevel> getConnectedChain(SubLevel start) {
        Set<SubLevel> chain = new LinkedHashSet<>();
        Deque<SubLevel> open = new ArrayDeque<>();
        open.add(start);
        while (!open.isEmpty()) {
            SubLevel s = open.pop();
            if (chain.add(s)) open.addAll(s.joined);
        }
        return chain;
    }
}
