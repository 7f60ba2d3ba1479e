/*
 * LoginActivity.onCreate calls ButterKnife.bind(this) after setContentView, which reaches bind
 * with the activity as both target and source. Each of the six fields is looked up by id in
 * activity_login and cast to its declared type: two EditTexts, three AvenirButtons and a
 * ProgressBar. unbind sets all six back to null.
 */
package ie.jallavex.freelance;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds each annotated LoginActivity field to its view in activity_login by id.
 */
public class LoginActivity$$ViewBinder<T extends ie.jallavex.freelance.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id fails here with an error naming the field, not later as a null field in
    // onCreate's listener setup.
    view = finder.findRequiredView(source, R.id.login_email_edit_text, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.login_email_edit_text, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.login_password_edit_text, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.login_password_edit_text, "field 'passwordEditText'");
    // The three buttons are cast to AvenirButton, so the views behind these ids must be of that
    // type or the cast fails.
    view = finder.findRequiredView(source, R.id.login_sign_in_button, "field 'signInButton'");
    target.signInButton = finder.castView(view, R.id.login_sign_in_button, "field 'signInButton'");
    view = finder.findRequiredView(source, R.id.login_register_button, "field 'registerButton'");
    target.registerButton = finder.castView(view, R.id.login_register_button, "field 'registerButton'");
    view = finder.findRequiredView(source, R.id.login_forgot_password_button, "field 'forgotPasswordButton'");
    target.forgotPasswordButton = finder.castView(view, R.id.login_forgot_password_button, "field 'forgotPasswordButton'");
    // The sign-in and reset requests show this bar while they run and hide it in their callbacks.
    view = finder.findRequiredView(source, R.id.login_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.login_progress_bar, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.emailEditText = null;
    target.passwordEditText = null;
    target.signInButton = null;
    target.registerButton = null;
    target.forgotPasswordButton = null;
    target.progressBar = null;
  }
}
