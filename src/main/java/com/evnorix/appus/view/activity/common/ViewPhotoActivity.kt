/*
 * Full-screen viewer for one image: the picUrl extra is parsed to a Uri for the photo view, the
 * header's right icon is hidden, and its back arrow acts like the system back key.
 */
package com.evnorix.appus.view.activity.common

import android.net.Uri
import android.view.View
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import kotlinx.android.synthetic.main.activity_view_photo.*

class ViewPhotoActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_view_photo

    override fun initData() {

    }

    override fun initView() {
        setStatusBarBgFull(false)
        tv_head_title.setText("查看图片")
        sdv_head_back.setOnClickListener { onBackPressed() }

        val picUrl = intent.extras?.getString("picUrl")
        sdv_head_right.visibility = View.GONE

        photo_drawee_view.setPhotoUri(Uri.parse(picUrl))
    }
}
