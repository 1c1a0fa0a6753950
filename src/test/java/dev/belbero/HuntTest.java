/*
 * Drives the Dweller through its life on a test server: the dweller console commands, the spawn
 * egg, natural spawning and its conditions, being seen, roaring and hunting, the grab and carry,
 * escapes by sneaking, kicks or a friend's blows, and the outcomes of a meal with their stats.
 * Config changes go through set, which records the old value on a restore list that restoreConfig
 * runs after each test, newest first. startServer seeds the host random source before starting and
 * switches HANG_ENABLED and HOAX_ENABLED off for every test. Most tests build a floor or a closed
 * cave, join players, let grab place a Dweller three blocks off, and advance with tickUntil until
 * a state is reached or a tick limit runs out.
 */
package dev.belbero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belbero.entity.CarryMode;
import dev.belbero.entity.CorpseEntity;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.entity.DwellerEntity.State;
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Disable, spawn and clear, natural spawning, the hunt, the carry, the escape, the meal. */
class HuntTest extends GameTestBase {
    /**
     * Undo actions for every config change made through set; set inserts at the front so
     * restoreConfig runs them newest first. When one value is set twice, as SIGNS_BEFORE_SPAWN is
     * by spawnEverySecond and then by the signs test, the later undo puts false back first and the
     * earlier one then puts back the value from before the test.
     */
    private final List<Runnable> restore = new ArrayList<>();

    @BeforeEach
    @Override
    void startServer() {
        // Seeded before the base server starts; the HANG_ENABLED and HOAX_ENABLED changes go
        // through set, so they are undone after each test like any other.
        RandomSource.setHostSeed(7L);
        super.startServer();
        set(DwellerConfig.HANG_ENABLED, false);
        set(DwellerConfig.HOAX_ENABLED, false);
    }

    @AfterEach
    void restoreConfig() {
        // Runs every recorded undo in list order, which is newest first.
        restore.forEach(Runnable::run);
    }

    private <T> void set(ModConfigSpec.ConfigValue<T> value, T to) {
        // The old value is read before the change so the undo puts back exactly what was there.
        T old = value.get();
        restore.add(0, () -> value.set(old));
        value.set(to);
    }

