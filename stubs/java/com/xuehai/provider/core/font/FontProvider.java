// Stand-in for the maker's font provider, which hands out the fonts its apps share. The shared font files
// aren't here, so each kind maps to the platform's typeface of the same weight.
package com.xuehai.provider.core.font;

import android.graphics.Typeface;

public class FontProvider {
    public static Typeface getTypeface(FontType type) {
        if (type == FontType.DIN_BOLD) {
            return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        }
        return Typeface.DEFAULT;
    }
}
