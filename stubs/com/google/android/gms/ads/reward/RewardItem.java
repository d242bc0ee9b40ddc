/*
 * Stand-in for Google Mobile Ads' RewardItem (see RewardedVideoAd in this folder): the coins a
 * watched video gives.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();
}
