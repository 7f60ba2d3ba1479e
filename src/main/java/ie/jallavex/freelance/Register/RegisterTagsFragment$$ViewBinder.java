package ie.jallavex.freelance.Register;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;
import ie.jallavex.freelance.UI.AvenirButton;
import ie.jallavex.freelance.UI.AvenirTextView;

/**
 * Binder used by ButterKnife.bind for RegisterTagsFragment. Each id must exist in
 * fragment_register_tags, because findRequiredView fails when a view is missing. castView fails
 * when the view's type does not match the field.
 */
public class RegisterTagsFragment$$ViewBinder<T extends RegisterTagsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.register_tags_title_text_view, "field 'titleTextView'");
    target.titleTextView = (AvenirTextView) finder.castView(view, R.id.register_tags_title_text_view, "field 'titleTextView'");
    view = (View) finder.findRequiredView(source, R.id.register_tags_next_button, "field 'nextButton'");
    target.nextButton = (AvenirButton) finder.castView(view, R.id.register_tags_next_button, "field 'nextButton'");
    view = (View) finder.findRequiredView(source, R.id.register_tags_save_progress_bar, "field 'saveProgressBar'");
    target.saveProgressBar = (ProgressBar) finder.castView(view, R.id.register_tags_save_progress_bar, "field 'saveProgressBar'");
  }

  /**
   * Clears every bound view field, so the fragment keeps no references to views from a destroyed
   * layout.
   */
  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.nextButton = null;
    target.saveProgressBar = null;
  }
}
