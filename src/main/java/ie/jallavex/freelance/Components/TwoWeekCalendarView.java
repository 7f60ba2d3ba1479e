/*
 * Shows a two-week calendar that starts on the Monday of the current week, one row per week,
 * marking each day as past, busy or free. The constructor inflates the layout and keeps both rows.
 * onFinishInflate fills them from an all-free array. Callers then pass a 14-entry array to
 * updateAvailabilityCalendar, where true means busy.
 */
package ie.jallavex.freelance.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ie.jallavex.freelance.R;
import ie.jallavex.freelance.UI.AvenirTextView;

import java.util.Arrays;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class TwoWeekCalendarView extends FrameLayout {
    LinearLayout calendarFirstRow;
    LinearLayout calendarSecondRow;

    public TwoWeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.two_week_calendar_view, this);

        calendarFirstRow = (LinearLayout) findViewById(R.id.user_detail_calendar_first_row);
        calendarSecondRow = (LinearLayout) findViewById(R.id.user_detail_calendar_second_row);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Set calendar
        Boolean[] results = new Boolean[14];
        Arrays.fill(results, false);
        updateAvailabilityCalendar(results);
    }

    /**
     * The array must hold at least 14 entries, indexed from this week's Monday; a null entry
     * cannot be unboxed.
     */
    public void updateAvailabilityCalendar(Boolean[] availability) {
        LocalDate date = new LocalDate();

        // Joda's dayOfWeek runs from 1 for Monday to 7 for Sunday, so this steps back to Monday;
        // on a Wednesday greyDays is 2, greying Monday and Tuesday.
        LocalDate weekStart = date.minusDays(date.dayOfWeek().get() - 1);
        int greyDays = Days.daysBetween(weekStart, date).getDays();

        for (int i = 0; i < 7; i++) {
            // Get children
            AvenirTextView dayLabel =  (AvenirTextView)calendarFirstRow.getChildAt(i * 2);

            // Add day text
            LocalDate dateForDay = weekStart.plusDays(i);
            dayLabel.setText(dateForDay.dayOfMonth().getAsText());

            // Set the background
            if (i < greyDays) {
                // Past days take precedence over availability, so a busy day earlier this week
                // still shows as past.
                dayLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_day_past));
            } else if (availability[i]) {
                dayLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_day_busy));
            } else {
                dayLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_day));
            }
        }

        for (int i = 7; i < 14; i++) {
            // Get children
            AvenirTextView dayLabel =  (AvenirTextView)calendarSecondRow.getChildAt((i - 7) * 2);

            // Add day text
            LocalDate dateForDay = weekStart.plusDays(i);
            dayLabel.setText(dateForDay.dayOfMonth().getAsText());

            // Set the background
            if (availability[i]) {
                // The second week lies wholly after today, so only busy or free applies there.
                dayLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_day_busy));
            } else {
                dayLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_day));
            }
        }
    }
}
