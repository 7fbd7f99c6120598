/*
 * Holds a local image's name, path and thumbnail path and carries it between screens as a
 * Parcelable, written and read back as three strings in the same order.
 */
package tech.calnevia.sopu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local image: its file name, its absolute path and the path of its thumbnail.
 */
public class Image implements Parcelable {

    private String name;
    private String path;
    private String thumbPath;

    public Image() {
    }

    public Image(String name, String path, String thumbPath) {
        this.name = name;
        this.path = path;
        this.thumbPath = thumbPath;
    }

    /**
     * Reads the strings in the order writeToParcel writes them; changing one order without the
     * other would swap the fields.
     */
    protected Image(Parcel in) {
        name = in.readString();
        path = in.readString();
        thumbPath = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(thumbPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild images, and arrays of them, from a parcel, as
     * getParcelableArrayListExtra does.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
