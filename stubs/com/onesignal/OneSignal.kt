// Stand-in for the OneSignal 4 push service, which isn't rebuilt here: it takes the calls and sends nothing.
package com.onesignal

import android.content.Context

object OneSignal {
    fun initWithContext(context: Context) {}

    fun setAppId(appId: String) {}
}
