/*
 * Static helpers: an in-place shuffle that draws from one shared Random, and a lookup that turns a
 * two-letter code into a country name after checking it against the JDK's ISO country list.
 */
package com.norsavio.biblemaster;

import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/* Small helpers shared by the activities and the highscores adapter. */
public class Util {
    private static final Random RANDOM = new Random();

    /**
     * Shuffles the array in place (Fisher-Yates), so the result is a permutation of the input.
     */
    public static void shuffleArray(int[] array) {
        for (int i = array.length - 1; i > 0; --i) {
            // j runs from 0 to i inclusive, so an element may keep its place; arrays of length 0
            // or 1 are left untouched.
            int j = RANDOM.nextInt(i + 1);
            int swap = array[i];
            array[i] = array[j];
            array[j] = swap;
        }
    }

    /**
     * Returns the name of the country with the given ISO 3166 code in the default locale, or
     * null when the code names no country.
     */
    public static String getLocalizedCountryName(String countryCode) {
        // Upper-casing with Locale.US lets "jp" match "JP" whatever the default locale is; a null
        // code throws here.
        String code = countryCode.toUpperCase(Locale.US);
        if (!Arrays.asList(Locale.getISOCountries()).contains(code)) {
            return null;
        }
        return new Locale("", code).getDisplayCountry(Locale.getDefault());
    }
}
