/*
 * Lets the user pick a client, station, device type, parameters and chart type, then draws live
 * charts of the last thirty minutes of minute-wise report data and refreshes them once a minute.
 * The start button validates the selections and sends a report request; each reply is parsed into
 * per-parameter trend arrays in mTrendData. The first reply after streaming is cleared builds one
 * WebView chart per parameter, each with a WebChartInterface bridge, and starts a main-thread tick
 * loop. Later replies only swap bridge data and raise dataChanged. The live and streaming flags
 * gate which replies are drawn and when charts are rebuilt.
 */
package com.norveno.epmaas_androidapp.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.custom_views.client_picker.ClientPicker;
import com.norveno.epmaas_androidapp.custom_views.device_type_picker.DeviceTypePicker;
import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemPicker;
import com.norveno.epmaas_androidapp.custom_views.parameter_picker.ParameterPicker;
import com.norveno.epmaas_androidapp.custom_views.simple_picker.SimplePicker;
import com.norveno.epmaas_androidapp.custom_views.station_picker.StationPicker;
import com.norveno.epmaas_androidapp.lib.REST.ApiManager;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;
import com.norveno.epmaas_androidapp.lib.ui.UserInterface;
import com.norveno.epmaas_androidapp.lib.utils.AppConstants;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.lib.utils.AppUtils;
import com.norveno.epmaas_androidapp.models.Data.ClientInfo;
import com.norveno.epmaas_androidapp.models.Data.DeviceType;
import com.norveno.epmaas_androidapp.models.Data.ParameterInfo;
import com.norveno.epmaas_androidapp.models.Data.StationInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveDataFragment extends Fragment implements ItemPicker.EventListener{
    private ClientPicker mClientPicker;
    private StationPicker mStationPicker;
    private DeviceTypePicker mDeviceTypePicker;
    private ParameterPicker mParameterPicker;
    private SimplePicker mChartTypePicker;
    private Button mLiveButton;
    private TextView mNoDataText, mLiveTime;
    private LinearLayout mLiveGraphsContainer;

    /**
     * The request's date and time patterns, used together to build the "date time" strings for the
     * report window.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.dateFormat);
    SimpleDateFormat timeFormat = new SimpleDateFormat(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.timeFormat);

    private String TAG = AppLog.getTAG(this);

    /**
     * First page of the client list, passed once to loadClientPicker; paging beyond it is not
     * requested here.
     */
    private int mClientListStart = 0, mClientListEnd = AppConstants.RECORDS_PER_PAGE;
    /**
     * Zero and -1 mean nothing chosen, which validate rejects; mSelectedDeviceType holds the
     * device picker position, not an id read from DeviceType.
     */
    private int mSelectedClientId = 0, mSelectedStationId = 0, mSelectedDeviceType = -1;
    private String mSelectedChartType;
    /**
     * ParameterInfo objects from the multi-choice picker; stays null until the first
     * multi-selection arrives.
     */
    private ArrayList<Object> mSelectedParameters;

    private ApiManager apiManager = ApiManager.getInstance();
    private AppUtils appUtils = AppUtils.getInstance();

    /**
     * Rebuilt from every reply; its keys are the parameter names that become chart titles and
     * match charts back to their data.
     */
    private HashMap<String, JSONArray> mTrendData = new HashMap<>();
    /**
     * One bridge per WebView in mLiveGraphsContainer, cleared whenever the charts are rebuilt.
     */
    private ArrayList<WebChartInterface> charts = new ArrayList<>();

    /**
     * True once a reply has built the charts and started the tick loop; clearing it stops the loop
     * at its next tick and makes the next drawn reply rebuild the charts.
     */
    private boolean streaming = false;
    // From the user's start to their stop (or the page's end): only then do replies draw and stream
    private boolean live = false;
    /**
     * Bound to the main looper so each tick can update views directly.
     */
    private final Handler liveStreamingHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_data, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // The loader is hidden by either failure callback below, by the station load in
        // onItemSelected, or by a chart's finish call.
        appUtils.showLoader(getActivity());
        UserInterface.loadDeviceTypes(getActivity(), mDeviceTypePicker, mParameterPicker, new UserInterface.UserInterfaceCallBack() {
            @Override
            public void onSuccess() {
                mDeviceTypePicker.setSelectedItem(0);
            }

            @Override
            public void onFailure() {
                appUtils.hideLoader(getActivity());
            }
        });
        UserInterface.loadClientPicker(getActivity(), mClientListStart, mClientListEnd, "", mClientPicker, new UserInterface.UserInterfaceCallBack() {
            @Override
            public void onSuccess() {
                mClientPicker.setSelectedItem(0);
            }

            @Override
            public void onFailure() {
                appUtils.hideLoader(getActivity());
            }
        });
        // The chart types come from a string resource, and the first one is selected by default.
        loadChartTypePicker(getResources().getStringArray(R.array.chart_types));
    }

    @Override
    public void onDestroyView() {
        // With both flags cleared, a pending reply returns before touching views, and the tick
        // loop returns without reposting.
        live = false;
        streaming = false;
        super.onDestroyView();
    }

    /**
     * All pickers report to this fragment; only the parameter picker is multi-choice, so its
     * choices arrive through onMultipleItemsSelected rather than onItemSelected.
     */
    private void initViews(View parentView){
        mClientPicker = (ClientPicker) parentView.findViewById(R.id.client_picker);
        mClientPicker.setEventListener(this);
        mStationPicker = (StationPicker) parentView.findViewById(R.id.station_picker);
        mStationPicker.setEventListener(this);
        mStationPicker.setSearchField(false);
        mDeviceTypePicker = (DeviceTypePicker) parentView.findViewById(R.id.device_type_selector);
        mDeviceTypePicker.setEventListener(this);
        mDeviceTypePicker.setSearchField(false);
        mParameterPicker = (ParameterPicker) parentView.findViewById(R.id.parameter_picker);
        mParameterPicker.setMultiChoice(true);
        mParameterPicker.setEventListener(this);
        mParameterPicker.setSearchField(false);
        mChartTypePicker = (SimplePicker) parentView.findViewById(R.id.chart_type_selector);
        mChartTypePicker.setEventListener(this);
        mChartTypePicker.setSearchField(false);
        mLiveButton = (Button) parentView.findViewById(R.id.start_live_button);
        mLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLiveButton();
            }
        });
        mNoDataText = (TextView) parentView.findViewById(R.id.no_data_message);
        mLiveTime = (TextView) parentView.findViewById(R.id.live_timestamp);
        mLiveGraphsContainer = (LinearLayout) parentView.findViewById(R.id.live_graphs_container);
    }

    private void loadChartTypePicker(String[] types){
        mChartTypePicker.setItems(getActivity(), types);
        mChartTypePicker.setSelectedItem(0);
    }

    @Override
    public void onItemSelected(View view, Object item, int position) {
        // Pickers are told apart by their view id.
        switch (view.getId()){
            case R.id.client_picker:
                final ClientInfo clientInfo = (ClientInfo) item;
                // The station list is reloaded for the new client; on success its first station is
                // selected and the loader is hidden.
                UserInterface.loadStationPicker(getActivity(), clientInfo.getId(), mStationPicker, new UserInterface.UserInterfaceCallBack() {
                    @Override
                    public void onSuccess() {
                        mStationPicker.setSelectedItem(0);
                        appUtils.hideLoader(getActivity());
                    }

                    @Override
                    public void onFailure() {
                        appUtils.hideLoader(getActivity());
                    }
                });
                mSelectedClientId = clientInfo.getId();
                // While charts are streaming, a changed selection clears streaming and refetches,
                // so the reply rebuilds the charts and restarts the loop; if validation fails, no
                // request is sent and the loop stops at its next tick.
                if(streaming){
                    streaming = false;
                    getLastHalfAnHourReports();
                }
                break;
            case R.id.station_picker:
                StationInfo stationInfo = (StationInfo) item;
                mSelectedStationId = stationInfo.getId();
                if(streaming){
                    streaming = false;
                    getLastHalfAnHourReports();
                }
                break;
            case R.id.device_type_selector:
                DeviceType deviceType = (DeviceType) item;
                // A new device type only refills the parameter picker; it does not refetch by
                // itself.
                UserInterface.populateDeviceParamsInUI(getActivity(), deviceType.getParams(), mParameterPicker);
                mSelectedDeviceType = position;
                break;
            case R.id.chart_type_selector:
                mSelectedChartType = (String) item;
                if(streaming){
                    streaming = false;
                    getLastHalfAnHourReports();
                }
                break;
        }
    }

    /**
     * Paging and searching in the pickers are not handled on this screen.
     */
    @Override
    public void onScrolledToEnd(View view) {
    }

    @Override
    public void onSearchedForItem(View view, String search) {
    }

    @Override
    public void onMultipleItemsSelected(View view, ArrayList<Object> items) {
        switch (view.getId()){
            case R.id.parameter_picker:
                mSelectedParameters = items;
                if(streaming){
                    streaming = false;
                    getLastHalfAnHourReports();
                }
                break;
        }
    }

    /**
     * The button's text serves as the state: start or stop.
     */
    private void onClickLiveButton(){
        if(mLiveButton.getText().equals(getString(R.string.start_live))){
            // The button switches to stop only if validation passed and a request was sent; live
            // is set before the reply can arrive, because Volley delivers replies on the main
            // thread after this method returns.
            boolean started = getLastHalfAnHourReports();
            if(started) {
                live = true;
                mLiveButton.setText(getString(R.string.stop_live));
                mLiveButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.red)));
            }
        } else if(mLiveButton.getText().equals(getString(R.string.stop_live))){
            mLiveButton.setText(getString(R.string.start_live));
            mLiveButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
            live = false;
            streaming = false;
            // Each bridge is told to stop too, so the page's isStreaming calls return false.
            for(WebChartInterface chartInterface : charts){
                chartInterface.setStreaming(false);
            }
        }
    }

    /**
     * Returns false without sending anything when validate fails, and true once the request is
     * queued, whatever the reply turns out to be. The window runs from thirty minutes ago to now;
     * for example, at 10:45:00 it covers 10:15:00 to 10:45:00.
     */
    public boolean getLastHalfAnHourReports() {
        if (!validate())
            return false;

        HashMap<String, String> params = new HashMap<>();
        try {
            // URLEncoder turns the space into '+', giving "Minute+wise".
            params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.reportType, URLEncoder.encode("Minute wise", "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.clientId, String.valueOf(mSelectedClientId));
        params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.stationId, String.valueOf(mSelectedStationId));

        try {
            params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.deviceType, URLEncoder.encode(String.valueOf(mSelectedDeviceType), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        // The date and time parts come from the same instant. Calendar.add rolls the date back
        // across midnight, so 00:10 on one day gives 23:40 on the day before.
        String endDate = dateFormat.format(calendar.getTime()) + " " + timeFormat.format(calendar.getTime());
        calendar.add(Calendar.MINUTE, -30);
        String startDate = dateFormat.format(calendar.getTime()) + " " + timeFormat.format(calendar.getTime());
        try {
            startDate = URLEncoder.encode(startDate, "utf-8");
            endDate = URLEncoder.encode(endDate, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.startDate, startDate);
        params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.endDate, endDate);


        String selectedParams = new String();
        // Parameters whose full forms are A and B give "A,B", which encodes to "A%2CB".
        for(int i=0; i<mSelectedParameters.size(); i++){
            if(i > 0)
                selectedParams += ",";
            selectedParams += ((ParameterInfo) mSelectedParameters.get(i)).getFullform();
        }
        try {
            selectedParams = URLEncoder.encode(selectedParams, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.selectedParam, selectedParams);

        params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.includeStatusCode, "false");

        apiManager.trigger(new ApiManager.API.REPORT_MANAGEMENT(), new ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.d(TAG, "Reports : "+response);
                // Replies that arrive after stop or after the view is destroyed are dropped.
                if(!live)
                    return;
                processReports(response);

                // The first drawn reply builds the charts and starts the loop; later replies in
                // the same stream only update chart data.
                if(!streaming){
                    streaming = true;
                    populateChartsOnUI();
                    keepOnStreaming();
                } else {
                    updateChartInterfacesWithNewData();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors do not touch streaming, so a running loop tries again at the next minute.
                if(getActivity() != null)
                    UserInterface.onError(getActivity());
            }
        });

        return true;
    }

    /**
     * Charts are matched to data by title. A chart whose parameter is missing from the latest
     * reply keeps its old data, and a parameter that newly appears gets no chart until the charts
     * are rebuilt.
     */
    private void updateChartInterfacesWithNewData(){
        for(WebChartInterface chartInterface : charts){
            String chartTitle = chartInterface.getTitle();
            if(mTrendData.get(chartTitle) != null){
                chartInterface.chartData = mTrendData.get(chartTitle).toString();
                // The page is expected to read this flag; setDataChanged is exposed to JavaScript
                // so the page can reset it.
                chartInterface.setDataChanged(true);
            }
        }
    }

    private void keepOnStreaming(){
        // One loop at a time: a loop still waiting for its next tick ends here
        liveStreamingHandler.removeCallbacksAndMessages(null);
        liveStreamingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ticks update the clock text each second and refetch when the seconds field is
                // zero, which gives one request per minute.
                if(!streaming)
                    return;
                Date date = new Date(System.currentTimeMillis());
                if(date.getSeconds() == 0){
                    getLastHalfAnHourReports();
                }
                mLiveTime.setText(date.toString());
                // Next tick at the start of the next second, so that no second zero is skipped
                liveStreamingHandler.postDelayed(this, 1000 - date.getTime() % 1000);
            }
        }, 10);
    }

    /**
     * Keeps only trend arrays with more than one entry, so a parameter with zero or one point gets
     * no chart. The headers key is skipped. If a parse error occurs, the map holds only the
     * entries added before it, because it was cleared first.
     */
    private void processReports(String response){
        try {
            mTrendData.clear();
            JSONObject jChartData = new JSONObject(response);
            Iterator<String> iterator = jChartData.keys();
            while (iterator.hasNext()){
                String param = iterator.next();
                if(param.equals(AppConstants.KEY_HTTP_RESPONSE_HEADERS))
                    continue;
                AppLog.d(TAG, jChartData.getJSONObject(param).toString());
                // getJSONObject throws if a key's value is not an object, which ends the whole
                // loop at that key.
                JSONArray jData = jChartData.getJSONObject(param).getJSONArray(AppConstants.KEY_TREND_DATA);
                if(jData.length() > 1)
                    mTrendData.put(param, jData);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void populateChartsOnUI(){
        // An empty result shows the no-data message and removes any old charts.
        if(mTrendData.size() == 0){
            mNoDataText.setVisibility(View.VISIBLE);
            mLiveGraphsContainer.removeAllViews();
            charts.clear();
        } else {
            mNoDataText.setVisibility(View.GONE);
            // The loader stays up until a chart's finish call hides it.
            appUtils.showLoader(getActivity());
            mLiveGraphsContainer.removeAllViews();
            charts.clear();
            String deviceTypes = SharedPreferencesManager.getInstance().getDeviceTypes();
            int i=0;
            boolean shouldCallback = false;
            for(String param : mTrendData.keySet()){
                String chartData = mTrendData.get(param).toString();

                WebView chartView = new WebView(getActivity());
                // The view is added before its layout params are read, because the LinearLayout
                // supplies default params on addView; read earlier, they would be null.
                mLiveGraphsContainer.addView(chartView);
                chartView.getSettings().setJavaScriptEnabled(true);
                ViewGroup.LayoutParams layoutParams = chartView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                chartView.setLayoutParams(layoutParams);

                // Only the last chart built gets shouldCallback set; with three parameters, i runs
                // 0, 1, 2 and the third chart is flagged. Which parameter comes last follows
                // HashMap iteration order.
                if(i == mTrendData.size()-1){
                    shouldCallback = true;
                }
                ++i;
                WebChartInterface chart = new WebChartInterface(param, mSelectedChartType, chartData, deviceTypes, mSelectedDeviceType, shouldCallback);
                charts.add(chart);
                // Each page sees its own bridge under the JavaScript name "Android".
                chartView.addJavascriptInterface(chart, "Android");
                chartView.loadUrl(AppConstants.PATH_HTML_LIVE_GRAPH);
            }
        }
    }

    /**
     * Checks every selection instead of stopping at the first failure, so every missing picker is
     * marked at once by recoloring its title.
     */
    private boolean validate(){
        boolean isValid = true;
        if(mSelectedClientId <= 0) {
            mClientPicker.setTitleColor(R.color.theme_counter);
            isValid = false;
        }
        if(mSelectedStationId <= 0){
            mStationPicker.setTitleColor(R.color.theme_counter);
            isValid = false;
        }
        if(mSelectedDeviceType < 0){
            mDeviceTypePicker.setTitleColor(R.color.theme_counter);
            isValid = false;
        }
        if(mSelectedParameters == null || mSelectedParameters.size() == 0){
            mParameterPicker.setTitleColor(R.color.theme_counter);
            isValid = false;
        }
        if(mSelectedChartType == null || mSelectedChartType.length() == 0){
            mChartTypePicker.setTitleColor(R.color.theme_counter);
            isValid = false;
        }
        return isValid;
    }

    public class WebChartInterface{
        public String chartTitle, chartType, chartData;
        public String deviceTypes;
        public int deviceType;
        public boolean streaming = true, shouldCallback, dataChanged=false;
        public WebChartInterface(String title, String type, String data, String deviceTypes, int deviceType, boolean shouldCallback){
            chartTitle = title;
            chartType = type;
            chartData = data;
            this.deviceTypes = deviceTypes;
            this.deviceType = deviceType;
            this.shouldCallback = shouldCallback;
        }

        @JavascriptInterface
        public String getChartData(){
            return chartData;
        }

        @JavascriptInterface
        public String getTitle(){
            return chartTitle;
        }

        @JavascriptInterface
        public String getChartType(){
            return chartType;
        }

        @JavascriptInterface
        public boolean isStreaming() {
            return streaming;
        }

        public void setStreaming(boolean streaming){
            this.streaming = streaming;
        }

        @JavascriptInterface
        public boolean isDataChanged() {
            return dataChanged;
        }

        @JavascriptInterface
        public void setDataChanged(boolean dataChanged) {
            this.dataChanged = dataChanged;
        }

        @JavascriptInterface
        public boolean shouldCallback(){
            return shouldCallback;
        }

        @JavascriptInterface
        public String getDeviceTypes() {
            return deviceTypes;
        }

        @JavascriptInterface
        public int getDeviceType() {
            return deviceType;
        }

        @JavascriptInterface
        public void finish(){
            // The two-second wait runs on its own thread, so the calling bridge thread is not
            // blocked; the loader is then hidden.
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
}
