/*
 * Wraps one mutable Int, isLatestNews, as a Parcelable so it can travel in a Parcel.
 */
package com.evnorix.appus.common.network.model

import android.os.Parcel
import android.os.Parcelable

data class MsgStatusBean(
    var isLatestNews:Int
): Parcelable {
    /**
     * Reads back the single Int that writeToParcel stores, so the two must stay paired.
     */
    constructor(parcel: Parcel) : this(parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(isLatestNews)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds this factory.
     */
    companion object CREATOR : Parcelable.Creator<MsgStatusBean> {
        override fun createFromParcel(parcel: Parcel): MsgStatusBean {
            return MsgStatusBean(parcel)
        }

        override fun newArray(size: Int): Array<MsgStatusBean?> {
            return arrayOfNulls(size)
        }
    }
}
