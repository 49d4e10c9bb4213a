/*
 * Read-only region record carrying a level, its own id, a pid, and a nullable name and code.
 */
package com.evnorix.appus.common.network.model

data class AreaBean(
    /**
     * 区域等级 0=国家，1=省，2=市
     */
    val areaLevel: Int,
    /**
     * 区域名称
     */
    val areaName: String?,
    /**
     * 地域id
     */
    val id: Long,
    /**
     * 地域pid
     */
    val pid: Long,
    /**
     * 区域编码
     */
    val telCode: String?
)
