/*
 * Source of elapsed time whose progress is scaled by a settable playback rate.
 */
package timing;

import com.google.android.exoplayer2.PlaybackParameters;

public interface ElapsedTimer {

    void setRate(PlaybackParameters rate);
    PlaybackParameters getRate();

    long getElapsed();

}
