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

public class LiveDataTest extends AppTestCase {

    private int titleColor(MainActivity main, int picker) {
        return firstText(main.findViewById(picker)).getCurrentTextColor();
    }

    @Test
    public void startValidatesThenStreamsOneChartPerParameterUntilStopped() throws Exception {
        MainActivity main = signIn(SUPER_ADMIN);
        open(main, R.id.nav_live_data);
        phone.await(() -> main.findViewById(R.id.start_live_button) != null
                && "North Gate".contentEquals(firstText(main.findViewById(R.id.station_picker)).getText()));
        Button live = main.findViewById(R.id.start_live_button);
        int red = main.getResources().getColor(R.color.theme_counter);

        live.performClick();
        assertEquals(red, titleColor(main, R.id.parameter_picker));
        assertNotEquals(red, titleColor(main, R.id.client_picker));
        assertNotEquals(red, titleColor(main, R.id.station_picker));
        assertEquals(main.getString(R.string.start_live), live.getText().toString());

        firstText(main.findViewById(R.id.parameter_picker)).performClick();
        phone.await(() -> latestDialog() instanceof AlertDialog);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        phone.run(java.time.Duration.ofMillis(100));
        live.performClick();
        assertEquals(main.getString(R.string.stop_live), live.getText().toString());

        LinearLayout charts = main.findViewById(R.id.live_graphs_container);
        phone.await(() -> charts.getChildCount() == 5);
        WebView first = (WebView) charts.getChildAt(0);
        assertEquals("file:///android_asset/html/liveChart.html", shadowOf(first).getLastLoadedUrl());
        LiveDataFragment.WebChartInterface chart = (LiveDataFragment.WebChartInterface) shadowOf(first).getJavascriptInterface("Android");
        assertTrue(new org.json.JSONArray(chart.getChartData()).length() >= 29);
        assertTrue(chart.isStreaming());
        TextView clock = main.findViewById(R.id.live_timestamp);
        phone.await(() -> clock.getText().length() > 0);

        live.performClick();
        assertEquals(main.getString(R.string.start_live), live.getText().toString());
        assertFalse(chart.isStreaming());
    }
}
