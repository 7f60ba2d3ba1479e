package ie.jallavex.freelance.Components.CollectionPicker;

import android.content.Context;

public class Utils {

    /**
     * Converts density-independent pixels to pixels for the context's screen, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
