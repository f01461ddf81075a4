package net.pellara;

/**
 * Turns raw samples into beat intervals, joining a short sample with the next one
 * and reporting rejected samples to the listener.
 */
public class IntervalCollector {

    private IntervalListener listener;

    private int pendingMs = 0;
    private boolean pending;
    private int joinedCount = 0;
    private int missCount = 0;
    private int totalMisses = 0;

    public IntervalCollector(IntervalListener listener) {
        this.listener = listener;
    }

    /**
     * Takes one raw sample with its index and the accepted range [min, max]. From index 2 on, a
     * sample below min is held as pendingMs and this call returns without a beat; the next sample
     * is added to it.
     */
    public void onSample(int sample, int index, int min, int max) {

        if (index > 1 && pendingMs == 0 && sample < min) {
            pendingMs = sample;
            pending = true;
        }

        if (sample < min || sample > max) {
            if (pendingMs == 0) {   //if no pending chunk
                // Without a pending chunk, the fourth out-of-range sample in a row reports one
                // miss and restarts the count.
                if (++missCount > 3) {   //too many wrong intervals
                    listener.onMiss(index - 1);
                    totalMisses += missCount;
                    missCount = 0;
                }
                pending = false;
                return;
            }

        }

        if (pending) {
            pending = false;
            return;
        }

        if (pendingMs + sample < min || pendingMs + sample > max) {
            pendingMs = 0;
            // A rejected sum counts toward the same run, but reports a miss on the third one
            // instead of the fourth.
            if (++missCount > 2) {
                listener.onMiss(index - 1);
                totalMisses += missCount;
                missCount = 0;
            }
            pending = false;
            return;
        }

        missCount = 0;


        // Example: pending 200 plus sample 500 gives 700, inside 300..1800, so it is reported as
        // one beat.
        int interval = pendingMs + sample;
        // accepted beat interval range
        if (interval < 300 || interval > 1800) {
            pendingMs = 0;
            if (++missCount > 2) {
                listener.onMiss(index - 1);
                totalMisses += missCount;
                missCount = 0;
            }
            pending = false;
            return;
        }

        listener.onBeat(interval);

        // joinedCount counts joined beats in a row; from the second joined beat on, each one also
        // reports two misses at the previous index.
        if (pendingMs != 0)
            joinedCount++;
        else joinedCount = 0;

        if (joinedCount > 1) {
            listener.onMiss(index - 1);
            listener.onMiss(index - 1);
        }

        pendingMs = 0;
        pending = false;


    }

    public interface IntervalListener {
        void onBeat(int interval);

        void onMiss(int index);
    }
}
