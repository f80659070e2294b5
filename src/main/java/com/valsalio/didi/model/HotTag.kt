/*
 * Carries a tag's id, text and selection flag, made Parcelable so Android can pass it between
 * components.
 */
package com.valsalio.didi.model

import android.os.Parcel
import android.os.Parcelable

data class HotTag(var id: String? = "", var labelContent: String? = "", var isSelected: Boolean = false) :
        Parcelable {
    /**
     * Must read in writeToParcel's order: id, labelContent, then the flag byte, where any nonzero
     * byte means selected.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(labelContent)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HotTag> {
        override fun createFromParcel(parcel: Parcel): HotTag {
            return HotTag(parcel)
        }

        /**
         * Slots start null until filled.
         */
        override fun newArray(size: Int): Array<HotTag?> {
            return arrayOfNulls(size)
        }
    }
}
