/*
 * Checks the main screen's navigation drawer and its pages after sign-in. The drawer header shows
 * the user's name, email, the version and an avatar that replaces its placeholder drawable. The
 * map view menu item is visible only for a super admin. Picking a drawer item swaps the fragment
 * in the main content and the action bar title. Logging out after the confirm dialog returns to
 * the intro screen, clears the stored token, and makes the old token rejected by the server.
 */
package com.norveno.epmaas_androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.activities.IntroScreenActivity;
import com.norveno.epmaas_androidapp.activities.MainActivity;
import com.norveno.epmaas_androidapp.fragments.AqiFragment;
import com.norveno.epmaas_androidapp.fragments.DashboardFragment;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;
import com.norveno.epmaas_androidapp.lib.utils.CachingManager;

import org.junit.Test;

import java.io.IOException;

public class MainScreenTest extends AppTestCase {

    /**
     * Reads the map view item's visibility from the drawer menu rather than the layout, since the
     * role only toggles the menu item.
     */
    private boolean mapViewShown(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_map_view).isVisible();
    }

    @Test
    public void drawerHeaderShowsTheUserAndTheRoundedAvatar() throws IOException {
        MainActivity main = signIn(ADMIN);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Arun Admin", ((TextView) header.findViewById(R.id.username)).getText().toString());
        assertEquals("admin@aqimonitor.example", ((TextView) header.findViewById(R.id.email_address)).getText().toString());
        assertEquals("1.5", ((TextView) header.findViewById(R.id.version_name)).getText().toString());
        ImageView avatar = header.findViewById(R.id.img_profile);
        // The avatar's image must stop being a GradientDrawable, which the test takes as the
        // loaded, rounded avatar replacing the placeholder.
        phone.await(() -> !(avatar.getDrawable() instanceof GradientDrawable));
    }

    @Test
    public void mapViewIsOnlyInTheSuperAdminsDrawer() throws IOException {
        assertFalse(mapViewShown(signIn(USER)));
        // Between sign-ins, stopApp cancels queued requests and ends every activity. The stored
        // preferences and cached user are then cleared, so the next signIn starts fresh instead of
        // reusing the previous role.
        phone.stopApp();
        SharedPreferencesManager.getInstance().clear();
        CachingManager.getInstance().setUserInfo(null);
        assertFalse(mapViewShown(signIn(ADMIN)));
        phone.stopApp();
        SharedPreferencesManager.getInstance().clear();
        CachingManager.getInstance().setUserInfo(null);
        assertTrue(mapViewShown(signIn(SUPER_ADMIN)));
    }

    @Test
    public void drawerItemSwapsThePageAndTheTitle() throws IOException {
        MainActivity main = signIn(USER);
        // The dashboard is the first page shown after sign-in.
        phone.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DashboardFragment);
        assertEquals("Dashboard", main.getSupportActionBar().getTitle());

        open(main, R.id.nav_aqi);
        phone.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof AqiFragment);
        assertEquals("AQI", main.getSupportActionBar().getTitle());
        // The AQI entry sits at index 1 of the drawer menu and is marked checked once picked.
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().getItem(1).isChecked());
    }

    @Test
    public void logoutAfterConfirmingClearsTheUserAndReturnsToTheIntro() throws IOException {
        MainActivity main = signIn(USER);
        String token = SharedPreferencesManager.getInstance().getUserAuthToken();
        open(main, R.id.nav_logout);
        // The logout confirmation is a platform android.app.AlertDialog, unlike the support
        // AlertDialog type imported in this file.
        android.app.AlertDialog confirm = (android.app.AlertDialog) latestDialog();
        assertEquals(main.getString(R.string.logout_confirm),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        phone.await(() -> phone.current() instanceof IntroScreenActivity);
        assertNull(CachingManager.getInstance().getUserInfo());
        assertEquals("", SharedPreferencesManager.getInstance().getUserAuthToken());
        // Sends the token from before logout straight to the server. A 401 reply shows the server
        // no longer accepts it.
        java.net.HttpURLConnection request = (java.net.HttpURLConnection)
                new java.net.URL("https://api.example:6688/api/DeviceManagement/deviceTypes").openConnection();
        request.setRequestProperty("X-AuthToken", token);
        assertEquals(401, request.getResponseCode());
    }
}
