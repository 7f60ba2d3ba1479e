/*
 * Connects completeButton to its view in the inflated layout and releases it again. bind fails
 * with the quoted field name if the id is absent.
 */
package ie.jallavex.freelance.Register;

import android.view.View;

import butterknife.ButterKnife;

import ie.jallavex.freelance.R;

/**
 * Binds RegisterCompleteFragment's button in fragment_register_complete by id.
 */
public class RegisterCompleteFragment$$ViewBinder<T extends RegisterCompleteFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.register_complete_button, "field 'completeButton'");
    target.completeButton = finder.castView(view, R.id.register_complete_button, "field 'completeButton'");
  }

  /**
   * Nulls the one field that bind sets.
   */
  @Override public void unbind(T target) {
    target.completeButton = null;
  }
}
