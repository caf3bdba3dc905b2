package com.norveno.epmaas_androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norveno.epmaas_androidapp.activities.IntroScreenActivity;
import com.norveno.epmaas_androidapp.activities.LoginActivity;
import com.norveno.epmaas_androidapp.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

/**
 * Each test runs the app from its launcher, with the server stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final int USER = 0, ADMIN = 1, SUPER_ADMIN = 2;

    protected Phone phone;

    @Before
    public void startServer() throws IOException {
        Phone.server();
        phone = new Phone();
    }

    @After
    public void closeApp() {
        phone.stopApp();
    }

    /** Ends the app and starts it again from its launcher */
    protected void restart() {
        phone.stopApp();
        RuntimeEnvironment.getApplication().onCreate();
        phone.launch();
    }

    protected JsonObject user(int role) throws IOException {
        for (JsonElement user : Phone.server().data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("role").getAsInt() == role) {
                return user.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no user with role " + role);
    }

    /** From the launcher through the intro to the login screen */
    protected LoginActivity toLogin() {
        phone.launch();
        phone.await(() -> phone.current() instanceof IntroScreenActivity);
        phone.current().findViewById(R.id.login_button_intro).performClick();
        phone.await(() -> phone.current() instanceof LoginActivity);
        return (LoginActivity) phone.current();
    }

    protected LoginActivity login(String email, String password) {
        return submit(toLogin(), email, password);
    }

    /** Fills in the login screen and presses its button */
    protected LoginActivity submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email_address)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    protected MainActivity signIn(int role) throws IOException {
        login(user(role).get("email").getAsString(), user(role).get("password").getAsString());
        phone.await(() -> phone.current() instanceof MainActivity);
        return (MainActivity) phone.current();
    }

    /** Opens a page from the drawer, as a tap on its item does */
    protected void open(MainActivity main, int navigationItemId) {
        android.support.design.widget.NavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(navigationItemId, 0);
        phone.run(Duration.ofMillis(100));
    }

    /** The first text of a custom view: a picker's title, a badge's count */
    protected static TextView firstText(View view) {
        return (TextView) ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(0);
    }

    /** Taps a picker, once it has its items, and the item at the position in its list */
    protected void pick(View picker, int position) {
        View title = firstText(picker);
        phone.await(() -> {
            if (latestDialog() == null || latestDialog().findViewById(R.id.client_list) == null) {
                title.performClick();
                phone.run(Duration.ofMillis(50));
            }
            return latestDialog() != null && latestDialog().findViewById(R.id.client_list) != null
                    && ((ListView) latestDialog().findViewById(R.id.client_list)).getCount() > position;
        });
        shadowOf((ListView) latestDialog().findViewById(R.id.client_list)).performItemClick(position);
        phone.run(Duration.ofMillis(100));
    }

    protected Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
