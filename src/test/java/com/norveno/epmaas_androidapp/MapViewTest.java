/*
 * Tests the map view page a super admin opens from the drawer. Picking a client sends its stations
 * to the mapView page's "Android" interface and shows the save action. Leaving soon after the page
 * finishes must not crash the delayed loader hiding. An unreadable stations reply shows the
 * general error, and a client without stations shows a message and a placeholder. The client
 * search filters the picker list case-insensitively. Saving writes one PNG to an album folder in
 * DCIM.
 */
package com.norveno.epmaas_androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.activities.MainActivity;
import com.norveno.epmaas_androidapp.fragments.MapViewFragment;

import com.norveno.epmaas_androidapp.lib.utils.AppUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import stubserver.StubServer;

public class MapViewTest extends AppTestCase {

    /**
     * Waits for the map view to be in the layout, meaning the page's fragment has been created.
     */
    private MainActivity openMapView() throws IOException {
        MainActivity main = signIn(SUPER_ADMIN);
        open(main, R.id.nav_map_view);
        phone.await(() -> main.findViewById(R.id.map_view) != null);
        return main;
    }

    /** Picks the first client and waits until its stations are on the map page */
    private WebView mapOfTheFirstClient(MainActivity main) {
        pick(main.findViewById(R.id.client_picker), 0);
        WebView map = main.findViewById(R.id.map_view);
        phone.await(() -> shadowOf(map).getJavascriptInterface("Android") != null);
        return map;
    }

    @Test
    public void pickedClientsStationsGoToTheMapPage() throws IOException {
        MainActivity main = openMapView();
        WebView map = mapOfTheFirstClient(main);
        assertEquals("file:///android_asset/html/mapView.html", shadowOf(map).getLastLoadedUrl());
        String stations = ((MapViewFragment.WebChartInterface) shadowOf(map).getJavascriptInterface("Android")).getChartData();
        assertTrue(stations.contains("North Gate") && stations.contains("River Side") && stations.contains("latitude"));
        assertEquals(View.VISIBLE, map.getVisibility());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_save).isVisible());
    }

    @Test
    public void leavingWithinSixSecondsOfTheMapsFinishKeepsTheAppRunning() throws IOException {
        MainActivity main = openMapView();
        WebView map = mapOfTheFirstClient(main);
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The crash this test guards against would happen off the test thread, so a default
        // handler records it. The finally block puts the previous handler back so later tests are
        // unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            ((MapViewFragment.WebChartInterface) shadowOf(map).getJavascriptInterface("Android")).finish();
            open(main, R.id.nav_dashboard);
            // Six seconds on, the page's finish hides the loader, unless its thread has crashed
            phone.await(() -> crash[0] != null || !AppUtils.getInstance().isLoading());
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void unreadableStationsHideTheLoaderAndShowTheError() throws IOException {
        // Replaces the stub server with one that answers the stations-for-map request with an
        // empty JSON object, and passes every other request to the normal stub.
        Phone.replaceServer(new StubServer() {
            @Override
            public Response serve(IHTTPSession session) {
                return session.getUri().contains("clientDetailsForMap")
                        ? newFixedLengthResponse(Response.Status.OK, "application/json", "{}") : super.serve(session);
            }
        });
        MainActivity main = openMapView();
        pick(main.findViewById(R.id.client_picker), 0);
        // The unreadable reply must end in the general error toast, with the loader closed rather
        // than left spinning.
        phone.await(() -> main.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppUtils.getInstance().isLoading());
    }

    @Test
    public void clientWithoutStationsShowsTheMessageAndThePlaceholder() throws IOException {
        MainActivity main = openMapView();
        // The client at index 2 has no stations. The map is made INVISIBLE and the placeholder
        // image and title are shown in its place.
        pick(main.findViewById(R.id.client_picker), 2);
        phone.await(() -> ("No stations found for Sunrise Cement Works").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.map_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_view_image).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_view_title).getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void clientSearchNarrowsThePickersList() throws IOException {
        MainActivity main = openMapView();
        pick(main.findViewById(R.id.client_picker), 0);
        firstText(main.findViewById(R.id.client_picker)).performClick();
        phone.await(() -> latestDialog() != null && latestDialog().findViewById(R.id.search_field) != null);
        ((EditText) latestDialog().findViewById(R.id.search_field)).setText("BLUE");
        ListView list = latestDialog().findViewById(R.id.client_list);
        phone.await(() -> list.getCount() == 1);
        assertEquals("Blue Lake Paper Mills", list.getAdapter().getItem(0));
        TextView item = (TextView) list.getAdapter().getView(0, null, list);
        // List items must use the text_micro size, compared in pixels with a small tolerance for
        // float rounding.
        assertEquals(main.getResources().getDimension(R.dimen.text_micro), item.getTextSize(), 0.01);
    }

    @Test
    @Config(shadows = WebViewPicture.class)
    public void saveWritesTheMapAsAPictureToTheAlbum() throws IOException {
        MainActivity main = openMapView();
        WebView map = mapOfTheFirstClient(main);
        // The phone's storage: mounted, with its DCIM folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creates the DCIM folder so that the save has an existing parent for its album folder.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        // Grants the storage permission up front, so saving goes ahead without a permission
        // request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Exactly one file must appear in DCIM/AqiMonitor, named MapView_ followed by digits and
        // .png.
        shadowOf(main).clickMenuItem(R.id.action_save);
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "AqiMonitor");
        assertEquals(1, album.list().length);
        assertTrue(album.list()[0].matches("MapView_\\d+\\.png"));
    }
}
