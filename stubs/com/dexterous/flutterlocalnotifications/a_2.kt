// Stand-in for the receiver registration of a notifications plug-in that no registry serves.
package com.dexterous.flutterlocalnotifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

object a_2 {
    // Android 13 and later require the export flag.
    @JvmStatic
    fun u(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }
}
