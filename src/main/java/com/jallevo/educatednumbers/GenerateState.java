/*
 * Loads the draws, computes for each draw a row of features measured against the draws before it,
 * and keeps the number and couple statistics that new columns are measured against. load must run
 * first, because features, meets, candidate and generate all read pool, size, count and the arrays
 * it fills. generate keeps drawing random candidates that honour the chosen and excluded numbers,
 * and keeps each one for which meets passes every switched-on criterion of a CriteriaSnapshot.
 * currentValues turns the last draw's features and their ranges into the drawer's value lines.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** The state of a generation run: the draws of the database, their statistics, and the check of a column against the criteria. */
public class GenerateState {
    // The features of a column; a pattern feature holds a count per group, three bits each.
    static final int SMALL = 0, ODD = 1, DECADES = 2, DELAYS = 3, TOTALS = 4, NUMBERS_SUM = 5, DELAY_SUM = 6, TOTAL_SUM = 7,
            DIFFERENCE_SUM = 8, DIGITS = 9, ENDINGS = 10, COUPLES_TOTAL = 11, COUPLES_DELAY = 12, CONSECUTIVE = 13, GROUPS = 14, JOKER = 15, FEATURES = 16;
    /** Master switch, limits on, limits include, min, max, last appear on, last appear delay; each on a feature of RANGE_FEATURES. */
    static final String[][] RANGES = {
            {"filterNumbersSummmaries", "filterNumbersSumFilterLimits", "filterNumbersSumInclude", "minNumbersSum", "maxNumbersSum", "filterNumbersSumLastAppear", "filterNumbersSumLastAppearDelay"},
            {"filterDelaySummmaries", "filterDelaySumFilterLimits", "filterDelaySumInclude", "minDelaySum", "maxDelaySum", "filterDelaySumLastAppear", "filterDelaySumLastAppearDelay"},
            {"filterTotalSummmaries", "filterTotalSumFilterLimits", "filterTotalSumInclude", "minTotalSum", "maxTotalSum", "filterTotalSumLastAppear", "filterTotalSumLastAppearDelay"},
            {"filterDiffrenceSummmaries", "filterDiffrenceSumFilterLimits", "filterDiffrenceSumInclude", "minDiffrenceSum", "maxDiffrenceSum", "filterDiffrenceSumLastAppear", "filterDiffrenceSumLastAppearDelay"},
            {"couplesFilter", "couplesTotalAppearFilter", "couplesTotalAppearIncludeFilter", "couplesTotalAppearMinValue", "couplesTotalAppearMaxValue", null, null},
            {"couplesFilter", "couplesDelayAppearFilter", "couplesDelayAppearIncludeFilter", "couplesDelayAppearMinValue", "couplesDelayAppearMaxValue", null, null},
            {"filterDigitsLastAppear", null, null, null, null, "filterDigitsLastAppear", "filterDigitsLastAppearDelay"},
            {"filterEndingDigitsLastAppear", null, null, null, null, "filterEndingDigitsLastAppear", "filterEndingDigitsLastAppearDelay"},
            {"oddEvenAllocationFilter", null, null, null, null, "oddEvenAllocLastAppearDelayFilter", "oddEvenAllocLastAppearDelayValue"}};
    /**
     * Parallel to RANGES: the checks of row r apply to feature RANGE_FEATURES[r], so the last row
     * puts the odd-even last-appear check on the ODD count.
     */
    static final int[] RANGE_FEATURES = {NUMBERS_SUM, DELAY_SUM, TOTAL_SUM, DIFFERENCE_SUM, COUPLES_TOTAL, COUPLES_DELAY, DIGITS, ENDINGS, ODD};
    /** Master switch, limits on, relative, groups allowed, last appear on, last appear delay; on DECADES, DELAYS and TOTALS. */
    static final String[][] ALLOCATIONS = {
            {"filterDecadesAlloc", "filterDecadesFilterLimits", "isSelectedDecadesRelative", "decadesSelected", "filterDecadesLastAppear", "filterDecadesLastAppearDelay"},
            {"filterDelayAlloc", "filterDelayAllocFilterLimits", "isSelectedDelayAllocRelative", "delayAllocSelected", "filterDelayAllocLastAppear", "filterDelayAllocationLastAppearDelay"},
            {"filterTotalAlloc", "filterTotalAllocFilterLimits", "isSelectedTotalAllocRelative", "totalAllocSelected", "filterTotalAllocLastAppear", "filterTotalAllocationLastAppearDelay"}};
    /** The feature shown as the current value of each group of the right drawer (DrawSettings.GROUPS), -1 for none. */
    static final int[] GROUP_FEATURES = {SMALL, ODD, DECADES, DELAYS, TOTALS, NUMBERS_SUM, DELAY_SUM, TOTAL_SUM, DIFFERENCE_SUM, DIGITS, COUPLES_TOTAL, CONSECUTIVE, -1, JOKER, ODD};

