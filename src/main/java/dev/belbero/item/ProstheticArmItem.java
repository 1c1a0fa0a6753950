/*
 * Implements a hold-to-use item that restores a lost limb, either on the holder after a 60-tick
 * use or at once on another player it is used on. needsIt and restore are hooks that decide which
 * limb is checked and given back, and fitted builds the message; ProstheticLegItem overrides all
 * three. The shared fit step restores the limb and plays an anvil sound. use refuses to start when
 * nothing is missing, and finishUsingItem checks again, so an item is only spent if a limb is
 * still missing when the hold ends.
 */
package dev.belbero.item;

import dev.belbero.registry.ModEffects;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** Prosthetic arm: gives back one lost arm, fitted on yourself or on another player.
 *  {@link ProstheticLegItem} is fitted the same way. */
public class ProstheticArmItem extends Item {

    public ProstheticArmItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return 60;  // 3s of strapping
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    /** Has the entity lost a limb this replaces? */
    protected boolean needsIt(LivingEntity entity) {
        return ModEffects.lostArmCount(entity) > 0;
    }

    protected void restore(LivingEntity entity) {
        ModEffects.restoreOneArm(entity);
    }

    /** The message for a fitting on yourself, or by {@code helper} on you. */
    protected Component fitted(Player helper) {
        // A null helper gives the self-fit message; otherwise the helper's display name is passed
        // as the translation argument.
        return helper == null ? Component.translatable("message.belbero.prosthetic_arm")
                : Component.translatable("message.belbero.prosthetic_arm_by", helper.getDisplayName());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (!needsIt(player)) {
            return InteractionResultHolder.pass(player.getItemInHand(hand));
        }
        // Starts the hold; once getUseDuration ticks have passed the game calls finishUsingItem.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Server only, and checked again at the end of the hold.
        if (!level.isClientSide && needsIt(entity)) {
            fit(entity);
            // A non-player user still gets the limb back but no message, and the stack is not
            // shrunk.
            if (entity instanceof Player player) {
                // true sends the message to the action bar rather than chat.
                player.displayClientMessage(fitted(null), true);
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
            }
        }
        return stack;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
                                                  InteractionHand hand) {
        // Only another player can be fitted this way; PASS leaves the click to other interactions.
        if (!(target instanceof Player) || !needsIt(target)) {
            return InteractionResult.PASS;
        }
        if (!player.level().isClientSide) {
            fit(target);
            // The target gets a message naming the helper; the helper gets none.
            target.sendSystemMessage(fitted(player));
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(player.level().isClientSide);
    }

    private void fit(LivingEntity target) {
        restore(target);
        target.level().playSound(null, target.blockPosition(), SoundEvents.ANVIL_USE,
                SoundSource.PLAYERS, 0.4F, 1.6F);
    }
}
