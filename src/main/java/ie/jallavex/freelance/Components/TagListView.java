package ie.jallavex.freelance.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ie.jallavex.freelance.Components.CollectionPicker.CollectionPicker;
import ie.jallavex.freelance.SDK.Models.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows tags as read-only chips in a CollectionPicker with simplifiedTags. The whole view is one
 * touch target: a click listener set on it gets taps anywhere over the chips.
 */
public class TagListView extends FrameLayout {

    private final CollectionPicker collectionPicker;

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        collectionPicker = new CollectionPicker(context);
        collectionPicker.simplifiedTags = true;
        addView(collectionPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null list shows no chips. The picker gets its own copy of the list.
     */
    public void setupForTags(List<Tag> tags) {
        collectionPicker.setItems(tags == null ? new ArrayList<Tag>() : new ArrayList<>(tags));
        collectionPicker.drawItemView(false);
    }

    /**
     * The picker wraps chips into rows by its width, which is 0 while this view is GONE; the
     * chips are laid out again once the width is known or changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    collectionPicker.drawItemView(false);
                }
            });
        }
    }
}
