/*
 * Declares the mod's common config spec in three sections, general, grip and motion, each holding
 * boolean or range-checked options with the explanatory text written into the config file. The
 * ModConfigSpec value handles are read only by refresh, which the mod wires to the config load and
 * reload events and which copies every value into a volatile field. The public getters return
 * those cached fields. Their initialisers repeat the spec's defaults, so reads before the first
 * load match the file's defaults.
 */
package dev.belroto;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Runtime configuration.
 *
 * <p>Values are cached in {@code volatile} fields and re-read whenever the config loads or
 * reloads.
 */
public final class PxsConfig {

    /**
     * Assigned last in the static block, after every value below is defined, because only values
     * defined before build become part of the spec.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Handles into the spec, read only inside refresh; the getters never touch them.
     */
    private static final ModConfigSpec.BooleanValue ENABLED;
    private static final ModConfigSpec.DoubleValue SEARCH_MARGIN;
    private static final ModConfigSpec.BooleanValue FIX_BLOCK_LOOKUPS;
    private static final ModConfigSpec.BooleanValue DEBUG_LOGGING;
    private static final ModConfigSpec.BooleanValue CARRY_WHILE_ATTACHED;
    private static final ModConfigSpec.BooleanValue CARRY_WHILE_ON_WALL;
    private static final ModConfigSpec.BooleanValue ALIGN_TO_SHIP;
    private static final ModConfigSpec.BooleanValue GRIP_ASSIST;
    private static final ModConfigSpec.DoubleValue GRIP_REACH;
    private static final ModConfigSpec.DoubleValue SLOPE_TOLERANCE;
    private static final ModConfigSpec.DoubleValue RELEASE_SPEED;

    static {
        // Each push opens a named section that the next pop closes, so a value's full key is its
        // section plus its name, for example general.searchMargin; an unmatched push would nest
        // the following section inside this one.
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment("ParCool x Sable -- parkour on Create: Aeronautics ships").push("general");
        ENABLED = builder.comment("Master switch. When off, ParCool behaves exactly as it does "
                        + "without this mod.")
                .define("enabled", true);
        // The last two numbers bound the value the spec accepts, here 0.5 to 4.0 blocks around a
        // default of 1.5; every defineInRange below follows the same pattern.
        SEARCH_MARGIN = builder.comment(
                        "How far from the player, in blocks, to look for ship blocks.",
                        "Raise it if grabbing a ledge feels like it needs pixel-perfect approach;",
                        "lower it if parkour triggers on ships you are not actually touching.")
                .defineInRange("searchMargin", 1.5, 0.5, 4.0);
        FIX_BLOCK_LOOKUPS = builder.comment(
                        "Redirect the 'which block am I leaning on' lookups inside ParCool's actions",
                        "to the ship. This is what makes ice slippery and dirt dusty on a hull,",
                        "and what makes wall particles show the right texture.")
                .define("fixBlockLookups", true);
        DEBUG_LOGGING = builder.comment(
                        "Print a line a second describing what this mod can see: how many ships are",
                        "near, where the player falls inside the nearest one's own block grid, and",
                        "how many questions ParCool asked us in that second. Off by default; turn it",
                        "on only to work out why parkour is not firing, because the answer is",
                        "usually one of two opposite things and this says which.")
                .define("debugLogging", false);
        // Closes general so that grip below is a sibling section, not a child.
        builder.pop();

        builder.comment("Grabbing sloped, curved and awkwardly shaped hulls").push("grip");
        GRIP_ASSIST = builder.comment(
                        "ParCool expects a flat wall: a block face at chest height with clear air above,",
                        "probed 0.3 blocks ahead. Ship hulls are slopes, girders, slabs and stair trim,",
                        "so that check usually finds nothing even where there is an obvious handhold.",
                        "With this on, when ParCool's own check comes up empty the mod sweeps a thin",
                        "slice up the player's front looking for where solid turns into air, and grabs",
                        "that edge. Everything is still checked against real collision boxes.",
                        "Turn off to keep exactly ParCool's flat-wall rules on ships too.")
                .define("gripAssist", true);
        // Accepted reach is 0.3 to 1.5 blocks with a default of 0.8; the cached field below
        // repeats that default.
        GRIP_REACH = builder.comment(
                        "How far ahead, in blocks, to look for a ledge on a ship. Raise it for hulls",
                        "that slope away sharply, lower it if the player grabs things out of reach.")
                .defineInRange("gripReach", 0.8, 0.3, 1.5);
        // The lower bound 0 is the strict setting the text describes, and the default 0.45 sits
        // inside the upper bound of 1.5.
        SLOPE_TOLERANCE = builder.comment(
                        "Extra reach allowed for one half of the body during wall runs and wall jumps.",
                        "On a sloped hull the upper and lower halves sit at different distances, so",
                        "requiring both to touch at the same range means sloped plating never counts",
                        "as a wall. One half may reach this much further, never both, so something is",
                        "always still right next to you. Set to 0 for strict vertical walls only.")
                .defineInRange("slopeTolerance", 0.45, 0.0, 1.5);
        // The 0 lower bound is a real setting, not an off switch: the text defines it as never
        // letting go.
        RELEASE_SPEED = builder.comment(
                        "How fast you have to be moving away from a hull, in blocks per tick and",
                        "measured relative to the ship, for the grip assist to let you go.",
                        "The assist reaches further than ParCool's own rules do, which is the point",
                        "of it, but it also means a deliberate jump away from a deck can be caught",
                        "again on the way out. This only ever stops the assist; ParCool's own wall",
                        "and ledge detection is never suppressed. Set to 0 to never let go.")
                .defineInRange("releaseSpeed", 0.25, 0.0, 2.0);
        builder.pop();

        builder.comment("Carrying the player along with a moving ship").push("motion");
        // This defaults to true while carryWhileOnWall defaults to false, so out of the box only
        // the attached states are carried.
        CARRY_WHILE_ATTACHED = builder.comment(
                        "While clinging to a cliff or hanging from a bar on a ship, move with the ship.",
                        "Sable only pushes entities it is physically overlapping, and a player who is",
                        "merely gripping a ledge is not overlapping anything, so without this they get",
                        "left behind by a ship that flies away.")
                .define("carryWhileAttached", true);
        CARRY_WHILE_ON_WALL = builder.comment(
                        "Also carry the player during wall running and wall sliding.",
                        "Off by default: in those states the player is usually pressed into the hull,",
                        "and Sable's own collision response already drags them along. Turn it on only",
                        "if you see the player sliding backwards off a fast-moving ship.")
                .define("carryWhileOnWall", false);
        ALIGN_TO_SHIP = builder.comment(
                        "Stand the player up with the ship instead of with the world while they",
                        "are on or against a hull. Sable keeps entities upright whatever their",
                        "hull does, which is right for riding a deck and wrong for gripping one:",
                        "a hull rolled onto its side leaves the player hanging at ninety degrees",
                        "to the surface their hands are on. This turns the drawn model to match,",
                        "so ParCool's animations come round with it. Only the model is turned --",
                        "position, collision and the camera are untouched.")
                .define("alignToShip", true);
        builder.pop();

        // Must follow the last pop; the result is the spec the mod constructor registers.
        SPEC = builder.build();
    }

