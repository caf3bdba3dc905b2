/*
 * Checks how the app starts when a login is already saved in SharedPreferencesManager. Each test
 * signs in or launches through the inherited phone helpers, then changes the saved password or
 * ends the server's sessions, calls restart() and waits for the screen that should follow. The
 * token read before the restart is the baseline: an unchanged token means no new login took place,
 * and a changed one means the app logged in again on its own. The last test sends a request with
 * no saved user and looks only at the error that comes back.
 */
package com.norveno.epmaas_androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;

import com.norveno.epmaas_androidapp.activities.IntroScreenActivity;
import com.norveno.epmaas_androidapp.activities.LoginActivity;
import com.norveno.epmaas_androidapp.activities.MainActivity;
import com.norveno.epmaas_androidapp.activities.SplashActivity;
import com.norveno.epmaas_androidapp.lib.REST.ApiManager;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;

import org.junit.Test;

import java.io.IOException;
import java.util.HashMap;

public class ReturningUserTest extends AppTestCase {

    private SharedPreferencesManager preferences = SharedPreferencesManager.getInstance();

    @Test
    public void storedUserGoesStraightToTheMainScreen() throws IOException {
        signIn(USER);
        String token = preferences.getUserAuthToken();
        restart();
        phone.await(() -> phone.current() instanceof MainActivity);
        // An equal token means the app reached MainActivity with the saved token and did not get a
        // new one.
        assertEquals(token, preferences.getUserAuthToken());
    }

    @Test
    public void expiredTokenIsRenewedWithTheStoredCredentials() throws IOException {
        signIn(USER);
        String token = preferences.getUserAuthToken();
        // Ending every server session makes the saved token useless, so reaching MainActivity
        // needs a new login with the saved email and password; the differing token at the end
        // proves that login happened.
        Phone.server().expireTokens();
        restart();
        phone.await(() -> phone.current() instanceof MainActivity);
        assertNotEquals(token, preferences.getUserAuthToken());
    }

    @Test
    public void refusedReloginShowsTheErrorAndTheLoginButton() throws IOException {
        signIn(USER);
        // A wrong saved password makes that automatic login fail after the sessions are ended.
        preferences.saveUserPassword("changed-elsewhere");
        Phone.server().expireTokens();
        restart();
        SplashActivity splash = (SplashActivity) phone.current();
        // The wait ends when the login button shows; by then the error message must be visible too
        // and the loader gone.
        phone.await(() -> splash.findViewById(R.id.login_button).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.error_message).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.loader).getVisibility());

        splash.findViewById(R.id.login_button).performClick();
        phone.await(() -> phone.current() instanceof LoginActivity);
        // Either state passes, since the splash may be finishing or already destroyed by the time
        // the login screen is current.
        assertTrue(splash.isFinishing() || splash.isDestroyed());
    }

    @Test
    public void requestRefusedWithNoStoredUserReachesItsErrorListener() {
        // With no saved user the app stops at the intro, so the request below goes out with no
        // auth token.
        phone.launch();
        phone.await(() -> phone.current() instanceof IntroScreenActivity);
        HashMap<String, String> params = new HashMap<>();
        params.put("start_index", "0");
        params.put("number_of_clients", "25");
        params.put("search_string", "");
        // A one-element array lets the lambda store the error, since a lambda may only capture
        // effectively final locals.
        VolleyError[] refused = new VolleyError[1];
        ApiManager.getInstance().trigger(new ApiManager.API.CLIENT_MANAGEMENT(), new ApiManager.API.CLIENT_MANAGEMENT.GET_CLIENTS(),
                params, response -> { }, error -> refused[0] = error);
        phone.await(() -> refused[0] != null);
        // The refusal must reach the error listener as AuthFailureError, the type Volley uses for
        // a 401 or 403 status.
        assertTrue(refused[0] instanceof AuthFailureError);
    }
}
