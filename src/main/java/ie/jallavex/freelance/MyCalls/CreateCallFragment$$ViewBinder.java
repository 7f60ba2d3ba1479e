/*
 * Connects CreateCallFragment's annotated view fields to the views of its inflated layout, and
 * clears them again. bind looks up each view by id through ButterKnife's Finder, casts it to the
 * field's type and assigns it. unbind sets the same thirteen fields back to null. The class sits
 * in the fragment's package so it can write the package-private fields directly.
 * ButterKnife.bind(this, view) in the fragment's onCreateView runs it.
 */
package ie.jallavex.freelance.MyCalls;

import android.view.View;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

/**
 * The type parameter is bounded by the fragment class, so every field it assigns is known to exist
 * on the target.
 */
public class CreateCallFragment$$ViewBinder<T extends ie.jallavex.freelance.MyCalls.CreateCallFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is required: findRequiredView throws an exception naming the quoted field if the id
   * is not found in source. A layout that drops one of these ids therefore fails at binding
   * instead of leaving a null field. castView then converts the found View to the field's declared
   * type, such as EditText or Spinner.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only describes the field for the error message. The id decides which view is
    // found, so the id and the field name must be changed together.
    view = finder.findRequiredView(source, R.id.create_call_date_edit_text_view, "field 'createCallStartDateTextView'");
    target.createCallStartDateTextView = finder.castView(view, R.id.create_call_date_edit_text_view, "field 'createCallStartDateTextView'");
    view = finder.findRequiredView(source, R.id.create_call_description_edit_text_view, "field 'createCallDescriptionTextView'");
    target.createCallDescriptionTextView = finder.castView(view, R.id.create_call_description_edit_text_view, "field 'createCallDescriptionTextView'");
    view = finder.findRequiredView(source, R.id.create_call_location_edit_text_view, "field 'createCallLocationTextView'");
    target.createCallLocationTextView = finder.castView(view, R.id.create_call_location_edit_text_view, "field 'createCallLocationTextView'");
    view = finder.findRequiredView(source, R.id.create_call_select_tags_text_view, "field 'createCallSelectTagsTextView'");
    target.createCallSelectTagsTextView = finder.castView(view, R.id.create_call_select_tags_text_view, "field 'createCallSelectTagsTextView'");
    view = finder.findRequiredView(source, R.id.create_call_button, "field 'createCallButton'");
    target.createCallButton = finder.castView(view, R.id.create_call_button, "field 'createCallButton'");
    view = finder.findRequiredView(source, R.id.create_call_tags_container, "field 'tagContainer'");
    target.tagContainer = finder.castView(view, R.id.create_call_tags_container, "field 'tagContainer'");
    view = finder.findRequiredView(source, R.id.create_call_tag_list_view, "field 'tagListView'");
    target.tagListView = finder.castView(view, R.id.create_call_tag_list_view, "field 'tagListView'");
    view = finder.findRequiredView(source, R.id.create_call_tag_count_view, "field 'tagCountView'");
    target.tagCountView = finder.castView(view, R.id.create_call_tag_count_view, "field 'tagCountView'");
    view = finder.findRequiredView(source, R.id.create_call_weeks_text_view, "field 'weeksTextView'");
    target.weeksTextView = finder.castView(view, R.id.create_call_weeks_text_view, "field 'weeksTextView'");
    view = finder.findRequiredView(source, R.id.create_call_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.create_call_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.create_call_end_date_edit_text_view, "field 'createCallEndDateTextView'");
    target.createCallEndDateTextView = finder.castView(view, R.id.create_call_end_date_edit_text_view, "field 'createCallEndDateTextView'");
    view = finder.findRequiredView(source, R.id.create_call_select_production_spinner, "field 'productionSpinner'");
    target.productionSpinner = finder.castView(view, R.id.create_call_select_production_spinner, "field 'productionSpinner'");
    view = finder.findRequiredView(source, R.id.create_call_title_text_view, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.create_call_title_text_view, "field 'titleTextView'");
  }

  /**
   * Nulls each field that bind assigned, in the same order, so the fragment holds no references to
   * views of a layout it no longer shows.
   */
  @Override public void unbind(T target) {
    target.createCallStartDateTextView = null;
    target.createCallDescriptionTextView = null;
    target.createCallLocationTextView = null;
    target.createCallSelectTagsTextView = null;
    target.createCallButton = null;
    target.tagContainer = null;
    target.tagListView = null;
    target.tagCountView = null;
    target.weeksTextView = null;
    target.progressBar = null;
    target.createCallEndDateTextView = null;
    target.productionSpinner = null;
    target.titleTextView = null;
  }
}
