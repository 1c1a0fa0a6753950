package dev.belbero.util;

import dev.belbero.DwellerConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Lights near the Dweller flicker and go out, and come back once it has left.
 * A block with a LIT property is only switched off; any other is removed and
 * put back later. Server-side; what it put out is kept until restored.
 */
@EventBusSubscriber(modid = "belbero")
public final class LightSnuffer {

    /** A light put out: what stood there, and the game time it comes back. */
    private static final class Out {
        final BlockState original;
        final boolean removed;
        long restoreAt;

        Out(BlockState original, boolean removed, long restoreAt) {
            this.original = original;
            this.removed = removed;
            this.restoreAt = restoreAt;
        }
    }

    private static final Map<ServerLevel, Map<BlockPos, Out>> OUT = new HashMap<>();

    /**
     * {@code snuff}: the lights within LIGHTS_RADIUS go out until
     * LIGHTS_RESTORE_SECONDS after the last call near them. Otherwise they
     * only flicker: off for a few ticks, then back.
     */
    public static void disturb(ServerLevel level, BlockPos center, boolean snuff) {
        if (!DwellerConfig.LIGHTS_ENABLED.get()) return;
        int r = DwellerConfig.LIGHTS_RADIUS.get();
        long now = level.getGameTime();
        long until = now + DwellerConfig.LIGHTS_RESTORE_SECONDS.get() * 20L;
        Map<BlockPos, Out> out = OUT.computeIfAbsent(level, l -> new HashMap<>());
        if (snuff) {
            // It is still near the ones already out: they stay out longer.
            for (Map.Entry<BlockPos, Out> e : out.entrySet()) {
                if (e.getKey().distSqr(center) <= r * r) e.getValue().restoreAt = Math.max(e.getValue().restoreAt, until);
            }
        }
        List<? extends String> blocks = DwellerConfig.LIGHTS_BLOCKS.get();
        List<? extends String> never = DwellerConfig.LIGHTS_NEVER_TOUCH.get();
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
            if (p.distSqr(center) > r * r) continue;
            BlockState s = level.getBlockState(p);
            if (s.isAir() || !matches(s, blocks) || matches(s, never)) continue;
            boolean lit = s.hasProperty(BlockStateProperties.LIT);
            if (lit && !s.getValue(BlockStateProperties.LIT)) continue; // already dark
            BlockPos pos = p.immutable();
            if (out.containsKey(pos)) continue; // placed where one of ours was: never lose the record
            out.put(pos, new Out(s, !lit, snuff ? until : now + 2 + level.random.nextInt(5)));
            level.setBlock(pos, lit ? s.setValue(BlockStateProperties.LIT, false) : Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** Block ids, or #tags. */
    private static boolean matches(BlockState s, List<? extends String> list) {
        String id = null;
        for (String e : list) {
            if (e.startsWith("#")) {
                if (s.is(TagKey.create(Registries.BLOCK, ResourceLocation.parse(e.substring(1))))) return true;
            } else {
                if (id == null) id = BuiltInRegistries.BLOCK.getKey(s.getBlock()).toString();
                if (id.equals(e)) return true;
            }
        }
        return false;
    }

    /**
     * Puts a light back. A switched-off one is lit again if it is still there.
     * A removed one is placed again if its spot is still empty and it can stand
     * there; otherwise (something placed meanwhile, support gone) it drops as an item.
     */
    private static void restore(ServerLevel level, BlockPos pos, Out o) {
        BlockState now = level.getBlockState(pos);
        if (!o.removed) {
            if (now.is(o.original.getBlock()) && now.hasProperty(BlockStateProperties.LIT)) {
                level.setBlock(pos, now.setValue(BlockStateProperties.LIT, true), 3);
            }
            return; // broken meanwhile: whoever broke it had the drop
        }
        if (now.equals(o.original)) return;
        if (now.isAir() && o.original.canSurvive(level, pos)) {
            level.setBlock(pos, o.original, 3);
        } else {
            Block.popResource(level, pos, new ItemStack(o.original.getBlock()));
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Map<BlockPos, Out> out = OUT.get(level);
        if (out == null || out.isEmpty()) return;
        long now = level.getGameTime();
        Iterator<Map.Entry<BlockPos, Out>> it = out.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Out> e = it.next();
            if (now >= e.getValue().restoreAt) {
                it.remove();
                restore(level, e.getKey(), e.getValue());
            }
        }
    }

    /** Everything still out comes back before the world is saved. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        for (Map.Entry<ServerLevel, Map<BlockPos, Out>> l : OUT.entrySet()) {
            for (Map.Entry<BlockPos, Out> e : l.getValue().entrySet()) restore(l.getKey(), e.getKey(), e.getValue());
        }
        OUT.clear();
    }

    private LightSnuffer() {}
}
