/*
 * Connects the MyCalls fragment's seven view fields to views in an inflated layout through
 * ButterKnife's Finder, and releases them again. bind finds each view by id under source and casts
 * it into the matching field on the target; unbind sets those same seven fields back to null.
 */
package ie.jallavex.freelance.MyCalls;

import android.view.View;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

public class MyCalls$$ViewBinder<T extends MyCalls> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair does a required lookup and then casts to the field's type. The quoted text names
    // the field in the error ButterKnife raises when the id is absent.
    view = finder.findRequiredView(source, R.id.my_calls_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.my_calls_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.my_calls_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.my_calls_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.my_calls_refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.my_calls_refresh, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.created_calls_empty_state, "field 'emptyState'");
    target.emptyState = finder.castView(view, R.id.created_calls_empty_state, "field 'emptyState'");
    view = finder.findRequiredView(source, R.id.created_calls_image_view, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.created_calls_image_view, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.created_calls_no_calls_text_view, "field 'mainMessage'");
    target.mainMessage = finder.castView(view, R.id.created_calls_no_calls_text_view, "field 'mainMessage'");
    view = finder.findRequiredView(source, R.id.created_calls_details_text_view, "field 'infoMessage'");
    target.infoMessage = finder.castView(view, R.id.created_calls_details_text_view, "field 'infoMessage'");
  }

  /**
   * Clears every field that bind set, so the fragment keeps no references to views after they are
   * released.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.progressBar = null;
    target.refreshLayout = null;
    target.emptyState = null;
    target.imageView = null;
    target.mainMessage = null;
    target.infoMessage = null;
  }
}
