/*
 * Static logging entry points for four levels; every body is empty, so a call has no effect.
 */
package net.pellara.export;

public class Logger {

    public static void logVerbose(String msg) {
    }

    public static void logDebug(String msg) {
    }

    public static void logInfo(String msg) {
    }

    public static void logError(String msg) {
    }
}
