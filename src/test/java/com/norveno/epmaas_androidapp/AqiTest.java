/*
 * Robolectric tests of the AQI page. Each test signs in as a user or an admin, opens the page from
 * the drawer and waits until the action bar names a station. Expected values come from the test
 * server's data and its aqiAt calculation, so the app and the test share one source. The tests
 * cover the shown AQI and weekly trend, a station without AQI pollutants, losing and regaining the
 * network, and leaving before the answer arrives.
 */
package com.norveno.epmaas_androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norveno.epmaas_androidapp.activities.MainActivity;
import com.norveno.epmaas_androidapp.fragments.AqiFragment;
import com.norveno.epmaas_androidapp.lib.utils.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AqiTest extends AppTestCase {

    private MainActivity openAqi(int role) throws IOException {
        MainActivity main = signIn(role);
        open(main, R.id.nav_aqi);
        // A non-empty subtitle is the sign that the page has loaded a station.
        phone.await(() -> main.getSupportActionBar().getSubtitle() != null && main.getSupportActionBar().getSubtitle().length() > 0);
        return main;
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * client and index are positions in the server's clients array and in that client's stations
     * array.
     */
    private JsonObject station(int client, int index) throws IOException {
        return Phone.server().data().getAsJsonArray("clients").get(client).getAsJsonObject()
                .getAsJsonArray("stations").get(index).getAsJsonObject();
    }

    @Test
    public void firstStationOfTheFirstClientShowsItsComputedAqiAndDailyTrend() throws Exception {
        MainActivity main = openAqi(USER);
        assertEquals("North Gate", main.getSupportActionBar().getSubtitle());
        phone.await(() -> text(main, R.id.aqi_period).contains(" - "));
        // The server's AQI at the minute the shown period ends, so that a minute turning meanwhile changes nothing
        long end = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                .parse(text(main, R.id.aqi_period).split(" - ")[1]).getTime();
        // aqiAt returns [value, category index, prominent pollutant]. The category index selects
        // entries in both AQI_TEXTS and AQI_HEALTH_IMPACTS.
        Object[] aqi = Phone.server().aqiAt(station(0, 0), end);
        assertEquals(AppConstants.AQI_TEXTS[(Integer) aqi[1]], text(main, R.id.aqi_text));
        assertEquals(String.valueOf(aqi[0]), text(main, R.id.aqi_value));
        assertEquals(main.getString(R.string.prominent_pollutant_title) + ": " + aqi[2], text(main, R.id.prominent_pollutant));
        assertEquals(AppConstants.AQI_HEALTH_IMPACTS[(Integer) aqi[1]], text(main, R.id.aqi_health_impact));
        WebView trend = main.findViewById(R.id.aqi_trend);
        assertEquals("file:///android_asset/html/aqiTrend.html", shadowOf(trend).getLastLoadedUrl());
        AqiFragment.WebChartInterface chart = (AqiFragment.WebChartInterface) shadowOf(trend).getJavascriptInterface("Android");
        JSONArray days = new JSONObject(chart.getChartData()).getJSONArray("data");
        // Seven rows: row day lies (6 - day) days of 86,400,000 ms before the period end. For
        // example, row 4 is two days before it and row 6 is the end itself.
        assertEquals(7, days.length());
        Set<Integer> values = new HashSet<>();
        for (int day = 0; day < 7; day++) {
            assertEquals(Phone.server().aqiAt(station(0, 0), end - (6 - day) * 86_400_000L)[0], days.getJSONArray(day).getInt(1));
            values.add(days.getJSONArray(day).getInt(1));
        }
        // More than one distinct value shows the trend is not flat.
        assertTrue(values.size() > 1);
    }

    @Test
    public void stationWithoutAqiPollutantsShowsNotAvailable() throws IOException {
        MainActivity main = openAqi(ADMIN);
        // The admin's second station is expected to have none of the pollutants the AQI is
        // computed from, so the page must say Not Available.
        pick(main.findViewById(R.id.station_picker), 1);
        phone.await(() -> "Effluent Plant".contentEquals(main.getSupportActionBar().getSubtitle()));
        phone.await(() -> text(main, R.id.aqi_text).equals(AppConstants.AQI_TEXTS[AppConstants.AQI_NOT_AVAILABLE]));
        assertEquals(main.getString(R.string.prominent_pollutant_title) + ": Not Available", text(main, R.id.prominent_pollutant));
    }

    @Test
    public void networkLossWarnsAndItsReturnReloadsThePage() throws IOException {
        MainActivity main = openAqi(USER);
        // Two seconds let the page's first load finish before the network is taken away.
        phone.run(java.time.Duration.ofSeconds(2));
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();

        // Clearing the active network and broadcasting the connectivity change imitates losing the
        // network; the page must show the no_network toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.run(java.time.Duration.ofMillis(100));
        assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

        // The subtitle is emptied so that its return to the station's name proves the page
        // reloaded once the network came back.
        main.getSupportActionBar().setSubtitle("");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.await(() -> "North Gate".contentEquals(main.getSupportActionBar().getSubtitle()));
    }

    @Test
    public void leavingBeforeTheAqiArrivesKeepsTheAppRunning() throws IOException {
        // Half a second's delay on stationAqi keeps the request open while the drawer is tapped.
        slowDown("stationAqi", null);
        MainActivity main = signIn(USER);
        int[] aqi = requests("stationAqi");
        open(main, R.id.nav_aqi);
        // Leaves only after the request is queued, then waits until its answer has been handled.
        // The test passes as long as that late callback does not crash the app.
        phone.await(() -> aqi[0] == 1);
        leaveFor(main, R.id.nav_dashboard);
        phone.await(() -> aqi[1] == 1);
    }
}
