// Stand-in for Minecraft's ClientLevel: the client's copy of a server level: blocks read through, entities mirrored.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ClientLevel extends Level {

    /** host-side: the server level this one mirrors. */
    public final ServerLevel mirrored;
    private final Minecraft minecraft;
    private int soundsSeen;

    /** host-side: a client level over that server level (the real one is built from the join packet). */
    public ClientLevel(Minecraft minecraft, ServerLevel mirrored) {
        super(mirrored.dimension(), true);
        this.minecraft = minecraft;
        this.mirrored = mirrored;
        this.soundsSeen = mirrored.sounds.size();
    }

    @Override
    public RegistryAccess registryAccess() { return mirrored.registryAccess(); }

    @Override
    public DamageSources damageSources() { return mirrored.damageSources(); }

    @Override
    public BlockState getBlockState(BlockPos pos) { return mirrored.getBlockState(pos); }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) { return mirrored.getBrightness(layer, pos); }

    public Iterable<Entity> entitiesForRendering() { return new ArrayList<>(entities()); }

    /** Each entity not removed ticks on its own (client code paths, PlayerTickEvents), then the removed ones go. */
    public void tickEntities() {
        // Riders tick on their own here, whereas vanilla ticks only entities without a vehicle and
        // runs each rider's rideTick from its vehicle.
        for (Entity e : new ArrayList<>(entities())) {
            if (e.isRemoved()) {
                continue;
            }
            if (e instanceof Player p) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
            }
            e.tick();
            if (e instanceof Player p) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
            }
        }
        entities().removeIf(Entity::isRemoved);
    }

    /** host-side: the network's part: entities, riders and the sounds heard copied from the server level. */
    public void sync() {
        Map<Entity, Entity> pairs = new HashMap<>();
        for (Entity s : mirrored.entities()) {
            if (s.isRemoved()) {
                continue;
            }
            Entity c = getEntity(s.getId());
            if (c != null && c.getType() != s.getType()) {
                c.setRemoved(Entity.RemovalReason.DISCARDED);
                c = null;
            }
            if (c == null) {
                c = create(s);
                if (c == null) {
                    continue;
                }
                entities().add(c);
            }
            pairs.put(s, c);
        }
        for (Entity c : entities()) {
            if (!c.isRemoved() && !pairs.containsValue(c)) {
                c.setRemoved(Entity.RemovalReason.DISCARDED);
            }
        }
        entities().removeIf(Entity::isRemoved);
        pairs.forEach((s, c) -> {
            Entity vehicle = s.getVehicle() == null ? null : pairs.get(s.getVehicle());
            if (c.getVehicle() != vehicle) {
                if (vehicle == null) {
                    c.stopRiding();
                } else {
                    c.startRiding(vehicle, true);
                }
            }
        });
        pairs.forEach(this::copy);
        hearSounds();
    }

    private Entity create(Entity s) {
        Entity c;
        if (s instanceof Player p) {
            c = p == minecraft.serverPlayer ? new LocalPlayer(minecraft, this, p.getGameProfile())
                    : new RemotePlayer(this, p.getGameProfile());
        } else {
            c = s.getType().create(this);
        }
        if (c != null) {
            c.setId(s.getId());
            c.setUUID(s.getUUID());
            c.moveTo(s.getX(), s.getY(), s.getZ(), s.getYRot(), s.getXRot());
            c.setOldPosAndRot();
            if (c instanceof LivingEntity l && s instanceof LivingEntity ls) {
                l.yBodyRotO = l.yBodyRot = ls.yBodyRot;
                l.yHeadRotO = l.yHeadRot = ls.yHeadRot;
            }
        }
        return c;
    }

    /** What a server sends its clients: position, motion, look, pose, flags, synched data, health, effects, hands. */
    private void copy(Entity s, Entity c) {
        // The position is set outright, whereas the vanilla client eases other entities toward a
        // received position over several ticks.
        c.setPos(s.getX(), s.getY(), s.getZ());
        c.setDeltaMovement(s.getDeltaMovement());
        c.setOnGround(s.onGround());
        if (c instanceof LocalPlayer lp && !Float.isNaN(lp.syncedYRot)
                && (lp.syncedYRot != c.getYRot() || lp.syncedXRot != c.getXRot())) {
            // the client owns its look: a turn made on the client goes to the server, else the server's comes in
            s.setYRot(c.getYRot());
            s.setXRot(c.getXRot());
        }
        c.setYRot(s.getYRot());
        c.setXRot(s.getXRot());
        if (c instanceof LocalPlayer lp) {
            lp.syncedYRot = c.getYRot();
            lp.syncedXRot = c.getXRot();
        }
        c.setPose(s.getPose());
        c.setShiftKeyDown(s.isShiftKeyDown());
        c.setSprinting(s.isSprinting());
        c.setInvisible(s.isInvisible());
        c.setSilent(s.isSilent());
        c.setNoGravity(s.isNoGravity());
        c.setCustomName(s.getCustomName());
        c.getEntityData().assignValues(s.getEntityData().getNonDefaultValues());
        if (c instanceof LivingEntity l && s instanceof LivingEntity ls) {
            l.yBodyRot = ls.yBodyRot;
            l.yHeadRot = ls.yHeadRot;
            l.deathTime = ls.deathTime;
            l.hurtTime = ls.hurtTime;
            l.setHealth(ls.getHealth());
            l.removeAllEffects();
            for (MobEffectInstance e : ls.getActiveEffects()) {
                l.addEffect(new MobEffectInstance(e.getEffect(), e.getDuration(), e.getAmplifier()));
            }
            // Only the two hand slots are copied, whereas vanilla also sends armour slots to
            // clients.
            for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
                l.setItemSlot(slot, ls.getItemBySlot(slot).copy());
            }
        }
    }

    /** Sounds the server level played since the last tick within hearing of the bound player (not those kept from it). */
    private void hearSounds() {
        List<PlayedSound> all = mirrored.sounds;
        soundsSeen = Math.min(soundsSeen, all.size());
        for (PlayedSound p : all.subList(soundsSeen, all.size())) {
            Entity me = minecraft.serverPlayer;
            double range = p.sound().getRange(p.volume());
            if (p.except() != me && me.distanceToSqr(p.x(), p.y(), p.z()) <= range * range) {
                minecraft.getSoundManager().play(new SimpleSoundInstance(p.sound().getLocation(), p.source(),
                        p.volume(), p.pitch()));
            }
        }
        soundsSeen = all.size();
    }
}
