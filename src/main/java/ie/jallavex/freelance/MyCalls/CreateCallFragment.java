/*
 * Presents a form for opening a new call or editing an existing one, chosen by the "update"
 * argument that the two factory methods set. onCreateView binds the views, fills them from saved
 * state or the call argument, starts loading the user's productions for the spinner, and wires up
 * the date pickers, the tag picker and the submit button. In create mode the spinner's selection
 * becomes selectedProduction and fills description, location and dates from it. Tags picked in
 * TagSelectFragment come back through onTagSelectionDidSelectTags, which shows them and asks the
 * API how many users they reach. Submitting sends a create or update request built from the text
 * fields and the two calendars, and on success hands the returned Call to the target fragment's
 * listener and pops the back stack.
 */
package ie.jallavex.freelance.MyCalls;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import ie.jallavex.freelance.Common.Alert;
import ie.jallavex.freelance.Components.TagListView;
import ie.jallavex.freelance.Components.TagSelectFragment;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Call;
import ie.jallavex.freelance.SDK.Models.CountResponse;
import ie.jallavex.freelance.SDK.Models.Production;
import ie.jallavex.freelance.SDK.Models.Requests.CreateCallRequest;
import ie.jallavex.freelance.SDK.Models.Requests.UpdateCallRequest;
import ie.jallavex.freelance.SDK.Models.Tag;
import ie.jallavex.freelance.UI.AvenirTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the tag picker's listener so that a TagSelectFragment targeted at this fragment can
 * hand back the chosen tags.
 */
public class CreateCallFragment extends Fragment implements TagSelectFragment.TagSelectionFragmentListener {

    private static final String TAG = CreateCallFragment.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores tempCall and onCreateView reads it back.
     */
    private static final String CALL = "CALL";
    @Bind(R.id.create_call_date_edit_text_view)
    TextView createCallStartDateTextView;
    @Bind(R.id.create_call_description_edit_text_view)
    EditText createCallDescriptionTextView;
    @Bind(R.id.create_call_location_edit_text_view)
    EditText createCallLocationTextView;
    @Bind(R.id.create_call_select_tags_text_view)
    TextView createCallSelectTagsTextView;
    @Bind(R.id.create_call_button)
    Button createCallButton;
    @Bind(R.id.create_call_tags_container)
    LinearLayout tagContainer;
    @Bind(R.id.create_call_tag_list_view)
    TagListView tagListView;
    @Bind(R.id.create_call_tag_count_view)
    AvenirTextView tagCountView;
    @Bind(R.id.create_call_weeks_text_view)
    AvenirTextView weeksTextView;
    @Bind(R.id.create_call_progress_bar)
    ProgressBar progressBar;
    @Bind(R.id.create_call_end_date_edit_text_view)
    TextView createCallEndDateTextView;
    @Bind(R.id.create_call_select_production_spinner)
    Spinner productionSpinner;
    @Bind(R.id.create_call_title_text_view)
    TextView titleTextView;
    /**
     * Start date as sent in both requests; the text view only displays it. Until the picker,
     * autoFill or setupForCall changes it, it holds the time the fragment was created.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * End date, kept the same way as myCalendar and sent as the request's end date.
     */
    Calendar endCalendar = Calendar.getInstance();
    /**
     * Set in onAttach only when the target fragment implements the listener; when it is null, the
     * completion callbacks are skipped.
     */
    private CreateCallFragmentListener mListener;
    private List<Production> usersProductions;
    private Production selectedProduction;
    /**
     * The call being edited or restored; onSaveInstanceState writes the form back into it,
     * creating one if needed.
     */
    private Call tempCall;
    /**
     * Chooses updateCall over createCall, and in onCreateView disables the spinner and hides the
     * tag picker.
     */
    Boolean updateMode = false;
    /**
     * Set when the form comes back from saved state, so the spinner's first report keeps the
     * restored fields instead of filling them from the production.
     */
    private boolean restoredFromState;
    /**
     * Id passed to updateCall's request, taken from the call in setupForCall.
     */
    int callId;

