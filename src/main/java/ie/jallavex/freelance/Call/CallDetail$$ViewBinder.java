/*
 * Wires each view field of a CallDetail fragment to its widget in an inflated layout, and clears
 * those fields again. bind looks up every id in the given source through the ButterKnife Finder
 * and stores the result on the target, casting it to the field's type. unbind sets the same fields
 * back to null. bind must run before the fragment touches any of these fields, and after unbind
 * they are all null, so the order is bind, use, unbind.
 */
package ie.jallavex.freelance.Call;

import android.view.View;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

/**
 * The type parameter lets one binder serve CallDetail and any subclass, since it touches only
 * fields declared on CallDetail.
 */
public class CallDetail$$ViewBinder<T extends ie.jallavex.freelance.Call.CallDetail> implements ButterKnife.ViewBinder<T> {
  /**
   * source is whatever root the finder can search; CallDetail passes its freshly inflated fragment
   * layout. Every id is required: findRequiredView fails with an error carrying the quoted field
   * description if the id is absent, so a layout that drops any of these views breaks binding
   * instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup; it only carries each found view from
    // findRequiredView to its assignment.
    View view;
    view = finder.findRequiredView(source, R.id.call_detail_date_and_location_text_view, "field 'callDateAndLocation'");
    // castView converts the plain View to the field's declared type, here a TextView, and reports
    // the same field description if the widget in the layout is of another type.
    target.callDateAndLocation = finder.castView(view, R.id.call_detail_date_and_location_text_view, "field 'callDateAndLocation'");
    view = finder.findRequiredView(source, R.id.call_detail_description_text_view, "field 'callDescription'");
    target.callDescription = finder.castView(view, R.id.call_detail_description_text_view, "field 'callDescription'");
    view = finder.findRequiredView(source, R.id.call_detail_user_name_text_view, "field 'callUserName'");
    target.callUserName = finder.castView(view, R.id.call_detail_user_name_text_view, "field 'callUserName'");
    view = finder.findRequiredView(source, R.id.call_detail_title_text_view, "field 'callTitleTextView'");
    target.callTitleTextView = finder.castView(view, R.id.call_detail_title_text_view, "field 'callTitleTextView'");
    view = finder.findRequiredView(source, R.id.call_detail_image_view, "field 'callImageView'");
    target.callImageView = finder.castView(view, R.id.call_detail_image_view, "field 'callImageView'");
    view = finder.findRequiredView(source, R.id.call_detail_action_button, "field 'callApplyButton'");
    target.callApplyButton = finder.castView(view, R.id.call_detail_action_button, "field 'callApplyButton'");
    view = finder.findRequiredView(source, R.id.call_detail_edit_button, "field 'callEditButton'");
    target.callEditButton = finder.castView(view, R.id.call_detail_edit_button, "field 'callEditButton'");
    view = finder.findRequiredView(source, R.id.call_detail_user_info_linear_layout, "field 'callUserInfoLinearLayout'");
    target.callUserInfoLinearLayout = finder.castView(view, R.id.call_detail_user_info_linear_layout, "field 'callUserInfoLinearLayout'");
    view = finder.findRequiredView(source, R.id.call_detail_owner_linear_layout, "field 'callOwnerLinearLayout'");
    target.callOwnerLinearLayout = finder.castView(view, R.id.call_detail_owner_linear_layout, "field 'callOwnerLinearLayout'");
    view = finder.findRequiredView(source, R.id.call_detail_applicants_linear_layout, "field 'callApplicantsLinearLayout'");
    target.callApplicantsLinearLayout = finder.castView(view, R.id.call_detail_applicants_linear_layout, "field 'callApplicantsLinearLayout'");
    view = finder.findRequiredView(source, R.id.call_detail_applicant_image_view, "field 'applicantImageView'");
    target.applicantImageView = finder.castView(view, R.id.call_detail_applicant_image_view, "field 'applicantImageView'");
    view = finder.findRequiredView(source, R.id.call_detail_more_applicant_count_text_view, "field 'moreApplicantCountTextView'");
    target.moreApplicantCountTextView = finder.castView(view, R.id.call_detail_more_applicant_count_text_view, "field 'moreApplicantCountTextView'");
    view = finder.findRequiredView(source, R.id.call_detail_tag_list_view, "field 'tagListView'");
    target.tagListView = finder.castView(view, R.id.call_detail_tag_list_view, "field 'tagListView'");
    view = finder.findRequiredView(source, R.id.call_detail_line_split_for_applicants, "field 'applicantsDivider'");
    // applicantsDivider and applicantsTextView are declared as plain View, so the found view is
    // stored without castView; the fragment only changes their visibility.
    target.applicantsDivider = view;
    view = finder.findRequiredView(source, R.id.call_detail_applicants_text_view, "field 'applicantsTextView'");
    target.applicantsTextView = view;
    view = finder.findRequiredView(source, R.id.call_detail_you_applied_text_view, "field 'callYouAppliedTextView'");
    target.callYouAppliedTextView = finder.castView(view, R.id.call_detail_you_applied_text_view, "field 'callYouAppliedTextView'");
    view = finder.findRequiredView(source, R.id.call_detail_tick_image_view, "field 'tickImageView'");
    target.tickImageView = finder.castView(view, R.id.call_detail_tick_image_view, "field 'tickImageView'");
    view = finder.findRequiredView(source, R.id.call_detail_delete_button, "field 'callDeleteButton'");
    target.callDeleteButton = finder.castView(view, R.id.call_detail_delete_button, "field 'callDeleteButton'");
    view = finder.findRequiredView(source, R.id.call_detail_progress_view, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.call_detail_progress_view, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.call_detail_main_linear_layout, "field 'mainLinearLayout'");
    target.mainLinearLayout = finder.castView(view, R.id.call_detail_main_linear_layout, "field 'mainLinearLayout'");
    view = finder.findRequiredView(source, R.id.call_detail_for_text_view, "field 'callForTextView'");
    target.callForTextView = finder.castView(view, R.id.call_detail_for_text_view, "field 'callForTextView'");
    // Ids are used as they stand in R; this one and the on-behalf-of layout id do not carry the
    // call_detail_ prefix that the others share.
    view = finder.findRequiredView(source, R.id.call_for_linear_layout, "field 'callForLinearLayout'");
    target.callForLinearLayout = finder.castView(view, R.id.call_for_linear_layout, "field 'callForLinearLayout'");
    // The production-name text view is bound to the field callOnBehalfOftextView, which the
    // fragment fills with the production company name; field names and ids do not line up one to
    // one, so match them by id when editing.
    view = finder.findRequiredView(source, R.id.call_detail_production_name_text_view, "field 'callOnBehalfOftextView'");
    target.callOnBehalfOftextView = finder.castView(view, R.id.call_detail_production_name_text_view, "field 'callOnBehalfOftextView'");
    view = finder.findRequiredView(source, R.id.call_on_behalf_of_linear_layout, "field 'onBehalfOfLinearLayout'");
    target.onBehalfOfLinearLayout = finder.castView(view, R.id.call_on_behalf_of_linear_layout, "field 'onBehalfOfLinearLayout'");
    view = finder.findRequiredView(source, R.id.call_detail_sector_text_view, "field 'sectorTextView'");
    target.sectorTextView = finder.castView(view, R.id.call_detail_sector_text_view, "field 'sectorTextView'");
  }

  /**
   * Clears exactly the 25 fields set in bind, dropping the fragment's references to the view tree;
   * any field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.callDateAndLocation = null;
    target.callDescription = null;
    target.callUserName = null;
    target.callTitleTextView = null;
    target.callImageView = null;
    target.callApplyButton = null;
    target.callEditButton = null;
    target.callUserInfoLinearLayout = null;
    target.callOwnerLinearLayout = null;
    target.callApplicantsLinearLayout = null;
    target.applicantImageView = null;
    target.moreApplicantCountTextView = null;
    target.tagListView = null;
    target.applicantsDivider = null;
    target.applicantsTextView = null;
    target.callYouAppliedTextView = null;
    target.tickImageView = null;
    target.callDeleteButton = null;
    target.progressView = null;
    target.mainLinearLayout = null;
    target.callForTextView = null;
    target.callForLinearLayout = null;
    target.callOnBehalfOftextView = null;
    target.onBehalfOfLinearLayout = null;
    target.sectorTextView = null;
  }
}
