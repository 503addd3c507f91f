/*
 * Packs a chapter entry, with its material list, name, number and weight, into an Android Parcel
 * and rebuilds it from one. writeToParcel writes materialList, name, no and weight, and
 * createFromParcel reads them back in that same order, so a field added to one side must go at the
 * same position in the other. The list and weight each carry a leading 0/1 int flag for null,
 * while name and no rely on the parcel's own null handling for strings.
 */
package com.xh.lkrdstu.bean

import android.os.Parcel
import android.os.Parcelable

//章节列表
data class LectureBean(
    val materialList: List<MaterialBean>?,
    var name: String?,
    val no: String?,
    val weight: Int?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (materialList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(materialList.size)
            materialList.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeString(name)
        parcel.writeString(no)
        if (weight == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(weight)
        }
    }

    companion object CREATOR : Parcelable.Creator<LectureBean> {
        override fun createFromParcel(parcel: Parcel): LectureBean {
            val materialList = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                ArrayList<MaterialBean>(size).apply {
                    repeat(size) { add(MaterialBean.CREATOR.createFromParcel(parcel)) }
                }
            }
            val name = parcel.readString()
            val no = parcel.readString()
            // A flag of 0 means weight was null and no int value follows in the parcel.
            val weight = if (parcel.readInt() == 0) null else parcel.readInt()
            return LectureBean(materialList,name, no, weight)
        }

        override fun newArray(size: Int): Array<LectureBean?> {
            return arrayOfNulls(size)
        }
    }
}
