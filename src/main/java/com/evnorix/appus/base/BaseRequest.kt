package com.evnorix.appus.base

import com.evnorix.appus.common.utils.LanguageUtils

/**
 * Fields every request body carries: the API language and the client channel (1 = Android).
 */
open class BaseRequest {
    var language: String = LanguageUtils.getApiLanguage()
    var channel: Int = 1
}
