/*
 * Holds the Type enum whose value picks the picture EmptyView shows.
 */
package com.evnorix.appus.common.utils.emptyview

object EmptyErrorType {
    private val NO_DATA = 1
    private val LOAD_ERROR = 2
    private val NO_NETWORK = 3

    enum class Type {
        NO_DATA, LOAD_ERROR, NO_NETWORK
    }
}
