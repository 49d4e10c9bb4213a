/*
 * The three fields of a password reset as a Parcelable, rebuilt by CREATOR through the Parcel
 * constructor.
 */
package com.evnorix.appus.common.network.request

import android.os.Parcel
import android.os.Parcelable

import com.evnorix.appus.base.BaseRequest

/**
 * account is a phone number or an e-mail; codeToken comes from the passed code check.
 */
data class ResetPasswordBean(
    var account: String?,
    var password: String?,
    var codeToken: String?
) : BaseRequest(), Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Written in the order the Parcel constructor reads them; because all three are Strings, a
     * mismatch would swap values such as account and password without any error.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(account)
        parcel.writeString(password)
        parcel.writeString(codeToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResetPasswordBean> {
        override fun createFromParcel(parcel: Parcel): ResetPasswordBean {
            return ResetPasswordBean(parcel)
        }

        override fun newArray(size: Int): Array<ResetPasswordBean?> {
            return arrayOfNulls(size)
        }
    }
}
