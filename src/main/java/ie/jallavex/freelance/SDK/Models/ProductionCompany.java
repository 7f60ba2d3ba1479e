/*
 * Wraps a company name that can travel as a Serializable or as a Parcel. The parcel holds just the
 * name string, written by writeToParcel and read back by the protected constructor that CREATOR
 * calls.
 */
package ie.jallavex.freelance.SDK.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The company a call is made on behalf of. Gson fills it from JSON.
 */
public class ProductionCompany implements Serializable, Parcelable {

    private String name;

    public String getName() {
        return name;
    }

    public ProductionCompany() {}

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so this is zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null name is written and read back as null, because Parcel's writeString and
        // readString both accept it.
        dest.writeString(this.name);
    }

    protected ProductionCompany(Parcel in) {
        // Reads the single string that writeToParcel wrote.
        this.name = in.readString();
    }

    public static final Parcelable.Creator<ProductionCompany> CREATOR = new Parcelable.Creator<ProductionCompany>() {
        @Override
        public ProductionCompany createFromParcel(Parcel source) {
            return new ProductionCompany(source);
        }

        @Override
        public ProductionCompany[] newArray(int size) {
            return new ProductionCompany[size];
        }
    };
}
