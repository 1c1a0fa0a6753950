/*
 * Throws a FlareEntity on use through SoundGrenadeItem.toss. That helper plays the throw sound,
 * spawns the projectile on the server along the player's view and takes one item outside creative.
 */
package dev.belbero.item;

import dev.belbero.entity.FlareEntity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Flare: thrown like a snowball; it sticks where it lands and burns there. */
public class FlareItem extends Item {

    public FlareItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // FlareEntity::new fills the (Level, Player) factory that toss calls only on the server.
        return SoundGrenadeItem.toss(level, player, hand, FlareEntity::new);
    }
}
