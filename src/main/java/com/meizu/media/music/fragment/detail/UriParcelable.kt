/*
 * Wraps an array of URIs, or null, so it can travel as a Parcelable in a Bundle. Writing and
 * reading go through Parcel's typed array calls with Uri.CREATOR, and CREATOR rebuilds the object
 * from a parcel.
 */
package com.meizu.media.music.fragment.detail

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Carries a cover collage's image URIs to the introduce page in a Bundle.
 */
class UriParcelable(val uris: Array<Uri>?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null array is written as length -1, and createTypedArray reads that back as null.
        dest.writeTypedArray(uris, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UriParcelable> {
            // Reads the array in the same form writeToParcel wrote it, with Uri.CREATOR building
            // each element.
            override fun createFromParcel(source: Parcel): UriParcelable = UriParcelable(source.createTypedArray(Uri.CREATOR))

            override fun newArray(size: Int): Array<UriParcelable?> = arrayOfNulls(size)
        }
    }
}
