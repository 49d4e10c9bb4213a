/*
 * Mutable record of the host, H5 host, app key and app secret values.
 */
package com.evnorix.appus.common.network.model

data class AppConfigBean(
    var host: String,
    var hostH5: String,
    var appKey: String,
    var appSecret: String
)
