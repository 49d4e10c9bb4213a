/*
 * Request payload for customerId, email, code and codeToken that also implements Parcelable, so it
 * can be written into a Parcel and rebuilt from one through CREATOR.
 */
package com.evnorix.appus.common.network.request

import android.os.Parcel
import android.os.Parcelable

import com.evnorix.appus.base.BaseRequest

data class BindEmailRequest(
    var customerId : Long,
    var email : String?,
    var code : String?,
    var codeToken :  String?
) : BaseRequest(), Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; changing only one of the two
     * orders would put the strings into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * customerId is a non-null Long, so writeLong always has a value to write.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(customerId)
        parcel.writeString(email)
        parcel.writeString(code)
        parcel.writeString(codeToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BindEmailRequest> {
        override fun createFromParcel(parcel: Parcel): BindEmailRequest {
            return BindEmailRequest(parcel)
        }

        override fun newArray(size: Int): Array<BindEmailRequest?> {
            return arrayOfNulls(size)
        }
    }
}
