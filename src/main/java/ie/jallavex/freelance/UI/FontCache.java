/*
 * Lazily loads Avenir typefaces from the app's assets and keeps one Typeface per FontType in a
 * static map shared by every caller. Views that are created repeatedly reuse the same object
 * instead of reading the font file again.
 */
package ie.jallavex.freelance.UI;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    private static HashMap<FontType, Typeface> fontCache = new HashMap<>();

    public enum FontType {
        BOOK,
        MEDIUM,
        LIGHT,
        HEAVY
    }

    public static Typeface getTypeface(FontType fontType, Context context) {
        Typeface typeface = fontCache.get(fontType);
        String fontName = "fonts/Avenir-Medium.ttf";

        switch (fontType) {
            case BOOK:
                fontName = "fonts/Avenir-Book.ttf";
                break;
            case MEDIUM:
                fontName = "fonts/Avenir-Medium.ttf";
                break;
            case LIGHT:
                fontName = "fonts/Avenir-Light.ttf";
                break;
            case HEAVY:
                fontName = "fonts/Avenir-Heavy.ttf";
                break;
        }

        // A failed load returns null without caching anything, so the next call for that type
        // tries the asset again.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(fontType, typeface);
        }

        return typeface;
    }
}
