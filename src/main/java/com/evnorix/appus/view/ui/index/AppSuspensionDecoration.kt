/*
 * Draws group headers over a RecyclerView from a list of ISuspensionInterface items that must line
 * up with the adapter's positions. getItemOffsets leaves a gap of mTitleHeight above each row that
 * starts a group, onDraw paints the band into that gap, and onDrawOver paints the pinned header
 * over the first visible row. All three use the same tagAt and isGroupStart rules, so offsets and
 * painted bands always agree. The setters replace a value and return this for chaining.
 */
package com.evnorix.appus.view.ui.index

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mcxtzhang.indexlib.suspension.ISuspensionInterface

/**
 * Letter titles for a list grouped by suspension tag: a title band above the first item of each
 * group, and the current group's title pinned at the top, pushed up by the next one.
 */
class AppSuspensionDecoration(context: Context, private var mDatas: List<ISuspensionInterface>?) :
    RecyclerView.ItemDecoration() {

    private val metrics = context.resources.displayMetrics
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mBounds = Rect()
    /**
     * Band height in pixels: 30 dp, so 90 px at density 3. The same value sets both the reserved
     * gap and the painted band.
     */
    private var mTitleHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()
    /**
     * Left inset of the title text, measured from the parent's left padding.
     */
    private val mPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, metrics)
    private var mColorTitleBg = Color.LTGRAY
    private var mColorTitleFont = Color.DKGRAY

    init {
        mPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, metrics)
    }

    fun setmTitleHeight(height: Int) = apply { mTitleHeight = height }

    fun setColorTitleBg(color: Int) = apply { mColorTitleBg = color }

    fun setColorTitleFont(color: Int) = apply { mColorTitleFont = color }

    fun setmDatas(datas: List<ISuspensionInterface>?) = apply { mDatas = datas }

    /**
     * Null for a null list, for a position out of range (including -1 and one past the end), or
     * for an item with isShowSuspension false. Callers treat null as no header.
     */
    private fun tagAt(position: Int): String? {
        return mDatas?.getOrNull(position)?.takeIf { it.isShowSuspension }?.suspensionTag
    }

    /**
     * Position 0 starts a group if it has a tag. A later row starts one when its tag differs from
     * the row above, and an untagged row above counts as different. Example: tags A, A, B start
     * groups at 0 and 2.
     */
    private fun isGroupStart(position: Int): Boolean {
        val tag = tagAt(position) ?: return false
        return position == 0 || tag != tagAt(position - 1)
    }

    private fun positionOf(view: View) = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, if (isGroupStart(positionOf(view))) mTitleHeight else 0, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = positionOf(child)
            if (isGroupStart(position)) {
                // The band sits just above the child's top margin, inside the gap from
                // getItemOffsets. The !! holds because isGroupStart already found a tag.
                val bottom = child.top - (child.layoutParams as RecyclerView.LayoutParams).topMargin
                drawTitle(c, parent, bottom - mTitleHeight, tagAt(position)!!)
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The pinned header follows the first child. With no children, or an untagged first row,
        // nothing is drawn.
        val first = parent.getChildAt(0) ?: return
        val position = positionOf(first)
        val tag = tagAt(position) ?: return
        var top = parent.paddingTop
        val next = tagAt(position + 1)
        // Push-up case: the next row starts another group and the first row's bottom has risen
        // into the band. Example: mTitleHeight 90, paddingTop 0, first.bottom 60 gives top -30, so
        // only 60 px of the band show.
        if (next != null && next != tag && first.bottom < top + mTitleHeight) {
            top = first.bottom - mTitleHeight
        }
        drawTitle(c, parent, top, tag)
    }

    private fun drawTitle(c: Canvas, parent: RecyclerView, top: Int, tag: String) {
        mPaint.color = mColorTitleBg
        c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(),
            (top + mTitleHeight).toFloat(), mPaint)
        mPaint.color = mColorTitleFont
        mPaint.getTextBounds(tag, 0, tag.length, mBounds)
        // Centres the text vertically. With band 90 and text bounds height 30, the baseline is top
        // + 60.
        c.drawText(tag, parent.paddingLeft + mPadding, (top + (mTitleHeight + mBounds.height()) / 2).toFloat(), mPaint)
    }
}
