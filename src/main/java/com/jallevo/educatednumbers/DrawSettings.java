/*
 * Describes the right drawer's criteria layout. GROUPS lists each group's keys with a prefix that
 * tells the kind of control, and an instance maps each key to its view and holds a value line per
 * group and two seek bars. The key after the prefix is the name GenerateState reads through
 * CriteriaSnapshot: "#minNumbersSum" here is "minNumbersSum" in its RANGES. The fifteen rows line
 * up by index with GenerateState.GROUP_FEATURES, which maps row 12, the common numbers, to no
 * feature. controls is a LinkedHashMap, so walking it visits the keys in the order they were put
 * in.
 */
package com.jallevo.educatednumbers;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.LinkedHashMap;

/** The criteria views that the criteria are read from: a control per key of the suggested-criteria literal. */
public class DrawSettings {
    /**
     * The criteria keys by group, in the order of the right drawer. '#' marks a number, '*' a list
     * of numbers (comma-separated), the others are on or off. minCountSmallBig and
     * smallJokersSelected are the two seek bars.
     */
    static final String[][] GROUPS = {
            {"checkSmallBig", "isRelativeSmallBig", "#minCountSmallBig"},
            {"checkOddEven", "isRelativeOddEven", "#minCountOddEven"},
            {"filterDecadesAlloc", "filterDecadesFilterLimits", "isSelectedDecadesRelative", "*decadesSelected", "filterDecadesLastAppear", "#filterDecadesLastAppearDelay"},
            {"filterDelayAlloc", "filterDelayAllocFilterLimits", "isSelectedDelayAllocRelative", "*delayAllocSelected", "filterDelayAllocLastAppear", "#filterDelayAllocationLastAppearDelay"},
            {"filterTotalAlloc", "filterTotalAllocFilterLimits", "isSelectedTotalAllocRelative", "*totalAllocSelected", "filterTotalAllocLastAppear", "#filterTotalAllocationLastAppearDelay"},
            {"filterNumbersSummmaries", "filterNumbersSumFilterLimits", "filterNumbersSumInclude", "#minNumbersSum", "#maxNumbersSum", "filterNumbersSumLastAppear", "#filterNumbersSumLastAppearDelay"},
            {"filterDelaySummmaries", "filterDelaySumFilterLimits", "filterDelaySumInclude", "#minDelaySum", "#maxDelaySum", "filterDelaySumLastAppear", "#filterDelaySumLastAppearDelay"},
            {"filterTotalSummmaries", "filterTotalSumFilterLimits", "filterTotalSumInclude", "#minTotalSum", "#maxTotalSum", "filterTotalSumLastAppear", "#filterTotalSumLastAppearDelay", "totalsSumAppearCountFilter", "#totalsSumAppearCountValue"},
            {"filterDiffrenceSummmaries", "filterDiffrenceSumFilterLimits", "filterDiffrenceSumInclude", "#minDiffrenceSum", "#maxDiffrenceSum", "filterDiffrenceSumLastAppear", "#filterDiffrenceSumLastAppearDelay"},
            {"filterDigitsLastAppear", "#filterDigitsLastAppearDelay", "filterEndingDigitsLastAppear", "#filterEndingDigitsLastAppearDelay"},
            {"couplesFilter", "couplesTotalAppearFilter", "couplesTotalAppearIncludeFilter", "#couplesTotalAppearMinValue", "#couplesTotalAppearMaxValue", "couplesDelayAppearFilter", "couplesDelayAppearIncludeFilter", "#couplesDelayAppearMinValue", "#couplesDelayAppearMaxValue"},
            {"filterConsecutiveNumbersCount", "#consecutiveNumbersCountSelected", "filterConsecutiveNumbersCountGroup", "#consecutiveNumbersCountGroupSelected"},
            {"filterCommonNumbers", "filterCommonNumbersCountSelectedValues", "#seekBarCommonNumbersCountSelectedValue", "filterCommonNumbersDelaySelectedValues", "#seekBarCommonNumbersDelaySelectedValue"},
            {"filterSmallBigJoker", "isRelativeSmallBigJoker", "#smallJokersSelected", "filterOddEvenJoker", "isRelativeOddEvenJoker", "#oddJokersSelected"},
            {"oddEvenAllocationFilter", "oddEvenAllocLimitsFilter", "*oddEvenAllocLimitsValues", "oddEvenAllocLastAppearDelayFilter", "#oddEvenAllocLastAppearDelayValue"}};

    /**
     * Index of the joker row of GROUPS, the one starting with filterSmallBigJoker; GROUP_FEATURES
     * maps the same index to the JOKER feature.
     */
    static final int JOKER_GROUP = 13;

    /** The control of each key: a CheckBox, an EditText (tagged true for a list) or a SeekBar. */
    public final LinkedHashMap<String, View> controls = new LinkedHashMap<>();
    /** A line per group for its current value from the draws. */
    public TextView[] groupValues;
    public SeekBar jokersSeekBar;
    public SeekBar numbersSeekBar;
}
