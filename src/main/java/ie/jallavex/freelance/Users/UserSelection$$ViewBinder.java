/*
 * Connects the three view fields of a UserSelection fragment to views in its inflated layout by
 * resource id, and clears them again in unbind.
 */
package ie.jallavex.freelance.Users;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

public class UserSelection$$ViewBinder<T extends UserSelection> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required, so a layout missing any of these ids makes bind fail. castView
    // converts the found View to the field's declared type.
    view = finder.findRequiredView(source, R.id.user_selection_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.user_selection_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.user_selection_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.user_selection_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.user_selection_refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.user_selection_refresh, "field 'refreshLayout'");
  }

  /**
   * Nulling the fields drops the fragment's references to the views of a released layout.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.progressBar = null;
    target.refreshLayout = null;
  }
}
