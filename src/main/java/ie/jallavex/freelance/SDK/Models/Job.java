/*
 * Models a role that moves between screens either as a Serializable argument or as a Parcel.
 * writeToParcel writes the id, title, description and both dates as epoch milliseconds. The
 * protected constructor reads them back in the same order, and CREATOR exposes that constructor to
 * the platform. Equality and hash both rest on the id alone.
 */
package ie.jallavex.freelance.SDK.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A previous role on a user's profile. Gson fills it from JSON, renaming id.
 */
public class Job implements Serializable, Parcelable {

    /**
     * Gson maps the JSON key id to this field. The other fields match their JSON keys by name.
     */
    @SerializedName("id")
    private int jobId;
    private String jobTitle;
    private String jobDescription;
    private Date startDate;
    private Date endDate;

    public int getJobId() {
        return jobId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Equality uses jobId alone, so reloading a user does not add a job twice to a list.
     */
    @Override
    public boolean equals(Object obj) {
        // A subclass instance with the same id also counts as equal, because the check accepts any
        // class assignable to Job.
        return obj != null && Job.class.isAssignableFrom(obj.getClass()) && jobId == ((Job) obj).jobId;
    }

    @Override
    public int hashCode() {
        // Returns the id, consistent with equals, so equal jobs share a hash.
        return jobId;
    }

    public Job() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Job(Parcel). A null date is written as -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.jobId);
        dest.writeString(this.jobTitle);
        dest.writeString(this.jobDescription);
        // getTime() is epoch milliseconds, for example 0 for 1970-01-01T00:00Z. The value -1
        // stands for null.
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
    }

    protected Job(Parcel in) {
        this.jobId = in.readInt();
        this.jobTitle = in.readString();
        this.jobDescription = in.readString();
        long tmpStartDate = in.readLong();
        // Turns the -1 marker back into null; any other value becomes a Date with the same
        // milliseconds.
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
    }

    public static final Parcelable.Creator<Job> CREATOR = new Parcelable.Creator<Job>() {
        @Override
        public Job createFromParcel(Parcel source) {
            return new Job(source);
        }

        @Override
        public Job[] newArray(int size) {
            // The slots start out null and are filled by the platform.
            return new Job[size];
        }
    };
}
