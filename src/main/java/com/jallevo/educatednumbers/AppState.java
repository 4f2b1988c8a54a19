/*
 * Holds the game's configuration and the user's level as plain public fields that other classes
 * fill and read. DrawLimits carries the numbers of the game, and Display and Settings are derived
 * from it once, in their constructors, so a DrawLimits must be filled before either is built.
 * Level and Selection decide which ad slots and extended screens the level opens, and purchaseIds
 * is shared by every instance. Only selection is set when an AppState is made; the other fields
 * stay null until assigned.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

/** Plain state holder of the game and of the user level; one instance lives in MainActivityFragment.appState. */
public class AppState {
    public AdLayout ads;
    public Display display;
    public Level level;
    public DrawLimits limits;
    /**
     * Static, so it belongs to the class and holds the same value for every AppState.
     */
    public static String[] purchaseIds;
    /**
     * Its ad ids read 0 until something assigns them.
     */
    public Selection selection = new Selection();
    public Settings settings;

    /** The ads of a state whose level may show them; the ad stand-in needs nothing in it. */
    public static class AdLayout {
    }

    /** The view ids and counts of the home screen. */
    public static class Display {
        public boolean adsEnabled;
        public int extraViewHeight;
        public int extraViewId;
        public int jokerSlots;
        public ArrayList<Integer> jokersContainer;
        public ArrayList<Integer> jokersInfo;
        public int multipleDrawsMax;
        public int numberSlots;
        public ArrayList<Integer> numbersContainer;
        public ArrayList<Integer> numbersInfo;

        /**
         * Ads show only at level 1. Below level 3 the details of the chosen numbers on home are
         * hidden, below level 4 the extended filters of the right drawer; the lists name the
         * views that the level keeps hidden, so they are empty once it opens them.
         */
        public Display(int level, DrawLimits limits) {
            // Example: level 1 gives adsEnabled true and all four id lists filled; level 3 gives
            // adsEnabled false, empty info lists and filled container lists; level 4 leaves every
            // list empty.
            adsEnabled = level < 2;
            // The slot counts are copied now, so later changes to limits do not reach an existing
            // Display.
            numberSlots = limits.maxNumbers;
            jokerSlots = limits.maxJokers;
            // Home's extra statistics row; shown, it is as high as its content.
            extraViewId = R.id.extraStatsViewConteiner;
            extraViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            // A column may be stored for up to ten draws at once.
            multipleDrawsMax = 10;
            numbersInfo = ids(level < 3, R.id.userChosenNumbersDetails);
            jokersInfo = ids(level < 3, R.id.userChosenJokersDetails);
            numbersContainer = ids(level < 4, R.id.extendedFiltersNumbers);
            jokersContainer = ids(level < 4, R.id.extendedFiltersJokers);
        }

        private static ArrayList<Integer> ids(boolean hidden, Integer id) {
            // Builds a new list on each call, so a caller can change one list without touching
            // another.
            return hidden ? new ArrayList<>(Arrays.asList(id)) : new ArrayList<Integer>();
        }
    }

    /** The game description and the limits of generation and statistics. */
    public static class DrawLimits {
        /**
         * No code here sets these fields, so a new DrawLimits holds 0, false and null until
         * something fills it.
         */
        public int allowedOffset;
        public int checkCount;
        public int createdDrawCount;
        public String criteriaString;
        public Properties customization;
        public int drawGap;
        public int drawLimit;
        public int drawsPerCycle;
        public Object extraConfig;
        public int extraMaxNumber;
        public int extraMinNumber;
        public int extraNumbersCount;
        public int generateCount;
        public int generateLayout;
        public boolean hasBonusNumber;
        public boolean hasExtraDraw;
        public int jokersLimit;
        public int jokersToGenerate;
        public int mandatoryNumbers;
        public int maxJokers;
        public int maxNumber;
        public int maxNumbers;
        public int maxSelectedJokers;
        public int maxSelectedNumbers;
        public int minNumber;
        public int minNumbers;
        public boolean negativeNotifications;
        public int numbersCount;
        public int numbersLimit;
        public int numbersToGenerate;
        public PrizeTier[] prizeTiers;
        public boolean statsEnabled;
        public HashMap<String, Integer> versionLimits;
    }

    /**
     * What the user level opens: maxLevel is the level the extended screens still need (0 once
     * the user has it), upgradeFlag is set while they are locked, and unlocked while the level
     * keeps its ad slots open (level 1, before ads are removed).
     */
    public static class Level {
        public int maxLevel;
        public boolean unlocked;
        public boolean upgradeFlag;
    }

    /** The ad slots chosen for the current screen. */
    public static class Selection {
        public int bottomAdId;
        public int topAdId;
    }

    /** The settings of the number statistics screen. */
    public static class Settings {
        public int databaseMode;
        public boolean hasJokers;
        public int jokersCount;
        public int jokersPerDraw;
        public int minCombinationGroup;
        public int numbersCount;
        public int numbersPerDraw;

        /** The bonus number is drawn from the same pool as the numbers. */
        public Settings(DrawLimits limits) {
            // Every value is copied from limits at construction: numbersCount and jokersCount both
            // take mandatoryNumbers, numbersPerDraw takes createdDrawCount and jokersPerDraw takes
            // maxJokers.
            databaseMode = Context.MODE_PRIVATE;
            hasJokers = limits.hasBonusNumber;
            numbersCount = limits.mandatoryNumbers;
            jokersCount = limits.mandatoryNumbers;
            numbersPerDraw = limits.createdDrawCount;
            jokersPerDraw = limits.maxJokers;
            // A combination groups two numbers at least.
            minCombinationGroup = 1;
        }
    }
}
