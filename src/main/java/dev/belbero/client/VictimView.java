package dev.belbero.client;

import dev.belbero.entity.CarryMode;
import dev.belbero.entity.DwellerEntity;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side view of a player carried by a dweller: forces first person,
 * turns the look at key moments, sways the camera and hides the hands.
 */
@EventBusSubscriber(modid = "belbero", value = Dist.CLIENT)
public final class VictimView {

    /* Set in automated test runs; the camera mode is then left alone. */
    private static final boolean AUTOTEST = System.getProperty("belbero.autotest") != null;

    /**
     * One set of state for the local player; reset whenever they are not held.
     */
    private static int heldTicks;
    private static float lastCarrierYaw;
    private static DwellerEntity.State lastState;

    /** The dweller whose passenger the player currently is, if any. */
    private static DwellerEntity holder(LocalPlayer player) {
        // Riding a dweller is not enough; the player must be its first passenger.
        return player.getVehicle() instanceof DwellerEntity d
                && d.getFirstPassenger() == player ? d : null;
    }

    private static CameraType cameraBefore;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Player is null before a world is joined.
        DwellerEntity holder = player == null ? null : holder(player);
        Minecraft mc = Minecraft.getInstance();
        if (holder == null) {
            heldTicks = 0;
            lastState = null;
            // Restores the camera once, then clears it so a later hold records afresh.
            if (cameraBefore != null) {
                mc.options.setCameraType(cameraBefore);
                cameraBefore = null;
            }
            return;
        }
        /* first person while held, the previous camera restored when let go.
         * Skipped in AutoTest. */
        if (!AUTOTEST) {
            // Recorded only on the first held tick; later ticks would record the forced first
            // person.
            if (cameraBefore == null) cameraBefore = mc.options.getCameraType();
            if (mc.options.getCameraType() != CameraType.FIRST_PERSON) {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
            }
        }

        heldTicks++;
        /* a scare flash on the first tick of the hold */
        if (heldTicks == 1) HangOverlay.triggerScare();
        /* One turn towards the action on the third tick; after that the look
         * stays with the player. */
        if (heldTicks == 3) {
            turnTowardsTheAction(player, holder);
        } else if (heldTicks > 3) {
            /* keep the carrier's turning out of the look: the body rotating
             * under them is not something they did */
            float carried = Mth.wrapDegrees(holder.yBodyRot - lastCarrierYaw);
            player.setYRot(player.getYRot() + carried);
            // yRotO shifts too, so frame interpolation doesn't sweep back through the carrier's
            // turn.
            player.yRotO += carried;
        }
        // Tracked on every held tick, so on tick 4 the delta covers one tick only.
        lastCarrierYaw = holder.yBodyRot;

        /* When it switches to feeding, turn the look once up to its face. */
        if (lastState != null && lastState != holder.getDwellerState()
                && holder.getDwellerState() == DwellerEntity.State.FEED) {
            lookUpAtItsFace(player, holder);
        }
        lastState = holder.getDwellerState();
    }

    /** Points the look at the dweller's face, pitch capped at 75 degrees up. */
    private static void lookUpAtItsFace(LocalPlayer player, DwellerEntity holder) {
        // 1.30 above the dweller, 1.5 blocks against the victim-head direction.
        net.minecraft.world.phys.Vec3 face =
                new net.minecraft.world.phys.Vec3(holder.getX(),
                        holder.getY() + 1.30, holder.getZ())
                        .add(holder.getVictimHeadDirection().scale(-1.5));
        net.minecraft.world.phys.Vec3 dir = face.subtract(player.getEyePosition());
        // Yaw 0 faces +z, hence atan2(-x, z); negative pitch looks up.
        float yaw = (float) (Mth.atan2(-dir.x, dir.z) * Mth.RAD_TO_DEG);
        float pitch = (float) -(Math.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z))
                * Mth.RAD_TO_DEG);
        player.setYRot(yaw);
        player.setXRot(Math.max(pitch, -75F));
        player.yRotO = yaw;
        // Uses the capped pitch so interpolation starts from the clamped value.
        player.xRotO = player.getXRot();
    }

    private static void turnTowardsTheAction(LocalPlayer player, DwellerEntity holder) {
        float yaw, pitch;
        switch (holder.getCarryMode()) {
            case CRADLE, DRAG_ARMS -> {
                /* up at a point above the dweller */
                net.minecraft.world.phys.Vec3 hands =
                        new net.minecraft.world.phys.Vec3(holder.getX(),
                                holder.getY() + 2.55, holder.getZ());
                net.minecraft.world.phys.Vec3 dir = hands.subtract(player.getEyePosition());
                yaw = (float) (Mth.atan2(-dir.x, dir.z) * Mth.RAD_TO_DEG);
                pitch = (float) -(Math.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z))
                        * Mth.RAD_TO_DEG);
                pitch = Math.max(pitch, -75F);
            }
            /* facing away from the carrier's heading */
            case DRAG_ANKLES -> {
                yaw = holder.yBodyRot + 180F;
                pitch = 8F;
            }
            /* along the carrier's heading */
            default -> {
                yaw = holder.yBodyRot;
                pitch = 4F;
            }
        }
        player.setYRot(yaw);
        player.setXRot(pitch);
        // Setting the previous angles too makes the turn instant instead of sweeping over a frame.
        player.yRotO = yaw;
        player.xRotO = pitch;
    }

    /**
     * Sways the camera with the carrier's horizontal speed. Drag modes shake
     * harder and add an occasional snag.
     */
    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        LocalPlayer player = Minecraft.getInstance().player;
        DwellerEntity holder = player == null ? null : holder(player);
        if (holder == null) return;

        // Partial tick keeps the sway smooth between ticks.
        float t = player.tickCount + (float) event.getPartialTick();
        double speed = Math.min(0.6, holder.getDeltaMovement().horizontalDistance());
        // Speed capped at 0.6, so k runs 0–2; 0.3 blocks per tick gives k = 1.
        float k = (float) (speed / 0.3);

        CarryMode mode = holder.getCarryMode();
        // Drag multiplies roll and pitch sway only; yaw sway is unchanged.
        float jink = mode.isDrag() ? 1.6f : 1f;
        event.setRoll(event.getRoll() + Mth.sin(t * 0.9f) * 1.4f * k * jink);
        event.setPitch(event.getPitch() + Mth.sin(t * 1.8f + 0.7f) * 0.9f * k * jink);
        event.setYaw(event.getYaw() + Mth.sin(t * 0.45f) * 0.8f * k);
        if (mode.isDrag()) {
            /* a product of two sines, so it only exceeds the threshold now
             * and then */
            float snag = Math.max(0f, Mth.sin(t * 0.37f)
                    * Mth.sin(t * 0.11f + 1f) - 0.55f);
            // At most (1 - 0.55) × 5 × k, i.e. 4.5 degrees of pitch at k = 2.
            event.setPitch(event.getPitch() + snag * 5f * k);
        }
    }

    /** Hides the hands while carried, except when dragged by the ankles. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        DwellerEntity holder = player == null ? null : holder(player);
        if (holder != null && holder.getCarryMode() != CarryMode.DRAG_ANKLES) {
            event.setCanceled(true);
        }
    }

    private VictimView() {}
}
