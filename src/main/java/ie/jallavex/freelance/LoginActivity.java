/*
 * On creation the activity either goes straight to TabActivity or shows the form and wires three
 * buttons. Sign-in and reset both pass fieldsValid, set sending and show the progress bar, then
 * enqueue a call through APIManager; each callback clears both first, then either proceeds or
 * shows Alert.handleAPIError with a Retry that repeats the same action. A stored user after
 * sign-in leads to openTabs, which replaces this activity with the tabs. Registration is a
 * fragment laid over the form.
 */
package ie.jallavex.freelance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import ie.jallavex.freelance.Common.Alert;
import ie.jallavex.freelance.Register.RegisterDetailsFragment;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Requests.LoginRequest;
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.UI.AvenirButton;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher screen: email and password sign-in, the way into registration and the password reset.
 * A kept session with a valid stored user skips straight to the tabs.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate; they stay null when onCreate leaves early for the
     * tabs.
     */
    @Bind(R.id.login_email_edit_text) EditText emailEditText;
    @Bind(R.id.login_password_edit_text) EditText passwordEditText;
    @Bind(R.id.login_sign_in_button) AvenirButton signInButton;
    @Bind(R.id.login_register_button) AvenirButton registerButton;
    @Bind(R.id.login_forgot_password_button) AvenirButton forgotPasswordButton;
    @Bind(R.id.login_progress_bar) ProgressBar progressBar;

    /**
     * True while a sign-in or reset request is in flight, so repeated taps send nothing more.
     */
    private Boolean sending = false;

    /**
     * A plausible address holds an "@" and a ".".
     */
    public static boolean isEmailValid(String email) {
        // Only containment is checked: "a@b." passes, "jane@examplecom" fails.
        return email.contains("@") && email.contains(".");
    }

    /**
     * More than 4 characters.
     */
    public static boolean isPasswordValid(String password) {
        // "abcde" (5 characters) passes, "abcd" (4) fails.
        return password.length() > 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session cookie and the stored user both survive a restart, so the form is skipped.
        if (APIManager.hasCookie() && User.getInstance().isValid()) {
            // The return skips setContentView and bind, as openTabs has already finished this
            // activity.
            openTabs();
            return;
        }

        // bind looks the views up in the content view, so it must come after setContentView.
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerPressed();
            }
        });
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });

        // Set by TabActivity.logout(true) when the server no longer accepts the session.
        if (savedInstanceState == null && getIntent().getBooleanExtra("HardAuthFailed", false)) {
            // Shown only on a fresh start; a recreated activity has savedInstanceState and skips
            // it, though its intent still holds the extra.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.login_session_ended_title)
                    .setMessage(R.string.login_session_ended_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Marks the failing fields and focuses the first of them. The password is checked only for
     * sign-in.
     */
    private boolean fieldsValid(boolean checkPassword) {
        // Errors from an earlier attempt are cleared so only the current failures stay marked.
        emailEditText.setError(null);
        passwordEditText.setError(null);
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        View focusView = null;

        if (checkPassword && TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.error_field_required));
            focusView = passwordEditText;
        } else if (checkPassword && !isPasswordValid(password)) {
            passwordEditText.setError(getString(R.string.error_invalid_password));
            focusView = passwordEditText;
        }

        // The email is checked after the password, so when both fail focus lands on the email; an
        // empty email with password "abc" marks both and focuses the email field.
        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.error_field_required));
            focusView = emailEditText;
        } else if (!isEmailValid(email)) {
            emailEditText.setError(getString(R.string.error_invalid_email));
            focusView = emailEditText;
        }

        if (focusView != null) {
            focusView.requestFocus();
            return false;
        }
        return true;
    }

    private void attemptLogin() {
        // A tap while a request is in flight is dropped; the dialog's Retry comes after the
        // callback has cleared sending, so it goes through.
        if (sending || !fieldsValid(true)) {
            return;
        }
        sending = true;
        progressBar.setVisibility(View.VISIBLE);
        // The fields are read again here, so a Retry sends whatever they hold by then.
        LoginRequest request = new LoginRequest(emailEditText.getText().toString(), passwordEditText.getText().toString());
        APIManager.get().login(request).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Both callbacks clear sending and the bar before anything else, so a Retry can
                // start a new request.
                sending = false;
                progressBar.setVisibility(View.GONE);
                // Any other status, such as 401, or a 200 with an empty body, leads to the error
                // dialog.
                if (response.code() == 200 && response.body() != null) {
                    // The cookie jar has kept the session cookie; the user is stored beside it.
                    response.body().saveUser();
                    openTabs();
                } else {
                    // LoginActivity is not a TabActivity, so handleAPIError shows the dialog even
                    // without a cookie, unless this activity is finishing or destroyed.
                    Alert.handleAPIError(LoginActivity.this, "Sign in failed. Please check your email and password.", new Runnable() {
                        @Override
                        public void run() {
                            attemptLogin();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                sending = false;
                progressBar.setVisibility(View.GONE);
                // A call that failed without any response, such as a lost connection, gets the
                // generic message.
                Alert.handleAPIError(LoginActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        attemptLogin();
                    }
                });
            }
        });
    }

    /**
     * Registration is laid over this screen with a back-stack entry, so Back returns to sign-in.
     */
    private void registerPressed() {
        // add rather than replace keeps the form underneath, and addToBackStack lets Back remove
        // the fragment.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Whatever is typed in the email field is passed on, even empty or invalid.
        tx.add(android.R.id.content, RegisterDetailsFragment.newInstance(emailEditText.getText().toString()));
        tx.addToBackStack(null);
        tx.commit();
    }

    /**
     * Body example: {"email": "jane@example.com"}.
     */
    private void forgotPassword() {
        // Only the email is checked; an empty password does not block the reset.
        if (sending || !fieldsValid(false)) {
            return;
        }
        sending = true;
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> body = new HashMap<>();
        body.put("email", emailEditText.getText().toString());
        APIManager.get().forgotPassword(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                sending = false;
                progressBar.setVisibility(View.GONE);
                // Only 200 counts as sent; any other status shows the error with a Retry.
                if (response.code() == 200) {
                    Alert.toast("Password reset email sent");
                } else {
                    Alert.handleAPIError(LoginActivity.this, "Failed to reset the password", new Runnable() {
                        @Override
                        public void run() {
                            forgotPassword();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sending = false;
                progressBar.setVisibility(View.GONE);
                Alert.handleAPIError(LoginActivity.this, "Failed to reset the password", new Runnable() {
                    @Override
                    public void run() {
                        forgotPassword();
                    }
                });
            }
        });
    }

    private void openTabs() {
        startActivity(new Intent(this, TabActivity.class));
        // finish takes this screen off the task, so Back from the tabs does not return to the
        // form.
        finish();
    }
}
