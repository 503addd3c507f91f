/*
 * Holds one course's details and converts them to and from an Android Parcel. writeToParcel writes
 * each field in declaration order, and the Parcel constructor reads them back in that same order,
 * so the two must always change together. Strings are written directly, nullable numbers get a
 * presence flag, and lists get a flag, a size, then their elements. LectureBean and PropertyItem
 * items are nested through their own writeToParcel and CREATOR.
 */
package com.xh.lkrdstu.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * lectureList is the only var, so it can be replaced after construction, and writeToParcel sends
 * whatever list it holds at that moment.
 */
data class CourseDetailBean(
    val courseNo: String?,
    val courseVersion: Long?,
    val createdBy: String?,
    val createdDate: Long?,
    val intro: String?,
    val lectureCount: Long?,
    var lectureList: List<LectureBean>?,
    val modifiedBy: String?,
    val modifiedDate: Long?,
    val name: String?,
    val propertyItemList: List<PropertyItem>?,
    val shareCount: Int?,
    val shareSchoolIds: List<Int>?,
    val stage: Int?,
    val subject: Int?,
    val subjectName: String?
) : Parcelable {
    // Nullable values are preceded by an int marker: 0 for null, 1 for present
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { LectureBean.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { PropertyItem.CREATOR.createFromParcel(parcel) },
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { parcel.readInt() },
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()
    )

    /**
     * The order of writes here must match the constructor's reads exactly. One extra or missing
     * int shifts every later read and corrupts all fields after it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(courseNo)
        if (courseVersion == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(courseVersion)
        }
        parcel.writeString(createdBy)
        if (createdDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(createdDate)
        }
        parcel.writeString(intro)
        if (lectureCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(lectureCount)
        }
        // The var is copied into a local because Kotlin cannot smart-cast a mutable property after
        // a null check.
        val lectures = lectureList
        if (lectures == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // For three lectures this writes 1, then 3, then each lecture. An empty list writes 1,
            // 0 and comes back as an empty list, not null.
            parcel.writeInt(lectures.size)
            for (bean in lectures) {
                bean.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(modifiedBy)
        if (modifiedDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(modifiedDate)
        }
        parcel.writeString(name)
        // This val property can be smart-cast directly, so it needs no local copy.
        if (propertyItemList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(propertyItemList.size)
            for (item in propertyItemList) {
                item.writeToParcel(parcel, flags)
            }
        }
        if (shareCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(shareCount)
        }
        // For the IDs [5, 9] this writes 1, 2, 5, 9.
        if (shareSchoolIds == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(shareSchoolIds.size)
            for (number in shareSchoolIds) {
                parcel.writeInt(number)
            }
        }
        if (stage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(stage)
        }
        if (subject == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(subject)
        }
        // Strings need no marker because writeString and readString carry null themselves.
        parcel.writeString(subjectName)
    }

    /**
     * Returning 0 means no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static field that Android looks up to rebuild
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<CourseDetailBean> {
        override fun createFromParcel(parcel: Parcel): CourseDetailBean {
            return CourseDetailBean(parcel)
        }

        /**
         * The array starts filled with nulls for the caller to populate.
         */
        override fun newArray(size: Int): Array<CourseDetailBean?> {
            return arrayOfNulls(size)
        }
    }

}
