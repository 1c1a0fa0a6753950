/*
 * Client handling for being hung from a seat or carried by a Dweller. Two key bindings are
 * registered on the mod bus. On the game bus, each tick advances the jumpscare timer started by
 * triggerScare, sends queued key presses to the server as packets, and sets a starting pitch when
 * the player lands on a new hanging seat. Camera, hand and GUI hooks use seatOf to tilt the view,
 * hide the hand, and draw the noose blackout, the jumpscare and a progress HUD. scareTicks is
 * shared between the tick and GUI passes, and lastSeat lets the tick handler detect seat changes.
 */
package dev.belbero.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.belbero.DwellerConfig;
import dev.belbero.BelbeRo;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.entity.VictimSeatEntity;
import dev.belbero.net.ModNetwork;
import dev.belbero.registry.ModSounds;

import java.util.Random;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * Only static members and nested subscriber classes; the private constructor blocks instances.
 */
public final class HangOverlay {

    // Two 64x64 frames side by side in a 128x64 texture: mouth shut, then mouth open
    private static final ResourceLocation FACE = BelbeRo.id("textures/gui/jumpscare.png");
    /**
     * triggerScare sets the counter to 0 and each tick adds one. When it would reach 33 it resets,
     * so values 0 to 32 get drawn.
     */
    private static final int SCARE_TICKS = 32;
    /**
     * -1 means no scare is running; 0 or more is the number of ticks since it started.
     */
    private static int scareTicks = -1;

    /** Calls for help while hanging. */
    public static final KeyMapping HELP = new KeyMapping("key.belbero.help",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H,
            "key.categories.belbero");

    /**
     * Presses are sent only when VictimSeatEntity.isCarrier accepts the player.
     */
    public static final KeyMapping SWITCH_CARRY = new KeyMapping("key.belbero.switch_carry",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G,
            "key.categories.belbero");

