/*
 * Tracks one recording session and saves its results. start stores the start time and sets the
 * running flag, stop clears only the flag, and saveSession copies the measurements held by the
 * stats object into a new Session. The constructor fixes type and source, while duration stays
 * public so callers can change it before saving.
 */
package net.pellara.models;

import net.pellara.models.db.Session;

public class SessionTracker {

    private boolean running;
    private long startTime;
    public int duration;
    private int type;
    private int source;
    public int quality;

    public SessionTracker(int duration, int type, int source) {
        this.duration = duration;
        this.type = type;
        this.source = source;
    }

    public void stop(){
        running = false;
    }

    public void start(long currTime){
        startTime = currTime;
        running = true;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * GENERAL sessions call finishAnalysis on stats before any result is read, and other types
     * read the stats as they stand. The Session is saved before it is returned.
     */
    public Session saveSession() {
        if (type == SessionType.GENERAL.getCode()) {
            stats.finishAnalysis();
        }

        Session session = new Session();
        // This is whatever start or setStartTime stored last, or 0 if neither ran.
        session.timeCreated = startTime;
        session.pulse = stats.getStatistical().getHeartRate();
        session.setListIntervals(stats.getIntervals());
        session.setListIntervalsTime(stats.getIntervalTimes());
        session.duration = duration;
        session.type = type;
        session.source = source;
        session.setGeometric(stats.getGeometric());
        session.setSpectral(stats.getSpectral());
        session.setStatistical(stats.getStatistical());
        session.save();
        return session;
    }

    public long getStartTime() {
        return startTime;
    }

    public net.pellara.ExportListener stats = new net.pellara.ExportListener();
}
