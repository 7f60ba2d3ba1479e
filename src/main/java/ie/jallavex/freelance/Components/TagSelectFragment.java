/*
 * Shows tags in a CollectionPicker in one of two modes: read-only for a given tag list, or
 * editable over every tag of a sector with a search filter. newInstance packs the tags, mode,
 * colour flag, sector id and selection limit into arguments, which onCreate and onCreateView
 * unpack. setupForTags then marks the passed tags as checked and hands the list to the picker. In
 * edit mode, the done button reports the checked tags to the target fragment if it implements
 * TagSelectionFragmentListener, then dismisses the dialog. When embedded rather than shown as a
 * dialog, the button is hidden and the background is made transparent.
 */
package ie.jallavex.freelance.Components;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import ie.jallavex.freelance.Components.CollectionPicker.CollectionPicker;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Managers.TagManager;
import ie.jallavex.freelance.SDK.Models.Tag;
import ie.jallavex.freelance.UI.AvenirButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class TagSelectFragment extends DialogFragment {
    /**
     * Tags given by the caller: in view mode they are drawn directly, and in edit mode they decide
     * which loaded tags start checked.
     */
    ArrayList<Tag> passedTags;
    /**
     * Full unfiltered list that the search box filters; setupForTags replaces it.
     */
    ArrayList<Tag> allTags = new ArrayList<>();

    private TagSelectionFragmentListener mListener;

    @Bind(R.id.tag_selection_collection_picker)
    CollectionPicker picker;

    @Bind(R.id.tag_selection_done_button)
    AvenirButton button;

    @Bind(R.id.tag_selection_serach_view)
    SearchView searchView;

    @Bind(R.id.tag_selection_base_frame_layout)
    FrameLayout baseLayout;

    private static String SECTOR = "sector";
    private static String LIMIT = "limit";

    Boolean whiteColor = false;

    int sectorId;
    int selectLimit;

    Mode mode = Mode.VIEW;

    public enum Mode {
        VIEW, EDIT;
    };

    /**
     * Use this factory method to create a new instance of this fragment
     *
     * @return A new instance of fragment TagSelectFragment.
     */
    public static TagSelectFragment newInstance(ArrayList<Tag> tags, Mode mode, Boolean whiteColor, int sectorId, int selectLimit) {
        TagSelectFragment fragment = new TagSelectFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("currentTags", tags);
        // Mode travels as its ordinal and is decoded with Mode.values(), so reordering the enum
        // constants changes what stored arguments mean.
        args.putInt("mode", mode.ordinal());
        args.putInt(SECTOR, sectorId);
        args.putInt(LIMIT, selectLimit);
        args.putBoolean("whiteColor", whiteColor);
        fragment.setArguments(args);
        return fragment;
    }

    public TagSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ArrayList<Tag> tags = getArguments().getParcelableArrayList("currentTags");
            mode = Mode.values()[getArguments().getInt("mode")];
            whiteColor = getArguments().getBoolean("whiteColor", false);

            passedTags = tags;
            sectorId = getArguments().getInt(SECTOR);
            selectLimit = getArguments().getInt(LIMIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tag_select, container, false);
        ButterKnife.bind(this, view);

        sectorId = getArguments().getInt(SECTOR);
        // The limit goes straight onto the picker, which enforces it on clicks.
        picker.selectLimit = getArguments().getInt(LIMIT);

        // getDialog returns null when the fragment is embedded in a layout instead of shown as a
        // dialog, so there is no dialog to title or dismiss.
        if (getDialog() != null) {
            getDialog().setTitle("Skills");
        } else {
            baseLayout.setBackgroundColor(Color.TRANSPARENT);
            button.setVisibility(View.GONE);
        }

        // These overrides must come before drawing, since the picker resolves its colour and
        // drawable ids only when it builds chips.
        if (whiteColor) {
            picker.mTextColor = R.color.white;
            picker.mSelectedTextColor = R.color.primaryTextColor;
            picker.mLayoutBackgroundColorNormal = R.color.transparent;
            picker.mLayoutBackgroundColorPressed = R.color.white;
            picker.mTagBackgroundDrawable = R.drawable.tag_view_white;
        }

        switch (mode) {
            case VIEW:
                searchView.setVisibility(View.GONE);
                setupForTags(passedTags, true);
                // Set after setupForTags, but the picker draws nothing until its first layout,
                // which comes after this method returns, so the chips are still built without
                // click listeners.
                picker.simplifiedTags = true;
                break;
            case EDIT:
                // In edit mode the picker is filled from TagManager's callback rather than from
                // passedTags.
                getAllTags(sectorId);
                picker.simplifiedTags = false;
                break;
        }

        if (getDialog() != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == Mode.EDIT) {
                        if (mListener != null) {
                            // A copy of the checked values is sent, so the listener's list does
                            // not follow later toggles.
                            mListener.onTagSelectionDidSelectTags(new ArrayList<>(picker.getCheckedItems().values()));
                        }
                    }
                    getDialog().dismiss();
                }
            });
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the collapsed search view so typing can begin.
                searchView.setIconified(false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Returning true marks the submit as handled after hiding the keyboard; the list
                // already follows each keystroke.
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<Tag> newTags = new ArrayList<>();
                for (Tag tag : allTags) {
                    if (tag.getName() != null) {
                        // Case-insensitive substring match, so "des" keeps "Design". An empty
                        // query keeps every tag that has a name, and tags with a null name never
                        // match.
                        if (tag.getName().toLowerCase().contains(newText.toLowerCase())) {
                            newTags.add(tag);
                        }
                    }
                }
                // Only the item list changes; the picker's checked map is kept, so drawItemView
                // re-marks chosen tags and the selection survives filtering.
                picker.setItems(newTags);
                picker.drawItemView(false);
                return true;
            }
        });

        return view;
    }

    public ArrayList<Tag> getSelectedTags() {
        return new ArrayList<>(picker.getCheckedItems().values());
    }

    private void getAllTags(int sectorId) {
        // Read before the request, so the chips animate in only if the manager reported that
        // loading was needed.
        final Boolean animate = TagManager.getInstance().needsLoading();
        TagManager.getInstance().getTags(sectorId, new TagManager.TagManagerResponse() {
            @Override
            public void onLoadTags(ArrayList<Tag> tags) {
                setupForTags(tags, animate);
            }
        });
    }

    private void setupForTags(List<Tag> tags, Boolean initialLoad) {
        ArrayList<Tag> items = new ArrayList<>();
        HashMap<Integer, Tag> mCheckedItems = new HashMap<>();
        for (Tag tag : tags) {
            // Membership uses Tag's equals. In view mode nothing is checked and every flag is
            // cleared, so all read-only chips look unselected.
            if (passedTags.contains(tag) && this.mode == Mode.EDIT) {
                tag.isSelected = true;
                mCheckedItems.put(tag.getTagId(), tag);
            } else {
                tag.isSelected = false;
            }
            items.add(tag);
        }
        // A fresh list and map replace the picker's previous ones, discarding any selection made
        // before this call.
        allTags = items;
        picker.setCheckedItems(mCheckedItems);
        picker.setItems(items);
        picker.drawItemView(initialLoad);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener must be the target fragment; otherwise it stays null and the done button
        // only dismisses.
        if (getTargetFragment() instanceof TagSelectionFragmentListener) {
            mListener = (TagSelectionFragmentListener) getTargetFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the target fragment to receive the selected tags.
     */
    public interface TagSelectionFragmentListener {
        /**
         * Receives a copy of the checked tags when the done button is pressed in edit mode.
         */
        void onTagSelectionDidSelectTags(ArrayList<Tag> selectedTags);
    }

}
