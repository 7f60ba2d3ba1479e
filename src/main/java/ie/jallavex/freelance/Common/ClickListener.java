package ie.jallavex.freelance.Common;

import android.view.View;

/**
 * Row taps reported by RecyclerTouchListener; position is the row's adapter position.
 */
public interface ClickListener {

    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
