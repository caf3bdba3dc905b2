/*
 * Loads a description of the server's REST API from a properties endpoint into an ApiTree: its
 * services, each service's named requests, and each request's method, path and where its
 * parameters go. It then uses that tree to build URLs and JSON bodies for requests sent through
 * one shared Volley queue. initialize() must run before anything is queued, because the queue, the
 * default cookie handler and the image loader are only created there. Callers pick a request by
 * passing instances of the nested API marker classes, and trigger() turns their simple class names
 * into tree lookups. trigger() adds the cached auth token as a header, and after an auth failure
 * on other requests it logs in again with the cached credentials. Responses come back through
 * JsonStringRequest as strings with the HTTP headers folded in, which is where the refreshed token
 * is read from.
 */
package com.norveno.epmaas_androidapp.lib.REST;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;
import com.norveno.epmaas_androidapp.lib.utils.AppConstants;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.lib.utils.CachingManager;
import com.norveno.epmaas_androidapp.lib.utils.GlobalSettings;
import com.norveno.epmaas_androidapp.models.Data.UserInfo;
import com.norveno.epmaas_androidapp.models.REST.ApiTree;
import com.norveno.epmaas_androidapp.models.REST.RESTParams;
import com.norveno.epmaas_androidapp.models.REST.RESTRequest;
import com.norveno.epmaas_androidapp.models.REST.RESTService;
import com.google.gson.Gson;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds the single process-wide request queue and API tree; other code reaches them through
 * getInstance() rather than constructing this class.
 */
public class ApiManager {
    private String TAG = AppLog.getTAG(this);
    /**
     * Captured when the singleton is built; used to keep the raw properties response and the user
     * info produced by a re-login.
     */
    private SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();

    private static ApiManager mInstance;
    private Gson mGson;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    /**
     * Only the callback from the latest loadApiTree(callbacks) call is kept, and the properties
     * request's listeners read it when the response arrives.
     */
    private ApiTreeLoadingCallbacks apiTreeLoadingCallbacks;

    /**
     * Starts empty and is filled by loadApiTree(JSONObject). Its service and request keys come
     * from the server JSON, and trigger() looks them up by marker class simple name, so the two
     * must match exactly (for example "AUTHENTICATION" and "LOGIN_REQUEST").
     */
    private ApiTree apiTree;

    /**
     * Outcome of loadSettingsAndApiTreeFromServer(): success is reported after the response has
     * been parsed and stored, and failure carries the Volley error.
     */
    public interface ApiTreeLoadingCallbacks {
        void onLoadingApiTreeSuccessfully();
        void onFailedToLoadApiTree(VolleyError error);
    }

    private ApiManager() {
        mGson = new Gson();

        // the queue is only created in initialize(), so this is null until then
        mRequestQueue = getRequestQueue();

        apiTree = new ApiTree();
    }

    /**
     * Creates the instance on the first call; later calls return that same object with its queue
     * still null until initialize() runs.
     */
    public static ApiManager getInstance() {
        if (mInstance == null) {
            mInstance = new ApiManager();
        }

        return mInstance;
    }

