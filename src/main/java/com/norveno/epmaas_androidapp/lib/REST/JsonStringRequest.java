/*
 * A Volley request that sends an optional JSON body and delivers the response to its listener as a
 * string. When the body is a JSON object, it first adds the HTTP response headers to it under
 * KEY_HTTP_RESPONSE_HEADERS. That lets callers such as ApiManager.getAuthTokenFromResponse read
 * headers from the string alone.
 */
package com.norveno.epmaas_androidapp.lib.REST;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.norveno.epmaas_androidapp.lib.utils.AppConstants;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonStringRequest extends JsonRequest<String> {

    public JsonStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }

    public JsonStringRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // A null JSON object means no request body is sent.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            // The charset comes from the Content-Type header, falling back to PROTOCOL_CHARSET
            // (UTF-8) when none is given.
            String jsonResponseString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));

            // JSON object bodies get the response headers attached under "headers"
            Object json = new JSONTokener(jsonResponseString).nextValue();
            // Arrays and scalar values pass through unchanged. An empty or invalid body throws
            // JSONException, so it reaches the error listener as a ParseError.
            if (json instanceof JSONObject) {
                JSONObject jsonResponse = new JSONObject(jsonResponseString);
                // Any body field already under this key is overwritten by the header map.
                jsonResponse.put(AppConstants.KEY_HTTP_RESPONSE_HEADERS, new JSONObject(response.headers));
                jsonResponseString = jsonResponse.toString();
            }

            result = Response.success(jsonResponseString,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            result = Response.error(new ParseError(je));
        }

        return result;
    }
}
