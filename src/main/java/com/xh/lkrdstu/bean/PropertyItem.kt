/*
 * Pairs a property code with a string of item ids and makes the pair Parcelable.
 */
package com.xh.lkrdstu.bean

import android.os.Parcel
import android.os.Parcelable

data class PropertyItem(
        val propertyCode: String?,
        val propertyItemIds: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString())

    /**
     * Writes propertyCode before propertyItemIds; the Parcel constructor reads them back in that
     * same order, and null strings survive the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(propertyCode)
        parcel.writeString(propertyItemIds)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PropertyItem> {
        override fun createFromParcel(parcel: Parcel): PropertyItem {
            return PropertyItem(parcel)
        }

        override fun newArray(size: Int): Array<PropertyItem?> {
            return arrayOfNulls(size)
        }
    }
}
