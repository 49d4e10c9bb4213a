/*
 * Registration data as a Parcelable, so a partly filled request can be passed between screens;
 * CREATOR rebuilds it through the Parcel constructor.
 */
package com.evnorix.appus.common.network.request

import android.os.Parcel
import android.os.Parcelable

import com.evnorix.appus.base.BaseRequest

/**
 * Built with the account type (1 = e-mail) and filled in screen by screen: account, telCode and
 * countryId, then codeToken, password, and last fullName and freeflyNo.
 */
data class RegisterRequest(
    var accountType: Int,
    var account: String? = null,
    var telCode: String? = null,
    var countryId: Long = 0,
    var codeToken: String? = null,
    var password: String? = null,
    var fullName: String? = null,
    var freeflyNo: String? = null
) : BaseRequest(), Parcelable {
    /**
     * Must mirror writeToParcel: accountType by readInt, countryId by readLong, and the six
     * nullable Strings by readString, all at the same positions.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * A field added to the class but not written here and read back above is lost at each hand-off
     * and falls back to its default.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(accountType)
        parcel.writeString(account)
        parcel.writeString(telCode)
        parcel.writeLong(countryId)
        parcel.writeString(codeToken)
        parcel.writeString(password)
        parcel.writeString(fullName)
        parcel.writeString(freeflyNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds the static field it needs to recreate the request.
     */
    companion object CREATOR : Parcelable.Creator<RegisterRequest> {
        override fun createFromParcel(parcel: Parcel): RegisterRequest {
            return RegisterRequest(parcel)
        }

        override fun newArray(size: Int): Array<RegisterRequest?> {
            return arrayOfNulls(size)
        }
    }
}
