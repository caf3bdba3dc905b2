/*
 * Holds the layout resource id of an intro slide and makes it Parcelable by writing and reading
 * that single int.
 */
package com.norveno.epmaas_androidapp.custom_views.IntroScreen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the intro slides: the layout that the slide's page inflates.
 */
public abstract class IntroSlide implements Parcelable {
    private int layoutResourceId;

    public IntroSlide(int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
    }

    protected IntroSlide(Parcel in) {
        // Reads back the one int that writeToParcel writes. Any new field must be read here in the
        // same order it is written.
        layoutResourceId = in.readInt();
    }

    public int getLayoutResourceId() {
        return layoutResourceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(layoutResourceId);
    }
}
