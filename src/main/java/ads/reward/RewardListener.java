/*
 * Deprecated callback interface for ad load, playback, click, close, error and reward events.
 */
package ads.reward;

@Deprecated
public interface RewardListener {
    void onAdFailedToLoad();

    void onAdLoaded();

    void onAdStarted();

    void onAdError(int aErrorInteger);

    void onReward(RewardItem aItem);

    void onRewardedVideoCompleted();

    void onAdClicked();

    void onAdClosed();
}
