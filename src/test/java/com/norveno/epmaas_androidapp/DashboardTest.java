/*
 * Checks what the dashboard shows after sign-in for each role. A super admin sees global counts
 * with pie and line trend charts, and an admin sees the counts with a map of the first client's
 * stations. Other tests cover the loader and home tip once the map page finishes, and leaving the
 * page before the map's station request fails. Chart data is read through the JavaScript interface
 * each WebView registers as "Android", which is reached with Robolectric's WebView shadow.
 * phone.await keeps running the main looper until the stub server's replies have filled each
 * interface in.
 */
package com.norveno.epmaas_androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norveno.epmaas_androidapp.activities.MainActivity;
import com.norveno.epmaas_androidapp.fragments.DashboardFragment;
import com.norveno.epmaas_androidapp.lib.utils.AppUtils;
import com.wooplr.spotlight.SpotlightView;

import fi.iki.elonen.NanoHTTPD;

import org.junit.Test;

import java.io.IOException;
import java.time.Duration;

public class DashboardTest extends AppTestCase {

    /**
     * Reads the text of the first text view found inside the badge. The badges fill in
     * asynchronously, so callers poll this inside phone.await rather than reading it once.
     */
    static String count(MainActivity main, int badge) {
        return firstText(main.findViewById(badge)).getText().toString();
    }

    /**
     * Returns null until the fragment has added its "Android" interface to the page. The tests use
     * a non-null result as the sign that the chart data has arrived, so the await loops depend on
     * this null.
     */
    static DashboardFragment.WebChartInterface chart(WebView page) {
        return (DashboardFragment.WebChartInterface) shadowOf(page).getJavascriptInterface("Android");
    }

    /**
     * The spotlight tip is attached to the window's decor view, not to the fragment's layout, so
     * it is searched among the decor's direct children. A null result means no tip is showing,
     * either not yet shown or already dismissed.
     */
    private SpotlightView tip(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof SpotlightView) {
                return (SpotlightView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void superAdminSeesGlobalCountsAndTrends() throws IOException {
        MainActivity main = signIn(SUPER_ADMIN);
        // Both counts come from server replies, so the test waits for the two expected values
        // together before checking the charts.
        phone.await(() -> count(main, R.id.total_station_count).equals("4") && count(main, R.id.total_device_count).equals("5"));

        WebView devices = main.findViewById(R.id.trend_device_count);
        WebView newDevices = main.findViewById(R.id.trend_new_devices);
        phone.await(() -> chart(devices) != null && chart(newDevices) != null);
        // For a super admin the trend charts replace the map, so the map view must be GONE here.
        // The admin test checks the reverse case.
        assertEquals(View.GONE, main.findViewById(R.id.dashboard_map_view).getVisibility());
        assertEquals("file:///android_asset/html/genericChart.html", shadowOf(devices).getLastLoadedUrl());
        assertEquals("Pie", chart(devices).getChartType());
        // The pie data is compared as an exact JSON string, so both the order of the device types
        // and their counts (3 and 2, which add up to the total of 5) are part of the check.
        assertEquals("[[\"Ambient Air Quality Analyzer\",3],[\"Water Quality Analyzer\",2]]", chart(devices).getChartData());
        assertEquals("Line", chart(newDevices).getChartType());
        assertTrue(chart(newDevices).getChartData().startsWith("[[\"2023-05\",1],"));
    }

    @Test
    public void adminSeesTheCountsAndTheMapOfTheFirstClient() throws IOException {
        MainActivity main = signIn(ADMIN);
        WebView map = main.findViewById(R.id.dashboard_map_view);
        phone.await(() -> chart(map) != null);
        assertEquals("2", count(main, R.id.total_station_count));
        assertEquals("2", count(main, R.id.total_device_count));
        assertEquals("file:///android_asset/html/mapView.html", shadowOf(map).getLastLoadedUrl());
        assertTrue(chart(map).getChartData().contains("\"name\":\"Mill Yard\""));
        // For an admin the roles are flipped: the map is shown and the trend chart is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.trend_device_count).getVisibility());
    }

    @Test
    public void pageFinishedHidesTheLoaderAndShowsTheHomeTip() throws IOException {
        int[] deviceTypes = requests("deviceTypes");
        MainActivity main = signIn(USER);
        WebView map = main.findViewById(R.id.dashboard_map_view);
        // Besides the map's interface, the test waits for the device types counter returned by
        // requests to show 1 in its second slot. That is the login's device types request named in
        // the comment below.
        phone.await(() -> chart(map) != null && deviceTypes[1] == 1);
        // The app keeps one loader: the login's device types reply may have closed it before the map came
        if (!AppUtils.getInstance().isLoading()) {
            AppUtils.getInstance().showLoader(main);
        }
        // Calls the interface's finish, as the map page does when it has loaded. This should hide
        // the loader and then show the home button tip.
        chart(map).finish();
        phone.await(() -> tip(main) != null);
        assertFalse(AppUtils.getInstance().isLoading());
        assertEquals(main.getString(R.string.tip_title_home_button), firstText(tip(main)).getText().toString());

        // Advances the main looper's clock by one second, so that UI work posted after the tip
        // appeared has run before the tip is touched.
        phone.run(Duration.ofSeconds(1));
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same point and time make a tap on the tip. After the tap
        // the tip must no longer be a child of the decor view.
        tip(main).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tip(main).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNull(tip(main));
    }

    @Test
    public void leavingBeforeTheMapsStationsFailKeepsTheAppRunning() throws IOException {
        // Makes the stub server answer the stations-for-map request with an internal server error,
        // through the shared base's slowDown helper.
        slowDown("clientDetailsForMap", NanoHTTPD.Response.Status.INTERNAL_ERROR);
        int[] stations = requests("clientDetailsForMap");
        MainActivity main = signIn(ADMIN);
        // The page is left only after the first counter shows the request went out. The test then
        // waits on the second counter, so the failure arrives while the dashboard is gone, and an
        // exception from its late callback would surface through phone.await.
        phone.await(() -> stations[0] == 1);
        leaveFor(main, R.id.nav_aqi);
        phone.await(() -> stations[1] == 1);
    }
}
