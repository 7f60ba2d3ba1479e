package ie.jallavex.freelance.Components;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import ie.jallavex.freelance.Components.CollectionPicker.Utils;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.UI.AvenirButton;
import ie.jallavex.freelance.UI.AvenirTextView;
import ie.jallavex.freelance.UI.FontCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * Dialog showing the busy days of this month and the next two as a grid, weeks starting on
 * Monday. In EDIT mode tapping a day from today on toggles it, and Done hands the whole new set of
 * busy dates to the target fragment.
 */
public class CalendarFragment extends DialogFragment {

    public enum Mode {VIEW, EDIT}

    /**
     * Implemented by the target fragment. It gets every busy date, not only the changed ones.
     */
    public interface CalendarFragmentListener {
        void onCalendarDidSelectBusyDates(ArrayList<Date> busyDays);
    }

    private static final String DATES = "dates";
    private static final String MODE = "mode";
    private static final int MONTHS_SHOWN = 3;

    @Bind(R.id.calendar_months_linear_layout) LinearLayout monthsLayout;
    @Bind(R.id.calendar_done_button) AvenirButton doneButton;

    /**
     * Busy dates keyed by their local day. A date passed in keeps its own Date object, so a day
     * left alone comes back exactly as it came; a newly marked day is its local midnight.
     */
    private LinkedHashMap<LocalDate, Date> busyDays = new LinkedHashMap<>();
    private Mode mode;

    public static CalendarFragment newInstance(List<Date> busyDates, Mode mode) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putSerializable(DATES, new ArrayList<>(busyDates));
        args.putSerializable(MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        mode = (Mode) getArguments().getSerializable(MODE);
        // After recreation the toggled set is read back instead of the one first passed in.
        Bundle source = savedInstanceState != null ? savedInstanceState : getArguments();
        for (Date date : (ArrayList<Date>) source.getSerializable(DATES)) {
            busyDays.put(new LocalDate(date), date);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        ButterKnife.bind(this, view);

        LocalDate today = new LocalDate();
        for (int i = 0; i < MONTHS_SHOWN; i++) {
            addMonth(today.withDayOfMonth(1).plusMonths(i), today);
        }

        doneButton.setText(mode == Mode.EDIT ? "Done" : "Close");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                donePressed();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The grid's cells share the row width, so the dialog takes the whole window.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(DATES, new ArrayList<>(busyDays.values()));
    }

    /**
     * A month title, then one row per week. Days of the neighbouring months are blank cells.
     */
    private void addMonth(LocalDate firstOfMonth, LocalDate today) {
        AvenirTextView title = new AvenirTextView(getContext(), FontCache.FontType.HEAVY);
        title.setText(firstOfMonth.toString("MMMM yyyy", Locale.US));
        title.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryTextColor));
        title.setPadding(0, Utils.dpToPx(getContext(), 12), 0, Utils.dpToPx(getContext(), 4));
        monthsLayout.addView(title);

        LinearLayout weekdays = new LinearLayout(getContext());
        for (String weekday : new String[]{"M", "T", "W", "T", "F", "S", "S"}) {
            AvenirTextView label = new AvenirTextView(getContext(), FontCache.FontType.MEDIUM);
            label.setText(weekday);
            label.setGravity(Gravity.CENTER);
            weekdays.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        monthsLayout.addView(weekdays);

        LocalDate nextMonth = firstOfMonth.plusMonths(1);
        // getDayOfWeek is 1 for Monday, so this is the Monday on or before the 1st.
        LocalDate day = firstOfMonth.minusDays(firstOfMonth.getDayOfWeek() - 1);
        while (day.isBefore(nextMonth)) {
            LinearLayout week = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Utils.dpToPx(getContext(), 40), 1);
                int margin = Utils.dpToPx(getContext(), 2);
                params.setMargins(margin, margin, margin, margin);
                boolean inMonth = !day.isBefore(firstOfMonth) && day.isBefore(nextMonth);
                week.addView(inMonth ? dayCell(day, today) : new View(getContext()), params);
                day = day.plusDays(1);
            }
            monthsLayout.addView(week);
        }
    }

    private TextView dayCell(final LocalDate day, LocalDate today) {
        final AvenirTextView cell = new AvenirTextView(getContext(), FontCache.FontType.BOOK);
        cell.setGravity(Gravity.CENTER);
        cell.setText(String.valueOf(day.getDayOfMonth()));
        final boolean past = day.isBefore(today);
        showDay(cell, day, past);
        if (mode == Mode.EDIT && !past) {
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (busyDays.containsKey(day)) {
                        busyDays.remove(day);
                    } else {
                        busyDays.put(day, day.toDate());
                    }
                    showDay(cell, day, false);
                }
            });
        }
        return cell;
    }

    private void showDay(TextView cell, LocalDate day, boolean past) {
        boolean busy = busyDays.containsKey(day);
        int background = past ? R.drawable.calendar_day_past : busy ? R.drawable.calendar_day_busy : R.drawable.calendar_day;
        cell.setBackgroundResource(background);
        cell.setTextColor(ContextCompat.getColor(getContext(), busy && !past ? R.color.white : R.color.primaryTextColor));
    }

    private void donePressed() {
        if (mode == Mode.EDIT && getTargetFragment() instanceof CalendarFragmentListener) {
            ((CalendarFragmentListener) getTargetFragment()).onCalendarDidSelectBusyDates(new ArrayList<>(busyDays.values()));
        }
        dismiss();
    }
}
