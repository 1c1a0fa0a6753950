/*
 * End-to-end checks of the Dweller's behaviours on a fresh server for each test. A test builds
 * stone ground with fill or floor, joins players, and spawns a Dweller with dweller(). It then
 * ticks the server until a condition holds or a tick budget runs out, and asserts on the Dweller's
 * state, block states, recorded sounds or chat. Config changes go through set(), which queues a
 * reset that restoreConfig runs after the test. seed() restarts the server and re-reads configs,
 * so tests that seed do it before any set().
 */
package dev.belbero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belbero.block.BearTrapBlock;
import dev.belbero.block.SaltLineBlock;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.entity.DwellerEntity.State;
import dev.belbero.entity.VictimSeatEntity;
import dev.belbero.net.ModNetwork;
import dev.belbero.registry.ModBlocks;
import dev.belbero.registry.ModEffects;
import dev.belbero.registry.ModEntities;
import dev.belbero.registry.ModItems;
import dev.belbero.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Hanging, gear against the Dweller, lights, haunts, hoax, mimic, whisper and heartbeat. */
class DwellerJobsTest extends GameTestBase {
    /**
     * JUnit creates a new instance for each test method by default, so this list holds only the
     * current test's changes.
     */
    private final List<Runnable> restore = new ArrayList<>();

    /** Sets a config value for this test; it is put back after it. */
    private <T> void set(ModConfigSpec.ConfigValue<T> value, T to) {
        T old = value.get();
        restore.add(() -> value.set(old));
        value.set(to);
    }

    @AfterEach
    void restoreConfig() {
        restore.forEach(Runnable::run);
    }

    /** The world's randomness from this seed on: a new server on the same (empty) world. */
    private void seed(long seed) {
        RandomSource.setHostSeed(seed);
        restart();
    }

    /**
     * The Dweller is placed at y 64 so it stands on the stone layer at y 63 that floor() lays,
     * facing yaw 0.
     */
    private DwellerEntity dweller(double x, double z) {
        DwellerEntity d = ModEntities.DWELLER.get().create(level);
        d.moveTo(x, 64, z, 0.0F, 0.0F);
        level.addFreshEntity(d);
        return d;
    }

