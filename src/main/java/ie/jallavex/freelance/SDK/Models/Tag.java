package ie.jallavex.freelance.SDK.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A skill or role tag. Gson fills it from JSON, renaming id. isSelected is the picker's state only,
 * so Gson leaves it out of JSON.
 */
public class Tag implements Serializable, Parcelable {

    @SerializedName("id")
    private int tagId;
    private String name;
    public transient boolean isSelected;

    public int getTagId() {
        return tagId;
    }

    public String getName() {
        return name;
    }

    /**
     * Equality uses tagId alone, so a tag loaded again from the server matches the earlier copy.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && Tag.class.isAssignableFrom(obj.getClass()) && tagId == ((Tag) obj).tagId;
    }

    @Override
    public int hashCode() {
        return tagId;
    }

    public Tag() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Tag(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tagId);
        dest.writeString(this.name);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected Tag(Parcel in) {
        this.tagId = in.readInt();
        this.name = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
