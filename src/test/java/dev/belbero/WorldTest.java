/*
 * Checks the player-side mechanics in a live world. It covers which player actions a lurking
 * Dweller hears and how it reacts at each distance, bleeding and lost-limb effects, treating a
 * wound by sneaking, the bandage, carrying a legless friend, and corpse removal. Before every
 * test, Alice joins at the origin of a 141×13 stone floor. heard spawns a fresh Dweller, runs one
 * action, returns the Dweller's state and then puts Alice back, so each call starts the same way.
 * Changed config values are restored in finally blocks.
 */
package dev.belbero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belbero.entity.CorpseEntity;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.entity.DwellerEntity.State;
import dev.belbero.entity.VictimSeatEntity;
import dev.belbero.registry.ModBlocks;
import dev.belbero.registry.ModEffects;
import dev.belbero.registry.ModEntities;
import dev.belbero.registry.ModItems;
import dev.belbero.registry.ModSounds;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The world: hearing, wounds, bandage, friend carry, corpses. */
class WorldTest extends GameTestBase {
    /**
     * Alice, joined again before every test.
     */
    private ServerPlayer p;

    @BeforeEach
    void floor() {
        fill(-70, 63, -6, 70, 63, 6, Blocks.STONE.defaultBlockState());
        p = join("Alice", 0.5, 64, 0.5);
    }

    /** A fresh Dweller at x (it starts lurking), the player's action, then its state. */
    private State heard(double x, Consumer<ServerPlayer> action) {
        DwellerEntity d = ModEntities.DWELLER.get().create(level);
        // Yaw 90 faces the Dweller west, toward Alice at the origin.
        d.moveTo(x, 64, 0.5, 90, 0);
        level.addFreshEntity(d);
        // A new Dweller must be lurking, so any other state comes from the action.
        assertEquals(State.LURK, d.getDwellerState());
        action.accept(p);
        // The state is read straight after the action, with no ticks beyond those the action runs
        // itself; walk, for example, runs 8.
        State s = d.getDwellerState();
        // Removes the Dweller, stops Alice's forward input, sprint and sneak, moves her back to
        // the origin at rest, and ticks twice so the next call starts settled.
        d.discard();
        p.zza = 0;
        p.setSprinting(false);
        p.setShiftKeyDown(false);
        p.teleportTo(0.5, 64, 0.5);
        p.setDeltaMovement(Vec3.ZERO);
        server.tick(2);
        return s;
    }

    /**
     * zza = 1 pushes the player forward for 8 server ticks, and the sprint and sneak flags choose
     * the gait.
     */
    private static void walk(ServerPlayer p, boolean sprint, boolean sneak) {
        p.setSprinting(sprint);
        p.setShiftKeyDown(sneak);
        p.zza = 1;
        p.server.tick(8);
    }

    /**
     * A hit on the top face of floor block (x, 63, z), so a block placed with it lands at (x, 64,
     * z).
     */
    private static BlockHitResult on(int x, int z) {
        return new BlockHitResult(new Vec3(x + 0.5, 64, z + 0.5), Direction.UP, new BlockPos(x, 63, z), false);
    }

