/*
 * A concrete IntroSlide that adds no state of its own, so it can be built from a layout id or
 * rebuilt from a Parcel through CREATOR.
 */
package com.norveno.epmaas_androidapp.custom_views.IntroScreen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Intro slide that shows a layout of its own as it is.
 */
public class CustomIntroSlide extends IntroSlide {

    public CustomIntroSlide(int layoutResId) {
        super(layoutResId);
    }

    protected CustomIntroSlide(Parcel in) {
        super(in);
    }

    /**
     * Android uses this to rebuild slides from a Parcel, which must have been written by
     * IntroSlide.writeToParcel.
     */
    public static final Parcelable.Creator<CustomIntroSlide> CREATOR = new Parcelable.Creator<CustomIntroSlide>() {
        @Override
        public CustomIntroSlide createFromParcel(Parcel in) {
            return new CustomIntroSlide(in);
        }

        @Override
        public CustomIntroSlide[] newArray(int size) {
            return new CustomIntroSlide[size];
        }
    };
}
