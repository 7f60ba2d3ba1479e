package ie.jallavex.freelance.Components;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import ie.jallavex.freelance.Components.CollectionPicker.CollectionPicker;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.UI.AvenirButton;

public class TagSelectFragment$$ViewBinder<T extends ie.jallavex.freelance.Components.TagSelectFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, ie.jallavex.freelance.R.id.tag_selection_collection_picker, "field 'picker'");
    target.picker = (CollectionPicker) finder.castView(view, ie.jallavex.freelance.R.id.tag_selection_collection_picker, "field 'picker'");
    view = (View) finder.findRequiredView(source, R.id.tag_selection_done_button, "field 'button'");
    target.button = (AvenirButton) finder.castView(view, R.id.tag_selection_done_button, "field 'button'");
    view = (View) finder.findRequiredView(source, R.id.tag_selection_serach_view, "field 'searchView'");
    target.searchView = (SearchView) finder.castView(view, R.id.tag_selection_serach_view, "field 'searchView'");
    view = (View) finder.findRequiredView(source, R.id.tag_selection_base_frame_layout, "field 'baseLayout'");
    target.baseLayout = (FrameLayout) finder.castView(view, R.id.tag_selection_base_frame_layout, "field 'baseLayout'");
  }

  /**
   * After unbind all four fields are null, so the fragment must not touch them until the next
   * bind.
   */
  @Override public void unbind(T target) {
    target.picker = null;
    target.button = null;
    target.searchView = null;
    target.baseLayout = null;
  }
}
