/*
 * Carries one teaching material's metadata, all nullable, and makes it Parcelable so it can travel
 * in Intents or Bundles. Writing and reading share one fixed sequence: strings go straight
 * through, while each Long or Int is preceded by an int marker, 1 for present and 0 for null.
 */
package com.xh.lkrdstu.bean

import android.os.Parcel
import android.os.Parcelable

data class MaterialBean(
    val content: String?,
    val createdBy: String?,
    val createdDate: Long?,
    val duration: Long?,
    val fileSize: Long?,
    val lectureNo: String?,
    val materialNo: String?,
    val modifiedBy: String?,
    val modifiedDate: Long?,
    val name: String?,
    val remark: String?,
    val type: Int?,
    val weight: Int?
) : Parcelable {
    /**
     * Must consume fields in the same order writeToParcel emits them; a field reordered or added
     * in one but not the other shifts every later read. For example, marker 0 for duration yields
     * null, and the next read goes to fileSize's marker.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readLong() },
        parcel.readInt().let { if (it == 0) null else parcel.readLong() },
        parcel.readInt().let { if (it == 0) null else parcel.readLong() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readLong() },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeString(createdBy)
        if (createdDate == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(createdDate)
        }
        if (duration == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(duration)
        }
        if (fileSize == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(fileSize)
        }
        parcel.writeString(lectureNo)
        parcel.writeString(materialNo)
        parcel.writeString(modifiedBy)
        if (modifiedDate == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(modifiedDate)
        }
        parcel.writeString(name)
        parcel.writeString(remark)
        // type and weight are Int, so their values use writeInt, matching the readInt calls in the
        // constructor rather than readLong.
        if (type == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(type)
        }
        if (weight == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(weight)
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MaterialBean> {
        override fun createFromParcel(parcel: Parcel): MaterialBean {
            return MaterialBean(parcel)
        }

        override fun newArray(size: Int): Array<MaterialBean?> {
            return arrayOfNulls(size)
        }
    }
}
