/*
 * Defines every setting of the mod as one NeoForge ModConfigSpec. Each public static final field
 * is a typed handle (boolean, int, double, string or string list), and its key, default, allowed
 * range or values and file comment are all fixed in the single static initializer. That
 * initializer drives one Builder through named sections with push and pop. A key's stored path is
 * therefore its section plus its key name; the grouping of the field declarations does not decide
 * where a key lands. SPEC is built only after the last section closes, so every handle belongs to
 * it.
 */
package dev.belbero;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Every knob of the mod lives here.
 */
public final class DwellerConfig {

    /**
     * The frozen tree returned by b.build() at the very end of the static block. The handles below
     * belong to it, and they only reflect a file once a config registered with this spec has been
     * loaded.
     */
    public static final ModConfigSpec SPEC;

    // ===== spawning =====
    public static final ModConfigSpec.BooleanValue SPAWNING_ENABLED;
    /**
     * Stored as spawning.checkIntervalSeconds. The same leaf name appears again under haunts and
     * mimic; that only works because each is defined inside its own pushed section.
     */
    public static final ModConfigSpec.IntValue SPAWN_CHECK_SECONDS;
    /**
     * Stored as spawning.chancePerCheck, a leaf name shared with the haunts and mimic sections in
     * the same way.
     */
    public static final ModConfigSpec.DoubleValue SPAWN_CHANCE;
    /**
     * Stored under the key maxNearPlayer, not a name derived from the field. The file only knows
     * the key string, so renaming the field changes nothing on disk. Renaming the key means a
     * value saved under the old key is no longer read.
     */
    public static final ModConfigSpec.IntValue MAX_PER_PLAYER_AREA;
    public static final ModConfigSpec.IntValue MAX_PER_DIMENSION;
    public static final ModConfigSpec.IntValue MIN_SPAWN_DISTANCE;
    public static final ModConfigSpec.IntValue MAX_SPAWN_DISTANCE;
    public static final ModConfigSpec.IntValue SPAWN_MAX_Y;
    public static final ModConfigSpec.IntValue SPAWN_MAX_BLOCK_LIGHT;
    /**
     * Stored as cooldownAfterFeedingSeconds, so the key, unlike the field name, says what starts
     * the cooldown.
     */
    public static final ModConfigSpec.IntValue SPAWN_COOLDOWN_SECONDS;
    /**
     * Stored as allowInNether.
     */
    public static final ModConfigSpec.BooleanValue SPAWN_IN_NETHER;

    // ===== stats =====
    public static final ModConfigSpec.DoubleValue MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue HUNT_SPEED_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue CARRY_SPEED_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue MELEE_DAMAGE;
    /**
     * Stored as targetCreativePlayers in the stats section.
     */
    public static final ModConfigSpec.BooleanValue TARGET_CREATIVE_PLAYERS;

    // ===== senses =====
    public static final ModConfigSpec.IntValue SIGHT_RANGE;
    public static final ModConfigSpec.IntValue SNEAKING_SIGHT_RANGE;
    public static final ModConfigSpec.IntValue HUNT_TRIGGER_DISTANCE;
    public static final ModConfigSpec.IntValue CHAT_HEARING_RANGE;
    public static final ModConfigSpec.IntValue BLOCK_BREAK_RANGE;
    public static final ModConfigSpec.IntValue BLOCK_PLACE_RANGE;
    public static final ModConfigSpec.IntValue SPRINT_RANGE;
    public static final ModConfigSpec.IntValue WALK_RANGE;
    public static final ModConfigSpec.IntValue SNEAK_RANGE;
    public static final ModConfigSpec.IntValue JUMP_RANGE;
    public static final ModConfigSpec.IntValue EXPLOSION_RANGE;
    /**
     * Stored as rushSilentPlayersAfterSeconds, so searching the file for the field name finds
     * nothing.
     */
    public static final ModConfigSpec.IntValue ATTACK_SILENT_PLAYERS_AFTER_SECONDS;
    public static final ModConfigSpec.IntValue LOSE_INTEREST_SECONDS;

    // ===== grab / carry =====
    public static final ModConfigSpec.BooleanValue GRAB_ENABLED;
    public static final ModConfigSpec.IntValue CARRY_SECONDS;
    public static final ModConfigSpec.IntValue CARRY_MIN_DISTANCE;
    public static final ModConfigSpec.BooleanValue BLIND_WHILE_CARRIED;
    /**
     * Stored as sneakPressesToEscape.
     */
    public static final ModConfigSpec.IntValue STRUGGLES_TO_ESCAPE;
    public static final ModConfigSpec.DoubleValue DAMAGE_TO_DROP_VICTIM;
    public static final ModConfigSpec.IntValue GRAB_COOLDOWN_AFTER_ESCAPE_SECONDS;
    public static final ModConfigSpec.IntValue FEED_SECONDS;

    /**
     * Declared apart from the other grab fields but defined inside the grab section, right after
     * carryMinDistance. The file therefore lists it there.
     */
    public static final ModConfigSpec.BooleanValue VICTIM_SCREAMS;
    public static final ModConfigSpec.IntValue SCREAM_INTERVAL_SECONDS;

    // ===== carry style weights (relative) =====
    public static final ModConfigSpec.IntValue WEIGHT_CRADLE;
    /**
     * The four carry-style weights have no section of their own. They are defined while grab is
     * still pushed, so their paths are grab.weightCradle, grab.weightShoulders and so on.
     */
    public static final ModConfigSpec.IntValue WEIGHT_SHOULDERS;
    public static final ModConfigSpec.IntValue WEIGHT_DRAG_ARMS;
    public static final ModConfigSpec.IntValue WEIGHT_DRAG_ANKLES;

    // ===== outcomes =====
    public static final ModConfigSpec.IntValue WEIGHT_KILL;
    /**
     * The outcome fields are defined in a different order from their declaration: weightLoseLeg
     * and healthLeftAfterLegLoss come before weightMaul. Only the file layout follows the define
     * order.
     */
    public static final ModConfigSpec.IntValue WEIGHT_LOSE_ARM;
    public static final ModConfigSpec.IntValue WEIGHT_MAUL;
    public static final ModConfigSpec.IntValue WEIGHT_LOSE_LEG;
    public static final ModConfigSpec.DoubleValue HEALTH_LEFT_AFTER_LEG_LOSS;
    public static final ModConfigSpec.DoubleValue HEALTH_LEFT_AFTER_ARM_LOSS;
    public static final ModConfigSpec.DoubleValue HEALTH_LEFT_AFTER_MAUL;
    public static final ModConfigSpec.BooleanValue DROP_ITEM_OF_LOST_ARM;
    public static final ModConfigSpec.BooleanValue LEAVE_CORPSE;
    public static final ModConfigSpec.IntValue CORPSE_LIFETIME_SECONDS;
    public static final ModConfigSpec.BooleanValue FLEE_AFTER_FEEDING;
    public static final ModConfigSpec.BooleanValue DESPAWN_AFTER_FEEDING;

    // ===== bleeding =====
    public static final ModConfigSpec.BooleanValue BLEEDING_ENABLED;
    /**
     * This bleeding group, together with its master switch above, is stored under the wounds
     * section. The switch is wounds.bleeding, not wounds.enabled.
     */
    public static final ModConfigSpec.IntValue BLEEDING_INTERVAL_SECONDS;
    public static final ModConfigSpec.DoubleValue BLEEDING_MIN_HEALTH;
    public static final ModConfigSpec.BooleanValue BLEEDING_BLOCKS_REGEN;
    public static final ModConfigSpec.BooleanValue BLEED_AFTER_ATTACK;
    public static final ModConfigSpec.BooleanValue LEG_LOSS_CRAWLS;

