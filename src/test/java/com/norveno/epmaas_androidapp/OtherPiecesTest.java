/*
 * Tests parts of the app that need neither the stub server nor a sign-in, each hosted on a bare
 * AppCompatActivity. An intro slide is sent through a Parcel and read back, then shown to check
 * its texts and colours. The violations fragment is checked for its text, and DialogUtility's
 * alert for running its positive callback.
 */
package com.norveno.epmaas_androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.custom_views.IntroScreen.DefaultIntroSlide;
import com.norveno.epmaas_androidapp.custom_views.IntroScreen.IntroScreenFragment;
import com.norveno.epmaas_androidapp.fragments.ViolationsFragment;
import com.norveno.epmaas_androidapp.lib.utils.DialogUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherPiecesTest {

    /**
     * commitNow adds the fragment synchronously, so its views can be looked up as soon as this
     * returns.
     */
    private FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void defaultSlideComesBackFromAParcelAndShowsItsTexts() {
        // Writes a slide to the parcel and then rewinds it to position 0. Without the rewind,
        // createFromParcel would read from the end of the written data.
        Parcel parcel = Parcel.obtain();
        new DefaultIntroSlide("Title", "Description", R.color.theme, R.color.red, 0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DefaultIntroSlide slide = DefaultIntroSlide.CREATOR.createFromParcel(parcel);

        // The slide's two colours must reach the title and description text colours respectively.
        FragmentActivity activity = show(new IntroScreenFragment().setSlide(slide));
        TextView title = activity.findViewById(R.id.slide_title);
        TextView description = activity.findViewById(R.id.slide_description);
        assertEquals("Title", title.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.theme), title.getCurrentTextColor());
        assertEquals("Description", description.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red), description.getCurrentTextColor());
    }

    @Test
    public void violationsPageShowsItsLayout() {
        Fragment violations = new ViolationsFragment();
        FragmentActivity activity = show(violations);
        // The violations text is expected as the first child of the fragment's root view.
        TextView text = (TextView) ((ViewGroup) violations.getView()).getChildAt(0);
        assertEquals(activity.getString(R.string.violations), text.getText().toString());
    }

    @Test
    public void alertCallsBackItsPositiveButton() {
        FragmentActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        boolean[] positive = {false};
        DialogUtility.showAlert(activity, "Title", "Message", "Yes", "No", false, -1, new DialogUtility.CallbackInterface() {
            public void doPositiveClick() {
                positive[0] = true;
            }

            public void doNegativeClick() {
            }
        });
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Message", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The click's callback is posted, so the main looper is idled before checking that the
        // positive callback ran.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(positive[0]);
    }
}
