/*
 * Loads four typefaces from font files in the app's assets once, in the constructor, and returns
 * the same instances from its getters. Keeping one instance avoids reading the files again for
 * each use.
 */
package com.elnetro.osmitalia.graphics;

import android.content.Context;
import android.graphics.Typeface;

public class FontHelper {

    private final static String TAG = "FontHelper";
    private Typeface italic;
    private Typeface semiBold;
    private Typeface medium;
    private Typeface bold;

    public FontHelper(Context context) {
        // Each load throws a runtime exception if its asset file is missing, so construction fails
        // when any of the four fonts is absent.
        italic = Typeface.createFromAsset(context.getAssets(), "font/montserrat_italic.ttf");
        semiBold = Typeface.createFromAsset(context.getAssets(), "font/montserrat_semibold.ttf");
        medium = Typeface.createFromAsset(context.getAssets(), "font/montserrat_medium.ttf");
        bold = Typeface.createFromAsset(context.getAssets(), "font/montserrat_bold.ttf");
    }

    public Typeface getItalicFont() {
        return italic;
    }

    public Typeface getSemiBoldFont() {
        return semiBold;
    }

    public Typeface getMediumFont() {
        return medium;
    }

    public Typeface getBoldFont() {
        return bold;
    }

}
