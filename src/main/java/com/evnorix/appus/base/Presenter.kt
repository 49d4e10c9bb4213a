package com.evnorix.appus.base

/**
 * Base of every *Helper presenter. onCreate runs from this constructor, before the subclass's own
 * field initialisers, so an override may only set fields that have no initialiser (lateinit).
 */
abstract class Presenter {

    init {
        onCreate()
    }

    abstract fun onCreate()

    abstract fun onDestory()
}
