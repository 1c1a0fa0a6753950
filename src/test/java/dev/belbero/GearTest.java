/*
 * Runs the mod's gear through the server's own paths on a test level: each test builds stone
 * floors with fill, joins players, puts an item in the main hand and uses it on a block, in the
 * air or on an entity, ticks the server, then checks block states, entity lists, stack counts and
 * recorded sounds. The helpers share the inherited level. hold and useOn act only on the main
 * hand, all and played read what the level holds, and cagedDweller boxes a Dweller in so its state
 * can be read at a fixed spot. Tests that change DwellerConfig values set fixed values again in a
 * finally block, so a failed assertion does not leave the changed value behind.
 */
package dev.belbero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belbero.block.BearTrapBlock;
import dev.belbero.block.ClawMarksBlock;
import dev.belbero.block.DecoySpeakerBlock;
import dev.belbero.client.PlayerStumpLayer;
import dev.belbero.client.StumpLayer;
import dev.belbero.entity.CorpseEntity;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.entity.FlareEntity;
import dev.belbero.entity.SoundGrenadeEntity;
import dev.belbero.registry.ModBlocks;
import dev.belbero.registry.ModEffects;
import dev.belbero.registry.ModEntities;
import dev.belbero.registry.ModItems;
import dev.belbero.registry.ModSounds;
import dev.belbero.util.Wards;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The gear, prosthetics, bear trap on players, signs, decoy corpse, stumps. */
class GearTest extends GameTestBase {
    /**
     * Every floor, wall and cell in these tests is built from this one solid block state.
     */
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    /**
     * Puts a fresh stack of n items in the main hand, or ItemStack.EMPTY when n is 0. In that case
     * item is never read and may be null, as when the speaker is switched with a bare hand. It
     * returns the stack the player now holds rather than the one it made, so the counts the tests
     * read are the ones the game shrinks.
     */
    private static ItemStack hold(ServerPlayer p, Item item, int n) {
        p.setItemInHand(MAIN, n == 0 ? ItemStack.EMPTY : new ItemStack(item, n));
        return p.getMainHandItem();
    }

    /**
     * Sends a right-click on a block through the player's game mode, hitting the centre of the
     * block at (x, y, z) on the given face. Clicking the UP face of a floor block at y 63 puts a
     * placed block at y 64, as the salt, speaker and trap tests expect.
     */
    private static void useOn(ServerPlayer p, int x, int y, int z, Direction face) {
        BlockPos pos = new BlockPos(x, y, z);
        p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), MAIN,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** A Dweller shut in a stone cell at (x, 64, z): it hears, but cannot walk off. */
    private DwellerEntity cagedDweller(int x, int z) {
        // A 3 by 5 by 3 stone box from y 63 to 67; the next fill hollows only the middle column
        // from y 64 to 66, leaving a floor at 63, a roof at 67 and a wall on all four sides.
        fill(x - 1, 63, z - 1, x + 1, 67, z + 1, STONE);
        fill(x, 64, z, x, 66, z, Blocks.AIR.defaultBlockState());
        DwellerEntity d = ModEntities.DWELLER.get().create(level);
        // Centred on the hollow column, so its position stays inside the one-block opening.
        d.moveTo(x + 0.5, 64, z + 0.5, 0, 0);
        level.addFreshEntity(d);
        return d;
    }

