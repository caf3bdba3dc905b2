/*
 * Turns each received broadcast into one of two singleton observable notifications, chosen by
 * whether AppUtils reports the network available when the broadcast arrives.
 */
package com.norveno.epmaas_androidapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norveno.epmaas_androidapp.lib.utils.AppUtils;
import com.norveno.epmaas_androidapp.observables.InternetAvailableObservable;
import com.norveno.epmaas_androidapp.observables.InternetNotAvailableObservable;

/***
 * Broadcast receiver for network state changes.
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checks the current state directly, so the intent's action and extras are ignored.
        if (AppUtils.getInstance().isNetworkAvailable(context)){
            InternetAvailableObservable.getInstance().raise();
        } else {
            InternetNotAvailableObservable.getInstance().raise();
        }
    }
}