    /** The numbers of a draw, and of a generated column (limits.numbersToGenerate). */
    int pool, perDraw, size, count, lastDrawId;
    /** The draws, oldest first: the numbers ascending, then the joker. */
    int[][] draws;
    /**
     * masks[t] has bit x set for each number x of draw t, so the count of numbers two columns
     * share is the bit count of the AND of their masks.
     */
    long[] masks;
    /** The features of each draw, computed from the draws before it. */
    int[][] history;
    /**
     * For each feature and field g, the smallest and largest 3-bit count seen in any draw; only
     * DECADES, DELAYS and TOTALS are read from these.
     */
    int[][] groupMin, groupMax;
    /** After the draws: the draw index each number or couple last appeared at (1-based, 0 never) and its appearances. */
    int[] last, total;
    /**
     * Indexed [smaller][larger], because draws are stored in ascending order and only pairs with i
     * < k are counted; features looks couples up in the same order.
     */
    int[][] coupleLast, coupleCount;
    /** The home screen's numbers then jokers after the last column shown. */
    String[] shown;

    /** Reads the draws up to upToDrawId (all when null) and computes their statistics. */
    public void load(SQLiteDatabase db, AppState appState, Integer upToDrawId) {
        // Numbers run from 1 to pool; perDraw is the count of numbers stored per draw and size the
        // count of numbers in a generated column.
        pool = appState.limits.mandatoryNumbers;
        perDraw = appState.limits.generateCount;
        size = appState.limits.numbersToGenerate;
        ArrayList<int[]> list = new ArrayList<>();
        // Returns one row per number of each draw, ordered by draw and then by number, with the
        // draw's extra number beside every row as the joker; a null upToDrawId means no upper
        // limit.
        Cursor cursor = db.rawQuery("select n.draw_id, n.draw_number, j.draw_number from drawsnumbers n left join drawsjokers j on j.draw_id = n.draw_id and j.is_extra_number = 1 where n.draw_id <= ? order by n.draw_id, n.draw_number",
                new String[]{String.valueOf(upToDrawId == null ? Integer.MAX_VALUE : upToDrawId)});
        int[] draw = null;
        int position = 0;
        while (cursor.moveToNext()) {
            // draw == null makes the first row start a draw even when its id equals a lastDrawId
            // left over from an earlier load.
            if (draw == null || cursor.getInt(0) != lastDrawId) {
                draw = new int[perDraw + 1];
                list.add(draw);
                position = 0;
                lastDrawId = cursor.getInt(0);
            }
            // Only the first perDraw numbers fit, and further rows of the same draw are ignored.
            // The joker is written on every row, so the last row's value stays.
            if (position < perDraw)
                draw[position++] = cursor.getInt(1);
            draw[perDraw] = cursor.getInt(2);
        }
        cursor.close();
        // count restarts at 0 and grows by one per draw in the loop below, so each draw's features
        // come only from the statistics of the draws before it.
        count = 0;
        draws = list.toArray(new int[0][]);
        history = new int[draws.length][];
        masks = new long[draws.length];
        last = new int[pool + 1];
        total = new int[pool + 1];
        coupleLast = new int[pool + 1][pool + 1];
        coupleCount = new int[pool + 1][pool + 1];
        groupMin = new int[FEATURES][5];
        groupMax = new int[FEATURES][5];
        for (int[] min : groupMin)
            Arrays.fill(min, perDraw);
        for (int[] d : draws) {
            int[] f = history[count] = features(d);
            for (int g = 0; g < 5; g++)
                for (int feature = 0; feature < FEATURES; feature++) {
                    // Field g of a pattern feature is bits 3g to 3g+2. Minimums start at perDraw
                    // and maximums at 0, so the first draw sets both.
                    groupMin[feature][g] = Math.min(groupMin[feature][g], f[feature] >> 3 * g & 7);
                    groupMax[feature][g] = Math.max(groupMax[feature][g], f[feature] >> 3 * g & 7);
                }
            // count grows here, so last and coupleLast hold 1-based draw positions, and 0 is left
            // to mean never drawn.
            masks[count++] = mask(d);
            for (int i = 0; i < perDraw; i++) {
                last[d[i]] = count;
                total[d[i]]++;
                for (int k = i + 1; k < perDraw; k++) {
                    coupleLast[d[i]][d[k]] = count;
                    coupleCount[d[i]][d[k]]++;
                }
            }
        }
    }

