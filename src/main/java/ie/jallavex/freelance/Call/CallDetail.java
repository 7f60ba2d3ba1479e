/*
 * Shows one call as a fragment, in one of two forms chosen by comparing the signed-in user's id
 * with the call owner's: an owner view with applicants, edit and delete, or a user view with apply
 * or unapply and an availability mark. Whatever the arguments hold, onCreateView fetches the call
 * by id through APIManager, so the model passed in is never displayed directly; setupCall fills
 * the view fields bound by ButterKnife and branches. Edits come back through
 * onCreateCallDidComplete and rebuild the screen, and edits and deletions are reported to a target
 * fragment implementing CallDetailFragmentListener. Failed requests go to Alert.handleAPIError
 * with a runnable that repeats them.
 */
package ie.jallavex.freelance.Call;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ie.jallavex.freelance.App;
import ie.jallavex.freelance.Common.Alert;
import ie.jallavex.freelance.Components.TagListView;
import ie.jallavex.freelance.MyCalls.CreateCallFragment;
import ie.jallavex.freelance.Profile.UserDetail;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Call;
import ie.jallavex.freelance.SDK.Models.Tag;
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.Users.CallApplicants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.joda.time.LocalDate;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CallDetail#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CallDetail extends Fragment implements CreateCallFragment.CreateCallFragmentListener {

    private static final String TAG = CallDetail.class.getSimpleName();

    @Bind(R.id.call_detail_date_and_location_text_view)
    TextView callDateAndLocation;
    @Bind(R.id.call_detail_description_text_view)
    TextView callDescription;
    @Bind(R.id.call_detail_user_name_text_view)
    TextView callUserName;
    @Bind(R.id.call_detail_title_text_view)
    TextView callTitleTextView;
    @Bind(R.id.call_detail_image_view)
    CircleImageView callImageView;
    @Bind(R.id.call_detail_action_button)
    Button callApplyButton;
    @Bind(R.id.call_detail_edit_button)
    Button callEditButton;
    @Bind(R.id.call_detail_user_info_linear_layout)
    LinearLayout callUserInfoLinearLayout;
    @Bind(R.id.call_detail_owner_linear_layout)
    LinearLayout callOwnerLinearLayout;
    @Bind(R.id.call_detail_applicants_linear_layout)
    LinearLayout callApplicantsLinearLayout;
    /**
     * Template applicant image: it stays in the applicants row, its layout params size every added
     * applicant image, and its position marks where images from an earlier fill end.
     */
    @Bind(R.id.call_detail_applicant_image_view)
    CircleImageView applicantImageView;
    /**
     * Made visible only when more applicants exist than fit in the row; it holds a "+n" count.
     */
    @Bind(R.id.call_detail_more_applicant_count_text_view)
    TextView moreApplicantCountTextView;
    @Bind(R.id.call_detail_tag_list_view)
    TagListView tagListView;
    /**
     * Declared as plain View because only its visibility is changed.
     */
    @Bind(R.id.call_detail_line_split_for_applicants)
    View applicantsDivider;
    @Bind(R.id.call_detail_applicants_text_view)
    View applicantsTextView;
    @Bind(R.id.call_detail_you_applied_text_view)
    TextView callYouAppliedTextView;
    @Bind(R.id.call_detail_tick_image_view)
    ImageView tickImageView;
    @Bind(R.id.call_detail_delete_button)
    Button callDeleteButton;
    /**
     * Shown during the initial fetch and during apply or unapply requests, and hidden again in
     * their callbacks.
     */
    @Bind(R.id.call_detail_progress_view)
    ProgressBar progressView;
    @Bind(R.id.call_detail_main_linear_layout)
    LinearLayout mainLinearLayout;
    @Bind(R.id.call_detail_for_text_view)
    TextView callForTextView;
    @Bind(R.id.call_for_linear_layout)
    LinearLayout callForLinearLayout;
    @Bind(R.id.call_detail_production_name_text_view)
    TextView callOnBehalfOftextView;
    @Bind(R.id.call_on_behalf_of_linear_layout)
    LinearLayout onBehalfOfLinearLayout;
    @Bind(R.id.call_detail_sector_text_view)
    TextView sectorTextView;

    /**
     * Set by setupCall to the call most recently rendered.
     */
    private Call call;
    /**
     * The target fragment, if it implements the listener; it is set in onAttach and cleared in
     * onDetach, so every use checks for null.
     */
    private CallDetailFragmentListener mListener;

    /**
     * The system recreates fragments through this constructor, so any input must come through the
     * arguments set by newInstance.
     */
    public CallDetail() {
        // Required empty public constructor
    }

    /**
     * The model stored here is used only for its owner check and its id; onCreateView refetches
     * the call, so the screen shows the server's copy.
     */
    public static CallDetail newInstance(Call call) {
        CallDetail fragment = new CallDetail();
        Bundle args = new Bundle();
        args.putSerializable("call", call);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Id-only form: the content stays hidden behind the progress bar until the fetch returns.
     */
    public static CallDetail newInstance(int callId) {
        CallDetail fragment = new CallDetail();
        Bundle args = new Bundle();
        args.putInt("callId", callId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_call_detail, container, false);
        // Binding must happen before any bound field is touched, including the visibility changes
        // below.
        ButterKnife.bind(this, view);

        // Get the bundle info
        Bundle bundle = this.getArguments();

        // Check we have a ID ot a call model
        if (bundle.containsKey("callId"))
        {
            final int callId = bundle.getInt("callId");
            mainLinearLayout.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
            refreshCall(callId);
        }
        else
        {
            // Arguments without "callId" are taken to hold a serialised Call under "call"; the
            // newInstance factories always set one of the two.
            Call call = (Call) bundle.getSerializable("call");

            // Only an owner's screen is hidden behind the progress bar while refetching; a call
            // without an owner skips this check, and other users keep the layout's own visibility
            // until setupCall runs.
            if (call.getOwner() != null) {
                Boolean isOwner = User.getInstance().getUserId() == call.getOwner().getUserId();
                if (isOwner) {
                    mainLinearLayout.setVisibility(View.INVISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            // refetch the call from the server
            refreshCall(call.getCallId());

        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the target fragment is checked, not the activity, so a CallDetail shown without
        // setTargetFragment reports nothing.
        if (getTargetFragment() instanceof CallDetailFragmentListener) {
            mListener = (CallDetailFragmentListener) getTargetFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Fetches the call by id and passes a 200 response with a body to setupCall. Any other status,
     * or an empty body, is routed into onFailure, so both paths hide the progress bar and raise
     * the same alert, whose retry runnable calls this method again with the same id.
     */
    private void refreshCall(final int callId) {

        APIManager.get().getCall(callId).enqueue(new Callback<Call>() {
            @Override
            public void onResponse(retrofit2.Call<Call> call, Response<Call> response) {
                progressView.setVisibility(View.GONE);
                if (response.code() == 200 && response.body() != null) {
                    setupCall(response.body());
                } else {
                    // onFailure does not read its arguments, so passing nulls is enough to reuse
                    // its alert and retry.
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Call> call, Throwable t) {
                progressView.setVisibility(View.GONE);
                Alert.handleAPIError(getActivity(), "Failed to get call information", new Runnable() {
                    @Override
                    public void run() {
                        // retry logic
                        refreshCall(callId);
                    }
                });
            }
        });
    }

    /**
     * Renders the call both after the fetch and after an edit. It shows the content, keeps the
     * call, then picks the owner or user form. The call must have a non-null sector and owner, as
     * both are dereferenced here.
     */
    private void setupCall(Call call) {

        mainLinearLayout.setVisibility(View.VISIBLE);

        this.call = call;

        sectorTextView.setText(call.getSector().getName());

        Boolean isOwner = User.getInstance().getUserId() == call.getOwner().getUserId();
        if (isOwner) {
            setupCallForOwner(call);
        } else {
            setupCallForUser(call);
        }
    }

    private void setupCallForOwner(final Call call) {

        // Both ways, as an edit rebuilds the screen from the edited call.
        onBehalfOfLinearLayout.setVisibility(call.isHideProductionCompanyDetails() ? View.GONE : View.VISIBLE);
        callForLinearLayout.setVisibility(call.isHideProductionDetails() ? View.GONE : View.VISIBLE);


        // TagListView takes a list, so the single role tag is wrapped in a one-element list.
        ArrayList<Tag> role = new ArrayList<>();
        role.add(call.getRole());
        tagListView.setupForTags(role);
        // The owner sees the owner panel with edit and delete instead of the owner info and the
        // apply button.
        callUserInfoLinearLayout.setVisibility(View.GONE);
        callApplyButton.setVisibility(View.GONE);
        callOwnerLinearLayout.setVisibility(View.VISIBLE);
        callOnBehalfOftextView.setText(call.getProductionCompany().getName());
        callForTextView.setText(call.getProduction().getTitle());
        callTitleTextView.setText(call.getTitle());
        callDescription.setText(call.getCallDescription());

        // Formats as a short month name and a two-digit day, in English through Locale.US whatever
        // the device locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd", Locale.US);

        // The span in whole days is truncated by TimeUnit.convert and then worded: 0 or 1 day, or
        // a negative span, gives "1 day"; 3 days gives "3 days"; 10 days gives weeks = 10 / 7 = 1
        // and "1 week"; 13 days is still "1 week"; 14 days gives "2 weeks".
        long diff = call.getEndDate().getTime() - call.getStartDate().getTime();
        long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        long weeks = 0;
        String jobLength = "";
        if (days <= 1) {
            jobLength = "1 day";
        } else if (days < 7) {
            jobLength = days + " days";
        } else if (days >= 7) {
            weeks = days / 7;
            if (weeks == 1) {
                jobLength = weeks + " week";
            }
            else {
                jobLength = weeks + " weeks";
            }
        }

        // Joined as "start - end @ location for length", with the location inserted exactly as
        // getLocation returns it.
        String dateAndLocation = dateFormatter.format(call.getStartDate()) +
                " - " + dateFormatter.format(call.getEndDate()) +
                " @ " + call.getLocation() +
                " for " + jobLength;
        callDateAndLocation.setText(dateAndLocation);

        // This runs on every render, which is why that method first clears images left by an
        // earlier fill.
        getAndPopulateApplicantsForCall(call);

        // Deleting asks for confirmation first: only Yes calls deleteCall, and No just closes the
        // dialog.
        callDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Doing this will delete and cancel the call. Are you sure you want to do this?");
                builder.setTitle("Cancel Call").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteCall(call);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                }).create().show();
            }
        });

        // Opens the edit form over the whole content area, with this fragment as its target so the
        // finished edit comes back through onCreateCallDidComplete; the back stack entry lets Back
        // close the form.
        callEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CreateCallFragment updateCall = CreateCallFragment.newInstance(call);
                updateCall.setTargetFragment(CallDetail.this, 0);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.add(android.R.id.content, updateCall);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    /**
     * Deletes the call on the server. On a 200 with a body it shows a toast, tells the listener
     * with the model it was given, then pops the back stack to leave this screen. Any other result
     * shows an error whose retry runs this method again. The callback's own parameter is named
     * call2 so that the final Call model stays reachable inside it.
     */
    private void deleteCall(final Call call) {
        APIManager.get().deleteCall(call.getCallId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call2, Response<ResponseBody> response) {
                if (response.code() == 200 && response.body() != null) {
                    Alert.toast("Call Deleted.");
                    if (mListener != null) {
                        mListener.onCallDetailDidDeleteCall(call);
                    }
                    getFragmentManager().popBackStack();
                } else {
                    Alert.handleAPIError(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            deleteCall(call);
                        }
                    });
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call2, Throwable t) {
                Alert.handleAPIError(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        deleteCall(call);
                    }
                });
            }
        });
    }

    /**
     * Builds the non-owner form: the owner's name and photo, the apply button, and either an
     * applied mark or an availability mark.
     */
    private void setupCallForUser(final Call call) {

        // These sections are only hidden here; nothing in this method shows them.
        if (call.isHideProductionCompanyDetails()) {
            onBehalfOfLinearLayout.setVisibility(View.GONE);
        }
        if (call.isHideProductionDetails()) {
            callForLinearLayout.setVisibility(View.GONE);
        }

        ArrayList<Tag> role = new ArrayList<>();
        role.add(call.getRole());
        tagListView.setupForTags(role);

        callTitleTextView.setText(call.getTitle());
        callUserName.setText(call.getOwner().getName());
        callDescription.setText(call.getCallDescription());
        callOnBehalfOftextView.setText(call.getProductionCompany().getName());
        callForTextView.setText(call.getProduction().getTitle());

        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd", Locale.US);

        long diff = call.getEndDate().getTime() - call.getStartDate().getTime();
        long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        long weeks = 0;
        String jobLength = "";

        // handle the pluralisation
        if (days <= 1) {
            jobLength = "1 day";
        } else if (days < 7) {
            jobLength = days + " days";
        } else if (days >= 7) {
            weeks = days / 7;
            if (weeks == 1) {
                jobLength = weeks + " week";
            }
            else {
                jobLength = weeks + " weeks";
            }
        }

        String dateAndLocation = dateFormatter.format(call.getStartDate()) +
                " - " + dateFormatter.format(call.getEndDate()) +
                " @ " + call.getLocation() +
                " for " + jobLength;
        callDateAndLocation.setText(dateAndLocation);

        // A user who already applied sees the unapply label and the applied mark; others get an
        // availability check against their own calendar.
        if (call.getUserHasReplied()) {
            callApplyButton.setText(R.string.call_detail_unapply_button);
            callYouAppliedTextView.setVisibility(View.VISIBLE);
            tickImageView.setVisibility(View.VISIBLE);
        }
        else {
            setTickState(call.getStartDate());
        }

        // When the call is not marked as a company user's, tapping the owner's photo opens their
        // profile in view mode above the current content.
        if (!call.isCompanyUser()) {

            callImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction tx = getFragmentManager().beginTransaction();
                    tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    tx.add(android.R.id.content, UserDetail.newInstance(call.getOwner(), UserDetail.Mode.VIEW));
                    tx.addToBackStack("");
                    tx.commit();
                }
            });
        }

        // Picasso loads the owner's photo asynchronously and shows the placeholder until it
        // arrives.
        Picasso.with(App.getContext())
                .load(call.getOwner().getProfilePhoto())
                .placeholder(R.drawable.image_placeholder)
                .into(callImageView);

        callApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyOrUnapplyToCall(call);
            }
        });
    }

    /**
     * Compares the call's start day with each of the user's calendar dates.
     */
    private void setTickState(Date startDate) {
        // Days are compared as calendar dates built from the date fields, so the time of day is
        // ignored: a calendar entry at any hour on the start day matches. An empty list leaves the
        // user available, and getCalendarDates must not return null, because the loop iterates it
        // directly.
        User user = User.getInstance();
        LocalDate startDay = LocalDate.fromDateFields(startDate);
        boolean unavailable = false;
        List<Date> dates = user.getCalendarDates();
        // Iterate through calendar dates and check if any falls on the call's start date
        for (java.util.Date date : dates) {
            LocalDate calendarDay = LocalDate.fromDateFields(date);
            if (calendarDay.equals(startDay)) {
                unavailable = true;
                break;
            }
        }

        if (unavailable) {
            // unavailable
            callYouAppliedTextView.setText(R.string.call_detail_not_available);
            // The unavailable case swaps the tick image for a warning symbol.
            tickImageView.setImageResource(R.drawable.warning_symbol);
            callYouAppliedTextView.setVisibility(View.VISIBLE);
            tickImageView.setVisibility(View.VISIBLE);
        } else {
            // show as available
            callYouAppliedTextView.setText(R.string.call_detail_available);
            callYouAppliedTextView.setVisibility(View.VISIBLE);
            tickImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the applicant row with photos of as many replies as fit, adds a "+n" counter when more
     * exist, and makes the row open the full CallApplicants list. With no replies the whole row is
     * hidden.
     */
    private void getAndPopulateApplicantsForCall(final Call call) {

        Configuration configuration = getResources().getConfiguration();

        int screenWidth = configuration.screenWidthDp;
        // All added applicant images reuse these layout params, so they share this width, taken
        // in dp like the screen's. For example, a 360dp wide screen and a width of 50dp give
        // maxShowable = 360 / (50 + 30) = 4.
        int widthOfApplicantImageView = (int) (applicantImageView.getLayoutParams().width / getResources().getDisplayMetrics().density);

        // number of applicant images that fit across the screen, with 30 extra per image
        int maxShowable = screenWidth / (widthOfApplicantImageView + 30);

        // A null reply list counts as zero replies.
        List<User> replies = call.getReplies();

        callApplicantsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CallApplicants callApplicants = CallApplicants.newInstance(call);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.add(android.R.id.content, callApplicants);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        int replyCount = 0;

        if (replies != null) {
            replyCount = replies.size();
        }

        // Images of an earlier fill (added ahead of the template) go, so a refill after an edit
        // does not repeat them.
        while (callApplicantsLinearLayout.indexOfChild(applicantImageView) > 0) {
            callApplicantsLinearLayout.removeViewAt(0);
        }

        if (replyCount > 0) {
            applicantsDivider.setVisibility(View.VISIBLE);
            applicantsTextView.setVisibility(View.VISIBLE);
            // Check if there are more replies than space
            Boolean moreRepliesThanSpace = replyCount >= maxShowable;
            // Get the number for the +more button
            int extraCount = call.getNumberOfReplies() - (maxShowable + 1);
            // The counter uses getNumberOfReplies, not the size of the loaded list. Example:
            // maxShowable 4 and 7 replies give 7 - (4 + 1) = 2, so "+2" appears beside five
            // images; with exactly 5 replies the count is 0 and no counter is shown.
            if (moreRepliesThanSpace && extraCount > 0) {
                moreApplicantCountTextView.setVisibility(View.VISIBLE);
                moreApplicantCountTextView.setText("+" + extraCount);
            }
            //Iterate through replies and populate the applicants linear layout
            for (int i = 0; i <= maxShowable; i++)
            {
                // i runs from 0 to maxShowable inclusive, so up to maxShowable + 1 images are
                // added, and the loop stops early once every reply has an image.
                if (i >= replyCount)
                {
                    break;
                }
                User applicant = replies.get(i);
                CircleImageView childApplicantImageView = new CircleImageView(getContext());
                Picasso.with(App.getContext())
                        .load(applicant.getProfilePhoto())
                        .placeholder(R.drawable.image_placeholder)
                        .into(childApplicantImageView);
                // Each image is inserted at index 0 with the template's layout params, so the row
                // ends up in reverse reply order: the first reply sits next to the template and
                // the last one added is leftmost. The template stays at the far end, which the
                // clearing loop above relies on.
                callApplicantsLinearLayout.addView(childApplicantImageView, 0, applicantImageView.getLayoutParams());
            }
        }
        else
        {
            // hide the applicants LL
            callApplicantsLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the user's application according to getUserHasReplied. The progress bar shows and
     * the button stops responding until a callback runs, so a second tap cannot send another
     * request meanwhile. The flag changes only on success, so a retry after a failure re-reads it
     * and repeats the same action.
     */
    private void applyOrUnapplyToCall(final Call call) {

        progressView.setVisibility(View.VISIBLE);
        callApplyButton.setClickable(false);

        if (call.getUserHasReplied())
        {
            APIManager.get().unapplyFromCall(call.getCallId()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call2, Response<ResponseBody> response) {
                    progressView.setVisibility(View.GONE);
                    callApplyButton.setClickable(true);
                    if (response.code() == 200 && response.body() != null) {
                        // The local model is updated so that the next tap takes the apply branch,
                        // and availability is recomputed to replace the applied mark.
                        call.setUserHasReplied(false);
                        callApplyButton.setText(R.string.call_detail_apply_button);
                        setTickState(call.getStartDate());
                    } else {
                        // retry logic
                        Alert.handleAPIError(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                applyOrUnapplyToCall(call);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call2, Throwable t) {
                    progressView.setVisibility(View.GONE);
                    callApplyButton.setClickable(true);
                    // retry logic
                    Alert.handleAPIError(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            applyOrUnapplyToCall(call);
                        }
                    });
                }
            });
        }
        else
        {
            APIManager.get().applyToCall(call.getCallId()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call2, Response<ResponseBody> response) {
                    progressView.setVisibility(View.GONE);
                    callApplyButton.setClickable(true);
                    if (response.code() == 200 && response.body() != null) {
                        // The thank-you dialog is shown first, then the model flag, the applied
                        // mark with its tick image and the unapply label are set.
                        showThankYou();
                        call.setUserHasReplied(true);
                        callYouAppliedTextView.setText(R.string.create_call_you_have_applied);
                        tickImageView.setImageResource(R.drawable.tick);
                        callYouAppliedTextView.setVisibility(View.VISIBLE);
                        tickImageView.setVisibility(View.VISIBLE);
                        callApplyButton.setText(R.string.call_detail_unapply_button);
                    } else {
                        // retry logic
                        Alert.handleAPIError(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                applyOrUnapplyToCall(call);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call2, Throwable t) {
                    progressView.setVisibility(View.GONE);
                    callApplyButton.setClickable(true);
                    // retry logic
                    Alert.handleAPIError(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            applyOrUnapplyToCall(call);
                        }
                    });
                }
            });
        }
    }

    private void showThankYou() {
        final AlertDialog dialog = new AlertDialog.Builder( getActivity() )
                .setTitle("Thanks! We\u2019ve sent your response to the company")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                }).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The positive button exists only once the dialog is shown, so its colour is set
                // in the OnShowListener rather than before show().
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreen));
            }
        });
        dialog.show();
    }

    /**
     * CreateCallFragment calls this after an edit, because this fragment was set as its target.
     * The edited call is rendered in place of the old one, then passed on to this fragment's own
     * listener.
     */
    @Override
    public void onCreateCallDidComplete(Call call) {
        setupCall(call);
        if (mListener != null) {
            mListener.onCallDetailDidUpdateCall(call);
        }
    }

    /**
     * Implemented by whichever fragment set itself as this one's target: onCallDetailDidUpdateCall
     * follows an edit, and onCallDetailDidDeleteCall follows a successful delete, just before the
     * screen is popped.
     */
    public interface CallDetailFragmentListener {
        public void onCallDetailDidUpdateCall(Call updatedCall);
        public void onCallDetailDidDeleteCall(Call deletedCall);
    }
}
