/*
 * Carries nine profile fields and makes them Parcelable, so a MineBean can be passed through a
 * Parcel. writeToParcel writes the fields in declaration order, and the Parcel constructor reads
 * them back in that same order.
 */
package com.evnorix.appus.common.network.model

import android.os.Parcel
import android.os.Parcelable

data class MineBean(
    val avatar: String?,
    val callButton:String?,
    val dataPerfect:String?,
    val freeflyNo:String?,
    val name:String?,
    val perfectFlag:Int,
    val qrCode:String?,
    val userFlag:Int,
    val userFlagInfo:String?
) : Parcelable {
    /**
     * Each read must match writeToParcel's order and type exactly, or later values shift. For
     * example, a missing readInt would feed the perfectFlag slot into qrCode. Strings stay
     * nullable, so a null written out reads back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()
    )

    /**
     * Every change to the field list must be mirrored here and in the constructor above.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar)
        parcel.writeString(callButton)
        parcel.writeString(dataPerfect)
        parcel.writeString(freeflyNo)
        parcel.writeString(name)
        parcel.writeInt(perfectFlag)
        parcel.writeString(qrCode)
        parcel.writeInt(userFlag)
        parcel.writeString(userFlagInfo)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it as the static Parcelable factory.
     */
    companion object CREATOR : Parcelable.Creator<MineBean> {
        override fun createFromParcel(parcel: Parcel): MineBean {
            return MineBean(parcel)
        }

        override fun newArray(size: Int): Array<MineBean?> {
            return arrayOfNulls(size)
        }
    }
}
