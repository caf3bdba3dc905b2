/*
 * Tests ApiManager without the app's screens. @Before loads a small settings block and API tree
 * from JSON, and the tests then check the tree that ApiManager builds, the URLs it makes from path
 * and query parameters, and the body and token header of the requests that trigger() queues. The
 * last test reads the auth token back from a parsed response. Requests are observed by a listener
 * on the manager's RequestQueue as they are queued, and the body test cancels every queued request
 * before it ends.
 */
package com.norveno.epmaas_androidapp.lib.REST;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.norveno.epmaas_androidapp.lib.utils.CachingManager;
import com.norveno.epmaas_androidapp.lib.utils.GlobalSettings;
import com.norveno.epmaas_androidapp.models.Data.UserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    private final ApiManager apiManager = ApiManager.getInstance();

    @Before
    public void loadTree() throws Exception {
        // One service with two requests: a GET that takes an id in the path and from and to in the
        // query, and a POST that takes name and city in the body. The settings part sets the app
        // name that the first test checks.
        apiManager.loadSettingsAndApiTree(new JSONObject("{\"SETTINGS\":{\"APP_NAME\":\"Test\",\"DEBUG\":false},"
                + "\"API_TREE\":{\"CLIENT_MANAGEMENT\":{\"path\":\"Clients\",\"REQUEST_TYPE\":{"
                + "\"GET_CLIENT_DETAILS\":{\"path\":\"details\",\"method\":\"GET\",\"params\":{\"inPath\":[\"id\"],\"inQuery\":[\"from\",\"to\"],\"inBody\":[]}},"
                + "\"ADD_CLIENT\":{\"path\":\"add\",\"method\":\"POST\",\"params\":{\"inPath\":[],\"inQuery\":[],\"inBody\":[\"name\",\"city\"]}}}}}}"));
    }

    /**
     * Takes keys and values in turn, so params("id", "7") maps id to 7. An odd count fails with
     * ArrayIndexOutOfBoundsException when the last key has no value.
     */
    private static HashMap<String, String> params(String... pairs) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    @Test
    public void treeGivesEachRequestItsPathMethodAndParametersAndTheSettingsLoad() {
        assertEquals("Test", GlobalSettings.getInstance().getAppName());
        assertEquals(Request.Method.POST, apiManager.getApiTree().getService("CLIENT_MANAGEMENT").getRequest("ADD_CLIENT").getMethod());
        assertEquals(Request.Method.GET, apiManager.getApiTree().getService("CLIENT_MANAGEMENT").getRequest("GET_CLIENT_DETAILS").getMethod());
        // Query names keep the order in which the JSON lists them.
        assertEquals(List.of("from", "to"), apiManager.getApiTree().getService("CLIENT_MANAGEMENT").getRequest("GET_CLIENT_DETAILS").getParams().getInQuery());
    }

    @Test
    public void urlPutsPathParametersThenTheQueryAndFailsWithoutThem() {
        // Service path, request path, each path parameter as a segment, then the query in the
        // order the tree lists it, not the map's order: Clients/details, then 7, then
        // ?from=a&to=b.
        assertEquals("https://api.example:6688/api/Clients/details/7?from=a&to=b",
                apiManager.generateURLFor("CLIENT_MANAGEMENT", "GET_CLIENT_DETAILS", params("id", "7", "from", "a", "to", "b")));
        // A request with no path or query parameters accepts null params and adds nothing after
        // its own path.
        assertEquals("https://api.example:6688/api/Clients/add", apiManager.generateURLFor("CLIENT_MANAGEMENT", "ADD_CLIENT", null));
        // A missing path parameter, here id, gives null rather than a URL with a gap.
        assertNull(apiManager.generateURLFor("CLIENT_MANAGEMENT", "GET_CLIENT_DETAILS", null));
        // An unknown request name gives null as well.
        assertNull(apiManager.generateURLFor("CLIENT_MANAGEMENT", "DELETE_CLIENT", params("id", "7")));
        // An unknown service gives null too, even with a request name that exists under another
        // service.
        assertNull(apiManager.generateURLFor("STATION_MANAGEMENT", "GET_CLIENT_DETAILS", params("id", "7")));
    }

    /** Requests that trigger hands to the queue */
    private List<Request<?>> sent() {
        // The returned list fills only as requests are queued after this call. The listener is
        // never removed here.
        List<Request<?>> sent = new ArrayList<>();
        apiManager.getRequestQueue().addRequestEventListener((request, event) -> {
            // Only the queued event counts, so each request appears once although the queue
            // reports several events for it.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                sent.add(request);
            }
        });
        return sent;
    }

    @Test
    public void bodyCarriesTheBodyParametersAndTheCachedUsersToken() throws Exception {
        List<Request<?>> sent = sent();
        UserInfo user = new UserInfo();
        user.setAuthToken("token-1");
        // The token comes from the user cached in CachingManager, not from the params.
        CachingManager.getInstance().setUserInfo(user);
        apiManager.trigger(new ApiManager.API.CLIENT_MANAGEMENT(), new ApiManager.API.CLIENT_MANAGEMENT.ADD_CLIENT(),
                params("name", "Acme", "city", "Pune", "other", "x"), response -> { }, error -> { });
        // Only names listed as inBody go into the body, so other is dropped. The comparison is on
        // the JSON text, so the fields must come in the same order as here, name then city.
        assertEquals(new JSONObject("{\"name\":\"Acme\",\"city\":\"Pune\"}").toString(), new String(sent.get(0).getBody(), "utf-8"));
        // The cached user's token travels as the X-AuthToken header.
        assertEquals("token-1", sent.get(0).getHeaders().get("X-AuthToken"));

        // With no cached user and no params there is neither a body nor any header: no empty JSON
        // object and no header holding a null token.
        CachingManager.getInstance().setUserInfo(null);
        apiManager.trigger(new ApiManager.API.CLIENT_MANAGEMENT(), new ApiManager.API.CLIENT_MANAGEMENT.ADD_CLIENT(),
                null, response -> { }, error -> { });
        assertNull(sent.get(1).getBody());
        assertEquals(Collections.emptyMap(), sent.get(1).getHeaders());
        // The filter matches every request, so all that this test queued are cancelled before it
        // ends.
        apiManager.getRequestQueue().cancelAll((RequestQueue.RequestFilter) request -> true);
    }

    @Test
    public void tokenIsReadFromTheHeadersThatObjectResponsesCarry() {
        // This request is used only for parseNetworkResponse and is never added to a queue.
        JsonStringRequest request = new JsonStringRequest("https://api.example:6688/api/x", response -> { }, error -> { });
        List<Header> headers = List.of(new Header("X-AuthToken", "token-2"));
        // The response has status 200, is not a not-modified answer, took 0 ms and carries the
        // token header. For an object body the parsed string keeps that header, so
        // getAuthTokenFromResponse finds token-2 in it, while the raw body text gives null in the
        // last check.
        String object = request.parseNetworkResponse(new NetworkResponse(200, "{\"name\":\"Uma\"}".getBytes(), false, 0, headers)).result;
        String array = request.parseNetworkResponse(new NetworkResponse(200, "[{\"name\":\"Uma\"}]".getBytes(), false, 0, headers)).result;

        assertEquals("token-2", apiManager.getAuthTokenFromResponse(object));
        // An array body passes through unchanged, so it has nowhere to carry the token.
        assertEquals("[{\"name\":\"Uma\"}]", array);
        assertNull(apiManager.getAuthTokenFromResponse(array));
        assertNull(apiManager.getAuthTokenFromResponse("{\"name\":\"Uma\"}"));
    }
}
