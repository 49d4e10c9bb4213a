package com.evnorix.appus.base

/**
 * Base of the Mine tab; that tab opens the screens that take photos and takes none itself.
 */
abstract class TakePhotoFragment : BaseFragment()
