/*
 * Turns stored draw values into display text using the device's default locale.
 */
package com.jallevo.educatednumbers;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Formats draw dates and counts for the user's locale. */
public class DrawFormatter {
    public static String formatCount(int count) {
        // The integer instance adds the locale's digit grouping; for example, 12345 becomes
        // "12,345" in English locales.
        return NumberFormat.getIntegerInstance().format(count);
    }

    /** A draw date 'yyyy-MM-dd' in the locale's medium form; text that is no such date stays as it is. */
    public static String formatDate(String drawDate) {
        try {
            // Parsing uses Locale.US so that the stored form parses the same under any device
            // locale. Only the output is localised.
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(drawDate));
        } catch (ParseException e) {
            return drawDate;
        }
    }
}
