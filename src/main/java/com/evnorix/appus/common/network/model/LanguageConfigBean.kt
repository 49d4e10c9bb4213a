/*
 * Holds one language option, and its var properties can be reassigned, which changes its hashCode.
 */
package com.evnorix.appus.common.network.model

data class LanguageConfigBean(var name: String, var type: Int, var typeName: String)
