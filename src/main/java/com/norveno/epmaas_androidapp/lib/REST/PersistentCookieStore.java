/*
 * Wraps the in-memory CookieStore of a fresh CookieManager and mirrors it into the shared
 * preferences as one JSON array string. The constructor rebuilds the cookies from that string.
 * add, remove and removeAll change memory first and then rewrite the whole saved array, while the
 * three getters only read memory. Each saved entry holds the URI the cookie was listed under, plus
 * the cookie's name, value, domain, path, maxAge, secure flag and version.
 */
package com.norveno.epmaas_androidapp.lib.REST;

import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cookie store that keeps the server's cookies in the shared preferences, so that they
 * outlive a restart of the app.
 */
public class PersistentCookieStore implements CookieStore {

    /**
     * The delegate: every read goes to it, and save() serialises its contents.
     */
    private final CookieStore mStore = new CookieManager().getCookieStore();
    private final SharedPreferencesManager mPreferences = SharedPreferencesManager.getInstance();

    public PersistentCookieStore() {
        try {
            // Any failure ends the loop early: a missing or malformed string, a missing field or a
            // bad URI. Cookies added before the failure stay in the store.
            JSONArray jCookies = new JSONArray(mPreferences.getCookies());
            for (int i = 0; i < jCookies.length(); i++) {
                JSONObject jCookie = jCookies.getJSONObject(i);
                HttpCookie cookie = new HttpCookie(jCookie.getString("name"), jCookie.getString("value"));
                // optString with a null fallback leaves domain and path unset when the entry lacks
                // them.
                cookie.setDomain(jCookie.optString("domain", null));
                cookie.setPath(jCookie.optString("path", null));
                // java.net.HttpCookie counts maxAge from when the object was created, so a
                // restored cookie's lifetime starts again at load time.
                cookie.setMaxAge(jCookie.getLong("maxAge"));
                cookie.setSecure(jCookie.getBoolean("secure"));
                cookie.setVersion(jCookie.getInt("version"));
                // The cookie is re-added under the URI it was saved with, so save() later finds it
                // under that URI again.
                mStore.add(new URI(jCookie.getString("uri")), cookie);
            }
        } catch (Exception e) {
            // Nothing stored yet, or stored by an older version: start empty
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        mStore.add(uri, cookie);
        // The whole store is written after every change, so the preferences match memory even if
        // the process ends next.
        save();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // save runs whether or not anything was actually removed.
        boolean removed = mStore.remove(uri, cookie);
        save();
        return removed;
    }

    @Override
    public boolean removeAll() {
        boolean removed = mStore.removeAll();
        save();
        return removed;
    }

    private void save() {
        // The array is rebuilt from scratch each time, so the saved string is a full snapshot. Its
        // cost grows with the number of cookies.
        JSONArray jCookies = new JSONArray();
        try {
            for (URI uri : mStore.getURIs()) {
                for (HttpCookie cookie : mStore.get(uri)) {
                    jCookies.put(new JSONObject()
                            .put("uri", uri.toString())
                            .put("name", cookie.getName())
                            .put("value", cookie.getValue())
                            .put("domain", cookie.getDomain())
                            .put("path", cookie.getPath())
                            .put("maxAge", cookie.getMaxAge())
                            .put("secure", cookie.getSecure())
                            .put("version", cookie.getVersion()));
                }
            }
        } catch (JSONException e) {
            // If a put fails, the entries built before the failure are still saved below.
            e.printStackTrace();
        }
        mPreferences.saveCookies(jCookies.toString());
    }
}
