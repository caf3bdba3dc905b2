/*
 * Exercises the live data page as a super admin. Pressing start checks that parameters are picked,
 * marks the empty picker's title in the counter colour and keeps the button on start. With every
 * parameter picked, start loads one liveChart page per parameter into a container, and a timestamp
 * view ticks while the stream runs. A second press stops the stream. A second test checks that a
 * stop made before the server's reply adds no charts, and that leaving the page stops the clock.
 */
package com.norveno.epmaas_androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.activities.MainActivity;
import com.norveno.epmaas_androidapp.fragments.LiveDataFragment;

import org.junit.Test;

import java.io.IOException;
import java.time.Duration;

public class LiveDataTest extends AppTestCase {

    /**
     * Text colour of the picker's title view. The validation marks an empty picker by turning its
     * title the theme_counter colour.
     */
    private int titleColor(MainActivity main, int picker) {
        return firstText(main.findViewById(picker)).getCurrentTextColor();
    }

    /**
     * The station picker showing "North Gate" is the test's sign that the default client and
     * station have been loaded, so the page is ready for start to be pressed.
     */
    private MainActivity openLiveData() throws IOException {
        MainActivity main = signIn(SUPER_ADMIN);
        open(main, R.id.nav_live_data);
        phone.await(() -> main.findViewById(R.id.start_live_button) != null
                && "North Gate".contentEquals(firstText(main.findViewById(R.id.station_picker)).getText()));
        return main;
    }

    /**
     * Opens the parameter dialog and presses its neutral button. The later check for five charts
     * depends on that button selecting every parameter. The 100 ms run lets the dialog's dismissal
     * finish before the caller continues.
     */
    private void selectAllParameters(MainActivity main) {
        firstText(main.findViewById(R.id.parameter_picker)).performClick();
        phone.await(() -> latestDialog() instanceof AlertDialog);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        phone.run(java.time.Duration.ofMillis(100));
    }

    @Test
    public void startValidatesThenStreamsOneChartPerParameterUntilStopped() throws Exception {
        MainActivity main = openLiveData();
        Button live = main.findViewById(R.id.start_live_button);
        int red = main.getResources().getColor(R.color.theme_counter);

        // With no parameters picked, start must be refused. Only the parameter title turns red,
        // the client and station titles stay their normal colour, and the button keeps its start
        // label.
        live.performClick();
        assertEquals(red, titleColor(main, R.id.parameter_picker));
        assertNotEquals(red, titleColor(main, R.id.client_picker));
        assertNotEquals(red, titleColor(main, R.id.station_picker));
        assertEquals(main.getString(R.string.start_live), live.getText().toString());

        selectAllParameters(main);
        live.performClick();
        assertEquals(main.getString(R.string.stop_live), live.getText().toString());

        LinearLayout charts = main.findViewById(R.id.live_graphs_container);
        // Five charts are expected, one per selected parameter.
        phone.await(() -> charts.getChildCount() == 5);
        WebView first = (WebView) charts.getChildAt(0);
        assertEquals("file:///android_asset/html/liveChart.html", shadowOf(first).getLastLoadedUrl());
        LiveDataFragment.WebChartInterface chart = (LiveDataFragment.WebChartInterface) shadowOf(first).getJavascriptInterface("Android");
        // The first chart is seeded with a window of past readings; the test requires at least 29
        // points in the chart's JSON array.
        assertTrue(new org.json.JSONArray(chart.getChartData()).length() >= 29);
        assertTrue(chart.isStreaming());
        TextView clock = main.findViewById(R.id.live_timestamp);
        // The timestamp view fills in once the stream is running.
        phone.await(() -> clock.getText().length() > 0);

        // A second press toggles the button back to start and the chart's interface stops
        // reporting streaming.
        live.performClick();
        assertEquals(main.getString(R.string.start_live), live.getText().toString());
        assertFalse(chart.isStreaming());
    }

    @Test
    public void aStopBeforeTheReplyOrTheEndOfThePageEndsTheStream() throws Exception {
        MainActivity main = openLiveData();
        selectAllParameters(main);
        Button live = main.findViewById(R.id.start_live_button);
        LinearLayout charts = main.findViewById(R.id.live_graphs_container);
        int[] reports = requests("advancedReports");

        // Start and then stop straight away, so the stop lands before the advanced reports reply
        // has arrived.
        live.performClick();
        live.performClick();
        // Once the counter shows the reply was handled, a further 100 ms lets any posted work run.
        // No charts may appear, because the stop came first.
        phone.await(() -> reports[1] == 1);
        phone.run(Duration.ofMillis(100));
        assertEquals(0, charts.getChildCount());

        live.performClick();
        phone.await(() -> charts.getChildCount() == 5);
        TextView clock = main.findViewById(R.id.live_timestamp);
        // Leaves for the dashboard and only then starts counting text changes on the old page's
        // clock. Five seconds of looper time with no changes shows the stream ended when the page
        // was left.
        open(main, R.id.nav_dashboard);
        int[] ticks = new int[1];
        clock.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ticks[0]++;
            }
            public void afterTextChanged(android.text.Editable s) { }
        });
        phone.run(Duration.ofSeconds(5));
        assertEquals(0, ticks[0]);
    }
}
