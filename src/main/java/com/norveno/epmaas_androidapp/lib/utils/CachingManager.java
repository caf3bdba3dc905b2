/*
 * Eagerly created singleton keeping the current UserInfo in memory. It is null until setUserInfo
 * or loadUserInfoFromStorage runs; the latter copies whatever SharedPreferencesManager returns at
 * that moment, so later storage changes are not seen until it is called again.
 */
package com.norveno.epmaas_androidapp.lib.utils;

import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;
import com.norveno.epmaas_androidapp.models.Data.UserInfo;

public class CachingManager {
    private static CachingManager instance = new CachingManager();

    private UserInfo mUserInfo;
    private SharedPreferencesManager sharedPreferencesManager;

    private String TAG = AppLog.getTAG(this);

    private CachingManager() {
        sharedPreferencesManager = SharedPreferencesManager.getInstance();
    }

    public static CachingManager getInstance() {
        return instance;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }

    public void loadUserInfoFromStorage() {
        setUserInfo(sharedPreferencesManager.getUserInfo());
    }
}
