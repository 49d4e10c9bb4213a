/*
 * Declares no callbacks of its own and only extends MvpView.
 */
package com.evnorix.appus.presenter.viewinter

import com.evnorix.appus.base.MvpView

interface ApplicationView : MvpView {

}
