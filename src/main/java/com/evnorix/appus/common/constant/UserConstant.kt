package com.evnorix.appus.common.constant

/**
 * The signed-in user, loaded from preferences by ApplicationHelper.resetLogin; USER_ID <= 0 means
 * nobody is signed in.
 */
object UserConstant {
    var USER_ID: Long = 0
    var SIP_FLY = ""
    var SIP_HOST = ""
    var SIP_PASSWORD = ""

    /** 0 follows the system, 1 English, 2 Chinese. */
    var USER_LANGUAGE = 0
    var IS_FIRST = true
}
