package com.evnorix.appus.base

/**
 * Creates pager fragments; subclasses cache them per position in fragmentMap.
 */
abstract class BaseFragmentFactory {

    protected val fragmentMap = HashMap<Int, BaseFragment>()

    abstract fun createFragment(position: Int): BaseFragment?

    abstract fun createFragment(position: Int, type: Any): BaseFragment?

    fun remove() {
        fragmentMap.clear()
    }
}
