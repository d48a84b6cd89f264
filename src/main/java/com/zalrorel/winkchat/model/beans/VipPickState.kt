/*
 * Holds a state code and three Long fields, and can be passed through Android Parcels.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

data class VipPickState (
    var state: Int = 0,
    var started_at: Long = 0,
    var expired_at: Long = 0,
    var picked_at: Long = 0
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order (state, started_at, expired_at, picked_at) must match the read order in
     * createFromParcel, or values would land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(state)
        parcel.writeLong(started_at)
        parcel.writeLong(expired_at)
        parcel.writeLong(picked_at)
    }

    class Creator : Parcelable.Creator<VipPickState> {
        override fun createFromParcel(parcel: Parcel): VipPickState {
            // Reads values in the order writeToParcel wrote them, and the arguments bind to the
            // constructor by position.
            return VipPickState(parcel.readInt(), parcel.readLong(), parcel.readLong(), parcel.readLong())
        }

        override fun newArray(size: Int): Array<VipPickState?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VipPickState> = Creator()
    }
}
