/*
 * Carries the fields sent to update a user. website goes out as "portfolio" and userDescription as
 * "description", and the default Gson leaves null fields out of the JSON.
 */
package ie.jallavex.freelance.SDK.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateUser {

    public String email, name, profilePhoto, phone;
    @SerializedName("portfolio")
    public String website;
    @SerializedName("description")
    public String userDescription;
    public Integer sector;
    public Boolean privateAccount;

    public List<Tag> tags;
}