    /**
     * Only the first call does any work, because later calls find the queue already set and so
     * ignore their Context. The application context is used so the queue does not keep a
     * short-lived Context such as an Activity alive.
     */
    public void initialize(Context context) {
        if (mRequestQueue == null) {
            // new queue gets created, on the application context
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());

            // Installed as the JVM-wide default handler, with PersistentCookieStore as its store.
            // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that set
            // them, so server session cookies go back on later requests through connections that
            // consult the default handler.
            CookieManager cookieManager = new CookieManager(new PersistentCookieStore(), CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            CookieHandler.setDefault(cookieManager);

            // The imageLoader will use the queue, takes also a caching mechanism
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                // maximum number of cached elements is set to 20 (LRU cache)
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    // just return the cached element for specified url
                    return cache.get(url);
                }

                // The LruCache drops its least recently used entry once more than 20 are stored;
                // sizeOf is not overridden, so each bitmap counts as one entry whatever its size.
                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    // adds an element to the cache
                    cache.put(url, bitmap);
                }
            });
        }
    }

    /**
     * Call only after initialize(), since the request goes through the queue. The callback is
     * stored before sending so the response listeners can find it.
     */
    public void loadApiTree(ApiTreeLoadingCallbacks apiTreeLoadingCallbacks) {
        this.apiTreeLoadingCallbacks = apiTreeLoadingCallbacks;

        loadSettingsAndApiTreeFromServer();
    }

    // get the queue of requests
    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * The method is logged as Volley's integer code (GET is 0, POST is 1). Calling this before
     * initialize() throws a NullPointerException because the queue is still null.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        AppLog.d(TAG, "Adding to queue : " + req.getMethod() + " : " + req.getUrl());
        getRequestQueue().add(req);
    }

    /**
     * Null until initialize() has created it together with the queue.
     */
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Fetches the combined settings and API tree document. On a non-null response it parses the
     * document into GlobalSettings and apiTree, stores the raw JSON in shared preferences, and
     * only then reports success, so the callback sees a usable tree. JSON errors inside
     * loadSettingsAndApiTree are only logged, so success is still reported when keys are missing.
     */
    public void loadSettingsAndApiTreeFromServer() {
        AppLog.d(TAG, "In loadSettingsAndApiTreeFromServer()");
        // The properties address is fixed rather than taken from the tree, because the tree is
        // what this request loads; it shares its base with generateURLFor.
        String url = "https://api.example:6688/api/Utils/properties";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A null body calls neither callback, so the caller keeps waiting.
                        if (response != null) {
                            ApiManager.getInstance().loadSettingsAndApiTree(response);
                            // Saved after parsing, so the stored copy is the same document that
                            // was just loaded.
                            sharedPreferencesManager.saveSettingsAndApiTree(response.toString());
                            apiTreeLoadingCallbacks.onLoadingApiTreeSuccessfully();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e(TAG, "Received Error while getting api tree : " + error.getMessage());
                apiTreeLoadingCallbacks.onFailedToLoadApiTree(error);
            }
        });

        ApiManager.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Resolves the URL and body from the tree by the simple class names of the two marker objects.
     * For example, new API.AUTHENTICATION() with new API.AUTHENTICATION.LOGIN_REQUEST() gives the
     * lookups "AUTHENTICATION" and "LOGIN_REQUEST". params holds values keyed by the names the
     * tree lists for path, query and body. If no URL can be built, nothing is sent and neither
     * listener is called.
     */
    public void trigger(final API.SERVICE serviceClass, final API.REQUEST requestClass,
                        final HashMap<String, String> params, final Response.Listener<String> successListener,
                        final Response.ErrorListener errorListener) {
        String request = requestClass.getClass().getSimpleName();
        String service = serviceClass.getClass().getSimpleName();
        String url = generateURLFor(service, request, params);
        // Null whenever the request lists no body parameters, and JsonStringRequest then sends no
        // body at all.
        JSONObject requestBody = generateBodyFor(service, request, params);

        if (url != null && url.length() != 0) {
            // A non-null URL means generateURLFor found both the service and the request, so these
            // lookups return objects here.
            JsonStringRequest jsRequest = new JsonStringRequest(apiTree.getService(service).getRequest(request).getMethod(), url, requestBody,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            AppLog.d(TAG, "Api manager Received : " + response);
                            successListener.onResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.d(TAG, "Api manager Received failed response : " + error.getMessage());

                    // Volley reports 401 and 403 replies as AuthFailureError. Login and logout are
                    // excluded because a failed re-login would otherwise start another one without
                    // end. The re-login runs in the background, and the original request is not
                    // repeated, so the caller gets the error and must retry itself.
                    if (error instanceof AuthFailureError) {
                        if (!(requestClass instanceof API.AUTHENTICATION.LOGIN_REQUEST)
                                && !(requestClass instanceof API.AUTHENTICATION.LOGOUT_REQUEST)) {
                            reLogin();
                        }
                    }

                    errorListener.onErrorResponse(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();

                    if (CachingManager.getInstance().getUserInfo() != null) {
                        headers.put(AppConstants.KEY_AUTH_TOKEN, CachingManager.getInstance().getUserInfo().getAuthToken());
                    }

                    return headers;
                }
            };

            ApiManager.getInstance().addToRequestQueue(jsRequest);
        } else {
            AppLog.e(TAG, "Couldn't create url for " + service + " : " + request);
        }
    }

    /**
     * Replays the login with the email and password held in the cached UserInfo. On success it
     * builds a new UserInfo from the response, gives it the password and the token read from the
     * response headers, stamps the login time in milliseconds, and stores it in both preferences
     * and cache so getHeaders sends the new token. A failed re-login is ignored.
     */
    private void reLogin() {
        AppLog.d(TAG, "Login expired, trying to relogin....");
        if (CachingManager.getInstance().getUserInfo() == null) {
            // No stored user (before login or after logout): there are no credentials to log in with
            return;
        }
        // Captured as finals so the success listener can put the password back into the UserInfo
        // it builds.
        final String email = CachingManager.getInstance().getUserInfo().getEmail();
        final String password = CachingManager.getInstance().getUserInfo().getPassword();
        HashMap<String, String> params = new HashMap<>();
        params.put(API.AUTHENTICATION.LOGIN_REQUEST.email, email);
        params.put(API.AUTHENTICATION.LOGIN_REQUEST.password, password);
        // This goes through trigger() as LOGIN_REQUEST, so an auth failure here does not start
        // another re-login.
        ApiManager.getInstance().trigger(new API.AUTHENTICATION(), new API.AUTHENTICATION.LOGIN_REQUEST(),
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.d(TAG, "Received : " + response);

                        UserInfo userInfo = (UserInfo) UserInfo.populate(response);

                        // Save x-auth token received in HTTP headers
                        String authToken = getAuthTokenFromResponse(response);

                        // Save password too
                        userInfo.setPassword(password);
                        userInfo.setAuthToken(authToken);
                        userInfo.setLoginTime(System.currentTimeMillis());

                        AppLog.d(TAG, userInfo.toString());
                        sharedPreferencesManager.saveUserInfo(userInfo);
                        CachingManager.getInstance().setUserInfo(userInfo);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                });
    }

    /**
     * Function to prepare the body for the http request
     */
    private JSONObject generateBodyFor(String service, String request, HashMap<String, String> params) {
        // Returns null when the service or request is unknown, when the request lists no body
        // names, or when params is null or empty. Otherwise it puts one field per listed name. For
        // example, inBody [email, password] with params {email: a, password: b} gives
        // {"email":"a","password":"b"}.
        JSONObject body = new JSONObject();
        RESTService restService;
        RESTRequest restRequest;
        RESTParams restParams;

        if ((restService = apiTree.getService(service)) == null) {
            body = null;
        } else {
            if ((restRequest = restService.getRequest(request)) == null) {
                body = null;
            } else {
                restParams = restRequest.getParams();
                if (restParams.getInBody().size() > 0) {
                    if (params != null && params.size() != 0) {
                        for (int i = 0; i < restParams.getInBody().size(); i++) {
                            try {
                                // A name missing from params yields a null value, and
                                // JSONObject.put with null removes the key, so that field is left
                                // out of the body.
                                body.put(restParams.getInBody().get(i), params.get(restParams.getInBody().get(i)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        AppLog.w(TAG, "Unable to generate body for : " + request + "(params are required)");
                        body = null;
                    }
                } else {
                    body = null;
                }
            }
        }

        return body;
    }

    /**
     * Function to append relative path to the root url to get the final url
     */
    public String generateURLFor(String service, String request, HashMap<String, String> params) {
        // Builds the base, then "/" plus the service path, then "/" plus the request path. Each
        // in-path value follows as its own segment in listed order, then the in-query pairs. For
        // example, service path "client", request path "details", inPath [id] and {id: 7} give
        // base/client/details/7. Values are inserted as given, so callers must pass text that is
        // already valid in a URL.
        String url = new String();
        RESTService restService;
        RESTRequest restRequest;
        RESTParams restParams;

        url += "https://api.example:6688/api";
        if ((restService = apiTree.getService(service)) == null) {
            AppLog.w(TAG, "Couldn't find service : " + service);
            url = null;
        } else {
            url += "/" + restService.getPath();

            if ((restRequest = restService.getRequest(request)) == null) {
                AppLog.w(TAG, "Couldn't find request : " + request);
                url = null;
            } else {
                url += "/" + restRequest.getPath();

                restParams = restRequest.getParams();
                // Path segments depend on the order of the tree's inPath list, not on the order of
                // the params map.
                if (restParams.getInPath().size() > 0) {
                    if (params != null && params.size() != 0) {
                        for (int i = 0; i < restParams.getInPath().size(); i++) {
                            url += "/" + params.get(restParams.getInPath().get(i));
                        }
                    } else {
                        AppLog.w(TAG, "Unable to generate body for : " + request + "(params are required)");
                        // Returns immediately, so the query step below is never reached for this
                        // request.
                        return null;
                    }
                }

                if (restParams.getInQuery().size() > 0) {
                    if (params != null && params.size() != 0) {
                        // For example, inQuery [start_index, number_of_clients] with {start_index:
                        // 0, number_of_clients: 20} appends "?start_index=0&number_of_clients=20".
                        url += "?";
                        for (int i = 0; i < restParams.getInQuery().size(); i++) {
                            if (i > 0) {
                                url += "&";
                            }
                            url += restParams.getInQuery().get(i)
                                    + "=" + params.get(restParams.getInQuery().get(i));
                        }
                    } else {
                        AppLog.w(TAG, "Unable to generate body for : " + request + "(params are required)");
                        url = null;
                    }
                }
            }
        }

        return url;
    }

    public ApiTree getApiTree() {
        return apiTree;
    }

    /**
     * Replaces the whole tree, and later calls to trigger() use the new one at once.
     */
    public void setApiTree(ApiTree apiTree) {
        this.apiTree = apiTree;
    }

    /**
     * Expects settings under KEY_SETTINGS and the tree under KEY_API_TREE. Settings are read
     * first, so a missing or non-object settings entry also stops the tree from loading. Errors
     * are logged and not passed on.
     */
    public void loadSettingsAndApiTree(JSONObject jsonObject) {
        AppLog.d(TAG, "In loadSettingsAndApiTree()");
        JSONObject jSettings, jApiTree;
        try {
            jSettings = jsonObject.getJSONObject(AppConstants.KEY_SETTINGS);
            GlobalSettings.getInstance().load(jSettings);

            jApiTree = jsonObject.getJSONObject(AppConstants.KEY_API_TREE);
            loadApiTree(jApiTree);
            AppLog.d(TAG, "Received : " + jApiTree.toString());
            AppLog.d(TAG, apiTree.toString());
        } catch (JSONException e) {
            AppLog.w(TAG, "Exception : " + e.getMessage());
            return;
        }
    }

    /**
     * Adds each top-level key as a service to the existing apiTree rather than replacing it, so
     * loading twice combines with earlier entries, leaving repeated names to addService. A JSON
     * error stops the loop at that key, and services added before it stay in the tree.
     */
    public void loadApiTree(JSONObject jsonObject) {
        AppLog.d(TAG, "In loadApiTree()");
        String serviceName;
        Iterator iterator;
        RESTService restService;

        try {
            iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                serviceName = (String) iterator.next();
                AppLog.d(TAG, "Parsing : " + serviceName);

                restService = populateRESTService(jsonObject.getJSONObject(serviceName));
                if (restService != null) {
                    apiTree.addService(serviceName, restService);
                }
            }
        } catch (JSONException e) {
            AppLog.w(TAG, "Exception : " + e.getMessage());
            AppLog.w(TAG, "In loadApiTree : " + jsonObject.toString());
            return;
        }
    }

    /**
     * Reads the service path and its object of named requests. After a JSON error the partly
     * filled service is still returned and added, holding whatever was read before the error.
     */
    private RESTService populateRESTService(JSONObject jService) {
        RESTService service;
        String requestName;
        Iterator iterator;
        RESTRequest restRequest;
        JSONObject jRequests;

        if (jService == null) {
            service = null;
        } else {
            service = new RESTService();
            try {
                String path = jService.getString(AppConstants.KEY_APITREE_PATH);
                service.setPath(path);

                jRequests = jService.getJSONObject(AppConstants.KEY_APITREE_REQUEST_TYPE);
                iterator = jRequests.keys();
                while (iterator.hasNext()) {
                    requestName = (String) iterator.next();
                    restRequest = populateRESTRequest(jRequests.getJSONObject(requestName));

                    if (restRequest != null) {
                        service.addRequest(requestName, restRequest);
                    }
                }
            } catch (JSONException e) {
                AppLog.w(TAG, "Exception : " + e.getMessage());
                AppLog.w(TAG, "In populateRESTService : " + jService.toString());
            }
        }

        return service;
    }

    /**
     * Maps the method text to a Volley method code. The match is case-sensitive, and text that
     * matches no case (for example "PATCH") leaves 0, which is Volley's GET. On a JSON error the
     * request keeps whatever was set before the error and gets an empty RESTParams, so the URL and
     * body builders have lists to read.
     */
    private RESTRequest populateRESTRequest(JSONObject jRequest) {
        RESTRequest request;
        JSONObject jParams;

        if (jRequest == null) {
            request = null;
        } else {
            request = new RESTRequest();
            try {
                request.setPath(jRequest.getString(AppConstants.KEY_APITREE_PATH));

                String method = jRequest.getString(AppConstants.KEY_APITREE_METHOD);
                if (method == null) {
                    request = null;
                } else {
                    int reqMethod = 0;
                    switch (method) {
                        case "GET":
                            reqMethod = Request.Method.GET;
                            break;
                        case "POST":
                            reqMethod = Request.Method.POST;
                            break;
                        case "PUT":
                            reqMethod = Request.Method.PUT;
                            break;
                        case "DELETE":
                            reqMethod = Request.Method.DELETE;
                            break;
                    }

                    request.setMethod(reqMethod);

                    jParams = jRequest.getJSONObject(AppConstants.KEY_APITREE_PARAMS);
                    request.setParams(populateRESTParams(jParams));
                }
            } catch (JSONException e) {
                AppLog.w(TAG, "Exception : " + e.getMessage());
                AppLog.w(TAG, "In populateRESTRequest : " + jRequest.toString());
                // Runs even when the failure came from populateRESTParams or the params lookup,
                // replacing any partial result.
                request.setParams(new RESTParams());
            }
        }

        return request;
    }

    /**
     * Copies the three optional name lists in array order. A key that is absent or holds JSON null
     * is skipped, leaving that list as RESTParams was built. After a JSON error the lists keep
     * what was added before it.
     */
    private RESTParams populateRESTParams(JSONObject jParams) {
        RESTParams params;
        JSONArray jInPath, jInQuery, jInBody;

        if (jParams == null) {
            params = null;
        } else {
            params = new RESTParams();
            try {
                if (!jParams.isNull(AppConstants.KEY_APITREE_IN_PATH)) {
                    jInPath = jParams.getJSONArray(AppConstants.KEY_APITREE_IN_PATH);
                    if (jInPath != null) {
                        for (int i = 0; i < jInPath.length(); i++) {
                            params.addToInPath(jInPath.getString(i));
                        }
                    }
                }

                if (!jParams.isNull(AppConstants.KEY_APITREE_IN_QUERY)) {
                    jInQuery = jParams.getJSONArray(AppConstants.KEY_APITREE_IN_QUERY);
                    if (jInQuery != null) {
                        for (int i = 0; i < jInQuery.length(); i++) {
                            params.addToInQuery(jInQuery.getString(i));
                        }
                    }
                }

                if (!jParams.isNull(AppConstants.KEY_APITREE_IN_BODY)) {
                    jInBody = jParams.getJSONArray(AppConstants.KEY_APITREE_IN_BODY);
                    if (jInBody != null) {
                        for (int i = 0; i < jInBody.length(); i++) {
                            params.addToInBody(jInBody.getString(i));
                        }
                    }
                }
            } catch (JSONException e) {
                AppLog.w(TAG, "Exception : " + e.getMessage());
                AppLog.w(TAG, "In populateRESTParams : " + jParams.toString());
            }
        }

        return params;
    }

    /**
     * Reads back the headers object that JsonStringRequest puts into JSON-object responses and
     * flattens it into a map. Returns null for array or scalar bodies, for text that does not
     * parse, and for objects without the key, because getJSONObject throws and the error is
     * caught.
     */
    public HashMap<String, String> getHeadersFromHttpResponse(String response) {
        JSONObject jHeaders;

        try {
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) {
                jHeaders = ((JSONObject) json).getJSONObject(AppConstants.KEY_HTTP_RESPONSE_HEADERS);
                if (jHeaders == null) {
                    return null;
                }

                HashMap<String, String> map = new HashMap<>();
                Iterator<String> iterator = jHeaders.keys();
                while (iterator.hasNext()) {
                    String header = iterator.next();
                    map.put(header, jHeaders.getString(header));
                }

                return map;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Null when there is no header map or it has no entry under KEY_AUTH_TOKEN; the map lookup is
     * case-sensitive, so the header name must match exactly.
     */
    public String getAuthTokenFromResponse(String response) {
        HashMap<String, String> headers = getHeadersFromHttpResponse(response);

        return headers == null ? null : headers.get(AppConstants.KEY_AUTH_TOKEN);
    }

    /**
     * Marker types whose simple class names are the keys trigger() looks up in the tree, so
     * renaming one changes or breaks which service or request it selects. LOGIN_REQUEST's
     * constants are the params keys that reLogin passes.
     */
    public static class API {
        public static class REQUEST {
            /**
             * Response shape is JSON_OBJECT by default; requests override it, as
             * GET_DEVICE_TYPES_LIST does with JSON_ARRAY.
             */
            public int getResponseType() {
                return AppConstants.JSON_OBJECT;
            }
        }
        public static class SERVICE {}

        public static class AUTHENTICATION extends API.SERVICE {
            public static final class LOGIN_REQUEST extends REQUEST {
                public static final String email = "email";
                public static final String password = "password";
            }

            public static final class RESET_PASSWORD extends REQUEST {}
            public static final class LOGOUT_REQUEST extends REQUEST {
                public static final String email = "email";
            }
        }

        public static class CLIENT_MANAGEMENT extends SERVICE {
            public static final class GET_CLIENTS extends REQUEST {
                public static final String pageStart = "start_index";
                public static final String pageEnd = "number_of_clients";
                public static final String searchString = "search_string";
            }

            public static final class GET_NEW_CLIENTS_TREND_REPORT extends REQUEST {}

            public static final class GET_CLIENT_DETAILS extends REQUEST {
                public static final String id = "id";
            }

            public static final class GET_CLIENT_DETAILS_FOR_MAP extends REQUEST {
                public static final String id = "id";
            }

            public static final class ADD_CLIENT extends REQUEST {}

            public static final class UPDATE_CLIENT extends REQUEST {}

            public static final class DELETE_CLIENT extends REQUEST {}

            public static final class MARK_CLIENT_AS_FAVOURITE extends REQUEST {}
        }

        public static class STATION_MANAGEMENT extends SERVICE {
            public static final class GET_STATION_DETAILS extends REQUEST {}

            public static final class ADD_STATION extends REQUEST {}

            public static final class UPDATE_STATION extends REQUEST {}

            public static final class DELETE_STATION extends REQUEST {}
        }

        public static class DEVICE_MANAGEMENT extends SERVICE {
            public static final class GET_DEVICE_DETAILS extends REQUEST {}

            public static final class ADD_DEVICE extends REQUEST {}

            public static final class UPDATE_DEVICE extends REQUEST {}

            public static final class DELETE_DEVICE extends REQUEST {}

            public static final class GET_DEVICE_TYPES_LIST extends REQUEST {
                @Override
                public int getResponseType() {
                    return AppConstants.JSON_ARRAY;
                }
            }
        }

        public static class USER_MANAGEMENT extends SERVICE {
            public static final class GET_USER_DETAILS extends REQUEST {}

            public static final class GET_USERS_LIST extends REQUEST {}

            public static final class ADD_USER extends REQUEST {}

            public static final class UPDATE_USER_PROFILE extends REQUEST {}

            public static final class UPDATE_USER extends REQUEST {}

            public static final class DELETE_USER extends REQUEST {}
        }

        public static class REPORT_MANAGEMENT extends SERVICE {
            public static final class GET_GLOBAL_COUNTS extends REQUEST {
                public static final String totalDevices = "totalDevices";
                public static final String totalStations = "totalStations";
                public static final String counts = "counts";
            }

            public static final class GET_GLOBAL_TRENDS extends REQUEST {
                public static final String trend = "trend";
                public static final String deviceCountTrend = "deviceCountTrend";
                public static final String newDeviceTrend = "newDeviceTrend";
            }

            public static final class GET_STATION_AQI extends REQUEST {
                public static final String clientId = "clientId";
                public static final String stationId = "stationId";
            }

            public static final class ADVANCED_REPORTS_REQUEST extends REQUEST {
                /**
                 * These two are date-format patterns rather than parameter names: 24-hour hour and
                 * minute, and a four-digit year with two-digit month and day.
                 */
                public static final String timeFormat = "HH:mm";
                public static final String dateFormat = "yyyy-MM-dd";
                public static final String clientId = "client_id";
                public static final String stationId = "station_id";
                public static final String deviceType = "device_type";
                public static final String startDate = "start_date";
                public static final String endDate = "end_date";
                public static final String reportType = "report_type";
                public static final String selectedParam = "selected_param";
                public static final String includeStatusCode = "include_status_code";
            }
        }

        public static class VIOLATION_MANAGEMENT extends SERVICE {
            public static final class GET_VIOLATED_CLIENTS extends REQUEST {}
            public static final class GET_CLIENT_VIOLATIONS extends REQUEST {}
            public static final class GET_VIOLATION_HISTORY extends REQUEST {}
            public static final class CLIENT_VIOLATION_HISTORY_TREND extends REQUEST {}
            public static final class CLIENT_VIOLATION_HISTORY_OVERALL_TREND extends REQUEST {}
            public static final class CLIENT_VIOLATION_HISTORY_DEVICE_WISE_TREND extends REQUEST {}
            public static final class GET_TOTAL_VIOLATIONS_TREND extends REQUEST {}
        }
    }
}
