/*
 * Shows the air quality index for a station of a chosen client. A client picker and a station
 * picker lead to a report request, and the JSON reply drives an animated colour banner and a chart
 * page in a WebView. loadFragment fills the client picker and selects its first entry.
 * onItemSelected loads stations when a client is picked and remembers that client, then fetches
 * AQI data when a station is picked. Connectivity observables re-run loadFragment when the network
 * returns. The chart page reads its inputs through the nested WebChartInterface and calls finish,
 * which clears the loader.
 */
package com.norveno.epmaas_androidapp.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.activities.MainActivity;
import com.norveno.epmaas_androidapp.custom_views.client_picker.ClientPicker;
import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemPicker;
import com.norveno.epmaas_androidapp.custom_views.station_picker.StationPicker;
import com.norveno.epmaas_androidapp.lib.REST.ApiManager;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;
import com.norveno.epmaas_androidapp.lib.ui.UserInterface;
import com.norveno.epmaas_androidapp.lib.utils.AppConstants;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.lib.utils.AppUtils;
import com.norveno.epmaas_androidapp.models.Data.ClientInfo;
import com.norveno.epmaas_androidapp.models.Data.StationInfo;
import com.norveno.epmaas_androidapp.observables.InternetAvailableObservable;
import com.norveno.epmaas_androidapp.observables.InternetNotAvailableObservable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both pickers report to this one listener, and the switch in onItemSelected tells them apart by
 * view id; Observer lets the two connectivity singletons notify it.
 */
