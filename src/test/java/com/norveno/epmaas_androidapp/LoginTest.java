/*
 * Covers the login screen's outcomes. A malformed email and then a missing password each show an
 * error on their own field and keep the login screen open. A rejected password shows the
 * invalid-credentials message and caches no user. With the stub server stopped, the no-network
 * message is shown. Good credentials store the email, password, role, token, clients and the
 * device types loaded afterwards.
 */
package com.norveno.epmaas_androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.activities.LoginActivity;
import com.norveno.epmaas_androidapp.activities.MainActivity;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;
import com.norveno.epmaas_androidapp.lib.utils.CachingManager;

import org.junit.Test;

import java.io.IOException;

public class LoginTest extends AppTestCase {

    /**
     * Error text of the given TextInputLayout, or null when the field has no error.
     */
    private CharSequence error(LoginActivity login, int layout) {
        return ((TextInputLayout) login.findViewById(layout)).getError();
    }

    @Test
    public void badEmailThenEmptyPasswordAreShownOnTheirFields() {
        // With both fields bad or empty, the email is reported first.
        LoginActivity login = login("not-an-email", "secret");
        assertEquals(login.getString(R.string.error_field_email), error(login, R.id.email_address_layout));

        // With a valid email the email error is cleared and the empty password gets the
        // required-field error.
        login = login("user@aqimonitor.example", "");
        assertNull(error(login, R.id.email_address_layout));
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.password_layout));
        // Half a second later the same login activity is still current, so no sign-in was started.
        phone.run(java.time.Duration.ofMillis(500));
        assertEquals(login, phone.current());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() {
        LoginActivity login = login("user@aqimonitor.example", "wrong-pass");
        TextView message = login.findViewById(R.id.error_message);
        phone.await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.error_invalid_credentials), message.getText().toString());
        // A rejected login leaves no user info in the cache.
        assertNull(CachingManager.getInstance().getUserInfo());
    }

    @Test
    public void noConnectionShowsTheNoNetworkMessage() throws IOException {
        LoginActivity login = toLogin();
        // Stopping the stub server makes the login request fail to connect. The finally block
        // calls Phone.server(), which starts a new server because the field is now null, so later
        // tests still have one.
        Phone.stopServer();
        try {
            submit(login, "user@aqimonitor.example", "user-pass");
            TextView message = login.findViewById(R.id.error_message);
            phone.await(() -> message.getText().toString().equals(login.getString(R.string.no_network_with_icon)));
        } finally {
            Phone.server();
        }
    }

    @Test
    public void goodCredentialsStoreTheUserAndOpenTheMainScreen() throws IOException {
        MainActivity main = signIn(ADMIN);
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance();

        assertEquals("admin@aqimonitor.example", preferences.getUserEmail());
        assertEquals("admin-pass", preferences.getUserPassword());
        assertEquals(ADMIN, preferences.getUserRole());
        // The stored token must be non-empty and be the same one that the cached user info holds.
        assertFalse(preferences.getUserAuthToken().isEmpty());
        assertEquals(preferences.getUserAuthToken(), CachingManager.getInstance().getUserInfo().getAuthToken());
        assertEquals(2, preferences.getUserClients().get(0).getId());
        // Device types arrive by a separate request after the main screen opens, so they are
        // waited for rather than read at once.
        phone.await(() -> !preferences.getDeviceTypes().isEmpty());
        assertTrue(preferences.getDeviceTypes().contains("Ambient Air Quality Analyzer"));
        assertNotNull(main);
    }
}