    /** The features of a draw or column (numbers ascending, then the joker) against the draws counted so far. */
    int[] features(int[] column) {
        int[] f = new int[FEATURES];
        int n = column.length - 1;
        for (int i = 0; i < n; i++) {
            int x = column[i];
            // A number in the latest draw has delay 0 (count 100, last 100), and a number never
            // drawn has a delay equal to count.
            int delay = count - last[x];
            // lower counts the numbers with fewer appearances than x. It is always below pool, so
            // lower * 5 / pool falls in fields 0 to 4.
            int lower = 0;
            for (int y = 1; y <= pool; y++)
                if (total[y] < total[x])
                    lower++;
            f[SMALL] += x <= pool / 2 ? 1 : 0;
            f[ODD] += x % 2;
            // Each number adds one to the 3-bit field of its decade: 1 to 10 go to field 0, and 41
            // and above go to field 4. For 3, 7, 12, 20, 28, 35 the fields are 2, 2, 1, 1, 0,
            // giving the value 2 + 2*8 + 1*64 + 1*512 = 594.
            f[DECADES] += 1 << 3 * Math.min((x - 1) / 10, 4);
            // Delays 0 to 4 go to field 0, 5 to 9 to field 1, and 20 or more to field 4.
            f[DELAYS] += 1 << 3 * Math.min(delay / 5, 4);
            f[TOTALS] += 1 << 3 * (lower * 5 / pool);
            f[NUMBERS_SUM] += x;
            f[DELAY_SUM] += delay;
            f[TOTAL_SUM] += total[x];
            // Compares with the number at the same position of the previous draw, or with 0 when
            // there is no previous draw.
            f[DIFFERENCE_SUM] += Math.abs(x - (count > 0 ? draws[count - 1][i] : 0));
            f[DIGITS] += x / 10 + x % 10;
            // Uses one field per last digit, so fields 0 to 9.
            f[ENDINGS] += 1 << 3 * (x % 10);
            for (int k = i + 1; k < n; k++) {
                f[COUPLES_TOTAL] += coupleCount[x][column[k]];
                f[COUPLES_DELAY] += count - coupleLast[x][column[k]];
            }
            // CONSECUTIVE counts the numbers that are one more than their predecessor, and GROUPS
            // counts the runs: 3, 4, 5, 9, 10, 20 gives 3 and 2. Both need the numbers in
            // ascending order.
            if (i > 0 && x == column[i - 1] + 1) {
                f[CONSECUTIVE]++;
                if (i == 1 || column[i - 1] != column[i - 2] + 1)
                    f[GROUPS]++;
            }
        }
        f[JOKER] = column[n];
        return f;
    }

    long mask(int[] column) {
        long mask = 0;
        for (int i = 0; i < column.length - 1; i++)
            mask |= 1L << column[i];
        return mask;
    }

    /** Whether the value of the feature is among those of the last `delay` draws. */
    boolean appeared(int feature, int value, int delay) {
        // Looks back at history from count - delay to count - 1: with count 100 and delay 10 that
        // is draws 90 to 99. A delay of 0 finds nothing, so the check fails.
        for (int t = Math.max(0, count - delay); t < count; t++)
            if (history[t][feature] == value)
                return true;
        return false;
    }

    /** Whether the column (numbers ascending, then the joker) meets every criterion that is on. */
    public boolean meets(CriteriaSnapshot c, int[] column) {
        int[] f = features(column);
        // The last draw's features, or all zeros before any draw, are what the relative checks
        // compare against.
        int[] lastF = count > 0 ? history[count - 1] : new int[FEATURES];
        if (c.isOn("checkSmallBig") && !split(f[SMALL], c.intValue("minCountSmallBig"), c.isOn("isRelativeSmallBig"), lastF[SMALL]))
            return false;
        if (c.isOn("checkOddEven") && !split(f[ODD], c.intValue("minCountOddEven"), c.isOn("isRelativeOddEven"), lastF[ODD]))
            return false;
        // Below level 4 the extended filters of the right drawer stay hidden (AppState.Display) and none of them applies.
        if (c.appState.display.numbersContainer.isEmpty() && !extendedNumbers(c, column, f, lastF))
            return false;
        // When the jokers container holds anything, the joker criteria below are skipped and the
        // column is accepted.
        if (!c.appState.display.jokersContainer.isEmpty())
            return true;
        int joker = f[JOKER], lastJoker = lastF[JOKER];
        // A smallJokersSelected of 1 asks for a joker of pool / 2 or less, and any other value
        // asks for one above it; relative also rejects the same half as the last draw's joker.
        if (c.isOn("filterSmallBigJoker") && ((joker <= pool / 2) != (c.intValue("smallJokersSelected") == 1)
                || c.isOn("isRelativeSmallBigJoker") && (joker <= pool / 2) == (lastJoker <= pool / 2)))
            return false;
        // The same for odd and even: an oddJokersSelected of 1 asks for an odd joker.
        if (c.isOn("filterOddEvenJoker") && ((joker % 2 == 1) != (c.intValue("oddJokersSelected") == 1)
                || c.isOn("isRelativeOddEvenJoker") && joker % 2 == lastJoker % 2))
            return false;
        return true;
    }

