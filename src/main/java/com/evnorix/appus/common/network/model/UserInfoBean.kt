/*
 * A customer profile that can travel in an Intent or Bundle as a Parcelable: writeToParcel writes
 * the 22 fields in declaration order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package com.evnorix.appus.common.network.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A customer's profile. isContent 1 = already the viewer's contact, isSystemBlack 1 = abnormal
 * account, privteState 1 = private profile, emtailCertification 1 = e-mail verified.
 */
data class UserInfoBean(
    val address: String?,
    val avatar: String?,
    val bookmark: String?,
    val brief: String?,
    val businessEmail: String?,
    val cityName: String?,
    val companyName: String?,
    val countryId: Long,
    val countryName: String?,
    val email: String?,
    val emtailCertification: Int,
    val freeflyNo: String?,
    val homePage: String?,
    val isContent: Int,
    val isSystemBlack: Int,
    val name: String?,
    val phoneNum: String?,
    val postalCode: String?,
    val privteState: Int,
    val provinceName: String?,
    val qrCode: String?,
    val telCode: String?
) : Parcelable {
    /**
     * Reads follow writeToParcel's order exactly.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Each write must match the constructor's read at the same position in kind and order; moving
     * one shifts all later reads, so values land in the wrong fields or the read fails.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parcel.writeString accepts null and readString gives null back for it, so the nullable
        // Strings round-trip unchanged.
        parcel.writeString(address)
        parcel.writeString(avatar)
        parcel.writeString(bookmark)
        parcel.writeString(brief)
        parcel.writeString(businessEmail)
        parcel.writeString(cityName)
        parcel.writeString(companyName)
        // countryId is the one Long; the four Int flags use writeInt here and readInt in the
        // constructor.
        parcel.writeLong(countryId)
        parcel.writeString(countryName)
        parcel.writeString(email)
        parcel.writeInt(emtailCertification)
        parcel.writeString(freeflyNo)
        parcel.writeString(homePage)
        parcel.writeInt(isContent)
        parcel.writeInt(isSystemBlack)
        parcel.writeString(name)
        parcel.writeString(phoneNum)
        parcel.writeString(postalCode)
        parcel.writeInt(privteState)
        parcel.writeString(provinceName)
        parcel.writeString(qrCode)
        parcel.writeString(telCode)
    }

    /**
     * 0: the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion named CREATOR gives the class the static CREATOR field that Android looks up to
     * rebuild Parcelables.
     */
    companion object CREATOR : Parcelable.Creator<UserInfoBean> {
        override fun createFromParcel(parcel: Parcel): UserInfoBean {
            return UserInfoBean(parcel)
        }

        /**
         * Only allocates; every entry starts as null.
         */
        override fun newArray(size: Int): Array<UserInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
