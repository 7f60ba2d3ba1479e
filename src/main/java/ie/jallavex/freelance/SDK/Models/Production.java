/*
 * Models a production that moves between screens either as a Serializable argument or as a Parcel.
 * writeToParcel writes the id, the three strings, both dates as epoch milliseconds and the sector
 * id. The protected constructor reads them back in exactly that order. A change to one of the two
 * methods must be mirrored in the other. CREATOR exposes that constructor to the platform.
 */
package ie.jallavex.freelance.SDK.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A production owned by a pro user; its details fill a new call. Gson fills it from JSON, renaming
 * id. sector is the sector's id.
 */
public class Production implements Serializable, Parcelable {

    /**
     * Gson maps the JSON key id to this field. The other fields match their JSON keys by name.
     */
    @SerializedName("id")
    private int productionId;
    private String title;
    private String description;
    private String location;
    private Date startDate;
    private Date endDate;
    private int sector;

    public int getProductionId() {
        return productionId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getSector() {
        return sector;
    }

    /**
     * Gives Gson and other callers a plain constructor; every field keeps its default until it is
     * filled.
     */
    public Production() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Production(Parcel). A null date is written as -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.productionId);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.location);
        // A null date is written as -1, and any other date as its epoch milliseconds.
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
        // The sector id goes last, and the constructor also reads it last.
        dest.writeInt(this.sector);
    }

    protected Production(Parcel in) {
        this.productionId = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.location = in.readString();
        long tmpStartDate = in.readLong();
        // Turns the -1 marker back into null; any other value becomes a Date with those
        // milliseconds.
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        // Read after both dates to match the write order.
        this.sector = in.readInt();
    }

    public static final Parcelable.Creator<Production> CREATOR = new Parcelable.Creator<Production>() {
        @Override
        public Production createFromParcel(Parcel source) {
            return new Production(source);
        }

        @Override
        public Production[] newArray(int size) {
            // The slots start out null and are filled by the platform.
            return new Production[size];
        }
    };
}
