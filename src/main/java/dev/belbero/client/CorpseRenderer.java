package dev.belbero.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.belbero.entity.CorpseEntity;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the corpse with its owner's player model and skin, resolved from the owner's
 * uuid via the tab list. The stored variant hides the missing part. Also draws the stump
 * overlay.
 */
public class CorpseRenderer extends LivingEntityRenderer<CorpseEntity, PlayerModel<CorpseEntity>> {

    private final PlayerModel<CorpseEntity> wideModel;
    private final PlayerModel<CorpseEntity> slimModel;

    public CorpseRenderer(EntityRendererProvider.Context ctx) {
        // The model passed to super is the wide one; it is kept as wideModel and swapped per
        // render.
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.4F);
        this.wideModel = model;
        this.slimModel = new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        addLayer(new StumpLayer(this, ctx.bakeLayer(StumpLayer.LAYER)));
    }

    /** Tab-list PlayerInfo of the corpse's owner, or null when it is not available. */
    @org.jetbrains.annotations.Nullable
    private static PlayerInfo info(CorpseEntity corpse) {
        UUID owner = corpse.getOwnerId().orElse(null);
        // getConnection() is null while not connected; in that case, or with no owner, there is no
        // info.
        if (owner == null || Minecraft.getInstance().getConnection() == null) return null;
        return Minecraft.getInstance().getConnection().getPlayerInfo(owner);
    }

    @Override
    public ResourceLocation getTextureLocation(CorpseEntity corpse) {
        PlayerInfo info = info(corpse);
        if (info != null) return info.getSkin().texture();
        // Owner not in the tab list: the uuid-derived default skin.
        return DefaultPlayerSkin
                .get(corpse.getOwnerId().orElse(corpse.getUUID())).texture();
    }

    private static boolean slim(CorpseEntity corpse) {
        PlayerInfo info = info(corpse);
        // This uses the same lookup as getTextureLocation, so the model width matches the chosen
        // skin.
        String skinModel = info != null ? info.getSkin().model().id()
                : DefaultPlayerSkin
                        .get(corpse.getOwnerId().orElse(corpse.getUUID())).model().id();
        // Any model id other than "slim" uses the wide model.
        return "slim".equals(skinModel);
    }

    @Override
    public void render(CorpseEntity corpse, float yaw, float partialTick, PoseStack ps, MultiBufferSource buffers, int light) {
        PlayerModel<CorpseEntity> m = slim(corpse) ? slimModel : wideModel;
        this.model = m;  // getModel() picks it up too
        // Reset then apply this corpse's variant: the shared models carry the last entity's visibility.
        m.setAllVisible(true);
        // crouching is reset as well, since the shared model keeps it from the last entity drawn.
        m.crouching = false;
        switch (corpse.getVariant()) {
            case CorpseEntity.HEADLESS -> { m.head.visible = false; m.hat.visible = false; }
            case CorpseEntity.NO_RIGHT_ARM -> { m.rightArm.visible = false; m.rightSleeve.visible = false; }
            case CorpseEntity.NO_LEFT_ARM -> { m.leftArm.visible = false; m.leftSleeve.visible = false; }
            default -> { }
        }
        // super.render draws with this.model, which was set above.
        super.render(corpse, yaw, partialTick, ps, buffers, light);
    }

    /**
     * Lays the body flat on its back, turned by its body yaw.
     */
    @Override
    protected void setupRotations(CorpseEntity corpse, PoseStack ps, float ageInTicks, float bodyYaw, float partialTick, float scale) {
        // Lift slightly off the ground.
        ps.translate(0.0F, 0.125F, 0.0F);
        ps.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        // Onto its back.
        ps.mulPose(Axis.XP.rotationDegrees(-90.0F));
    }

    /** No name tag. */
    @Override
    protected boolean shouldShowName(CorpseEntity corpse) {
        return false;
    }
}
