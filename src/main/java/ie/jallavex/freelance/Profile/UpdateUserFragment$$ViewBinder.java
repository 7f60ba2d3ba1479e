/*
 * Copies each view the profile-editing fragment needs from an inflated layout into that fragment's
 * fields, and clears those fields again. bind looks up every view by its resource id through the
 * Finder and casts it to the field's declared type. unbind sets the same fields back to null. Both
 * methods cover the same fifteen fields in the same order.
 */
package ie.jallavex.freelance.Profile;

import android.view.View;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

/**
 * T is bounded to UpdateUserFragment, so every assignment writes a field declared there. Those
 * fields have no access modifier, which lets this binder in the same package set them directly.
 */
public class UpdateUserFragment$$ViewBinder<T extends ie.jallavex.freelance.Profile.UpdateUserFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // One local View is reused for every lookup. Each result is cast and stored in its field
    // before the next lookup overwrites it.
    View view;
    // findRequiredView treats every view here as mandatory, and the quoted description names the
    // field in the error raised when the id is not found in source. castView converts the view to
    // the field's type and reports a failed cast with the same id and description.
    view = finder.findRequiredView(source, R.id.user_edit_image_view, "field 'circleImageView'");
    target.circleImageView = finder.castView(view, R.id.user_edit_image_view, "field 'circleImageView'");
    view = finder.findRequiredView(source, R.id.update_user_fab, "field 'floatingActionButton'");
    target.floatingActionButton = finder.castView(view, R.id.update_user_fab, "field 'floatingActionButton'");
    view = finder.findRequiredView(source, R.id.update_user_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.update_user_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.update_user_tag_list, "field 'tagListView'");
    target.tagListView = finder.castView(view, R.id.update_user_tag_list, "field 'tagListView'");
    view = finder.findRequiredView(source, R.id.update_user_tag_container, "field 'tagContainer'");
    target.tagContainer = finder.castView(view, R.id.update_user_tag_container, "field 'tagContainer'");
    view = finder.findRequiredView(source, R.id.update_user_tag_empty_state, "field 'updateTagEmptyState'");
    target.updateTagEmptyState = finder.castView(view, R.id.update_user_tag_empty_state, "field 'updateTagEmptyState'");
    view = finder.findRequiredView(source, R.id.update_user_edit_calendar_text_view, "field 'calendarTextView'");
    target.calendarTextView = finder.castView(view, R.id.update_user_edit_calendar_text_view, "field 'calendarTextView'");
    view = finder.findRequiredView(source, R.id.update_user_edit_sector_text_view, "field 'changeSectorTextView'");
    target.changeSectorTextView = finder.castView(view, R.id.update_user_edit_sector_text_view, "field 'changeSectorTextView'");
    view = finder.findRequiredView(source, R.id.update_user_done_button, "field 'doneButton'");
    target.doneButton = finder.castView(view, R.id.update_user_done_button, "field 'doneButton'");
    view = finder.findRequiredView(source, R.id.update_user_phone_edit_text, "field 'phoneEditText'");
    target.phoneEditText = finder.castView(view, R.id.update_user_phone_edit_text, "field 'phoneEditText'");
    view = finder.findRequiredView(source, R.id.update_user_name_edit_text, "field 'nameEditText'");
    target.nameEditText = finder.castView(view, R.id.update_user_name_edit_text, "field 'nameEditText'");
    view = finder.findRequiredView(source, R.id.update_user_email_edit_text, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.update_user_email_edit_text, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.update_user_website_edit_text, "field 'websiteEditText'");
    target.websiteEditText = finder.castView(view, R.id.update_user_website_edit_text, "field 'websiteEditText'");
    view = finder.findRequiredView(source, R.id.update_user_description_edit_text, "field 'descriptionEditText'");
    target.descriptionEditText = finder.castView(view, R.id.update_user_description_edit_text, "field 'descriptionEditText'");
    view = finder.findRequiredView(source, R.id.update_user_save_progress_bar, "field 'saveProgressBar'");
    target.saveProgressBar = finder.castView(view, R.id.update_user_save_progress_bar, "field 'saveProgressBar'");
  }

  @Override
  public void unbind(T target) {
    // unbind clears every reference that bind set, so the fragment stops holding views from a
    // layout that has gone away.
    target.circleImageView = null;
    target.floatingActionButton = null;
    target.progressBar = null;
    target.tagListView = null;
    target.tagContainer = null;
    target.updateTagEmptyState = null;
    target.calendarTextView = null;
    target.changeSectorTextView = null;
    target.doneButton = null;
    target.phoneEditText = null;
    target.nameEditText = null;
    target.emailEditText = null;
    target.websiteEditText = null;
    target.descriptionEditText = null;
    target.saveProgressBar = null;
  }
}
