/*
 * Fills the two setup hooks of IntroScreen: it adds four slides, each built from a fixed layout,
 * applies a fast-moving transform to intro_image_1 at a factor of 0.4, and adds one full-weight
 * sign-in footer button that opens LoginActivity.
 */
package com.norveno.epmaas_androidapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.custom_views.IntroScreen.CustomIntroSlide;
import com.norveno.epmaas_androidapp.custom_views.IntroScreen.IntroScreen;

public class IntroScreenActivity extends IntroScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupSlides() {

        // Add slides

        addSlide( new CustomIntroSlide( R.layout.fragment_intro_screen_1 ) );
        addSlide( new CustomIntroSlide( R.layout.fragment_intro_screen_2 ) );
        addSlide( new CustomIntroSlide( R.layout.fragment_intro_screen_3 ) );
        addSlide( new CustomIntroSlide( R.layout.fragment_intro_screen_4 ) );



        // Install the animations
        setTransformFastMovingAnimation( R.id.intro_image_1, 0.4f );
    }

    @Override
    public void setupFooterButtons() {

        // Captured so the anonymous click listener can start the intent from this activity.
        final Activity activity = this;

        // Setup footer buttons
        addFooterButton( getString( R.string.action_sign_in ), ContextCompat.getDrawable( this, R.drawable.style_button_positive_selector), -1, 1f, R.id.login_button_intro, new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // The login screen opens on top of the intro without finishing it, so going back
                // from login returns here.
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        }  );
    }
}
