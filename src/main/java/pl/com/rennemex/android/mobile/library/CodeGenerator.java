/*
 * Derives a short hexadecimal code from a dash-separated hexadecimal serial number and an optional
 * starter string.
 */
package pl.com.rennemex.android.mobile.library;

import java.math.BigInteger;

/**
 * <h2>Secret Code Generation Algorithm</h2>
 * <ul>
 *   <li>Calculate the base sum of the hexadecimal values of the segments in the `serial_number`.</li>
 *   <li>Reduce the base sum using modulo with the sum of the digits taken from the starter (or "317" when there are none).</li>
 *   <li>Map the result to a hexadecimal character and use it as the first character of the secret code.</li>
 *   <li>For each segment in the serial number:</li>
 *     <ul>
 *       <li>Reduce the base sum using modulo with the segment's sum, and map it to a hexadecimal value.</li>
 *       <li>Append the resulting hexadecimal value to the secret code.</li>
 *     </ul>
 *   <li>Return the complete secret code.</li>
 * </ul>
 */
public final class CodeGenerator {

        private final static BigInteger SIXTEEN = new BigInteger("16");

        public static String getSecretCode(final String serial_number, final String starter) {
                // A null serial throws NullPointerException here, and any non-hex character in a
                // segment later makes getSum throw NumberFormatException.
                String[] segments = serial_number.split("-");

                // Only the digits of the starter are kept. A null starter, or one with no digits,
                // falls back to "317", whose getSum is 0x317+0x17+0x7 = 821.
                String starter_digits = (starter == null) || starter.trim().
                                replaceAll("[^0-9]", "").isEmpty() ? "317" : starter.trim().replaceAll("[^0-9]", "");

                /* Step 1: Calculate the sum of the hexadecimal values of each segment in the serial number. */
                BigInteger base_sum = BigInteger.ZERO;
                // Example serial "A-B": each segment's sum is below 313 and so becomes 971, giving
                // a base_sum of 1942.
                for (String segment : segments) {
                       base_sum = base_sum.add(getSum(segment));
                }

                /* Step 2: Reduce the base sum using modulo with the sum of the starter digits,
                           and ensure the result is within the hexadecimal range (0–15). */
                StringBuilder secret_code = new StringBuilder((base_sum.mod(getSum(starter_digits))).mod(SIXTEEN).toString(16));

                /* Step 3: For each segment, reduce the base sum using modulo with the segment's sum,
                           then using modulo again to fit it in the 0–15 range. */
                for (String segment : segments) {
                        // One hex digit per segment, so the code is 1 + segment count characters
                        // long. For "A-B", 1942 mod 971 = 0 twice. The first digit is 1942 mod 821
                        // = 300, and 300 mod 16 = 12, giving "c". The full code is "c00".
                        secret_code.append(base_sum.mod(getSum(segment)).mod(SIXTEEN).toString(16));
                }

                return secret_code.toString();
        }

        /* Sums the hexadecimal values of all suffixes of the part; small sums are replaced by 971. */
        private static BigInteger getSum(final String part) {
                // Adds every suffix read as hex. For example "317" gives 0x317 + 0x17 + 0x7 = 791
                // + 23 + 7 = 821. An empty segment, such as one from "A--B", sums to 0.
                BigInteger hex_sum = BigInteger.ZERO;
                for (int i = 0; i < part.length(); i++) {
                        hex_sum = hex_sum.add(new BigInteger(part.substring(i), 16));
                }

                // Any sum under 313 becomes 971, so divisors are never zero and the mod calls
                // cannot throw.
                return (hex_sum.compareTo(new BigInteger("313")) < 0) ? new BigInteger("971") : hex_sum;

        }

}
