/*
 * Mod entry point: the constructor registers the warhead settings as a server-side config and
 * subscribes the static event handlers of the bounds-refresher class to the game event bus.
 */
package com.velrinix;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

@Mod(VelriNix.MOD_ID)
public class VelriNix {

    public static final String MOD_ID = "velrinix";

    public VelriNix(final IEventBus modEventBus, final ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, WarheadConfig.SPEC);
        NeoForge.EVENT_BUS.register(SubLevelBoundsRefresher.class);
    }
}
