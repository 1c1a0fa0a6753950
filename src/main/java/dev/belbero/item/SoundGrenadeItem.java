/*
 * Throws a SoundGrenadeEntity on use. Its static toss helper is shared with FlareItem and takes a
 * factory that builds the projectile from the level and the player.
 */
package dev.belbero.item;

import dev.belbero.entity.SoundGrenadeEntity;

import java.util.function.BiFunction;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Sound grenade: thrown like a snowball; the grenade makes the noise where it lands. */
public class SoundGrenadeItem extends Item {

    public SoundGrenadeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return toss(level, player, hand, SoundGrenadeEntity::new);
    }

    /** Throws the projectile {@code make} builds from the player's view; one item used. */
    static InteractionResultHolder<ItemStack> toss(Level level, Player player, InteractionHand hand,
                                                  BiFunction<Level, Player, ThrowableItemProjectile> make) {
        ItemStack stack = player.getItemInHand(hand);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SNOWBALL_THROW,
                SoundSource.PLAYERS, 0.5F, 0.4F / (level.random.nextFloat() * 0.4F + 0.8F));
        if (!level.isClientSide) {
            ThrowableItemProjectile thrown = make.apply(level, player);
            // Aims along the player's pitch and yaw with no extra pitch offset, speed 1.2 and
            // inaccuracy 1.0.
            thrown.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.2F, 1.0F);
            level.addFreshEntity(thrown);
        }
        // This runs on both sides, so the client's stack count drops at once; creative players
        // keep the item.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // Returns the same, now shrunk, stack as the held item.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
