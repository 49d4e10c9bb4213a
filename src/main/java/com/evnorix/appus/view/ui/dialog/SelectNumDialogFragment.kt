/*
 * Shows a list of number strings in a dialog and reports the one tapped. setData must supply the
 * list before the view is created. setUiBeforeShow then builds the adapter with this fragment as
 * its DialogView and marks the entry equal to the constructor's selNumber. A tap comes back
 * through onSelectNumClick, which dismisses the dialog and passes the string to the listener.
 */
package com.evnorix.appus.view.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evnorix.appus.R
import com.evnorix.appus.presenter.viewinter.DialogView
import com.evnorix.appus.view.adapter.login.SelectFlyNumAdapter

class SelectNumDialogFragment(private val selNumber: String = "") : DialogFragment(), DialogView {

    /**
     * 对外接口回调监听
     */
    interface OnClickListener {

        fun onCancel()

        fun onSelected(number: String)

    }

    private var mNumber: String = ""
    private var mListener: OnClickListener? = null
    private var mAdapter: SelectFlyNumAdapter? = null
    private var mList: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Mdialog);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(context, R.layout.dialog_fragment_select_num, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUiBeforeShow()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setUiBeforeShow() {

        // With no list set, the RecyclerView gets neither a layout manager nor an adapter and
        // stays empty.
        mList?.let {
            // Ends at the last position whose entry equals selNumber, or stays -1 if none does;
            // for example ["12", "34", "12"] with "12" gives 2.
            var index = -1
            it.forEachIndexed { position, number ->
                if (number == selNumber) {
                    index = position
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rv_select_num).layoutManager = LinearLayoutManager(context)
            mAdapter = SelectFlyNumAdapter(this)
            requireView().findViewById<RecyclerView>(R.id.rv_select_num).adapter = mAdapter
            mAdapter?.setData(mList!!, index)
        }


    }


    override fun onSelectNumClick(position: Int, bean: String) {
        mNumber = bean
        // Dismisses before notifying, so the listener runs while the dialog is already closing.
        dismiss()
        mListener?.onSelected(mNumber)
    }

    fun setOnPressDialogBtn(onPressDialogBtn: OnClickListener): SelectNumDialogFragment {
        mListener = onPressDialogBtn
        return this
    }

    fun setData(list: ArrayList<String>): SelectNumDialogFragment {
        mList = list
        return this
    }

}
