/*
 * Shows a single-choice dialog over a list of PostmanListEntity.X rows and reports the choice
 * through OnChooseReasonInterFace. Callers reach it through the one shared instance that
 * getInstance returns.
 */
package com.cq.xlgj.utils

import android.app.Activity
import android.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.cq.xlgj.adapter.DialogReasonsAdapter
import com.cq.xlgj.entity.store.PostmanListEntity
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

class DialogUtils {

    interface OnChooseReasonInterFace {
        fun checkReasons(reason: MutableList<PostmanListEntity.X>?)
    }

    /** Lists the choices; a tap checks that one alone, closes the dialog and hands the list back. */
    fun showReasonDialog(activity: Activity, title: String, list: MutableList<PostmanListEntity.X>, listener: OnChooseReasonInterFace) {
        val adapter = DialogReasonsAdapter(activity)
        adapter.addAll(list)
        val recyclerView = RecyclerView(activity)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        val dialog = AlertDialog.Builder(activity).setTitle(title).setView(recyclerView).create()
        adapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Changes the caller's list in place. For example, tapping row 2 of 4 leaves only
                // index 2 checked and clears any earlier check.
                list.forEachIndexed { i, item -> item.isChecked = i == position }
                dialog.dismiss()
                // The listener gets the whole mutable list, not the tapped item; it has to find
                // the checked entry itself.
                listener.checkReasons(list)
            }
        })
        dialog.show()
    }

    companion object {
        private val instance = DialogUtils()

        fun getInstance() = instance
    }
}
