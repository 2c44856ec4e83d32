/*
 * Holds a gallery or a single photo or video of one, passed between components as a Parcelable.
 * The fields are written and read in the same order. Only id and photoFile have setters, so those
 * two are the only values changed after creation.
 */
package london.secondscreen.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gallery, or one photo or video of a gallery; the photo viewer takes a list of them.
 */
public class Gallery implements Parcelable {

    private long id;

    private String name;

    private String thumbnail;

    private String photoFile;

    private String videoFile;

    private int numberOfPhotos;

    public Gallery() {
    }

    /**
     * Reads in writeToParcel's order: id, name, thumbnail, photoFile, videoFile, numberOfPhotos.
     * Any of the strings may be null.
     */
    protected Gallery(Parcel in) {
        id = in.readLong();
        name = in.readString();
        thumbnail = in.readString();
        photoFile = in.readString();
        videoFile = in.readString();
        // numberOfPhotos is an int, so it is read with readInt to match writeInt.
        numberOfPhotos = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(thumbnail);
        dest.writeString(photoFile);
        dest.writeString(videoFile);
        dest.writeInt(numberOfPhotos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to rebuild a Gallery, including each item of a parcelled
     * list.
     */
    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override
        public Gallery createFromParcel(Parcel in) {
            return new Gallery(in);
        }

        @Override
        public Gallery[] newArray(int size) {
            return new Gallery[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPhotoFile() {
        return photoFile;
    }

    public void setPhotoFile(String photoFile) {
        this.photoFile = photoFile;
    }

    public String getVideoFile() {
        return videoFile;
    }

    public int getNumberOfPhotos() {
        return numberOfPhotos;
    }
}
