/*
 * Holds a download destination as an optional Uri plus an optional path string, and serialises it
 * through Android's Parcelable mechanism so it can pass between components in an Intent or Bundle.
 */
package com.elnevia.movies.ui.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class DownloadLocation(
    val uri: Uri?,
    val path: String?
) : Parcelable {

    companion object {
        val DEFAULT = DownloadLocation(null, null)

        @JvmField
        val CREATOR: Parcelable.Creator<DownloadLocation> =
            object : Parcelable.Creator<DownloadLocation> {
                override fun createFromParcel(parcel: Parcel): DownloadLocation {
                    return DownloadLocation(
                        uri = parcel.readParcelable(
                            DownloadLocation::class.java.classLoader
                        ),
                        path = parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<DownloadLocation?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int = 0

    /**
     * Writes uri before path, and createFromParcel reads them back in that same order, so
     * reordering either side alone would corrupt the restored value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeString(path)
    }
}
