/*
 * App-wide constant values shared by the other classes: display strings, server paths built by
 * concatenation, shared-preference key names, JSON key strings, int codes and Android asset paths.
 * The AQI level codes 0 to 6 index four parallel arrays of background color resources, text color
 * resources, labels and health texts, so one level code picks one entry from each. Nothing here
 * holds state; every value is fixed when the class loads.
 */
package com.norveno.epmaas_androidapp.lib.utils;

import com.norveno.epmaas_androidapp.R;

public class AppConstants {
    // General

    public static final String DEFAULT_APP_NAME = "AqiMonitor";

    /**
     * Ends with a space so text appended after the prefix stays separated from it.
     */
    public static final String LOG_PREFIX = "DEVELOPER_LOG ";

    /**
     * Extension without the leading dot; DownloadManager always encodes PNG, so a file name built
     * with this extension matches its content only while both stay PNG.
     */
    public static final String EXTENSION_SAVED_IMAGES = "png";

    public static final String SEPARATOR_FOR_SAVED_FILE_NAME = "_";

    // REST Convention
    public interface REST_METHOD {
        /**
         * Plain int codes rather than an enum, so callers compare them by value; renumbering
         * changes what any passed or stored code means.
         */
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    /**
     * Each role carries a display label; getValue returns it, e.g. SUPER_ADMIN gives "Super
     * Admin", while name() still gives the constant name.
     */
    public enum USER_ROLE{
        USER("User"),
        ADMIN("Admin"),
        SUPER_ADMIN("Super Admin");

        private final String value;

        USER_ROLE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // Constants

    public static final String BASE_URL = "https://www.server.example:6688";
    public static final String BASE_PATH = "api";
    /**
     * Built by concatenation at class load, giving BASE_URL followed by "/api";
     * SETTINGS_REQUEST_PATH then appends "/Utils/properties" to it.
     */
    public static final String SERVER_PATH = BASE_URL + "/" + BASE_PATH;

    public static final String DEFAULT_PROFILE_PIC = "images/empty_profile_pic.png";

    public static final int RECORDS_PER_PAGE = 25;
    /**
     * Folder name under the public DCIM directory that DownloadManager.getAlbumPath creates and
     * saves images into.
     */
    public static final String ALBUM_TO_SAVE_IMAGES = "AqiMonitor";
    public static final String PREFIX_MAP_VIEW_SAVED_IMAGES = "MapView";

    /**
     * Text shown in the progress dialog opened by AppUtils.showLoader.
     */
    public static final String LOADING_MESSAGE = "Loading..";

    public static final String SETTINGS_REQUEST_PATH = SERVER_PATH + "/Utils/properties";

    /**
     * Name of the SharedPreferences file; the SHARED_KEY_ values below are keys inside it, so
     * changing any of these strings leaves data saved under the old string unread on existing
     * installs.
     */
    public static final String SHARED_PREFERENCES_FILE_NAME = "EPMAAS_SharePreferences";

    public static final String SHARED_KEY_SETTINGS_APITREE = "SHARED_SETTINGS_APITREE";
    public static final String SHARED_KEY_USER_AUTH_TOKEN = "AUTH_TOKEN";
    public static final String SHARED_KEY_USER_ROLE = "ROLE";
    public static final String SHARED_KEY_USER_AVATAR = "AVATAR";
    public static final String SHARED_KEY_USER_NAME = "NAME";
    public static final String SHARED_KEY_USER_CLIENTS = "CLIENTS";
    public static final String SHARED_KEY_USER_EMAIL_ADDRESS = "EMAIL_ADDRESS";
    public static final String SHARED_KEY_USER_CONTACT_NUMBER = "CONTACT_NUMBER";
    public static final String SHARED_KEY_USER_LOGIN_TIME = "LOGIN_TIME";
    public static final String SHARED_KEY_USER_PASSWORD = "PASSWORD";
    public static final String SHARED_KEY_DEVICE_TYPES = "DEVICE_TYPES";
    public static final String SHARED_KEY_LATEST_UPDATE_CHECKED_TIME = "LATEST_UPDATE_CHECKED_TIME";

    /**
     * Key strings; org.json lookups are case-sensitive, so each must match the JSON text exactly,
     * e.g. "inPath" would not find "INPATH".
     */
    public static final String KEY_API_TREE = "API_TREE";
    public static final String KEY_APITREE_PATH = "path";
    public static final String KEY_APITREE_METHOD = "method";
    public static final String KEY_APITREE_IN_PATH = "inPath";
    public static final String KEY_APITREE_IN_QUERY = "inQuery";
    public static final String KEY_APITREE_IN_BODY = "inBody";
    public static final String KEY_APITREE_PARAMS = "params";
    public static final String KEY_APITREE_REQUEST_TYPE = "REQUEST_TYPE";

    /**
     * Two distinct codes, 0 and 1, telling the two JSON container kinds apart.
     */
    public static final int JSON_OBJECT = 0;
    public static final int JSON_ARRAY = 1;

