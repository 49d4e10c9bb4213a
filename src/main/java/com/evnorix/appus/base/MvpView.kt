package com.evnorix.appus.base

/**
 * Marker for the view side of a presenter.
 */
interface MvpView
