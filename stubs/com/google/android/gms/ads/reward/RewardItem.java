// Stand-in for Google Mobile Ads' reward item: nothing reads its type or amount.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
