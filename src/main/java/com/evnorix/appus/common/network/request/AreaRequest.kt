/*
 * Request payload whose pid defaults to 0 and whose areaName has an empty default.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class AreaRequest(
    var pid : Long = 0,
    var areaName : String = ""
) : BaseRequest()
