/*
 * One no-op callback that delivers an UpdateBean to implementing views.
 */
package com.evnorix.appus.presenter.viewinter

import com.evnorix.appus.base.MvpView
import com.evnorix.appus.common.network.model.UpdateBean

interface CommonView : MvpView {
    fun getUpdateSuccess(bean: UpdateBean) {}
}
