/*
 * Connects SettingsFragment's annotated fields to the views of its inflated layout. bind looks up
 * each required view by resource id, casts it to the field's type and stores it on the fragment.
 * It also gives the privacy button a click listener that calls showPrivacyPolicy. unbind clears
 * every field it set. The fragment must be bound before it reads any of these fields.
 */
package ie.jallavex.freelance.Settings;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ie.jallavex.freelance.R;
import ie.jallavex.freelance.UI.AvenirButton;
import ie.jallavex.freelance.UI.AvenirTextView;

public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error when a layout lacks the id; the quoted text names the
   * field or method in that error. Each view is found and then cast, so a view whose class differs
   * from the field's type also fails here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_version_text_view, "field 'versionTextView'");
    target.versionTextView = finder.castView(view, R.id.settings_version_text_view, "field 'versionTextView'");
    view = finder.findRequiredView(source, R.id.settings_signed_in_as_text_view, "field 'signedInAsTextView'");
    target.signedInAsTextView = finder.castView(view, R.id.settings_signed_in_as_text_view, "field 'signedInAsTextView'");
    view = finder.findRequiredView(source, R.id.settings_private_account_switch, "field 'privateSwitch'");
    target.privateSwitch = finder.castView(view, R.id.settings_private_account_switch, "field 'privateSwitch'");
    view = finder.findRequiredView(source, R.id.settings_push_enabled_text_view, "field 'pushEnabledTextView'");
    target.pushEnabledTextView = finder.castView(view, R.id.settings_push_enabled_text_view, "field 'pushEnabledTextView'");
    view = finder.findRequiredView(source, R.id.settings_push_notifications_switch, "field 'pushSwitch'");
    target.pushSwitch = finder.castView(view, R.id.settings_push_notifications_switch, "field 'pushSwitch'");
    view = finder.findRequiredView(source, R.id.settings_logout_textview, "field 'logoutTextView'");
    target.logoutTextView = finder.castView(view, R.id.settings_logout_textview, "field 'logoutTextView'");
    view = finder.findRequiredView(source, R.id.settings_push_title, "field 'pushSettingsTitle'");
    target.pushSettingsTitle = finder.castView(view, R.id.settings_push_title, "field 'pushSettingsTitle'");
    view = finder.findRequiredView(source, R.id.settings_push_linear_layout, "field 'pushLinearLayout'");
    target.pushLinearLayout = finder.castView(view, R.id.settings_push_linear_layout, "field 'pushLinearLayout'");
    // The privacy button gets both the field and a click handler, so its description names both
    // for the error message.
    view = finder.findRequiredView(source, R.id.settings_privacy_button, "field 'privacyButton' and method 'showPrivacyPolicy'");
    target.privacyButton = finder.castView(view, R.id.settings_privacy_button, "field 'privacyButton'");
    // ButterKnife's debouncing listener drops extra taps that arrive before a pending click is
    // handled. This keeps fast double taps from opening the policy page twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.showPrivacyPolicy();
      }
    });
  }

  /**
   * Nulls the fields so the fragment stops holding views after they are released. Any access after
   * this sees null.
   */
  @Override public void unbind(T target) {
    target.versionTextView = null;
    target.signedInAsTextView = null;
    target.privateSwitch = null;
    target.pushEnabledTextView = null;
    target.pushSwitch = null;
    target.logoutTextView = null;
    target.pushSettingsTitle = null;
    target.pushLinearLayout = null;
    target.privacyButton = null;
  }
}
