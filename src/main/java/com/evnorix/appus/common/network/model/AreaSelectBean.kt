/*
 * Carries a chosen country, province and city, each as a name and an id, and can be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must use the same
 * field order, a string then a long for each level, because a Parcel gives values back by position
 * only.
 */
package com.evnorix.appus.common.network.model

import android.os.Parcel
import android.os.Parcelable

data class AreaSelectBean(
    /**
     * 国家名称
     */
    var countryName: String?,
    /**
     * 国家id
     */
    var countryId: Long,
    /***
     * 省名称
     */
    var provinceName: String?,
    /***
     * 省 id
     */
    var provinceId: Long,
    /***
     * 市名称
     */
    var cityName: String?,
    /***
     * 市id
     */
    var cityId: Long
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes. A null name comes back as null, which the nullable
     * String fields accept.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(countryName)
        parcel.writeLong(countryId)
        parcel.writeString(provinceName)
        parcel.writeLong(provinceId)
        parcel.writeString(cityName)
        parcel.writeLong(cityId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because the Android Parcelable contract requires that name for rebuilding
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<AreaSelectBean> {
        override fun createFromParcel(parcel: Parcel): AreaSelectBean {
            return AreaSelectBean(parcel)
        }

        override fun newArray(size: Int): Array<AreaSelectBean?> {
            return arrayOfNulls(size)
        }
    }

}
