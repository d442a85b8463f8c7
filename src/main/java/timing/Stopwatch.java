package timing;

import selectorOptionsIntent.Rate;
import selectorOptionsIntent.TimeUtil;

/**
 * Elapsed time is accumulated plus, while running, the rate-adjusted span since startTime.
 */
public final class Stopwatch implements ElapsedTimer {

    private final Clock clock;

    private boolean running;
    private long startTime;
    private long accumulated;
    private Rate rate;

    public Stopwatch(Clock clock) {
        this.clock = clock;
        rate = Rate.DEFAULT;
    }

    public void setElapsed(long elapsed) {
        this.accumulated = elapsed;
        if (running) {
            // Restarting the span here keeps the time just banked in accumulated from being
            // counted a second time.
            startTime = clock.now();
        }
    }

    public void start() {
        if (!running) {
            startTime = clock.now();
            running = true;
        }
    }

    public void stop() {
        if (running) {
            // Folds the running span into accumulated before clearing running, so it still counts
            // after stopping.
            setElapsed(getElapsed());
            running = false;
        }
    }

    @Override
    public void setRate(Rate rate) {
        if (running) {
            // Banks time measured at the old rate, so the new rate applies only from this point
            // on.
            setElapsed(getElapsed());
        }
        this.rate = rate;
    }

    @Override
    public Rate getRate() {
        return rate;
    }

    @Override
    public long getElapsed() {
        long elapsed = accumulated;
        if (running) {
            long current = clock.now();
            long delta = current - startTime;

            // At the normal rate the delta is only converted; otherwise the rate scales it
            elapsed += rate.value == 1.0f
                    ? TimeUtil.convert(delta)
                    : rate.apply(delta);
        }

        return elapsed;
    }

}
