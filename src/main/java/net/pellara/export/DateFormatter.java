/*
 * Formats epoch-millisecond timestamps as day-first text (date with time, date alone, or day and
 * month) using the default time zone and locale.
 */
package net.pellara.export;

import java.text.SimpleDateFormat;

public class DateFormatter {

    public static String formatDateTime(long timestamp) {
        // A new formatter is built on each call, so no formatter instance is shared between
        // threads; the long is boxed and formatted as milliseconds since the epoch.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(timestamp);
    }

    public static String formatDate(long timestamp) {
        return new SimpleDateFormat("dd.MM.yyyy").format(timestamp);
    }

    public static String formatDayMonth(long timestamp) {
        return new SimpleDateFormat("dd.MM").format(timestamp);
    }
}