    // ===== haunts =====
    public static final ModConfigSpec.BooleanValue HAUNTS_ENABLED;
    /**
     * Stored as haunts.nightOnly, with no comment in the file because no comment call precedes its
     * define.
     */
    public static final ModConfigSpec.BooleanValue HAUNTS_NIGHT_ONLY;
    public static final ModConfigSpec.IntValue HAUNT_CHECK_SECONDS;
    public static final ModConfigSpec.DoubleValue HAUNT_CHANCE;
    public static final ModConfigSpec.IntValue HAUNT_COOLDOWN_MINUTES;
    public static final ModConfigSpec.IntValue WEIGHT_HAUNT_WINDOW;
    public static final ModConfigSpec.IntValue WEIGHT_HAUNT_KNOCK;
    public static final ModConfigSpec.IntValue WEIGHT_HAUNT_SCRATCH;
    public static final ModConfigSpec.IntValue WEIGHT_HAUNT_STEPS;
    public static final ModConfigSpec.IntValue WATCHER_LIFETIME_SECONDS;

    // ===== extras =====
    public static final ModConfigSpec.BooleanValue OPENS_DOORS;
    /**
     * Although the declarations group it with the extras, OPENS_DOORS above is defined inside the
     * haunts section, so its path is haunts.opensDoors. This switch and the screen-effect switches
     * that follow live in the fear section.
     */
    public static final ModConfigSpec.BooleanValue DARKNESS_PULSE;
    public static final ModConfigSpec.BooleanValue TUNNEL_VISION;
    public static final ModConfigSpec.BooleanValue GRAB_SCREAMER;
    public static final ModConfigSpec.BooleanValue SCREAMER_FLASH;
    public static final ModConfigSpec.BooleanValue SUDDEN_SILENCE;
    public static final ModConfigSpec.BooleanValue HEARTBEAT_ACCELERATES;
    public static final ModConfigSpec.BooleanValue WHISPER_NAME;
    public static final ModConfigSpec.IntValue WHISPER_INTERVAL_SECONDS;
    /**
     * The hanging fields, from here down to FRIEND_CARRY_SLOWS, are all stored under the hanging
     * section, with short keys such as enabled, chance and weightHook.
     */
    public static final ModConfigSpec.BooleanValue HANG_ENABLED;
    public static final ModConfigSpec.DoubleValue HANG_CHANCE;
    public static final ModConfigSpec.IntValue WEIGHT_HANG_HOOK;
    public static final ModConfigSpec.IntValue WEIGHT_HANG_NOOSE;
    public static final ModConfigSpec.IntValue WEIGHT_HANG_WRISTS;
    public static final ModConfigSpec.IntValue WEIGHT_HANG_ANKLES;
    public static final ModConfigSpec.DoubleValue HANG_LIMB_CHANCE;
    public static final ModConfigSpec.DoubleValue HANG_ALL_LIMBS_CHANCE;
    public static final ModConfigSpec.IntValue HANG_SELF_PRESSES;
    public static final ModConfigSpec.IntValue HANG_HELPER_PRESSES;
    public static final ModConfigSpec.DoubleValue HANG_DECAY_PER_SECOND;
    public static final ModConfigSpec.IntValue NOOSE_FADE_SECONDS;
    public static final ModConfigSpec.BooleanValue NOOSE_KILLS;
    public static final ModConfigSpec.IntValue HELP_COOLDOWN_SECONDS;
    public static final ModConfigSpec.IntValue HELP_MESSAGE_RANGE;
    public static final ModConfigSpec.BooleanValue HELP_ATTRACTS_DWELLER;
    public static final ModConfigSpec.IntValue HELP_NOISE_RANGE;
    public static final ModConfigSpec.BooleanValue FRIEND_CARRY_ENABLED;
    public static final ModConfigSpec.BooleanValue FRIEND_CARRY_SLOWS;
    /**
     * A string handle rather than an enum. Only the six strings listed at its define pass
     * validation.
     */
    public static final ModConfigSpec.ConfigValue<String> DIFFICULTY_PRESET;
    /**
     * Both lists are stored under compat and hold plain strings. Their element validator checks
     * only the type.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DISABLED_DIMENSIONS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DOORS_NEVER_OPENED;
    /**
     * Stored as rescue.alert. KICK_ENABLED and TOOLS_HELP below sit in the same rescue section as
     * rescue.kick and rescue.toolsHelp.
     */
    public static final ModConfigSpec.BooleanValue ALERT_ENABLED;
    public static final ModConfigSpec.IntValue ALERT_RANGE;
    public static final ModConfigSpec.BooleanValue ALERT_BOSS_BAR;
    public static final ModConfigSpec.BooleanValue KICK_ENABLED;
    public static final ModConfigSpec.BooleanValue TOOLS_HELP;

    /**
     * The gear values, from here to SALT_BLOCKS_PATH, all live in the gear section.
     */
    public static final ModConfigSpec.IntValue DECOY_SECONDS;
    public static final ModConfigSpec.IntValue DECOY_NOISE_RANGE;
    public static final ModConfigSpec.IntValue GRENADE_NOISE_RANGE;
    public static final ModConfigSpec.IntValue GRENADE_SECONDS;
    public static final ModConfigSpec.IntValue FLARE_SECONDS;
    public static final ModConfigSpec.IntValue FLARE_REPEL_RADIUS;
    public static final ModConfigSpec.IntValue WARD_RADIUS;
    public static final ModConfigSpec.DoubleValue TRAP_DAMAGE;
    public static final ModConfigSpec.IntValue TRAP_STUN_SECONDS;
    /**
     * Stored as trapHurtsOthers, so the key's wording is broader than the field name's.
     */
    public static final ModConfigSpec.BooleanValue TRAP_HURTS_PLAYERS;
    public static final ModConfigSpec.BooleanValue SALT_BLOCKS_PATH;

    /**
     * The signs group is stored under the signs section. The master switch there is signs.enabled,
     * and the footprint switch is signs.tracks.
     */
    public static final ModConfigSpec.BooleanValue SIGNS_ENABLED;
    public static final ModConfigSpec.BooleanValue SIGNS_BEFORE_SPAWN;
    public static final ModConfigSpec.DoubleValue SIGNS_BEFORE_SPAWN_CHANCE;
    public static final ModConfigSpec.IntValue SIGNS_CLAW_COUNT;
    public static final ModConfigSpec.IntValue SIGNS_BLOOD_COUNT;
    public static final ModConfigSpec.IntValue SIGNS_DELAY_SECONDS;
    public static final ModConfigSpec.BooleanValue TRACKS_ENABLED;
    public static final ModConfigSpec.DoubleValue SIGNS_FADE_CHANCE;
    public static final ModConfigSpec.DoubleValue TRACKS_FADE_CHANCE;
    /**
     * Stored as scratchesWalls.
     */
    public static final ModConfigSpec.BooleanValue SIGNS_NEAR_DWELLER;

    /**
     * Lights values live under the lights section. The two list handles are the keys snuffable and
     * neverTouch.
     */
    public static final ModConfigSpec.BooleanValue LIGHTS_ENABLED;
    public static final ModConfigSpec.IntValue LIGHTS_RADIUS;
    public static final ModConfigSpec.BooleanValue LIGHTS_FLICKER_WHEN_LURKING;
    public static final ModConfigSpec.IntValue LIGHTS_RESTORE_SECONDS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> LIGHTS_BLOCKS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> LIGHTS_NEVER_TOUCH;

