// Stand-in for NeoForge's DeferredSpawnEggItem: a spawn egg whose entity type is looked up late.
package net.neoforged.neoforge.common;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

public class DeferredSpawnEggItem extends Item {
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

    /**
     * Both colour arguments are ignored here, while NeoForge hands them to the vanilla spawn egg
     * for tinting.
     */
    public DeferredSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor,
            int highlightColor, Item.Properties props) {
        super(props);
        this.typeSupplier = type;
    }

    public EntityType<?> getType(ItemStack stack) {
        return typeSupplier.get();
    }

    /** Places one mob of its type on the clicked face, put through finalizeSpawn; uses one egg unless in creative. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) { return InteractionResult.SUCCESS; }
        // Unlike the vanilla spawn egg, a monster spawner that is clicked is not given this mob
        // type here: a mob is always placed on the clicked face.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        Mob mob = typeSupplier.get().create(level);
        if (mob == null) { return InteractionResult.FAIL; }
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.SPAWN_EGG, null);
        level.addFreshEntity(mob);
        Player player = context.getPlayer();
        if (player == null || !player.getAbilities().instabuild) { context.getItemInHand().shrink(1); }
        return InteractionResult.CONSUME;
    }
}
