/*
 * Formats numbers and card numbers for display, returning null or empty input unchanged.
 */
package kr.co.Obvatec.util;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class StringUtil {

    /** "12345" gives "12,345"; text that is not a number is returned as it is. */
    public static String setStringNumberFormatComma(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        try {
            // Trims, then groups thousands with the default locale's separator: "-1234" gives
            // "-1,234". "12.5" is not a whole number, so it comes back as given.
            return new DecimalFormat("#,###").format(Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /** The card number in groups of four: "1234567890123456" gives "1234 5678 9012 3456". */
    public static String setBmrCardPattern(String cardNo) {
        if (TextUtils.isEmpty(cardNo)) {
            return cardNo;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < cardNo.length(); i += 4) {
            if (i > 0) {
                builder.append(' ');
            }
            // The last group may be short: "123456" gives "1234 56".
            builder.append(cardNo, i, Math.min(i + 4, cardNo.length()));
        }
        return builder.toString();
    }
}
