/*
 * Holds one sector's id and name, read-only after construction, so Android can pass it between
 * components either as a Parcelable or through Java serialization. writeToParcel and the parcel
 * constructor are a pair that must stay in step, and CREATOR is the entry point Android calls to
 * rebuild a single Sector or an array of them.
 */
package ie.jallavex.freelance.SDK.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A work sector (for example Film). Gson fills it from JSON, renaming id.
 */
public class Sector implements Serializable, Parcelable {

    @SerializedName("id")
    private int sectorId;
    private String name;

    public int getSectorId() {
        return sectorId;
    }

    public String getName() {
        return name;
    }

    public Sector() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Sector(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sectorId);
        dest.writeString(this.name);
    }

    /**
     * Reads the int and then the string; swapping the two reads would corrupt the id and the name.
     */
    protected Sector(Parcel in) {
        this.sectorId = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Sector> CREATOR = new Parcelable.Creator<Sector>() {
        @Override
        public Sector createFromParcel(Parcel source) {
            return new Sector(source);
        }

        @Override
        public Sector[] newArray(int size) {
            return new Sector[size];
        }
    };
}
