/*
 * Measures elapsed time in microseconds from a Clock, scaled by the current playback rate. Time
 * from earlier runs is held in accumulated, and the running stretch is measured from startTime.
 * stop and setRate fold the running stretch into accumulated, so a later rate change does not
 * rescale time already counted.
 */
package timing;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.util.Clock;

public final class Stopwatch implements ElapsedTimer {

    private final Clock clock;

    private boolean running;
    private long startTime;
    private long accumulated;
    private PlaybackParameters rate;

    public Stopwatch(Clock clock) {
        this.clock = clock;
        rate = PlaybackParameters.DEFAULT;
    }

    /**
     * Resetting startTime while running makes later deltas count only from this call.
     */
    public void setElapsed(long elapsed) {
        this.accumulated = elapsed;
        if (running) {
            startTime = clock.elapsedRealtime();
        }
    }

    public void start() {
        if (!running) {
            startTime = clock.elapsedRealtime();
            running = true;
        }
    }

    public void stop() {
        if (running) {
            setElapsed(getElapsed());
            running = false;
        }
    }

    @Override
    public void setRate(PlaybackParameters rate) {
        if (running) {
            setElapsed(getElapsed());
        }
        this.rate = rate;
    }

    @Override
    public PlaybackParameters getRate() {
        return rate;
    }

    @Override
    public long getElapsed() {
        long elapsed = accumulated;
        if (running) {
            long current = clock.elapsedRealtime();
            // Example: at speed 2, a 100 ms delta adds 200000 µs.
            long delta = current - startTime;

            // At the normal rate the delta is only converted; otherwise the rate scales it
            elapsed += rate.speed == 1.0f
                    ? C.msToUs(delta)
                    : rate.getMediaTimeUsForPlayoutTimeMs(delta);
        }

        return elapsed;
    }

}