public class AqiFragment extends Fragment
        implements ItemPicker.EventListener, Observer {

    private String TAG = AppLog.getTAG(this);

    private ClientPicker mClientPicker;
    private StationPicker mStationPicker;
    
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private TextView aqiValue, aqiText, aqiPeriod, prominentPollutant, aqiHealthImpact;
    private LinearLayout aqiBanner;
    private WebView mAqiTrend;

    /**
     * Set when a client is picked and read when a station is picked, so the AQI request pairs the
     * station with the client whose stations the picker shows.
     */
    private ClientInfo mSelectedClient;
    /**
     * Neither bound is changed anywhere in this class, so the client picker always asks for the
     * first RECORDS_PER_PAGE records.
     */
    private int mClientListStart = 0;
    private int mClientListEnd = AppConstants.RECORDS_PER_PAGE;

    private ApiManager apiManager = ApiManager.getInstance();
    private AppUtils appUtils = AppUtils.getInstance();

    public AqiFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_aqi, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        // These registrations are paired with the removals in onDestroyView, so update only
        // reaches this fragment while its view exists.
        InternetAvailableObservable.getInstance().addObserver(this);
        InternetNotAvailableObservable.getInstance().addObserver(this);
        loadFragment();
    }

    @Override
    public void onDestroyView() {
        // Without removal the singletons would keep this fragment and call loadFragment on pickers
        // of a destroyed view.
        InternetAvailableObservable.getInstance().deleteObserver(this);
        InternetNotAvailableObservable.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    private void loadFragment() {

        UserInterface.loadClientPicker(getActivity(), mClientListStart, mClientListEnd, "", mClientPicker,
                new UserInterface.UserInterfaceCallBack() {
                    @Override
                    public void onSuccess() {
                        // Once the client list has loaded, the first client is chosen
                        // automatically. A failed load leaves the picker untouched and shows
                        // nothing.
                        mClientPicker.setSelectedItem(0);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * Casts the host to MainActivity, so this fragment must be hosted by it; onStop clears the
     * subtitle again.
     */
    private void setStationNameOnActionBar(String stationName) {
        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle(stationName);
    }

    /**
     * aqiLevel indexes AQI_TEXTS, AQI_COLORS, AQI_TEXT_COLORS and AQI_HEALTH_IMPACTS, so it must
     * be a valid index in each of them.
     */
    private void setAqiInBanner(final int aqi, final int aqiLevel, final String period, final String pollutant) {
        collapsingToolbarLayout.setTitle(AppConstants.AQI_TEXTS[aqiLevel]);
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(AppConstants.AQI_COLORS[aqiLevel]));
        collapsingToolbarLayout.setContentScrimResource(AppConstants.AQI_COLORS[aqiLevel]);

        ValueAnimator anim = new ValueAnimator();
        // The animator runs from the level-0 colour to the colour of this level, and the
        // ArgbEvaluator set below blends the two channel by channel.
        anim.setIntValues(getResources().getColor(AppConstants.AQI_COLORS[0]), getResources().getColor(AppConstants.AQI_COLORS[aqiLevel]));

        aqiValue.setTextColor(getResources().getColor(AppConstants.AQI_TEXT_COLORS[aqiLevel]));
        aqiText.setTextColor(getResources().getColor(AppConstants.AQI_TEXT_COLORS[aqiLevel]));
        aqiPeriod.setTextColor(getResources().getColor(AppConstants.AQI_TEXT_COLORS[aqiLevel]));
        prominentPollutant.setTextColor(getResources().getColor(AppConstants.AQI_TEXT_COLORS[aqiLevel]));

        anim.setEvaluator(new ArgbEvaluator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                aqiBanner.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
                // The shown number counts up with the animation. For example, aqi 150 at fraction
                // 0.5 gives (int) 75.0 = 75, and the cast truncates fractional steps.
                int progressingAQi = (int) (aqi *  valueAnimator.getAnimatedFraction());
                aqiValue.setText(progressingAQi + "");

                // The descriptive texts are filled only on the frame where the count reaches aqi,
                // which is the last frame at fraction 1. For aqi 0 the first frame already
                // matches.
                if(progressingAQi == aqi) {
                    aqiText.setText(AppConstants.AQI_TEXTS[aqiLevel]);
                    aqiPeriod.setText(period);
                    prominentPollutant.setText(getString(R.string.prominent_pollutant_title)+ ": " + pollutant);
                    aqiHealthImpact.setText(AppConstants.AQI_HEALTH_IMPACTS[aqiLevel]);
                }
            }
        });
        anim.setDuration(AppConstants.AQI_ANIMATION_DURATION);
        anim.start();
    }

    private void initViews(View view) {
        ViewCompat.setTransitionName(view.findViewById(R.id.app_bar_layout), "Rowan");
        collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        aqiValue = (TextView) view.findViewById(R.id.aqi_value);
        aqiText = (TextView) view.findViewById(R.id.aqi_text);
        aqiPeriod = (TextView) view.findViewById(R.id.aqi_period);
        prominentPollutant = (TextView) view.findViewById(R.id.prominent_pollutant);
        aqiHealthImpact = (TextView) view.findViewById(R.id.aqi_health_impact);

        aqiBanner = (LinearLayout) view.findViewById(R.id.aqi_banner);

        mAqiTrend = (WebView) view.findViewById(R.id.aqi_trend);
        // The trend page is drawn by script, so JavaScript must be on before any URL is loaded.
        mAqiTrend.getSettings().setJavaScriptEnabled(true);

        mClientPicker = (ClientPicker) view.findViewById(R.id.client_picker);
        mClientPicker.setEventListener(this);

        mStationPicker = (StationPicker) view.findViewById(R.id.station_picker);
        mStationPicker.setEventListener(this);
        mStationPicker.setSearchField(false);

    }

    /**
     * Shared failure path for network errors and unparsable replies. The message is skipped when
     * the fragment is no longer attached to an activity.
     */
    public void onError() {
        appUtils.hideLoader(getActivity());
        if(getActivity() != null)
            appUtils.showMessage(getActivity(), getResources().getString(R.string.general_error));
    }

    @Override
    public void onStop() {
        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle("");
        super.onStop();
    }

    @Override
    public void onScrolledToEnd(View view) {

    }

    @Override
    public void onItemSelected(View view, Object item, int position) {
        switch (view.getId()) {
            case R.id.client_picker:
                mSelectedClient = (ClientInfo) item;

                /**
                 * From client picker, choose the station picker.
                 */
                UserInterface.loadStationPicker(getActivity(),((ClientInfo) item).getId(), mStationPicker,
                        new UserInterface.UserInterfaceCallBack() {
                            @Override
                            public void onSuccess() {
                                mStationPicker.setSelectedItem(0);
                            }

                            @Override
                            public void onFailure() {

                            }
                        });

                break;

            case R.id.station_picker:

                // The case has no break and falls into default, which only breaks.
                getAqiDataForStation(mSelectedClient,(StationInfo) item);

            default:
                break;
        }
    }

    /**
     * Shows the loader, then asks for the AQI of one station by client id and station id. The
     * success path hides the loader after drawing, and the error path hides it through onError.
     */
    private void getAqiDataForStation(ClientInfo clientInfo,final StationInfo stationInfo) {
        appUtils.showLoader(getActivity());
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiManager.API.REPORT_MANAGEMENT.GET_STATION_AQI.clientId, String.valueOf(clientInfo.getId()));
        params.put(ApiManager.API.REPORT_MANAGEMENT.GET_STATION_AQI.stationId, String.valueOf(stationInfo.getId()));

        apiManager.trigger(new ApiManager.API.REPORT_MANAGEMENT(),
                new ApiManager.API.REPORT_MANAGEMENT.GET_STATION_AQI(),
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.d(TAG, "AQI Details : " + response);
                        // The reply can arrive after the fragment has left its activity. Returning
                        // here avoids touching resources and views that need an attached activity.
                        if(getActivity() == null)
                            return;
                        setStationNameOnActionBar(stationInfo.getName());
                        displayAqiData(response);
                        appUtils.hideLoader(getActivity());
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
     * Each required key is read with a strict getter, so a missing or wrongly typed field throws
     * JSONException and ends in onError with nothing drawn.
     */
    private void displayAqiData(String response) {
        try {
            JSONObject jAqiData = new JSONObject(response);

            int aqiValue        = jAqiData.getInt(AppConstants.KEY_AQI);
            int aqiLevel        = jAqiData.getInt(AppConstants.KEY_AQI_LEVEL);
            String prominentPollutant   = jAqiData.getString(AppConstants.KEY_AQI_PROMINENT_POLLUTANT);
            String aqiPeriod    = jAqiData.getString(AppConstants.KEY_AQI_PERIOD);
            JSONObject jTrend   = jAqiData.getJSONObject(AppConstants.KEY_AQI_TREND);

            // A zero value reported at the severe level is shown as "not available" instead of as
            // a severe reading.
            if(aqiValue == 0 && aqiLevel == AppConstants.AQI_SEVERE) {
                aqiLevel = AppConstants.AQI_NOT_AVAILABLE;
                prominentPollutant = "Not Available";
            }

            setAqiInBanner(aqiValue, aqiLevel, aqiPeriod, prominentPollutant);

            // The bridge is registered as "Android" before loadUrl so the page's script can find
            // it. It carries the trend JSON, a fixed title and the chart type "Pie".
            mAqiTrend.addJavascriptInterface(new WebChartInterface("Aqi Trend", "Pie", jTrend.toString(), SharedPreferencesManager.getInstance().getDeviceTypes()), "Android");
            mAqiTrend.loadUrl(AppConstants.PATH_HTML_AQI_TREND);

        } catch (JSONException e) {
            e.printStackTrace();
            onError();
        }

    }

    public class WebChartInterface {
        String chartTitle, chartType, chartData, deviceTypes;

        public WebChartInterface(String chartTitle, String chartType, String chartData, String deviceTypes) {
            this.chartTitle     = chartTitle;
            this.chartType      = chartType;
            this.chartData      = chartData;
            this.deviceTypes    = deviceTypes;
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
        public String getTitle() {
            return  chartTitle;
        }

        @JavascriptInterface
        public String getChartType() {
            return chartType;
        }

        /**
         * Called by page script on the WebView's script thread. A separate thread waits 2 seconds
         * and then hides the loader, so the script thread is not blocked by the wait.
         */
        @JavascriptInterface
        public void finish() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    appUtils.hideLoader(getActivity());
                }
            }).start();
        }
    }

    @Override
    public void onSearchedForItem(View view, String searchString) {

    }

    @Override
    public void onMultipleItemsSelected(View view, ArrayList<Object> selectedItems) {

    }

    /**
     * A returning connection reloads the whole picker chain from the client list, and a lost
     * connection is handed to handleNetworkFailure.
     */
    @Override
    public void update(Observable observable, Object obj) {
        if(observable instanceof InternetAvailableObservable) {
            loadFragment();
        } else if(observable instanceof InternetNotAvailableObservable) {
            appUtils.handleNetworkFailure(getActivity());
        }
    }
}
