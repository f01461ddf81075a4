/*
 * Formats whole seconds as zero-padded minutes and seconds.
 */
package net.pellara.export;

public class TimeFormatter {

    public static String twoDigits(int i) {
        if (i < 10) return "0" + i;
        return "" + i;

    }

    /**
     * 125 gives 2 minutes and 5 seconds, so "02:05"; 6000 gives "100:00", because twoDigits only
     * pads values below 10.
     */
    public static String formatMinutesSeconds(int time) {
        int minutes = time / 60;
        return twoDigits(minutes) + ":" + twoDigits(time - (minutes * 60));
    }
}
