package com.norveno.epmaas_androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norveno.epmaas_androidapp.activities.IntroScreenActivity;
import com.norveno.epmaas_androidapp.activities.LoginActivity;
import com.norveno.epmaas_androidapp.activities.MainActivity;
import com.norveno.epmaas_androidapp.lib.REST.ApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.time.Duration;

import stubserver.StubServer;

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
    public void closeApp() throws IOException {
        phone.stopApp();
        if (Phone.server().getClass() != StubServer.class) {
            Phone.stopServer();
        }
    }

    /** Requests to the path: [0] sent, [1] answered, counted once their callbacks have run */
    protected static int[] requests(String path) {
        int[] requests = new int[2];
        ApiManager.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (request.getUrl().contains(path)) {
                requests[0] += event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : 0;
                requests[1] += event == RequestQueue.RequestEvent.REQUEST_FINISHED ? 1 : 0;
            }
        });
        return requests;
    }

    /** A server whose answers to the path come half a second late, as over a slow network, or fail with the status */
    protected static void slowDown(String path, NanoHTTPD.Response.Status failure) throws IOException {
        Phone.replaceServer(new StubServer() {
            @Override
            public Response serve(IHTTPSession session) {
                if (session.getUri().contains(path)) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    if (failure != null) {
                        return newFixedLengthResponse(failure, "text/plain", "");
                    }
                }
                return super.serve(session);
            }
        });
    }

    /** Leaves the current page for another while requests are on their way, as a tap in the drawer does */
    protected void leaveFor(MainActivity main, int navigationItemId) {
        android.support.design.widget.NavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(navigationItemId, 0);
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
        leaveFor(main, navigationItemId);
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
