/*
 * Builds the role form from an optional Job argument and keeps the two picked dates in fields that
 * survive recreation through the saved state. On save it sends a CreateJobRequest through
 * APIManager. The view fields are filled by the ButterKnife binder, so onCreateView binds before
 * it touches any of them. A saving flag blocks a second request while one is in flight. The
 * callback clears that flag, then either hands the returned Job to the target fragment through
 * OnCreateJobListener and pops the back stack, or shows an alert whose retry runs savePressed
 * again.
 */
package ie.jallavex.freelance.Profile.Job;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import ie.jallavex.freelance.Common.Alert;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Job;
import ie.jallavex.freelance.SDK.Models.Requests.CreateJobRequest;
import ie.jallavex.freelance.UI.AvenirButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form for a previous role. Without a job it creates one (POST job), with a job it edits that one
 * (PUT job/{id}). The saved job goes to the target fragment, then the form pops itself.
 */
public class CreateJob extends Fragment {

    /**
     * Implemented by the target fragment.
     */
    public interface OnCreateJobListener {
        /**
         * Receives the body of a successful POST, before this form pops itself.
         */
        void onJobCreated(Job job);
        /**
         * Receives the body of a successful PUT, before this form pops itself.
         */
        void onJobEdited(Job job);
    }

    /**
     * Argument key for the job being edited. It is absent when the no-argument newInstance was
     * used.
     */
    private static final String JOB = "job";
    /**
     * Saved-state keys for the picked dates, which onCreateView reads back.
     */
    private static final String START_DATE = "startDate";
    private static final String END_DATE = "endDate";

    @Bind(R.id.create_job_title_edit_text) EditText titleEditText;
    @Bind(R.id.create_job_description_edit_text) EditText descriptionEditText;
    @Bind(R.id.create_job_start_date_text_view) TextView startDateTextView;
    @Bind(R.id.create_job_end_date_text_view) TextView endDateTextView;
    @Bind(R.id.create_job_save_button) AvenirButton saveButton;
    @Bind(R.id.create_job_progress_bar) ProgressBar progressBar;

    /**
     * Null when creating a new job.
     */
    private Job job;
    /**
     * Either date may stay null (the job list then shows "Since", "Until" or no date).
     */
    private Date startDate;
    private Date endDate;
    /**
     * Set to true just before a request is enqueued and back to false in both callbacks.
     * savePressed returns early while it is true.
     */
    private Boolean saving = false;

    /**
     * Gives a blank form with no arguments, so job stays null and the button reads Add Role.
     */
    public static CreateJob newInstance() {
        return new CreateJob();
    }

    /**
     * Stores the job as a Serializable argument under JOB. Its id later selects the PUT target.
     */
    public static CreateJob newInstance(Job job) {
        CreateJob fragment = new CreateJob();
        Bundle args = new Bundle();
        args.putSerializable(JOB, job);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are assigned by the generated binder, so binding must happen before any field
        // below is used.
        View view = inflater.inflate(R.layout.fragment_create_job, container, false);
        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            job = (Job) getArguments().getSerializable(JOB);
        }
        // The text fields keep their own state; only the picked dates need restoring.
        if (savedInstanceState != null) {
            // Either date comes back null if none had been picked before recreation.
            startDate = (Date) savedInstanceState.getSerializable(START_DATE);
            endDate = (Date) savedInstanceState.getSerializable(END_DATE);
        } else if (job != null) {
            titleEditText.setText(job.getJobTitle());
            descriptionEditText.setText(job.getJobDescription());
            startDate = job.getStartDate();
            endDate = job.getEndDate();
        }
        showDates();

        startDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        endDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });
        // Uses the same condition as editing in savePressed, so the label always matches the
        // request that will be sent.
        saveButton.setText(job == null ? "Add Role" : "Save Role");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePressed();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Date is Serializable, so both null and a picked date round-trip to onCreateView.
        outState.putSerializable(START_DATE, startDate);
        outState.putSerializable(END_DATE, endDate);
    }

    private void showDates() {
        // Shows 5 March 2016 as 05/03/16. A null date leaves its view blank.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.US);
        startDateTextView.setText(startDate == null ? "" : sdf.format(startDate));
        endDateTextView.setText(endDate == null ? "" : sdf.format(endDate));
    }

    /**
     * Opens at the date already picked, else today.
     */
    private void pickDate(final boolean start) {
        // The calendar starts at the current moment in the default zone.
        final Calendar calendar = Calendar.getInstance();
        Date current = start ? startDate : endDate;
        if (current != null) {
            calendar.setTime(current);
        }
        // monthOfYear is zero-based, like Calendar.MONTH, so the values pass between the calendar
        // and the dialog unchanged.
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Changes only the year, month and day, so the stored Date keeps the time of day
                // of now or of the earlier pick.
                calendar.set(year, monthOfYear, dayOfMonth);
                if (start) {
                    startDate = calendar.getTime();
                } else {
                    endDate = calendar.getTime();
                }
                showDates();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * A title is required. Create answers 201, edit answers 200; anything else
     * offers a retry.
     */
    private void savePressed() {
        // Ignores taps while a request is outstanding, so one press sends at most one request.
        if (saving) {
            return;
        }
        String title = titleEditText.getText().toString();
        // An empty title stops here with an inline error. The description may be empty and either
        // date may be null.
        if (TextUtils.isEmpty(title)) {
            titleEditText.setError(getString(R.string.error_field_required));
            titleEditText.requestFocus();
            return;
        }
        // Hides the keyboard before the progress bar appears.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(saveButton.getWindowToken(), 0);

        // Passes the dates as they are, null included. The request is built the same way for both
        // create and edit.
        CreateJobRequest request = new CreateJobRequest(title, descriptionEditText.getText().toString(), startDate, endDate);
        // Captured as final so the callback can choose the expected code and the listener method.
        final boolean editing = job != null;
        Call<Job> call = editing ? APIManager.get().updateJob(job.getJobId(), request) : APIManager.get().createJob(request);

        // The flag and progress bar are set only after validation, so an empty title never leaves
        // them on.
        saving = true;
        progressBar.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<Job>() {
            @Override
            public void onResponse(Call<Job> call, Response<Job> response) {
                // Reset before the result is checked, so a retry started from the alert is not
                // stopped by the guard.
                saving = false;
                progressBar.setVisibility(View.GONE);
                // For a create, only 201 with a parsed body counts as success. For an edit, only
                // 200 with a body does. Any other code, or a null body, leads to the alert.
                if (response.code() == (editing ? 200 : 201) && response.body() != null) {
                    // Without a target fragment that implements the listener, the job is not
                    // reported, but the form still pops.
                    if (getTargetFragment() instanceof OnCreateJobListener) {
                        OnCreateJobListener listener = (OnCreateJobListener) getTargetFragment();
                        if (editing) {
                            listener.onJobEdited(response.body());
                        } else {
                            listener.onJobCreated(response.body());
                        }
                    }
                    // The listener is notified first, then this form leaves the back stack.
                    getFragmentManager().popBackStack();
                } else {
                    // The retry runnable reruns savePressed, which reads the fields again, so any
                    // changes typed in the meantime are sent.
                    Alert.handleAPIError(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            savePressed();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Job> call, Throwable t) {
                // A network or conversion failure gets the same reset and retry as a rejected
                // response.
                saving = false;
                progressBar.setVisibility(View.GONE);
                Alert.handleAPIError(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        savePressed();
                    }
                });
            }
        });
    }
}
