/*
 * Models an account and keeps one cached instance for the whole process, stored as Gson JSON under
 * "userCache" in private SharedPreferences. getInstance loads that cache on first use. saveUser
 * writes an object back, makes it the cached instance and broadcasts a local "userUpdated" intent.
 * deleteUser removes the stored JSON and resets the cache to an empty User. The same fields also
 * cross components as a Parcelable, whose read and write must keep one fixed order. Helper getters
 * turn raw fields into display values such as a first name, a pro flag and a two-week availability
 * grid.
 */
package ie.jallavex.freelance.SDK.Models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import ie.jallavex.freelance.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Model object representing a user.
 */
public class User implements Serializable, Parcelable {

    /**
     * Process-wide cached user. getInstance fills it lazily, saveUser replaces it with the saved
     * object, and deleteUser replaces it with an empty User.
     */
    private static User _user = null;

    /**
     * Gson reads and writes this under the JSON key "id", so the cached JSON uses "id" rather than
     * "userId".
     */
    @SerializedName("id")
    private int userId;
    private String name;
    private String phone;
    private String email;
    private String profilePhoto;
    @SerializedName("description")
    private String userDescription;
    @SerializedName("calendar")
    private List<Date> calendarDates;
    private String accessLevel;
    private List<Tag> tags;
    private Boolean hasTags;
    private Boolean delinquent;
    private List<Job> jobs;
    private Sector sector;
    @SerializedName("portfolio")
    private String website;
    /**
     * Starts false, but Gson can still set it to null from JSON, which is why getPrivateAccount
     * maps null to false.
     */
    private Boolean privateAccount = false;
    private Boolean developer = false;

    public Sector getSector() {
        return sector;
    }

    public void setSector(Sector sector) {
        this.sector = sector;
    }

    public boolean hasSector() {
        return sector != null;
    }

