// Stand-in for NeoForge's ModContainer: made by the host with the mod id and its config folder; a
// SERVER config is read from <folder>/<modid>-server.toml when that file exists.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Path configFolder;
    public final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId, Path configFolder) { this.modId = modId; this.configFolder = configFolder; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(type, spec);
        Path file = configFolder.resolve(modId + "-server.toml");
        if (type == ModConfig.Type.SERVER)
            spec.load(Files.exists(file) ? TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR) : Config.inMemory());
    }
}
