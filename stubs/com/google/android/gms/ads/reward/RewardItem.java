/* Stand-in for the Google Mobile Ads SDK, a service not served here: only what GoogleServiceManager calls. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
