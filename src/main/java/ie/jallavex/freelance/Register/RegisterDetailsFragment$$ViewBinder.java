/*
 * Wires each bound field of RegisterDetailsFragment to its view in the inflated layout, and clears
 * those fields again. bind looks up ten views by resource id, fails if any is absent, and casts
 * each one to the field's declared type. unbind sets the same ten fields to null, so the fragment
 * stops holding views that have been discarded.
 */
package ie.jallavex.freelance.Register;

import android.view.View;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

/**
 * T is bounded by the fragment type, so the binder can assign the fragment's package-visible
 * fields directly without reflection.
 */
public class RegisterDetailsFragment$$ViewBinder<T extends ie.jallavex.freelance.Register.RegisterDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The single view variable is reused for every lookup. Each pair of calls first finds a
    // required view, which throws an error naming the field if the id is missing, and then casts
    // it. A view of the wrong type therefore also fails here instead of later.
    View view;
    view = finder.findRequiredView(source, R.id.register_detail_title_text_view, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.register_detail_title_text_view, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.register_detail_image_view, "field 'circleImageView'");
    target.circleImageView = finder.castView(view, R.id.register_detail_image_view, "field 'circleImageView'");
    view = finder.findRequiredView(source, R.id.register_detail_fab, "field 'floatingActionButton'");
    target.floatingActionButton = finder.castView(view, R.id.register_detail_fab, "field 'floatingActionButton'");
    view = finder.findRequiredView(source, R.id.register_detail_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.register_detail_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.register_detail_done_button, "field 'doneButton'");
    target.doneButton = finder.castView(view, R.id.register_detail_done_button, "field 'doneButton'");
    view = finder.findRequiredView(source, R.id.register_detail_name_edit_text, "field 'nameEditText'");
    target.nameEditText = finder.castView(view, R.id.register_detail_name_edit_text, "field 'nameEditText'");
    view = finder.findRequiredView(source, R.id.register_detail_phone_edit_text, "field 'phoneEditText'");
    target.phoneEditText = finder.castView(view, R.id.register_detail_phone_edit_text, "field 'phoneEditText'");
    view = finder.findRequiredView(source, R.id.register_detail_email_edit_text, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.register_detail_email_edit_text, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.register_detail_password_edit_text, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.register_detail_password_edit_text, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.register_detail_save_progress_bar, "field 'saveProgressBar'");
    target.saveProgressBar = finder.castView(view, R.id.register_detail_save_progress_bar, "field 'saveProgressBar'");
  }

  @Override
  public void unbind(T target) {
    // The fields are cleared in the order they were bound. Any field added to bind needs a
    // matching null assignment here.
    target.titleTextView = null;
    target.circleImageView = null;
    target.floatingActionButton = null;
    target.progressBar = null;
    target.doneButton = null;
    target.nameEditText = null;
    target.phoneEditText = null;
    target.emailEditText = null;
    target.passwordEditText = null;
    target.saveProgressBar = null;
  }
}
