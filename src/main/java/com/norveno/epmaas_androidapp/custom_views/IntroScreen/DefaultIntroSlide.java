/*
 * Intro slide that carries a title, a description and three int settings: title colour,
 * description colour and background image. It builds on IntroSlide with a fixed layout resource.
 * It can travel in a Bundle or Intent as a Parcelable: writeToParcel writes the parent's data
 * first and then these five fields, and the Parcel constructor reads them back in the same order.
 * Setters return this, so a slide can be built in one chained expression.
 */
package com.norveno.epmaas_androidapp.custom_views.IntroScreen;

import android.os.Parcel;
import android.os.Parcelable;

import com.norveno.epmaas_androidapp.R;

/**
 * Intro slide with a title, a description and a background image.
 */
public class DefaultIntroSlide extends IntroSlide {
    /**
     * Package-private, so other classes in this package can read the fields directly as well as
     * through the getters.
     */
    String title, description;
    /**
     * The no-argument constructor leaves all three ints at 0 and both strings null until the
     * setters are called.
     */
    int titleColor, descriptionColor, backgroundImage;

    public DefaultIntroSlide() {
        super(R.layout.fragment_intro_default_slide);
    }

    public DefaultIntroSlide(String title, String description, int titleColor, int descriptionColor, int backgroundImage) {
        super(R.layout.fragment_intro_default_slide);
        this.title = title;
        this.description = description;
        this.titleColor = titleColor;
        this.descriptionColor = descriptionColor;
        this.backgroundImage = backgroundImage;
    }

    // Parcelable implementation
    protected DefaultIntroSlide(Parcel in) {
        // The parent's data must be read first, matching writeToParcel; reading in any other order
        // would shift every later value.
        super(in);
        title = in.readString();
        description = in.readString();
        titleColor = in.readInt();
        descriptionColor = in.readInt();
        backgroundImage = in.readInt();
    }


    /**
     * Android looks up this static field by the name CREATOR when it rebuilds the slide from a
     * Parcel, so unparcelling fails without it.
     */
    public static final Parcelable.Creator<DefaultIntroSlide> CREATOR = new Parcelable.Creator<DefaultIntroSlide>() {
        @Override
        public DefaultIntroSlide createFromParcel(Parcel in) {
            return new DefaultIntroSlide(in);
        }

        @Override
        public DefaultIntroSlide[] newArray(int size) {
            return new DefaultIntroSlide[size];
        }
    };

    public String getTitle() {
        return this.title;
    }

    public DefaultIntroSlide setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return this.description;
    }

    public DefaultIntroSlide setDescription(String description) {
        this.description = description;
        return this;
    }

    public int getTitleColor() {
        return this.titleColor;
    }

    public DefaultIntroSlide setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public int getDescriptionColor() {
        return this.descriptionColor;
    }

    public DefaultIntroSlide setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
        return this;
    }

    public int getBackgroundImage() {
        return this.backgroundImage;
    }

    public DefaultIntroSlide setBackgroundImage(int backgroundImage) {
        this.backgroundImage = backgroundImage;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must match the Parcel constructor field for field: the two strings first, then the three
        // ints, in the same order.
        super.writeToParcel(parcel, i);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeInt(titleColor);
        parcel.writeInt(descriptionColor);
        parcel.writeInt(backgroundImage);
    }


}
