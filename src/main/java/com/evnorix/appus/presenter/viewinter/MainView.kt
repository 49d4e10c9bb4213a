/*
 * Adds a single no-op callback, callEndByMy, to what MineView declares.
 */
package com.evnorix.appus.presenter.viewinter

interface MainView : MineView {
    fun callEndByMy() {}
}
