/*
 * Treats a player by removing the bleeding effect and healing the configured amount. It can be
 * used on yourself through a bow-style hold that finishes after 32 ticks, or on another player by
 * right-clicking them, which applies at once. Both routes first require the patient to be hurt or
 * bleeding. Each one also consumes one bandage unless the user is in creative mode.
 */
package dev.belbero.item;

import dev.belbero.DwellerConfig;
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

/** Bandage: stops bleeding and heals, used on yourself or on another player. */
public class BandageItem extends Item {

    public BandageItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // 32 ticks at 20 ticks per second is 1.6 seconds before finishUsingItem runs.
        return 32;  // ~1.6s
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    private static boolean needsIt(LivingEntity entity) {
        // A patient at full health still qualifies while bleeding, and an unhurt, non-bleeding one
        // is refused.
        return entity.getHealth() < entity.getMaxHealth() || ModEffects.isBleeding(entity);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Passing leaves the stack untouched and starts no use animation.
        if (!needsIt(player)) {
            // Nothing to treat.
            return InteractionResultHolder.pass(player.getItemInHand(hand));
        }
        // Starting the use here means the effect waits for the full use duration, applied in
        // finishUsingItem.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Healing and effect removal run only on the server, while the stack shrink below runs on
        // both sides so the client's view stays in step.
        if (!level.isClientSide) {
            apply(entity);
        }
        if (entity instanceof Player player && !player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return stack;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
                                                  InteractionHand hand) {
        // Non-players, and players who need nothing, get PASS, so the click falls through to
        // normal handling.
        if (!(target instanceof Player) || !needsIt(target)) {
            return InteractionResult.PASS;
        }
        // On the client only the success result is produced; the treatment, the message and the
        // stack shrink happen on the server.
        if (!player.level().isClientSide) {
            apply(target);
            target.sendSystemMessage(Component.translatable(
                    "message.belbero.bandaged_by", player.getDisplayName()));
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(player.level().isClientSide);
    }

    private static void apply(LivingEntity target) {
        target.removeEffect(ModEffects.BLEEDING);
        // The configured heal amount is converted to a float here; removing bleeding comes first
        // so the effect cannot still be active during the heal.
        target.heal(DwellerConfig.BANDAGE_HEAL.get().floatValue());
        target.level().playSound(null, target.blockPosition(), SoundEvents.WOOL_PLACE,
                SoundSource.PLAYERS, 1.0F, 0.8F);
    }
}
