/*
 * Each client tick it takes the strongest threat from hunting or roaring Dwellers within 22 blocks
 * and eases a shared static fear level toward it. The FOV hook and the camera hook only read that
 * level: one narrows the view and the other adds a roll and pitch sway. The search is skipped when
 * the config is off, when there is no player, or when the player rides a Dweller, so the target
 * stays 0 and fear fades out.
 */
package dev.belbero.client;

import dev.belbero.DwellerConfig;
import dev.belbero.entity.DwellerEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Fear tunnel-vision: as a Dweller closes in (hunting or roaring), the screen contracts via a zoomed FOV and the
 * view gains a subtle eerie sway — a crawling, wrong feeling. Strength scales with the nearest close Dweller.
 */
@EventBusSubscriber(modid = "belbero", value = Dist.CLIENT)
public final class FearEffects {

    private static final double RANGE = 22.0;
    private static float fear; // smoothed 0..1

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        float target = 0f;
        if (player != null && DwellerConfig.TUNNEL_VISION.get() && !(player.getVehicle() instanceof DwellerEntity)) {
            for (DwellerEntity d : player.level().getEntitiesOfClass(DwellerEntity.class,
                    player.getBoundingBox().inflate(RANGE))) {
                DwellerEntity.State s = d.getDwellerState();
                if (s == DwellerEntity.State.HUNT || s == DwellerEntity.State.ROAR) {
                    // Closeness is linear. A Dweller 11 blocks away gives 1 - 11/22 = 0.5. The
                    // inflated box is a cube, so a corner entity can be past 22 blocks and give a
                    // negative value, but target starts at 0 so max drops it.
                    target = Math.max(target, (float) (1.0 - d.distanceTo(player) / RANGE));
                }
            }
        }
        // Rising from 0 toward 0.5 gives 0.125 on the first tick. Falling uses 0.08, so fear never
        // reaches exactly 0, which is why the hooks compare against small thresholds.
        fear += (target - fear) * (target > fear ? 0.25f : 0.08f); // build fast, fade slow
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        if (fear > 0.01f) {
            // At full fear a 70-degree FOV becomes 70 * 0.84 = 58.8.
            event.setFOV(event.getFOV() * (1f - 0.16f * fear)); // up to ~16% zoom
        }
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        if (fear <= 0.05f) {
            return;
        }
        // The partial tick keeps the sway smooth between ticks. With no player, t stays 0 and the
        // offsets are fixed.
        float t = Minecraft.getInstance().player == null ? 0f
                : Minecraft.getInstance().player.tickCount + (float) event.getPartialTick();
        event.setRoll(event.getRoll() + Mth.sin(t * 1.9f) * 0.9f * fear);
        event.setPitch(event.getPitch() + Mth.sin(t * 2.7f + 1.0f) * 0.5f * fear);
    }

    private FearEffects() {
    }
}
