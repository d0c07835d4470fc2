/*
 * Carries a content Uri string, a MediaStore id and a display name between components through a
 * Parcel.
 */
package r1;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved image handed to the share screen: its content Uri, MediaStore id and name.
 */
public class ShareMedia implements Parcelable {

    public static final Creator<ShareMedia> CREATOR = new Creator<ShareMedia>() {
        @Override
        public ShareMedia createFromParcel(Parcel in) {
            ShareMedia media = new ShareMedia();
            media.uri = in.readString();
            // readValue pairs with writeValue, so a null id survives the round trip, which
            // readLong could not represent.
            media.id = (Long) in.readValue(Long.class.getClassLoader());
            media.name = in.readString();
            return media;
        }

        @Override
        public ShareMedia[] newArray(int size) {
            return new ShareMedia[size];
        }
    };

    private String uri;
    private Long id;
    private String name;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order uri, id, name must match the read order in CREATOR, because Parcel
        // fields carry no names.
        dest.writeString(uri);
        dest.writeValue(id);
        dest.writeString(name);
    }
}
