/*
 * Photo-picking callbacks and the parsed text of a photo, all empty by default.
 */
package com.evnorix.appus.presenter.viewinter

import com.evnorix.appus.base.MvpView

interface ScanView: MvpView {


    fun takePic() {}
    fun selectPic() {}
    fun parsePhotoSuccess(result: String) {}


}
