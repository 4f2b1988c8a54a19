package com.jallevo.educatednumbers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/** Plain state holder of the game and of the user level; one instance lives in MainActivityFragment.appState. */
public class AppState {
    public AdLayout ads;
    public Display display;
    public Level level;
    public DrawLimits limits;
    public static String[] purchaseIds;
    public Selection selection;
    public Settings settings;

    /** The ad layout built for the user level. */
    public static class AdLayout {
        // GAP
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
    }

    /** The game description and the limits of generation and statistics. */
    public static class DrawLimits {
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

    /** The user level: the highest level, whether it is unlocked and whether an upgrade is offered. */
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
    }
}
