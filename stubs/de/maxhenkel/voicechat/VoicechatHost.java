// Stand-in for the Simple Voice Chat mod's server side (on NeoForge's bus from mod loading): finds the plugins, posts their events and turns players' speech into microphone packets.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;
import de.maxhenkel.voicechat.api.events.ServerEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

public final class VoicechatHost {
    /** host-side: one player who would hear a locational audio player: where it played, how many samples. */
    public record Heard(UUID channel, ServerPlayer listener, Vec3 pos, int samples) {}

    // host-side: every listener of every audio player, in order (tests may clear it)
    public static final List<Heard> HEARD = new ArrayList<>();

    private static final String MARK = "Lde/maxhenkel/voicechat/api/ForgeVoicechatPlugin;";
    private static final HostApi API = new HostApi();
    private static final Map<Class<?>, List<Consumer<Object>>> LISTENERS = new HashMap<>();
    private static final Map<UUID, OpusEncoder> ENCODERS = new HashMap<>();
    private static List<VoicechatPlugin> plugins;

    private static final EventRegistration REGISTRATION = new EventRegistration() {
        @Override
        public <T extends Event> void registerEvent(Class<T> type, Consumer<T> onEvent) {
            LISTENERS.computeIfAbsent(type, k -> new ArrayList<>()).add(e -> onEvent.accept(type.cast(e)));
        }
    };

    // host-side: the server has started; loads the plugins once per JVM, then posts VoicechatServerStartedEvent
    @SubscribeEvent
    public static void serverStarted(ServerStartedEvent event) {
        if (plugins == null) {
            plugins = new ArrayList<>();
            try {
                ClassLoader loader = VoicechatHost.class.getClassLoader();
                for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                    scan(toml, loader);
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot load the voice chat plugins", e);
            }
        }
        post(VoicechatServerStartedEvent.class, new Started());
    }

    // host-side: the player logged out; posts PlayerDisconnectedEvent
    @SubscribeEvent
    public static void playerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        ENCODERS.remove(event.getEntity().getUUID());
        post(PlayerDisconnectedEvent.class, new Disconnected(event.getEntity().getUUID()));
    }

    // host-side: the player says pcm (48 kHz mono) into the microphone; returns the packets not cancelled
    public static int speak(ServerPlayer player, short[] pcm) {
        return speak(player, pcm, false);
    }

    // host-side: as above, whispering or not; frames of 960 samples, then an empty packet ends the transmission
    public static int speak(ServerPlayer player, short[] pcm, boolean whispering) {
        if (player.getServer() == null || player.getServer().getPlayerList().getPlayer(player.getUUID()) != player) {
            return 0; // not logged in
        }
        // In the real mod each client encodes its own microphone audio to Opus and sends the
        // packets. Here the server encodes the PCM itself, with one encoder kept per player until
        // logout.
        OpusEncoder encoder = ENCODERS.computeIfAbsent(player.getUUID(), k -> API.createEncoder());
        VoicechatConnection connection = () -> HostApi.wrap(player);
        int sent = 0;
        for (int at = 0; at < pcm.length; at += HostApi.FRAME) {
            byte[] opus = encoder.encode(Arrays.copyOfRange(pcm, at, at + HostApi.FRAME));
            if (!post(MicrophonePacketEvent.class, new Microphone(connection, opus, whispering)).isCancelled()) {
                sent++;
            }
        }
        post(MicrophonePacketEvent.class, new Microphone(connection, new byte[0], whispering));
        return sent;
    }

    /** Finds the @ForgeVoicechatPlugin classes of the mod file holding this mods.toml, as the loader does. */
    private static void scan(URL toml, ClassLoader loader) throws Exception {
        FileSystem jar = null;
        Path root;
        if ("jar".equals(toml.getProtocol())) {
            jar = FileSystems.newFileSystem(Path.of(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI()));
            root = jar.getPath("/");
        } else {
            root = Path.of(toml.toURI()).getParent().getParent();
        }
        // The real mod's NeoForge build finds plugins through the loader's annotation scan data
        // rather than by reading class files as this walk does.
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // only classes whose constant pool names the annotation are loaded
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(MARK)) continue;
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, loader);
                if (c.isAnnotationPresent(ForgeVoicechatPlugin.class)) {
                    VoicechatPlugin plugin = (VoicechatPlugin) c.getDeclaredConstructor().newInstance();
                    plugin.initialize(API);
                    plugin.registerEvents(REGISTRATION);
                    plugins.add(plugin);
                }
            }
        } finally {
            if (jar != null) jar.close();
        }
    }

    /** Hands the event to its listeners in order; a cancelled one goes no further. */
    private static <T extends Event> T post(Class<T> type, T event) {
        for (Consumer<Object> listener : LISTENERS.getOrDefault(type, List.of())) {
            listener.accept(event);
            if (event.isCancelled()) break;
        }
        return event;
    }

    private static class Base implements ServerEvent {
        private final boolean cancellable;
        private boolean cancelled;

        Base(boolean cancellable) {
            this.cancellable = cancellable;
        }

        @Override
        public boolean cancel() {
            cancelled = cancellable;
            return cancellable;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public VoicechatServerApi getVoicechat() {
            return API;
        }
    }

    private static final class Started extends Base implements VoicechatServerStartedEvent {
        Started() {
            super(false);
        }
    }

    private static final class Disconnected extends Base implements PlayerDisconnectedEvent {
        private final UUID uuid;

        Disconnected(UUID uuid) {
            super(false);
            this.uuid = uuid;
        }

        @Override
        public UUID getPlayerUuid() {
            return uuid;
        }
    }

    private static final class Microphone extends Base implements MicrophonePacketEvent, MicrophonePacket {
        private final VoicechatConnection sender;
        private final byte[] opus;
        private final boolean whispering;

        Microphone(VoicechatConnection sender, byte[] opus, boolean whispering) {
            super(true);
            this.sender = sender;
            this.opus = opus;
            this.whispering = whispering;
        }

        @Override
        public MicrophonePacket getPacket() {
            return this;
        }

        @Override
        public VoicechatConnection getSenderConnection() {
            return sender;
        }

        @Override
        public byte[] getOpusEncodedData() {
            return opus;
        }

        @Override
        public boolean isWhispering() {
            return whispering;
        }
    }
}
