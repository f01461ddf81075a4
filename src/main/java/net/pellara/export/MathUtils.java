/*
 * Rounds a double to two decimals with half-to-even ties.
 */
package net.pellara.export;

public class MathUtils {

    public static double roundToTwoDecimals(double d) {
        // Math.rint breaks ties toward even: 1.125 becomes 112.5, then 112, then 1.12.
        return Math.rint(100.0 * d) / 100.0;
    }
}
