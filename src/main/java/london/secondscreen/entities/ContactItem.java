/*
 * Carries a contact's title, subtitle and link between components as a Parcelable, written and
 * read as three strings in the same order.
 */
package london.secondscreen.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact row; link is a tel:, mailto: or web URI.
 */
public class ContactItem implements Parcelable {

    public String title;

    public String subTitle;

    public String link;

    public ContactItem() {
    }

    /**
     * The read order must match writeToParcel: title, then subTitle, then link. Any of the three
     * may be null.
     */
    protected ContactItem(Parcel in) {
        title = in.readString();
        subTitle = in.readString();
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactItem> CREATOR = new Creator<ContactItem>() {
        @Override
        public ContactItem createFromParcel(Parcel in) {
            return new ContactItem(in);
        }

        @Override
        public ContactItem[] newArray(int size) {
            return new ContactItem[size];
        }
    };
}
