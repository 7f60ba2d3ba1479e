/*
 * Takes one divider drawable from the context's theme at construction. getItemOffsets then
 * reserves the drawable's intrinsic height under each row, and onDraw paints the divider into that
 * gap, spanning the list's width inside its left and right padding.
 */
package ie.jallavex.freelance.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's android:listDivider below every row. The lists that use it are all vertical,
 * so orientation is not read.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        // The TypedArray is recycled once the drawable has been taken, so it must not be read
        // after this line.
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the row's bottom margin, where the reserved gap begins; for
            // example, a row ending at 200px with an 8px margin and a 2px divider is painted from
            // 208 to 210. Only attached children are walked, so only rows on screen get a divider.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
