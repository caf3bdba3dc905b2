/*
 * Collects report filters (client, station, device type, parameters, date range, report type and
 * an optional time range) and turns them into an advanced report request. Each picker reports back
 * to this fragment through listener callbacks, which keep the latest choices in fields and cascade
 * related changes: a new client reloads the stations, a new device type reloads the parameters,
 * and a new date range narrows the report types. The search button runs validate(), then
 * showReports() builds URL-encoded request parameters from those fields and sends them through
 * ApiManager. A successful response is passed unparsed to AdvancedReportsActivity, and failures go
 * to onError().
 */
package com.norveno.epmaas_androidapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.activities.AdvancedReportsActivity;
import com.norveno.epmaas_androidapp.custom_views.client_picker.ClientPicker;
import com.norveno.epmaas_androidapp.custom_views.date_range_picker.DateRangePicker;
import com.norveno.epmaas_androidapp.custom_views.device_type_picker.DeviceTypePicker;
import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemPicker;
import com.norveno.epmaas_androidapp.custom_views.parameter_picker.ParameterPicker;
import com.norveno.epmaas_androidapp.custom_views.simple_picker.SimplePicker;
import com.norveno.epmaas_androidapp.custom_views.station_picker.StationPicker;
import com.norveno.epmaas_androidapp.custom_views.time_range_picker.TimeRangePicker;
import com.norveno.epmaas_androidapp.lib.REST.ApiManager;
import com.norveno.epmaas_androidapp.lib.ui.UserInterface;
import com.norveno.epmaas_androidapp.lib.utils.AppConstants;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.lib.utils.AppUtils;
import com.norveno.epmaas_androidapp.lib.utils.FontManager;
import com.norveno.epmaas_androidapp.models.Data.ClientInfo;
import com.norveno.epmaas_androidapp.models.Data.DeviceType;
import com.norveno.epmaas_androidapp.models.Data.ParameterInfo;
import com.norveno.epmaas_androidapp.models.Data.StationInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All list pickers share the ItemPicker.EventListener callbacks, so each callback tells its caller
 * apart by the view id it receives.
 */
public class AdvancedReportsFragment extends Fragment implements ItemPicker.EventListener, DateRangePicker.EventListener, TimeRangePicker.EventListener {
    private ClientPicker mClientPicker;
    private StationPicker mStationPicker;
    private DeviceTypePicker mDeviceTypePicker;
    private ParameterPicker mParameterPicker;
    private DateRangePicker mDateRangePicker;
    private TimeRangePicker mTimeRangePicker;
    private Button mSearchButton;
    private SimplePicker mReportTypePicker;

    private String TAG = AppLog.getTAG(this);
    private ApiManager apiManager = ApiManager.getInstance();
    private AppUtils appUtils = AppUtils.getInstance();


    /**
     * Paging window for the client list, used by both the first load and the search request; the
     * shown code never moves it, so only the first page of clients is ever requested.
     */
    private int mClientListStart = 0;
    private int mClientListEnd = AppConstants.RECORDS_PER_PAGE;

    /**
     * Both formats are used only by showReports() to build the start and end timestamps of the
     * request.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.dateFormat);
    SimpleDateFormat timeFormat = new SimpleDateFormat(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.timeFormat);

    /**
     * A value of 0 means "nothing chosen", because validate() rejects any client or station id
     * that is zero or below.
     */
    private int mSelectedClientId = 0;
    private int mSelectedStationId = 0;
    /**
     * Holds a list position rather than an id, so -1 marks "none" because position 0 is a valid
     * choice.
     */
    private int mSelectedDeviceType = -1;
    private Calendar mSelectedStartDate;
    private Calendar mSelectedEndDate;
    /**
     * Null until a report type is picked, and set back to null each time the report type list is
     * reloaded.
     */
    private String mSelectedReportType;
    /**
     * Full forms of the ticked parameters; null when none are ticked or after the device type
     * changes.
     */
    private ArrayList<String> mSelectedParameters;
    /**
     * The start and end times are read only when the first report type is selected; the other
     * types span whole days.
     */
    private Calendar mSelectedStartTime;
    private Calendar mSelectedEndTime;
    private String mSelectedClientName;
    private String mSelectedStationName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advanced_reports, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the loads below, because they fill the picker fields that initViews
        // assigns.
        initViews(view);

        // load devices
        UserInterface.loadDeviceTypes(getActivity(), mDeviceTypePicker, mParameterPicker, null);

        // load clients
        UserInterface.loadClientPicker(getActivity(), mClientListStart, mClientListEnd, "", mClientPicker, new UserInterface.UserInterfaceCallBack() {
            @Override
            public void onSuccess() {
                // Preselects the first client once the first page has loaded; if the load fails,
                // nothing is selected and validate() will flag the client.
                mClientPicker.setSelectedItem(0);
            }

            @Override
            public void onFailure() {

            }
        });

