/*
 * A course category whose Parcelable support is written by hand. writeToParcel and
 * CREATOR.createFromParcel must follow one field order, and each nullable number is preceded by a
 * 0/1 int marker so that null survives the round trip.
 */
package com.xh.lkrdstu.bean

import android.os.Parcel
import android.os.Parcelable

//课程分类(学科下的分类)
data class CourseLibraryClassify(
    val itemId: Int?,
    val itemName: String?,
    val courseCount: Long? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Write order and the 0/1 presence flags must mirror createFromParcel exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (itemId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(itemId)
        }
        parcel.writeString(itemName)
        if (courseCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(courseCount)
        }
    }

    companion object CREATOR : Parcelable.Creator<CourseLibraryClassify> {
        override fun createFromParcel(parcel: Parcel): CourseLibraryClassify {
            // The marker is read before the value: a null itemId was written as a single 0, so the
            // next read is itemName's string, not a number.
            val itemId = if (parcel.readInt() == 0) null else parcel.readInt()
            val itemName = parcel.readString()
            val courseCount = if (parcel.readInt() == 0) null else parcel.readLong()
            return CourseLibraryClassify(itemId, itemName, courseCount)
        }

        override fun newArray(size: Int): Array<CourseLibraryClassify?> = arrayOfNulls(size)
    }
}
