// Stand-in for Minecraft's client: an integrated client bound to one logged-in player; no window, nothing drawn.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {

    private static Minecraft instance;
    // Built once per JVM when the mods load on a client.
    private static final EntityModelSet MODELS = new EntityModelSet();
    private static final EntityRenderDispatcher RENDERERS = new EntityRenderDispatcher();
    private static final List<KeyMapping> KEYS = new ArrayList<>();
    private static boolean loaded;

    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final ClientPacketListener connection;

    /** host-side: the server and the logged-in player this client is bound to. */
    public final MinecraftServer server;
    public ServerPlayer serverPlayer;
    /** host-side: results of the last frame. */
    public double fov;
    public float cameraYaw, cameraPitch, cameraRoll;
    public final List<InteractionHand> cancelledHands = new ArrayList<>();
    public final List<Entity> rendered = new ArrayList<>();
    public final List<RenderType> renderTypes = new ArrayList<>();
    public int vertices, handVertices;
    public GuiGraphics gui;

    private Minecraft(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.serverPlayer = player;
        this.connection = new ClientPacketListener(server);
        options.keyMappings.addAll(KEYS);
        options.keyMappings.forEach(KeyMapping::release);
    }

    /**
     * Before start and after stop this stub returns null, whereas in the game the one client
     * instance exists for the whole run.
     */
    public static Minecraft getInstance() { return instance; }

    public SoundManager getSoundManager() { return soundManager; }

    public MusicManager getMusicManager() { return musicManager; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return RENDERERS; }

    public ClientPacketListener getConnection() { return connection; }

    /**
     * host-side: the client part of mod loading on Dist.CLIENT (once per JVM): posts key mappings, layer
     * definitions and renderers on the mod bus, builds the renderers and posts AddLayers.
     */
    public static void onModLoad(IEventBus modBus) {
        if (loaded) {
            return;
        }
        loaded = true;
        modBus.post(new RegisterKeyMappingsEvent(KEYS));
        // Only the two player layers are built here, whereas vanilla registers a layer definition
        // for every entity model.
        MODELS.roots.put(ModelLayers.PLAYER, PlayerModel.createLayer(false));
        MODELS.roots.put(ModelLayers.PLAYER_SLIM, PlayerModel.createLayer(true));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(MODELS.roots));
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(providers));
        EntityRendererProvider.Context ctx = new EntityRendererProvider.Context(RENDERERS, MODELS);
        // Only entity types a mod registers get a renderer here; vanilla's own renderers for the
        // other entity types are absent.
        providers.forEach((type, p) -> RENDERERS.renderers.put(type, p.create(ctx)));
        RENDERERS.playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(ctx, false));
        RENDERERS.playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(ctx, true));
        modBus.post(new EntityRenderersEvent.AddLayers(RENDERERS.playerRenderers, MODELS));
    }

    /** host-side: starts the integrated client for a logged-in player (replacing any running one). */
    public static Minecraft start(MinecraftServer server, ServerPlayer player) {
        if (instance != null) {
            instance.stop();
        }
        instance = new Minecraft(server, player);
        instance.sync();
        return instance;
    }

    /** host-side: leaves the world; the client ticks once more without one (the title screen), then closes. */
    public void stop() {
        player = null;
        level = null;
        if (instance == this) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            instance = null;
        }
    }

    /** host-side: one client tick: ClientTickEvent.Pre, entities tick, the server state is copied in, .Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (level != null) {
            level.tickEntities();
        }
        sync();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** host-side: the network's part: the client level mirrors the bound player's server level. */
    private void sync() {
        ServerPlayer sp = server.getPlayerList().getPlayer(serverPlayer.getUUID());
        if (sp == null) {
            player = null;
            level = null;
            return;
        }
        serverPlayer = sp;
        if (level == null || level.mirrored != sp.serverLevel()) {
            level = new ClientLevel(this, sp.serverLevel());
            player = null;
        }
        level.sync();
        player = (LocalPlayer) level.getEntity(sp.getId());
    }

    /** host-side: one frame at the given partial tick: camera, field of view, entities in view, hands, GUI. */
    public void frame(float partialTick) {
        cancelledHands.clear();
        rendered.clear();
        renderTypes.clear();
        vertices = handVertices = 0;
        gui = null;
        if (player == null || level == null) {
            return;
        }
        CameraType type = options.getCameraType();
        Camera camera = gameRenderer.getMainCamera();
        camera.setup(player, !type.isFirstPerson(), type.isMirrored(), partialTick);
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(
                camera, partialTick, camera.getYRot(), camera.getXRot(), 0.0F));
        camera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
        cameraYaw = angles.getYaw();
        cameraPitch = angles.getPitch();
        cameraRoll = angles.getRoll();
        // The field of view setting goes into the event unchanged, with none of the sprint, effect
        // or fluid modifiers that vanilla applies first.
        fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(camera, partialTick, options.fov)).getFOV();

        // the vertex consumer of the stand-in: counts the vertices, draws nothing
        VertexConsumer noDraw = (VertexConsumer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VertexConsumer.class}, (proxy, method, args) -> {
                    vertices += method.getName().equals("addVertex") ? 1 : 0;
                    return proxy;
                });
        MultiBufferSource buffers = rt -> {
            renderTypes.add(rt);
            return noDraw;
        };
        PoseStack ps = new PoseStack();
        Vec3 cam = camera.getPosition();
        var look = camera.getLookVector();
        Frustum frustum = new Frustum(cam, new Vec3(look.x, look.y, look.z), fov);
        for (Entity e : level.entitiesForRendering()) {
            if (e == player && !camera.isDetached() || !RENDERERS.shouldRender(e, frustum, cam.x, cam.y, cam.z)) {
                continue;
            }
            rendered.add(e);
            double x = Mth.lerp(partialTick, e.xo, e.getX()), y = Mth.lerp(partialTick, e.yo, e.getY());
            double z = Mth.lerp(partialTick, e.zo, e.getZ());
            int light = LevelRenderer.getLightColor(level, BlockPos.containing(e.getX(), e.getEyeY(), e.getZ()));
            RENDERERS.render(e, x - cam.x, y - cam.y, z - cam.z, Mth.lerp(partialTick, e.yRotO, e.getYRot()),
                    partialTick, ps, buffers, light);
        }
        int beforeHands = vertices;
        if (type.isFirstPerson() && !player.isSleeping()) {
            int light = LevelRenderer.getLightColor(level, BlockPos.containing(player.getEyePosition()));
            for (InteractionHand hand : InteractionHand.values()) {
                if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, ps, buffers, light)).isCanceled()) {
                    cancelledHands.add(hand);
                } else if (hand == InteractionHand.MAIN_HAND && player.getMainHandItem().isEmpty()) {
                    // Only the bare arm for an empty main hand is drawn, and it is always the
                    // right one; vanilla also draws the items held in either hand and picks the
                    // arm from the player's main arm.
                    if (RENDERERS.getRenderer(player) instanceof PlayerRenderer r) {
                        r.renderRightHand(ps, buffers, light, player);
                    }
                }
            }
        }
        handVertices = vertices - beforeHands;
        if (!ps.clear()) {
            throw new IllegalStateException("Pose stack not empty after the frame");
        }
        // The GUI has a fixed scaled size in this stub, whereas in the game it follows the window
        // size and the GUI scale.
        gui = new GuiGraphics(480, 270);
        // Only the Post event is posted here, whereas NeoForge posts RenderGuiEvent.Pre before the
        // GUI is drawn and Post after it.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui, running -> partialTick));
    }
}
