/*
 * Fetches lists from the server through ApiManager and fills picker views with them, using static
 * helpers that share one ApiManager and one AppUtils. Each loader builds request parameters,
 * triggers an API call, parses the JSON response into model objects through their populate method,
 * hands them to the picker's setItems and then reports through an optional UserInterfaceCallBack.
 * A JSONException while parsing and a network error both go to onError, which hides the loader and
 * shows a general error message, and then to onFailure. Loading device types also fills an
 * optional parameter picker with the parameters of the first device type returned.
 */
package com.norveno.epmaas_androidapp.lib.ui;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.custom_views.client_picker.ClientPicker;
import com.norveno.epmaas_androidapp.custom_views.device_type_picker.DeviceTypePicker;
import com.norveno.epmaas_androidapp.custom_views.parameter_picker.ParameterPicker;
import com.norveno.epmaas_androidapp.custom_views.station_picker.StationPicker;
import com.norveno.epmaas_androidapp.lib.REST.ApiManager;
import com.norveno.epmaas_androidapp.lib.utils.AppConstants;
import com.norveno.epmaas_androidapp.lib.utils.AppUtils;
import com.norveno.epmaas_androidapp.models.Data.ClientInfo;
import com.norveno.epmaas_androidapp.models.Data.DeviceType;
import com.norveno.epmaas_androidapp.models.Data.ParameterInfo;
import com.norveno.epmaas_androidapp.models.Data.StationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInterface {
    /**
     * Both singletons are fetched once, when the class is first loaded, and shared by every
     * helper.
     */
    private static ApiManager apiManager = ApiManager.getInstance();
    private static AppUtils appUtils = AppUtils.getInstance();

    /**
     * Every loader accepts a null callback and then skips the notification.
     */
    public interface UserInterfaceCallBack {
        void onSuccess();

        void onFailure();
    }

    /**
     * The response is expected to be a top-level JSON array of device type objects; no request
     * parameters are sent.
     */
    public static void loadDeviceTypes(final Activity activity, final DeviceTypePicker deviceTypePicker, final ParameterPicker parameterPicker, final UserInterfaceCallBack callBack) {
        apiManager.trigger(new ApiManager.API.DEVICE_MANAGEMENT(), new ApiManager.API.DEVICE_MANAGEMENT.GET_DEVICE_TYPES_LIST(), null, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonResponseString) {
                JSONArray jResponse = null;
                try {
                    jResponse = new JSONArray(jsonResponseString);
                    // Typed as a list of Object because the picker setItems methods are called
                    // with ArrayList<Object>.
                    ArrayList<Object> deviceTypes = new ArrayList<>();

                    for (int iElement = 0; iElement < jResponse.length(); iElement++) {
                        JSONObject jDeviceType = jResponse.getJSONObject(iElement);
                        // Each element is turned back into a string and handed to populate, which
                        // builds the DeviceType from it.
                        deviceTypes.add(DeviceType.populate(jDeviceType.toString(), DeviceType.class));
                    }

                    populateDeviceTypesInUI(activity, deviceTypes, deviceTypePicker, parameterPicker);

                    // onSuccess runs only after the pickers are filled; an exception during
                    // parsing skips it.
                    if (callBack != null) callBack.onSuccess();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A bad element anywhere stops the loop, so no partial list reaches the
                    // pickers.
                    onError(activity);
                    if (callBack != null) callBack.onFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(activity);
                if (callBack != null) callBack.onFailure();
            }
        });
    }

    private static void populateDeviceTypesInUI(Activity activity, ArrayList<Object> deviceTypes, DeviceTypePicker deviceTypePicker, ParameterPicker parameterPicker) {
        // An empty list leaves both pickers untouched. Otherwise the first type drives the
        // parameter picker: with three types returned, only the parameters of index 0 are shown.
        if (deviceTypes != null && deviceTypes.size() != 0) {
            deviceTypePicker.setItems(activity, deviceTypes);
            if (parameterPicker != null) {
                DeviceType deviceType = ((DeviceType) deviceTypes.get(0));
                populateDeviceParamsInUI(activity, deviceType.getParams(), parameterPicker);
            }
        }
    }

    /**
     * The parameters map must not be null. The picker's order follows the HashMap key iteration,
     * not the server's order.
     */
    public static void populateDeviceParamsInUI(Activity activity, HashMap<String, ParameterInfo> parameters, ParameterPicker parameterPicker) {
        ArrayList<Object> paramList = new ArrayList<>();
        String paramName = "";
        // Walks the keys and fetches each value, so the picker receives only the ParameterInfo
        // objects.
        for (Iterator<String> iDirtyParamList = parameters.keySet().iterator(); iDirtyParamList.hasNext(); ) {
            paramName = iDirtyParamList.next();
            paramList.add(parameters.get(paramName));
        }
        parameterPicker.setItems(activity, paramList);
    }


    /**
     * Shared by both failure paths of every loader, so the loader is hidden and the same message
     * is shown whatever went wrong.
     */
    public static void onError(Activity activity) {
        appUtils.hideLoader(activity);
        appUtils.showMessage(activity, activity.getResources().getString(R.string.general_error));
    }

    /**
     * The paging bounds are sent as decimal strings, for example 0 and 20 become "0" and "20";
     * searchString is passed through unchanged.
     */
    public static void loadClientPicker(final Activity activity, int listStart, int listEnd, String searchString, final ClientPicker clientPicker, final UserInterfaceCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiManager.API.CLIENT_MANAGEMENT.GET_CLIENTS.pageStart, String.valueOf(listStart));
        params.put(ApiManager.API.CLIENT_MANAGEMENT.GET_CLIENTS.pageEnd, String.valueOf(listEnd));
        params.put(ApiManager.API.CLIENT_MANAGEMENT.GET_CLIENTS.searchString, searchString);

        apiManager.trigger(new ApiManager.API.CLIENT_MANAGEMENT(), new ApiManager.API.CLIENT_MANAGEMENT.GET_CLIENTS(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonResponseString) {
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(jsonResponseString);

                    // The clients are read from the array under KEY_CLIENT_LIST; if that key is
                    // missing, getJSONArray throws and the failure path runs.
                    JSONArray jClients = jsonResponse.getJSONArray(AppConstants.KEY_CLIENT_LIST);

                    ArrayList<Object> clients = new ArrayList<>();

                    for (int iElement = 0; iElement < jClients.length(); iElement++) {
                        JSONObject jClient = jClients.getJSONObject(iElement);
                        clients.add(ClientInfo.populate(jClient.toString(), ClientInfo.class));
                    }
                    clientPicker.setItems(activity, clients);

                    if (callBack != null) callBack.onSuccess();

                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(activity);
                    if (callBack != null) callBack.onFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(activity);

                if (callBack != null) callBack.onFailure();
            }
        });
    }

    public static void loadStationPicker(final Activity activity, int clientId, final StationPicker stationPicker, final UserInterfaceCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        // The client id is sent as a string under the details endpoint's id parameter.
        params.put(ApiManager.API.CLIENT_MANAGEMENT.GET_CLIENT_DETAILS.id, String.valueOf(clientId));

        apiManager.trigger(new ApiManager.API.CLIENT_MANAGEMENT(), new ApiManager.API.CLIENT_MANAGEMENT.GET_CLIENT_DETAILS(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonResponseString) {
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(jsonResponseString);

                    // Stations are read from the array under KEY_STATIONS in the client details
                    // response; a missing key takes the failure path.
                    JSONArray jStations = jsonResponse.getJSONArray(AppConstants.KEY_STATIONS);

                    ArrayList<Object> stations = new ArrayList<>();

                    for (int iElement = 0; iElement < jStations.length(); iElement++) {
                        JSONObject jStation = jStations.getJSONObject(iElement);
                        stations.add(StationInfo.populate(jStation.toString(), StationInfo.class));
                    }
                    // The picker is given the list even when it is empty.
                    stationPicker.setItems(activity, stations);

                    // An empty station list is not a failure: the no_stations message is posted to
                    // the UI thread and onSuccess still runs.
                    if (stations.size() == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                appUtils.showMessage(activity, activity.getResources().getString(R.string.no_stations), true);
                            }
                        });
                    }

                    if (callBack != null) callBack.onSuccess();

                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(activity);
                    if (callBack != null) callBack.onFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(activity);
                if (callBack != null) callBack.onFailure();
            }
        });
    }
}
