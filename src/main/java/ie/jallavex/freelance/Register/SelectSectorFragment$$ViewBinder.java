/*
 * Binds the sector list's RecyclerView and loading spinner to the fragment's fields, and clears
 * them again on unbind.
 */
package ie.jallavex.freelance.Register;

import android.view.View;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

public class SelectSectorFragment$$ViewBinder<T extends SelectSectorFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by id, failing with the quoted field name if absent, then cast to the
   * field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.select_sector_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.select_sector_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.select_sector_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.select_sector_progress_bar, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.progressBar = null;
  }
}
