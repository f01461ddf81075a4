/*
 * Maps two session kinds to the integer codes 1 and 2. getByCode falls back to GENERAL for any
 * code it doesn't know, and toString yields only the code as text.
 */
package net.pellara.models;

public enum SessionType {
    GENERAL(1),
    CONTINUOUS(2);
    private final int code;

    SessionType(int code) {
        this.code = code;
    }

    public static SessionType getByCode(int code) {
        for (SessionType sessionType : SessionType.values()) {
            if (sessionType.code == code) return sessionType;
        }
        return GENERAL;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code +"";
    }
}
