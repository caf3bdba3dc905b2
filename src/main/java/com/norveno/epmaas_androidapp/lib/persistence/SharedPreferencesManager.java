/*
 * Keeps app settings, cached server data and the signed-in user's details in one private
 * SharedPreferences file, through a single lazily created instance. initialize(Context) must run
 * before any other instance method, because preferences and editor stay null until then. Each save
 * method puts one key on the shared editor and commits it at once, and each getter falls back to
 * DEFAULT_STRING, DEFAULT_INTEGER or DEFAULT_LONG when its key is absent. A UserInfo is split into
 * nine separate keys on save and rebuilt from them on read, with its client list kept as Gson
 * JSON.
 */
package com.norveno.epmaas_androidapp.lib.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.models.Data.ClientInfo;
import com.norveno.epmaas_androidapp.models.Data.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesManager {
    private SharedPreferences preferences;
    /**
     * One editor is created in initialize and reused for every write, so each put is followed by
     * commit to write it to storage synchronously before the method returns.
     */
    private SharedPreferences.Editor editor;
    private Gson mGson;
    public String TAG  = AppLog.getTAG(this);

    // Keep values private to SharedPreferenceManger class
    private static final String SHARED_PREFERENCES = "EPMAAS_SharePreferences";
    private static final String SHARED_SETTINGS_APITREE = "SHARED_SETTINGS_APITREE";

    private static final String AVATAR = "AVATAR";
    private static final String CLIENTS = "CLIENTS";
    private static final String CONTACT_NUMBER = "CONTACT_NUMBER";
    private static final String ROLE = "ROLE";
    private static final String NAME = "NAME";
    private static final String EMAIL_ADDRESS = "EMAIL_ADDRESS";
    private static final String PASSWORD = "PASSWORD";
    private static final String LOGIN_TIME = "LOGIN_TIME";
    private static final String AUTH_TOKEN = "AUTH_TOKEN";
    private static final String LATEST_UPDATE_CHECKED_TIME = "LATEST_UPDATE_CHECKED_TIME";
    private static final String DEVICE_TYPES = "DEVICE_TYPES";
    private static final String COOKIES = "COOKIES";

    /**
     * Returned by the getters when a key has never been written or has been cleared.
     */
    public static final String DEFAULT_STRING = "";
    public static final int DEFAULT_INTEGER = -1;
    public static final long DEFAULT_LONG = -1;

    private static SharedPreferencesManager ourInstance = null;

    /**
     * Creates the instance on first call and returns that same object afterwards; it holds no
     * preferences until initialize is called.
     */
    public static SharedPreferencesManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new SharedPreferencesManager();
        }
        return ourInstance;
    }

    private SharedPreferencesManager() {
        mGson = new Gson();
    }

    /**
     * Calling this again rebinds to the same named file and replaces the editor, so later writes
     * go through the new one.
     */
    public void initialize(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Removes every key in the file at once, settings and cookies as well as user fields, so
     * getUserInfo returns null afterwards.
     */
    public void clear(){
        editor.clear();
        editor.commit();
    }

    //********************************* Settings & APIs *****************************************//

    public void saveSettingsAndApiTree(String jsonString){
        editor.putString(SHARED_SETTINGS_APITREE, jsonString);
        editor.commit();
    }

    public String getSettingsAndApiTree(){
        return preferences.getString(SHARED_SETTINGS_APITREE, DEFAULT_STRING);
    }

    public void saveDeviceTypes(String jsonString){
        editor.putString(DEVICE_TYPES, jsonString);
        editor.commit();
    }

    public String getDeviceTypes(){
        return preferences.getString(DEVICE_TYPES, DEFAULT_STRING);
    }


    //************************************ User Info ******************************************/

    public void saveUserInfo(UserInfo userInfo) {

        // A null argument is ignored and leaves the stored values as they were. Otherwise each
        // field is committed on its own, so a full save makes nine commits.
        if (userInfo != null) {
            saveUserEmail(userInfo.getEmail());
            saveUserPassword(userInfo.getPassword());
            saveUserName(userInfo.getName());
            saveUserRole(userInfo.getRole());
            saveUserContactNumber(userInfo.getContactNumber());
            saveUserAvatar(userInfo.getAvatar());
            saveUserClients(userInfo.getClients());
            saveUserLoginTime(userInfo.getLoginTime());
            saveUserAuthToken(userInfo.getAuthToken());
            AppLog.d(TAG, "Saved user info..");
        }
    }

    /**
     * Returns null unless an auth token is stored, so the token alone decides whether a saved user
     * exists.
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo = null;

        // A token of length zero counts as no token.
        if (getUserAuthToken() != null && getUserAuthToken().length() != 0) {
            userInfo = new UserInfo();
            userInfo.setEmail(getUserEmail());
            userInfo.setPassword(getUserPassword());
            userInfo.setName(getUserName());
            userInfo.setRole(getUserRole());
            userInfo.setContactNumber(getUserContactNumber());
            userInfo.setAvatar(getUserAvatar());
            userInfo.setClients(getUserClients());
            userInfo.setLoginTime(getUserLoginTime());
            userInfo.setAuthToken(getUserAuthToken());
        }
        return userInfo;
    }

    private void saveUserAvatar(String value) {
        editor.putString(AVATAR, value);
        editor.commit();
    }

    public String getUserAvatar() {
        return preferences.getString(AVATAR,DEFAULT_STRING);
    }

    private void saveUserContactNumber(String value) {
        editor.putString(CONTACT_NUMBER, value);
        editor.commit();
    }

    public String getUserContactNumber() {
        return preferences.getString(CONTACT_NUMBER,DEFAULT_STRING);
    }

    /**
     * Role is stored as an int; when nothing is stored, getUserRole returns DEFAULT_INTEGER (-1).
     */
    private void saveUserRole(int value) {
        editor.putInt(ROLE, value);
        editor.commit();
    }

    public int getUserRole() {
        return preferences.getInt(ROLE,DEFAULT_INTEGER);
    }

    private void saveUserName(String value) {
        editor.putString(NAME, value);
        editor.commit();
    }

    public String getUserName() {
        return preferences.getString(NAME,DEFAULT_STRING);
    }

    public void saveUserEmail(String value) {
        editor.putString(EMAIL_ADDRESS, value);
        editor.commit();
    }

    public String getUserEmail() {
        return preferences.getString(EMAIL_ADDRESS,DEFAULT_STRING);
    }

    public void saveUserPassword(String value) {
        editor.putString(PASSWORD, value);
        editor.commit();
    }

    public String getUserPassword() {
        return preferences.getString(PASSWORD,DEFAULT_STRING);
    }

    /**
     * The whole list is written as one JSON string under a single key, replacing any earlier list.
     */
    public void saveUserClients(ArrayList<ClientInfo> clients) {
        editor.putString(CLIENTS, mGson.toJson(clients));
        editor.commit();
    }

    public ArrayList<ClientInfo> getUserClients() {
        // The TypeToken keeps the generic element type, so Gson builds ClientInfo objects rather
        // than generic maps.
        Type listType = new TypeToken<List<ClientInfo>>() {}.getType();
        return mGson.fromJson(preferences.getString(CLIENTS, DEFAULT_STRING), listType);
    }

    /**
     * Stored as a long; when nothing is stored, getUserLoginTime returns DEFAULT_LONG (-1).
     */
    public void saveUserLoginTime(long value) {
        editor.putLong(LOGIN_TIME, value);
        editor.commit();
    }

    public long getUserLoginTime() {
        return preferences.getLong(LOGIN_TIME,DEFAULT_LONG);
    }

    public void saveUserAuthToken(String value) {
        editor.putString(AUTH_TOKEN, value);
        editor.commit();
    }

    public String getUserAuthToken() {
        return preferences.getString(AUTH_TOKEN,DEFAULT_STRING);
    }

    //************************************ Cookies ******************************************/

    public void saveCookies(String jsonString) {
        editor.putString(COOKIES, jsonString);
        editor.commit();
    }

    public String getCookies() {
        return preferences.getString(COOKIES, DEFAULT_STRING);
    }

    //************************************ Update ******************************************/

    public void saveLatestUpdateCheckedTime(String value) {
        editor.putString(LATEST_UPDATE_CHECKED_TIME, value);
        editor.commit();
    }

    public String getLatestUpdateCheckedTime() {
        return preferences.getString(LATEST_UPDATE_CHECKED_TIME,DEFAULT_STRING);
    }



}
