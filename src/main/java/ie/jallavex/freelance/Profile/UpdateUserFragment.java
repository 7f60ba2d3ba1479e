/*
 * Lets the current user edit their profile photo, tags, busy calendar days, sector and text
 * details, then sends the changes to the API. Edits collect in an UpdateUser object and in
 * selectedDates while the fragment is open. A chosen photo is uploaded to S3 first, and only its
 * resulting URL goes into the pending update. On save, the profile request runs first; when it
 * succeeds and dates were picked, a second request sends only the calendar days that changed. The
 * uploading and saving flags block the photo picker and the save button, and the target fragment's
 * listener is told of the updated user before the back stack is popped.
 */
package ie.jallavex.freelance.Profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ie.jallavex.freelance.App;
import ie.jallavex.freelance.Common.Alert;
import ie.jallavex.freelance.Common.S3Utils;
import ie.jallavex.freelance.Components.CalendarFragment;
import ie.jallavex.freelance.Components.TagListView;
import ie.jallavex.freelance.Components.TagSelectFragment;
import ie.jallavex.freelance.LoginActivity;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.Register.SelectSectorFragment;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Tag;
import ie.jallavex.freelance.SDK.Models.UpdateUser;
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.UI.AvenirButton;
import ie.jallavex.freelance.UI.AvenirTextView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UpdateUserFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UpdateUserFragment extends Fragment implements TagSelectFragment.TagSelectionFragmentListener, CalendarFragment.CalendarFragmentListener {

    /**
     * Callback to whatever launched this screen, receiving the stored user after every update
     * request has succeeded.
     */
    public interface UpdateUserFragmentListener {
        void onUpdateUserDidComplete (User user);
    }

    /**
     * Set in onAttach from the target fragment and cleared in onDetach.
     */
    private UpdateUserFragmentListener mListener;
    /**
     * onActivityResult acts only on results carrying this code, so other requests reaching this
     * fragment are ignored.
     */
    static final int GALLERY_REQUEST_CODE = 21421;

    @Bind(R.id.user_edit_image_view) CircleImageView circleImageView;
    @Bind(R.id.update_user_fab) FloatingActionButton floatingActionButton;
    @Bind(R.id.update_user_progress_bar) ProgressBar progressBar;
    @Bind(R.id.update_user_tag_list) TagListView tagListView;
    @Bind(R.id.update_user_tag_container) LinearLayout tagContainer;
    @Bind(R.id.update_user_tag_empty_state) AvenirTextView updateTagEmptyState;
    @Bind (R.id.update_user_edit_calendar_text_view) AvenirTextView calendarTextView;
    @Bind (R.id.update_user_edit_sector_text_view) AvenirTextView changeSectorTextView;
    @Bind(R.id.update_user_done_button) AvenirButton doneButton;
    @Bind(R.id.update_user_phone_edit_text) EditText phoneEditText;
    @Bind(R.id.update_user_name_edit_text) EditText nameEditText;
    @Bind(R.id.update_user_email_edit_text) EditText emailEditText;
    @Bind(R.id.update_user_website_edit_text) EditText websiteEditText;
    @Bind(R.id.update_user_description_edit_text) EditText descriptionEditText;
    @Bind(R.id.update_user_save_progress_bar) ProgressBar saveProgressBar;

    /**
     * Null means the calendar was not touched. Once non-null, a successful profile save is
     * followed by saveCalendar instead of finishing at once.
     */
    ArrayList<Date> selectedDates;
    /**
     * Holds pending changes. The photo URL is set when an upload completes, tags when the picker
     * returns, and the text fields only when save is pressed. Fields left null keep the values
     * stored on the server copy.
     */
    UpdateUser updateUser = new UpdateUser();

    /**
     * While true, the photo picker does nothing and save shows a toast instead of sending.
     */
    private Boolean uploading = false;
    /**
     * True from the moment a request is sent until its callback runs, so repeated taps on done do
     * not send duplicate requests.
     */
    private Boolean saving = false;
    private TransferUtility transferUtility;
    /**
     * Created lazily on first use and reused, so earlier delayed icon resets can be cancelled.
     */
    private Handler handler;
    /**
     * The user being edited: the parceled copy after recreation, otherwise the shared singleton.
     */
    private User user;


    public UpdateUserFragment() {
        // Required empty public constructor
    }

    public static UpdateUserFragment newInstance() {
        UpdateUserFragment fragment = new UpdateUserFragment();
        return fragment;
    }

    /* Lifecycle Methods */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme wrapper makes every view inflated from this layout use UpdateUserStyle instead
        // of the activity's theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.UpdateUserStyle);
        View view = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.fragment_update_user, container, false);
        // Binding must come before setupForUser and the listener setup below, because both use the
        // bound fields.
        ButterKnife.bind(this, view);
        if (savedInstanceState != null) {
            // The restored copy already carries any pending photo, tags and dates, so they are
            // moved back into the pending state. Tags and dates become non-null whenever the copy
            // has them, even if unchanged, so a later save sends them and goes through
            // saveCalendar.
            this.user = savedInstanceState.getParcelable("user");
            this.updateUser.profilePhoto = this.user.getProfilePhoto();
            this.updateUser.tags = this.user.getTags();
            if (this.user.getCalendarDates() != null) {
                this.selectedDates = new ArrayList<Date>(this.user.getCalendarDates());
            }
        }
        else {
            this.user =  User.getInstance();
        }
        this.setupForUser(this.user);

        // The bar stays hidden until an upload starts.
        this.progressBar.setVisibility(View.INVISIBLE);

        // 100 matches the percentage scale computed in onProgressChanged and the end check in
        // ProgressBarAnimation, which fires only when the target reaches the maximum.
        this.progressBar.setMax(100);

        this.transferUtility = S3Utils.getTransferUtility(getActivity());

        this.floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageToUpload();
            }
        });
        // The tag picker is seeded with pending tags when there are any, otherwise with the stored
        // ones, and it gets its own ArrayList copy.
        this.tagContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Tag> tags = User.getInstance().getTags();
                if (updateUser.tags != null) {
                    tags = updateUser.tags;
                }
                ArrayList<Tag> tagArrayList = new ArrayList<>();
                if (tags != null) {
                    tagArrayList = new ArrayList<Tag>(tags);
                }
                FragmentTransaction tx = getFragmentManager().beginTransaction();
                TagSelectFragment tagSelectFragment = TagSelectFragment.newInstance(tagArrayList, TagSelectFragment.Mode.EDIT, false, user.getSector().getSectorId(), 3);
                // Setting this fragment as target links the picker to the
                // TagSelectionFragmentListener this class implements, whose method
                // onTagSelectionDidSelectTags records the choice.
                tagSelectFragment.setTargetFragment(UpdateUserFragment.this, 0);
                tagSelectFragment.show(tx, "");
            }
        });
        // Pending dates take priority over the stored calendar, so reopening the picker shows the
        // last unsaved selection.
        this.calendarTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Date> calendarDates = User.getInstance().getCalendarDates();
                if (selectedDates != null) {
                    calendarDates = selectedDates;
                }
                FragmentTransaction tx = getFragmentManager().beginTransaction();
                CalendarFragment calFrag = CalendarFragment.newInstance(calendarDates, CalendarFragment.Mode.EDIT);
                calFrag.setTargetFragment (UpdateUserFragment.this,0);
                calFrag.show(tx, "");
            }
        });
        // The sector screen is added over the whole content area without being put on the back
        // stack. This fragment does not receive its result.
        this.changeSectorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                SelectSectorFragment selectSectorFragment = SelectSectorFragment.newInstance(user);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.add(android.R.id.content, selectSectorFragment);
                transaction.commit();
            }
        });
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePressed();
            }
        });
        return view;
    }

    /**
     * Only the parceled user is written under the key "user", the same key onCreateView reads
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pending edits are written into a copy of this.user before it is parceled, so they
        // survive recreation while the stored user keeps its saved values (saveCalendar compares
        // against them). Fields that are still null keep their stored values.
        Parcel parcel = Parcel.obtain();
        // Writing the user to a Parcel and reading it back yields a separate User object, so the
        // setters below do not change this.user or the singleton.
        this.user.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        User user = User.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        if (this.updateUser.profilePhoto != null) {
            user.setProfilePhoto(this.updateUser.profilePhoto);
        }
        if (this.updateUser.tags != null) {
            user.setTags(this.updateUser.tags);
        }
        if (this.selectedDates != null) {
            user.setCalendarDates(this.selectedDates);
        }
        outState.putParcelable("user", user);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick made with GALLERY_REQUEST_CODE starts an upload; a cancelled pick
        // is ignored.
        if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try
                {
                    Uri uri = data.getData();
                    String path = S3Utils.getPath(uri);
                    if (path != null) {
                        // A resolvable path goes through the String overload, which re-encodes the
                        // file before uploading.
                        this.beginUpload(path);
                    }
                    else {
                        // No local path available: copy the content into a cache file first
                        File file = new File(getActivity().getCacheDir(), "cacheFileAppeal.srl");
                        InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                        S3Utils.copyInputStreamToFile(inputStream, file);
                        // saveBitmapToFile returns a File, so this calls the File overload
                        // directly and skips the String overload's null check.
                        this.beginUpload(S3Utils.saveBitmapToFile(file));
                    }
                }
                catch (Exception e)
                {
                    // Any failure while resolving or copying the image is shown to the user as the
                    // exception's message, and no upload starts.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /* AWS Methods */
    private void beginUpload(String filePath) {
        // Null means the picked item had no usable path; the user gets a toast and nothing is
        // uploaded.
        if (filePath == null) {
            Toast.makeText(getActivity(), "Could not find the filepath of the selected file", Toast.LENGTH_LONG).show();
        }
        else {
            try {
                // The file is passed through saveBitmapToFile before upload, and any exception
                // from it or the upload setup ends as a toast.
                File file = S3Utils.saveBitmapToFile(new File(filePath));
                beginUpload(file);
            }
            catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    }

    private void beginUpload(File file) {
        // The extension is the text after the last dot. For example "pic.v2.png" gives "png",
        // while a name with no dot is used whole as the extension.
        String[] filenameArray = file.getName().split("\\.");
        String extension = filenameArray[filenameArray.length-1];
        // A random UUID key avoids overwriting earlier uploads in the bucket. For example
        // "photo.jpg" becomes "<uuid>.jpg".
        final String fileName = UUID.randomUUID().toString() + "." + extension;
        final TransferObserver observer = transferUtility.upload(
                "freelancefilm/userImages",     /* The bucket to upload to */
                fileName,       /* The key for the uploaded object */
                file        /* The file where the data to upload exists */
        );
        // The bar is reset and shown, and the local file is previewed straight away, before any
        // bytes are sent.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        Picasso.with(App.getContext()).load(file).into(this.circleImageView);
        // Set before the listener is attached, so the picker and save are blocked at once.
        // COMPLETED and onError are the only places that clear it.
        uploading = true;

        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state is handled; other states leave uploading true. The
                // public URL is built from the observer's bucket and the generated key, and it
                // becomes the pending profile photo.
                if (state == TransferState.COMPLETED) {
                    // Handle a completed upload.
                    updateUser.profilePhoto = "https://s3-eu-west-1.amazonaws.com/" + observer.getBucket() + "/" + fileName;
                    uploading = false;
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // For example, 512 of 2048 bytes gives 0.25 and then 25 percent. The int cast
                // truncates, so 99.9 percent shows as 99.
                double percentageRaw = ((float)bytesCurrent / (float)bytesTotal);
                int percentage = (int) (percentageRaw * 100);
                // Each progress report animates from the bar's current value to the new percentage
                // over one second. The end callback below runs only for an animation whose target
                // reaches 100.
                ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, progressBar.getProgress(), percentage,
                        new ProgressBarAnimation.AnimationDidEnd()
                        {
                            @Override public void onAnimationEnd()
                            {
                                // After the bar fills, the button briefly shows a done icon in
                                // blue.
                                floatingActionButton.setImageResource(R.drawable.ic_done);
                                floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), R.color.blue)));
                                if (handler == null) {
                                    handler = new Handler();
                                }
                                // Removing pending callbacks first cancels any earlier revert, so
                                // only one reset is scheduled.
                                handler.removeCallbacksAndMessages(null);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Two seconds later the button goes back to the red
                                        // add-photo look.
                                        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), R.color.red)));
                                        floatingActionButton.setImageResource(R.drawable.ic_add_a_photo_white_36dp);
                                    }
                                }, 2000);
                            }
                        });
                anim.setDuration(1000L);
                progressBar.startAnimation(anim);
            }
            @Override
            public void onError(int id, Exception ex) {
                // A failed upload clears the pending photo, so save will not send it. The preview
                // returns to the stored photo, or to the placeholder.
                progressBar.setVisibility(View.INVISIBLE);
                uploading = false;
                Log.d("UPLOAD", ex.toString());
                updateUser.profilePhoto = null;
                Picasso.with(App.getContext()).load(User.getInstance().getProfilePhoto()).placeholder(R.drawable.image_placeholder).into(circleImageView);
                Toast.makeText(getActivity(), "Upload Failed, please try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getImageToUpload() {
        // Ignored while an upload is running, so only one upload is in flight from this screen at
        // a time.
        if (!uploading) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_REQUEST_CODE);
        }
    }

    /* View Setup */
    public void setupForUser(User user) {
        // centerCrop needs a target size, so the image is resized to a square of the largest
        // bitmap width a new Canvas reports. onlyScaleDown keeps smaller images from being
        // enlarged.
        Picasso.with(App.getContext()).load(user.getProfilePhoto()).centerCrop().resize(new Canvas().getMaximumBitmapWidth(),new Canvas().getMaximumBitmapWidth()).onlyScaleDown().placeholder(R.drawable.image_placeholder).into(this.circleImageView);
        // A null or empty tag list shows the empty-state text instead of the tag list.
        if (user.getTags() != null && !user.getTags().isEmpty()) {
            this.tagListView.setVisibility(View.VISIBLE);
            this.updateTagEmptyState.setVisibility(View.GONE);
            this.tagListView.setupForTags(user.getTags());
        } else {
            this.tagListView.setVisibility(View.GONE);
            this.updateTagEmptyState.setVisibility(View.VISIBLE);
        }
        // The text fields are prefilled from the user. savePressed later reads them all back, so
        // unchanged fields are sent with their current values.
        this.phoneEditText.setText(user.getPhone());
        this.websiteEditText.setText(user.getWebsite());
        this.emailEditText.setText(user.getEmail());
        this.nameEditText.setText(user.getName());
        this.descriptionEditText.setText(user.getUserDescription());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This screen must be launched with a target fragment that implements
        // UpdateUserFragmentListener; otherwise attaching throws.
        if (getTargetFragment() instanceof UpdateUserFragmentListener) {
            this.mListener = (UpdateUserFragmentListener) getTargetFragment();
        } else {
            throw new RuntimeException(getTargetFragment().toString()
                    + " must implement UpdateUserFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
    }

    /**
     * Animates a ProgressBar between two values by setting progress on every frame, and reports
     * the end only when the target reaches the bar's maximum.
     */
    public static class ProgressBarAnimation extends Animation {
        private ProgressBar progressBar;
        private float from;
        private float  to;

        public ProgressBarAnimation(ProgressBar progressBar, float from, float to, final AnimationDidEnd animationDidEnd) {
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
            this.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Partial steps end silently. Only an animation whose target reaches the
                    // maximum hides the bar and runs the callback.
                    if (to >= progressBar.getMax()) {
                        progressBar.setVisibility(View.INVISIBLE);
                        animationDidEnd.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear interpolation between from and to. For example, from 25 to 100 at time 0.5
            // gives 62.5, which is set as 62.
            float value = from + (to - from) * interpolatedTime;
            progressBar.setProgress((int) value);

        }

        /**
         * Called once an animation that reached the bar's maximum has finished and the bar has
         * been hidden.
         */
        public interface AnimationDidEnd {
            void onAnimationEnd();
        };
    }

    /* Navigation */
    private void savePressed() {
        // The checks run in order: a save in progress, a running upload, a valid email, a
        // non-empty name. The first failing check stops the save, and the rest are not run.
        if (!saving) {
            if (uploading) {
                Toast.makeText(getActivity(), "Please wait for the image upload to complete", Toast.LENGTH_LONG).show();
            } else if (!LoginActivity.isEmailValid(this.emailEditText.getText().toString())) {
                this.emailEditText.setError(getString(R.string.error_invalid_email));
                this.emailEditText.requestFocus();
            } else if (this.nameEditText.getText().toString().length() == 0) {
                this.nameEditText.setError("Please Enter a name");
                this.nameEditText.requestFocus();
            } else {
                // The text fields are copied only here, so edits made after sending are not part
                // of this request.
                this.updateUser.phone = this.phoneEditText.getText().toString();
                this.updateUser.website = this.websiteEditText.getText().toString();
                this.updateUser.userDescription = this.descriptionEditText.getText().toString();
                this.updateUser.name = this.nameEditText.getText().toString();
                this.updateUser.email = this.emailEditText.getText().toString();
                this.saving = true;
                this.saveProgressBar.setVisibility(View.VISIBLE);
                // The request goes to the singleton's id with the pending update, and the response
                // is handled asynchronously.
                APIManager.get().updateUser(User.getInstance().getUserId(), this.updateUser).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        saveProgressBar.setVisibility(View.GONE);
                        saving = false;
                        // Success needs status 200 and a body, which is stored as the current
                        // user. When no dates were picked, the listener gets that stored user and
                        // this screen pops.
                        if (response.code() == 200 && response.body() != null) {
                            response.body().saveUser();
                            // Update the users calendar
                            if (selectedDates != null) {
                                saveCalendar();
                            } else {
                                mListener.onUpdateUserDidComplete (User.getInstance());
                                getFragmentManager().popBackStack();
                            }

                        } else {
                            // The retry action reruns savePressed, repeating validation and
                            // re-reading every field before sending again.
                            Alert.handleAPIError(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    savePressed();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        Alert.handleAPIError(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                savePressed();
                            }
                        });
                        saveProgressBar.setVisibility(View.GONE);
                        saving = false;
                    }
                });
            }
        }
    }


    /* Calendar */
    @Override
    public void onCalendarDidSelectBusyDates(ArrayList<Date> busyDays) {
        // Only records the choice; the server and the stored user are updated in saveCalendar
        // after the profile save succeeds.
        this.selectedDates = busyDays;
    }

    /**
     * Sends only the days whose busy state changed and then finishes the screen. It is reached
     * only when selectedDates is non-null.
     */
    private void saveCalendar() {
        this.saveProgressBar.setVisibility(View.VISIBLE);
        this.saving = true;

        HashSet<String> oldDates = new HashSet<>();
        if (User.getInstance().getCalendarDates() != null) {
            // Both lists are turned into day strings so the comparison below works on calendar
            // days.
            oldDates.addAll(transformCalendarDates(User.getInstance().getCalendarDates()));
        }
        List<String> selectedDatesAsString = transformCalendarDates(this.selectedDates);
        HashSet<String> intersection = new HashSet<>(selectedDatesAsString);

        intersection.retainAll(oldDates);

        // Send only the days whose state changed (symmetric difference of old and new)
        HashSet<String> datesToSend = new HashSet<String>(selectedDatesAsString);
        datesToSend.addAll(oldDates);
        // Symmetric difference. For example, with old days {A, B} and new days {B, C}, the
        // intersection is {B}, the union is {A, B, C}, and {A, C} is sent.
        datesToSend.removeAll(intersection);
        HashMap<String, Object> json = new HashMap();
        json.put("days", datesToSend);

        APIManager.get().updateUserCalendar(User.getInstance().getUserId(), json).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                saveProgressBar.setVisibility(View.GONE);
                saving = false;
                if (response.code() == 200 && response.body() != null) {
                    // The server's calendar replaces the stored dates before the user is saved and
                    // handed to the listener.
                    User.getInstance().setCalendarDates(response.body().getCalendarDates());
                    User.getInstance().saveUser();
                    mListener.onUpdateUserDidComplete(User.getInstance());
                    getFragmentManager().popBackStack();
                } else {
                    Alert.handleAPIError(getActivity(), "Failed to update calendar", new Runnable() {
                        @Override
                        public void run() {
                            // Retrying recomputes the difference against the stored dates, which
                            // are unchanged after a failure.
                            saveCalendar();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Alert.handleAPIError(getActivity(), "Failed to update calendar", new Runnable() {
                    @Override
                    public void run() {
                        saveCalendar();
                    }
                });
                saveProgressBar.setVisibility(View.GONE);
                saving = false;
            }
        });
    }

    /* Tag Select Delegate */
    @Override
    public void onTagSelectionDidSelectTags(ArrayList<Tag> tags) {
        // A null or empty selection is kept as the pending value and shows the empty state.
        this.updateUser.tags = tags;
        if (tags != null && !tags.isEmpty()) {
            this.tagListView.setVisibility(View.VISIBLE);
            this.updateTagEmptyState.setVisibility(View.GONE);
            this.tagListView.setupForTags(tags);
        } else {
            this.tagListView.setVisibility(View.GONE);
            this.updateTagEmptyState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats each Date as a four-digit year, two-digit month and two-digit day separated by
     * hyphens, in the default time zone. Dates on the same day give equal strings, and an empty
     * list gives an empty list.
     */
    public List<String> transformCalendarDates(List<Date> calendarDates) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<String> output = new ArrayList<String>();
        for (Date date : calendarDates) {
            output.add(dateFormatter.format(date));
        }
        return output;
    }
}
