// Stand-in for Google Mobile Ads' rewarded ads: an ad loads a moment later on the main looper,
// and show() plays it to its end at once.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest

class RewardedAd(context: Context, adUnitId: String) {
    var isLoaded = false
        private set

    /**
     * Never calls the callback, unlike the SDK, which reports load success or failure to it.
     */
    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        Handler(Looper.getMainLooper()).post { isLoaded = true }
    }

    fun show(activity: Activity, callback: RewardedAdCallback) {
        isLoaded = false
        callback.onUserEarnedReward(RewardItem())
        callback.onRewardedAdClosed()
    }
}

abstract class RewardedAdLoadCallback

abstract class RewardedAdCallback {
    abstract fun onUserEarnedReward(rewardItem: RewardItem)
    abstract fun onRewardedAdClosed()
}

class RewardItem
