/*
 * Plain holder of a new account's name, email, password, phone and photo.
 */
package ie.jallavex.freelance.SDK.Models.Requests;

public class RegisterUser {
    public String name;
    public String email;
    public String password;
    public String phone;
    public String profilePhoto;
}