    @Test
    void eachNoiseOfAPlayerSendsADwellerToLook() {
        // Sight and hunt trigger are both set to 1, so the Dweller 6 blocks off reacts to noise
        // alone and stops at INVESTIGATE.
        DwellerConfig.SIGHT_RANGE.set(1);
        DwellerConfig.HUNT_TRIGGER_DISTANCE.set(1);
        try {
            assertEquals(State.INVESTIGATE, heard(6.5, a -> a.chat("anyone here?")));
            level.setBlock(new BlockPos(0, 64, 2), Blocks.STONE.defaultBlockState(), 3);
            // Breaking the stone placed at (0, 64, 2) is one of the noises, and the next action
            // places stone there again.
            assertEquals(State.INVESTIGATE, heard(6.5, a -> assertTrue(a.gameMode.destroyBlock(new BlockPos(0, 64, 2)))));
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
            assertEquals(State.INVESTIGATE, heard(6.5, a -> a.gameMode.useItemOn(a, level,
                    a.getMainHandItem(), InteractionHand.MAIN_HAND, on(0, 2))));
            // Confirms that the placement really happened, so the sound came from a real block
            // placement.
            assertTrue(level.getBlockState(new BlockPos(0, 64, 2)).is(Blocks.STONE));
            assertEquals(State.INVESTIGATE, heard(6.5, ServerPlayer::jumpFromGround));
            assertEquals(State.INVESTIGATE, heard(6.5, a -> level.explode(null, 0.5, 64, 0.5, 2.0F,
                    Level.ExplosionInteraction.NONE)));
            assertEquals(State.INVESTIGATE, heard(6.5, a -> walk(a, false, false)));
            assertEquals(State.INVESTIGATE, heard(6.5, a -> walk(a, true, false)));
        } finally {
            DwellerConfig.SIGHT_RANGE.set(9);
            DwellerConfig.HUNT_TRIGGER_DISTANCE.set(22);
        }
    }

    @Test
    void closeNoisesStartTheHuntFarOnesAreMissedAndSneakingIsSilent() {
        DwellerConfig.SIGHT_RANGE.set(1);
        DwellerConfig.SNEAKING_SIGHT_RANGE.set(0);
        try {
            // Walking is heard at 5 blocks, starting the hunt with ROAR, but missed at 10.
            // Sprinting at 10 is heard. Sneaking at 2 blocks is silent, even when jumping.
            assertEquals(State.ROAR, heard(5.5, a -> walk(a, false, false)));
            assertEquals(State.LURK, heard(10.5, a -> walk(a, false, false)));
            assertEquals(State.ROAR, heard(10.5, a -> walk(a, true, false)));
            assertEquals(State.LURK, heard(2.5, a -> walk(a, false, true)));
            assertEquals(State.LURK, heard(2.5, a -> {
                a.setShiftKeyDown(true);
                a.jumpFromGround();
            }));
            // Chat is heard at 30 blocks but not at 60 until the nightmare preset is on.
            assertEquals(State.INVESTIGATE, heard(30.5, a -> a.chat("hello")));
            assertEquals(State.LURK, heard(60.5, a -> a.chat("hello")));
            console("dweller preset nightmare");
            assertEquals(State.INVESTIGATE, heard(60.5, a -> a.chat("hello")));
        } finally {
            DwellerConfig.SIGHT_RANGE.set(9);
            DwellerConfig.SNEAKING_SIGHT_RANGE.set(3);
        }
    }

