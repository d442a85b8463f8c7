// Stand-in for Google Mobile Ads' rewarded-video mediation adapter
// (com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter): only the type that
// app.ads.rewardlistener.RewardedVideoListener names; no ad network stands behind it.
package com.google.android.gms.ads.reward.mediation;

public interface MediationRewardedVideoAdAdapter {
}