    /**
     * The HOAX fields are stored under the falseAlarms section, so the field prefix and the
     * section name differ.
     */
    public static final ModConfigSpec.BooleanValue HOAX_ENABLED;
    public static final ModConfigSpec.DoubleValue HOAX_CAVE_CHANCE;
    public static final ModConfigSpec.DoubleValue HOAX_DISTANT_CHANCE;
    public static final ModConfigSpec.IntValue HOAX_VANISH_DISTANCE;
    public static final ModConfigSpec.IntValue HOAX_LIFETIME_SECONDS;
    public static final ModConfigSpec.IntValue HOAX_STARE_SECONDS;

    /**
     * Mimic values live under the mimic section. Its minDistance, maxDistance,
     * checkIntervalSeconds and chancePerCheck reuse leaf names from spawning.
     */
    public static final ModConfigSpec.BooleanValue MIMIC_ENABLED;
    public static final ModConfigSpec.BooleanValue MIMIC_VOICE;
    public static final ModConfigSpec.BooleanValue MIMIC_SOUNDS;
    public static final ModConfigSpec.BooleanValue MIMIC_CHAT;
    public static final ModConfigSpec.BooleanValue MIMIC_OWN_VOICE;
    /**
     * Stored as imitateOnlyIfFartherThan.
     */
    public static final ModConfigSpec.IntValue MIMIC_OWNER_MIN_DISTANCE;
    public static final ModConfigSpec.IntValue MIMIC_CLIP_MEMORY_MINUTES;
    public static final ModConfigSpec.IntValue MIMIC_CHECK_SECONDS;
    public static final ModConfigSpec.DoubleValue MIMIC_CHANCE;
    public static final ModConfigSpec.IntValue MIMIC_MIN_DISTANCE;
    public static final ModConfigSpec.IntValue MIMIC_MAX_DISTANCE;
    public static final ModConfigSpec.BooleanValue MIMIC_AMBUSH;
    public static final ModConfigSpec.IntValue WEIGHT_MIMIC_VOICE;
    public static final ModConfigSpec.IntValue WEIGHT_MIMIC_STEPS;
    public static final ModConfigSpec.IntValue WEIGHT_MIMIC_DOOR;
    public static final ModConfigSpec.IntValue WEIGHT_MIMIC_CHAT;

    /**
     * The blood section defines these in the order enabled, amount, decals, decalFadeChance, so
     * the file order differs from the declaration order here.
     */
    public static final ModConfigSpec.BooleanValue BLOOD_DECALS;
    public static final ModConfigSpec.DoubleValue BLOOD_DECAL_FADE_CHANCE;
    public static final ModConfigSpec.BooleanValue BLOOD_ENABLED;
    public static final ModConfigSpec.DoubleValue BLOOD_AMOUNT;

    /**
     * Healing values live under the healing section. Each key equals the field's meaning in camel
     * case, e.g. selfHealSeconds.
     */
    public static final ModConfigSpec.BooleanValue SELF_HEAL_ENABLED;
    public static final ModConfigSpec.IntValue SELF_HEAL_SECONDS;
    public static final ModConfigSpec.BooleanValue SELF_HEAL_MAKES_NOISE;
    public static final ModConfigSpec.IntValue SELF_HEAL_NOISE_RANGE;
    public static final ModConfigSpec.IntValue SELF_HEAL_NOISE_INTERVAL_SECONDS;
    public static final ModConfigSpec.DoubleValue BANDAGE_HEAL;

    /**
     * Voice values live under the voicechat section. The master switch there is voicechat.enabled.
     */
    public static final ModConfigSpec.BooleanValue VOICE_CHAT_ENABLED;
    public static final ModConfigSpec.IntValue VOICE_MIN_RANGE;
    public static final ModConfigSpec.IntValue VOICE_MAX_RANGE;
    public static final ModConfigSpec.IntValue VOICE_WHISPER_RANGE;
    public static final ModConfigSpec.IntValue VOICE_QUIET_DB;
    public static final ModConfigSpec.IntValue VOICE_LOUD_DB;
    public static final ModConfigSpec.BooleanValue VOICE_MUTED_WHILE_CARRIED;

    // ===== audio =====
    public static final ModConfigSpec.DoubleValue FOOTSTEP_VOLUME;
    /**
     * Stored as audio.heartbeat. The audio section has no comment of its own because push is
     * called without a preceding comment.
     */
    public static final ModConfigSpec.BooleanValue HEARTBEAT_ENABLED;

