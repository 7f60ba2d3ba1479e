/*
 * Binds the tag registration screen's title, next button and save spinner to the fragment's
 * fields, and clears them again on unbind.
 */
package ie.jallavex.freelance.Register;

import android.view.View;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

public class RegisterTagsFragment$$ViewBinder<T extends RegisterTagsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id in source; the quoted field name is only used in the error raised
   * when that view is absent, and castView then casts it to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.register_tags_title_text_view, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.register_tags_title_text_view, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.register_tags_next_button, "field 'nextButton'");
    target.nextButton = finder.castView(view, R.id.register_tags_next_button, "field 'nextButton'");
    view = finder.findRequiredView(source, R.id.register_tags_save_progress_bar, "field 'saveProgressBar'");
    target.saveProgressBar = finder.castView(view, R.id.register_tags_save_progress_bar, "field 'saveProgressBar'");
  }

  /**
   * Nulling the three fields leaves the fragment holding no view references once its view is gone.
   */
  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.nextButton = null;
    target.saveProgressBar = null;
  }
}
