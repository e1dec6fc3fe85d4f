// Stand-in for Sable's entry point: the helper that finds sub-levels.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.SubLevelHelper;

public class Sable {
    public static final SubLevelHelper HELPER = new SubLevelHelper();
}
