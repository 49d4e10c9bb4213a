/*
 * Pages through a list of image URLs. Each page is a new full-size ImageView that Glide fills from
 * the URL at that position, and the view is removed again when the page is destroyed.
 */
package com.evnorix.appus.view.adapter.common

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide

class ViewPhotosAdapter(var picList: ArrayList<String>) : PagerAdapter() {

    /**
     * instantiateItem returns the ImageView itself as the page key, so this equality check pairs a
     * page with its own view.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return picList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val photoView = ImageView(context)
        Glide.with(context).load(picList[position]).into(photoView)
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return photoView
    }


}
