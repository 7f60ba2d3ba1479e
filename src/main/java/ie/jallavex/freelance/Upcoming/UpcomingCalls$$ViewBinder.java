/*
 * Fills the five view fields of an UpcomingCalls fragment from an inflated layout and later clears
 * them. bind looks up each view by id with findRequiredView, which reports the named field when
 * the id is absent, and then casts the view to the field's type. unbind nulls the same fields so
 * the fragment stops holding the views. The field names must match the fragment's package-visible
 * @Bind fields.
 */
package ie.jallavex.freelance.Upcoming;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

public class UpcomingCalls$$ViewBinder<T extends ie.jallavex.freelance.Upcoming.UpcomingCalls> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string argument only labels the field in the error raised for a missing view.
    view = finder.findRequiredView(source, R.id.upcoming_calls_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.upcoming_calls_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.upcoming_calls_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.upcoming_calls_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.upcoming_calls_refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.upcoming_calls_refresh, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.upcoming_calls_empty_state, "field 'emptyState'");
    target.emptyState = finder.castView(view, R.id.upcoming_calls_empty_state, "field 'emptyState'");
    view = finder.findRequiredView(source, R.id.upcoming_calls_reload_calls_text_view, "field 'reloadTextView'");
    target.reloadTextView = finder.castView(view, R.id.upcoming_calls_reload_calls_text_view, "field 'reloadTextView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.progressBar = null;
    target.refreshLayout = null;
    target.emptyState = null;
    target.reloadTextView = null;
  }
}
