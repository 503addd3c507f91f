/*
 * A recommended material whose Parcel layout is written by hand. writeToParcel writes the fields
 * in declaration order, and the secondary constructor reads them back in that same order. Each of
 * the three nullable numbers gets a 0/1 int marker before its value, while the strings carry no
 * marker. CREATOR.createFromParcel only delegates to that constructor.
 */
package com.xh.lkrdstu.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 推荐的资料。content 为资源id，type 为资料类型：0 云作业(H5)，1 视频，8 PDF
 */
data class RecommendationBean(
    val content: String?,
    val type: Int?,
    val courseNo: String?,
    val lectureNo: String?,
    val materialNo: String?,
    val name: String?,
    val createdDate: Long?,
    val viewTime: Long?
) : Parcelable {

    // Nullable numbers are preceded by an int marker: 0 for null, 1 for present
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong()
    )

    /**
     * Fields are written in exactly the order the Parcel constructor reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        // type = 8 writes 1 then 8. A null type writes a single 0, and the reader's marker check
        // then skips the value read, so the next thing read is courseNo.
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(type)
        }
        parcel.writeString(courseNo)
        parcel.writeString(lectureNo)
        parcel.writeString(materialNo)
        parcel.writeString(name)
        if (createdDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(createdDate)
        }
        if (viewTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(viewTime)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RecommendationBean> {
        override fun createFromParcel(parcel: Parcel): RecommendationBean {
            return RecommendationBean(parcel)
        }

        override fun newArray(size: Int): Array<RecommendationBean?> {
            return arrayOfNulls(size)
        }
    }
}
