/*
 * Groups three ad unit ID strings as constants in one object, for the ad loading code to pick
 * from.
 */
package com.evnorix.appus.common.utils.admob

object AdmobConstant {
    val CALL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    val SEARCH_AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111"
    val CALL_END_AD_UNIT_ID = "ca-app-pub-0000000000000000/2222222222"
}
