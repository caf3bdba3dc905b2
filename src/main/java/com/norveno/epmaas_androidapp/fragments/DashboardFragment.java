/*
 * Builds the home dashboard, and its content depends on the role of the cached user. Admins and
 * users get a map page of the stations of their first client, with station and analyzer counts
 * derived from that same reply. Super admins get global count badges from one request and two
 * trend charts from two more. Each map or chart is a WebView page that reads its inputs from a
 * WebChartInterface registered as "Android". When the page calls finish, the loader is hidden
 * after a delay and a home-button tip is shown once. onError is the shared failure path.
 */
package com.norveno.epmaas_androidapp.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.activities.MainActivity;
import com.norveno.epmaas_androidapp.custom_views.GlobalCountBadge;
import com.norveno.epmaas_androidapp.lib.REST.ApiManager;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;
import com.norveno.epmaas_androidapp.lib.utils.AppConstants;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.lib.utils.AppUtils;
import com.norveno.epmaas_androidapp.lib.utils.CachingManager;
import com.norveno.epmaas_androidapp.lib.utils.TipsManager;
import com.norveno.epmaas_androidapp.models.Data.ClientInfo;
import com.norveno.epmaas_androidapp.models.Data.UserInfo;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */

@SuppressLint("SetJavaScriptEnabled")
public class DashboardFragment extends Fragment {

    private String TAG = AppLog.getTAG(this);
    // Both of the Super Admin's charts call finish, each from its own thread: the tip is shown once
    private final AtomicBoolean showTips = new AtomicBoolean(true);

    private UserInfo mUserInfo;

    /**
     * Filled from the server's global counts for super admins, or from counts derived from the map
     * reply for other roles.
     */
    private GlobalCountBadge mStationCountBadge, mDeviceCountBadge;
    private WebView  mDeviceCountTrend, mNewDevicesTrend, mDashboardMapView;

    /**
     * Each array holds the trend array of the last successful reply, and its JSON text becomes the
     * chart data of its page.
     */
    private JSONArray jDeviceCountTrendData, jNewDeviceTrendData;

    private ApiManager apiManager = ApiManager.getInstance();
    private AppUtils appUtils = AppUtils.getInstance();
    private SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
    private CachingManager cachingManager = CachingManager.getInstance();

    /**
     * Required public Empty Constructor.
     */
    public DashboardFragment() {

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The user must be read from the cache before the two role methods, which both dereference
        // mUserInfo.
        mUserInfo = cachingManager.getUserInfo();
        showLayoutAccordingToUserRole();
        // The loader is shown before any request starts; it is hidden by a page's finish, by an
        // empty-station reply or by onError.
        appUtils.showLoader(getActivity());
        setLayoutAccordingToUserRole();
    }

