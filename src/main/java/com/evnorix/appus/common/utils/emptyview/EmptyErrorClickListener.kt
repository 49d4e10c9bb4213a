/*
 * Receives the state type when EmptyView's error area is clicked.
 */
package com.evnorix.appus.common.utils.emptyview

interface EmptyErrorClickListener {
    fun setOnClickEmptyErrorListener(type: EmptyErrorType.Type)
}
