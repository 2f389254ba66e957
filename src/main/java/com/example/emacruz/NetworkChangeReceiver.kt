/*
 * Checks the active network on each broadcast it receives and starts the offline screen when that
 * network is not connected; nothing is kept between broadcasts.
 */
package com.example.emacruz

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // With no connected network, open NoInternetActivity
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo makes the whole chain null, and != true counts that as offline.
        if (connectivityManager.activeNetworkInfo?.isConnected != true) {
            context.startActivity(Intent(context, NoInternetActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK // a receiver's context may be no activity
            })
        }
    }
}
