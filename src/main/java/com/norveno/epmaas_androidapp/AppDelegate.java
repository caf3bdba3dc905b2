/*
 * Sets up the app-wide singleton managers from the application context when the process starts,
 * then registers a connectivity receiver on the Application, which stays registered for as long as
 * the process runs. Everything is done in initialize(), before super.onCreate().
 */
package com.norveno.epmaas_androidapp;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.norveno.epmaas_androidapp.lib.REST.ApiManager;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.lib.utils.CachingManager;
import com.norveno.epmaas_androidapp.lib.utils.TipsManager;
import com.norveno.epmaas_androidapp.lib.utils.UpdateManager;
import com.norveno.epmaas_androidapp.receivers.NetworkStateChangeReceiver;

public class AppDelegate extends Application {

    private Context mContext;

    private String TAG = AppLog.getTAG(this);

    @Override
    public void onCreate() {

        // Save the context
        mContext = getApplicationContext();

        // mContext must be assigned before this call, because each manager below is initialized
        // with it.
        initialize();

        super.onCreate();
    }


    private void initialize() {

        // Initialize all managers
        SharedPreferencesManager.getInstance().initialize(mContext);
        ApiManager.getInstance().initialize(mContext);
        TipsManager.getInstance().initialize(mContext);
        // Runs after the preferences manager is initialized. Unlike its neighbours, it takes no
        // context.
        CachingManager.getInstance().loadUserInfoFromStorage();
        UpdateManager.getSharedInstance().initialize(mContext);

        // Listen for network changes while the app runs
        registerReceiver(new NetworkStateChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