    @Test
    void bleedingHurtsDownToTheFloorWithoutRegenerationAndLeavesBlood() {
        // An interval of 3 s is 60 ticks. Health goes from 5 to 4 by tick 60 and holds at tick 90.
        DwellerConfig.BLEEDING_INTERVAL_SECONDS.set(3);
        try {
            p.setHealth(5.0F);
            p.addEffect(new MobEffectInstance(ModEffects.BLEEDING, -1, 0, false, false, true));
            server.tick(60);
            assertEquals(4.0F, p.getHealth());
            server.tick(30);
            assertEquals(4.0F, p.getHealth());
            // By tick 300 enough intervals have passed to take more, yet health rests at 2, so
            // bleeding stops at that floor.
            server.tick(210);
            assertEquals(2.0F, p.getHealth());
            // Blood is placed at Alice's feet and particles are recorded.
            assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).is(ModBlocks.BLOOD.get()));
            assertFalse(level.particles.isEmpty());
        } finally {
            DwellerConfig.BLEEDING_INTERVAL_SECONDS.set(12);
        }
    }

    @Test
    void aLeglessPlayerCrawlsAndCannotJump() {
        p.addEffect(new MobEffectInstance(ModEffects.LEFT_LEG_LOST, -1, 0, false, false, true));
        server.tick();
        // Losing the left leg puts the player in the swimming pose, which is a crawl.
        assertEquals(Pose.SWIMMING, p.getPose());
        p.jumpFromGround();
        // Jumping gives no upward speed.
        assertEquals(0.0, p.getDeltaMovement().y);
    }

    @Test
    void withoutItsMainArmAPlayerCannotUseHitOrBreakButTheOtherHandCan() {
        ServerPlayer bob = join("Bob", 2.5, 64, 0.5);
        p.addEffect(new MobEffectInstance(ModEffects.RIGHT_ARM_LOST, -1, 0, false, false, true));
        p.setHealth(10.0F);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BANDAGE.get()));
        // Without the right arm, main-hand actions fail: using the bandage, interacting with Bob,
        // attacking him, breaking stone and placing a block.
        p.gameMode.useItem(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertFalse(p.isUsingItem());
        bob.setHealth(10.0F);
        p.interactOn(bob, InteractionHand.MAIN_HAND);
        assertEquals(10.0F, bob.getHealth());
        p.attack(bob);
        assertEquals(10.0F, bob.getHealth());
        level.setBlock(new BlockPos(0, 64, 3), Blocks.STONE.defaultBlockState(), 3);
        assertFalse(p.gameMode.destroyBlock(new BlockPos(0, 64, 3)));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND, on(0, 1));
        assertTrue(level.getBlockState(new BlockPos(0, 64, 1)).isAir());

        // The off hand still places stone and starts using the bandage.
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.STONE));
        p.gameMode.useItemOn(p, level, p.getOffhandItem(), InteractionHand.OFF_HAND, on(0, 1));
        assertTrue(level.getBlockState(new BlockPos(0, 64, 1)).is(Blocks.STONE));
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.BANDAGE.get()));
        p.gameMode.useItem(p, level, p.getOffhandItem(), InteractionHand.OFF_HAND);
        assertTrue(p.isUsingItem());
    }

    @Test
    void sneakingStillWithEmptyHandsTreatsAWoundWithWhimpersAndInterruptionLosesProgress() {
        // Self-healing takes 5 s, that is 100 ticks.
        DwellerConfig.SELF_HEAL_SECONDS.set(5);
        DwellerConfig.SIGHT_RANGE.set(1);
        DwellerConfig.SNEAKING_SIGHT_RANGE.set(0);
        try {
            p.addEffect(new MobEffectInstance(ModEffects.BLEEDING, -1, 0, false, false, true));
            // Sneaking still while bleeding with empty hands starts a treatment whose whimper is
            // heard 23 blocks off, giving INVESTIGATE.
            assertEquals(State.INVESTIGATE, heard(23.5, a -> {
                a.setShiftKeyDown(true);
                a.server.tick();
            }));
            assertTrue(level.sounds.stream().anyMatch(s -> s.sound() == ModSounds.WHIMPER.get()));
            // With stone in the off hand, 100 ticks of sneaking leave the bleeding untouched, so
            // both hands must be empty.
            p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.STONE));
            p.setShiftKeyDown(true);
            server.tick(100);
            assertTrue(ModEffects.isBleeding(p));
            p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            // Alice treats for 90 ticks, then stops for 10. If those 90 ticks were kept, 25 more
            // would pass the 100 needed, but it takes 30, so the pause costs part of the progress.
            server.tick(90);
            p.setShiftKeyDown(false);
            server.tick(10);
            p.setShiftKeyDown(true);
            server.tick(25);
            assertTrue(ModEffects.isBleeding(p));
            server.tick(5);
            assertFalse(ModEffects.isBleeding(p));
        } finally {
            DwellerConfig.SELF_HEAL_SECONDS.set(150);
            DwellerConfig.SIGHT_RANGE.set(9);
            DwellerConfig.SNEAKING_SIGHT_RANGE.set(3);
        }
    }

    @Test
    void aBandageOnOneselfAfterItsUseTimeOrOnAnotherStopsBleedingAndHeals() {
        // Using a bandage while not bleeding does nothing.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BANDAGE.get(), 3));
        p.gameMode.useItem(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertFalse(p.isUsingItem());
        p.setHealth(10.0F);
        p.addEffect(new MobEffectInstance(ModEffects.BLEEDING, -1, 0, false, false, true));
        // While bleeding, the self-use finishes between 20 and 40 ticks. It stops the bleeding and
        // heals 10 to 18.
        p.gameMode.useItem(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND);
        server.tick(20);
        assertTrue(ModEffects.isBleeding(p));
        server.tick(20);
        assertFalse(ModEffects.isBleeding(p));
        assertEquals(18.0F, p.getHealth());
        // One of the three bandages is used up.
        assertEquals(2, p.getMainHandItem().getCount());

        ServerPlayer bob = join("Bob", 1.5, 64, 0.5);
        bob.setHealth(6.0F);
        bob.addEffect(new MobEffectInstance(ModEffects.BLEEDING, -1, 0, false, false, true));
        // Used on Bob, it works at once: he goes from 6 to 14, another bandage is used, and Bob
        // receives a message naming Alice.
        p.interactOn(bob, InteractionHand.MAIN_HAND);
        assertFalse(ModEffects.isBleeding(bob));
        assertEquals(14.0F, bob.getHealth());
        assertEquals(1, p.getMainHandItem().getCount());
        assertTrue(text(bob.messages).contains("Alice"));
    }

    @Test
    void sneakUseCarriesALeglessFriendWhoIsPutDownByHoldingSneak() {
        ServerPlayer bob = join("Bob", 1.5, 64, 0.5);
        ServerPlayer carol = join("Carol", -1.5, 64, 0.5);
        p.setShiftKeyDown(true);
        p.interactOn(bob, InteractionHand.MAIN_HAND);
        // Sneak-using on Bob while he still has his legs does not pick him up.
        assertFalse(bob.isPassenger());
        bob.addEffect(new MobEffectInstance(ModEffects.LEFT_LEG_LOST, -1, 0, false, false, true));
        // Once he has lost a leg, he rides a VictimSeatEntity and is still seated after 60 ticks.
        p.interactOn(bob, InteractionHand.MAIN_HAND);
        assertInstanceOf(VictimSeatEntity.class, bob.getVehicle());
        server.tick(60);
        assertTrue(bob.isPassenger());
        // While carrying, Alice is slowed, cannot hurt Carol, and cannot place stone.
        assertTrue(p.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        p.attack(carol);
        assertEquals(20.0F, carol.getHealth());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND, on(0, 2));
        assertTrue(level.getBlockState(new BlockPos(0, 64, 2)).isAir());

        // Alice releases sneak for one tick and then holds it again. Bob is still carried after 10
        // ticks of holding and set down by 22.
        p.setShiftKeyDown(false);
        server.tick();
        p.setShiftKeyDown(true);
        server.tick(10);
        assertTrue(bob.isPassenger());
        server.tick(12);
        assertNull(bob.getVehicle());
    }

    @Test
    void aCorpseGoesAfterItsLifetime() {
        // A lifetime of 1 s is 20 ticks, so the corpse is still present at tick 15 and removed by
        // tick 25.
        DwellerConfig.CORPSE_LIFETIME_SECONDS.set(1);
        try {
            CorpseEntity corpse = ModEntities.CORPSE.get().create(level);
            corpse.moveTo(3.5, 64, 0.5, 0, 0);
            level.addFreshEntity(corpse);
            server.tick(15);
            assertFalse(corpse.isRemoved());
            server.tick(10);
            assertTrue(corpse.isRemoved());
        } finally {
            DwellerConfig.CORPSE_LIFETIME_SECONDS.set(600);
        }
    }
}