    static {
        // One builder carries every section. Its comment text attaches only to the next define or
        // push, so an entry defined without a comment call before it (for example maxHealth or
        // blockBreakRange) is written to the file bare.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Push opens the spawning section. Every define until the matching pop gets a spawning
        // prefix in its stored path.
        b.comment("Where and how often the Dweller shows up.").push("spawning");
        // A boolean define has no range, so the only check on a file value is its type.
        SPAWNING_ENABLED = b.comment("Master switch for natural appearances. Spawn eggs and /summon always work.")
                .define("enabled", true);
        // Range 1 to 3600 seconds, i.e. up to one hour between checks. Zero is outside the range,
        // so the interval is at least one second.
        SPAWN_CHECK_SECONDS = b.comment("Every this many seconds the game rolls a spawn attempt for each player.")
                .defineInRange("checkIntervalSeconds", 30, 1, 3600);
        // At the defaults, a 0.10 chance rolled every 30 seconds averages ten rolls, and ten rolls
        // are 300 seconds. That is where the five-minute figure in the file text comes from.
        SPAWN_CHANCE = b.comment("Chance (0-1) that a roll actually tries to spawn a Dweller. 0.1 = about once every 5 minutes underground.")
                .defineInRange("chancePerCheck", 0.10, 0.0, 1.0);
        // Both caps have a lower bound of 1, so neither can be set to zero. maxNearPlayer allows
        // up to 10, and maxPerDimension allows up to 50.
        MAX_PER_PLAYER_AREA = b.comment("Max Dwellers within 100 blocks of a player.").defineInRange("maxNearPlayer", 1, 1, 10);
        MAX_PER_DIMENSION = b.comment("Max Dwellers alive in a dimension.").defineInRange("maxPerDimension", 3, 1, 50);
        // Each distance has its own range, 8 to 128 and 16 to 128. Nothing in the spec compares
        // the two, so keeping minDistance below maxDistance is left to whoever edits the file.
        MIN_SPAWN_DISTANCE = b.comment("Minimum distance from the player it can appear at.").defineInRange("minDistance", 24, 8, 128);
        MAX_SPAWN_DISTANCE = b.comment("Maximum distance from the player it can appear at.").defineInRange("maxDistance", 48, 16, 128);
        // The range -64 to 320 matches the vanilla Overworld build limits. The default of 48
        // accepts any player at Y 48 or lower.
        SPAWN_MAX_Y = b.comment("Players must be at or below this Y level for it to appear.").defineInRange("maxY", 48, -64, 320);
        // Range 0 to 15 covers the whole vanilla light scale. At the default of 1, only block
        // light 0 or 1 meets the at-most rule in the file text.
        SPAWN_MAX_BLOCK_LIGHT = b.comment("The spawn spot must have at most this block light level (it likes the dark).")
                .defineInRange("maxBlockLight", 1, 0, 15);
        // The default of 300 seconds is five minutes. The top of the range, 86400, is a full day,
        // and 0 is allowed.
        SPAWN_COOLDOWN_SECONDS = b.comment("After a Dweller has fed on someone, no new one appears near that player for this long.")
                .defineInRange("cooldownAfterFeedingSeconds", 300, 0, 86400);
        SPAWN_IN_NETHER = b.comment("Allow appearances in the Nether too (the Overworld is always allowed).").define("allowInNether", false);
        // Pop closes spawning. Each push in this block is followed by one pop before the next
        // push; without it, the next section's keys would nest under this one, e.g.
        // spawning.stats.maxHealth.
        b.pop();

        b.comment("Raw stats.").push("stats");
        // No comment call precedes it, so the file shows maxHealth bare. The default of 80.0 is
        // forty hearts at two points per heart, and the range is 1 to 1024.
        MAX_HEALTH = b.defineInRange("maxHealth", 80.0, 1.0, 1024.0);
        // Both speed multipliers accept 0.5 to 4.0. The blocks-per-second figures exist only in
        // the file text.
        HUNT_SPEED_MULTIPLIER = b.comment("How fast it runs on all fours when hunting, relative to its walking speed. About 7 blocks/s at 1.6: a sprinting player does 5.6, sprint-jumping about 7.")
                .defineInRange("huntSpeedMultiplier", 1.6, 0.5, 4.0);
        CARRY_SPEED_MULTIPLIER = b.comment("How fast it runs while carrying someone (about 6.5 blocks/s at 1.5; a little less when dragging).")
                .defineInRange("carrySpeedMultiplier", 1.5, 0.5, 4.0);
        // The range starts at 0.0, so a plain hit can be configured to deal no damage.
        MELEE_DAMAGE = b.comment("Damage of a plain hit (used when it cannot grab, e.g. grabbing disabled or right after you escape).")
                .defineInRange("meleeDamage", 4.0, 0.0, 100.0);
        TARGET_CREATIVE_PLAYERS = b.comment("Whether it also goes after players in creative mode (it cannot hurt them anyway).")
                .define("targetCreativePlayers", false);
        b.pop();

        // Only ranges whose lower bound is 0 can follow the file advice to set them to 0.
        // sightRange (1 to 64) and huntTriggerDistance (1 to 128) cannot.
        b.comment("What the Dweller notices. Radii are in blocks. Set a range to 0 to make that action silent.")
                .push("senses");
        SIGHT_RANGE = b.comment("It spots a visible player this close.").defineInRange("sightRange", 9, 1, 64);
        SNEAKING_SIGHT_RANGE = b.comment("Same, for sneaking players.").defineInRange("sneakingSightRange", 3, 0, 64);
        HUNT_TRIGGER_DISTANCE = b.comment("When a noise comes from a player closer than this, it skips investigating and hunts them directly.")
                .defineInRange("huntTriggerDistance", 22, 1, 128);
        CHAT_HEARING_RANGE = b.comment("Written chat messages are heard this far.").defineInRange("chatRange", 48, 0, 256);
        // These hearing ranges have no file comments. Each accepts 0 to 256, and 0 is the setting
        // the section text calls silent.
        BLOCK_BREAK_RANGE = b.defineInRange("blockBreakRange", 24, 0, 256);
        BLOCK_PLACE_RANGE = b.defineInRange("blockPlaceRange", 14, 0, 256);
        SPRINT_RANGE = b.defineInRange("sprintRange", 18, 0, 256);
        WALK_RANGE = b.defineInRange("walkRange", 7, 0, 256);
        // The default of 0 is the bottom of the range, so sneaking starts out at the silent
        // setting.
        SNEAK_RANGE = b.comment("Sneaking is silent by default. Raise it if you want sneaking to carry sound too.")
                .defineInRange("sneakRange", 0, 0, 256);
        JUMP_RANGE = b.defineInRange("jumpRange", 10, 0, 256);
        EXPLOSION_RANGE = b.defineInRange("explosionRange", 64, 0, 256);
        // The default of 120 seconds is two minutes. The range allows 0, which the file text
        // defines as never, and goes up to one hour.
        ATTACK_SILENT_PLAYERS_AFTER_SECONDS = b.comment("A Dweller that has been stalking a perfectly silent player for this long finally rushes them. 0 = never.")
                .defineInRange("rushSilentPlayersAfterSeconds", 120, 0, 3600);
        // Range 1 to 300 seconds, so a hunt can never be set to last indefinitely through this
        // value.
        LOSE_INTEREST_SECONDS = b.comment("A hunting Dweller gives up after this long without seeing or hearing its prey.")
                .defineInRange("loseInterestSeconds", 12, 1, 300);
        b.pop();

        b.comment("The grab: pick up, run away, eat.").push("grab");
        GRAB_ENABLED = b.comment("If false the Dweller only claws at you.").define("enabled", true);
        // Range 2 to 180 seconds, i.e. at most three minutes of carrying.
        CARRY_SECONDS = b.comment("Maximum time it runs with a victim before it stops to feed.")
                .defineInRange("carrySeconds", 25, 2, 180);
        // The default is 130 blocks within a range of 8 to 600.
        CARRY_MIN_DISTANCE = b.comment("It tries to carry the victim at least this far away from where it grabbed them: far enough that you have to go and look for them.")
                .defineInRange("carryMinDistance", 130, 8, 600);
        VICTIM_SCREAMS = b.comment("The victim screams now and then while being carried off, so that friends can hear which way they went.")
                .define("victimScreams", true);
        // No file comment. At the defaults, a 3-second interval over a 25-second carry gives about
        // eight intervals (25 / 3 ≈ 8.3).
        SCREAM_INTERVAL_SECONDS = b.defineInRange("screamIntervalSeconds", 3, 1, 60);
        BLIND_WHILE_CARRIED = b.comment("Blindness while carried (as if its hands covered your face). Off by default: the point is to see how it carries you.")
                .define("blindWhileCarried", false);
        // One to 100 presses, with a default of 10.
        STRUGGLES_TO_ESCAPE = b.comment("Number of sneak presses needed to wriggle free.").defineInRange("sneakPressesToEscape", 10, 1, 100);
        // A double from 1.0 to 1000.0. The default of 14.0 is seven hearts of damage, and 0 is not
        // allowed.
        DAMAGE_TO_DROP_VICTIM = b.comment("Damage dealt by other players (friends!) that makes it drop its victim.")
                .defineInRange("damageToDropVictim", 14.0, 1.0, 1000.0);
        // Range 0 to 300 seconds, so the cooldown can be switched off entirely with 0.
        GRAB_COOLDOWN_AFTER_ESCAPE_SECONDS = b.comment("After somebody escapes, it cannot grab again for this long (it will still claw).")
                .defineInRange("grabCooldownAfterEscapeSeconds", 6, 0, 300);
        // One to 60 seconds, with a default of 6.
        FEED_SECONDS = b.comment("How long the feeding takes. Friends still have this time to rescue the victim.")
                .defineInRange("feedSeconds", 6, 1, 60);

        // As relative weights, the four carry-style defaults sum to 100 (25 + 20 + 30 + 25), so
        // each reads as a percent share. Raising weightCradle to 50 makes the sum 125, and the
        // cradle share becomes 50 / 125 = 40 percent. Each weight accepts 0 to 1000.
        WEIGHT_CRADLE = b.comment("Carried like a baby, face up, looking up at its face.").defineInRange("weightCradle", 25, 0, 1000);
        WEIGHT_SHOULDERS = b.comment("Lifted by the shoulders from behind, feet dangling.").defineInRange("weightShoulders", 20, 0, 1000);
        WEIGHT_DRAG_ARMS = b.comment("Dragged by the wrists along the ground, on your back, looking up at it.").defineInRange("weightDragArms", 30, 0, 1000);
        WEIGHT_DRAG_ANKLES = b.comment("Dragged by the ankles face down, arms in front, looking back at where you came from.").defineInRange("weightDragAnkles", 25, 0, 1000);
        b.pop();

        b.comment("What the meal leaves behind. The three weights are relative to each other.").push("outcomes");
        // The four outcome defaults sum to 100: kill 25, lose arm 30, lose leg 25, maul 20. For
        // example, the arm outcome holds a 30 percent share.
        WEIGHT_KILL = b.comment("Victim is killed and a headless corpse is left behind.").defineInRange("weightKill", 25, 0, 1000);
        WEIGHT_LOSE_ARM = b.comment("Victim survives but loses an arm until they die or are treated.").defineInRange("weightLoseArm", 30, 0, 1000);
        WEIGHT_LOSE_LEG = b.comment("Victim survives but loses a leg: they can only crawl, leaving a trail of blood, until they die or are treated.")
                .defineInRange("weightLoseLeg", 25, 0, 1000);
        // No file comment. The default of 5.0 is two and a half hearts, and the range 1 to 40
        // keeps at least half a heart.
        HEALTH_LEFT_AFTER_LEG_LOSS = b.defineInRange("healthLeftAfterLegLoss", 5.0, 1.0, 40.0);
        WEIGHT_MAUL = b.comment("Victim is badly mauled but keeps everything.").defineInRange("weightMaul", 20, 0, 1000);
        // The default of 6.0 is three hearts. The range is 1 to 40, as for the other health-left
        // values.
        HEALTH_LEFT_AFTER_ARM_LOSS = b.comment("Health points left after losing an arm (2 = one heart).").defineInRange("healthLeftAfterArmLoss", 6.0, 1.0, 40.0);
        // No file comment. The default of 4.0 is two hearts.
        HEALTH_LEFT_AFTER_MAUL = b.defineInRange("healthLeftAfterMaul", 4.0, 1.0, 40.0);
        DROP_ITEM_OF_LOST_ARM = b.comment("The item held in the lost arm falls to the ground.").define("dropItemOfLostArm", true);
        LEAVE_CORPSE = b.comment("Leave a (headless) corpse that looks like the victim, with their skin.").define("leaveCorpse", true);
        // The default of 600 seconds is ten minutes, and the maximum is one day. 0 is in range and
        // is the stay-forever setting in the file text.
        CORPSE_LIFETIME_SECONDS = b.comment("Corpses vanish after this long. 0 = they stay until removed with /kill.")
                .defineInRange("corpseLifetimeSeconds", 600, 0, 86400);
        FLEE_AFTER_FEEDING = b.comment("After the meal it runs away into the dark.").define("fleeAfterFeeding", true);
        DESPAWN_AFTER_FEEDING = b.comment("...and then disappears. If false it keeps stalking.").define("despawnAfterFeeding", true);
        b.pop();

        // The bleeding fields are pushed under wounds, not under a section named after them.
        b.comment("Being wounded.").push("wounds");
        BLEEDING_ENABLED = b.comment("After an attack you bleed until somebody bandages you: slowly losing health, no natural regeneration, a trail of blood.")
                .define("bleeding", true);
        // Taking the file text's half heart per interval, going from 20 health down to the 2.0
        // floor is 36 half hearts. At 12 seconds each, that is 432 seconds, about seven minutes.
        BLEEDING_INTERVAL_SECONDS = b.comment("You lose half a heart this often while bleeding.").defineInRange("bleedingIntervalSeconds", 12, 1, 600);
        // Range 0 to 20. The default of 2.0 is one heart, and 0 is the setting the file text says
        // lets bleeding kill.
        BLEEDING_MIN_HEALTH = b.comment("Bleeding alone never takes you below this health (2 = one heart). Set it to 0 to let it kill.")
                .defineInRange("bleedingMinHealth", 2.0, 0.0, 20.0);
        BLEEDING_BLOCKS_REGEN = b.comment("No natural regeneration while bleeding.").define("bleedingBlocksRegeneration", true);
        BLEED_AFTER_ATTACK = b.comment("Surviving victims (lost limb or mauled) start bleeding.").define("bleedAfterAttack", true);
        LEG_LOSS_CRAWLS = b.comment("Without a leg you can only crawl (forced crawling pose, no jumping or sprinting).").define("legLossCrawls", true);
        b.pop();

        b.comment("It does not only live in caves: at night it watches your house from outside.").push("haunts");
        HAUNTS_ENABLED = b.comment("Master switch for everything in this section (window watchers, knocking, scratching, footsteps outside).")
                .define("enabled", true);
        HAUNTS_NIGHT_ONLY = b.define("nightOnly", true);
        // Range 1 to 3600 seconds. Same leaf name as spawning's interval, kept apart by the haunts
        // section.
        HAUNT_CHECK_SECONDS = b.comment("Every this many seconds each player indoors is rolled for a haunt.").defineInRange("checkIntervalSeconds", 20, 1, 3600);
        // At 0.06 per 20-second roll, a hit comes on average every 1 / 0.06 ≈ 16.7 rolls, about
        // 333 seconds. That is close to the five-minute default cooldown.
        HAUNT_CHANCE = b.comment("Chance per roll.").defineInRange("chancePerCheck", 0.06, 0.0, 1.0);
        // Measured in minutes, unlike most timers here. The range 0 to 600 reaches ten hours.
        HAUNT_COOLDOWN_MINUTES = b.comment("Minimum time between two haunts for the same player.").defineInRange("cooldownMinutes", 5, 0, 600);
        // The haunt-type defaults sum to 100 (35 + 30 + 15 + 20), so window watching holds a 35
        // percent share.
        WEIGHT_HAUNT_WINDOW = b.comment("A Dweller stands outside a window and stares at you. Look at it for long, or look away after seeing it, and it is gone.")
                .defineInRange("weightWindow", 35, 0, 1000);
        WEIGHT_HAUNT_KNOCK = b.comment("Someone knocks on your door. When you open it nobody is there (or something is, far in the dark).").defineInRange("weightKnock", 30, 0, 1000);
        WEIGHT_HAUNT_SCRATCH = b.comment("Scratching on your window or door.").defineInRange("weightScratch", 15, 0, 1000);
        WEIGHT_HAUNT_STEPS = b.comment("Heavy iron footsteps walking around outside.").defineInRange("weightSteps", 20, 0, 1000);
        // Range 10 to 3600 seconds. Its lower bound is higher than most timers here.
        WATCHER_LIFETIME_SECONDS = b.comment("A window watcher leaves after this long at the latest.").defineInRange("watcherLifetimeSeconds", 90, 10, 3600);
        // Defined while haunts is pushed, so it is stored as haunts.opensDoors.
        OPENS_DOORS = b.comment("The Dweller can open wooden doors when it hunts you (it does not break them).").define("opensDoors", true);
        b.pop();

        // The fear section holds only booleans and one interval.
        b.comment("Screen effects while it hunts you.").push("fear");
        DARKNESS_PULSE = b.comment("The screen darkens in pulses (the Warden effect) while a Dweller is hunting you close by.").define("darknessPulse", true);
        TUNNEL_VISION = b.comment("Your field of view narrows and shakes a little when one is hunting you close by (client side).").define("tunnelVision", true);
        GRAB_SCREAMER = b.comment("A short jump scare (a face and a screech) the instant it grabs you. Client side: every player decides for themselves.")
                .define("grabScreamer", true);
        SUDDEN_SILENCE = b.comment("When a Dweller is close and aware of you the music and the ambient sounds of the world stop dead (client side).")
                .define("suddenSilence", true);
        HEARTBEAT_ACCELERATES = b.comment("While it carries you off or leaves you hanging, you hear your own heartbeat, faster and faster (client side).")
                .define("heartbeatAccelerates", true);
        WHISPER_NAME = b.comment("When it is close it whispers your name (a faint whisper and your name in the action bar).").define("whisperName", true);
        // No file comment. Range 5 to 600 seconds, default 40.
        WHISPER_INTERVAL_SECONDS = b.defineInRange("whisperIntervalSeconds", 40, 5, 600);
        // Defined last in fear, after the whisper settings, so it appears there in the file.
        SCREAMER_FLASH = b.comment("The jump scare includes a hard white/red flash. Turn off if you are sensitive to flashing images (client side).")
                .define("screamerFlash", true);
        b.pop();

        b.comment("The rarest ending: instead of eating you it carries you off and leaves you HANGING somewhere visible, wounded, for your friends to find.")
                .push("hanging");
        HANG_ENABLED = b.define("enabled", true);
        // A chance from 0 to 1 with a default of 0.06.
        HANG_CHANCE = b.comment("Chance (0-1) that a long carry ends with a hanging instead of a meal. Keep it low: it is meant to be rare.")
                .defineInRange("chance", 0.06, 0.0, 1.0);
        // The four hang-style defaults sum to 100 (30 + 25 + 25 + 20), so the hook holds a 30
        // percent share.
        WEIGHT_HANG_HOOK = b.comment("A metal hook driven through your back.").defineInRange("weightHook", 30, 0, 1000);
        WEIGHT_HANG_NOOSE = b.comment("A rope around your neck: you slowly suffocate and the screen slowly goes black.").defineInRange("weightNoose", 25, 0, 1000);
        WEIGHT_HANG_WRISTS = b.comment("Hung up by the wrists, arms above your head.").defineInRange("weightWrists", 25, 0, 1000);
        WEIGHT_HANG_ANKLES = b.comment("Hung upside down by the ankles.").defineInRange("weightAnkles", 20, 0, 1000);
        HANG_LIMB_CHANCE = b.comment("Each of your four limbs is taken with this chance (at least one always is).")
                .defineInRange("limbLossChance", 0.5, 0.0, 1.0);
        HANG_ALL_LIMBS_CHANCE = b.comment("Chance that it takes all four limbs: a friend then has to carry you like a baby.")
                .defineInRange("allLimbsChance", 0.12, 0.0, 1.0);
        // Range 5 to 500 presses, default 60. The helper count below, 1 to 100 with a default of
        // 5, is twelve times smaller at the defaults.
        HANG_SELF_PRESSES = b.comment("Sneak presses needed to free yourself when alone. Progress also slips back slowly, so keep pressing.")
                .defineInRange("selfEscapePresses", 60, 5, 500);
        HANG_HELPER_PRESSES = b.comment("Right-clicks a friend needs to get you down (much faster than alone).").defineInRange("helperPresses", 5, 1, 100);
        // A double from 0 to 50. 0 is the setting at which no progress is lost.
        HANG_DECAY_PER_SECOND = b.comment("Percent of escape progress lost each second when you stop struggling.").defineInRange("progressDecayPerSecond", 1.5, 0.0, 50.0);
        // The default of 150 seconds is two and a half minutes, within a range of 10 to 3600.
        NOOSE_FADE_SECONDS = b.comment("With a rope, the screen takes this long to go completely black.").defineInRange("nooseFadeSeconds", 150, 10, 3600);
        NOOSE_KILLS = b.comment("After the screen is black the rope keeps squeezing and eventually kills. If false it stops at half a heart.").define("nooseKills", true);
        HELP_COOLDOWN_SECONDS = b.comment("The call-for-help key (default H) can be used this often while hanging.").defineInRange("helpCooldownSeconds", 12, 1, 600);
        // Range 0 to 5000 blocks, default 400, the same as the rescue alertRange.
        HELP_MESSAGE_RANGE = b.comment("Players within this many blocks are told that you are calling for help, and roughly where.").defineInRange("helpMessageRange", 400, 0, 5000);
        HELP_ATTRACTS_DWELLER = b.comment("Shouting for help is loud: a Dweller may hear it too.").define("helpAttractsDweller", true);
        // No file comment. Range 0 to 256, default 36.
        HELP_NOISE_RANGE = b.defineInRange("helpNoiseRange", 36, 0, 256);
        FRIEND_CARRY_ENABLED = b.comment("Sneak + right-click a friend who cannot walk (a lost leg) to pick them up and carry them like a baby. Do it again to put them down.")
                .define("friendCarry", true);
        FRIEND_CARRY_SLOWS = b.comment("The carrier is slowed down.").define("carrierSlowed", true);
        b.pop();

        b.comment("Difficulty. The multipliers of every preset live in config/belbero-difficulty.json (created on first run, edit it freely, /dweller reload applies it).")
                .push("difficulty");
        // defineInList accepts only the six listed strings, matched exactly, with AUTO as the
        // default. Any other text in the file fails validation.
        DIFFICULTY_PRESET = b.comment("AUTO = follows the world difficulty (Easy / Normal / Hard); CUSTOM = no scaling at all; or force EASY, NORMAL, HARD or NIGHTMARE.")
                .defineInList("preset", "AUTO", Arrays.asList("AUTO", "CUSTOM", "EASY", "NORMAL", "HARD", "NIGHTMARE"));
        b.pop();

        b.comment("For modpacks and servers.").push("compat");
        // The default is an empty list. The element validator only asks whether each entry is a
        // String, so a misspelled dimension id still passes.
        DISABLED_DIMENSIONS = b.comment("Dimensions (ids) where the Dweller never appears on its own and no haunts happen, e.g. [\"minecraft:the_end\", \"mymod:dream\"]. "
                        + "Spawn eggs and /dweller spawn still work.")
                .defineList("disabledDimensions", List.of(), o -> o instanceof String);
        // Uses the same type-only validator. Ids and #tags are both just strings to the spec, and
        // it does not tell them apart.
        DOORS_NEVER_OPENED = b.comment("Doors (block ids or #tags) the Dweller never opens, whatever [stats] opensDoors says "
                        + "(useful for vault or quest doors of other mods).")
                .defineList("doorsNeverOpened", List.of(), o -> o instanceof String);
        b.pop();

        b.comment("Hide and seek: when somebody is taken, everybody else is told, with a countdown and an arrow showing which way they were carried.")
                .push("rescue");
        ALERT_ENABLED = b.define("alert", true);
        // Range 0 to 5000 blocks, default 400.
        ALERT_RANGE = b.comment("Players within this many blocks of the Dweller get the countdown and the arrow.").defineInRange("alertRange", 400, 0, 5000);
        ALERT_BOSS_BAR = b.comment("Show the countdown as a boss bar (otherwise only the action bar arrow).").define("bossBar", true);
        KICK_ENABLED = b.comment("The one being carried can kick (left click) to hurt it and wriggle free faster than by crouching alone.").define("kick", true);
        TOOLS_HELP = b.comment("Cutting a hanging friend down is faster with the right tool: shears or a sword for a rope, a pickaxe or an axe for chains and hooks.")
                .define("toolsHelp", true);
        b.pop();

        b.comment("Things you can make to defend yourself or to lure it into a trap. See the recipes in the creative tab / recipe book.").push("gear");
        // Range 5 to 45 seconds with the default at the top, so this value can only be lowered.
        DECOY_SECONDS = b.comment("Decoy Speaker: how long it keeps making noise once switched on.").defineInRange("decoySeconds", 45, 5, 45);
        DECOY_NOISE_RANGE = b.comment("...and how far that noise carries (the Dweller goes to look).").defineInRange("decoyNoiseRange", 44, 4, 256);
        // Range 4 to 256 blocks, default 70. The grenade lasts 6 seconds by default, and its range
        // is 1 to 60.
        GRENADE_NOISE_RANGE = b.comment("Sound Grenade: a huge noise where it lands.").defineInRange("grenadeNoiseRange", 70, 4, 256);
        GRENADE_SECONDS = b.comment("...it keeps ringing for this long.").defineInRange("grenadeSeconds", 6, 1, 60);
        FLARE_SECONDS = b.comment("Flare: how long it burns. A Dweller will not come near it.").defineInRange("flareSeconds", 45, 5, 600);
        // No file comment. Range 2 to 64 blocks, default 14.
        FLARE_REPEL_RADIUS = b.defineInRange("flareRepelRadius", 14, 2, 64);
        // Range 2 to 64 blocks, default 20.
        WARD_RADIUS = b.comment("Ward Totem: a Dweller will not come this close to it, nor attack anybody inside.").defineInRange("wardRadius", 20, 2, 64);
        // The default of 12.0 is 15 percent of the default 80.0 max health, so about seven traps
        // (80 / 12 ≈ 6.7) would use up a full-health Dweller.
        TRAP_DAMAGE = b.comment("Bear Trap: damage to the Dweller.").defineInRange("trapDamage", 12.0, 0.0, 100.0);
        // Range 1 to 60 seconds, default 8.
        TRAP_STUN_SECONDS = b.comment("...and how long it is held.").defineInRange("trapStunSeconds", 8, 1, 60);
        TRAP_HURTS_PLAYERS = b.comment("Whoever else steps on it (players that are not crouching, animals) gets hurt too.").define("trapHurtsOthers", true);
        SALT_BLOCKS_PATH = b.comment("Salt: it will not cross a line of salt (and cannot grab across one).").define("saltBlocksPath", true);
        b.pop();

        // Two string literals are joined with + into one comment before push.
        b.comment("Signs of it: claw slashes and long-fingered hand prints in dried blood on the walls, its sigil (an eye over three scratches), dried blood on the floor "
                        + "and its footprints. They come BEFORE it appears, so you know what is in here with you.")
                .push("signs");
        SIGNS_ENABLED = b.define("enabled", true);
        SIGNS_BEFORE_SPAWN = b.comment("When it is about to appear near you underground, the signs appear first and it shows up a little later.")
                .define("beforeSpawn", true);
        // A chance from 0 to 1, default 0.7.
        SIGNS_BEFORE_SPAWN_CHANCE = b.comment("Chance that a natural appearance is announced by signs first.")
                .defineInRange("beforeSpawnChance", 0.7, 0.0, 1.0);
        // Range 5 to 600 seconds, default 60.
        SIGNS_DELAY_SECONDS = b.comment("About how long after the signs it appears.").defineInRange("delaySeconds", 60, 5, 600);
        // At the defaults, each placement asks for 9 wall marks plus 10 blood splashes, 19 in all.
        // Each count accepts 0 to 60, so the combined maximum is 120.
        SIGNS_CLAW_COUNT = b.comment("Claw marks / hand prints placed around you each time.").defineInRange("clawMarks", 9, 0, 60);
        SIGNS_BLOOD_COUNT = b.comment("Splashes of dried blood placed around you each time.").defineInRange("driedBlood", 10, 0, 60);
        SIGNS_NEAR_DWELLER = b.comment("A lurking Dweller scratches the walls near it now and then.").define("scratchesWalls", true);
        TRACKS_ENABLED = b.comment("It leaves footprints where it walks.").define("tracks", true);
        // Both fade chances accept 0 to 1. Footprints default to 0.25, more than six times the
        // wall-mark default of 0.04.
        SIGNS_FADE_CHANCE = b.comment("Chance per random tick that a wall mark fades (0 = never).").defineInRange("wallMarkFadeChance", 0.04, 0.0, 1.0);
        TRACKS_FADE_CHANCE = b.comment("Same for footprints.").defineInRange("trackFadeChance", 0.25, 0.0, 1.0);
        b.pop();

        b.comment("Lights that flicker and go out when it is near: vanilla torches, lanterns, campfires and candles (they come back when it leaves).").push("lights");
        LIGHTS_ENABLED = b.define("enabled", true);
        // Range 2 to 48 blocks, default 14.
        LIGHTS_RADIUS = b.comment("Lights within this many blocks of an aware Dweller flicker and go out.").defineInRange("radius", 14, 2, 48);
        LIGHTS_FLICKER_WHEN_LURKING = b.comment("Even a Dweller that only stands in the dark staring at you makes the lights near it flicker (they come back at once).")
                .define("flickerWhenLurking", true);
        // Range 1 to 600 seconds, default 8.
        LIGHTS_RESTORE_SECONDS = b.comment("How long after it has left (or lost interest) the lights come back on.").defineInRange("restoreSeconds", 8, 1, 600);
        // The default list has nine entries: eight block ids and one tag written with a leading #.
        // The validator checks each entry's type only.
        LIGHTS_BLOCKS = b.comment("Blocks that can be snuffed (block ids). A block with a LIT property is only switched off; any other is removed and put back later. "
                        + "Add blocks of other mods here.")
                .defineList("snuffable", List.of(
                        "minecraft:torch", "minecraft:wall_torch", "minecraft:soul_torch", "minecraft:soul_wall_torch",
                        "minecraft:lantern", "minecraft:soul_lantern",
                        "minecraft:campfire", "minecraft:soul_campfire",
                        "#minecraft:candles"
                ), o -> o instanceof String);
        // The default is an empty list, checked only for string entries.
        LIGHTS_NEVER_TOUCH = b.comment("Blocks that are never snuffed even if they match the list above (block ids, or #tags). For modpacks.")
                .defineList("neverTouch", List.of(), o -> o instanceof String);
        b.pop();

        b.comment("False alarms: sometimes it is only watching. It stands in the dark staring at you and fades away when you come near or look at it for long, "
                        + "without ever attacking. You never know which kind it is.")
                .push("falseAlarms");
        HOAX_ENABLED = b.define("enabled", true);
        // A chance from 0 to 1 with a default of 0.30.
        HOAX_CAVE_CHANCE = b.comment("Chance (0-1) that a naturally appearing Dweller is only a false alarm.").defineInRange("caveChance", 0.30, 0.0, 1.0);
        // At 0.03 per haunt check and the default 20-second haunt interval, a distant figure comes
        // on average every 1 / 0.03 ≈ 33 checks, about 667 seconds or eleven minutes.
        HOAX_DISTANT_CHANCE = b.comment("At night, chance per haunt check (see [haunts]) that a figure appears far off in the open, in plain view, and is gone when you approach or look away. "
                        + "Needs [haunts] enabled.")
                .defineInRange("distantChancePerCheck", 0.03, 0.0, 1.0);
        // Range 2 to 64 blocks, default 14.
        HOAX_VANISH_DISTANCE = b.comment("A false alarm vanishes when you come this close.").defineInRange("vanishDistance", 14, 2, 64);
        // No file comment. Range 5 to 600 seconds, default 50.
        HOAX_LIFETIME_SECONDS = b.defineInRange("lifetimeSeconds", 50, 5, 600);
        // Range 1 to 60 seconds, default 3.
        HOAX_STARE_SECONDS = b.comment("...or when you have looked at it for this long.").defineInRange("stareSeconds", 3, 1, 60);
        b.pop();

        b.comment("The Mimic: lurking in the dark it plays back what it has heard - a friend's voice, their footsteps, a door they opened - to lure you out to it.").push("mimic");
        MIMIC_ENABLED = b.define("enabled", true);
        MIMIC_VOICE = b.comment("Play back short clips of what players said into Simple Voice Chat (needs the Simple Voice Chat mod on the server). "
                        + "Clips are kept in memory only, never saved, and forgotten after clipMemoryMinutes.")
                .define("voice", true);
        MIMIC_SOUNDS = b.comment("Play back real footsteps and doors/chests that other players made.").define("sounds", true);
        MIMIC_CHAT = b.comment("Also repeat somebody's last written chat line to you as if they had just said it (only shown to you).").define("chat", false);
        MIMIC_OWN_VOICE = b.comment("When nobody else has spoken, it may play your own voice back at you.").define("ownVoice", true);
        // Range 0 to 256 blocks, default 24. 0 is the setting that puts no distance condition on
        // it.
        MIMIC_OWNER_MIN_DISTANCE = b.comment("It only imitates somebody who is at least this far from you (so that it sounds like a friend out there in the dark, not the one next to you).")
                .defineInRange("imitateOnlyIfFartherThan", 24, 0, 256);
        // No file comment. Measured in minutes, 1 to 240, i.e. up to four hours.
        MIMIC_CLIP_MEMORY_MINUTES = b.defineInRange("clipMemoryMinutes", 10, 1, 240);
        MIMIC_CHECK_SECONDS = b.comment("Every this many seconds a lurking Dweller may try an imitation.").defineInRange("checkIntervalSeconds", 25, 3, 3600);
        // No file comment. At 0.35 per 25-second check, an imitation comes on average every 1 /
        // 0.35 ≈ 2.9 checks, about 71 seconds.
        MIMIC_CHANCE = b.defineInRange("chancePerCheck", 0.35, 0.0, 1.0);
        // minDistance allows 4 to 128 and maxDistance 8 to 128. The two are validated separately
        // and never compared.
        MIMIC_MIN_DISTANCE = b.comment("It only imitates when you are between these two distances, and cannot see it.").defineInRange("minDistance", 14, 4, 128);
        MIMIC_MAX_DISTANCE = b.defineInRange("maxDistance", 40, 8, 128);
        MIMIC_AMBUSH = b.comment("After an imitation it is ready to ambush whoever comes to look (it attacks from further away than usual).").define("ambush", true);
        // The mimic weights sum to 100 (40 + 30 + 20 + 10). If the chat weight drops out, as its
        // text says it does while chat is off, the other three sum to 90 and voice takes 40 / 90 ≈
        // 44 percent.
        WEIGHT_MIMIC_VOICE = b.defineInRange("weightVoice", 40, 0, 1000);
        WEIGHT_MIMIC_STEPS = b.defineInRange("weightSteps", 30, 0, 1000);
        WEIGHT_MIMIC_DOOR = b.defineInRange("weightDoor", 20, 0, 1000);
        WEIGHT_MIMIC_CHAT = b.comment("Only used when chat = true.").defineInRange("weightChat", 10, 0, 1000);
        b.pop();

        // Push with no comment call before it, so the blood section has no header text in the
        // file.
        b.push("blood");
        BLOOD_ENABLED = b.comment("Blood particles while eating. Turn off for a cleaner (family-friendlier) look.").define("enabled", true);
        // A double from 0 to 10, default 1.0.
        BLOOD_AMOUNT = b.comment("Multiplier on the amount of blood particles.").defineInRange("amount", 1.0, 0.0, 10.0);
        BLOOD_DECALS = b.comment("Blood splatters and trails stay on the floor for a while (a thin, non-solid layer on top of blocks).").define("decals", true);
        // The default of 1.0 is the top of the range.
        BLOOD_DECAL_FADE_CHANCE = b.comment("Chance that a decal dries up on each random tick of its block (at the default random tick speed 1.0 is about 20 minutes).")
                .defineInRange("decalFadeChance", 1.0, 0.0, 1.0);
        b.pop();

        b.comment("Recovering from a lost arm.").push("healing");
        SELF_HEAL_ENABLED = b.comment("Crouch still with empty hands to slowly treat the wound yourself.").define("selfHealEnabled", true);
        // The default of 150 seconds is two and a half minutes, within a range of 5 to 3600.
        SELF_HEAL_SECONDS = b.comment("How long self-treating takes. It is meant to be slow.").defineInRange("selfHealSeconds", 150, 5, 3600);
        SELF_HEAL_MAKES_NOISE = b.comment("Treating yourself makes whimpering noises that a Dweller can hear.").define("selfHealMakesNoise", true);
        SELF_HEAL_NOISE_RANGE = b.defineInRange("selfHealNoiseRange", 24, 0, 256);
        // No file comment. A 7-second interval over the 150-second default self-heal fits about 21
        // intervals (150 / 7 ≈ 21.4).
        SELF_HEAL_NOISE_INTERVAL_SECONDS = b.defineInRange("selfHealNoiseIntervalSeconds", 7, 1, 120);
        // The default of 8.0 is four hearts, within a range of 1 to 40.
        BANDAGE_HEAL = b.comment("Health points a bandage restores.").defineInRange("bandageHeal", 8.0, 1.0, 40.0);
        b.pop();

        // Ranges here are in blocks, and the two loudness thresholds are in dBFS.
        b.comment("Simple Voice Chat support. Only used when the Simple Voice Chat mod is installed on the server.").push("voicechat");
        VOICE_CHAT_ENABLED = b.comment("The Dweller hears what you say into the microphone.").define("enabled", true);
        // Range 0 to 256 for each. At the defaults, quiet voices reach 8 blocks and loud ones 48.
        VOICE_MIN_RANGE = b.comment("How far a barely audible voice (at the quiet threshold) is heard.").defineInRange("minRange", 8, 0, 256);
        VOICE_MAX_RANGE = b.comment("How far a loud voice (at or above the loud threshold) is heard.").defineInRange("maxRange", 48, 0, 256);
        VOICE_WHISPER_RANGE = b.comment("Whispering (the Simple Voice Chat whisper key) is heard this far, whatever the volume.").defineInRange("whisperRange", 3, 0, 256);
        // Both thresholds accept -90 to 0 and are not compared, so quietDb below loudDb (-48 below
        // -20 by default) holds only as long as the file keeps it so.
        VOICE_QUIET_DB = b.comment("Microphone level (dBFS) below which nothing is heard at all.").defineInRange("quietDb", -48, -90, 0);
        VOICE_LOUD_DB = b.comment("Microphone level (dBFS) at which the full range is reached.").defineInRange("loudDb", -20, -90, 0);
        VOICE_MUTED_WHILE_CARRIED = b.comment("Its hands cover your mouth: the victim cannot talk while being carried or dragged.").define("mutedWhileCarried", false);
        b.pop();

        b.push("audio");
        // No file comment. Range 0.0 to 4.0, default 1.0.
        FOOTSTEP_VOLUME = b.defineInRange("footstepVolume", 1.0, 0.0, 4.0);
        HEARTBEAT_ENABLED = b.comment("Players hear a heartbeat when a Dweller is close and aware of them.").define("heartbeat", true);
        b.pop();

        // Build runs after the last pop, so every define above is part of SPEC. A new handle needs
        // both a static final field and an assignment in this block before this call; Java rejects
        // a static final field the initializer leaves unassigned.
        SPEC = b.build();
    }

    /**
     * The private constructor means the class is only used through its static members.
     */
    private DwellerConfig() {}
}
