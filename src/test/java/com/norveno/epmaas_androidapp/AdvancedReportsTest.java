/*
 * Robolectric tests of the advanced reports page, driven through the same pickers and dialogs a
 * user taps. Each test signs in as the super admin, opens the page from the drawer and waits until
 * the client picker shows its first client. Helpers then choose the station, device type, all
 * parameters, a date range and a report type. The tests check the charts a search opens, which
 * report types a date range allows, how missing picks are marked, and that leaving the page or
 * rotating mid-way leaves nothing behind.
 */
package com.norveno.epmaas_androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.activities.AdvancedReportsActivity;
import com.norveno.epmaas_androidapp.activities.MainActivity;

import org.json.JSONArray;
import org.junit.Test;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdvancedReportsTest extends AppTestCase {

    private MainActivity openReports() throws IOException {
        MainActivity main = signIn(SUPER_ADMIN);
        open(main, R.id.nav_advanced_reports);
        // Waits for both the search button and the client title, so later picks work on a loaded
        // client list.
        phone.await(() -> main.findViewById(R.id.search_button) != null
                && title(main, R.id.client_picker).equals("Green Valley Industries"));
        return main;
    }

    private static TextView titleView(MainActivity main, int picker) {
        // A picker's title is the first TextView inside its first child; that is the view a user
        // taps.
        return firstText(main.findViewById(picker));
    }

    private static String title(MainActivity main, int picker) {
        return titleView(main, picker).getText().toString();
    }

    private void chooseDates(MainActivity main, Calendar from, Calendar to) {
        Dialog previous = latestDialog();
        // The range picker opens two DatePickerDialogs in turn, first for the start and then for
        // the end.
        titleView(main, R.id.date_range_picker).performClick();
        for (Calendar day : new Calendar[]{from, to}) {
            // The previous dialog is copied into a final local so the lambda can capture it.
            Dialog before = previous;
            // Waits for a date dialog other than the last one handled, because the earlier dialog
            // can still be the latest while the next one opens.
            phone.await(() -> latestDialog() instanceof DatePickerDialog && latestDialog() != before);
            DatePickerDialog dialog = (DatePickerDialog) latestDialog();
            dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            previous = dialog;
        }
        // Gives the page 100 ms to apply the chosen range.
        phone.run(java.time.Duration.ofMillis(100));
    }

    private List<Object> reportTypes(MainActivity main) {
        titleView(main, R.id.report_type_selector).performClick();
        // The type list reuses the client_list view id, so its presence marks the list dialog as
        // open.
        phone.await(() -> latestDialog() != null && latestDialog().findViewById(R.id.client_list) != null);
        ListView list = latestDialog().findViewById(R.id.client_list);
        List<Object> types = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            types.add(list.getItemAtPosition(i));
        }
        // Dismisses the list without tapping an item, so only the offered types are read.
        latestDialog().dismiss();
        phone.run(java.time.Duration.ofMillis(100));
        return types;
    }

    private void pickAllParameters(MainActivity main) {
        titleView(main, R.id.parameter_picker).performClick();
        phone.await(() -> latestDialog() instanceof AlertDialog);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        phone.run(java.time.Duration.ofMillis(100));
    }

    /** The first station and device type, all parameters, the dates and the first report type */
    private void pickAll(MainActivity main, Calendar from, Calendar to) {
        pick(main.findViewById(R.id.station_selector), 0);
        pick(main.findViewById(R.id.device_type_selector), 0);
        pickAllParameters(main);
        chooseDates(main, from, to);
        pick(main.findViewById(R.id.report_type_selector), 0);
    }

    private static Calendar daysAgo(int days) {
        // daysAgo(0) is now; the time of day is kept and only the date moves back.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        return day;
    }

    @Test
    public void searchWithAllPicksOpensOneChartPerParameterWithTheChosenChartType() throws Exception {
        MainActivity main = openReports();
        // The range runs from four days ago to yesterday, giving the four daily rows checked
        // below.
        pickAll(main, daysAgo(4), daysAgo(1));
        main.findViewById(R.id.search_button).performClick();

        phone.await(() -> phone.current() instanceof AdvancedReportsActivity);
        AdvancedReportsActivity reports = (AdvancedReportsActivity) phone.current();
        LinearLayout charts = reports.findViewById(R.id.activity_advanced_reports);
        // Expects five charts, one per parameter of the first device type.
        phone.await(() -> charts.getChildCount() == 5);
        assertEquals("Green Valley Industries", reports.getSupportActionBar().getTitle());
        assertEquals("North Gate", reports.getSupportActionBar().getSubtitle());
        WebView chart = (WebView) charts.getChildAt(0);
        // Every chart is a WebView on the same chart page, which reads its type and data through
        // the JavaScript interface named Android.
        assertEquals("file:///android_asset/html/genericChart.html", shadowOf(chart).getLastLoadedUrl());
        AdvancedReportsActivity.WebChartInterface bridge = (AdvancedReportsActivity.WebChartInterface) shadowOf(chart).getJavascriptInterface("Android");
        assertEquals("Line", bridge.getChartType());
        JSONArray days = new JSONArray(bridge.getChartData());
        Set<Double> values = new HashSet<>();
        // Rows run oldest first: for day 0 to 3, daysAgo(4 - day) gives 4, 3, 2 and 1 days ago.
        // Each row is [yyyy-MM-dd date, value].
        for (int day = 0; day < 4; day++) {
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(daysAgo(4 - day).getTime()), days.getJSONArray(day).getString(0));
            values.add(days.getJSONArray(day).getDouble(1));
        }
        // Four distinct values show that the readings change from day to day rather than repeating
        // one value.
        assertEquals(4, values.size());

        // Action bar item 1 switches the chart type. The first chart must then report Bar while
        // the count stays five, so the charts are redrawn, not appended.
        reports.getSupportActionBar().setSelectedNavigationItem(1);
        phone.await(() -> ((AdvancedReportsActivity.WebChartInterface) shadowOf((WebView) charts.getChildAt(0))
                .getJavascriptInterface("Android")).getChartType().equals("Bar"));
        assertEquals(5, charts.getChildCount());
    }

    @Test
    public void dateRangeDecidesTheReportTypesOffered() throws IOException {
        MainActivity main = openReports();
        String[] types = main.getResources().getStringArray(R.array.report_types);
        // A one-day range offers only the first two report types, and choosing the first one shows
        // the time range picker.
        chooseDates(main, daysAgo(0), daysAgo(0));
        assertEquals(java.util.Arrays.asList(types[0], types[1]), reportTypes(main));
        pick(main.findViewById(R.id.report_type_selector), 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.time_range_picker).getVisibility());

        // A range from 29 days ago to today offers only the third type.
        chooseDates(main, daysAgo(29), daysAgo(0));
        assertEquals(java.util.Collections.singletonList(types[2]), reportTypes(main));

        // From 30 days back, tapping the selector opens no dialog at all; the 200 ms gives any
        // dialog time to appear.
        chooseDates(main, daysAgo(30), daysAgo(0));
        titleView(main, R.id.report_type_selector).performClick();
        phone.run(java.time.Duration.ofMillis(200));
        assertEquals(null, latestDialog());
    }

    @Test
    public void missingPicksAreMarkedAndAPeriodWithoutReadingsSaysNoData() throws IOException {
        MainActivity main = openReports();
        // theme_counter is the colour the page gives to the titles of pickers that still lack a
        // choice.
        int red = main.getResources().getColor(R.color.theme_counter);
        pick(main.findViewById(R.id.station_selector), 0);
        // The station was picked before the client changed, yet the checks below expect it red, so
        // a client change clears the station pick.
        pick(main.findViewById(R.id.client_picker), 1);
        main.findViewById(R.id.search_button).performClick();
        for (int picker : new int[]{R.id.station_selector, R.id.device_type_selector, R.id.parameter_picker,
                R.id.date_range_picker, R.id.report_type_selector}) {
            assertEquals(red, titleView(main, picker).getCurrentTextColor());
        }
        // The client picker was chosen, so it must not be marked.
        assertNotEquals(red, titleView(main, R.id.client_picker).getCurrentTextColor());

        // Uses the second client's second station and a fixed two-day range in the past, for which
        // the server has no readings, so the report page must show its no-data message.
        pick(main.findViewById(R.id.station_selector), 1);
        pick(main.findViewById(R.id.device_type_selector), 0);
        pickAllParameters(main);
        // Calendar.getInstance keeps the current time of day; only the date is set, and the end is
        // one day later.
        Calendar from = Calendar.getInstance();
        from.set(2024, Calendar.JANUARY, 1);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 1);
        chooseDates(main, from, to);
        pick(main.findViewById(R.id.report_type_selector), 0);
        main.findViewById(R.id.search_button).performClick();

        phone.await(() -> phone.current() instanceof AdvancedReportsActivity);
        phone.await(() -> phone.current().findViewById(R.id.no_data_message).getVisibility() == View.VISIBLE);
    }

    @Test
    public void leavingBeforeTheReportArrivesOpensNothing() throws IOException {
        // Delays advancedReports answers by half a second so the drawer tap happens first; a null
        // failure means the answer still succeeds.
        slowDown("advancedReports", null);
        MainActivity main = openReports();
        pickAll(main, daysAgo(2), daysAgo(1));
        // The counters are attached before the search so that the queued request is counted.
        int[] reports = requests("advancedReports");
        main.findViewById(R.id.search_button).performClick();
        leaveFor(main, R.id.nav_dashboard);
        // Waits until the late answer's callbacks have run, then 100 ms more. MainActivity must
        // still be current, so the answer opened no reports screen.
        phone.await(() -> reports[1] == 1);
        phone.run(java.time.Duration.ofMillis(100));
        assertEquals(main, phone.current());
    }

    @Test
    public void dateDialogThatARotationRecreatesCloses() throws IOException {
        MainActivity main = openReports();
        titleView(main, R.id.date_range_picker).performClick();
        phone.await(() -> latestDialog() instanceof DatePickerDialog);
        // recreate rebuilds the activity as a rotation does; the open date dialog must not survive
        // it.
        phone.recreate();
        phone.run(java.time.Duration.ofMillis(100));
        assertFalse(latestDialog() instanceof DatePickerDialog);
    }
}