    /**
     * Key mappings must be registered through RegisterKeyMappingsEvent on the mod bus, so they sit
     * in their own subscriber class.
     */
    @EventBusSubscriber(modid = "belbero", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(HELP);
            event.register(SWITCH_CARRY);
        }
    }

    /** Start the fullscreen jumpscare (sound plays immediately). */
    public static void triggerScare() {
        // With the screamer disabled, neither the overlay nor the sound starts.
        if (!DwellerConfig.GRAB_SCREAMER.get()) {
            return;
        }
        // This restarts from frame 0 even if a scare is already running.
        scareTicks = 0;
        // Played as a UI sound, not positioned in the world.
        Minecraft mc = Minecraft.getInstance();
        mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.JUMPSCARE.get(), 1.0F, 1.0F));
    }

    /** The seat the player hangs from, or null when not hanging. */
    private static VictimSeatEntity seatOf(LocalPlayer player) {
        // Returns null when the player is missing, rides something else, is not held by the seat,
        // or the seat kind is not hanging.
        return player != null && player.getVehicle() instanceof VictimSeatEntity seat
                && seat.holds(player) && seat.getKind().isHanging() ? seat : null;
    }

    @EventBusSubscriber(modid = "belbero", value = Dist.CLIENT)
    public static final class ForgeBus {

        /**
         * Holds the seat from the previous tick so the pitch is set once per new seat. It is
         * cleared when not hanging, so re-entering the same seat sets it again.
         */
        private static VictimSeatEntity lastSeat;

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            // Trace: 0 becomes 1 on the first tick. The tick that would make it 33 sets it to -1
            // instead, ending the scare.
            if (scareTicks >= 0 && ++scareTicks > SCARE_TICKS) {
                scareTicks = -1;
            }
            LocalPlayer player = Minecraft.getInstance().player;
            // The queue is drained every tick even for non-carriers, so stale presses cannot fire
            // later.
            while (SWITCH_CARRY.consumeClick()) {
                if (VictimSeatEntity.isCarrier(player)) {
                    ModNetwork.sendToServer(new ModNetwork.SwitchCarry());
                }
            }
            // Kicks are only sent while this player is the Dweller's first passenger and the
            // config allows kicking.
            if (player != null && DwellerConfig.KICK_ENABLED.get()
                    && player.getVehicle() instanceof DwellerEntity dw
                    && dw.getFirstPassenger() == player) {
                // While carried, each attack press is sent as a kick.
                while (Minecraft.getInstance().options.keyAttack.consumeClick()) {
                    // Each queued attack click becomes one Kick packet.
                    ModNetwork.sendToServer(new ModNetwork.Kick());
                }
            }
            VictimSeatEntity seat = seatOf(player);
            if (seat == null) {
                lastSeat = null;
                // Emptying the queue discards presses made while not hanging, so they do not all
                // send CallForHelp once hanging starts.
                while (HELP.consumeClick()) {
                    // drop presses made while not hanging
                }
                return;
            }
            if (seat != lastSeat) {
                // On a new seat, set the starting view pitch for its kind.
                lastSeat = seat;
                // A negative pitch looks up, so the ANKLES view starts 35 degrees up and every
                // other kind starts 28 degrees down.
                player.setXRot(seat.getKind() == VictimSeatEntity.Kind.ANKLES ? -35F : 28F);
                // Matching the previous-frame pitch stops the camera from interpolating from the
                // old angle on the first frame.
                player.xRotO = player.getXRot();
            }
            while (HELP.consumeClick()) {
                ModNetwork.sendToServer(new ModNetwork.CallForHelp());
            }
        }

        @SubscribeEvent
        public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
            VictimSeatEntity seat = seatOf(Minecraft.getInstance().player);
            if (seat == null) {
                return;
            }
            // Seat age plus partial tick keeps the sway continuous across frames.
            float t = seat.tickCount + (float) event.getPartialTick();
            boolean firstPerson = Minecraft.getInstance().options.getCameraType().isFirstPerson();
            switch (seat.getKind()) {
                // The 180-degree flip applies only in first person, so third-person cameras are
                // not inverted.
                case ANKLES -> // upside down in first person, plus a slow sway
                        event.setRoll(event.getRoll()
                                + (firstPerson ? 180F : 0F) + Mth.sin(t * 0.07F) * 2.5F);
                case NOOSE -> { // a slow twist and a downward tilt
                    event.setRoll(event.getRoll() + Mth.sin(t * 0.05F) * 3.0F + 4.0F);
                    event.setPitch(event.getPitch() + 6.0F + Mth.sin(t * 0.11F) * 1.2F);
                }
                default -> event.setRoll(event.getRoll() + Mth.sin(t * 0.06F) * 2.0F);
            }
        }

        @SubscribeEvent
        public static void onRenderHand(RenderHandEvent event) {
            // Cancelling the event stops the held item and arm from rendering for the whole
            // hanging time.
            if (seatOf(Minecraft.getInstance().player) != null) {
                event.setCanceled(true); // no hand while hanging
            }
        }

        @SubscribeEvent
        public static void onRenderGui(RenderGuiEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            GuiGraphics g = event.getGuiGraphics();
            int w = g.guiWidth();
            int h = g.guiHeight();
            float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            VictimSeatEntity seat = seatOf(mc.player);
            if (seat != null && seat.getKind() == VictimSeatEntity.Kind.NOOSE) {
                // Only the noose blacks out the screen, darkening as the fade progresses.
                float t = (seat.tickCount + pt) / Math.max(1, seat.getFadeTicks());
                // The blackout is quadratic in fade progress. At t = 0.5, alpha = 0.25 * 1.05 =
                // 0.2625, and it reaches full black at about t = 0.976.
                float alpha = Mth.clamp(t * t * 1.05F, 0f, 1f);
                // Past halfway the blackout starts to flicker.
                if (t > 0.5f) {
                    // The flicker amplitude grows from 0 at halfway to 0.02 at t = 1. The min
                    // keeps alpha at or below 1, though the sine can pull it slightly down.
                    alpha = Math.min(1f, alpha + (float) Math.sin((seat.tickCount + pt) * 0.35f) * 0.04f * (t - 0.5f));
                }
                if (alpha > 0.003f) {
                    // The alpha goes into the top ARGB byte with RGB 0, so the fill is black. For
                    // example, 0.5 gives 127 << 24.
                    g.fill(0, 0, w, h, (int) (alpha * 255) << 24);
                }
            }
            // Drawn after the blackout so the scare sits on top of it.
            if (scareTicks >= 0) {
                drawScare(g, w, h, scareTicks);
            }
            // The hanging HUD wins; the carried HUD is only drawn when no hanging seat is found.
            if (seat != null) {
                drawHangHud(mc, g, w, h, seat);
            } else if (mc.player != null && mc.player.getVehicle() instanceof DwellerEntity d
                    && d.getFirstPassenger() == mc.player) {
                drawCarriedHud(mc, g, w, h, d);
            }
        }

        /** Slam it in, then GLITCH: the face shakes and recolours while the screen jitters and blood flashes. */
        private static void drawScare(GuiGraphics g, int w, int h, int t) {
            boolean flash = DwellerConfig.SCREAMER_FLASH.get();
            // The face grows in steps: half height on ticks 0 and 1, up to full height from tick
            // 14, and 1.1 times height from tick 22.
            float zoom = t < 2 ? 0.5F : t < 4 ? 0.72F : t < 14 ? 0.90F : t < 22 ? 1.0F : 1.1F;
            // For h = 240 at zoom 1.0, 240 / 64 = 3.75, which rounds to 4, so the face is 256 px
            // square. The floor of 2 keeps small screens from getting tiny texels.
            int unit = Math.max(2, Math.round(h * zoom / 64F)); // on-screen px per face texel: covers h*zoom
            int size = unit * 64;
            // full strength, then fades out in steps near the end
            float fade = t < 22 ? 1.0F : t < 25 ? 0.75F : t < 28 ? 0.5F : t < 30 ? 0.3F : 0.15F;
            // Seeding from the tick makes static and shake identical for every frame within a tick
            // and change only between ticks.
            Random noise = new Random(t * 7919L + 13L);

            // At full fade the wash alpha is 0.88 * 255 = 224.
            g.fill(0, 0, w, h, (int) (0.88F * fade * 255) << 24); // ~88% black wash, fading with the scare
            // Red bands framing the screen, fainter towards the middle.
            int band = Math.max(unit * 2, h / 14);
            // Four rings, from the screen edge inward, each more transparent than the last.
            int[] bandAlpha = {150, 105, 70, 40};
            for (int i = 0; i < bandAlpha.length; i++) {
                // The faded alpha is placed in the top byte over a dark red RGB.
                int a = (int) (bandAlpha[i] * fade) << 24 | 0x8A0A0A;
                // Each ring is inset by one band width from the previous one. Left and right
                // strips skip the corners already covered by the top and bottom strips.
                int o = i * band;
                g.fill(o, o, w - o, o + band, a);                      // top
                g.fill(o, h - o - band, w - o, h - o, a);              // bottom
                g.fill(o, o + band, o + band, h - o - band, a);        // left
                g.fill(w - o - band, o + band, w - o, h - o - band, a); // right
            }
            // Chunky static in the first ticks.
            if (t < 8) {
                for (int i = 0; i < 70; i++) {
                    // Positions snap to the texel grid so the static matches the face's pixel
                    // size.
                    int bx = noise.nextInt(w / unit) * unit;
                    int by = noise.nextInt(h / unit) * unit;
                    int rgb = switch (noise.nextInt(3)) {
                        case 0 -> 0xFFFFFF;
                        case 1 -> 0x000000;
                        default -> 0xB01010;
                    };
                    // Each speck is one unit high and 1 to 3 units wide. Its alpha is 190 for the
                    // first four ticks, then 110.
                    g.fill(bx, by, bx + unit * (1 + noise.nextInt(3)), by + unit,
                            (int) ((t < 4 ? 190 : 110) * fade) << 24 | rgb);
                }
            }

            // Mouth shut for the first three ticks and on a few blink ticks, open otherwise.
            boolean open = t >= 3 && t != 9 && t != 10 && t != 15 && t != 16 && t != 20;
            // Shake is one unit before tick 14, half a unit before tick 24, then none.
            int shake = t < 14 ? unit : t < 24 ? unit / 2 : 0;
            // Each offset is -1, 0 or +1 times the shake. Shake 0 skips the draws so the random
            // sequence is not consumed.
            int dx = shake == 0 ? 0 : (noise.nextInt(3) - 1) * shake;
            int dy = shake == 0 ? 0 : (noise.nextInt(3) - 1) * shake;
            int x = (w - size) / 2 + dx;
            // Lifted two units above the exact centre.
            int y = (h - size) / 2 + dy - unit * 2;

            // Blending is needed for the alpha set through setColor to take effect.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            g.setColor(1F, 0.15F, 0.15F, 0.45F * fade); // chromatic aberration: red ghost off one way…
            // U = 64 picks the open-mouth half of the 128x64 sheet. This red copy is shifted one
            // unit left, and the blue one one unit right.
            g.blit(FACE, x - unit, y, size, size, open ? 64F : 0F, 0F, 64, 64, 128, 64);
            g.setColor(0.2F, 0.5F, 1F, 0.25F * fade);   // …blue ghost the other
            g.blit(FACE, x + unit, y, size, size, open ? 64F : 0F, 0F, 64, 64, 128, 64);
            g.setColor(1F, 1F, 1F, fade);                // the face itself, fading with the event
            g.blit(FACE, x, y, size, size, open ? 64F : 0F, 0F, 64, 64, 128, 64);
            // The tint is reset so later GUI drawing is not coloured or faded.
            g.setColor(1F, 1F, 1F, 1F);

            // Quick full-screen flashes on impact, each fading out fast (disable with config).
            if (flash) {
                // Only ticks 0 to 3 have a flash colour. Later ticks get 0 and skip the fill.
                int flashColor = t == 0 ? 0xFFFFFF : t == 1 ? 0xFFE6E6 : t == 2 ? 0xFF7070 : t == 3 ? 0xC02020 : 0;
                // The 60 value is only used at tick 3, since other ticks have no flash colour.
                int flashAlpha = t == 0 ? 255 : t == 1 ? 190 : t == 2 ? 120 : 60;
                if (flashColor != 0) {
                    g.fill(0, 0, w, h, flashAlpha << 24 | flashColor);
                }
            }
            RenderSystem.disableBlend();
        }

        private static void drawCarriedHud(Minecraft mc, GuiGraphics g, int w, int h, DwellerEntity d) {
            // A negative value means no countdown is running, so nothing is drawn.
            int left = d.getCarryLeft();
            if (left < 0) {
                return; // no carry countdown running
            }
            boolean eaten = d.getDwellerState() == DwellerEntity.State.FEED;
            // The floor of 1 avoids dividing by zero when the config is 0 or less.
            int needed = Math.max(1, DwellerConfig.STRUGGLES_TO_ESCAPE.get());
            // For example, 3 struggles out of 5 gives 0.6, which fills 72 of the 120 px.
            float p = Mth.clamp(d.getStruggle() / (float) needed, 0f, 1f); // shake-offs so far, out of what it takes
            int barW = 120;
            int x = (w - barW) / 2;
            int y = h - 100;
            g.fill(x - 1, y - 1, x + barW + 1, y + 7, 0xC0000000);
            g.fill(x, y, x + barW, y + 6, 0xFF2A0808);
            // The red fill is drawn over the dark track, starting from the left edge.
            g.fill(x, y, x + (int) (barW * p), y + 6, 0xFFC02020);
            Component title = Component.translatable(
                    eaten ? "message.belbero.hud_eaten" : "message.belbero.hud_carried",
                    left);
            g.drawCenteredString(mc.font, title, w / 2, y - 12, 0xFFE0D0D0);
            g.drawCenteredString(mc.font, Component.translatable("message.belbero.hud_struggle"),
                    w / 2, y + 10, 0xFFB0A0A0);
        }

        /**
         * Uses the same bar geometry as the carried HUD, 100 px above the bottom.
         */
        private static void drawHangHud(Minecraft mc, GuiGraphics g, int w, int h, VictimSeatEntity seat) {
            int barW = 120;
            int x = (w - barW) / 2;
            int y = h - 100;
            // Progress is read on a 0 to 100 scale. For example, 40 fills 48 px.
            float p = Mth.clamp(seat.getProgress() / 100F, 0f, 1f);
            g.fill(x - 1, y - 1, x + barW + 1, y + 7, 0xC0000000);
            g.fill(x, y, x + barW, y + 6, 0xFF2A0808);
            g.fill(x, y, x + (int) (barW * p), y + 6, 0xFFC02020);
            Component wriggle = Component.translatable("message.belbero.hud_wriggle");
            Component help = Component.translatable("message.belbero.hud_help", HELP.getTranslatedKeyMessage());
            g.drawCenteredString(mc.font, wriggle, w / 2, y - 12, 0xFFE0D0D0);
            g.drawCenteredString(mc.font, help, w / 2, y + 12, 0xFFB0A0A0);
        }

    }

    private HangOverlay() {
    }
}