    /**
     * Filters every entity in the level by runtime class and casts it; the tests call get(0) where
     * one such entity is expected, so the order of the list does not matter to them.
     */
    private <T extends Entity> List<T> all(Class<T> type) {
        return level.entities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Counts recorded sound entries whose event is this exact object, compared by identity, so
     * each repeated play of one sound adds one.
     */
    private long played(SoundEvent sound) {
        return level.sounds.stream().filter(s -> s.sound() == sound).count();
    }

    @Test
    void saltOnAFloorLaysALineAndUsesOne() {
        // A 5 by 5 floor at y 63 with the player standing on it at y 64.
        fill(-2, 63, -2, 2, 63, 2, STONE);
        ServerPlayer p = join("Alex", 0.5, 64, 0.5);
        ItemStack salt = hold(p, ModItems.SALT.get(), 3);
        // Clicking the top of floor block (1, 63, 0) lays the line one block up at (1, 64, 0) and
        // uses one of the three salt, leaving 2.
        useOn(p, 1, 63, 0, Direction.UP);
        assertTrue(level.getBlockState(new BlockPos(1, 64, 0)).is(ModBlocks.SALT_LINE.get()));
        assertEquals(2, salt.getCount());
        useOn(p, 1, 63, 0, Direction.UP);   // already salted
        useOn(p, 1, 64, 0, Direction.UP);   // salt is no floor for salt
        assertTrue(level.getBlockState(new BlockPos(1, 65, 0)).isAir());
        // Still 2: neither of the two refused uses took any salt.
        assertEquals(2, salt.getCount());
    }

    @Test
    void decoySpeakerChattersAndLuresDwellersInRangeForItsSeconds() {
        // Five seconds of chatter and a 64-block noise range keep the run short; the finally block
        // puts 45 and 44 back whatever the assertions do.
        DwellerConfig.DECOY_SECONDS.set(5);
        DwellerConfig.DECOY_NOISE_RANGE.set(64);
        try {
            fill(-2, 63, -2, 2, 63, 2, STONE);
            ServerPlayer p = join("Alex", 0.5, 64, 2.5);
            hold(p, ModItems.DECOY_SPEAKER.get(), 1);
            // Placed on top of (0, 63, 0), so the speaker block sits at (0, 64, 0).
            useOn(p, 0, 63, 0, Direction.UP);
            BlockPos speaker = new BlockPos(0, 64, 0);
            assertTrue(level.getBlockState(speaker).is(ModBlocks.DECOY_SPEAKER.get()));
            // The cells at (-55, 0) and (0, -100) lie about 55 and 100 blocks from the speaker,
            // one inside the 64-block range and one outside it.
            DwellerEntity near = cagedDweller(-55, 0);   // out of the player's reach, in the noise's
            DwellerEntity far = cagedDweller(0, -100);
            server.tick(5);
            // An empty hand, so the next use acts on the speaker itself instead of using an item
            // on it.
            hold(p, null, 0);
            useOn(p, 0, 64, 0, Direction.UP);
            server.tick(25);
            // 25 ticks after switching on, only the Dweller inside the range has moved to
            // INVESTIGATE.
            assertEquals(DwellerEntity.State.INVESTIGATE, near.getDwellerState());
            assertEquals(DwellerEntity.State.LURK, far.getDwellerState());
            // Brings the run to 95 ticks after switching on, close to the 100 ticks that 5 seconds
            // of chatter last.
            server.tick(70);
            DwellerEntity late = cagedDweller(55, 0);    // comes after the last chatter
            server.tick(60);
            // The late Dweller at (55, 0) is also about 55 blocks off, inside the range, so its
            // staying in LURK comes from the chatter having stopped, not from distance.
            assertEquals(DwellerEntity.State.LURK, late.getDwellerState());
            // Five decoy sounds for DECOY_SECONDS of 5, one per configured second, and LEFT back
            // at 0 once the chatter has run out.
            assertEquals(5, played(ModSounds.DECOY.get()));
            assertEquals(0, level.getBlockState(speaker).getValue(DecoySpeakerBlock.LEFT));
        } finally {
            DwellerConfig.DECOY_SECONDS.set(45);
            DwellerConfig.DECOY_NOISE_RANGE.set(44);
        }
    }

    @Test
    void wardTotemProtectsItsRadiusUntilBrokenAlsoAfterRestarts() {
        // The floor reaches x 4 so the totem can stand at (3, 64, 0).
        fill(-2, 63, -2, 4, 63, 2, STONE);
        ServerPlayer p = join("Alex", 0.5, 64, 0.5);
        hold(p, ModItems.WARD_TOTEM.get(), 1);
        useOn(p, 3, 63, 0, Direction.UP);
        // A point 18 blocks along z from the totem is protected and one 25 blocks off is not, so
        // the radius lies between those two distances.
        Vec3 inside = new Vec3(3.5, 64, 18);
        assertTrue(Wards.isProtected(level, inside));
        assertFalse(Wards.isProtected(level, new Vec3(3.5, 64, 25)));
        // After the restart the ward still protects, so it does not depend on anything held only
        // since the placement.
        restart();
        assertTrue(Wards.isProtected(level, inside));
        BlockPos totem = new BlockPos(3, 64, 0);
        level.setBlock(totem, ModBlocks.WARD_TOTEM.get().defaultBlockState(), 3);   // the stand-in keeps no blocks
        p = join("Alex", 0.5, 64, 0.5);
        // Breaking the totem through the game mode ends the protection, and the second restart
        // shows the removal is kept as well.
        assertTrue(p.gameMode.destroyBlock(totem));
        assertFalse(Wards.isProtected(level, inside));
        restart();
        assertFalse(Wards.isProtected(level, inside));
    }

    @Test
    void thrownFlareSticksLightsAndBurnsOut() {
        // A five-second burn; the finally block puts 45 back.
        DwellerConfig.FLARE_SECONDS.set(5);
        try {
            fill(-3, 63, -3, 3, 63, 12, STONE);
            ServerPlayer p = join("Alex", 0.5, 64, 0.5);
            // Pitch 40 aims the throw downward and yaw 0 faces +z, so the flare comes down on the
            // floor ahead, which runs to z 12.
            p.setXRot(40);
            ItemStack flares = hold(p, ModItems.FLARE.get(), 2);
            // Throwing uses one of the two flares.
            p.gameMode.useItem(p, level, flares, MAIN);
            assertEquals(1, flares.getCount());
            server.tick(30);
            FlareEntity flare = all(FlareEntity.class).get(0);
            Vec3 at = flare.position();
            assertTrue(flare.isBurning());
            assertTrue(at.z > 1 && at.y < 65.5, "landed ahead on the floor: " + at);
            assertTrue(level.getBlockState(flare.blockPosition()).is(Blocks.LIGHT));
            // A point 5 blocks east of the flare counts as protected, so a burning flare wards the
            // ground around it.
            assertTrue(Wards.isProtected(level, at.add(5, 0, 0)));
            server.tick(20);
            // Twenty ticks later it has not moved: it stays where it landed.
            assertEquals(at, flare.position());
            // Its chunk unloads and loads again while it burns.
            CompoundTag saved = flare.saveWithoutId(new CompoundTag());
            // The new entity starts only from the saved tag, so whatever is left of the burn must
            // travel in that tag.
            flare.setRemoved(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            FlareEntity reloaded = ModEntities.FLARE.get().create(level);
            reloaded.load(saved);
            level.addFreshEntity(reloaded);
            // 80 ticks is 4 seconds, under the 5-second burn, so the flare is gone only because
            // the 50 ticks it had already burned carried over through the tag; its light block
            // goes with it.
            server.tick(80);
            assertTrue(all(FlareEntity.class).isEmpty());
            assertTrue(level.getBlockState(BlockPos.containing(at)).isAir());
        } finally {
            DwellerConfig.FLARE_SECONDS.set(45);
        }
    }

    @Test
    void thrownSoundGrenadeLandsAndLuresADwellerInRange() {
        fill(-3, 63, -3, 3, 63, 12, STONE);
        ServerPlayer p = join("Alex", 0.5, 64, 0.5);
        p.setXRot(40);
        // The cell at (-55, 4) is meant to be within the noise's range of where the grenade lands
        // a few blocks ahead of the player, while the one at (0, -120) is far outside it.
        DwellerEntity near = cagedDweller(-55, 4);
        DwellerEntity far = cagedDweller(0, -120);
        ItemStack grenades = hold(p, ModItems.SOUND_GRENADE.get(), 1);
        // The stack holds a single grenade, so the throw leaves the hand empty.
        p.gameMode.useItem(p, level, grenades, MAIN);
        assertTrue(p.getMainHandItem().isEmpty());
        server.tick(30);
        SoundGrenadeEntity grenade = all(SoundGrenadeEntity.class).get(0);
        // After 30 ticks the grenade has stopped with zero motion and gone off once, heard as one
        // explosion sound.
        assertEquals(Vec3.ZERO, grenade.getDeltaMovement());
        assertEquals(1, played(SoundEvents.GENERIC_EXPLODE.value()));
        assertEquals(DwellerEntity.State.INVESTIGATE, near.getDwellerState());
        assertEquals(DwellerEntity.State.LURK, far.getDwellerState());
        // GRENADE_SECONDS is in seconds, multiplied by 20 ticks per second; after that long the
        // grenade entity has gone.
        server.tick(DwellerConfig.GRENADE_SECONDS.get() * 20);
        assertTrue(all(SoundGrenadeEntity.class).isEmpty());
    }

    @Test
    void fakeCorpseLaysADecoyOfThePlayerAndAHitGivesItBack() {
        fill(-2, 63, -2, 4, 63, 2, STONE);
        ServerPlayer p = join("Alex", 0.5, 64, 0.5);
        ItemStack fakes = hold(p, ModItems.FAKE_CORPSE.get(), 2);
        // Placed on top of (3, 63, 0), the decoy lies at the centre of the block above, (3.5, 64,
        // 0.5), and one of the two fake corpses is used.
        useOn(p, 3, 63, 0, Direction.UP);
        assertEquals(1, fakes.getCount());
        CorpseEntity decoy = all(CorpseEntity.class).get(0);
        assertTrue(decoy.isDecoy());
        assertEquals(p.getUUID(), decoy.getOwnerId().orElseThrow());
        assertEquals("Alex", decoy.getCustomName().getString());
        assertEquals(new Vec3(3.5, 64, 0.5), decoy.position());
        // A single hit removes the decoy and drops exactly one item entity, the fake corpse given
        // back.
        p.attack(decoy);
        assertTrue(decoy.isRemoved());
        List<ItemEntity> drops = all(ItemEntity.class);
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(ModItems.FAKE_CORPSE.get()));
    }

    @Test
    void prostheticsRestoreOneLostLimbOnOneselfAndOnAnother() {
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        // Sam stands one block east of Alex, close enough for Alex to interact with Sam directly.
        ServerPlayer sam = join("Sam", 1.5, 64, 0.5);
        ItemStack leg = hold(alex, ModItems.PROSTHETIC_LEG.get(), 1);
        // With no lost leg on either player, neither the use on oneself, nor the use on Sam, nor
        // 70 ticks of waiting takes the leg from the stack.
        alex.gameMode.useItem(alex, level, leg, MAIN);       // no lost leg: nothing
        alex.interactOn(sam, MAIN);
        server.tick(70);
        assertEquals(1, leg.getCount());
        ModEffects.loseLeg(sam, HumanoidArm.RIGHT);
        ModEffects.loseLeg(sam, HumanoidArm.LEFT);
        // With both legs lost, one fitting restores one leg, so the count goes from 2 to 1. The
        // check follows interactOn with no ticks between, so fitting another player takes effect
        // at once.
        alex.interactOn(sam, MAIN);
        assertEquals(1, ModEffects.lostLegCount(sam));
        assertTrue(alex.getMainHandItem().isEmpty());
        assertTrue(text(sam.messages).endsWith("\nAlex fitted you with a prosthetic leg."));

        ModEffects.loseArm(alex, HumanoidArm.LEFT);           // the main hand is still there
        ItemStack arm = hold(alex, ModItems.PROSTHETIC_ARM.get(), 1);
        // Fitting oneself takes time: one arm is still lost after 50 ticks and none after 65, so
        // the strap-on finishes between 2.5 and 3.25 seconds.
        alex.gameMode.useItem(alex, level, arm, MAIN);
        server.tick(50);
        assertEquals(1, ModEffects.lostArmCount(alex));        // still strapping it on
        server.tick(15);
        assertEquals(0, ModEffects.lostArmCount(alex));
        assertTrue(alex.getMainHandItem().isEmpty());
        assertEquals("You strap on a prosthetic arm.", text(alex.actionBar));
    }

    @Test
    void bearTrapHurtsAndSlowsAWalkerNotASneakerAndSneakUseRearmsIt() {
        // The floor runs to z 12 so players can walk past the trap at z 3.
        fill(-2, 63, -2, 2, 63, 12, STONE);
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        hold(alex, ModItems.BEAR_TRAP.get(), 1);
        useOn(alex, 0, 63, 3, Direction.UP);
        BlockPos trap = new BlockPos(0, 64, 3);
        ServerPlayer sam = join("Sam", 0.5, 64, 1.5);
        // Sam sneaks, faces +z with yaw 0 and presses forward through zza for 60 ticks from z 1.5,
        // crossing the trap's block at z 3.
        sam.setShiftKeyDown(true);
        sam.setYRot(0);
        sam.zza = 1;
        server.tick(60);
        sam.zza = 0;
        // Sam ends past z 3.5, so Sam crossed the trap's block, yet it stayed armed and Sam kept
        // the full 20 health.
        assertTrue(sam.getZ() > 3.5, "walked onto it: " + sam.getZ());
        assertTrue(level.getBlockState(trap).getValue(BearTrapBlock.ARMED));
        assertEquals(20, sam.getHealth());
        alex.setYRot(0);
        // Alex walks the same line without sneaking.
        alex.zza = 1;
        server.tick(30);
        assertFalse(level.getBlockState(trap).getValue(BearTrapBlock.ARMED));
        // The bound of 18 leaves a margin under the expected drop of 4 from 20.
        assertTrue(alex.getHealth() < 18, "hurt by 4: " + alex.getHealth());
        assertTrue(alex.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        alex.zza = 0;
        useOn(alex, 0, 64, 3, Direction.UP);                  // not sneaking: nothing
        assertFalse(level.getBlockState(trap).getValue(BearTrapBlock.ARMED));
        alex.setShiftKeyDown(true);
        useOn(alex, 0, 64, 3, Direction.UP);
        assertTrue(level.getBlockState(trap).getValue(BearTrapBlock.ARMED));
        assertEquals("Bear trap armed", text(alex.actionBar));
    }

    @Test
    void bloodClawMarksAndFootprintsPopOffWithoutTheirFloorOrWall() {
        fill(-2, 63, -2, 2, 63, 2, STONE);
        // Stone at (0, 65, -1) is set further down; this block sits under it at y 64.
        level.setBlock(new BlockPos(0, 64, -1), STONE, 3);
        BlockPos blood = new BlockPos(0, 64, 0);
        BlockPos print = new BlockPos(1, 64, 0);
        BlockPos claw = new BlockPos(0, 65, 0);
        level.setBlock(blood, ModBlocks.BLOOD.get().defaultBlockState(), 3);
        level.setBlock(print, ModBlocks.FOOTPRINT.get().defaultBlockState(), 3);
        // FACING SOUTH on marks at (0, 65, 0), with their wall at (0, 65, -1) to the north: the
        // marks face away from the block they hang on.
        level.setBlock(claw, ModBlocks.CLAW_MARKS.get().defaultBlockState()
                .setValue(ClawMarksBlock.FACING, Direction.SOUTH), 3);
        level.setBlock(new BlockPos(0, 65, -1), STONE, 3);
        ServerPlayer p = join("Alex", 0.5, 64, 2.5);
        p.gameMode.destroyBlock(new BlockPos(0, 65, -1));     // the wall
        assertTrue(level.getBlockState(claw).isAir());
        // Breaking the floor under each of the other two marks removes them as well.
        p.gameMode.destroyBlock(blood.below());
        p.gameMode.destroyBlock(print.below());
        assertTrue(level.getBlockState(blood).isAir());
        assertTrue(level.getBlockState(print).isAir());
    }

    @Test
    void marksFadeOnRandomTicksEachAtItsOwnChance() {
        RandomSource.setHostSeed(7);
        restart();
        // 4096 random ticks per 16 by 16 by 16 section per tick works out to about one per block
        // per tick, so over 20 ticks each mark gets many chances to fade.
        level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(4096, server);
        // A floor from x 0 to 2 at y 1 for the marks at y 2.
        fill(0, 1, 0, 2, 1, 0, STONE);
        level.setBlock(new BlockPos(1, 2, 1), STONE, 3);   // the wall behind the claw marks
        Block[] marks = {ModBlocks.BLOOD.get(), ModBlocks.CLAW_MARKS.get(), ModBlocks.FOOTPRINT.get()};
        for (int i = 0; i < 3; i++) {
            BlockState s = marks[i].defaultBlockState();
            // Blood at x 0, claw marks at x 1 facing north with their wall at (1, 2, 1) to the
            // south, footprints at x 2.
            level.setBlock(new BlockPos(i, 2, 0), i == 1 ? s.setValue(ClawMarksBlock.FACING, Direction.NORTH) : s, 3);
        }
        try {
            // At chance 0 none of the three fades during 20 ticks.
            DwellerConfig.BLOOD_DECAL_FADE_CHANCE.set(0.0);
            DwellerConfig.SIGNS_FADE_CHANCE.set(0.0);
            DwellerConfig.TRACKS_FADE_CHANCE.set(0.0);
            server.tick(20);
            for (int i = 0; i < 3; i++) {
                assertTrue(level.getBlockState(new BlockPos(i, 2, 0)).is(marks[i]), "0 = never: " + i);
            }
            // Only the claw marks follow SIGNS_FADE_CHANCE; blood and footprints stay at 0, so
            // only x 1 clears.
            DwellerConfig.SIGNS_FADE_CHANCE.set(1.0);
            server.tick(20);
            assertTrue(level.getBlockState(new BlockPos(1, 2, 0)).isAir());
            assertTrue(level.getBlockState(new BlockPos(0, 2, 0)).is(marks[0]));
            assertTrue(level.getBlockState(new BlockPos(2, 2, 0)).is(marks[2]));
            // Blood and footprints each clear under their own chance.
            DwellerConfig.BLOOD_DECAL_FADE_CHANCE.set(1.0);
            DwellerConfig.TRACKS_FADE_CHANCE.set(1.0);
            server.tick(20);
            assertTrue(level.getBlockState(new BlockPos(0, 2, 0)).isAir());
            assertTrue(level.getBlockState(new BlockPos(2, 2, 0)).isAir());
        } finally {
            // The finally block sets these three values whether or not the assertions pass.
            DwellerConfig.BLOOD_DECAL_FADE_CHANCE.set(1.0);
            DwellerConfig.SIGNS_FADE_CHANCE.set(0.04);
            DwellerConfig.TRACKS_FADE_CHANCE.set(0.25);
        }
    }

    @Test
    void stumpLayerBakesThePartsOfPlayersAndCorpses() {
        // Bakes the stump layer definition into a model root and builds both layers on it with no
        // parent renderer. The test has no assertions, so it passes as long as neither constructor
        // throws on this root.
        ModelPart root = StumpLayer.createLayer().bakeRoot();
        new PlayerStumpLayer(null, root);                      // shoulder_stump, hip_stump
        new StumpLayer(null, root);                            // shoulder_stump, neck_stump
    }
}
