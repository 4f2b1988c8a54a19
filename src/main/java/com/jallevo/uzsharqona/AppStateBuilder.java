package com.jallevo.uzsharqona;

import android.content.Context;
import android.view.View;

import com.jallevo.educatednumbers.AdController;
import com.jallevo.educatednumbers.AppState;
import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.LevelCalculator;
import com.jallevo.educatednumbers.MainCallbacks;
import com.jallevo.educatednumbers.PrizeTier;

import java.util.HashMap;

/**
 * Builds main app state
 */
public class AppStateBuilder {
    public static boolean enabled;
    /** "Set suggested" applies the game's own criteria from MainActivityFragment. */
    public static boolean useSuggested = true;
    /** Preference keys of the purchase flags: purchaseFlag, extraFlag. */
    public static String[] flagKeys = {"purchaseFlag", "extraFlag"};
    protected final static float[] tierWeights = new float[]{0.7f,0.8f,0.8f,0.8f,0.8f,0.85f,0.75f,0.85f};
    AppStateBuilder(){
    }

    private AppState.DrawLimits createConfig() {
        final AppState.DrawLimits limits = new AppState.DrawLimits();
        limits.customization = AppUtils.loadConfig(null);
        limits.negativeNotifications = false;
        limits.generateLayout = LevelCalculator.resolveLayout(R.layout.generate_main_container_ver_1b);
        limits.minNumber = 40*4+1;
        limits.allowedOffset = 0;
        limits.maxNumber = 30;
        limits.numbersCount = 5;
        limits.generateCount = 6;
        limits.checkCount = 6;
        limits.createdDrawCount = 6;
        limits.extraMinNumber = 0;
        // Evaluates to 36.
        limits.mandatoryNumbers = 6*6;
        limits.extraMaxNumber = 0;
        limits.extraNumbersCount = 0;
        limits.hasExtraDraw = false;
        limits.hasBonusNumber = true;
        limits.statsEnabled = true;
        limits.prizeTiers = createPrizeTiers();
        limits.extraConfig = null;
        limits.versionLimits = new HashMap<>();
        limits.versionLimits.put("1.0",333);
        limits.versionLimits.put("9.1",9999);
        // A column holds the numbers and the bonus number of a draw.
        limits.maxNumbers = limits.numbersToGenerate = limits.maxSelectedNumbers = limits.drawsPerCycle = limits.createdDrawCount;
        limits.maxJokers = limits.jokersToGenerate = limits.maxSelectedJokers = limits.hasBonusNumber ? 1 : 0;
        // The bonus number is drawn from the same pool as the numbers.
        limits.numbersLimit = limits.jokersLimit = limits.mandatoryNumbers;
        // A search of the user's column looks for couples at least.
        limits.minNumbers = 2;
        // One stored draw is enough to calculate the filters.
        limits.drawGap = 0;
        limits.drawLimit = 1;
        // No criteria of its own: "set suggested" applies the game's (useSuggested).
        limits.criteriaString = "{}";
        return limits;
    }
	static int[] getTierColors(final Context context){
        return new int[]{context.getResources().getColor(R.color.jockerColor2), context.getResources().getColor(R.color.numbersTitleColor),context.getResources().getColor(R.color.numbersTitleColor),context.getResources().getColor(R.color.numbersTitleColor)};
    }
    private PrizeTier[] createPrizeTiers(){
        // Each match count appears twice, first without and then with the bonus number. The extra
        // count is null everywhere, so extraCount stays -1, in line with hasExtraDraw being false.
        return new PrizeTier[]{  //ordered from worst to best matchCount
                new PrizeTier("6th",4, 0,null),
                new PrizeTier("5th",4, 1,null),
                new PrizeTier("4th",5, 0,null),
                new PrizeTier("3rd",5, 1,null),
                new PrizeTier("2nd",6, 0,null),
                new PrizeTier("1st",6, 1,null)
        };
    }
    static void bindView(final AppState state, final AdController adController,View rootView, int pos){
        AdController.bindAd(state.level.unlocked, adController, rootView);
    }
    /**
     * Limits must be set before resolveLevel, which reads them.
     */
    AppState buildScreen(int restoreLevel, Context context, MainCallbacks activity) {
        AppState state = new AppState();
        state.limits = createConfig();
        state.level = LevelCalculator.resolveLevel(restoreLevel, state.limits);
        state.display = new AppState.Display(restoreLevel, state.limits);
        state.settings = new AppState.Settings(state.limits);
        // no ads for locked users from level 4 on
        state.ads = state.level.unlocked || AppUtils.getPreferences(context).getInt("savedUserLevel", 1) < 4 ? AdController.createAdLayout(activity) : null;
        return state;
    }
}
