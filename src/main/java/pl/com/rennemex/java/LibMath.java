/*
 * Parses and formats numbers held as strings. Parsing funnels through cleanStringNumber and
 * asBigDecimal, which accept comma decimals and embedded spaces and return a default instead of
 * throwing. Formatting uses the Polish locale with a fixed number of fraction digits.
 */
package pl.com.rennemex.java;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings("unused")
public final class LibMath {
    public static String cleanStringNumber(String value) {
        // Turns " 1 234,5 " into "1234.5". The empty string is returned unchanged, and value must
        // not be null.
        return !value.isEmpty() ? value.trim().replaceAll("\\s+", "").replace(",", ".") : value;
    }

    public static String asNumberString(Number value, final int decimalPlaces) {
        // HALF_EVEN rounds ties to the even digit, so a BigDecimal of 2.345 with 2 places gives
        // "2,34", whereas asRounded's HALF_UP gives 2.35. Equal minimum and maximum fraction
        // digits pad with zeros.
        final NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("pl"));
        numberFormat.setMinimumFractionDigits(decimalPlaces);
        numberFormat.setMaximumFractionDigits(decimalPlaces);
        numberFormat.setRoundingMode(RoundingMode.HALF_EVEN);
        return numberFormat.format(value);
    }

    public static String asNumberString(String value, final int decimalPlaces) {
        // Non-numeric text becomes zero through asBigDecimal, so "abc" gives "0,00".
        return asNumberString(asBigDecimal(value), decimalPlaces);
    }

    public static String asAmountString(BigDecimal decimal) {
        return asNumberString(decimal, 2);
    }

    public static String asAmountString(Number value) {
        return asNumberString(value, 2);
    }

    public static String asAmountString(String value) {
        return asNumberString(value, 2);
    }

    public static int asInteger(boolean value) {
        return value ? 1 : 0;
    }

    public static int asInteger(String value, int defaultValue) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int asInteger(String value) {
        return asInteger(value, 0);
    }

    public static String asString(boolean value) {
        return value ? "1" : "0";
    }

    public static long asLong(String value, long defaultValue) {
        try {
            return value != null ? Long.parseLong(value.trim()) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Long asLong(String value, Long defaultValue) {
        try {
            return value != null ? Long.parseLong(value.trim()) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static BigDecimal asRounded(BigDecimal value, int scale) {
        return value.setScale(scale, RoundingMode.HALF_UP);
    }

    public static BigDecimal asRounded(String value, int scale) {
        return asRounded(asBigDecimal(value), scale);
    }

    public static String asRoundedString(BigDecimal value, int scale) {
        return asRounded(value, scale).toPlainString();
    }

    public static String asRoundedForEdit(BigDecimal decimal) {
        // toPlainString avoids exponent notation before the dot becomes a comma: "1234.5" gives
        // "1234,50".
        return decimal.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',');
    }

    public static String asRoundedForEdit(String value) {
        return asRoundedForEdit(asBigDecimal(value));
    }

    public static BigDecimal asBigDecimal(String value) {
        return asBigDecimal(value, BigDecimal.ZERO);
    }

    public static BigDecimal asBigDecimal(String value, BigDecimal defaultValue) {
        try {
            return value != null ? new BigDecimal(cleanStringNumber(value), MathContext.UNLIMITED) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    // isNumber returns null for a valid number and an error text otherwise
    public static boolean equals(String value1, String value2) {
        // If either side fails isNumber, the strings must match exactly. Otherwise they are
        // compared by value, ignoring scale, so "1,0" equals "1.00". Null and blank text count as
        // numbers and parse to zero, so equals(null, "0") is true.
        return isNumber(value1) != null || isNumber(value2) != null
                ? Objects.equals(value1, value2)
                : asBigDecimal(value1).compareTo(asBigDecimal(value2)) == 0;
    }

    public static String isNumber(String value) {
        try {
            // Null or blank text is reported as valid, and only NumberFormatException yields an
            // error text.
            if (value == null || value.trim().isEmpty()) return null;
            new BigDecimal(cleanStringNumber(value));
            return null;
        } catch (NumberFormatException e) {
            return "NumberFormatException: " + e;
        }
    }
}
