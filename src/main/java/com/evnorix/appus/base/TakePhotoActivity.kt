package com.evnorix.appus.base

import android.content.Intent
import android.os.Bundle
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.model.TResult

/**
 * A BaseActivity that owns a TakePhoto and hands it the activity's state and results; the picked
 * or captured images come back through takeSuccess/takeFail/takeCancel.
 */
abstract class TakePhotoActivity : BaseActivity(), TakePhoto.TakeResultListener {

    val takePhoto: TakePhoto by lazy { TakePhotoImpl(this, this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        takePhoto.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        takePhoto.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        takePhoto.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun takeSuccess(result: TResult?) {}

    override fun takeFail(result: TResult?, msg: String?) {}

    override fun takeCancel() {}
}
