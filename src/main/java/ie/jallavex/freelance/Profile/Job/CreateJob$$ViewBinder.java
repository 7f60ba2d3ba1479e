/*
 * Connects the six view fields of CreateJob to the inflated form and releases them again. bind
 * finds each id under source through the finder and casts the view to the field's type. If an id
 * is missing or the view has another type, the finder fails with the quoted field name. unbind
 * nulls the same six fields, so the fragment stops holding views.
 */
package ie.jallavex.freelance.Profile.Job;

import android.view.View;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

/**
 * Binds each annotated CreateJob field to its view in fragment_create_job by id.
 */
public class CreateJob$$ViewBinder<T extends ie.jallavex.freelance.Profile.Job.CreateJob> implements ButterKnife.ViewBinder<T> {
  /**
   * Each find-then-cast pair fills one field. The quoted description is used only to label the
   * error raised for that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.create_job_title_edit_text, "field 'titleEditText'");
    target.titleEditText = finder.castView(view, R.id.create_job_title_edit_text, "field 'titleEditText'");
    view = finder.findRequiredView(source, R.id.create_job_description_edit_text, "field 'descriptionEditText'");
    target.descriptionEditText = finder.castView(view, R.id.create_job_description_edit_text, "field 'descriptionEditText'");
    view = finder.findRequiredView(source, R.id.create_job_start_date_text_view, "field 'startDateTextView'");
    target.startDateTextView = finder.castView(view, R.id.create_job_start_date_text_view, "field 'startDateTextView'");
    view = finder.findRequiredView(source, R.id.create_job_end_date_text_view, "field 'endDateTextView'");
    target.endDateTextView = finder.castView(view, R.id.create_job_end_date_text_view, "field 'endDateTextView'");
    view = finder.findRequiredView(source, R.id.create_job_save_button, "field 'saveButton'");
    target.saveButton = finder.castView(view, R.id.create_job_save_button, "field 'saveButton'");
    view = finder.findRequiredView(source, R.id.create_job_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.create_job_progress_bar, "field 'progressBar'");
  }

  /**
   * Must clear every field that bind sets, so a new bound field needs a line in both methods.
   */
  @Override public void unbind(T target) {
    target.titleEditText = null;
    target.descriptionEditText = null;
    target.startDateTextView = null;
    target.endDateTextView = null;
    target.saveButton = null;
    target.progressBar = null;
  }
}
