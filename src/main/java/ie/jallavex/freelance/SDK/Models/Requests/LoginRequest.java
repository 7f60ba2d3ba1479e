/*
 * Holds the email and password for one sign-in; both are set once by the constructor and never
 * change.
 */
package ie.jallavex.freelance.SDK.Models.Requests;

/**
 * Body for login.
 */
public class LoginRequest {
    private final String email;
    private final String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