    private boolean extendedNumbers(CriteriaSnapshot c, int[] column, int[] f, int[] lastF) {
        // Row a checks feature DECADES + a, which is DECADES, DELAYS and TOTALS in turn.
        for (int a = 0; a < ALLOCATIONS.length; a++) {
            String[] k = ALLOCATIONS[a];
            int feature = DECADES + a;
            if (!c.isOn(k[0]))
                continue;
            List<Integer> allowed = c.listValue(k[3]);
            for (int g = 0; g < 5; g++) {
                int n = f[feature] >> 3 * g & 7;
                // An allowed value of 0 rejects every column with a number in that field; fields
                // past the end of the list are not restricted.
                if (n > 0 && g < allowed.size() && allowed.get(g) == 0)
                    return false;
                // With limits on, each field's count must lie between the smallest and largest
                // seen in the draws; with no draws this check is skipped.
                if (c.isOn(k[1]) && count > 0 && (n < groupMin[feature][g] || n > groupMax[feature][g]))
                    return false;
            }
            // Relative rejects the last draw's exact pattern, and last appear requires the pattern
            // to have occurred within the last k[5] draws.
            if (c.isOn(k[2]) && f[feature] == lastF[feature] || c.isOn(k[4]) && !appeared(feature, f[feature], c.intValue(k[5])))
                return false;
        }
        for (int r = 0; r < RANGES.length; r++) {
            String[] k = RANGES[r];
            int value = f[RANGE_FEATURES[r]];
            if (!c.isOn(k[0]))
                continue;
            // Whether the value lies inside min..max must match the include switch: with limits
            // 100 to 180 and a sum of 150, include on accepts and include off rejects. A null key
            // skips its check.
            if (k[1] != null && c.isOn(k[1]) && (value >= c.intValue(k[3]) && value <= c.intValue(k[4])) != c.isOn(k[2]))
                return false;
            if (k[5] != null && c.isOn(k[5]) && !appeared(RANGE_FEATURES[r], value, c.intValue(k[6])))
                return false;
        }
        // The column's total sum may already have occurred in at most totalsSumAppearCountValue
        // draws.
        if (c.isOn("filterTotalSummmaries") && c.isOn("totalsSumAppearCountFilter")) {
            int times = 0;
            for (int t = 0; t < count; t++)
                times += history[t][TOTAL_SUM] == f[TOTAL_SUM] ? 1 : 0;
            if (times > c.intValue("totalsSumAppearCountValue"))
                return false;
        }
        if (c.isOn("filterConsecutiveNumbersCount") && f[CONSECUTIVE] > c.intValue("consecutiveNumbersCountSelected")
                || c.isOn("filterConsecutiveNumbersCountGroup") && f[GROUPS] > c.intValue("consecutiveNumbersCountGroupSelected"))
            return false;
        if (c.isOn("filterCommonNumbers") && c.isOn("filterCommonNumbersCountSelectedValues")) {
            long mask = mask(column);
            // Without the delay switch every draw is compared; with it, only the last
            // seekBarCommonNumbersDelaySelectedValue draws.
            int from = c.isOn("filterCommonNumbersDelaySelectedValues") ? Math.max(0, count - c.intValue("seekBarCommonNumbersDelaySelectedValue")) : 0;
            // Rejects the column when it shares more numbers than the count value with any
            // compared draw: sharing 4 with a limit of 3 fails.
            for (int t = from; t < count; t++)
                if (Long.bitCount(mask & masks[t]) > c.intValue("seekBarCommonNumbersCountSelectedValue"))
                    return false;
        }
        // The list is indexed by the odd count, so a 1 at index 2 bars every column with exactly
        // two odd numbers; counts past the end of the list pass.
        List<Integer> barred = c.listValue("oddEvenAllocLimitsValues");
        return !(c.isOn("oddEvenAllocationFilter") && c.isOn("oddEvenAllocLimitsFilter") && f[ODD] < barred.size() && barred.get(f[ODD]) == 1);
    }

