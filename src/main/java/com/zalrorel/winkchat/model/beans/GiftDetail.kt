/*
 * Carries a gift's details across Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order and Creator.createFromParcel reads them back in exactly that order, so a
 * field added or moved must change both in step.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class GiftDetail(val id: Int, val name: String, val des: String, val video: Video, val coin: Int, val diamond: Int, val charm: Int, val hot: Boolean, val width: Int, val height: Int, val status: Int, val statxt: String) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(id)
            writeString(name)
            writeString(des)
            writeParcelable(video, flags)
            writeInt(coin)
            writeInt(diamond)
            writeInt(charm)
            // Parcel has no boolean writer here, so hot travels as 1 or 0 and is read back as
            // nonzero.
            writeInt(if (hot) 1 else 0)
            writeInt(width)
            writeInt(height)
            writeInt(status)
            writeString(statxt)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiftDetail> = Creator()
    }

    class Creator : Parcelable.Creator<GiftDetail> {
        override fun createFromParcel(`in`: Parcel): GiftDetail {
            `in`.run {
                // The non-null assertions throw if a parcel holds a null string or video.
                return GiftDetail(readInt(), readString()!!, readString()!!, readParcelable<Video>(GiftDetail::class.java.classLoader)!!, readInt(), readInt(), readInt(), readInt() != 0, readInt(), readInt(), readInt(), readString()!!)
            }
        }

        override fun newArray(size: Int): Array<GiftDetail?> = arrayOfNulls(size)
    }
}
