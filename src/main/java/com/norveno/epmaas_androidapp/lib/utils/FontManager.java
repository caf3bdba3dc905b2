package com.norveno.epmaas_androidapp.lib.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the icon font from the assets once and keeps it.
 */
public class FontManager {

    private static final String FONT_AWESOME = "fonts/fontawesome-webfont.ttf";

    private static Typeface fontAwesome;

    public static Typeface getFontAwesome(Context context) {
        if (fontAwesome == null) {
            fontAwesome = Typeface.createFromAsset(context.getAssets(), FONT_AWESOME);
        }
        return fontAwesome;
    }
}