    private void initViews(View fragmentView) {

        // initialize the global count badges
        mStationCountBadge = (GlobalCountBadge) fragmentView.findViewById(R.id.total_station_count);
        mDeviceCountBadge = (GlobalCountBadge) fragmentView.findViewById(R.id.total_device_count);

        // initialize the trend views
        mDeviceCountTrend = (WebView) fragmentView.findViewById(R.id.trend_device_count);
        mDeviceCountTrend.getSettings().setJavaScriptEnabled(true);
        mNewDevicesTrend = (WebView) fragmentView.findViewById(R.id.trend_new_devices);
        mNewDevicesTrend.getSettings().setJavaScriptEnabled(true);

        // initialize the dashboard map view
        mDashboardMapView = (WebView) fragmentView.findViewById(R.id.dashboard_map_view);
        mDashboardMapView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Sets only visibility. setLayoutAccordingToUserRole uses the same role tests to start the
     * matching requests, and a role matching neither test changes nothing in either method.
     */
    private void showLayoutAccordingToUserRole() {
        // Show layout according to user role.
        if(mUserInfo.getRole() == AppConstants.USER_ROLE.ADMIN.ordinal() || mUserInfo.getRole() == AppConstants.USER_ROLE.USER.ordinal()) {
            mDashboardMapView.setVisibility(View.VISIBLE);
            mDeviceCountTrend.setVisibility(View.GONE);
            mNewDevicesTrend.setVisibility(View.GONE);
        } else if(mUserInfo.getRole() == AppConstants.USER_ROLE.SUPER_ADMIN.ordinal()) {
            mDashboardMapView.setVisibility(View.GONE);
            mDeviceCountTrend.setVisibility(View.VISIBLE);
            mNewDevicesTrend.setVisibility(View.VISIBLE);
        }
    }

    private void setLayoutAccordingToUserRole() {
        if(mUserInfo.getRole() == AppConstants.USER_ROLE.ADMIN.ordinal() || mUserInfo.getRole() == AppConstants.USER_ROLE.USER.ordinal()) {
            loadDashboardMap();
        } else if(mUserInfo.getRole() == AppConstants.USER_ROLE.SUPER_ADMIN.ordinal()) {
            // Three independent requests start here and may finish in any order, since each writes
            // only its own views.
            loadGlobalCounts();
            loadGlobalTrends();
        }
    }

    private void loadGlobalCounts() {

        HashMap<String, String> params = new HashMap<>();
        // The requested counts go as one comma-joined value, and the reply is read back under the
        // same two names.
        String globalCounts = ApiManager.API.REPORT_MANAGEMENT.GET_GLOBAL_COUNTS.totalStations + "," + ApiManager.API.REPORT_MANAGEMENT.GET_GLOBAL_COUNTS.totalDevices;
        params.put(ApiManager.API.REPORT_MANAGEMENT.GET_GLOBAL_COUNTS.counts, globalCounts);

        apiManager.trigger(new ApiManager.API.REPORT_MANAGEMENT(),
                new ApiManager.API.REPORT_MANAGEMENT.GET_GLOBAL_COUNTS(),
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jCounts = new JSONObject(response);
                            // The reply values are cast straight to Integer, so the server must
                            // send them as JSON integers.
                            int totalStations = (Integer) jCounts.get(ApiManager.API.REPORT_MANAGEMENT.GET_GLOBAL_COUNTS.totalStations);
                            int totalDevices = (Integer) jCounts.get(ApiManager.API.REPORT_MANAGEMENT.GET_GLOBAL_COUNTS.totalDevices);

                            mStationCountBadge.setCount(totalStations);
                            mDeviceCountBadge.setCount(totalDevices);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onError();
                    }
                }
        );
    }

    private void loadGlobalTrends() {
        // Each trend is a separate request to the same endpoint, told apart by the trend
        // parameter.
        loadDeviceCountTrend();
        loadNewDeviceTrend();
    }

    private void loadDeviceCountTrend() {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiManager.API.REPORT_MANAGEMENT.GET_GLOBAL_TRENDS.trend, ApiManager.API.REPORT_MANAGEMENT.GET_GLOBAL_TRENDS.deviceCountTrend);

        apiManager.trigger(new ApiManager.API.REPORT_MANAGEMENT(),
                new ApiManager.API.REPORT_MANAGEMENT.GET_GLOBAL_TRENDS(),
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jResponse = new JSONObject(response);
                            jDeviceCountTrendData = jResponse.getJSONArray(AppConstants.KEY_TREND_DATA);

                            // The bridge is registered before loadUrl so the chart page sees
                            // "Android" when its script runs.
                            mDeviceCountTrend.addJavascriptInterface(new WebChartInterface("Device Trend", "Pie", jDeviceCountTrendData.toString(), "", true), "Android");
                            mDeviceCountTrend.loadUrl(AppConstants.PATH_HTML_GENERIC_CHART);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onError();
                    }
                }
        );
    }

    private void loadNewDeviceTrend() {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiManager.API.REPORT_MANAGEMENT.GET_GLOBAL_TRENDS.trend, ApiManager.API.REPORT_MANAGEMENT.GET_GLOBAL_TRENDS.newDeviceTrend);

        apiManager.trigger(new ApiManager.API.REPORT_MANAGEMENT(),
                new ApiManager.API.REPORT_MANAGEMENT.GET_GLOBAL_TRENDS(),
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jResponse = new JSONObject(response);
                            jNewDeviceTrendData = jResponse.getJSONArray(AppConstants.KEY_TREND_DATA);

                            // Same generic chart page as the device count trend, but drawn as a
                            // "Line" chart with the new-device data.
                            mNewDevicesTrend.addJavascriptInterface(new WebChartInterface("New Device Trend", "Line", jNewDeviceTrendData.toString(), "", true), "Android");
                            mNewDevicesTrend.loadUrl(AppConstants.PATH_HTML_GENERIC_CHART);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onError();
                    }
                }
        );
    }

    /**
     * Does nothing once the fragment has left its activity. The tip key joins a resource string
     * and the cached user's email with an underscore, so the key differs between users.
     */
    private void showTip() {
        if(getActivity() != null) {
            View homeButtonView = ((MainActivity) getActivity()).getHomeButtonView();
            TipsManager.getInstance().showTip(getActivity(), homeButtonView,
                    getResources().getString(R.string.tip_id_home_button)+ "_" + cachingManager.getUserInfo().getEmail(),
                    getResources().getString(R.string.tip_title_home_button),
                    getResources().getString(R.string.tip_description_home_button));
        }
    }

    private void loadDashboardMap() {
        // Only the first client of the user is mapped, so the user must have at least one client.
        final ClientInfo clientInfo = mUserInfo.getClients().get(0);

        HashMap<String, String> params = new HashMap<>();
        params.put(ApiManager.API.CLIENT_MANAGEMENT.GET_CLIENT_DETAILS_FOR_MAP.id, String.valueOf(clientInfo.getId()));

        apiManager.trigger(new ApiManager.API.CLIENT_MANAGEMENT(),
                new ApiManager.API.CLIENT_MANAGEMENT.GET_CLIENT_DETAILS_FOR_MAP(),
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.d(TAG, "Received : " + response);
                        try {
                            JSONArray jStations = new JSONObject(response).getJSONArray(AppConstants.KEY_STATIONS);

                            // With no stations, no map page loads and so nothing would call
                            // finish. The loader is therefore hidden here, and a message names the
                            // client.
                            if(jStations.length()> 0) {
                                setGlobalCounts(jStations);
                                loadStationsOnMap(jStations);
                            } else {
                                appUtils.hideLoader(getActivity());
                                if(getActivity() != null)
                                    appUtils.showMessage(getActivity(),
                                            getResources().getString(R.string.no_stations_string) + clientInfo.getName(), true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onError();
                    }
                }
        );
    }

    /**
     * Derives the badges from the map reply. For example, three stations with analyzer arrays of
     * lengths 2, 0 and 4 give counts of 3 and 6.
     */
    private void setGlobalCounts(JSONArray jStations) {
        if(jStations != null)  {

            int totalStations = jStations.length();
            int totalAnalyzers = 0;

            for (int i = 0; i < jStations.length(); i++) {
                try {
                    // A station without a readable analyzer array is logged and adds nothing to
                    // the total; the loop goes on with the next station.
                    totalAnalyzers = totalAnalyzers + jStations.getJSONObject(i).getJSONArray(AppConstants.KEY_ANALYZERS).length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mStationCountBadge.setCount(totalStations);
            mDeviceCountBadge.setCount(totalAnalyzers);
        }
    }

    public void loadStationsOnMap(JSONArray jStations) {
        // Besides the stations JSON, the map page also gets the device types stored in shared
        // preferences.
        mDashboardMapView.addJavascriptInterface(new WebChartInterface("Map View", "Map", jStations.toString(), sharedPreferencesManager.getDeviceTypes(), true), "Android");
        mDashboardMapView.loadUrl(AppConstants.PATH_HTML_MAP_VIEW);
    }

    public class WebChartInterface {
        String chartTitle, chartType, chartData, deviceTypes;
        boolean shouldCallback;

        public WebChartInterface(String chartTitle, String chartType, String chartData, String deviceTypes, boolean shouldCallback ) {
            this.chartTitle = chartTitle;
            this.chartType = chartType;
            this.chartData = chartData;
            this.deviceTypes = deviceTypes;
            this.shouldCallback = shouldCallback;
        }

        @JavascriptInterface
        public String getChartData() {
            return  chartData;
        }

        @JavascriptInterface
        public String getDeviceTypes() {
            return deviceTypes;
        }

        @JavascriptInterface
        public boolean shouldCallback() {
            return  shouldCallback;
        }

        @JavascriptInterface
        public String getTitle() {
            return  chartTitle;
        }

        @JavascriptInterface
        public String getChartType() {
            return chartType;
        }

        /**
         * Called by page script on the WebView's script thread. A separate thread waits 4 seconds
         * and then hides the loader. With two trend pages both calling this, getAndSet lets only
         * the first caller show the tip.
         */
        @JavascriptInterface
        public void finish() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    appUtils.hideLoader(getActivity());
                    if(showTips.getAndSet(false)) {
                        showTip();
                    }
                }
            }).start();
        }
    }

    /**
     * Shared by request errors and JSON parse errors. The message is shown only while the fragment
     * is attached to an activity.
     */
    public void onError() {
        appUtils.hideLoader(getActivity());
        if(getActivity() != null)
            appUtils.showMessage(getActivity(), getResources().getString(R.string.general_error));
    }
}
