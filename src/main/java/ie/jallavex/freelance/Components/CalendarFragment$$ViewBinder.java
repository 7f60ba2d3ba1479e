/*
 * bind runs when CalendarFragment.onCreateView calls ButterKnife.bind on the inflated view,
 * filling both fields before the month grid and the Done button are set up; unbind sets both back
 * to null.
 */
package ie.jallavex.freelance.Components;

import android.view.View;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

/**
 * Binds each annotated CalendarFragment field to its view in fragment_calendar by id.
 */
public class CalendarFragment$$ViewBinder<T extends ie.jallavex.freelance.Components.CalendarFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field if the id is missing, and castView
    // casts to the field's declared type.
    view = finder.findRequiredView(source, R.id.calendar_months_linear_layout, "field 'monthsLayout'");
    target.monthsLayout = finder.castView(view, R.id.calendar_months_linear_layout, "field 'monthsLayout'");
    view = finder.findRequiredView(source, R.id.calendar_done_button, "field 'doneButton'");
    target.doneButton = finder.castView(view, R.id.calendar_done_button, "field 'doneButton'");
  }

  @Override public void unbind(T target) {
    target.monthsLayout = null;
    target.doneButton = null;
  }
}
