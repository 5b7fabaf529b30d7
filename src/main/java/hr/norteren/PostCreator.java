/*
 * Rebuilds Post objects from a Parcel through Post's Parcel constructor, and makes Post arrays of
 * the size asked for.
 */
package hr.norteren;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Post's Parcelable.Creator.
 */
public final class PostCreator implements Parcelable.Creator<Post> {
    @Override
    public final Post createFromParcel(Parcel in) {
        return new Post(in);
    }

    @Override
    public final Post[] newArray(int size) {
        // The array's slots start as null; the Parcelable machinery fills them.
        return new Post[size];
    }
}
