/*
 * Shows one chart per parameter of a JSON payload passed in the launching intent. Each chart is
 * its own WebView that loads a shared HTML chart page and reads its inputs through a JavaScript
 * bridge registered as "Android". The action bar's list navigation picks the chart type. Each
 * selection makes sure the payload has been parsed, clears the layout and rebuilds every WebView.
 * The parsed map is filled once and reused across selections. Only the last chart's bridge reports
 * shouldCallback as true, and a bridge's finish() hides the loader six seconds after the page
 * calls it.
 */
package com.norveno.epmaas_androidapp.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;
import com.norveno.epmaas_androidapp.lib.utils.AppConstants;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.lib.utils.AppUtils;
import com.norveno.epmaas_androidapp.list_adapters.ChartTypeSpinnerAdapter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedReportsActivity extends AppCompatActivity {

    /**
     * Intent extra keys set by the caller: client and station names become the action bar title
     * and subtitle, chart_data is a JSON object string, and device_type is an int.
     */
    public static final String KEY_CLIENT_NAME = "client_name";
    public static final String KEY_STATION_NAME = "station_name";
    public static final String KEY_CHART_DATA = "chart_data";
    public static final String KEY_DEVICE_TYPE = "device_type";

    public final String TAG = AppLog.getTAG(this);

    private AppUtils appUtils = AppUtils.getInstance();

    /**
     * Maps each parameter key to its trend array, keeping only arrays with two or more entries. It
     * is filled on the first selection and read on every rebuild.
     */
    private HashMap<String, JSONArray> mTrendData;
    private int mDeviceType;
    /**
     * One entry of R.array.chart_types; it is handed unchanged to each chart's bridge.
     */
    private String mSelectedChartType;
    private LinearLayout mRootView;
    private TextView mNoDataMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_reports);

        // init views
        initViews();

        // Handle ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The map must exist before the first navigation selection, since extractChartData adds
        // entries to it.
        mTrendData = new HashMap<>();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Up navigation closes this screen and consumes the event.
            case android.R.id.home: {
                finish();
                result = true;
            }
            break;

            default: {
                result = super.onOptionsItemSelected(item);
            }
            break;
        }

        return result;
    }


    private void initViews() {

        // Get the view references
        mRootView = (LinearLayout) findViewById(R.id.activity_advanced_reports);
        mNoDataMessage = (TextView) findViewById(R.id.no_data_message);



        // Fill out Chart Type ActionBar
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // The spinner lists the chart_types strings. Choosing one records the type, parses the
        // payload if the map is still empty, and rebuilds all charts with that type.
        getSupportActionBar().setListNavigationCallbacks(
                new ChartTypeSpinnerAdapter(
                        this,
                        R.layout.spinner_item,
                        getResources().getStringArray(R.array.chart_types)
                ),
                new ActionBar.OnNavigationListener() {

                    @Override
                    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                        AppLog.d(TAG, "Selected : " + getResources().getStringArray(R.array.chart_types)[itemPosition]);
                        mSelectedChartType = getResources().getStringArray(R.array.chart_types)[itemPosition];

                        extractChartData();
                        populateChartsOnUI();

                        // Returning false reports the event as not handled; the rebuild has
                        // already run by this point.
                        return false;
                    }
                }
        );

        // Starts on the first chart type, so mSelectedChartType has a value even before any
        // selection arrives.
        mSelectedChartType = getResources().getStringArray(R.array.chart_types)[0];
    }


    private void extractChartData() {

        // Get Client and Station names
        String clientName   = getIntent().getStringExtra(KEY_CLIENT_NAME);
        String stationName  = getIntent().getStringExtra(KEY_STATION_NAME);


        // Set these to action bar
        getSupportActionBar().setTitle(clientName);
        getSupportActionBar().setSubtitle(stationName);


        // Get Chart Data
        String jString = getIntent().getStringExtra(KEY_CHART_DATA);

        // Get Device Type
        mDeviceType = getIntent().getIntExtra(KEY_DEVICE_TYPE, 0);


        // Extract data, ONLY if not empty ( This avoids unnecessarily recalculating the
        // hashmap every time the action bar's spinner item is changed )
        if(mTrendData == null || mTrendData.size() <= 0) {
            try {
                JSONObject jChartData = new JSONObject(jString);

                Iterator<String> iterator = jChartData.keys();

                while (iterator.hasNext()) {
                    String parameter = iterator.next();


                    // Each top-level key is a parameter whose object holds its array under
                    // KEY_TREND_DATA. A missing key throws and ends parsing, keeping the entries
                    // added so far. For example, {"a":{trend:[1,2,3]},"b":{trend:[4]}} leaves only
                    // "a" in the map.
                    JSONArray jData = jChartData.getJSONObject(parameter).getJSONArray(AppConstants.KEY_TREND_DATA);


                    // Only chart data with at least two entries is added. Hence, charts with too
                    // little data are not loaded to save time and memory
                    if (jData.length() > 1) {
                        mTrendData.put(parameter, jData);
                    }
                }

            } catch (JSONException e) {
                // On a parse error the map keeps its partial contents; if it stays empty, the next
                // selection tries to parse again.
                e.printStackTrace();
            }
        }
    }


    /**
     * This method loads the HTML file onto the UI Thread.
     * NOTE: Make sure that the html asset is small in size or use a local server to host the HTML
     * asset, in case the charts get too heavy, this could cause lag and ANR's / GUI redraw chaos
     */
    private void populateChartsOnUI() {

        // With nothing to chart, only the message is shown, and views from an earlier rebuild stay
        // in place.
        if(mTrendData.size() == 0) {

            mNoDataMessage.setVisibility(View.VISIBLE);
        }
        else {



            // Drops the WebViews from the previous chart type so that a rebuild does not stack
            // duplicate charts.
            mRootView.removeAllViews();
            // The loader stays up until the last chart's bridge finish() runs.
            appUtils.showLoader(this);



            String availableDeviceTypes = SharedPreferencesManager.getInstance().getDeviceTypes();
            boolean callback = false;
            // Counts iterations so the last key can be told to call back. With 3 parameters, index
            // 2 equals size-1, so only the third bridge gets true.
            int index = 0;


            for(String parameter : mTrendData.keySet()) {

                String data = mTrendData.get(parameter).toString();




                // Create a new WebView
                WebView view = new WebView(this);

                // The view is added before getLayoutParams because LinearLayout gives it default
                // params on addView; before that, the call would return null.
                mRootView.addView(view);

                view.getSettings().setJavaScriptEnabled(true);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(lp);


                // Only the last chart asks for a callback
                if(index == mTrendData.size()-1) {
                    // Set only on the final iteration, so every earlier bridge is built with
                    // false.
                    callback = true;
                }

                index++;



                // Add Javascript interface
                view.addJavascriptInterface(
                        new WebChartInterface(
                                parameter,
                                mSelectedChartType,
                                data,
                                availableDeviceTypes,
                                mDeviceType,
                                callback
                        ),
                        "Android"
                );





                // Every WebView loads the same page; each chart differs only through the values in
                // its own bridge.
                view.loadUrl(AppConstants.PATH_HTML_GENERIC_CHART);
            }
        }
    }



    /**
     * Web Chart interface, provides data to the JS VM within the WebView
     */
    public class WebChartInterface {

        /**
         * Fixed at construction and exposed read-only to the page.
         */
        String chartTitle;
        String chartType;
        String chartData;
        String deviceTypes;
        int deviceType;
        boolean shouldCallback = false;

        public WebChartInterface(

                String chartTitle,
                String chartType,
                String chartData,
                String deviceTypes,
                int deviceType,
                boolean callback
        ) {

            this.chartTitle = chartTitle;
            this.chartType = chartType;
            this.chartData = chartData;
            this.deviceTypes = deviceTypes;
            this.deviceType = deviceType;
            this.shouldCallback = callback;
        }





        @JavascriptInterface
        public String getChartData() {
            // JSON array text of this parameter's trend entries.
            return this.chartData;
        }

        @JavascriptInterface
        public String getTitle() {
            return this.chartTitle;
        }

        @JavascriptInterface
        public String getChartType() {
            return this.chartType;
        }

        @JavascriptInterface
        public String getDeviceTypes() {
            // The same preferences string for every chart; LoginActivity stores it from the
            // device-types response.
            return this.deviceTypes;
        }

        @JavascriptInterface
        public int getDeviceType() {
            return this.deviceType;
        }



        @JavascriptInterface
        public boolean shouldCallback() {
            return shouldCallback;
        }

        @JavascriptInterface
        public void finish() {

            Thread waitAndHide = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A fixed 6000 ms pause before hiding; an interrupt only cuts the wait
                        // short.
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The loader is hidden through the application context, not the activity.
                    appUtils.hideLoader(getApplicationContext());
                }
            });

            waitAndHide.start();
        }
    }
}