    /**
     * The condition is checked before each tick and once more at the end. A condition already true
     * ticks nothing, and one met on the last allowed tick still passes.
     */
    private boolean tickUntil(BooleanSupplier done, int maxTicks) {
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            server.tick();
        }
        return done.getAsBoolean();
    }

    private List<DwellerEntity> dwellers() {
        return level.getEntitiesOfClass(DwellerEntity.class, null);
    }

    private long played(SoundEvent sound) {
        // Counts every recorded play of the sound anywhere in the level, so a single haunt that
        // plays a sound several times adds to the count each time.
        return level.sounds.stream().filter(s -> s.sound() == sound).count();
    }

    /**
     * Simulates a right-click on the top face of the block at pos, so placing items land in the
     * block above it.
     */
    private void use(ServerPlayer p, BlockPos pos) {
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Turns the player's view to the entity's eyes. */
    private static void lookAt(ServerPlayer p, DwellerEntity d) {
        Vec3 v = d.getEyePosition().subtract(p.getEyePosition());
        // Yaw 0 faces +z, so atan2(-dx, dz) gives yaw. For a target due east, dx=1 and dz=0 give
        // -90 degrees.
        p.setYRot((float) Math.toDegrees(Math.atan2(-v.x, v.z)));
        // Pitch is negative when looking up, so a target above the eyes gives a negative angle.
        p.setXRot((float) -Math.toDegrees(Math.atan2(v.y, v.horizontalDistance())));
    }

    /** A closed oak door, both halves. */
    private void door(BlockPos pos) {
        BlockState closed = Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.SOUTH);
        level.setBlock(pos, closed, 3);
        // The upper half is set separately because placing the lower state alone does not add it;
        // flag 3 updates neighbours and notifies clients.
        level.setBlock(pos.above(), closed.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
    }

    private void floor(int r) {
        // Lays one layer of stone at y 63 over a square of side 2r+1, so floor(24) covers 49 by 49
        // blocks.
        fill(-r, 63, -r, r, 63, r, Blocks.STONE.defaultBlockState());
    }

    // ---- 13 hanging

    /** Under a roof, a hunting Dweller grabs the victim and, the hanging planned, hangs them by the noose. */
    private VictimSeatEntity hang(ServerPlayer victim) {
        set(DwellerConfig.CARRY_SECONDS, 2);
        set(DwellerConfig.HANG_CHANCE, 1.0);
        set(DwellerConfig.HANG_DECAY_PER_SECOND, 0.0);
        set(DwellerConfig.WEIGHT_HANG_HOOK, 0);
        set(DwellerConfig.WEIGHT_HANG_WRISTS, 0);
        set(DwellerConfig.WEIGHT_HANG_ANKLES, 0);
        floor(24);
        // A ceiling at y 68 over the same square puts the victim under a roof. With the hook,
        // wrist and ankle weights at 0, the noose is the only hanging kind left.
        fill(-24, 68, -24, 24, 68, 24, Blocks.STONE.defaultBlockState());
        dweller(victim.getX() + 5, victim.getZ());
        // The budget is 1200 ticks, a minute at 20 ticks per second, for the grab, the two-second
        // carry and the hanging.
        assertTrue(tickUntil(() -> victim.getVehicle() instanceof VictimSeatEntity, 1200));
        // The cast holds because tickUntil only succeeded once the vehicle was a seat.
        return (VictimSeatEntity) victim.getVehicle();
    }

    @Test
    void aPlannedCarryUnderACeilingEndsInANooseSeatAndStrugglingFrees() {
        // The seed comes before hang() and the two set() calls, since seed() restarts the server
        // and re-reads configs.
        seed(13);
        set(DwellerConfig.HANG_ALL_LIMBS_CHANCE, 1.0);
        set(DwellerConfig.HANG_SELF_PRESSES, 2);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        // Sam stays far from the hanging so the broadcast is the only way he learns of it.
        ServerPlayer sam = join("Sam", 20.5, 64, 20.5);
        VictimSeatEntity seat = hang(alex);
        assertEquals(VictimSeatEntity.Kind.NOOSE, seat.getKind());
        assertEquals(2, ModEffects.lostArmCount(alex));
        assertEquals(2, ModEffects.lostLegCount(alex));
        assertTrue(ModEffects.isBleeding(alex));
        assertTrue(text(sam.messages).contains("Alex has been strung up in the dark."));
        assertTrue(console("dweller stats Alex").contains("hung 1"));
        alex.setShiftKeyDown(true);
        // With HANG_SELF_PRESSES at 2, this first press leaves Alex seated and the second frees
        // him and removes the seat.
        server.tick(5);
        assertTrue(alex.isPassenger());
        alex.setShiftKeyDown(true);
        server.tick(5);
        assertFalse(alex.isPassenger());
        assertTrue(seat.isRemoved());
    }

    @Test
    void aCallForHelpReachesAFriendWhoCutsTheVictimDownFasterWithShears() {
        seed(14);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        ServerPlayer sam = join("Sam", 0.5, 64, 20.5);
        VictimSeatEntity seat = hang(alex);
        // PacketDistributor reports the sending player through this supplier. Pointing it at Alex
        // makes the server handle CallForHelp as coming from him, and the finally block puts it
        // back.
        Supplier<ServerPlayer> client = PacketDistributor.clientPlayer;
        PacketDistributor.clientPlayer = () -> alex;
        try {
            PacketDistributor.sendToServer(new ModNetwork.CallForHelp());
            // The call is sent twice, yet Sam must see exactly one cry for help.
            PacketDistributor.sendToServer(new ModNetwork.CallForHelp());
        } finally {
            PacketDistributor.clientPlayer = client;
        }
        assertEquals(1, sam.messages.stream().filter(m -> m.getString().startsWith("Alex cries for help")).count());
        // Sam is placed beside Alex at the seat's floor height so he can reach him.
        sam.teleportTo(alex.getX() + 1.0, seat.getFloorY(), alex.getZ());
        sam.interactOn(alex, InteractionHand.MAIN_HAND);
        // One bare-handed use moves the cut-down progress to 20.
        assertEquals(20.0F, seat.getProgress(), 0.01F);
        sam.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
        server.tick(5);
        sam.interactOn(alex, InteractionHand.MAIN_HAND);
        // With shears the next use adds 60, from 20 to 80, three times the bare-hand amount.
        assertEquals(80.0F, seat.getProgress(), 0.01F);
        server.tick(5);
        sam.interactOn(alex, InteractionHand.MAIN_HAND);
        // The next shears use frees Alex and counts as a rescue in Sam's stats.
        assertFalse(alex.isPassenger());
        assertTrue(console("dweller stats Sam").contains("rescued 1"));
    }

    @Test
    void theNooseLetsTheScreenFadeThenKills() {
        seed(15);
        set(DwellerConfig.NOOSE_FADE_SECONDS, 10);
        set(DwellerConfig.BLEEDING_ENABLED, false);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        hang(alex);
        float health = alex.getHealth();
        // This stops one tick short of the 200-tick fade, so health must not have dropped yet.
        server.tick(199);
        assertTrue(alex.getHealth() >= health);
        assertTrue(tickUntil(() -> !alex.isAlive(), 2100));
        assertTrue(text(alex.messages).contains("Alex was left hanging in the dark"));
    }

    // ---- 17 gear

    @Test
    void saltAcrossItsPathStopsItAndUnderItsFeetItRecoils() {
        // The stone strip spans z -2 to 2. The five salt uses at x 3 close it completely between
        // the Dweller at x 0.5 and Alex at x 6.5.
        fill(-12, 63, -2, 12, 63, 2, Blocks.STONE.defaultBlockState());
        ServerPlayer alex = join("Alex", 6.5, 64, 0.5);
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SALT.get(), 16));
        for (int z = -2; z <= 2; z++) {
            use(alex, new BlockPos(3, 63, z));
        }
        DwellerEntity d = dweller(0.5, 0.5);
        server.tick(200);
        // After 200 ticks the Dweller must still be west of the line, with Alex not carried off.
        assertTrue(d.getX() < 3.0 && alex.getVehicle() == null, "crossed to " + d.position());
        assertTrue(SaltLineBlock.isSalt(level.getBlockState(new BlockPos(3, 64, 0))));
        BlockPos feet = d.blockPosition();
        // Salt placed on the block under the Dweller's feet stuns it within 8 ticks, and the salt
        // there is gone.
        use(alex, feet.below());
        assertTrue(tickUntil(() -> d.getDwellerState() == State.STUNNED, 8));
        assertTrue(level.getBlockState(feet).isAir());
    }

    @Test
    void anArmedBearTrapInItsPathStunsAndHurtsIt() {
        floor(12);
        ServerPlayer alex = join("Alex", 6.5, 64, 0.5);
        BlockPos trap = new BlockPos(3, 64, 0);
        // The trap starts armed and sits on the straight path between the Dweller and Alex.
        level.setBlock(trap, ModBlocks.BEAR_TRAP.get().defaultBlockState(), 3);
        DwellerEntity d = dweller(0.5, 0.5);
        assertTrue(tickUntil(() -> d.getDwellerState() == State.STUNNED, 200));
        assertTrue(d.getHealth() < d.getMaxHealth());
        assertFalse(level.getBlockState(trap).getValue(BearTrapBlock.ARMED));
        assertFalse(alex.isPassenger());
    }

    @Test
    void aWardTotemOrALitFlareMakesItGiveUpTheHuntAndTurnBack() {
        floor(30);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        DwellerEntity d = dweller(8.5, 0.5);
        // At 8 blocks on open ground the Dweller starts hunting within 40 ticks.
        assertTrue(tickUntil(() -> d.getDwellerState() == State.HUNT, 40));
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WARD_TOTEM.get()));
        BlockPos totem = new BlockPos(0, 64, 2);
        // The totem lands two blocks from Alex, on top of the floor block.
        use(alex, totem.below());
        server.tick(5);
        assertEquals(State.LURK, d.getDwellerState());
        double before = d.distanceTo(alex);
        server.tick(40);
        // After 40 ticks of lurking the Dweller has moved away from Alex.
        assertTrue(d.distanceTo(alex) > before);
        alex.gameMode.destroyBlock(totem);
        // With the totem broken, the chat line is expected to set off the hunt again within 200
        // ticks.
        alex.chat("is it gone?");
        assertTrue(tickUntil(() -> d.getDwellerState() == State.HUNT, 200));
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FLARE.get()));
        // A pitch of 90 looks straight down, so the flare is used at Alex's feet.
        alex.setXRot(90.0F);
        alex.gameMode.useItem(alex, level, alex.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(tickUntil(() -> d.getDwellerState() == State.LURK, 20));
    }

    @Test
    void aDecoyItInvestigatesIsSmashedAndAGrenadeLuresIt() {
        floor(40);
        ServerPlayer alex = join("Alex", 20.5, 64, 0.5);
        BlockPos speaker = new BlockPos(20, 64, 2);
        level.setBlock(speaker, ModBlocks.DECOY_SPEAKER.get().defaultBlockState(), 3);
        // The Dweller starts 36 blocks from the speaker.
        DwellerEntity d = dweller(-15.5, 0.5);
        use(alex, speaker);
        // Alex moves 38 blocks away along z after triggering the speaker, so the Dweller heads for
        // the speaker rather than for him.
        alex.teleportTo(20.5, 64, 38.5);
        server.tick(2);
        assertEquals(State.INVESTIGATE, d.getDwellerState());
        assertTrue(tickUntil(() -> level.getBlockState(speaker).isAir(), 600));
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SOUND_GRENADE.get()));
        alex.setXRot(90.0F);
        alex.gameMode.useItem(alex, level, alex.getMainHandItem(), InteractionHand.MAIN_HAND);
        // A grenade thrown at Alex's feet makes the Dweller investigate again within 40 ticks.
        assertTrue(tickUntil(() -> d.getDwellerState() == State.INVESTIGATE, 40));
    }

    // ---- 19 lights

    @Test
    void lightsFlickerNearALurkingDwellerGoOutWhenItIsAwareAndComeBackAfterItLeft() {
        set(DwellerConfig.LIGHTS_RESTORE_SECONDS, 1);
        set(DwellerConfig.GRAB_ENABLED, false);
        floor(16);
        BlockPos torch = new BlockPos(8, 64, 4);
        level.setBlock(torch, Blocks.TORCH.defaultBlockState(), 3);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        DwellerEntity d = dweller(12.5, 0.5);
        // First the torch briefly goes out and returns within 7 ticks, a flicker while the Dweller
        // only lurks.
        assertTrue(tickUntil(() -> level.getBlockState(torch).isAir(), 200));
        assertTrue(tickUntil(() -> level.getBlockState(torch).is(Blocks.TORCH), 7));
        assertEquals(State.LURK, d.getDwellerState());
        alex.teleportTo(6.5, 64, 0.5);
        // Moving Alex within 6 blocks of the Dweller makes it aware of him, and the torch then
        // stays out through 40 more ticks.
        assertTrue(tickUntil(() -> level.getBlockState(torch).isAir(), 30));
        server.tick(40);
        assertTrue(level.getBlockState(torch).isAir());
        console("dweller clear");
        // With restore set to 1 second, 21 ticks after the Dweller is cleared give the torch its
        // 20 ticks plus one to return.
        server.tick(21);
        assertTrue(level.getBlockState(torch).is(Blocks.TORCH));
    }

    // ---- 20 haunts

    /** Night, and the player in a roofed 5x5 stone room; haunts rolled every second, kinds by these weights. */
    private ServerPlayer nightIndoors(int window, int knock, int scratch, int steps) {
        set(DwellerConfig.HAUNT_CHANCE, 1.0);
        set(DwellerConfig.HAUNT_CHECK_SECONDS, 1);
        set(DwellerConfig.HAUNT_COOLDOWN_MINUTES, 0);
        weights(window, knock, scratch, steps);
        // Day time 18000 is midnight.
        level.setDayTime(18000);
        floor(16);
        fill(-3, 64, -3, 3, 67, 3, Blocks.STONE.defaultBlockState());
        // Hollowing the 7 by 4 by 7 stone block leaves 5 by 5 by 3 blocks of air with one-block
        // walls and a roof at y 67.
        fill(-2, 64, -2, 2, 66, 2, Blocks.AIR.defaultBlockState());
        return join("Alex", 0.5, 64, 0.5);
    }

    private void weights(int window, int knock, int scratch, int steps) {
        set(DwellerConfig.WEIGHT_HAUNT_WINDOW, window);
        set(DwellerConfig.WEIGHT_HAUNT_KNOCK, knock);
        set(DwellerConfig.WEIGHT_HAUNT_SCRATCH, scratch);
        set(DwellerConfig.WEIGHT_HAUNT_STEPS, steps);
    }

    @Test
    void atNightAWindowShowsAWatcherOutside() {
        nightIndoors(1, 0, 0, 0);
        // One glass block in the east wall at eye height gives the window haunt a view outward.
        level.setBlock(new BlockPos(3, 65, 0), Blocks.GLASS.defaultBlockState(), 3);
        // A haunt check every second allows 20 ticks plus one for the spawn.
        assertTrue(tickUntil(() -> !dwellers().isEmpty(), 21));
        DwellerEntity d = dwellers().get(0);
        assertEquals(State.WATCH, d.getDwellerState());
        assertTrue(d.getX() > 5.0, "at " + d.position());
    }

    @Test
    void aKnockOpensOnAWatcherWallsAreScratchedAndCirclingStepsKeepTheirCooldown() {
        seed(20);
        ServerPlayer alex = nightIndoors(0, 1, 0, 0);
        BlockPos door = new BlockPos(0, 64, 3);
        door(door);
        // One knock haunt is waited for as three knock sounds at the door in the south wall.
        assertTrue(tickUntil(() -> played(ModSounds.KNOCK.get()) == 3, 60));
        use(alex, door);
        assertTrue(tickUntil(() -> !dwellers().isEmpty(), 30));
        // Opening the door reveals a Dweller more than 10 blocks out beyond it.
        assertTrue(dwellers().get(0).getZ() > 10.0);
        console("dweller clear");
        weights(0, 0, 1, 0);
        assertTrue(tickUntil(() -> played(ModSounds.SCRATCH.get()) >= 3, 90));
        weights(0, 0, 0, 1);
        set(DwellerConfig.HAUNT_COOLDOWN_MINUTES, 1);
        // One circling-steps haunt plays 7 step sounds. With a one-minute cooldown, the next 300
        // ticks (15 seconds) must add none.
        assertTrue(tickUntil(() -> played(ModSounds.STEP.get()) == 7, 120));
        server.tick(300);
        assertEquals(7, played(ModSounds.STEP.get()));
    }

    // ---- 21 hoax

    @Test
    void onOpenGroundAtNightADistantHoaxStaresAndFadesWhenApproached() {
        set(DwellerConfig.HAUNT_CHECK_SECONDS, 1);
        set(DwellerConfig.HOAX_DISTANT_CHANCE, 1.0);
        level.setDayTime(18000);
        // A floor with no roof counts as open ground, where the distant hoax can appear.
        floor(60);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        assertTrue(tickUntil(() -> !dwellers().isEmpty(), 21));
        DwellerEntity d = dwellers().get(0);
        assertTrue(d.isHoax());
        assertTrue(d.distanceTo(alex) >= 38.0 && d.distanceTo(alex) < 57.0);
        server.tick(2);
        // A dot product above 0.99 means the hoax faces Alex within about 8 degrees.
        assertTrue(d.getViewVector(1.0F).dot(alex.getEyePosition().subtract(d.getEyePosition()).normalize()) > 0.99);
        // Moving within 10 blocks makes the hoax vanish on the next tick.
        alex.teleportTo(d.getX() + 10.0, 64, d.getZ());
        server.tick(1);
        assertTrue(d.isRemoved());
    }

    private DwellerEntity hoax(double x, double z) {
        DwellerEntity d = dweller(x, z);
        d.setHoax(true);
        return d;
    }

    @Test
    void aHoaxLookedAtLongFadesAndStruckTurnsReal() {
        set(DwellerConfig.HOAX_STARE_SECONDS, 1);
        set(DwellerConfig.HOAX_VANISH_DISTANCE, 2);
        floor(30);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        DwellerEntity stared = hoax(20.5, 0.5);
        // A hoax that is not looked at survives 40 ticks even though the stare limit is one
        // second.
        server.tick(40);
        assertFalse(stared.isRemoved());
        lookAt(alex, stared);
        assertTrue(tickUntil(stared::isRemoved, 21));
        // At 3 blocks this hoax is beyond the 2-block vanish distance, so it is still there to be
        // struck.
        DwellerEntity struck = hoax(3.5, 0.5);
        server.tick(1);
        alex.attack(struck);
        assertFalse(struck.isHoax());
        assertEquals(State.ROAR, struck.getDwellerState());
    }

    // ---- 22 mimic

    /** Alex 20 blocks from a lurking Dweller behind a wall, Mira far off at a door. */
    private DwellerEntity mimicArena() {
        set(DwellerConfig.MIMIC_CHANCE, 1.0);
        set(DwellerConfig.MIMIC_CHECK_SECONDS, 3);
        set(DwellerConfig.WEIGHT_MIMIC_STEPS, 0);
        floor(45);
        // The wall at x 10 spans the whole arena from y 64 to 67, blocking sight between the
        // Dweller to the east and the players to the west.
        fill(10, 64, -45, 10, 67, 45, Blocks.STONE.defaultBlockState());
        return dweller(20.5, 0.5);
    }

    @Test
    void aLurkingDwellerOutOfSightReplaysAFarPlayersDoorAtItself() {
        DwellerEntity d = mimicArena();
        ServerPlayer alex = join("Alex", -10.5, 64, 0.5);
        ServerPlayer mira = join("Mira", -40.5, 64, 0.5);
        BlockPos door = new BlockPos(-40, 64, 2);
        door(door);
        use(mira, door);
        // The replay counts when a door-open sound is recorded within 1.5 blocks of the Dweller,
        // far from Mira's real door.
        assertTrue(tickUntil(() -> level.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.WOODEN_DOOR_OPEN
                && d.position().distanceTo(new Vec3(s.x(), s.y(), s.z())) < 1.5), 400));
        assertEquals(State.LURK, d.getDwellerState());
    }

    @Test
    void withChatOnItRepeatsAFarPlayersLineThenAmbushesWhoComesClose() {
        set(DwellerConfig.MIMIC_CHAT, true);
        set(DwellerConfig.WEIGHT_MIMIC_DOOR, 0);
        DwellerEntity d = mimicArena();
        ServerPlayer alex = join("Alex", -10.5, 64, 0.5);
        ServerPlayer mira = join("Mira", -40.5, 64, 0.5);
        mira.chat("over here");
        // Alex sees Mira's line twice, once from Mira and once replayed.
        assertTrue(tickUntil(() -> alex.messages.stream().filter(m -> m.getString().equals("<Mira> over here")).count() == 2, 400));
        alex.teleportTo(4.5, 64, d.getZ());
        // Alex is placed within 8 blocks of the Dweller with the wall still between them, so it
        // cannot see him yet reacts within 2 ticks.
        assertTrue(d.distanceTo(alex) < 8.0 && !d.hasLineOfSight(alex));
        assertTrue(tickUntil(() -> d.getDwellerState() == State.ROAR, 2));
    }

    // ---- 24 whisper and heartbeat

    @Test
    void closeByItWhispersTheNameAndALookAtItStartsAHeartbeat() {
        floor(20);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        DwellerEntity d = dweller(11.5, 0.5);
        // The whisper shows on the action bar and must name Alex.
        assertTrue(tickUntil(() -> !alex.actionBar.isEmpty(), 300));
        assertTrue(text(alex.actionBar).contains("Alex"));
        assertTrue(heard(alex, ModSounds.WHISPER.get()));
        assertFalse(heard(alex, ModSounds.HEARTBEAT.get()));
        lookAt(alex, d);
        // Looking at the Dweller starts the heartbeat within 22 ticks.
        assertTrue(tickUntil(() -> heard(alex, ModSounds.HEARTBEAT.get()), 22));
    }

    private static boolean heard(ServerPlayer p, SoundEvent sound) {
        // Unlike played(), this checks only sounds sent to this player.
        return p.notifySounds.stream().anyMatch(s -> s.sound() == sound);
    }
}
