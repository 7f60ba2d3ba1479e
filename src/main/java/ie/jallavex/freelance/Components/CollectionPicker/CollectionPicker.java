/*
 * Lays out a list of tags as rounded chips that wrap into centred horizontal rows, and lets the
 * user toggle chips up to a selection limit. Styling comes from XML attributes or from public
 * fields that callers may overwrite before drawing. The width recorded in onSizeChanged decides
 * where rows break. Nothing is drawn until the first global layout pass sets mInitialized; after
 * that, drawItemView rebuilds every row from mItems and marks chips whose tag id is in
 * mCheckedItems. Clicks update both the tag's isSelected flag and mCheckedItems, restyle the chip
 * and then notify the OnItemClickListener.
 */
package ie.jallavex.freelance.Components.CollectionPicker;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Models.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionPicker extends LinearLayout {

	private LayoutInflater mInflater;
	/**
	 * Row currently being filled: drawItemView appends chips to it until one no longer fits, and
	 * clearUi resets it to null so the next chip opens a new row.
	 */
	private LinearLayout mRow;

	private List<Tag> mItems = new ArrayList<>();
    /**
     * Checked tags keyed by tag id. It is what survives redraws, because drawItemView re-marks
     * tags from it, and the map is shared by reference with setCheckedItems and getCheckedItems
     * callers.
     */
    private HashMap<Integer, Tag> mCheckedItems = new HashMap<>();
	private OnItemClickListener mClickListener;

	private int mItemMargin = 10;

	private int textPaddingLeft = 8;
	private int textPaddingRight = 8;

	private int textPaddingTop = 5;
	private int textPaddingBottom = 5;

	public int mLayoutBackgroundColorNormal = R.color.transparent;
    /**
     * mLayoutBackgroundColorPressed, mTextColor, mSelectedTextColor and mTagBackgroundDrawable are
     * resource ids resolved through getResources each time a chip is built or clicked, so
     * assigning them before drawItemView restyles the chips.
     */
    public int mLayoutBackgroundColorPressed = R.color.primaryTextColor;
	public int mTextColor = R.color.primaryTextColor;
	public int mSelectedTextColor = android.R.color.white;
    public int mTagBackgroundDrawable = R.drawable.tag_view;

	/**
	 * Measured width in pixels from onSizeChanged; while it is 0, every chip meets the wrap test
	 * and gets a row of its own.
	 */
	private int mWidth;
	private int mRadius = 10;

    /**
     * Maximum number of checked tags a click may reach; unchecking is allowed regardless.
     */
    public int selectLimit = 3;

	private boolean mInitialized;

	private ViewTreeObserver mViewTreeObserver;

	/**
	 * Extra slack in dp added to every fit test before a chip may join the current row.
	 */
	public static final int LAYOUT_WIDTH_OFFSET = 3;

    /**
     * When true, chips get no click listener, so the picker only displays tags.
     */
    public boolean simplifiedTags;

	public CollectionPicker(Context context) {
		this(context, null);
	}

	public CollectionPicker(final Context ctx, AttributeSet attrs) {
		this(ctx, attrs, 0);
	}

	public CollectionPicker(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.CollectionPicker);

		// Dimension attributes come back in pixels, so the fallback converts the field's dp
		// default, e.g. the 10 dp margin.
		mItemMargin = (int) typeArray.getDimension(
				R.styleable.CollectionPicker_cp_itemMargin, Utils.dpToPx(
						getContext(), mItemMargin));

		textPaddingLeft = (int) typeArray.getDimension(
				R.styleable.CollectionPicker_cp_textPaddingLeft, Utils.dpToPx(
						getContext(), textPaddingLeft));
		textPaddingRight = (int) typeArray.getDimension(
				R.styleable.CollectionPicker_cp_textPaddingRight, Utils.dpToPx(
						getContext(), textPaddingRight));

		textPaddingTop = (int) typeArray.getDimension(
				R.styleable.CollectionPicker_cp_textPaddingTop, Utils.dpToPx(
						getContext(), textPaddingTop));
		textPaddingBottom = (int) typeArray.getDimension(
				R.styleable.CollectionPicker_cp_textPaddingBottom, Utils.dpToPx(
						getContext(), textPaddingBottom));

        mLayoutBackgroundColorNormal = typeArray.getColor(R.styleable.CollectionPicker_cp_backgroundColorNormal, mLayoutBackgroundColorNormal);

		mRadius = (int) typeArray
				.getDimension(R.styleable.CollectionPicker_cp_radius, mRadius);

		// A colour resource id, like the field's default, as drawing resolves it.
		mTextColor = typeArray.getResourceId(R.styleable.CollectionPicker_cp_textColor, mTextColor);

        simplifiedTags = typeArray.getBoolean(R.styleable.CollectionPicker_cp_simplifiedTags, false);

		typeArray.recycle();

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		mViewTreeObserver = getViewTreeObserver();

		// draw the items once the first layout pass is done
		mViewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener stays registered, so this flag turns later layout passes
						// into no-ops; items set before this point are drawn here, animated only
						// if there are any.
						if (!mInitialized) {
							mInitialized = true;
							drawItemView(!mItems.isEmpty());
						}
					}
				});


	}

	@Override
	protected void onSizeChanged(final int w, int h, int oldw, int oldh) {
		// Only records the width; rows are not re-wrapped until drawItemView is called again.
		mWidth = w;
	}

    public void setCheckedItems(HashMap<Integer, Tag> checkedItems) {
        mCheckedItems = checkedItems;
    }

    public HashMap<Integer, Tag> getCheckedItems() {
        return mCheckedItems;
    }

	/**
	 * Rebuilds all rows from scratch. Each chip's width is estimated from its measured text, and a
	 * running total decides whether it joins the current row or starts a new one. Calls made
	 * before the first layout pass do nothing.
	 */
	public void drawItemView(Boolean animate) {
		if (mInitialized) {
			// init
			clearUi();

			float totalItemWidth = getPaddingLeft() + getPaddingRight();
			int indexFrontView = 0;

			// loop items for adding to view
			for (int i = 0; i < mItems.size(); i++) {
                final Tag item = mItems.get(i);
                // Each chip gets its own params, so a left margin stays with its chip.
                LayoutParams itemParams = getItemLayoutParams();

                // Mark items that are already checked as selected
                if (mCheckedItems != null) {
                    // Only sets the flag; a tag that leaves mCheckedItems keeps isSelected until a
                    // click or the caller resets it.
                    if (mCheckedItems.containsKey(item.getTagId())) {
                        item.isSelected = true;
                    }
                }
				final int position = i;

                // Create the view
                final View itemLayout = createItemView(item);

                if (!simplifiedTags) {
                    // Add click to toggle selection on cells
                    itemLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checking is allowed only while fewer than selectLimit tags are
                            // checked, but unchecking is always allowed; e.g. with the limit 3 and
                            // three tags checked, tapping an unchecked chip does nothing.
                            if (mCheckedItems.size() <= selectLimit - 1 || item.isSelected) {
                                animateView(v);

                                // The flag and the map change together, so a later redraw, which
                                // reads the map, shows the same selection.
                                item.isSelected = !item.isSelected;
                                if (item.isSelected) {
                                    mCheckedItems.put(item.getTagId(), item);
                                } else {
                                    mCheckedItems.remove(Integer.valueOf(item.getTagId()));
                                }

                                // The chip is restyled in place rather than redrawn, so the rows
                                // keep their layout.
                                if (isJellyBeanAndAbove()) {
                                    itemLayout.setBackground(getSelector(item));
                                } else {
                                    itemLayout.setBackgroundDrawable(getSelector(item));
                                }

                                TextView itemTextView = (TextView) itemLayout.findViewById(R.id.tag_list_tag_view);
                                itemTextView.setTextColor(getResources().getColor(getTextColor(item)));

                                if (mClickListener != null) {
                                    // position is the index in mItems at draw time, so after a
                                    // search filter it is the index within the filtered list.
                                    mClickListener.onClick(item, position);
                                }
                            }
                        }
                    });
                }

                // Get the textView and add data
                TextView itemTextView = (TextView) itemLayout.findViewById(R.id.tag_list_tag_view);
                itemTextView.setText(item.getName());


				// set padding
				itemTextView.setPadding(textPaddingLeft, textPaddingTop, textPaddingRight,
						textPaddingBottom);

                // Set the text & Drawable colours
                itemTextView.setTextColor(getResources().getColor(getTextColor(item)));
                itemTextView.setBackgroundDrawable(getResources().getDrawable(mTagBackgroundDrawable));

				// calculate item layout width
				float itemTextViewLayoutWidth = itemTextView.getPaint()
						.measureText(item.getName())
						+ textPaddingLeft
						+ textPaddingRight;
				// The estimate adds both side paddings again plus 5 dp; e.g. text measuring 60 px
				// with 8 px paddings gives 76 px, then 92 px plus 5 dp.
				itemTextViewLayoutWidth = itemTextViewLayoutWidth
						+ (Utils.dpToPx(getContext(), 5)
								+ textPaddingLeft + textPaddingRight);

				// create new line if reach the max width
				if (mWidth <= (totalItemWidth + itemTextViewLayoutWidth + Utils.dpToPx(getContext(), LAYOUT_WIDTH_OFFSET))) {
                    totalItemWidth = getPaddingLeft() + getPaddingRight();
					indexFrontView = i;
					addItemView(itemLayout, itemParams, true, i, animate);
				} else {
					// The first chip of each row, tracked by indexFrontView, gets no left margin,
					// so only the gaps between chips are counted.
					if (i != indexFrontView) {
						itemParams.leftMargin = mItemMargin;
						totalItemWidth += mItemMargin;
					}
					addItemView(itemLayout, itemParams, false, i, animate);
				}
                // Added after the branch so that the chip's width counts toward whichever row it
                // joined.
                totalItemWidth = totalItemWidth + itemTextViewLayoutWidth;

			}
		}
	}

    private View createItemView(Tag item) {
        // This view is passed as parent only for layout params; attachToRoot false leaves
        // placement to addItemView.
        View itemLayout = mInflater.inflate(R.layout.tag_list_row, this, false);
        if (isJellyBeanAndAbove()) {
            itemLayout.setBackground(getSelector(item));
        } else {
            itemLayout.setBackgroundDrawable(getSelector(item));
        }

        return itemLayout;
    }

	private LayoutParams getItemLayoutParams() {
		LayoutParams itemParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The margin is split above and below, so adjacent rows end up a full mItemMargin apart.
		itemParams.bottomMargin = mItemMargin / 2;
		itemParams.topMargin = mItemMargin / 2;
		return itemParams;
	}

	private void clearUi() {
		// Resetting mRow makes the next addItemView open a fresh row instead of adding to a
		// removed one.
		removeAllViews();
		mRow = null;
	}

	private void addItemView(View itemView, ViewGroup.LayoutParams chipLayoutParams,
			boolean newLine, int position, Boolean animate) {
		// create new row for new line
		if (mRow == null || newLine) {
			mRow = new LinearLayout(getContext());
			mRow.setGravity(Gravity.CENTER);
			mRow.setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			mRow.setLayoutParams(params);
			addView(mRow);
		}
		mRow.addView(itemView, chipLayoutParams);

		//animate in views
        if (animate) {
            animateItemView(itemView, position);
        }
	}

    private StateListDrawable getSelector(Tag item) {
        return item.isSelected ? getSelectorSelected() : getSelectorNormal();
    }

    private int getTextColor(Tag item) {
        return item.isSelected ? mSelectedTextColor : mTextColor;
    }

	/*************************************************************
	 * NORMAL STATE
	 *************************************************************/
	private StateListDrawable getSelectorNormal() {
		// Unselected chips are unfilled at rest and filled with the pressed colour only while
		// touched. The pressed entry must be added first: a StateListDrawable uses the first
		// matching entry, and the empty state set matches every state.
		StateListDrawable states = new StateListDrawable();

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(mLayoutBackgroundColorPressed));
        gradientDrawable.setCornerRadius(mRadius);

        // Pressed drawable
        states.addState(new int[] { android.R.attr.state_pressed },
                gradientDrawable);

        // Normal drawable
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setCornerRadius(mRadius);

        states.addState(new int[] { },
                gradientDrawable2);

		return states;
	}

	/*************************************************************
	 * SELECTED STATE
	 *************************************************************/
	private StateListDrawable getSelectorSelected() {
		// The inverse of getSelectorNormal: filled with the pressed colour at rest and unfilled
		// while touched, with the same ordering of entries.
		StateListDrawable states = new StateListDrawable();

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(mRadius);

        // Pressed drawable
        states.addState(new int[] { android.R.attr.state_pressed },
                gradientDrawable);

        // Normal drawable
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(getResources().getColor(mLayoutBackgroundColorPressed));
        gradientDrawable2.setCornerRadius(mRadius);

        states.addState(new int[] { },
                gradientDrawable2);
		return states;
	}

	public List<Tag> getItems() {
        return mItems;
	}

	public void setItems(List<Tag> items) {
		// Keeps the caller's list itself, so clearItems empties that same list; nothing is redrawn
		// until drawItemView.
		mItems = items;
	}

	public void clearItems() {
		mItems.clear();
	}

	public void setOnItemClickListener(final OnItemClickListener clickListener) {
		mClickListener = clickListener;
	}

    private boolean isJellyBeanAndAbove() {
       // View.setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
       return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private void animateView(final View view) {
        view.setScaleY(1);
        view.setScaleX(1);

        // setStartDelay(0) is needed because a view's animator keeps the start delay left by
        // animateItemView's entrance animation.
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).setStartDelay(0).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chains the shrink back to normal size, giving a 200 ms bounce in total.
                reverseAnimation(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();

    }

    private void reverseAnimation(View view) {
        view.setScaleY(1.2f);
        view.setScaleX(1.2f);

        // Clearing the listener is required: the animator keeps its listener, so otherwise the end
        // of this animation would call reverseAnimation again without end.
        view.animate().scaleX(1f).scaleY(1f).setDuration(100).setListener(null).start();
    }

    private void animateItemView(View itemView, int viewIndex) {
        int startDelay = 600;
        // Staggers chips 30 ms apart after a 600 ms wait; e.g. the chip at index 4 starts at 720
        // ms.
        startDelay += viewIndex * 30;

        itemView.setScaleY(0);
        itemView.setScaleX(0);
        // Clearing the listener keeps a leftover bounce listener from firing when this entrance
        // ends.
        itemView.animate().scaleY(1f).scaleX(1f).setDuration(200).setInterpolator(new DecelerateInterpolator()).setListener(null).setStartDelay(startDelay).start();
    }
}
