/*
 * Declares callbacks that a mediation rewarded-video adapter uses to report ad lifecycle events,
 * the reward granted and load failures with an integer error code, plus a restore of saved state;
 * the whole interface is marked deprecated.
 */
package app.ads.rewardlistener;

import android.os.Bundle;

import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;

import ads.reward.RewardItem;

@Deprecated
public interface RewardedVideoListener {

    void onAdLoaded(MediationRewardedVideoAdAdapter adapter);

    void onAdOpened(MediationRewardedVideoAdAdapter adapter);

    void onVideoStarted(MediationRewardedVideoAdAdapter adapter);

    void onAdClosed(MediationRewardedVideoAdAdapter adapter);

    void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem reward);

    void onAdLeftApplication(MediationRewardedVideoAdAdapter adapter);

    void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode);


    void onVideoCompleted(MediationRewardedVideoAdAdapter fbAdapter);

    void onAdClicked(MediationRewardedVideoAdAdapter fbAdapter);

    /**
     * Takes only the saved Bundle, with no adapter argument, unlike every other callback here.
     */
    void onRestoreState(Bundle savedInstanceState);
}
