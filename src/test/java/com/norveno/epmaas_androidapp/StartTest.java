/*
 * Follows the app's start through the splash screen: loading the API tree and moving on to the
 * intro, the intro's slides surviving recreate(), and the splash's two failure messages. The two
 * failure tests change the server through Phone's static helpers, one stopping it and one
 * replacing it with a server that answers every request with an error. The test that stops the
 * server calls Phone.server() in a finally block, whatever the outcome of its checks.
 */
package com.norveno.epmaas_androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.activities.IntroScreenActivity;
import com.norveno.epmaas_androidapp.activities.LoginActivity;
import com.norveno.epmaas_androidapp.activities.SplashActivity;
import com.norveno.epmaas_androidapp.lib.REST.ApiManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import stubserver.StubServer;

public class StartTest extends AppTestCase {

    @Test
    public void splashLoadsTheApiTreeThenShowsTheIntroWithoutAStoredUser() {
        // The splash must be the first screen, then give way to the intro once it has loaded the
        // tree and found no saved login.
        phone.launch();
        assertTrue(phone.current() instanceof SplashActivity);
        phone.await(() -> phone.current() instanceof IntroScreenActivity);

        // This shows the splash loaded the API tree before it moved on to the intro.
        assertTrue(ApiManager.getInstance().getApiTree().getService("REPORT_MANAGEMENT") != null);
        ViewPager pager = phone.current().findViewById(R.id.pager);
        TabLayout dots = phone.current().findViewById(R.id.tab_layout);
        // Four slides, with one tab dot for each.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getTabCount());

        phone.current().findViewById(R.id.login_button_intro).performClick();
        phone.await(() -> phone.current() instanceof LoginActivity);
    }

    @Test
    public void introKeepsItsSlidesThroughASavedInstanceState() {
        // setup() takes the activity through create, start and resume; recreate() then rebuilds it
        // from a saved instance state, as a rotation would.
        ActivityController<IntroScreenActivity> intro = Robolectric.buildActivity(IntroScreenActivity.class).setup();
        intro.recreate();
        ViewPager pager = intro.get().findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The first slide must be visible after the rebuild, not just counted.
        assertTrue(pager.findViewById(R.id.intro_image_1).isShown());
        // Takes the rebuilt activity through the rest of its lifecycle so that it is destroyed.
        intro.pause().stop().destroy();
    }

    @Test
    public void splashWithTheServerDownShowsTheNoNetworkMessage() throws IOException {
        // With no server, requests cannot connect; the splash must answer that with the no-network
        // message, not with the general error the next test expects.
        Phone.stopServer();
        try {
            SplashActivity splash = (SplashActivity) phone.launch();
            phone.await(() -> splash.findViewById(R.id.no_network_message).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, splash.findViewById(R.id.loader).getVisibility());
            // The splash must stay current instead of moving on to another screen.
            assertEquals(splash, phone.current());
        } finally {
            Phone.server();
        }
    }

    @Test
    public void splashWithAFailingServerShowsTheErrorMessage() throws IOException {
        // Every request, the API tree included, gets a 500 status with a plain-text body.
        Phone.replaceServer(new StubServer() {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "down");
            }
        });
        SplashActivity splash = (SplashActivity) phone.launch();
        TextView message = splash.findViewById(R.id.error_message);
        phone.await(() -> message.getVisibility() == View.VISIBLE);
        // A server that answers with an error shows the general error text, which is distinct from
        // the no-network message.
        assertEquals(splash.getString(R.string.general_error), message.getText().toString());
        assertEquals(View.GONE, splash.findViewById(R.id.loader).getVisibility());
    }
}
