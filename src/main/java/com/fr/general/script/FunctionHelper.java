package com.fr.general.script;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FunctionHelper {

    private static final String[] ONES = {"ZERO", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN",
            "EIGHT", "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN",
            "SEVENTEEN", "EIGHTEEN", "NINETEEN"};
    /**
     * Indexes 0 and 1 are never used, because numbers below 20 come from ONES.
     */
    private static final String[] TENS = {"", "", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY",
            "EIGHTY", "NINETY"};
    /**
     * Long's range ends in the quintillions, so the group index never passes 6.
     */
    private static final String[] GROUPS = {"", "THOUSAND", "MILLION", "BILLION", "TRILLION", "QUADRILLION",
            "QUINTILLION"};

    /**
     * @return an Integer when the value is in int range, else a Long
     */
    public static Number asNumber(long value) {
        // The int round trip keeps only values in int range; 3000000000L stays a Long.
        if (value == (int) value) {
            return Integer.valueOf((int) value);
        }
        return Long.valueOf(value);
    }

    /**
     * @return an Integer when the value is whole and in int range, else a Double
     */
    public static Number asNumber(double value) {
        // Fractions, NaN and values out of int range fail the round trip, so 2.5 and 3e9 stay
        // Doubles.
        if (value == (int) value) {
            return Integer.valueOf((int) value);
        }
        return Double.valueOf(value);
    }

    /**
     * The whole part in capital English words, e.g. 23.49 gives {@code TWENTY THREE}.
     *
     * @throws IllegalArgumentException when the number is below zero
     * @throws ArithmeticException when the whole part is beyond long range
     */
    public static String NumberToEnglish(BigDecimal number) {
        if (number.signum() < 0) {
            throw new IllegalArgumentException("Negative number: " + number);
        }
        // Truncates, so 23.99 gives TWENTY THREE.
        return toWords(number.setScale(0, RoundingMode.DOWN).longValueExact());
    }

    private static String toWords(long n) {
        if (n < 20) {
            return ONES[(int) n];
        }
        if (n < 100) {
            return TENS[(int) (n / 10)] + rest(n % 10);
        }
        if (n < 1000) {
            return ONES[(int) (n / 100)] + " HUNDRED" + rest(n % 100);
        }
        // Finds the largest power of 1000 not above n. For 1234567 that is unit 1000000 and group
        // 2, giving ONE MILLION TWO HUNDRED THIRTY FOUR THOUSAND FIVE HUNDRED SIXTY SEVEN.
        int group = 1;
        long unit = 1000;
        while (n / unit >= 1000) {
            unit *= 1000;
            group++;
        }
        return toWords(n / unit) + " " + GROUPS[group] + rest(n % unit);
    }

    private static String rest(long n) {
        return n == 0 ? "" : " " + toWords(n);
    }
}