        // report types
        loadReportTypePicker(getResources().getStringArray(R.array.report_types));
    }

    /**
     * Replacing the items clears the current choice, because the old report type may no longer be
     * offered; types may be null when the date range allows none.
     */
    private void loadReportTypePicker(String[] types) {
        mReportTypePicker.setItems(getActivity(), types);
        mSelectedReportType = null;
    }

    private void initViews(View parentView) {
        mClientPicker = (ClientPicker) parentView.findViewById(R.id.client_picker);
        mClientPicker.setEventListener(this);

        mStationPicker = (StationPicker) parentView.findViewById(R.id.station_selector);
        mStationPicker.setEventListener(this);
        // Search is turned off for every picker except the client picker, which matches
        // onSearchedForItem handling only client_picker.
        mStationPicker.setSearchField(false);

        mDeviceTypePicker = (DeviceTypePicker) parentView.findViewById(R.id.device_type_selector);
        mDeviceTypePicker.setEventListener(this);
        mDeviceTypePicker.setSearchField(false);

        mParameterPicker = (ParameterPicker) parentView.findViewById(R.id.parameter_picker);
        // In multi-choice mode the picks arrive through onMultipleItemsSelected instead of
        // onItemSelected.
        mParameterPicker.setMultiChoice(true);
        mParameterPicker.setEventListener(this);
        mParameterPicker.setSearchField(false);

        mDateRangePicker = (DateRangePicker) parentView.findViewById(R.id.date_range_picker);
        mDateRangePicker.init(getActivity());
        mDateRangePicker.setEventListener(this);

        mReportTypePicker = (SimplePicker) parentView.findViewById(R.id.report_type_selector);
        mReportTypePicker.setEventListener(this);
        mReportTypePicker.setSearchField(false);

        mTimeRangePicker = (TimeRangePicker) parentView.findViewById(R.id.time_range_picker);
        mTimeRangePicker.init(getActivity());
        mTimeRangePicker.setEventListener(this);

        mSearchButton = (Button) parentView.findViewById(R.id.search_button);
        // The button label is drawn with the FontAwesome typeface returned by FontManager.
        mSearchButton.setTypeface(FontManager.getFontAwesome(getActivity()));
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReports();
            }
        });
    }

    @Override
    public void onItemSelected(View view, Object item, int position) {
        // Each case records the choice and resets any later choice that depended on the earlier
        // one.
        switch (view.getId()) {
            case R.id.client_picker:
                AppLog.d(TAG, "Selected Client : " + ((ClientInfo) item).getName());
                mSelectedClientId = ((ClientInfo) item).getId();
                mSelectedClientName = ((ClientInfo) item).getName();
                // The station picked before belongs to the client picked before
                mSelectedStationId = 0;
                mSelectedStationName = null;
                // Load client's stations
                UserInterface.loadStationPicker(getActivity(), ((ClientInfo) item).getId(), mStationPicker, null);
                break;
            case R.id.station_selector:
                AppLog.d(TAG, "Selected station : " + item + "(" + position +")");
                mSelectedStationId = ((StationInfo)item).getId();
                mSelectedStationName = ((StationInfo)item).getName();
                break;
            case R.id.device_type_selector:
                AppLog.d(TAG, "Selected device type : " + item + "(" + position +")");
                // Stores the list position, not an id: choosing the third device type stores 2,
                // and that number is sent to the server and passed on to the report screen.
                mSelectedDeviceType = position;
                UserInterface.populateDeviceParamsInUI(getActivity(), ((DeviceType)item).getParams(), mParameterPicker);
                // Parameters ticked earlier belong to the previous device type, so they are
                // cleared until the new list is ticked.
                mSelectedParameters = null;
                break;
            case R.id.report_type_selector:
                AppLog.d(TAG, "Selected Report type : " + item);
                mSelectedReportType = item.toString();
                // Only the first entry of report_types uses a time of day, so the time range
                // picker is shown for that type and hidden for all others.
                if (item.equals(getResources().getStringArray(R.array.report_types)[0]))
                    mTimeRangePicker.setVisibility(View.VISIBLE);
                else
                    mTimeRangePicker.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onScrolledToEnd(View view) {

    }

    @Override
    public void onSearchedForItem(View view, String searchString) {
        if (searchString != null) {
            switch (view.getId()) {
                case R.id.client_picker:
                    searchString = searchString.toLowerCase();
                    AppLog.d(TAG, "searching for clients.. " + searchString);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(ApiManager.API.CLIENT_MANAGEMENT.GET_CLIENTS.pageStart, String.valueOf(mClientListStart));
                    params.put(ApiManager.API.CLIENT_MANAGEMENT.GET_CLIENTS.pageEnd, String.valueOf(mClientListEnd));
                    params.put(ApiManager.API.CLIENT_MANAGEMENT.GET_CLIENTS.searchString, searchString);
                    apiManager.trigger(new ApiManager.API.CLIENT_MANAGEMENT(), new ApiManager.API.CLIENT_MANAGEMENT.GET_CLIENTS(), params,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // The response must be a JSON object holding the client
                                        // array under KEY_CLIENT_LIST; if parsing fails, the trace
                                        // is printed and the picker keeps its old items.
                                        JSONArray jClients = new JSONObject(response).getJSONArray(AppConstants.KEY_CLIENT_LIST);
                                        AppLog.d(TAG, "Clients : " + jClients.toString());
                                        ArrayList<Object> clients = new ArrayList<>();
                                        for (int i = 0; i < jClients.length(); i++) {
                                            clients.add(ClientInfo.populate(jClients.getJSONObject(i).toString(), ClientInfo.class));
                                        }
                                        mClientPicker.updateItems(clients);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    onError();
                                }
                            });
                    break;
            }
        }
    }

    @Override
    public void onMultipleItemsSelected(View view, ArrayList<Object> items) {
        // An empty or null selection is stored as null, so validate() treats both cases the same
        // way and flags the parameter picker.
        if (items == null || items.size() == 0)
            mSelectedParameters = null;
        else {
            mSelectedParameters = new ArrayList<>();
            for (int i =0;i <items.size();i++ ){
                AppLog.d(TAG,"Selected " + ((ParameterInfo)items.get(i)).getFullform());
                AppLog.d(TAG,"        range : " + ((ParameterInfo)items.get(i)).getRange().getMin() +"," + ((ParameterInfo)items.get(i)).getRange().getMax());
                // Only the full form is kept, and showReports() later joins these into the
                // selectedParam value.
                mSelectedParameters.add(((ParameterInfo) items.get(i)).getFullform());
            }
        }
    }

    @Override
    public void onDateRangeSelected(View view, Calendar from, Calendar to) {
        // The day count decides which report types are offered. Because updateReportTypePicker
        // reloads the list, any report type chosen before is cleared.
        final long numberOfDaysSelected = AppUtils.calendarDaysBetween(from, to);
        AppLog.d(TAG, "Selected " + numberOfDaysSelected + " days");
        mSelectedStartDate = from;
        mSelectedEndDate = to;
        updateReportTypePicker(numberOfDaysSelected);
    }

    /**
     * Maps the range length to report types: exactly 1 day offers the first two types, 2 to 30
     * days offers only the third, and any other count offers none. For example, a 7 day range
     * offers only the third type, and a 45 day range leaves the picker empty, so validate() fails.
     */
    private void updateReportTypePicker(long numberOfDaysSelected) {
        String[] actualTypes = getResources().getStringArray(R.array.report_types);
        if (numberOfDaysSelected == 1) {
                String[] types = new String[]{actualTypes[0], actualTypes[1]};
                loadReportTypePicker(types);
        } else {
            if (numberOfDaysSelected >= 2 && numberOfDaysSelected <= 30 ) {
                String[] types = new String[]{actualTypes[2]};
                loadReportTypePicker(types);
            } else {
                loadReportTypePicker(null);
            }
        }
    }

    @Override
    public void onTimeRangeSelected(View view, Calendar from, Calendar to) {
        mSelectedStartTime = from;
        mSelectedEndTime = to;
    }

    public void showReports() {
        // Nothing is sent unless every required filter is set. validate() also guarantees that
        // mSelectedReportType and mSelectedParameters are non-null for the code below.
        if (validate()) {
            HashMap<String, String> params = new HashMap<String,String>();
            try {
                params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.reportType, URLEncoder.encode(mSelectedReportType,"utf-8"));
            } catch (UnsupportedEncodingException e) {e.printStackTrace();}
            params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.clientId, String.valueOf(mSelectedClientId));
            params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.stationId, String.valueOf(mSelectedStationId));
            try {
                params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.deviceType, URLEncoder.encode(String.valueOf(mSelectedDeviceType),"utf-8"));
            } catch (UnsupportedEncodingException e) {e.printStackTrace();}

            String startDate;
            String endDate;
            // Non-first report types cover whole days: the start date gets " 00:00" and the end
            // date gets " 23:59". The first type instead joins each date with its chosen time,
            // both formatted with the API's formats.
            if (!mSelectedReportType.equals(getResources().getStringArray(R.array.report_types)[0])) {
              startDate = dateFormat.format(mSelectedStartDate.getTime()) + " 00:00";
              endDate = dateFormat.format(mSelectedEndDate.getTime()) + " 23:59";
            } else {
               startDate = dateFormat.format(mSelectedStartDate.getTime()) + " " + timeFormat.format(mSelectedStartTime.getTime());
                endDate  = dateFormat.format(mSelectedEndDate.getTime()) + " " + timeFormat.format(mSelectedEndTime.getTime());
            }
            try {
                // Encoding turns the space between date and time into "+" and escapes the other
                // reserved characters before the values go into the request.
                startDate = URLEncoder.encode(startDate,"utf-8");
                endDate = URLEncoder.encode(endDate,"utf-8");
            } catch (UnsupportedEncodingException e) {e.printStackTrace();}

            params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.startDate,startDate);
            params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.endDate,endDate);

            String selectedParams = new String();
            // Joins the full forms with commas and no spaces: ["A","B"] becomes "A,B", which
            // URLEncoder then turns into "A%2CB".
            for (int i =0;i<mSelectedParameters.size();i++){
                if (i >0) selectedParams+=",";
                selectedParams+=mSelectedParameters.get(i);
            }
            try {
                selectedParams =URLEncoder.encode(selectedParams,"utf-8");
            } catch (UnsupportedEncodingException e) {e.printStackTrace();}
            params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.selectedParam,selectedParams);
            // The request always asks the server to leave status codes out.
            params.put(ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST.includeStatusCode,"false");
            apiManager.trigger(new ApiManager.API.REPORT_MANAGEMENT(), new ApiManager.API.REPORT_MANAGEMENT.ADVANCED_REPORTS_REQUEST(), params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            AppLog.d(TAG,"Reports : " + response);
                            // The raw response string goes to the report screen as chart data; it
                            // is not parsed here.
                            startAdvancedReportsActivity(response);
                        }
                    },new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onError();
                        }
                    });

        }
    }

    private void startAdvancedReportsActivity(String response) {
        // The response can arrive after the fragment has been detached, and getActivity() would
        // then be null, so no screen is started.
        if (!isAdded())
            return;
        Intent i = new Intent(getActivity(), AdvancedReportsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is set, so the report screen starts in a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The names and device type position come from the fields as they are when the response
        // arrives, not when the request was sent.
        i.putExtra(AdvancedReportsActivity.KEY_CHART_DATA,response);
        i.putExtra(AdvancedReportsActivity.KEY_CLIENT_NAME, mSelectedClientName);
        i.putExtra(AdvancedReportsActivity.KEY_STATION_NAME, mSelectedStationName);
        i.putExtra(AdvancedReportsActivity.KEY_DEVICE_TYPE,mSelectedDeviceType);
        getActivity().startActivity(i);
    }

    private boolean validate() {
        // Every check runs, with no early return, so each missing filter has its picker title
        // recoloured in the same pass.
        boolean isValid = true;
        if (mSelectedClientId <= 0) {
            mClientPicker.setTitleColor(R.color.theme_counter);
            isValid = false;
        }
        if (mSelectedStationId <=0) {
            mStationPicker.setTitleColor(R.color.theme_counter);
            isValid = false;
        }
        if (mSelectedDeviceType <0) {
            mDeviceTypePicker.setTitleColor(R.color.theme_counter);
            isValid = false;
        }
        if (mSelectedParameters==null || mSelectedParameters.size() ==0) {
            mParameterPicker.setTitleColor(R.color.theme_counter);
            isValid = false;
        }
        if (mSelectedStartDate == null || mSelectedEndDate == null) {
            mDateRangePicker.setTitleColor(R.color.theme_counter);
            isValid = false;
        }
        // The time range is required only when the first report type is selected; with no report
        // type chosen, this check is skipped and the check below catches it.
        if (mSelectedReportType!=null) {
            if (mSelectedReportType.equals(getResources().getStringArray(R.array.report_types)[0])) {
                if (mSelectedStartTime ==null || mSelectedEndTime ==null){
                    mTimeRangePicker.setTitleColor(R.color.theme_counter);
                    isValid = false;
                }
            }
        }

        // An empty string is rejected as well as null.
        if (mSelectedReportType == null || mSelectedReportType.length() == 0) {
            mReportTypePicker.setTitleColor(R.color.theme_counter);
            isValid = false;
        }
        return isValid;
    }

    public void onError() {
        // Shared by both request error listeners. The message is shown only while the fragment is
        // attached, because getResources() needs an attached fragment.
        appUtils.hideLoader(getActivity());
        if (getActivity() != null)
            appUtils.showMessage(getActivity(), getResources().getString(R.string.general_error));
    }
}
