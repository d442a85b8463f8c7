package timing;

import selectorOptionsIntent.Rate;

/**
 * Elapsed time that advances at an adjustable rate rather than always at real-time speed.
 */
public interface ElapsedTimer {

    void setRate(Rate rate);
    Rate getRate();

    long getElapsed();

}