    private PxsConfig() {}

    /**
     * Cached copies for the getters. volatile makes each value written by refresh visible to reads
     * on any other thread. The initialisers repeat the spec defaults, so a call before the first
     * load event sees 1.5 for searchMargin rather than 0; keep them in step with the defines
     * above.
     */
    private static volatile boolean enabled = true;
    private static volatile double searchMargin = 1.5;
    private static volatile boolean fixBlockLookups = true;
    private static volatile boolean debugLogging = false;
    private static volatile boolean carryWhileAttached = true;
    private static volatile boolean carryWhileOnWall = false;
    private static volatile boolean alignToShip = true;
    private static volatile boolean gripAssist = true;
    private static volatile double gripReach = 0.8;
    private static volatile double slopeTolerance = 0.45;
    private static volatile double releaseSpeed = 0.25;

    /** Re-read every cached value. Called whenever the config loads or changes. */
    public static void refresh() {
        // Each assignment is a separate volatile store with no lock across the set, so a reader
        // during a reload may briefly see new and old values mixed.
        enabled = ENABLED.get();
        searchMargin = SEARCH_MARGIN.get();
        fixBlockLookups = FIX_BLOCK_LOOKUPS.get();
        debugLogging = DEBUG_LOGGING.get();
        carryWhileAttached = CARRY_WHILE_ATTACHED.get();
        carryWhileOnWall = CARRY_WHILE_ON_WALL.get();
        alignToShip = ALIGN_TO_SHIP.get();
        gripAssist = GRIP_ASSIST.get();
        gripReach = GRIP_REACH.get();
        slopeTolerance = SLOPE_TOLERANCE.get();
        releaseSpeed = RELEASE_SPEED.get();
    }

    /**
     * Each getter below is a single volatile read of its cached field and never consults the spec
     * handle.
     */
    public static boolean enabled() {
        return enabled;
    }

    /**
     * In blocks; before the first load this is the 1.5 default from the field initialiser.
     */
    public static double searchMargin() {
        return searchMargin;
    }

    public static boolean fixBlockLookups() {
        return fixBlockLookups;
    }

    /**
     * PxsDiagnostics checks this first on every player tick, so turning it off makes that listener
     * return at once.
     */
    public static boolean debugLogging() {
        return debugLogging;
    }

    public static boolean carryWhileAttached() {
        return carryWhileAttached;
    }

    public static boolean carryWhileOnWall() {
        return carryWhileOnWall;
    }

    public static boolean alignToShip() {
        return alignToShip;
    }

    public static boolean gripAssist() {
        return gripAssist;
    }

    public static double gripReach() {
        return gripReach;
    }

    public static double slopeTolerance() {
        return slopeTolerance;
    }

    /**
     * Blocks per tick, measured relative to the ship per the spec text; the accepted range starts
     * at 0, which that text defines as never letting go.
     */
    public static double releaseSpeed() {
        return releaseSpeed;
    }
}
