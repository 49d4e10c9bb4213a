/*
 * Holds a customer id and version code string, both non-null, unlike its siblings.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class UpdateRequest(
    var customerId: Long,
    var versionCode: String
) : BaseRequest()