    /** At least `min` of each kind, and with relative on, a split other than the last draw's. */
    private boolean split(int kind, int min, boolean relative, int lastKind) {
        // With size 6 and min 2, columns with 2, 3 or 4 of the kind pass; relative also rejects
        // the last draw's count.
        return kind >= min && size - kind >= min && !(relative && kind == lastKind);
    }

    /** A random column with the chosen numbers and joker and none of the excluded ones; null when none can be made. */
    int[] candidate(CriteriaSnapshot c, Random random) {
        int[] column = new int[size + 1];
        // The joker first, so that the random numbers never take the only joker allowed.
        ArrayList<Integer> jokers = new ArrayList<>();
        // A joker is allowed when it is among the chosen jokers (any joker when none are chosen),
        // is not excluded, and is not a chosen number, so it never repeats one of the column's
        // numbers.
        for (int x = 1; x <= pool; x++)
            if ((c.chosenJokers.isEmpty() || c.chosenJokers.contains(x)) && !c.excludedJokers.contains(x) && !c.chosenNumbers.contains(x))
                jokers.add(x);
        if (jokers.isEmpty())
            return null;
        column[size] = jokers.get(random.nextInt(jokers.size()));
        ArrayList<Integer> free = new ArrayList<>();
        int n = 0;
        // Chosen numbers are placed first, in ascending order and at most size of them. Every
        // other number that is not excluded and is not the joker can fill the remaining places.
        for (int x = 1; x <= pool; x++)
            if (c.chosenNumbers.contains(x) && n < size)
                column[n++] = x;
            else if (!c.excludedNumbers.contains(x) && x != column[size])
                free.add(x);
        // Too few free numbers for the remaining places means no column can be made.
        if (free.size() < size - n)
            return null;
        Collections.shuffle(free, random);
        while (n < size)
            column[n++] = free.remove(free.size() - 1);
        // Only the numbers are sorted, and the joker stays at index size, where features and text
        // read it.
        Arrays.sort(column, 0, size);
        return column;
    }

    /**
     * Up to `columns` columns that meet the criteria and are not in `skip` (as text), within a
     * bounded number of tries; stops early when the task is cancelled.
     */
    public List<int[]> generate(CriteriaSnapshot c, int columns, List<String> skip, AsyncTask<?, ?, ?> task) {
        ArrayList<int[]> result = new ArrayList<>();
        ArrayList<String> seen = new ArrayList<>(skip);
        Random random = new Random();
        // Stops at 200000 tries, at the requested number of columns, or on cancel, so it can
        // return fewer columns than asked for.
        for (int tries = 0; tries < 200000 && result.size() < columns && !task.isCancelled(); tries++) {
            int[] column = candidate(c, random);
            // A null candidate ends the whole search instead of counting as one failed try.
            if (column == null)
                break;
            // seen starts as the skipped texts and grows with every accepted column, so no column
            // appears twice or repeats a skipped one.
            if (!seen.contains(text(column)) && meets(c, column)) {
                result.add(column);
                seen.add(text(column));
            }
        }
        return result;
    }

    /** A column as text: "3,7,12,20,28,35+9". */
    public String text(int[] column) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < column.length - 1; i++)
            text.append(i > 0 ? "," : "").append(column[i]);
        return text.append('+').append(column[column.length - 1]).toString();
    }

    /** The current value of each group of the right drawer: the last draw's value and, for counts and sums, the range over the draws. */
    public String[] currentValues(Context context) {
        String[] values = new String[GROUP_FEATURES.length];
        for (int g = 0; g < values.length; g++) {
            int feature = GROUP_FEATURES[g];
            // Groups without a feature, and a state with no draws, get an empty line.
            if (feature < 0 || count == 0) {
                values[g] = "";
            } else if (feature == DECADES || feature == DELAYS || feature == TOTALS) {
                int value = history[count - 1][feature];
                // Shows the five 3-bit fields starting from field 0, so the decade value 594 shows
                // as 2-2-1-1-0.
                values[g] = context.getString(R.string.criteriaCurrentPattern, (value & 7) + "-" + (value >> 3 & 7) + "-" + (value >> 6 & 7) + "-" + (value >> 9 & 7) + "-" + (value >> 12 & 7));
            } else {
                int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
                // Counts and sums show the last draw's value together with its minimum and maximum
                // over all loaded draws.
                for (int[] f : history) {
                    min = Math.min(min, f[feature]);
                    max = Math.max(max, f[feature]);
                }
                values[g] = context.getString(R.string.criteriaCurrentValue, String.valueOf(history[count - 1][feature]), min, max);
            }
        }
        return values;
    }
}
