/*
 * One no-op click callback that reports a list position and its String item.
 */
package com.evnorix.appus.presenter.viewinter

import com.evnorix.appus.base.MvpView

interface DialogView : MvpView {
    fun onSelectNumClick(position: Int, bean: String) {}

}
