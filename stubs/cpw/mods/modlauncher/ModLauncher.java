// Stand-in for FML's mod loading and its ModLauncher: used as the JVM's system class loader, it boots
// Mixin with the mixin configs named in META-INF/neoforge.mods.toml, then defines the game, mod and
// stand-in classes itself, each passed through Mixin's transformer; all else goes to its parent.
package cpw.mods.modlauncher;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Stream;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class ModLauncher extends ClassLoader {
    private IMixinTransformer transformer;

    public ModLauncher(ClassLoader parent) { super(parent); }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            byte[] bytes = c != null || Stream.of("net.minecraft.", "net.neoforged.fml.", "net.neoforged.neoforge.",
                    "dev.ryanhcode.", "rbasamoyai.", "com.velrinix.").noneMatch(name::startsWith) ? null : MixinService.bytes(name);
            if (bytes != null) {
                bytes = transformer().transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            return c != null ? c : super.loadClass(name, resolve);
        }
    }

    /**
     * Mixin boots lazily here, on the first class under the listed prefixes; under FML it starts
     * with the launcher, before any game class loads.
     */
    private IMixinTransformer transformer() {
        if (transformer == null) {
            try (InputStream in = getResourceAsStream("META-INF/neoforge.mods.toml")) {
                MixinBootstrap.init();
                for (Config mixin : TomlFormat.instance().createParser().parse(in).<List<Config>>get("mixins"))
                    Mixins.addConfiguration(mixin.get("config"));
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
                transformer = MixinService.factory.createTransformer();
                MixinExtrasBootstrap.init();
            } catch (Exception e) {
                throw new IllegalStateException("Mixin failed to start", e);
            }
        }
        return transformer;
    }
}
