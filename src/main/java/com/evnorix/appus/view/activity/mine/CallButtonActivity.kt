/*
 * Shows a call-button picture chosen by the API language, and copies the call-button text of a
 * MineBean passed in the launching intent's extras under "data". initData reads the bean. A tap on
 * bt_call_button copies its callButton through MineHelper, or shows a toast when the bean or its
 * text is missing.
 */
package com.evnorix.appus.view.activity.mine

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.dashen.utils.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.network.model.MineBean
import com.evnorix.appus.common.utils.LanguageUtils
import com.evnorix.appus.presenter.MineHelper
import com.evnorix.appus.presenter.viewinter.CommonView
import com.evnorix.appus.presenter.viewinter.MineView

/**
 * 功能：呼叫按钮
 */
class CallButtonActivity : BaseActivity(), CommonView, MineView {
    private var mHelper: MineHelper? = null
    private var mBean: MineBean? = null

    override fun initView() {
        setStatusBarBgFull()

        mHelper = MineHelper(this, this)

        findViewById<SimpleDraweeView>(R.id.sdv_head_back).setOnClickListener(this)
        findViewById<Button>(R.id.bt_call_button).setOnClickListener(this)

        // The Chinese API language gets button_bg; every other language gets button_bg_i.
        if (LanguageUtils.getApiLanguage() == LanguageUtils.LANGUAGE_ZH){
            findViewById<ImageView>(R.id.iv_call_button).setImageResource(R.mipmap.button_bg)
        }else{
            findViewById<ImageView>(R.id.iv_call_button).setImageResource(R.mipmap.button_bg_i)
        }



        // 按图片宽高比调整高度
        findViewById<ImageView>(R.id.iv_call_button).post {
            // This block runs after the post, so width holds the laid-out width. The height is
            // that width divided by 1.356, so 678 px wide gives 500 px high. The cast requires the
            // parent to be a LinearLayout.
            val layoutParams = findViewById<ImageView>(R.id.iv_call_button).layoutParams as LinearLayout.LayoutParams
            layoutParams.height = (findViewById<ImageView>(R.id.iv_call_button).width/1.356).toInt()
            findViewById<ImageView>(R.id.iv_call_button).layoutParams = layoutParams
        }

    }

    override fun initData() {
        intent.run {
            extras?.let {
                // Without extras mBean stays null, which the click handler treats the same as an
                // empty callButton.
                mBean = it.getParcelable("data")
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.sdv_head_back -> {
                onBackPressed()
            }
            R.id.bt_call_button -> {
                // A null bean and a null or empty callButton both return here, so the !! calls
                // below cannot fail.
                if (mBean == null || TextUtils.isEmpty(mBean!!.callButton)){
                    ToastUtils.showToast(App.context, getString(R.string.call_button_empty))
                    return
                }
                mHelper?.copyText(mBean!!.callButton!!)
            }
        }
    }

    override fun onDestroy() {
        mHelper?.onDestory()
        super.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.activity_call_button
}
