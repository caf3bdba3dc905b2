/*
 * Lets the user pick a client from a searchable picker, fetches that client's stations and draws
 * them in a WebView page that reads the data through a JavaScript bridge. The page can also be
 * saved to external storage as a PNG. Control runs from onViewCreated to the initial client load,
 * then from a picker selection to the station request and loadMapView, and finally to the page
 * calling finish on the bridge, which hides the title placeholder and the loader. mMapLoaded and
 * mSaveButton are shared between the network callbacks and the options menu, so the save action
 * shows only while a map is on screen. Saving needs storage permission and resumes in
 * onRequestPermissionsResult when the permission has to be requested first.
 */
package com.norveno.epmaas_androidapp.fragments;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.custom_views.client_picker.ClientPicker;
import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemPicker;
import com.norveno.epmaas_androidapp.lib.REST.ApiManager;
import com.norveno.epmaas_androidapp.lib.REST.ApiManager.API;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;
import com.norveno.epmaas_androidapp.lib.utils.AppConstants;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.lib.utils.AppUtils;
import com.norveno.epmaas_androidapp.lib.utils.DownloadManager;
import com.norveno.epmaas_androidapp.lib.utils.FontManager;
import com.norveno.epmaas_androidapp.lib.utils.TipsManager;
import com.norveno.epmaas_androidapp.models.Data.ClientInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViewFragment extends Fragment implements ItemPicker.EventListener{

    /**
     * Tag derived from this instance through AppLog.getTAG and used by every debug log in this
     * class.
     */
    private String TAG = AppLog.getTAG(this);

    private WebView mMapView;
    private ClientPicker mClientPicker;
    private ImageView mTitleImage;

    /**
     * Sent as start_index and number_of_clients, so mClientListEnd is a count (25), not an end
     * index. Nothing here changes either value, so every request asks for the first 25 matching
     * clients.
     */
    private int mClientListStart = 0;
    private int mClientListEnd = AppConstants.RECORDS_PER_PAGE;

    private MenuItem mSaveButton;

    private TextView mTitle;

    /**
     * True once stations have been handed to the map page, false when the chosen client has none.
     * onPrepareOptionsMenu reads it to decide whether the save item is visible.
     */
    private boolean mMapLoaded;

    private ApiManager apiManager = ApiManager.getInstance();
    private AppUtils appUtils = AppUtils.getInstance();
    private SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the menu callbacks are never called, so mSaveButton would never be assigned
        // and saving could not be reached.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because the client response callback writes into mClientPicker.
        initViews(view);
        loadClientPicker();
    }

    private void initViews(View parentView){
        mClientPicker = (ClientPicker)parentView.findViewById(R.id.client_picker);
        mClientPicker.setEventListener(this);

        mMapView = (WebView) parentView.findViewById(R.id.map_view);
        // The map page must run script to call the "Android" bridge registered in loadMapView.
        mMapView.getSettings().setJavaScriptEnabled(true);
        mMapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mTitle = (TextView)parentView.findViewById(R.id.map_view_title);
        mTitle.setTypeface(FontManager.getFontAwesome(getActivity()));

        mTitleImage = (ImageView)parentView.findViewById(R.id.map_view_image);
    }

    private void loadClientPicker(){
        // The loader is hidden on success, on a parse failure, or through onError when the request
        // fails.
        appUtils.showLoader(getActivity());

        HashMap<String,String> params = new HashMap<>();
        params.put(API.CLIENT_MANAGEMENT.GET_CLIENTS.pageStart,String.valueOf(mClientListStart));
        params.put(API.CLIENT_MANAGEMENT.GET_CLIENTS.pageEnd,String.valueOf(mClientListEnd));
        params.put(API.CLIENT_MANAGEMENT.GET_CLIENTS.searchString,"");

        apiManager.trigger(new API.CLIENT_MANAGEMENT(), new API.CLIENT_MANAGEMENT.GET_CLIENTS(),
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            // The response must be an object holding a clientList array. Each
                            // element is serialised back to a string for ClientInfo.populate, and
                            // an empty array leaves the picker with no items.
                            JSONArray jClients = new JSONObject(response).getJSONArray(AppConstants.KEY_CLIENT_LIST);
                            AppLog.d(TAG,"Clients : " + jClients.toString());

                            ArrayList<Object> clients = new ArrayList<>();

                            for(int i=0; i<jClients.length(); i++){
                                clients.add(ClientInfo.populate(jClients.getJSONObject(i).toString(),ClientInfo.class));
                            }

                            // The initial fill uses setItems, while search results replace the
                            // list through updateItems.
                            mClientPicker.setItems(getActivity(),clients);
                            appUtils.hideLoader(getActivity());
                        }
                        catch(JSONException e){
                            e.printStackTrace();
                            appUtils.hideLoader(getActivity());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onError();
                    }
                });
    }

    /**
     * Shared error path for all three requests: it hides the loader and shows the general error
     * message.
     */
    private void onError(){
        appUtils.hideLoader(getActivity());
        if(getActivity() != null)
            appUtils.showMessage(getActivity(),getResources().getString(R.string.general_error));
    }

    @Override
    public void onItemSelected(View view, Object item, int position) {
        // Dispatches on the view id, and only the client picker is handled. A null selection is
        // ignored, so no station request is made.
        switch(view.getId()){
            case R.id.client_picker:
                if(item != null){
                    loadStationsOnMap((ClientInfo)item);
                }
                break;


        }
    }

    private void loadStationsOnMap(final ClientInfo clientInfo){
        appUtils.showLoader(getActivity());

        HashMap<String, String> params = new HashMap<>();
        // Only the client's id is sent, converted to a string.
        params.put(API.CLIENT_MANAGEMENT.GET_CLIENT_DETAILS_FOR_MAP.id, String.valueOf(clientInfo.getId()));

        apiManager.trigger(new API.CLIENT_MANAGEMENT(), new API.CLIENT_MANAGEMENT.GET_CLIENT_DETAILS_FOR_MAP(),
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        AppLog.d(TAG,"Received : " + response);
                        if(getActivity() == null)
                            return;

                        try{
                            JSONArray jStations = new JSONObject(response).getJSONArray(AppConstants.KEY_STATIONS);

                            // A non-empty array goes to the map page, and the loader stays up
                            // until the page calls finish. An empty array hides the map, shows the
                            // title and image placeholder, hides the save item and shows a message
                            // ending with the client's name.
                            if(jStations.length()>0){
                                loadMapView(jStations);
                            }
                            else{
                                mMapLoaded = false;
                                // mSaveButton is assigned only in onPrepareOptionsMenu, so this
                                // relies on the menu having been prepared first.
                                mSaveButton.setVisible(false);
                                appUtils.showMessage(getActivity(),
                                        getResources().getString(R.string.no_stations_string) + clientInfo.getName(),true);
                                // View visibility changes are posted to the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTitle.setVisibility(View.VISIBLE);
                                        mTitleImage.setVisibility(View.VISIBLE);
                                        mMapView.setVisibility(View.INVISIBLE);
                                    }
                                });

                                // In the empty case the loader is hidden here because no page load
                                // will call finish.
                                appUtils.hideLoader(getActivity());
                            }
                        }
                        catch(JSONException e){
                            e.printStackTrace();
                            onError();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onError();
                    }
                });
    }

    private void loadMapView(JSONArray jStations){
        mMapView.setVisibility(View.VISIBLE);
        mMapLoaded = true;
        mSaveButton.setVisible(true);
        // Registers the bridge under the name "Android" before the page loads, so page script can
        // read the title, type and the station array serialised as a JSON string.
        mMapView.addJavascriptInterface(new WebChartInterface("Map View","Map",jStations.toString()),"Android");
        // The map page is loaded from the app's bundled assets.
        mMapView.loadUrl(AppConstants.PATH_HTML_MAP_VIEW);
    }


    /**
     * Left empty, so reaching the end of the picker never requests another page of clients.
     */
    @Override
    public void onScrolledToEnd(View view) {
    }

    @Override
    public void onSearchedForItem(View view,String searchString) {
        // A null search string is ignored. Otherwise it is lowercased and sent with the same
        // paging values as the first load. No loader is shown for a search, and parse failures are
        // only printed.
        if(searchString != null){
            switch(view.getId()){
                case R.id.client_picker:
                    searchString = searchString.toLowerCase();
                    AppLog.d(TAG,"searching for clients.. " + searchString);

                    HashMap<String, String> params = new HashMap<>();
                    params.put(API.CLIENT_MANAGEMENT.GET_CLIENTS.pageStart, String.valueOf(mClientListStart));
                    params.put(API.CLIENT_MANAGEMENT.GET_CLIENTS.pageEnd, String.valueOf(mClientListEnd));
                    params.put(API.CLIENT_MANAGEMENT.GET_CLIENTS.searchString, searchString);

                    apiManager.trigger(new API.CLIENT_MANAGEMENT(), new API.CLIENT_MANAGEMENT.GET_CLIENTS(),
                            params, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try{
                                        JSONArray jClients = new JSONObject(response).getJSONArray(AppConstants.KEY_CLIENT_LIST);
                                        AppLog.d(TAG,"Clients : " + jClients.toString());

                                        ArrayList<Object> clients = new ArrayList<>();

                                        for(int i=0; i<jClients.length(); i++){
                                            clients.add(ClientInfo.populate(jClients.getJSONObject(i).toString(),ClientInfo.class));
                                        }

                                        mClientPicker.updateItems(clients);
                                    }
                                    catch(JSONException e){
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
    public void onMultipleItemsSelected(View view, ArrayList<Object> selectedItems) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.d(TAG,"In onCreateOptionsMenu()");
        inflater.inflate(R.menu.map_view_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Assumes the save action is the first item in map_view_menu. The reference is refreshed
        // each time the menu is prepared.
        mSaveButton = menu.getItem(0);

        // Visibility follows mMapLoaded, so a map that is not loaded keeps the save item hidden
        // after a menu rebuild.
        if(mMapLoaded){
            mSaveButton.setVisible(true);
        }
        else{
            mSaveButton.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_save:
                // Saves whatever the WebView currently shows. The super result is still returned
                // after handling.
                saveView(mMapView);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*Helper function to save given view as a bitmap*/
    @SuppressWarnings("deprecation")
    private void saveView(View view){

        // Continues only when checkAndRequestPermissions returns true. onRequestPermissionsResult
        // checks the same request code to retry the save.
        if(appUtils.checkAndRequestPermissions(getActivity(),
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},AppConstants.REQUEST_CODE_STORAGE_PERMISSION,-1)){

            appUtils.showLoader(getActivity());

            WebView webView = (WebView)view;
            // capturePicture is deprecated, hence the warning suppression. The bitmap is sized to
            // the captured picture rather than the visible view, and ARGB_8888 takes 4 bytes per
            // pixel, so 1080 x 2000 is about 8.6 MB.
            Picture picture = webView.capturePicture();
            Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            picture.draw(c);

            // The millisecond timestamp gives each save its own name, for example MapView_
            // followed by the current millis and .png.
            String fileName = AppConstants.PREFIX_MAP_VIEW_SAVED_IMAGES + AppConstants.SEPARATOR_FOR_SAVED_FILE_NAME
                    + System.currentTimeMillis() + "." + AppConstants.EXTENSION_SAVED_IMAGES;

            //call library function to save view in external storage
            DownloadManager.getInstance().saveToExternalStorage(getActivity(),bitmap,fileName);
            appUtils.hideLoader(getActivity());
        }
    }

    /*Helper function to show tips and description for features or buttons on current page*/
    private void showTip(){
        AppLog.d(TAG,"In showTip()");
        // The tip id joins a string resource, "_" and the user's login time, so it differs for
        // each stored login time.
        TipsManager.getInstance().
                showTip(getActivity(),
                        mClientPicker,
                        getResources().getString(R.string.tip_id_map_view_client_picker) + "_" + String.valueOf(sharedPreferencesManager.getUserLoginTime()),
                        getResources().getString(R.string.tip_title_map_view_client_picker),
                        getResources().getString(R.string.tip_description_map_view_client_picker));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Nothing happens unless arePermissionsGranted reports success. The storage code matches the
        // request from saveView, so the save is run again once permission is granted.
        if(appUtils.arePermissionsGranted(getActivity(), permissions, grantResults, true)) {
            switch (requestCode) {
                case AppConstants.REQUEST_CODE_STORAGE_PERMISSION:
                    saveView(mMapView);
                    break;
            }
        }
    }

    /**
     * Object exposed to the map page's script. Only the methods marked JavascriptInterface can be
     * called from the page, and the three values are fixed when the object is built.
     */
    public class WebChartInterface {
        String chartTitle;
        String chartType;
        String chartData;

        public WebChartInterface(String title, String type, String data) {
            chartTitle = title;
            chartType = type;
            chartData = data;
        }

        @JavascriptInterface
        public String getChartData() {
            // Returns the station array as a JSON string, built in loadMapView.
            return chartData;
        }

        @JavascriptInterface
        public String getTitle() {
            return chartTitle;
        }

        @JavascriptInterface
        public String getChartType() {
            return chartType;
        }

        @JavascriptInterface
        public void finish() {
            // Called by the page after it renders. Bridge calls arrive on a WebView background
            // thread, so this waits 6000 ms on its own thread and then posts the view changes to
            // the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mTitle.setVisibility(View.GONE);
                            mTitleImage.setVisibility(View.GONE);
                        }
                    });
                    appUtils.hideLoader(getActivity());
                }
            }).start();
        }
    }
}
