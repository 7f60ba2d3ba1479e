/*
 * TextView set in an Avenir weight, taken either from the avenirFont attribute in XML or from a
 * FontType passed in code. Helpers restyle parts of the current text in another weight by wrapping
 * the text in a SpannableStringBuilder with CustomTypefaceSpan. Typefaces come from FontCache.
 * Call setText before the substring helpers, because they read getText().
 */
package ie.jallavex.freelance.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import ie.jallavex.freelance.App;
import ie.jallavex.freelance.R;

/*
   Custom TextView to enable Avenir to be used anywhere
 */
public class AvenirTextView extends TextView {

    public AvenirTextView(Context context, FontCache.FontType fontType) {
        super(context);
        setTypeface(selectTypeface(context, fontType));
    }

    public AvenirTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute initialization
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AvenirTextView, 0, 0);

        try {
            // Same mapping as the button: the attribute value is a FontType ordinal, and 0 (BOOK)
            // is used when it is absent.
            int typefaceId = typedArray.getInteger(R.styleable.AvenirTextView_avenirFont, 0);
            FontCache.FontType fontType = FontCache.FontType.values()[typefaceId];
            setTypeface(selectTypeface(context, fontType));
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Styles only the first occurrence of substring, which must appear in the current text. The
     * text is rebuilt from its plain string, so any spans set earlier are dropped.
     */
    public void setSubstring(String substring, FontCache.FontType fontType) {
        String finalString = getText().toString();
        SpannableStringBuilder sb = new SpannableStringBuilder(finalString);
        sb.setSpan(
                new CustomTypefaceSpan(selectTypeface(App.getContext(), fontType)),
                finalString.indexOf(substring),
                finalString.indexOf(substring) + substring.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        setText(sb);
    }

    public void setSubstrings(String[] substrings, FontCache.FontType fontType) {
        String finalString = getText().toString();
        SpannableStringBuilder sb = new SpannableStringBuilder(finalString);
        for (String substring : substrings) {
            int index = finalString.indexOf(substring);
            // Marks every occurrence, searching again from index + 1 so that overlaps count: "aa"
            // in "aaa" gets spans at 0 and 1.
            while (index >= 0) {
                sb.setSpan(
                        new CustomTypefaceSpan(selectTypeface(App.getContext(), fontType)),
                        index,
                        index + substring.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                index = finalString.indexOf(substring, index + 1);
            }
        }
        setText(sb);
    }

    private Typeface selectTypeface(Context context, FontCache.FontType fontType) {
        return FontCache.getTypeface(fontType, context);
    }
}
