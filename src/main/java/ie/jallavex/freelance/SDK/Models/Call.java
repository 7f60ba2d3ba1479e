/*
 * Holds one call record as the API returns it and as it passes between Android components. Gson
 * fills the fields and maps the JSON keys id, description and repliesCount onto callId,
 * callDescription and numberOfReplies. The Parcelable code writes the fields in a fixed order, and
 * the Parcel constructor reads them back in that same order. Two Call objects are equal when their
 * call ids match, whatever their other fields hold.
 */
package ie.jallavex.freelance.SDK.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Call implements Serializable, Parcelable {

    @SerializedName("id")
    private int callId;

    private User owner;
    private Date startDate;
    private Date endDate;
    private Sector sector;
    private String title;
    @SerializedName("description")
    private String callDescription;
    private String location;
    /**
     * Boxed, so it stays null when the JSON omits it; the parcel keeps that null through
     * writeValue.
     */
    private Boolean active;
    private List<Tag> tags;
    @SerializedName("repliesCount")
    private int numberOfReplies;
    private Tag role;
    private Production production;
    private ProductionCompany productionCompany;
    private boolean hideProductionCompanyDetails;
    private boolean hideProductionDetails;
    private boolean isCompanyUser;

    /**
     * Boxed so that a missing JSON value stays null instead of becoming false.
     */
    private Boolean userHasReplied;
    private List<User> replies;

    public Sector getSector() {
        return sector;
    }
    public Date getEndDate() {
        return endDate;
    }
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    public Tag getRole() { return role; }
    public void setRole(Tag role) { this.role = role; }
    public boolean isHideProductionCompanyDetails() {
        return hideProductionCompanyDetails;
    }
    public boolean isHideProductionDetails() {
        return hideProductionDetails;
    }
    public boolean isCompanyUser() {
        return isCompanyUser;
    }

    public Production getProduction() {
        return production;
    }
    public void setProduction(Production production) {
        this.production = production;
    }

    public ProductionCompany getProductionCompany() {
        return productionCompany;
    }
    public void setProductionCompany(ProductionCompany productionCompany) {
        this.productionCompany = productionCompany;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only callId, so an edited copy of a call equals the original; isAssignableFrom
        // also lets a subclass instance count as equal.
        return obj != null && Call.class.isAssignableFrom(obj.getClass()) && callId == ((Call)obj).callId;
    }

    @Override
    public int hashCode() {
        // By callId, as equals is.
        return callId;
    }

    public int getCallId() {
        return callId;
    }
    public void setCallId(int callId) {
        this.callId = callId;
    }

    public User getOwner() {
        return owner;
    }
    public void setOwner(User owner) {
        this.owner = owner;
    }

    public Date getStartDate() {
        return startDate;
    }
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getCallDescription() {
        return callDescription;
    }
    public void setCallDescription(String callDescription) {
        this.callDescription = callDescription;
    }

    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }

    public Boolean getActive() {
        return active;
    }
    public void setActive(Boolean active) {
        this.active = active;
    }

    public List<Tag> getTags() {
        return tags;
    }
    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public int getNumberOfReplies() {
        return numberOfReplies;
    }
    public void setNumberOfReplies(int numberOfReplies) {
        this.numberOfReplies = numberOfReplies;
    }

    /**
     * Never returns null: for a call parsed without userHasReplied it gives false.
     */
    public Boolean getUserHasReplied() {
        return (userHasReplied == null) ? false : userHasReplied;
    }
    public void setUserHasReplied(Boolean userHasReplied) {
        this.userHasReplied = userHasReplied;
    }

    public List<User> getReplies() {
        return replies;
    }
    public void setReplies(List<User> replies) {
        this.replies = replies;
    }

    public Call() {}

    @Override
    public int describeContents() {
        // 0 says the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes is the parcel format, and Call(Parcel) must read the same fields in
        // the same order. A field that is added or moved must change both places.
        dest.writeInt(this.callId);
        dest.writeParcelable(this.owner, flags);
        // A null date is written as -1 and read back as null. Other dates travel as milliseconds
        // since the epoch, so 1000 comes back as new Date(1000).
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
        dest.writeParcelable(this.sector, flags);
        dest.writeString(this.title);
        dest.writeString(this.callDescription);
        dest.writeString(this.location);
        dest.writeValue(this.active);
        // Typed lists are written element by element through each Tag's own Parcelable code and
        // are read back with Tag.CREATOR.
        dest.writeTypedList(this.tags);
        dest.writeInt(this.numberOfReplies);
        dest.writeParcelable(this.role, flags);
        dest.writeParcelable(this.production, flags);
        dest.writeParcelable(this.productionCompany, flags);
        // Primitive booleans go as single bytes, 1 for true and 0 for false, and reading treats
        // any nonzero byte as true.
        dest.writeByte(this.hideProductionCompanyDetails ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideProductionDetails ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCompanyUser ? (byte) 1 : (byte) 0);
        // writeValue records the value's type along with it, which lets a null Boolean survive the
        // round trip.
        dest.writeValue(this.userHasReplied);
        dest.writeTypedList(this.replies);
    }

    /**
     * Protected, so code outside the package and its subclasses rebuilds a Call through CREATOR.
     */
    protected Call(Parcel in) {
        this.callId = in.readInt();
        // Each nested Parcelable is read with its own class's loader so that the parcel can find
        // that class's CREATOR.
        this.owner = in.readParcelable(User.class.getClassLoader());
        long tmpStartDate = in.readLong();
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        this.sector = in.readParcelable(Sector.class.getClassLoader());
        this.title = in.readString();
        this.callDescription = in.readString();
        this.location = in.readString();
        this.active = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.tags = in.createTypedArrayList(Tag.CREATOR);
        this.numberOfReplies = in.readInt();
        this.role = in.readParcelable(Tag.class.getClassLoader());
        this.production = in.readParcelable(Production.class.getClassLoader());
        this.productionCompany = in.readParcelable(ProductionCompany.class.getClassLoader());
        this.hideProductionCompanyDetails = in.readByte() != 0;
        this.hideProductionDetails = in.readByte() != 0;
        this.isCompanyUser = in.readByte() != 0;
        this.userHasReplied = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.replies = in.createTypedArrayList(User.CREATOR);
    }

    /**
     * Android uses this field to rebuild Call objects from a parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<Call> CREATOR = new Parcelable.Creator<Call>() {
        @Override
        public Call createFromParcel(Parcel source) {
            return new Call(source);
        }

        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };
}
