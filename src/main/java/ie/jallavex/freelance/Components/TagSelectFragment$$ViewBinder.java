/*
 * Binds the fragment's picker, done button, search view and base frame layout to their view ids,
 * casting each view to the field's type. A missing view makes findRequiredView fail with a message
 * naming the field. unbind nulls the same four fields, so the fragment drops its view references
 * once the view is gone.
 */
package ie.jallavex.freelance.Components;

import android.view.View;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

public class TagSelectFragment$$ViewBinder<T extends ie.jallavex.freelance.Components.TagSelectFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tag_selection_collection_picker, "field 'picker'");
    target.picker = finder.castView(view, R.id.tag_selection_collection_picker, "field 'picker'");
    view = finder.findRequiredView(source, R.id.tag_selection_done_button, "field 'button'");
    target.button = finder.castView(view, R.id.tag_selection_done_button, "field 'button'");
    view = finder.findRequiredView(source, R.id.tag_selection_serach_view, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.tag_selection_serach_view, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.tag_selection_base_frame_layout, "field 'baseLayout'");
    target.baseLayout = finder.castView(view, R.id.tag_selection_base_frame_layout, "field 'baseLayout'");
  }

  @Override public void unbind(T target) {
    target.picker = null;
    target.button = null;
    target.searchView = null;
    target.baseLayout = null;
  }
}