    public static final String KEY_HTTP_RESPONSE_HEADERS = "headers";

    public static final String KEY_AUTH_TOKEN = "X-AuthToken";

    public static final String KEY_SETTINGS = "SETTINGS";

    public static final String KEY_CLIENT_LIST = "clientList";
    public static final String KEY_STATIONS = "stations";
    public static final String KEY_ANALYZERS = "analyzers";

    /**
     * Pattern letters read as two-digit day of month, short month name and four-digit year; HH is
     * the 24-hour clock, mm the minutes.
     */
    public static final String FORMAT_DATE_PICKER = "dd MMM yyyy";
    public static final String FORMAT_TIME_PICKER = "HH:mm";

    public static final int AQI_ANIMATION_DURATION = 1000;

    public static final String KEY_AQI = "aqi";
    public static final String KEY_AQI_LEVEL = "aqiLevel";
    public static final String KEY_AQI_PROMINENT_POLLUTANT = "prominentPollutant";
    public static final String KEY_AQI_TREND = "trend";
    public static final String KEY_AQI_PERIOD = "aqiPeriod";

    public static final String KEY_TREND_DATA = "data";

    /**
     * Level codes double as indexes into AQI_COLORS, AQI_TEXT_COLORS, AQI_TEXTS and
     * AQI_HEALTH_IMPACTS; each array has seven entries, one per code from 0 to 6, so a new level
     * needs an entry in all four at the same position.
     */
    public static final int AQI_GOOD = 0;
    public static final int AQI_SATISFACTORY = 1;
    public static final int AQI_MODERATE = 2;
    public static final int AQI_POOR = 3;
    public static final int AQI_VERY_POOR = 4;
    public static final int AQI_SEVERE = 5;
    public static final int AQI_NOT_AVAILABLE = 6;

    /**
     * Color resource IDs, not color values; they must be resolved through the resources before
     * drawing. Example: AQI_MODERATE = 2 picks R.color.yellow here, R.color.dark_grey as text
     * color and the label "Moderate AQI".
     */
    public static final int[] AQI_COLORS = {
            R.color.green,
            R.color.light_green,
            R.color.yellow,
            R.color.orange,
            R.color.red,
            R.color.brown,
            R.color.grey
    };

    /**
     * Text color per level; index 2, the yellow background, is the only one with dark grey text,
     * all others are white.
     */
    public static final int[] AQI_TEXT_COLORS = {
            R.color.white,
            R.color.white,
            R.color.dark_grey,
            R.color.white,
            R.color.white,
            R.color.white,
            R.color.white
    };

    public static final String[] AQI_TEXTS = {
            "Good AQI",
            "Satisfactory AQI",
            "Moderate AQI",
            "Poor AQI",
            "Very Poor AQI",
            "Severe AQI",
            "AQI data not available"
    };

    /**
     * The last entry, for AQI_NOT_AVAILABLE, is an empty string, so that level has no health text.
     */
    public static final String[] AQI_HEALTH_IMPACTS = {
            "Minimal impact",
            "May cause minor breathing discomfort to sensitive people",
            "May cause breathing discomfort to people with lung disease such as asthma, and discomfort to people with heart disease, children and older adults",
            "May cause breathing discomfort to people on prolonged exposure, and discomfort to people with heart disease",
            "May cause respiratory illness to the people on prolonged exposure. Effect may be more pronounced in people with lung and heart diseases",
            "May cause respiratory impact even on healthy people, and serious health impacts on people with lung/heart disease. The health impacts may be experienced even during light physical activity",
            ""
    };

    /**
     * Full asset URLs under the app's assets/html folder; PATH_HTML_CHARTS joined with "/" and one
     * of the bare names below gives the matching full URL, e.g. PATH_HTML_CHARTS + "/" +
     * PATH_MAP_VIEW equals PATH_HTML_MAP_VIEW.
     */
    public static final String PATH_HTML_CHARTS = "file:///android_asset/html";
    public static final String PATH_HTML_MAP_VIEW = "file:///android_asset/html/mapView.html";
    public static final String PATH_HTML_LIVE_GRAPH = "file:///android_asset/html/liveChart.html";
    public static final String PATH_HTML_AQI_TREND = "file:///android_asset/html/aqiTrend.html";
    public static final String PATH_HTML_GENERIC_CHART = "file:///android_asset/html/genericChart.html";

    /**
     * Bare file names relative to PATH_HTML_CHARTS; keep them in step with the full URLs above.
     */
    public static final String PATH_MAP_VIEW = "mapView.html";
    public static final String PATH_LIVE_CHART = "liveChart.html";
    public static final String PATH_AQI_TREND = "aqiTrend.html";
    public static final String PATH_GENERIC_CHART = "genericChart.html";

    // Permission request codes
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 1;

    /**
     * Same strings as the Android manifest permission names; they can go into the permissions
     * array of AppUtils.checkAndRequestPermissions.
     */
    public static final String PERMISSION_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";
    public static final String PERMISSION_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String PERMISSION_PHONE = "android.permission.READ_PHONE_STATE";
}
