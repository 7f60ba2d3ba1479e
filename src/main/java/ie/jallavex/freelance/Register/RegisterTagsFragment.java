/*
 * Last registration step, where the user picks skill tags within the sector chosen on the previous
 * screen and saves them. A child tag picker is created once and kept by tag across view
 * recreation, and the next button reads its selection. Next posts the tag ids and sector id,
 * persists the returned user, and opens the completion screen. The save spinner's visibility
 * doubles as an in-flight flag that blocks repeated sends.
 */
package ie.jallavex.freelance.Register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import ie.jallavex.freelance.Common.Alert;
import ie.jallavex.freelance.Components.TagSelectFragment;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Sector;
import ie.jallavex.freelance.SDK.Models.Tag;
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.UI.AvenirButton;
import ie.jallavex.freelance.UI.AvenirTextView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterTagsFragment extends Fragment {

    /**
     * Tag under which the child picker is added and later found again, so it is not added twice.
     */
    private static String TAG_SELECT_TAG_FRAGMENT = "tagSelectionTag";
    private static String USERPARAM = "user";
    private static String SECTOR= "sector";

    /**
     * Both come from the arguments Bundle; user is read in onCreate and sector in onCreateView.
     */
    private User user;
    private Sector sector;

    /**
     * Assigned in onCreateView from either a new picker or the one the child manager already
     * holds.
     */
    TagSelectFragment tagSelectFragment;

    @Bind(R.id.register_tags_title_text_view) AvenirTextView titleTextView;
    @Bind(R.id.register_tags_next_button) AvenirButton nextButton;
    @Bind(R.id.register_tags_save_progress_bar) ProgressBar saveProgressBar;

    public RegisterTagsFragment() {

    }

    /**
     * Both values go into the arguments Bundle as Serializable under the keys above, so they come
     * back when the fragment is recreated.
     */
    public static RegisterTagsFragment newInstance(User user, Sector sector) {
        RegisterTagsFragment fragment = new RegisterTagsFragment();
        Bundle args = new Bundle();
        args.putSerializable(USERPARAM, user);
        args.putSerializable(SECTOR, sector);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the user is stored here; no sector argument is put in the Bundle.
     */
    public static RegisterTagsFragment newInstance(User user) {
        RegisterTagsFragment fragment = new RegisterTagsFragment();
        Bundle args = new Bundle();
        args.putSerializable(USERPARAM, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (User)getArguments().getSerializable(USERPARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_tags, container, false);
        // After recreation the child manager may already hold the picker, and a second one added
        // to the same container would duplicate it.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG_SELECT_TAG_FRAGMENT);
        sector = (Sector)getArguments().getSerializable(SECTOR);

        if (fragment == null) {
            // The picker starts with an empty tag list in edit mode and is scoped to the chosen
            // sector's id.
            tagSelectFragment = TagSelectFragment.newInstance(new ArrayList<Tag>(), TagSelectFragment.Mode.EDIT, true, sector.getSectorId(), 3);
            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            tx.add(R.id.register_tags_tag_fragment_container, tagSelectFragment, TAG_SELECT_TAG_FRAGMENT);
            tx.commit();
        } else {
            tagSelectFragment = (TagSelectFragment)fragment;
        }

        // Binding comes after the child setup but must precede the listener and title code below,
        // which use the bound fields.
        ButterKnife.bind(this, view);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPressed();
            }
        });

        // The title changes only when the user has a non-empty first name; otherwise it keeps the
        // text from the layout.
        String firstName = user.getFirstName();
        if (!firstName.equalsIgnoreCase("")) {
            firstName = user.getFirstName();
            titleTextView.setText("One last thing, what do you do?");
        }

        return view;
    }

    private void nextPressed() {
        // A save already under way (its spinner showing) is not sent twice.
        if (saveProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        // The selection lives in the child picker, so it is read fresh on every press, including
        // retries.
        ArrayList<Tag> tags = tagSelectFragment.getSelectedTags();

        // A null or empty selection sends nothing and only shows a toast.
        if (tags != null && !tags.isEmpty()) {

            // Save the skill tags
            ArrayList<Integer> tagIds = new ArrayList<>();

            // For selected tags with ids 4 and 9, tagIds becomes [4, 9], and the map passed to
            // updateUserTags holds tagIds and the sector's id.
            for (Tag tag : tags) {
                tagIds.add(tag.getTagId());
            }

            HashMap<String, Object> json = new HashMap<>();
            json.put("tagIds", tagIds);
            json.put("sector", sector.getSectorId());

           // Shown before the call is queued, so the guard at the top of this method rejects taps
           // until a callback hides it again.
           saveProgressBar.setVisibility(View.VISIBLE);
            APIManager.get().updateUserTags(user.getUserId(), json).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    // Both callbacks hide the spinner first, so a retry can get past the guard.
                    saveProgressBar.setVisibility(View.GONE);
                    // Only a 200 with a body counts as success; the returned user is given the
                    // chosen sector before saveUser persists it.
                    if (response.code() == 200 && response.body() != null) {
                        response.body().setSector(sector);
                        response.body().saveUser();
                        // A screen left while the save was under way opens nothing.
                        if (isAdded()) {
                            nextSuccess();
                        }
                    } else {
                        // The retry runnable calls nextPressed again, which re-reads the selection
                        // and re-sends.
                        Alert.handleAPIError(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                nextPressed();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    saveProgressBar.setVisibility(View.GONE);
                    Alert.handleAPIError(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            nextPressed();
                        }
                    });
                }
            });
        } else {
            Alert.toast("Please select at least one skill");
        }
    }

    /**
     * The completion screen is added over android.R.id.content on top of this one rather than
     * replacing it, so back returns here; this fragment is set as its target with request code 0.
     */
    private void nextSuccess() {
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        RegisterCompleteFragment registerCompleteFragment = RegisterCompleteFragment.newInstance();
        registerCompleteFragment.setTargetFragment(this, 0);
        tx.add(android.R.id.content, registerCompleteFragment);
        tx.addToBackStack("");
        tx.commit();
    }
}
