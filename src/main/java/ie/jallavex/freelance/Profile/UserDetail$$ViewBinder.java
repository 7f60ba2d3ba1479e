/*
 * Connects a UserDetail fragment to the views in its layout. bind looks up each required view by
 * id in the given source, casts it to the field's type and assigns it to the matching field.
 * unbind later clears those same fields. The image view also gets a click listener that calls
 * didSelectUserImage on the target. bind has to run before the fragment touches any of these
 * fields.
 */
package ie.jallavex.freelance.Profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ie.jallavex.freelance.R;

// Generated code from Butter Knife. Do not modify!
public class UserDetail$$ViewBinder<T extends ie.jallavex.freelance.Profile.UserDetail> implements ButterKnife.ViewBinder<T> {
  /**
   * Finder abstracts where views come from, and source is the root searched. findRequiredView
   * fails when the id is absent, and the description string names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup: each pair of lines finds the view, then casts and
    // stores it.
    View view;
    view = finder.findRequiredView(source, R.id.user_detail_name_text_view, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.user_detail_name_text_view, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.user_detail_email_text_view, "field 'emailTextView'");
    target.emailTextView = finder.castView(view, R.id.user_detail_email_text_view, "field 'emailTextView'");
    view = finder.findRequiredView(source, R.id.user_detail_phone_text_view, "field 'phoneTextView'");
    target.phoneTextView = finder.castView(view, R.id.user_detail_phone_text_view, "field 'phoneTextView'");
    view = finder.findRequiredView(source, R.id.user_detail_website_text_view, "field 'websiteTextView'");
    target.websiteTextView = finder.castView(view, R.id.user_detail_website_text_view, "field 'websiteTextView'");
    // The description names both the field and the method because this single view backs both.
    view = finder.findRequiredView(source, R.id.user_detail_image_view, "field 'userImageView' and method 'didSelectUserImage'");
    target.userImageView = finder.castView(view, R.id.user_detail_image_view, "field 'userImageView'");
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // been handled, so a quick double tap runs didSelectUserImage once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.didSelectUserImage();
        }
      });
    view = finder.findRequiredView(source, R.id.user_detail_description_view, "field 'userDescriptionTextView'");
    target.userDescriptionTextView = finder.castView(view, R.id.user_detail_description_view, "field 'userDescriptionTextView'");
    view = finder.findRequiredView(source, R.id.user_detail_upcoming_availability_text_view, "field 'upcomingAvailabilityTextView'");
    target.upcomingAvailabilityTextView = finder.castView(view, R.id.user_detail_upcoming_availability_text_view, "field 'upcomingAvailabilityTextView'");
    // The cast target is the field's declared type, so the layout view must be a RecyclerView or
    // the cast fails.
    view = finder.findRequiredView(source, R.id.user_detail_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.user_detail_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.user_detail_previous_work_text_view, "field 'previousWorkTextView'");
    target.previousWorkTextView = finder.castView(view, R.id.user_detail_previous_work_text_view, "field 'previousWorkTextView'");
    view = finder.findRequiredView(source, R.id.user_detail_two_week_calendar, "field 'twoWeekCalendarView'");
    target.twoWeekCalendarView = finder.castView(view, R.id.user_detail_two_week_calendar, "field 'twoWeekCalendarView'");
    view = finder.findRequiredView(source, R.id.user_detail_tag_list, "field 'tagListView'");
    target.tagListView = finder.castView(view, R.id.user_detail_tag_list, "field 'tagListView'");
    view = finder.findRequiredView(source, R.id.user_detail_nested_scroll_view, "field 'scrollview'");
    target.scrollview = finder.castView(view, R.id.user_detail_nested_scroll_view, "field 'scrollview'");
    view = finder.findRequiredView(source, R.id.user_sector_text_view, "field 'sectorTextView'");
    target.sectorTextView = finder.castView(view, R.id.user_sector_text_view, "field 'sectorTextView'");
  }

  /**
   * Nulls each of the thirteen fields set in bind, so the fragment holds no references to views of
   * a discarded layout.
   */
  @Override public void unbind(T target) {
    target.nameTextView = null;
    target.emailTextView = null;
    target.phoneTextView = null;
    target.websiteTextView = null;
    target.userImageView = null;
    target.userDescriptionTextView = null;
    target.upcomingAvailabilityTextView = null;
    target.recyclerView = null;
    target.previousWorkTextView = null;
    target.twoWeekCalendarView = null;
    target.tagListView = null;
    target.scrollview = null;
    target.sectorTextView = null;
  }
}
