/*
 * Client-side rendering hooks for the mod. Mod-bus handlers register renderers for the mod's
 * entities, register their layer meshes, and attach stump and carrier-arm layers to every player
 * renderer. Game-bus handlers run each frame: they hide lost or externally posed limbs on the
 * player model, move victims held by a VictimHolder through the pose stack before the body is
 * drawn, and replace or suppress first-person hands. The layer meshes registered here must exist
 * before addPlayerLayers and the renderer constructors bake them.
 */
package dev.belbero.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.belbero.entity.VictimHolder;
import dev.belbero.entity.VictimSeatEntity;
import dev.belbero.event.ArmEvents;
import dev.belbero.registry.ModEffects;
import dev.belbero.registry.ModEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/** Client-only event listeners. */
public final class ClientEvents {

    /** Mod-bus events: entity renderers, layer definitions and player-model layers. */
    @EventBusSubscriber(modid = "belbero", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {

        /**
         * Maps each mod entity type to a renderer factory; the grenade and the flare reuse the
         * vanilla thrown-item renderer, which draws the item as a flat sprite.
         */
        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers e) {
            e.registerEntityRenderer(ModEntities.DWELLER.get(), DwellerRenderer::new);
            e.registerEntityRenderer(ModEntities.CORPSE.get(), CorpseRenderer::new);
            e.registerEntityRenderer(ModEntities.SEAT.get(), SeatRenderer::new);
            e.registerEntityRenderer(ModEntities.SOUND_GRENADE.get(), ThrownItemRenderer::new);
            e.registerEntityRenderer(ModEntities.FLARE.get(), ThrownItemRenderer::new);
        }

        /**
         * The raw RenderLayerParent casts skip generic checks between PlayerRenderer and the layer
         * constructors, which is why unchecked and rawtypes warnings are suppressed.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        @SubscribeEvent
        public static void addPlayerLayers(EntityRenderersEvent.AddLayers e) {
            // Each skin model (wide and slim) has its own player renderer, so layers are added
            // inside this loop; adding them to one renderer would leave players with the other
            // skin model without them.
            for (PlayerSkin.Model slim : e.getSkins()) {
                EntityRenderer<? extends Player> renderer = e.getSkin(slim);
                // Anything that is not a PlayerRenderer is skipped without adding layers.
                if (renderer instanceof PlayerRenderer pr) {
                    // Stump overlay, then the carrier arms.
                    pr.addLayer(new PlayerStumpLayer((RenderLayerParent) pr,
                            e.getEntityModels().bakeLayer(StumpLayer.LAYER)));
                    pr.addLayer(new CarrierArmsLayer((RenderLayerParent) pr));
                }
            }
        }

        /**
         * Pairs each layer location with its mesh factory; StumpLayer.LAYER must be registered
         * here for the bakeLayer call in addPlayerLayers to find it.
         */
        @SubscribeEvent
        public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions e) {
            e.registerLayerDefinition(DwellerModel.LAYER, DwellerModel::createBodyLayer);
            e.registerLayerDefinition(StumpLayer.LAYER, StumpLayer::createLayer);
            e.registerLayerDefinition(SeatRenderer.LAYER, SeatRenderer::createLayer);
        }
    }

    /** Game-bus events: per-frame player model tweaks. */
    @EventBusSubscriber(modid = "belbero", value = Dist.CLIENT)
    public static final class ForgeBus {

        /** Offset along the lie direction for a sleeping-pose victim. */
        private static final double HEAD_TO_FEET = 1.7;

        /**
         * Fires for every living entity, so it returns early unless the entity is a client player
         * drawn with a PlayerModel. Each hidden limb also hides its outer skin part (sleeve or
         * pants), which would otherwise still draw the limb's shape.
         */
        @SubscribeEvent
        public static void onRenderPlayer(RenderLivingEvent.Pre<?, ?> e) {
            if (!(e.getEntity() instanceof AbstractClientPlayer player)) return;
            if (!(e.getRenderer().getModel() instanceof PlayerModel<?> model)) return;

            // HumanoidArm names the side for legs as well as arms.
            if (ModEffects.hasLostArm(player, HumanoidArm.RIGHT)) {
                model.rightArm.visible = false;
                model.rightSleeve.visible = false;
            }
            if (ModEffects.hasLostArm(player, HumanoidArm.LEFT)) {
                model.leftArm.visible = false;
                model.leftSleeve.visible = false;
            }
            if (ModEffects.hasLostLeg(player, HumanoidArm.RIGHT)) {
                model.rightLeg.visible = false;
                model.rightPants.visible = false;
            }
            if (ModEffects.hasLostLeg(player, HumanoidArm.LEFT)) {
                model.leftLeg.visible = false;
                model.leftPants.visible = false;
            }
            // Limbs posed by CarrierArmsLayer replace the model's own.
            if (dev.belbero.client.CarrierArmsLayer.armsPosed(player)) {
                model.rightArm.visible = false;
                model.rightSleeve.visible = false;
                model.leftArm.visible = false;
                model.leftSleeve.visible = false;
            }
            // Like the arm case, this hides both legs together, whatever side was lost.
            if (dev.belbero.client.CarrierArmsLayer.legsPosed(player)) {
                model.rightLeg.visible = false;
                model.rightPants.visible = false;
                model.leftLeg.visible = false;
                model.leftPants.visible = false;
            }
            // A victim hanging by the wrists raises both arms over the head.
            if (player.getVehicle() instanceof VictimSeatEntity seat
                    && seat.holds(player) && seat.getKind() == VictimSeatEntity.Kind.WRISTS) {
                model.rightArmPose = HumanoidModel.ArmPose.THROW_SPEAR;
                model.leftArmPose = HumanoidModel.ArmPose.THROW_SPEAR;
            }
        }

        /**
         * A victim in the sleeping pose is shifted along the holder's head direction and
         * turned to face it; a hanging victim gets an animated sway instead.
         */
        @SubscribeEvent
        public static void onRenderLyingVictim(RenderPlayerEvent.Pre e) {
            Player p = e.getEntity();
            // Returns unless the vehicle is a VictimHolder holding this player; the transforms
            // below go onto the pose stack before the player body is drawn, so they move the whole
            // model.
            if (!(p.getVehicle() instanceof VictimHolder holder) || !holder.holds(p)) return;
            PoseStack ps = e.getPoseStack();

            if (p.getPose() == Pose.SLEEPING) {
                // Translate along the lie direction, then Y-rotate to face along it.
                Vec3 d = holder.getVictimHeadDirection();
                // Example: d = (1, 0, 0) gives atan2(0, -1) = 180 degrees and a shift of (-1.7, 0,
                // 0); d = (0, 0, 1) gives 90 degrees and a shift of (0, 0, -1.7).
                float yawDeg = (float) Math.toDegrees(Math.atan2(d.z, -d.x));
                // The translate comes before the rotation, so the offset is along world axes and
                // not the rotated frame.
                ps.translate(-d.x * HEAD_TO_FEET, 0, -d.z * HEAD_TO_FEET);
                ps.mulPose(Axis.YP.rotationDegrees(yawDeg));
                // Returning here keeps a sleeping victim from also getting the hanging sway.
                return;
            }
            // Hanging kinds sway about a kind-specific pivot.
            if (holder instanceof VictimSeatEntity seat && seat.getKind().isHanging()) {
                hangPose(ps, seat, e.getPartialTick());
            }
        }

        /**
         * Animated hanging pose: a pitch tilt and a roll sway about a pivot height that
         * depends on the kind of hanging.
         */
        private static void hangPose(PoseStack ps, VictimSeatEntity seat, float partial) {
            // Adding the partial tick keeps the sway smooth between game ticks.
            float t = seat.tickCount + partial;

            // Two sines with different rates and phases make an irregular sway; |roll| never
            // exceeds 3.0 + 1.2 = 4.2 degrees, and the periods are about 140 and 57 ticks.
            float roll = Mth.sin(t * 0.045F) * 3.0F + Mth.sin(t * 0.11F + 1.3F) * 1.2F;
            // Example: a seat yaw of 90 gives a frame yaw of 90; a yaw of 0 gives 180.
            float spin = 180.0F - seat.getYRot();

            // Each kind picks a pivot height, a base pitch with its own wobble, and a roll scale;
            // for NOOSE the pitch runs from -17.5 to -14.5 degrees about a pivot 1.5 up.
            switch (seat.getKind()) {
                case NOOSE -> bodyTilt(ps, spin, 1.5, -16.0F + Mth.sin(t * 0.08F) * 1.5F, roll);
                case HOOK -> bodyTilt(ps, spin, 1.3, -20.0F + Mth.sin(t * 0.07F) * 2.0F, roll * 0.8F);
                case WRISTS -> bodyTilt(ps, spin, 2.0, -9.0F + Mth.sin(t * 0.06F) * 1.5F, roll * 0.7F);
                // Hung by the ankles: sway, then flip the body upside down.
                case ANKLES -> {
                    // The flip turns 180 degrees about X at height 1.55, which maps y to 3.1 - y,
                    // so the feet at y = 0 end up at 3.1, the sway pivot.
                    bodyTilt(ps, spin, 3.1, Mth.sin(t * 0.06F) * 2.5F, roll);
                    ps.translate(0, 1.55, 0);
                    ps.mulPose(Axis.XP.rotationDegrees(180.0F));
                    ps.translate(0, -1.55, 0);
                }
                // Any other kind is left unposed.
                default -> { }
            }
        }

        /**
         * Applies pitch and roll about a pivot at the given height in the entity's frame.
         */
        private static void bodyTilt(PoseStack ps, float yawFrame, double pivotY, float pitch, float roll) {
            // The translate, rotate, translate-back sandwich makes the rotations turn about (0,
            // pivotY, 0); the yaw in and out cancel, leaving pitch and roll relative to the seat's
            // facing instead of world axes.
            ps.translate(0, pivotY, 0);
            ps.mulPose(Axis.YP.rotationDegrees(yawFrame));  // bring into entity frame
            ps.mulPose(Axis.XP.rotationDegrees(pitch));
            ps.mulPose(Axis.ZP.rotationDegrees(roll));
            ps.mulPose(Axis.YP.rotationDegrees(-yawFrame)); // back to world-facing
            ps.translate(0, -pivotY, 0);
        }

        /**
         * First-person hands: a carrier gets carrying arms instead of the vanilla hands, a
         * carried victim gets none, and lost hands are hidden.
         */
        @SubscribeEvent
        public static void onRenderHand(RenderHandEvent e) {
            // No local player exists when no world is loaded.
            LocalPlayer local = Minecraft.getInstance().player;
            if (local == null) return;

            // The event fires once per hand: a carrier cancels both passes and draws its arms only
            // on the main-hand pass, because drawCarryingArms draws both arms at once and would
            // otherwise draw them twice.
            if (VictimSeatEntity.isCarrier(local)) {
                e.setCanceled(true);
                if (e.getHand() == InteractionHand.MAIN_HAND) drawCarryingArms(e, local);
                return;
            }
            // A rider of a CARRIED seat sees no hands at all.
            if (local.getVehicle() instanceof VictimSeatEntity seat
                    && seat.getKind() == VictimSeatEntity.Kind.CARRIED) {
                e.setCanceled(true);
                return;
            }
            // Otherwise only the hand this event is for is hidden, and only when it is lost.
            if (ArmEvents.handLost(local, e.getHand())) {
                e.setCanceled(true);
            }
        }

        /**
         * Draws each remaining arm of the carrier in first person, posed for the current
         * carry style.
         */
        private static void drawCarryingArms(RenderHandEvent e, LocalPlayer local) {
            EntityRenderer<? super LocalPlayer> raw =
                    Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(local);
            // renderRightHand and renderLeftHand exist on PlayerRenderer, so any other renderer
            // type draws nothing.
            if (!(raw instanceof PlayerRenderer renderer)) return;

            PoseStack ps = e.getPoseStack();

            for (HumanoidArm a : HumanoidArm.values()) {
                // A lost arm is skipped, so a one-armed carrier shows only the remaining arm.
                if (ModEffects.hasLostArm(local, a)) continue;

                // The sign mirrors x offsets and rotations for the left arm.
                float side = (a == HumanoidArm.RIGHT) ? 1.0F : -1.0F;
                // A null seat falls back to the non-shoulders placement.
                VictimSeatEntity seat = VictimSeatEntity.carrySeatOf(local);
                boolean shouldersStyle = seat != null && seat.getStyle() == VictimSeatEntity.CarryStyle.SHOULDERS;

                // Push and pop keep each arm's transforms from leaking into the next arm or the
                // rest of the frame.
                ps.pushPose();
                if (shouldersStyle) {
                    // Shoulder carry: arms placed further out and turned further in.
                    ps.translate(side * 0.92F, -0.3F, -0.8F);
                    ps.mulPose(Axis.YP.rotationDegrees(side * 62.0F));
                    ps.translate(side * -1.0F, 3.6F, 3.5F);
                    ps.mulPose(Axis.ZP.rotationDegrees(side * 120.0F));
                } else {
                    // The left arm sits 0.08 further out and 0.06 higher than the right, so this
                    // pose is not a pure mirror.
                    ps.translate(side * (a == HumanoidArm.LEFT ? 0.58F : 0.5F),
                            (a == HumanoidArm.LEFT ? -0.5F : -0.56F), -0.72F);
                    ps.mulPose(Axis.YP.rotationDegrees(side * 45.0F));
                    ps.translate(side * -1.0F, 3.6F, 3.5F);
                    ps.mulPose(Axis.ZP.rotationDegrees(side * 120.0F));
                }
                // These steps are shared by both styles and run after the style-specific
                // placement, still mirrored by side.
                ps.mulPose(Axis.XP.rotationDegrees(200.0F));
                ps.mulPose(Axis.YP.rotationDegrees(side * -135.0F));
                ps.translate(side * 5.6F, 0.0F, 0.0F);
                if (a == HumanoidArm.RIGHT) {
                    renderer.renderRightHand(ps, e.getMultiBufferSource(), e.getPackedLight(), local);
                } else {
                    renderer.renderLeftHand(ps, e.getMultiBufferSource(), e.getPackedLight(), local);
                }
                ps.popPose();
            }
        }
    }


    /**
     * Only the static nested classes are used; the class itself is never instantiated.
     */
    private ClientEvents() {}
}
