/*
 * Button whose typeface comes from the avenirFont XML attribute, which is read as an index into
 * FontCache.FontType and resolved through FontCache so each font file is loaded once.
 */
package ie.jallavex.freelance.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import ie.jallavex.freelance.R;

public class AvenirButton extends Button {

    public AvenirButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute initialization
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AvenirButton, 0, 0);

        try {
            // When the attribute is missing this defaults to 0 (BOOK); values 1, 2 and 3 pick
            // MEDIUM, LIGHT and HEAVY by enum order, so reordering FontType changes what every
            // layout gets.
            int typefaceId = typedArray.getInteger(R.styleable.AvenirButton_avenirFont, 0);
            FontCache.FontType fontType = FontCache.FontType.values()[typefaceId];
            setTypeface(selectTypeface(context, fontType));

        } finally {
            typedArray.recycle();
        }
    }

    private Typeface selectTypeface(Context context, FontCache.FontType fontType) {
        return FontCache.getTypeface(fontType, context);
    }
}
