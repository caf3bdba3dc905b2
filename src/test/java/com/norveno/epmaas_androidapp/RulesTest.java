/*
 * Checks rules kept in small helpers that need no server: the day count of
 * AppUtils.calendarDaysBetween, the saving of cookies by PersistentCookieStore, and the label a
 * picker shows after items are chosen. It runs under Robolectric so that views can be built on a
 * real activity and the cookie store's saved state holds across new instances. Both picker kinds
 * get the same four steps through label(): no pick, one pick, three picks and four picks.
 */
package com.norveno.epmaas_androidapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemPicker;
import com.norveno.epmaas_androidapp.custom_views.parameter_picker.ParameterPicker;
import com.norveno.epmaas_androidapp.custom_views.simple_picker.SimplePicker;
import com.norveno.epmaas_androidapp.lib.REST.PersistentCookieStore;
import com.norveno.epmaas_androidapp.lib.utils.AppUtils;
import com.norveno.epmaas_androidapp.models.Data.ParameterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds a time at half past the given hour; the month is zero-based, as with the Calendar
     * constants. Seconds and milliseconds keep the current clock's values, so the day count must
     * ignore them as well as the hour.
     */
    private static Calendar at(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, 30);
        return calendar;
    }

    @Test
    public void calendarDaysCountBothEndsWhateverTheTimeOfDay() {
        // Two times on the same day give 1, even with the later time given first.
        assertEquals(1, AppUtils.calendarDaysBetween(at(2026, Calendar.MARCH, 3, 23), at(2026, Calendar.MARCH, 3, 1)));
        // Only an hour apart, but across a month end, so both days count and the result is 2.
        assertEquals(2, AppUtils.calendarDaysBetween(at(2026, Calendar.JANUARY, 31, 23), at(2026, Calendar.FEBRUARY, 1, 0)));
        // The first to the thirtieth of a month counts both ends, giving 30 rather than 29.
        assertEquals(30, AppUtils.calendarDaysBetween(at(2026, Calendar.NOVEMBER, 1, 12), at(2026, Calendar.NOVEMBER, 30, 12)));
    }

    @Test
    public void cookiesOutliveTheStoreThatTookThem() throws Exception {
        java.net.URI server = new java.net.URI("https://api.example:6688/api");
        java.net.HttpCookie session = new java.net.HttpCookie("session", "s-1");
        session.setPath("/api");
        // The store is created, written to and dropped at once; the next instance still finds the
        // cookie, so the saved state outlives the object.
        new PersistentCookieStore().add(server, session);

        PersistentCookieStore afterRestart = new PersistentCookieStore();
        assertEquals(Arrays.asList(session), afterRestart.get(server));
        // removeAll on one instance must also empty what a third, fresh instance sees.
        afterRestart.removeAll();
        assertEquals(0, new PersistentCookieStore().getCookies().size());
    }

    /**
     * Every callback is empty, because label() reads only the picker's text and needs none of its
     * events.
     */
    private static final ItemPicker.EventListener NOBODY = new ItemPicker.EventListener() {
        public void onItemSelected(View self, Object item, int position) { }
        public void onScrolledToEnd(View self) { }
        public void onSearchedForItem(View self, String searchString) { }
        public void onMultipleItemsSelected(View self, ArrayList<Object> items) { }
    };

    /**
     * Sets the title, feeds the picks as one multiple selection and returns the text that
     * AppTestCase.firstText finds in the picker. With no picks the label falls back to the title;
     * picks 0, 1, 2 and 3 of Line, Bar, Pie and Area give "Line, Bar, Pie...".
     */
    private static String label(ItemPicker picker, Integer... picks) {
        picker.setTitle("Pick");
        picker.setEventListener(NOBODY);
        picker.onMultipleItemsSelected(new ArrayList<>(Arrays.asList(picks)));
        return AppTestCase.firstText(picker).getText().toString();
    }

    @Test
    public void pickerLabelsNameUpToThreePicksThenShortenTheRest() {
        // The pickers need an activity as their context, and a plain Activity set up by
        // Robolectric serves.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimplePicker simple = new SimplePicker(activity, null);
        simple.setItems(activity, new Object[]{"Line", "Bar", "Pie", "Area"});
        assertEquals("Pick", label(simple));
        // One pick shows that item alone. Up to three picks are joined with a comma and a space,
        // and a fourth adds "..." after the first three instead of being named.
        assertEquals("Bar", label(simple, 1));
        assertEquals("Line, Bar, Pie", label(simple, 0, 1, 2));
        assertEquals("Line, Bar, Pie...", label(simple, 0, 1, 2, 3));

        ParameterPicker parameters = new ParameterPicker(activity, null);
        ArrayList<Object> items = new ArrayList<>();
        for (String name : new String[]{"PM10", "NO2", "SO2", "CO"}) {
            // Each item is a ParameterInfo parsed from JSON with a name such as NO2 and the full
            // form "Full NO2".
            items.add(ParameterInfo.populate("{\"name\":\"" + name + "\",\"fullform\":\"Full " + name + "\"}", ParameterInfo.class));
        }
        parameters.setItems(activity, items);
        assertEquals("Pick", label(parameters));
        // Unlike SimplePicker, a single parameter shows its full form followed by its name in
        // brackets, while several picks list only the names.
        assertEquals("Full NO2(NO2)", label(parameters, 1));
        assertEquals("PM10, NO2, SO2", label(parameters, 0, 1, 2));
        assertEquals("PM10, NO2, SO2...", label(parameters, 0, 1, 2, 3));
    }
}
