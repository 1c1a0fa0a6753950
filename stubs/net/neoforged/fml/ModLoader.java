// Stand-in for FancyModLoader: finds the mods on the class path, constructs them, registers their subscribers and fires the loading events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import de.maxhenkel.voicechat.VoicechatHost;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    static {
        // as the game's log setup does, warnings print (log4j's own default shows errors only)
        System.setProperty("log4j2.level", "WARN");
    }

    private static final Logger LOGGER = LogManager.getLogger();
    private static final String MOD_MARK = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUB_MARK = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    /** host-side: the loaded mods in load order. */
    public static final List<ModContainer> MODS = new ArrayList<>();
    /** The subscriber classes of each mod, registered or waiting for a client load. */
    private static final Map<ModContainer, List<Class<?>>> SUBSCRIBERS = new HashMap<>();
    private static boolean loaded;
    private static boolean clientLoaded;

    private ModLoader() {}

    /**
     * host-side: sets the side and game directory; the first call in the JVM loads the mods found on the class
     * path (the first call with CLIENT also their client part); every call (re)reads their configs.
     */
    public static synchronized void load(Dist dist, Path gameDir) {
        FMLEnvironment.dist = dist;
        // Production is set true on every call here, while FML takes it from how the game was
        // launched.
        FMLEnvironment.production = true;
        FMLPaths.setGameDir(gameDir);
        Bootstrap.bootStrap();
        if (!loaded) {
            loaded = true;
            findAndConstruct();
            NeoForge.EVENT_BUS.register(VoicechatHost.class); // the voice chat mod's server part
            loadConfigs();
            List<Registry<?>> order = new ArrayList<>(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM));
            BuiltInRegistries.REGISTRY.forEach(r -> {
                if (!order.contains(r)) {
                    order.add(r);
                }
            });
            // Only these registry, attribute and payload events reach the mod buses here; FML's
            // lifecycle events, such as the common setup event, are never fired.
            for (Registry<?> r : order) {
                postModBus(new RegisterEvent(r.key(), r));
            }
            postModBus(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
            postModBus(new RegisterPayloadHandlersEvent());
        } else {
            loadConfigs();
        }
        if (dist == Dist.CLIENT && !clientLoaded) {
            clientLoaded = true;
            for (ModContainer mod : MODS) {
                for (Class<?> c : SUBSCRIBERS.get(mod)) {
                    if (!wanted(c, Dist.DEDICATED_SERVER)) {
                        register(mod, c);
                    }
                }
                Minecraft.onModLoad(mod.getEventBus());
            }
        }
    }

    private static void loadConfigs() {
        for (ModContainer mod : MODS) {
            for (ModConfig c : mod.configs) {
                c.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(c.getFileName()));
            }
        }
    }

    private static void postModBus(Event event) {
        MODS.forEach(m -> m.getEventBus().post(event));
    }

    /** Each [[mods]] entry of each META-INF/neoforge.mods.toml: its @Mod class is looked for beside that file. */
    private static void findAndConstruct() {
        try {
            // Mods are found here by asking the class loader for each META-INF/neoforge.mods.toml,
            // rather than through FML's own discovery of mod files.
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Config toml;
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    toml = new TomlParser().parse(in);
                }
                Map<String, List<Class<?>>> classes = scan(url);
                List<Config> mods = toml.get("mods");
                for (Config info : mods == null ? List.<Config>of() : mods) {
                    construct(info.get("modId"), classes);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (MODS.isEmpty()) {
            LOGGER.warn("No mods found on the class path");
        }
    }

    private static void construct(String modId, Map<String, List<Class<?>>> classes) {
        Class<?> main = classes.get(MOD_MARK).stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class found"));
        ModContainer mod = new ModContainer(modId, BusBuilder.builder().build());
        MODS.add(mod);
        List<Class<?>> subs = new ArrayList<>();
        for (Class<?> c : classes.get(SUB_MARK)) {
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            if (s != null && (s.modid().isEmpty() || s.modid().equals(modId))) {
                subs.add(c);
            }
        }
        SUBSCRIBERS.put(mod, subs);
        newInstance(main, mod);
        for (Class<?> c : subs) {
            if (wanted(c, FMLEnvironment.dist) && wanted(c, Dist.DEDICATED_SERVER)) {
                register(mod, c); // client-only ones wait for the client part of loading
            }
        }
    }

    /** Like FML: a constructor taking any of (IEventBus, ModContainer, Dist). */
    private static void newInstance(Class<?> main, ModContainer mod) {
        for (Constructor<?> k : main.getConstructors()) {
            Object[] args = Arrays.stream(k.getParameterTypes()).map(t -> t == IEventBus.class ? mod.getEventBus()
                    : t == ModContainer.class ? mod : t == Dist.class ? FMLEnvironment.dist : null).toArray();
            if (Arrays.stream(args).noneMatch(a -> a == null)) {
                try {
                    k.newInstance(args);
                    return;
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Failed to construct mod " + mod.getModId(), e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No usable constructor in " + main);
    }

    private static boolean wanted(Class<?> c, Dist dist) {
        return Arrays.asList(c.getAnnotation(EventBusSubscriber.class).value()).contains(dist);
    }

    private static void register(ModContainer mod, Class<?> c) {
        boolean modBus = c.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
        (modBus ? mod.getEventBus() : NeoForge.EVENT_BUS).register(c);
    }

    /** The classes in the folder holding this mods.toml whose file names the @Mod or @EventBusSubscriber annotation. */
    private static Map<String, List<Class<?>>> scan(URL tomlUrl) throws IOException {
        Map<String, List<Class<?>>> found = Map.of(MOD_MARK, new ArrayList<>(), SUB_MARK, new ArrayList<>());
        Path root;
        try {
            root = Paths.get(tomlUrl.toURI()).getParent().getParent();
        } catch (URISyntaxException | IllegalArgumentException e) {
            // Only class folders work here, since a URL inside a jar gives no file path, while FML
            // loads mods from jars.
            throw new IllegalStateException("Mods are loaded from class folders only: " + tomlUrl, e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // A class counts here when its file bytes contain the annotation's descriptor
                // text, rather than through a parse of its annotations as FML's scan does.
                String text = new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1);
                String name = root.relativize(p).toString().replace(".class", "").replace('/', '.');
                for (Map.Entry<String, List<Class<?>>> e : found.entrySet()) {
                    if (text.contains(e.getKey())) {
                        try {
                            e.getValue().add(Class.forName(name, false, ModLoader.class.getClassLoader()));
                        } catch (ClassNotFoundException ex) {
                            throw new IllegalStateException(ex);
                        }
                    }
                }
            }
        }
        return found;
    }
}
