/*
 * Shows a user's profile: contact details, photo, sector, description, tags, two-week availability
 * and previous jobs. In EDIT mode it also lets jobs be edited or deleted. newInstance builds it
 * with either a full User, which is drawn at once and then refreshed, or only an id, which is
 * drawn when the fetch returns. getUser keeps a single request in flight, and setupForUser copies
 * a loaded User into the views and into the shared JobAdapter. While resumed, two local broadcasts
 * open the edit-profile and create-job screens. These screens are placed over the content area
 * with this fragment as their target, and job changes from them or from deletes flow into the
 * adapter.
 */
package ie.jallavex.freelance.Profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.stfalcon.frescoimageviewer.ImageViewer;

import ie.jallavex.freelance.Common.Alert;
import ie.jallavex.freelance.Components.CalendarFragment;
import ie.jallavex.freelance.Components.TagListView;
import ie.jallavex.freelance.Components.TagSelectFragment;
import ie.jallavex.freelance.Components.TwoWeekCalendarView;
import ie.jallavex.freelance.Profile.Job.CreateJob;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Job;
import ie.jallavex.freelance.SDK.Models.Tag;
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.UI.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDetail extends Fragment implements
        CalendarFragment.CalendarFragmentListener,
        TagSelectFragment.TagSelectionFragmentListener,
        UpdateUserFragment.UpdateUserFragmentListener,
        CreateJob.OnCreateJobListener,
        JobAdapter.JobAdapterEditListener {

    /**
     * These fields are filled by ButterKnife.bind in onCreateView through the generated binder, so
     * none may be used before the view exists.
     */
    @Bind(R.id.user_detail_name_text_view)
    TextView nameTextView;
    @Bind(R.id.user_detail_email_text_view)
    TextView emailTextView;

    @Bind(R.id.user_detail_phone_text_view)
    TextView phoneTextView;

    @Bind(R.id.user_detail_website_text_view)
    TextView websiteTextView;

    @Bind(R.id.user_detail_image_view)
    SimpleDraweeView userImageView;

    @Bind(R.id.user_detail_description_view)
    TextView userDescriptionTextView;

    @Bind(R.id.user_detail_upcoming_availability_text_view)
    TextView upcomingAvailabilityTextView;

    @Bind(R.id.user_detail_two_week_calendar)
    TwoWeekCalendarView twoWeekCalendarView;

    @Bind(R.id.user_detail_recycler_view)
    RecyclerView recyclerView;

    @Bind(R.id.user_detail_previous_work_text_view)
    TextView previousWorkTextView;

    @Bind(R.id.user_detail_tag_list)
    TagListView tagListView;

    @Bind(R.id.user_detail_nested_scroll_view)
    NestedScrollView scrollview;

    @Bind(R.id.user_sector_text_view)
    TextView sectorTextView;


    /**
     * The newest getUser request. It is cancelled before a new one starts and in onDestroy.
     */
    private Call getUserCall;
    /**
     * Null until set from the arguments or from a fetch; the tag and image click handlers check it
     * for that reason.
     */
    private User user;
    /**
     * Set only when the arguments carry a nonzero id.
     */
    private Integer userId;

    private Mode mode;

    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause.
     */
    BroadcastReceiver editUserReceiver;
    BroadcastReceiver addJobReceiver;

    /**
     * Created with this fragment as edit listener and an empty list that setupForUser and the job
     * callbacks fill.
     */
    private JobAdapter jobAdapter = new JobAdapter(this, new ArrayList<Job>());

    private static final String USER_ID_PARAM = "user_detail_user_id_param";
    private static final String USER_PARAM = "user_detail_param";
    private static final String MODE = "mode";
    private static final String TAG = UserDetail.class.getSimpleName();

    public enum Mode {VIEW, EDIT}

    /**
     * The User goes into the arguments as a Serializable, and mode is stored alongside.
     */
    public static UserDetail newInstance(User user, Mode mode) {
        UserDetail userDetail = new UserDetail();
        Bundle args = new Bundle();
        args.putSerializable(MODE, mode);
        args.putSerializable(USER_PARAM, user);
        userDetail.setArguments(args);
        return userDetail;
    }

    /**
     * An id of 0 is treated as no id, because onCreateView ignores it.
     */
    public static UserDetail newInstance(int userId, Mode mode) {
        UserDetail userDetail = new UserDetail();
        Bundle args = new Bundle();
        args.putInt(USER_ID_PARAM, userId);
        args.putSerializable(MODE, mode);
        userDetail.setArguments(args);
        return userDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_detail, container, false);
        ButterKnife.bind(this, view);

        // Both factories store a mode, so a fragment made through newInstance always has one here.
        mode = (Mode) getArguments().getSerializable(MODE);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            User user = (User) bundle.getSerializable(USER_PARAM);
            // getInt returns 0 when the key is absent, so an instance built from a User leaves
            // userId null.
            Integer userId = bundle.getInt(USER_ID_PARAM);
            if (user != null) {
                this.user = user;
            }
            if (userId != 0) {
                this.userId = userId;
            }
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        tagListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to show until a user opened by id has loaded.
                if (user == null) {
                    return;
                }
                FragmentTransaction tx = getFragmentManager().beginTransaction();
                // Opens the tag list read-only with a copy of the user's tags.
                TagSelectFragment tagSelectFragment = TagSelectFragment.newInstance(
                        new ArrayList<>(user.getTags()),
                        TagSelectFragment.Mode.VIEW, false, 0, 0);
                tagSelectFragment.setTargetFragment(UserDetail.this, 0);
                tagSelectFragment.show(tx, "");
            }
        });

        // Availability starts hidden and is shown below only when the profile belongs to the
        // signed-in user.
        twoWeekCalendarView.setVisibility(View.GONE);
        upcomingAvailabilityTextView.setVisibility(View.GONE);

        twoWeekCalendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction tx = getFragmentManager().beginTransaction();
                // Opens the user's calendar dates read-only.
                CalendarFragment calFrag = CalendarFragment.newInstance(user.getCalendarDates(), CalendarFragment.Mode.VIEW);
                calFrag.setTargetFragment(UserDetail.this, 0);
                calFrag.show(tx, "");
            }
        });


        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        // Turning off nested scrolling lets the job list scroll with the enclosing
        // NestedScrollView instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(jobAdapter);

        editUserReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                editUserPressed();
            }
        };

        addJobReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                createJobPressed();
            }
        };

        // Edit buttons are shown on job rows only in EDIT mode.
        if (mode == Mode.EDIT) {
            jobAdapter.setIncludeEdit(true);
        }

        // With a full User the screen is drawn immediately and a fresh copy is fetched. With only
        // an id, the screen stays empty until the fetch succeeds.
        if (user != null) {
            // Own-profile check against the signed-in user's id decides whether availability is
            // shown.
            if (User.getInstance().getUserId() == user.getUserId()) {
                twoWeekCalendarView.setVisibility(View.VISIBLE);
                upcomingAvailabilityTextView.setVisibility(View.VISIBLE);
            }
            this.setupForUser(user);
            this.getUser(user.getUserId());
        } else if (userId != null) {
            if (User.getInstance().getUserId() == userId) {
                twoWeekCalendarView.setVisibility(View.VISIBLE);
                upcomingAvailabilityTextView.setVisibility(View.VISIBLE);
            }
            this.getUser(userId);
        } else {
            // With neither a user nor an id, this is only logged and the views stay unfilled.
            Log.d(TAG, "We fooked son");
        }
        return view;
    }

    @Override
    public void onPause() {
        // Unregistering here, matching registration in onResume, means the broadcasts act only
        // while this fragment is resumed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(editUserReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(addJobReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These action strings must match the ones sent by whoever broadcasts the button presses.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(editUserReceiver,
                new IntentFilter("FabEditUserPressed"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(addJobReceiver,
                new IntentFilter("FabAddJobPressed"));

        // Refreshes on every resume once a user is known. getUser cancels the request started in
        // onCreateView, so only the newest response is applied.
        if (this.user != null) {
            this.getUser(this.user.getUserId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the callback from touching views after destruction; onFailure ignores
        // cancelled calls.
        if (this.getUserCall != null) {
            this.getUserCall.cancel();
        }
    }

    /**
     * Cancelling the previous call first means a cancelled request reaches onFailure, which
     * ignores it, so only the latest request can update the screen.
     */
    private void getUser(final int userId) {
        if (getUserCall != null) {
            getUserCall.cancel();
        }
        getUserCall = APIManager.get().getUser(userId);
        getUserCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Only status 200 with a body counts as success. Anything else shows an API error
                // alert whose retry action calls getUser again with the same id.
                if (response.code() == 200 && response.body() != null) {
                    user = response.body();
                    // When the loaded profile is the signed-in user's, it is also saved through
                    // saveUser.
                    if (user.getUserId() == User.getInstance().getUserId()) {
                        user.saveUser();
                    }
                    setupForUser(user);
                } else {
                    Alert.handleAPIError(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            getUser(userId);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Calls cancelled by getUser or onDestroy end here and are skipped without an
                // alert.
                if (!call.isCanceled()) {
                    Alert.handleAPIError(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            getUser(userId);
                        }
                    });
                }
            }
        });
    }

    private void setupForUser(User user) {

        this.phoneTextView.setText(user.getPhone());
        this.emailTextView.setText(user.getEmail());
        this.nameTextView.setText(user.getName());
        this.websiteTextView.setText(user.getWebsite());

        // Link colour is set to white for the spans Linkify adds below.
        websiteTextView.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.white));
        phoneTextView.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.white));
        emailTextView.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.white));

        // Each field is scanned only for its own kind of link: web URLs, phone numbers or email
        // addresses.
        Linkify.addLinks(websiteTextView, Linkify.WEB_URLS);
        Linkify.addLinks(phoneTextView, Linkify.PHONE_NUMBERS);
        Linkify.addLinks(emailTextView, Linkify.EMAIL_ADDRESSES);

        if (user.getProfilePhoto() != null) {
            Uri uri = Uri.parse(user.getProfilePhoto());
            userImageView.setImageURI(uri);
        } else {
            userImageView.setImageURI("");
        }

        // Without a sector, the text view keeps whatever it showed before.
        if (user.getSector() != null) {
            sectorTextView.setText(user.getSector().getName());
        }

        this.userDescriptionTextView.setText(user.getUserDescription());

        // Jobs are merged into the adapter rather than replacing its list; ones already present by
        // equals are skipped. The previous-work heading shows only when there are jobs.
        if (user.getJobs() != null && !user.getJobs().isEmpty()) {
            ((JobAdapter) recyclerView.getAdapter()).addJobs(user.getJobs());
            previousWorkTextView.setVisibility(View.VISIBLE);
        } else {
            previousWorkTextView.setVisibility(View.GONE);
        }

        this.twoWeekCalendarView.updateAvailabilityCalendar(user.getAvailabilityOverNextTwoWeeks());
        this.tagListView.setupForTags(user.getTags());

    }

    /* CalendarFragmentListener */

    @Override
    public void onCalendarDidSelectBusyDates(ArrayList<Date> busyDays) {
        // The calendar is opened in VIEW mode here, and a selection is only logged.
        Log.d(TAG, "Busy Dates: " + busyDays.toString());
    }

    /* TagSelectionFragmentListener */

    @Override
    public void onTagSelectionDidSelectTags(ArrayList<Tag> newTags) {
        // Tags are opened in VIEW mode here, and a selection is only logged.
        Log.d(TAG, "Tags: " + newTags.toString());
    }

    /* UpdateUserFragmentListener */

    @Override
    public void onUpdateUserDidComplete(User user) {
        // Replaces the held user with the updated one and redraws every field from it.
        this.user = user;
        this.setupForUser(user);
    }

    public void createJobPressed() {
        // The job form is added over the whole content area with a back-stack entry, so Back
        // closes it. This fragment is set as its target so the form can reach it.
        CreateJob createJob = CreateJob.newInstance();
        createJob.setTargetFragment(this, 0);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(android.R.id.content, createJob);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void editUserPressed() {
        // The profile form is opened the same way as the job form: over the content area, on the
        // back stack, with this fragment as target.
        UpdateUserFragment updateUserFragment = UpdateUserFragment.newInstance();
        updateUserFragment.setTargetFragment(this, 0);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.add(android.R.id.content, updateUserFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);

        transaction.commit();
    }

    public void editJob(Job job) {
        // Same as createJobPressed, but the form starts from the given job.
        CreateJob createJob = CreateJob.newInstance(job);
        createJob.setTargetFragment(this, 0);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(android.R.id.content, createJob);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void deleteJob(final Job job) {
        // Only status 200 counts as success, and the row is removed only after the server
        // confirms. Failures show an API error alert whose retry action deletes the same job
        // again.
        APIManager.get().deleteJob(job.getJobId()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() != 200) {
                    Alert.handleAPIError(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            deleteJob(job);
                        }
                    });
                } else {
                    // removeJob matches by equals, so this only works when the job object is the
                    // one held by the adapter.
                    jobAdapter.removeJob(job);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Alert.handleAPIError(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        deleteJob(job);
                    }
                });
            }
        });
    }

    /* OnCreateJobListener */

    @Override
    public void onJobCreated(Job job) {
        // Inserted at the top, then addItem's orderJobs moves it to its place by start date.
        jobAdapter.addItem(0, job);
    }

    @Override
    public void onJobEdited(Job job) {
        // replaceJob finds the old entry by job id, so the edited copy needs the same id.
        jobAdapter.replaceJob(job);
    }

    /* JobAdapterEditListener */

    @Override
    public void onJobAdapterDidEditJob(final Job job) {
        // Only EDIT mode reacts. The dialog offers Edit, Cancel and Delete, and Delete calls the
        // server straight away without asking again.
        if (this.mode == Mode.EDIT) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Edit");
            builder.setPositiveButton("Edit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    editJob(job);
                }
            });
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    deleteJob(job);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @OnClick(R.id.user_detail_image_view)
    public void didSelectUserImage() {
        // Opens a full-screen viewer holding the single profile photo. Without a photo, or before
        // a user opened by id has loaded, nothing happens.
        if (this.user != null && this.user.getProfilePhoto() != null) {
            ArrayList<String> images = new ArrayList<>();
            images.add(this.user.getProfilePhoto());
            new ImageViewer.Builder(getContext(), images)
                    .setStartPosition(0)
                    .show();
        }
    }
}
