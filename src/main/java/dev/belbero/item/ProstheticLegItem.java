/*
 * Reuses ProstheticArmItem's whole fitting flow and swaps its three hooks, so it checks and
 * restores legs instead of arms and shows the leg messages.
 */
package dev.belbero.item;

import dev.belbero.registry.ModEffects;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Prosthetic leg: gives back one lost leg, fitted like the arm. */
public class ProstheticLegItem extends ProstheticArmItem {

    public ProstheticLegItem(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean needsIt(LivingEntity entity) {
        // Counts legs only, so a player missing just an arm cannot start using this item.
        return ModEffects.lostLegCount(entity) > 0;
    }

    @Override
    protected void restore(LivingEntity entity) {
        ModEffects.restoreOneLeg(entity);
    }

    @Override
    protected Component fitted(Player helper) {
        return helper == null ? Component.translatable("message.belbero.prosthetic_leg")
                : Component.translatable("message.belbero.prosthetic_leg_by", helper.getDisplayName());
    }
}