    public User() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding a field means adding it
     * at the same position in both methods, or every later field is read wrong.
     */
    protected User(Parcel in) {
        this.userId = in.readInt();
        this.name = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.profilePhoto = in.readString();
        this.userDescription = in.readString();
        this.calendarDates = new ArrayList<>();
        in.readList(this.calendarDates, Date.class.getClassLoader());
        this.accessLevel = in.readString();
        this.tags = in.createTypedArrayList(Tag.CREATOR);
        this.hasTags = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.delinquent = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.jobs = in.createTypedArrayList(Job.CREATOR);
        this.sector = in.readParcelable(Sector.class.getClassLoader());
        this.website = in.readString();
        this.privateAccount = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.developer = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Returns the cached user, loading it from preferences only while the cache is empty. If
     * loading yields null, a blank User is used, so callers never get null back.
     */
    public static User getInstance() {
        if (_user == null) {
            _user = loadUser();
            if (_user == null) {
                _user = new User();
            }
        }
        return _user;
    }

    /**
     * Two users are equal when their userId matches; the rest of the fields are ignored. Subclass
     * instances are accepted. Two users that both keep the default id 0 compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;

        if (obj != null && User.class.isAssignableFrom(obj.getClass())) {
            User other = (User) obj;
            if (this.userId == other.userId) {
                equal = true;
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // By userId, as equals is.
        return userId;
    }

    /**
     * With nothing stored, the default "{}" parses into a User whose fields hold their defaults,
     * with userId 0 and no sector, so isValid returns false for it.
     */
    private static User loadUser() {
        SharedPreferences prefs = App.getContext().getSharedPreferences("userStore", Context.MODE_PRIVATE);
        String userJSON = prefs.getString("userCache", "{}");
        GsonBuilder _builder = new GsonBuilder();
        Gson _gson = _builder.create();
        User user = _gson.fromJson(userJSON, User.class);
        return user;
    }

    /**
     * Resetting the cache to a new User stops the next getInstance from reloading, which would
     * find no stored JSON anyway.
     */
    public static void deleteUser() {
        SharedPreferences prefs = App.getContext().getSharedPreferences("userStore", Context.MODE_PRIVATE);
        prefs.edit().remove("userCache").apply();
        _user = new User();
    }

    /**
     * Preserves tags when this object has none, such as a server reply without tags, by copying
     * them from the cached user before the object is serialised. The broadcast goes out after the
     * cache points at this object, so receivers calling getInstance see the new data. apply writes
     * to disk asynchronously.
     */
    public void saveUser() {
        Gson _gson = new Gson();
        if (this.tags == null && _user != null) {
            this.tags = User.getInstance().getTags();
        }
        String stringUser = _gson.toJson(this);
        SharedPreferences prefs = App.getContext().getSharedPreferences("userStore", Context.MODE_PRIVATE);
        prefs.edit().putString("userCache", stringUser).apply();
        _user = this;

        Intent userUpdated = new Intent("userUpdated");
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(userUpdated);
    }

    /**
     * A user counts as valid only when it has a non-zero id and a sector. A blank or freshly
     * deleted user fails both checks.
     */
    public Boolean isValid() {
        return !(this.getUserId() == 0 || sector == null);
    }

    /**
     * Takes the text before the first run of whitespace when the name contains a space. For
     * example, "Ann Marie Lee" gives "Ann". A null name gives "".
     */
    public String getFirstName() {
        String name = this.getName();
        if (name == null) {
            name = "";
        }
        if (name.contains(" ")) {
            name = name.split("\\s+")[0];
        }
        return name;
    }

    public Boolean getDeveloper() {
        return developer;
    }

    public void setDeveloper(Boolean developer) {
        this.developer = developer;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    /**
     * A null list comes back as a new empty list that is not stored, so items added to the
     * returned list are lost in that case.
     */
    public List<Date> getCalendarDates() {
        return calendarDates == null ? new ArrayList<Date>() : calendarDates;
    }

    public void setCalendarDates(List<Date> calendarDates) {
        this.calendarDates = calendarDates;
    }

    public String getAccessLevel() {
        return accessLevel;
    }

    /**
     * True only for an access level of "full" in any letter case, such as "FULL". A null level
     * gives false.
     */
    public Boolean isProUser() {
        return accessLevel == null ? false : accessLevel.equalsIgnoreCase("full");
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public Boolean getHasTags() {
        return hasTags;
    }

    public void setHasTags(Boolean hasTags) {
        this.hasTags = hasTags;
    }

    public Boolean getDelinquent() {
        return delinquent;
    }

    public void setDelinquent(Boolean delinquent) {
        this.delinquent = delinquent;
    }

    public List<Job> getJobs() {
        return jobs;
    }

    public void setJobs(List<Job> jobs) {
        this.jobs = jobs;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Boolean getPrivateAccount() {
        return privateAccount == null ? false : privateAccount;
    }

    public void setPrivateAccount(Boolean privateAccount) {
        this.privateAccount = privateAccount;
    }

    /**
     * Builds 14 flags, one per day from Monday of the current week; Joda numbers Monday 1, so a
     * Wednesday (3) steps back 2 days. Calendar dates between that Monday and 14 days later are
     * kept as local dates. Each slot i is then true when the Monday plus i days is among them.
     * With no calendar dates, all 14 stay false.
     */
    public Boolean[] getAvailabilityOverNextTwoWeeks() {
        Boolean[] results = new Boolean[14];
        Arrays.fill(results, Boolean.FALSE);
        if (getCalendarDates() != null && !getCalendarDates().isEmpty()) {
            LocalDate startDate = new LocalDate();
            startDate = startDate.minusDays(startDate.getDayOfWeek() - 1);
            LocalDate endDate = startDate.plusDays(14);
            ArrayList<LocalDate> insideDates = new ArrayList<>();
            for (Date date : this.getCalendarDates()) {
                if (date.compareTo(startDate.toDate()) >= 0 && date.compareTo(endDate.toDate()) <= 0) {
                    insideDates.add(new LocalDate(date));
                }
            }
            for (int i = 0; i < 14; i++) {
                LocalDate travelingDate = new LocalDate(startDate).plusDays(i);
                if (insideDates.contains(travelingDate)) {
                    results[i] = true;
                } else {
                    results[i] = false;
                }
            }
            Log.d("", results.toString());
        }
        return results;
    }

    /**
     * Android uses this to rebuild users from a Parcel through the Parcel constructor.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the parcel layout that the Parcel constructor reads back.
     * Nullable Booleans use writeValue so null survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.profilePhoto);
        dest.writeString(this.userDescription);
        dest.writeList(this.calendarDates);
        dest.writeString(this.accessLevel);
        dest.writeTypedList(this.tags);
        dest.writeValue(this.hasTags);
        dest.writeValue(this.delinquent);
        dest.writeTypedList(this.jobs);
        dest.writeParcelable(this.sector, flags);
        dest.writeString(this.website);
        dest.writeValue(this.privateAccount);
        dest.writeValue(this.developer);
    }

}
