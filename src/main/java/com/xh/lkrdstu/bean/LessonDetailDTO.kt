/*
 * Holds one lesson's detail fields as nullable values and lets Android pass them between
 * components through a Parcel, with writeToParcel and the Parcel constructor acting as mirror
 * halves of one byte layout.
 */
package com.xh.lkrdstu.bean

import android.os.Parcel
import android.os.Parcelable

data class LessonDetailDTO(
        val isViewTeacherFeedback: Boolean?,
        val lessonId: Long?,
        val lessonName: String?,
        /*课节开始时间*/
        val startTime: Long?,
        val started: Boolean?
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel wrote them; each nullable number or flag is
     * preceded by an int marker, where 0 means null and skips the value read, e.g. marker 1 then
     * 7L gives lessonId 7.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
            parcel.readInt().let { if (it == 0) null else parcel.readLong() },
            parcel.readString(),
            parcel.readInt().let { if (it == 0) null else parcel.readLong() },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (isViewTeacherFeedback == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(if (isViewTeacherFeedback) 1 else 0)
        }
        if (lessonId == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(lessonId)
        }
        // Strings carry no marker because writeString encodes null itself.
        parcel.writeString(lessonName)
        if (startTime == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(startTime)
        }
        if (started == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(if (started) 1 else 0)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LessonDetailDTO> {
        override fun createFromParcel(parcel: Parcel): LessonDetailDTO {
            return LessonDetailDTO(parcel)
        }

        override fun newArray(size: Int): Array<LessonDetailDTO?> {
            return arrayOfNulls(size)
        }
    }
}