    /**
     * Checks done before each tick, so a condition already true costs no tick, and ticks at most
     * maxTicks times. The result is one last check, so a condition reached on the final tick still
     * counts. The negative assertions rely on this: assertFalse(tickUntil(..., 40)) means it did
     * not happen within 40 ticks, two seconds.
     */
    private boolean tickUntil(BooleanSupplier done, int maxTicks) {
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            server.tick();
        }
        return done.getAsBoolean();
    }

    /** A stone floor at y 63 under the open sky. */
    private void floor(int r) {
        // A square of side 2r + 1 at y 63, so floor(30) spans -30 to 30; players join on it at y
        // 64.
        fill(-r, 63, -r, r, 63, r, Blocks.STONE.defaultBlockState());
    }

    /** A closed dark cave room, the floor at y 19, room to stand from 20 to 23. */
    private void cave() {
        // A 37 by 6 by 37 stone block from y 19 to 24, hollowed to 35 by 4 by 35, leaves a
        // one-block shell with its ceiling at y 24 and no opening to the sky.
        fill(-18, 19, -18, 18, 24, 18, Blocks.STONE.defaultBlockState());
        fill(-17, 20, -17, 17, 23, 17, Blocks.AIR.defaultBlockState());
    }

    /** Natural spawning every second, for certain (no difficulty scaling), 8 to 16 blocks off, without signs. */
    private void spawnEverySecond() {
        set(DwellerConfig.DIFFICULTY_PRESET, "CUSTOM");
        set(DwellerConfig.SPAWN_CHECK_SECONDS, 1);
        set(DwellerConfig.SPAWN_CHANCE, 1.0);
        set(DwellerConfig.MIN_SPAWN_DISTANCE, 8);
        set(DwellerConfig.MAX_SPAWN_DISTANCE, 16);
        set(DwellerConfig.SIGNS_BEFORE_SPAWN, false);
    }

    private List<DwellerEntity> dwellers() {
        // Every Dweller in the level, with no filter.
        return level.getEntities(ModEntities.DWELLER.get(), null, e -> true);
    }

    private DwellerEntity dweller(double x, double y, double z) {
        DwellerEntity d = ModEntities.DWELLER.get().create(level);
        // Yaw 90 faces -x, so a Dweller placed on the +x side of a player faces them.
        d.moveTo(x, y, z, 90.0F, 0.0F);
        // finalizeSpawn runs with the spawn-egg reason before the entity is added to the level.
        d.finalizeSpawn(level, level.getCurrentDifficultyAt(d.blockPosition()), MobSpawnType.SPAWN_EGG, null);
        level.addFreshEntity(d);
        return d;
    }

    /** A Dweller three blocks off sees the player, roars, runs at them and grabs them. */
    private DwellerEntity grab(ServerPlayer p) {
        // Three blocks east at the player's height; the grab must happen within 80 ticks, four
        // seconds, or the calling test fails here.
        DwellerEntity d = dweller(p.getX() + 3, p.getY(), p.getZ());
        assertTrue(tickUntil(() -> p.getVehicle() == d, 80), "grabbed");
        return d;
    }

    private boolean played(SoundEvent sound) {
        // True once any recorded sound is this exact event; unlike the count in GearTest, repeats
        // make no difference.
        return level.sounds.stream().anyMatch(s -> s.sound() == sound);
    }

    private int count(Block block, int x1, int y1, int z1, int x2, int y2, int z2) {
        int n = 0;
        // betweenClosed includes both corners, so the box is counted inclusively on every axis.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2))) {
            n += level.getBlockState(p).is(block) ? 1 : 0;
        }
        return n;
    }

    @Test
    void disableLetsTheVictimGoAndStopsSpawningOnlyForOps() {
        spawnEverySecond();
        cave();
        ServerPlayer alex = join("Alex", 0.5, 20, 0.5);
        ServerPlayer steve = join("Steve", 100.5, 64, 0.5);
        DwellerEntity d = grab(alex);
        // Steve's command fails with an argument error, while the same command from the console
        // succeeds.
        steve.runCommand("dweller disable");
        assertTrue(text(steve.messages).contains("Incorrect argument for command"));
        assertEquals("The Dweller is disabled.", console("dweller disable"));
        // One tick after disable, the Dweller holding Alex has gone and Alex is no longer a
        // passenger.
        server.tick();
        assertTrue(d.isRemoved());
        assertFalse(alex.isPassenger());
        // Under spawnEverySecond a Dweller would appear each second; none in 40 ticks shows
        // spawning has stopped, and after enable one appears within 40.
        assertFalse(tickUntil(() -> !dwellers().isEmpty(), 40));
        console("dweller enable");
        assertTrue(tickUntil(() -> dwellers().size() == 1, 40));
    }

    @Test
    void spawnPutsADwellerOnTheGroundFarOffOrFindsNoRoomAndClearRemovesThem() {
        // A floor at y 63 and a ceiling at y 70 over 85 by 85 blocks around Alex; Bo at x 500
        // stands outside it, where nothing is built.
        fill(-42, 63, -42, 42, 63, 42, Blocks.STONE.defaultBlockState());
        fill(-42, 70, -42, 42, 70, 42, Blocks.STONE.defaultBlockState());
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        join("Bo", 500.5, 64, 0.5);
        assertEquals("A Dweller now stalks Alex.", console("dweller spawn Alex"));
        DwellerEntity d = dwellers().get(0);
        // The horizontal distance, measured at the Dweller's own height; it must fall between 23.2
        // and 40.8 blocks, with the Dweller on the floor at y 64.
        double dist = Math.sqrt(d.distanceToSqr(alex.getX(), d.getY(), alex.getZ()));
        assertTrue(dist > 23.2 && dist < 40.8, "distance " + dist);
        assertEquals(64.0, d.getY());
        assertEquals("No room for a Dweller near Bo.", console("dweller spawn Bo"));
        ItemStack decoy = new ItemStack(ModItems.FAKE_CORPSE.get());
        // A fake corpse placed at (2, 64, 0) gives clear a corpse to remove; the message counts
        // the one Dweller, and the corpse list is empty afterwards.
        alex.gameMode.useItemOn(alex, level, decoy, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(2.5, 64, 0.5), Direction.UP, new BlockPos(2, 63, 0), false));
        assertEquals(1, level.getEntities(ModEntities.CORPSE.get(), null, e -> true).size());
        assertEquals("Removed 1 Dwellers and their corpses.", console("dweller clear"));
        assertTrue(d.isRemoved());
        assertTrue(level.getEntities(ModEntities.CORPSE.get(), null, e -> true).isEmpty());
    }

    @Test
    void aSpawnEggPlacesADwellerOnTheClickedFaceWithTheConfiguredHealth() {
        set(DwellerConfig.MAX_HEALTH, 120.0);
        cave();
        ServerPlayer alex = join("Alex", 0.5, 20, 0.5);
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DWELLER_SPAWN_EGG.get(), 2));
        // The egg use returns CONSUME and puts the Dweller at the centre of the clicked top face,
        // (4.5, 20, 0.5), with the MAX_HEALTH of 120, using one of the two eggs.
        assertEquals(InteractionResult.CONSUME, alex.gameMode.useItemOn(alex, level, alex.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(4.5, 20, 0.5), Direction.UP,
                new BlockPos(4, 19, 0), false)));
        DwellerEntity d = dwellers().get(0);
        assertEquals(new Vec3(4.5, 20, 0.5), d.position());
        assertEquals(120.0F, d.getMaxHealth());
        assertEquals(1, alex.getMainHandItem().getCount());
    }

    @Test
    void signsComeFirstThenADwellerAppearsInTheDarkNearAPlayerInACave() {
        spawnEverySecond();
        set(DwellerConfig.SIGNS_BEFORE_SPAWN, true);
        set(DwellerConfig.SIGNS_BEFORE_SPAWN_CHANCE, 1.0);
        set(DwellerConfig.SIGNS_DELAY_SECONDS, 5);
        cave();
        ServerPlayer alex = join("Alex", 0.5, 20, 0.5);
        // After one second, claw marks and blood are somewhere in the cave room (x and z from -17
        // to 17, y from 19 to 23) but there is no Dweller yet, with SIGNS_DELAY_SECONDS at 5.
        server.tick(20);
        assertTrue(count(ModBlocks.CLAW_MARKS.get(), -17, 19, -17, 17, 23, 17) > 0);
        assertTrue(count(ModBlocks.BLOOD.get(), -17, 19, -17, 17, 23, 17) > 0);
        assertTrue(dwellers().isEmpty());
        // It then appears within 200 ticks; the bounds of 7 to 18 leave room around the 8 to 16
        // spawn distance, measured here in three dimensions from Alex.
        assertTrue(tickUntil(() -> dwellers().size() == 1, 200));
        double dist = dwellers().get(0).distanceTo(alex);
        assertTrue(dist > 7 && dist < 18, "distance " + dist);
    }

    @Test
    void noNaturalSpawnOnPeacefulInADisabledDimensionUnderTheSkyOrAfterAMeal() {
        spawnEverySecond();
        set(DwellerConfig.FLEE_AFTER_FEEDING, false);
        set(DwellerConfig.CARRY_SECONDS, 2);
        set(DwellerConfig.FEED_SECONDS, 1);
        set(DwellerConfig.WEIGHT_KILL, 0);
        cave();
        ServerPlayer alex = join("Alex", 0.5, 20, 0.5);
        // With the kill weight at 0 and a short carry and feed, Alex survives the meal, and the
        // Dweller, set not to flee, is removed within 100 ticks.
        DwellerEntity d = grab(alex);
        assertTrue(tickUntil(d::isRemoved, 100));
        assertTrue(alex.isAlive());
        // The feeding cooldown then blocks spawning. Once SPAWN_COOLDOWN_SECONDS is 0, each of the
        // next three conditions is checked on its own for 40 ticks.
        assertFalse(tickUntil(() -> !dwellers().isEmpty(), 40), "cooldown after feeding");
        set(DwellerConfig.SPAWN_COOLDOWN_SECONDS, 0);
        level.setDifficulty(Difficulty.PEACEFUL);
        assertFalse(tickUntil(() -> !dwellers().isEmpty(), 40), "peaceful");
        level.setDifficulty(Difficulty.NORMAL);
        set(DwellerConfig.DISABLED_DIMENSIONS, List.of("minecraft:overworld"));
        assertFalse(tickUntil(() -> !dwellers().isEmpty(), 40), "disabled dimension");
        set(DwellerConfig.DISABLED_DIMENSIONS, List.of());
        // Alex stands at y 20, so above(4) is the ceiling block at y 24. Removing it opens Alex's
        // column to the sky, and putting it back lets a Dweller spawn within 40 ticks.
        level.removeBlock(alex.blockPosition().above(4), false);
        assertFalse(tickUntil(() -> !dwellers().isEmpty(), 40), "under the sky");
        level.setBlock(alex.blockPosition().above(4), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(tickUntil(() -> dwellers().size() == 1, 40));
    }

    @Test
    void aSeenPlayerIsRoaredAtAndHuntedUntilItLosesInterest() {
        set(DwellerConfig.LOSE_INTEREST_SECONDS, 1);
        floor(30);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        // Eight blocks east on open floor, facing Alex.
        DwellerEntity d = dweller(8.5, 64, 0.5);
        // One tick is enough for it to see Alex: it is in ROAR, ROAR has played and Alex has
        // Darkness, and it turns to HUNT within 20 ticks.
        server.tick();
        assertEquals(State.ROAR, d.getDwellerState());
        assertTrue(played(ModSounds.ROAR.get()));
        assertTrue(alex.hasEffect(MobEffects.DARKNESS));
        assertTrue(tickUntil(() -> d.getDwellerState() == State.HUNT, 20));
        // A closed stone cell around (20, 64, 0) with a 3 by 2 by 3 hollow. Teleporting Alex
        // inside hides them, and with LOSE_INTEREST_SECONDS at 1 the Dweller goes back to LURK
        // within 40 ticks and stays there 40 more.
        fill(18, 64, -2, 22, 66, 2, Blocks.STONE.defaultBlockState());
        fill(19, 64, -1, 21, 65, 1, Blocks.AIR.defaultBlockState());
        alex.teleportTo(20.5, 64, 0.5);
        assertTrue(tickUntil(() -> d.getDwellerState() == State.LURK, 40));
        server.tick(40);
        assertEquals(State.LURK, d.getDwellerState());
    }

    @Test
    void sneakingShortensTheSightRangeButASilentPlayerIsRushed() {
        set(DwellerConfig.ATTACK_SILENT_PLAYERS_AFTER_SECONDS, 2);
        floor(20);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        // Sneaking 6 blocks away keeps Alex unnoticed for 30 ticks, yet with
        // ATTACK_SILENT_PLAYERS_AFTER_SECONDS at 2 it still roars within 20 more, by tick 50 at
        // the latest.
        alex.setShiftKeyDown(true);
        DwellerEntity d = dweller(6.5, 64, 0.5);
        server.tick(30);
        assertEquals(State.LURK, d.getDwellerState());
        assertTrue(tickUntil(() -> d.getDwellerState() == State.ROAR, 20));
    }

    @Test
    void aGrabbedPlayerIsCarriedOffWithAlertsScreamsAndACountdown() {
        set(DwellerConfig.WEIGHT_CRADLE, 0);
        set(DwellerConfig.WEIGHT_DRAG_ARMS, 0);
        set(DwellerConfig.WEIGHT_DRAG_ANKLES, 0);
        set(DwellerConfig.CARRY_SECONDS, 3);
        // With the cradle and both drag weights at 0, the carry mode can only be SHOULDERS.
        floor(40);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        // Bo stands 21 blocks west, to receive the alerts Alex does not.
        ServerPlayer bo = join("Bo", -20.5, 64, 0.5);
        DwellerEntity d = grab(alex);
        assertEquals(State.CARRY, d.getDwellerState());
        assertEquals(CarryMode.SHOULDERS, d.getCarryMode());
        assertTrue(text(alex.actionBar).contains("It has you! Struggle 10 times to break free!"));
        Vec3 from = d.position();
        // With CARRY_SECONDS at 3, 30 ticks later one second is left. A scream has played, Bo sees
        // the countdown as a boss bar and a distance ending in blocks, Alex gets no boss bar, and
        // the Dweller has moved more than 3 blocks, a squared distance over 9.
        server.tick(30);
        assertTrue(played(ModSounds.SCREAM.get()));
        assertEquals(1, d.getCarryLeft());
        assertEquals("Alex is being carried off! 1 s left", bo.bossBars.iterator().next().getName().getString());
        assertTrue(alex.bossBars.isEmpty());
        assertTrue(bo.actionBar.get(bo.actionBar.size() - 1).getString().endsWith(" blocks"));
        assertTrue(d.distanceToSqr(from) > 9.0);
        // It reaches FEED within 40 more ticks without carryLeft going below 0.
        assertTrue(tickUntil(() -> d.getDwellerState() == State.FEED, 40));
        assertTrue(d.getCarryLeft() >= 0);
    }

    @Test
    void underALowCeilingTheHeldBodyIsDraggedLeavingABloodTrail() {
        set(DwellerConfig.WEIGHT_CRADLE, 0);
        set(DwellerConfig.WEIGHT_DRAG_ARMS, 0);
        set(DwellerConfig.WEIGHT_DRAG_ANKLES, 0);
        floor(30);
        // A ceiling at y 66 leaves two blocks of headroom over most of the floor; the gap from x
        // -2 to 5 and z -2 to 2 leaves room for the grab and a shoulder carry.
        fill(-30, 66, -30, 30, 66, 30, Blocks.STONE.defaultBlockState());
        fill(-2, 66, -2, 5, 66, 2, Blocks.AIR.defaultBlockState());
        DwellerEntity d = grab(join("Alex", 0.5, 64, 0.5));
        assertEquals(CarryMode.SHOULDERS, d.getCarryMode());
        // Once under the low ceiling it switches to a drag mode within 60 ticks, and 20 ticks of
        // dragging leave blood at floor level, y 64.
        assertTrue(tickUntil(() -> d.getCarryMode().isDrag(), 60));
        server.tick(20);
        assertTrue(count(ModBlocks.BLOOD.get(), -30, 64, -30, 30, 64, 30) > 0);
    }

    @Test
    void tenSneakPressesFreeTheVictimAndStunItAfterwardsItOnlyClaws() {
        set(DwellerConfig.GRAB_COOLDOWN_AFTER_ESCAPE_SECONDS, 300);
        floor(30);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        DwellerEntity d = grab(alex);
        // Each pass presses sneak and ticks 5 times; Alex stays a passenger after presses one to
        // nine and is free after the tenth, when i is 9.
        for (int i = 0; i < 10; i++) {
            alex.setShiftKeyDown(true);
            server.tick(5);
            assertEquals(i < 9, alex.isPassenger());
        }
        assertEquals(State.STUNNED, d.getDwellerState());
        assertTrue(text(alex.actionBar).contains("You tore yourself free!"));
        float health = alex.getHealth();
        // With a 300-second grab cooldown, the stunned Dweller can only claw: Alex takes damage
        // within 200 ticks and is not picked up again.
        assertTrue(tickUntil(() -> alex.getHealth() < health, 200));
        assertFalse(alex.isPassenger());
        assertTrue(console("dweller stats Alex").startsWith("Alex: grabbed 1, escaped 1,"));
    }

    @Test
    void twoKicksOrAFriendsBlowsMakeItLetGo() {
        set(DwellerConfig.DAMAGE_TO_DROP_VICTIM, 4.0);
        set(DwellerConfig.GRAB_COOLDOWN_AFTER_ESCAPE_SECONDS, 0);
        floor(40);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        ServerPlayer bo = join("Bo", -30.5, 64, 0.5);
        DwellerEntity d = grab(alex);
        // The old client-player supplier is saved and put back in finally; until then it returns
        // Alex, so each Kick sent to the server counts as Alex's.
        Supplier<ServerPlayer> client = PacketDistributor.clientPlayer;
        PacketDistributor.clientPlayer = () -> alex;
        try {
            PacketDistributor.sendToServer(new ModNetwork.Kick());
            // One kick and 10 ticks leave Alex held; the second kick reaches the
            // DAMAGE_TO_DROP_VICTIM of 4, drops Alex and stuns the Dweller.
            server.tick(10);
            assertTrue(alex.isPassenger());
            PacketDistributor.sendToServer(new ModNetwork.Kick());
        } finally {
            PacketDistributor.clientPlayer = client;
        }
        assertFalse(alex.isPassenger());
        assertEquals(State.STUNNED, d.getDwellerState());
        // With the grab cooldown at 0, it grabs Alex again within 120 ticks.
        assertTrue(tickUntil(() -> alex.getVehicle() == d, 120), "grabbed again");
        set(DwellerConfig.DAMAGE_TO_DROP_VICTIM, 1.0);
        // With the threshold lowered to 1, a single blow from Bo makes it let go and stuns it
        // again.
        bo.attack(d);
        assertFalse(alex.isPassenger());
        assertEquals(State.STUNNED, d.getDwellerState());
    }

    @Test
    void aKillLeavesACorpseAndTheDeathMessageThenItFleesAndVanishes() {
        set(DwellerConfig.WEIGHT_LOSE_ARM, 0);
        set(DwellerConfig.WEIGHT_LOSE_LEG, 0);
        set(DwellerConfig.WEIGHT_MAUL, 0);
        set(DwellerConfig.CARRY_SECONDS, 2);
        set(DwellerConfig.FEED_SECONDS, 1);
        floor(40);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        ServerPlayer bo = join("Bo", -30.5, 64, 0.5);
        DwellerEntity d = grab(alex);
        // With every other outcome weighted 0, the meal can only be a kill.
        assertTrue(tickUntil(() -> d.getDwellerState() == State.FEED, 50));
        server.tick(2);
        // Two ticks into FEED, Bo sees the devouring boss bar; Alex dies within 30 more ticks.
        assertTrue(bo.bossBars.iterator().next().getName().getString().startsWith("Alex is being devoured!"));
        assertTrue(tickUntil(alex::isDeadOrDying, 30));
        // The corpse carries the victim's name, Bo gets the death message, the bar is gone, and
        // the stats line counts one grab and one kill.
        List<CorpseEntity> corpses = level.getEntities(ModEntities.CORPSE.get(), null, e -> true);
        assertEquals("Alex", corpses.get(0).getName().getString());
        assertTrue(text(bo.messages).contains("Alex was devoured by Hollow Dweller"));
        assertTrue(bo.bossBars.isEmpty());
        assertEquals("Alex: grabbed 1, escaped 0, killed 1, maimed 0, hung 0, rescued 0, Dwellers slain 0",
                console("dweller stats Alex"));
        // After the kill it flees and is removed within 300 ticks.
        assertEquals(State.FLEE, d.getDwellerState());
        assertTrue(tickUntil(d::isRemoved, 300));
    }

    @Test
    void survivorsLoseAnArmWithItsItemOrALegOrAreMauledAndBleedAndASlayerIsCounted() {
        set(DwellerConfig.CARRY_SECONDS, 2);
        set(DwellerConfig.FEED_SECONDS, 1);
        set(DwellerConfig.WEIGHT_KILL, 0);
        floor(40);
        // One player per outcome, named after it.
        String[] names = {"Arm", "Leg", "Maul"};
        // Each round sets exactly one of the three outcome weights to 1, so with WEIGHT_KILL at 0
        // the outcome is fixed. Each set adds an undo, and newest-first restoring still ends on
        // the values from before the test.
        for (int i = 0; i < 3; i++) {
            set(DwellerConfig.WEIGHT_LOSE_ARM, i == 0 ? 1 : 0);
            set(DwellerConfig.WEIGHT_LOSE_LEG, i == 1 ? 1 : 0);
            set(DwellerConfig.WEIGHT_MAUL, i == 2 ? 1 : 0);
            ServerPlayer p = join(names[i], 0.5, 64, 0.5);
            // Stone in both hands, so a lost arm drops exactly one stack: one hand ends empty, the
            // other not, and one stone item lies on the ground.
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
            p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.STONE));
            DwellerEntity d = grab(p);
            assertTrue(tickUntil(() -> d.getDwellerState() == State.FLEE, 100));
            // One tick after FLEE, every survivor is bleeding and has been told so.
            server.tick();
            assertTrue(ModEffects.isBleeding(p) && text(p.messages).contains("You are bleeding."));
            String log = String.join("\n", server.consoleLog);
            if (i == 0) {
                assertEquals(1, ModEffects.lostArmCount(p));
                assertTrue(p.getMainHandItem().isEmpty() != p.getOffhandItem().isEmpty());
                assertEquals(Items.STONE, level.getEntities(EntityType.ITEM, null, e -> true).get(0).getItem().getItem());
                assertTrue(log.contains("Arm lost an arm to the Dweller."));
            } else if (i == 1) {
                // A lost leg leaves the player in the SWIMMING pose.
                assertEquals(Pose.SWIMMING, p.getPose());
                assertTrue(log.contains("Leg lost a leg to the Dweller."));
            } else {
                // A mauled player is left at 4 health or less and slowed.
                assertTrue(p.getHealth() <= 4.0F && p.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
                assertTrue(text(p.actionBar).contains("You were mauled and left for dead."));
            }
            // Losing an arm or a leg counts as maimed; a maul does not.
            assertTrue(console("dweller stats " + names[i]).contains("grabbed 1, escaped 0, killed 0, maimed " + (i < 2 ? 1 : 0)));
            // Clearing and logging out the player leaves the next round with no Dweller from this
            // one.
            console("dweller clear");
            server.logout(p);
        }
        set(DwellerConfig.MAX_HEALTH, 1.0);
        ServerPlayer bo = join("Bo", 0.5, 64, 0.5);
        // With MAX_HEALTH at 1, a single blow from Bo kills the Dweller, and it is counted as
        // slain in Bo's stats.
        DwellerEntity d = dweller(30.5, 64, 0.5);
        bo.attack(d);
        assertTrue(d.isDeadOrDying());
        assertTrue(console("dweller stats Bo").endsWith("Dwellers slain 1"));
    }
}