    /**
     * Current tag selection. setupForTags replaces it as a whole, and the first entry gives a new
     * call its role and title.
     */
    ArrayList<Tag> selectedTags = new ArrayList<>();
    /**
     * Start-date callback: stores the chosen day, shows it as dd/MM/yy and recomputes the length
     * only when the end field already has text, so the length is never worked out against an end
     * date that is not shown.
     */
    DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Only year, month and day change. The time of day already in the calendar stays and
            // feeds into the truncated day count in setWeeks.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "dd/MM/yy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

            createCallStartDateTextView.setText(sdf.format(myCalendar.getTime()));

            if (createCallEndDateTextView.getText().length() > 0) {
                setWeeks(myCalendar.getTime(), endCalendar.getTime());
            }
        }

    };

    /**
     * Mirror of the start callback for the end date, recomputing the length only when a start date
     * is already shown.
     */
    DatePickerDialog.OnDateSetListener endDatePicker = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, monthOfYear);
            endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "dd/MM/yy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

            createCallEndDateTextView.setText(sdf.format(endCalendar.getTime()));

            if (createCallStartDateTextView.getText().length() > 0) {
                setWeeks(myCalendar.getTime(), endCalendar.getTime());
            }
        }

    };

    /**
     * Factory for editing: stores the call under "call" and turns update mode on, so onCreateView
     * fills the form from it.
     */
    public static CreateCallFragment newInstance(Call callToUpdate) {
        CreateCallFragment fragment = new CreateCallFragment();

        Bundle args = new Bundle();
        args.putSerializable("call", callToUpdate);
        args.putBoolean("update", true);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Factory for a new call: no "call" argument is stored, so onCreateView leaves the form empty
     * unless saved state exists.
     */
    public static CreateCallFragment newInstance() {
        CreateCallFragment fragment = new CreateCallFragment();
        Bundle args = new Bundle();
        args.putBoolean("update", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_call, container, false);
        ButterKnife.bind(this, view);

        // The tag list and reach count stay hidden until setupForTags receives tags.
        tagCountView.setVisibility(View.GONE);
        tagListView.setVisibility(View.GONE);

        // Both factory methods put this flag, and it must be read before the update-mode setup at
        // the end of this method.
        updateMode = getArguments().getBoolean("update");

        // Saved state takes precedence over the arguments, so edits made before a configuration
        // change survive instead of the original call being reloaded.
        if (savedInstanceState != null) {
            tempCall = savedInstanceState.getParcelable(CALL);
            setupForCall(tempCall);
            restoredFromState = true;
        } else {
            if (getArguments().containsKey("call")) {
                Call call = (Call) getArguments().getSerializable("call");
                tempCall = call;
                setupForCall(call);
            }
        }

        // The request is asynchronous: the spinner stays empty, and in create mode
        // selectedProduction stays null, until the productions arrive.
        getProductionsAndSetupSpinner();

        createCallEndDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the date the calendar already holds, so after a restore or autofill the
                // picker starts on the date that is shown.
                new DatePickerDialog(getContext(), endDatePicker, endCalendar
                        .get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
                        endCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        createCallStartDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), datePicker, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        tagContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedProduction is set only by the spinner listener in create mode, so the
                // tap does nothing until the productions have loaded. The container is hidden in
                // update mode.
                if (selectedProduction == null) {
                    return;
                }
                FragmentTransaction tx = getFragmentManager().beginTransaction();
                // Passes the current selection so the picker starts from it, together with the
                // selected production's sector.
                TagSelectFragment tagSelectFragment = TagSelectFragment.newInstance(selectedTags, TagSelectFragment.Mode.EDIT, false, selectedProduction.getSector(), 1);
                // Making this fragment, which implements the tag-selection listener, the picker's
                // target lets the result come back to onTagSelectionDidSelectTags.
                tagSelectFragment.setTargetFragment(CreateCallFragment.this, 0);
                tagSelectFragment.show(tx, "");
            }
        });

        createCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before submitting; any view of this form supplies a suitable
                // window token.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(createCallStartDateTextView.getWindowToken(), 0);

                if (updateMode) {
                    updateCall();
                } else {
                    createCall();
                }

            }
        });

        // In update mode the production and tags cannot change, and the call's own title is shown
        // instead. tempCall is always set at this point, because the update factory stores a call
        // and one of the branches above loads it.
        if (updateMode) {
            productionSpinner.setEnabled(false);
            tagContainer.setVisibility(View.GONE);
            titleTextView.setText(tempCall.getTitle());
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Fetches the user's productions. Only a 200 with a body fills the spinner; any other code
     * leaves it empty. A network failure hands Alert a runnable that repeats this whole request.
     */
    private void getProductionsAndSetupSpinner() {
        APIManager.get().getProductions().enqueue(new Callback<List<Production>>() {
            @Override
            public void onResponse(retrofit2.Call<List<Production>> call, Response<List<Production>> response) {
                if (response.code() == 200 && response.body() != null) {
                    usersProductions = response.body();
                    setupSpinner();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<Production>> call, Throwable t) {
                Alert.handleAPIError(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        getProductionsAndSetupSpinner();
                    }
                });
            }
        });
    }

    /**
     * Shows the span between two dates as days or whole weeks. Up to one day shows "1 day", which
     * also covers an end date before the start. 2 to 6 days show "N days". From 7 days the count
     * is divided by 7 and rounded down: 10 days gives "1 week" and 20 days gives "2 weeks".
     */
    void setWeeks(Date startDate, Date endDate) {
        //milliseconds
        long diff = endDate.getTime() - startDate.getTime();
        // Conversion truncates: 13 days and 23 hours counts as 13 days, and so as "1 week".
        long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

        String jobLength = "";

        if (days <= 1) {
            jobLength = "1 day";
        } else if (days < 7) {
            jobLength = days + " days";
        } else if (days >= 7) {
            long weeks = days / 7;

            if (weeks == 1) {
                jobLength = weeks + " week";
            } else {
                jobLength = weeks + " weeks";
            }
        }

        weeksTextView.setText(jobLength);
    }

    /**
     * In create mode, fills the spinner from usersProductions in list order. In update mode it
     * holds only the edited call's production title and gets no selection listener, so
     * selectedProduction stays null.
     */
    private void setupSpinner() {
        ArrayList<String> productionNames = new ArrayList<>();

        if (updateMode) {
            productionNames.add(tempCall.getProduction().getTitle());

            ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                    productionNames.toArray(new String[1]));

            productionSpinner.setAdapter(adapter);

            productionSpinner.setSelection(0);
        } else {
            for (Production production : usersProductions) {
                productionNames.add(production.getTitle());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                    productionNames.toArray(new String[productionNames.size()]));
            productionSpinner.setAdapter(adapter);

            // The spinner also reports its initial selection, so the first production's details
            // fill the form once the list arrives, unless the form was restored from saved state.
            productionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Spinner positions match usersProductions indexes because the adapter was
                    // built from that list in the same order.
                    selectedProduction = usersProductions.get(i);
                    if (restoredFromState) {
                        restoredFromState = false;
                    } else {
                        autoFill();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Copies the selected production's description, location and dates into the form, replacing
     * whatever the user had entered; the tags are left unchanged.
     */
    private void autoFill() {
        createCallDescriptionTextView.setText(selectedProduction.getDescription());
        createCallLocationTextView.setText(selectedProduction.getLocation());

        // The calendars must take the production's dates as well, because the requests send the
        // calendars, not the displayed text.
        myCalendar.setTime(selectedProduction.getStartDate());
        endCalendar.setTime(selectedProduction.getEndDate());

        String myFormat = "dd/MM/yy";

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        createCallStartDateTextView.setText(sdf.format(selectedProduction.getStartDate()));
        createCallEndDateTextView.setText(sdf.format(selectedProduction.getEndDate()));

        setWeeks(selectedProduction.getStartDate(), selectedProduction.getEndDate());
    }

    /**
     * Stores description, location, both dates and tags in tempCall. A Call is created if there is
     * none, so a bundle is always written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (tempCall == null) {
            tempCall = new Call();
        }

        tempCall.setCallDescription(createCallDescriptionTextView.getText().toString());
        tempCall.setLocation(createCallLocationTextView.getText().toString());
        tempCall.setStartDate(myCalendar.getTime());
        tempCall.setEndDate(endCalendar.getTime());

        tempCall.setTags(selectedTags);

        outState.putParcelable(CALL, tempCall);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the target fragment, not the activity. Without a target that
        // implements the interface, mListener stays null.
        if (getTargetFragment() instanceof CreateCallFragmentListener) {
            mListener = (CreateCallFragmentListener) getTargetFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a reply arriving after detachment does not call the old target.
        mListener = null;
    }

    /**
     * Fills every field from a call, relabels the button "Save", keeps its id for updates and
     * shows its tags, which also starts the reach request. It runs for the edited call and for
     * state restored in either mode.
     */
    private void setupForCall(Call call) {
        createCallDescriptionTextView.setText(call.getCallDescription());
        createCallLocationTextView.setText(call.getLocation());
        createCallButton.setText("Save");

        myCalendar.setTime(call.getStartDate());
        endCalendar.setTime(call.getEndDate());

        // selectedTags gets a new list rather than the call's own tag list.
        setupForTags(new ArrayList(call.getTags()));

        String myFormat = "dd/MM/yy";

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        createCallStartDateTextView.setText(sdf.format(call.getStartDate()));
        createCallEndDateTextView.setText(sdf.format(call.getEndDate()));

        callId = call.getCallId();

        setWeeks(call.getStartDate(), call.getEndDate());
    }

    /**
     * Makes tags the current selection and swaps the prompt for the tag list. The count is hidden
     * with INVISIBLE, which keeps its space, until getTagReach shows the number.
     */
    private void setupForTags(ArrayList<Tag> tags) {
        selectedTags = tags;
        tagListView.setupForTags(tags);
        tagListView.setVisibility(View.VISIBLE);
        createCallSelectTagsTextView.setVisibility(View.GONE);

        tagCountView.setVisibility(View.INVISIBLE);
        getTagReach(tags);
    }

    /**
     * Ids in selection order; createCall uses the size to require a tag and the first entry as the
     * role.
     */
    private List<Integer> tagsToIntArray() {
        ArrayList<Integer> result = new ArrayList<>();

        for (Tag t : selectedTags) {
            result.add(t.getTagId());
        }
        return result;
    }

    /**
     * Asks how many users the tags reach. An empty list sends nothing and leaves the count view as
     * it was.
     */
    public void getTagReach(ArrayList<Tag> tags) {

        if (tags.size() > 0) {

            StringBuilder sb = new StringBuilder();
            sb.append("[");
            //create comma separated string of tags

            for (Tag t : tags) {
                sb.append(String.valueOf(t.getTagId())).append(",");
            }
            // Removes the trailing comma, which always exists here because the list is not empty:
            // tags 4 and 9 give "[4,9]".
            sb.deleteCharAt(sb.length() - 1);
            sb.append("]");

            APIManager.get().getNumberOfUsersForTags(sb.toString()).enqueue(new Callback<CountResponse>() {
                @Override
                public void onResponse(retrofit2.Call<CountResponse> call, Response<CountResponse> response) {
                    // Only a 200 with a body shows the count; other codes leave it invisible,
                    // while a network failure removes it with GONE.
                    if (response.code() == 200 && response.body() != null) {
                        tagCountView.setText("you will reach " + String.valueOf(response.body().count) + " users");
                        tagCountView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<CountResponse> call, Throwable t) {
                    tagCountView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Sends only description, location and dates for callId; production and tags are not part of
     * the update. Only 200 with a body counts as success. Any other code or a failure offers a
     * retry through Alert that calls this method again, rebuilding the request from the current
     * form.
     */
    private void updateCall() {
        UpdateCallRequest request = new UpdateCallRequest();
        request.setDescription(createCallDescriptionTextView.getText().toString());
        request.setLocation(createCallLocationTextView.getText().toString());
        request.setStartDate(myCalendar.getTime());
        request.setEndDate(endCalendar.getTime());

        progressBar.setVisibility(View.VISIBLE);

        APIManager.get().updateCall(callId, request).enqueue(new Callback<Call>() {
            @Override
            public void onResponse(retrofit2.Call<Call> call, Response<Call> response) {
                progressBar.setVisibility(View.GONE);
                if (response.code() == 200 && response.body() != null) {
                    if (mListener != null) {
                        mListener.onCreateCallDidComplete(response.body());
                    }

                    // Leaves the form only after the listener has received the saved call.
                    getFragmentManager().popBackStack();

                } else {
                    Alert.handleAPIError(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            updateCall();
                        }
                    });
                }

            }

            @Override
            public void onFailure(retrofit2.Call<Call> call, Throwable t) {
                progressBar.setVisibility(View.GONE);

                Alert.handleAPIError(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        updateCall();
                    }
                });
            }
        });
    }

    /**
     * Requires at least one tag before building the request. The first selected tag supplies both
     * the role id and the title, and this request carries no other tag.
     */
    private void createCall() {

        if (tagsToIntArray().size() == 0) {
            Alert.incompleteInformation(getActivity());
        } else {

            CreateCallRequest request = new CreateCallRequest();
            request.setDescription(createCallDescriptionTextView.getText().toString());
            request.setLocation(createCallLocationTextView.getText().toString());
            request.setRole(tagsToIntArray().get(0));
            request.setStartDate(myCalendar.getTime());
            request.setEndDate(endCalendar.getTime());
            request.setTitle(selectedTags.get(0).getName());
            // Without a production selected through the spinner, the check below fails.
            request.setProduction(selectedProduction == null ? null : selectedProduction.getProductionId());

            // When the request reports missing information, the same incomplete-information alert
            // is shown as for an empty tag selection.
            if (request.hasAllInformation()) {
                progressBar.setVisibility(View.VISIBLE);

                APIManager.get().createCall(request).enqueue(new Callback<Call>() {
                    @Override
                    public void onResponse(retrofit2.Call<Call> call, Response<Call> response) {
                        progressBar.setVisibility(View.GONE);
                        // Creation counts as done only on 201 with a body; a 200 or any other code
                        // goes to the retry alert just as a failure does.
                        if (response.code() == 201 && response.body() != null) {
                            if (mListener != null) {
                                mListener.onCreateCallDidComplete(response.body());
                            }

                            getFragmentManager().popBackStack();

                        } else {
                            // Retrying calls createCall again, which rereads the form and rechecks
                            // the tags before sending.
                            Alert.handleAPIError(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    createCall();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Call> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);

                        Alert.handleAPIError(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                createCall();
                            }
                        });
                    }
                });


            } else {
                Alert.incompleteInformation(getActivity());
            }
        }
    }

    /**
     * Called by the tag picker with the new selection, which replaces the old one entirely and
     * refreshes the reach count.
     */
    @Override
    public void onTagSelectionDidSelectTags(ArrayList<Tag> newTags) {
        setupForTags(newTags);
    }

    /**
     * Implemented by the target fragment to receive the created or updated call just before this
     * fragment pops itself off the back stack.
     */
    public interface CreateCallFragmentListener {
        void onCreateCallDidComplete(Call c);
    }

}
