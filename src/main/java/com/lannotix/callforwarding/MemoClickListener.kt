/*
 * Edit and delete actions for one row of the memo list, acting on the memo the row was built with.
 */
package com.lannotix.callforwarding

import android.view.LayoutInflater
import android.view.View
import app.callforwarding.AppPreferences
import app.callforwarding.Memo
import app.callforwarding.MemoListTypeToken
import com.google.gson.Gson

/**
 * Code 0 opens the memo dialog to edit the memo; code 1 removes it from ALL_MEMOS and refreshes
 * the list.
 */
class MemoClickListener(
    private val code: Int,
    private val memo: Memo,
    private val activity: MainActivity,
    private val inflater: LayoutInflater
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (code == 0) {
            activity.showMemoDialog(activity, memo)
            return
        }
        // The list is decoded from JSON and encoded again, which keeps the format AllTaskService
        // reads. If no stored memo equals this one, the list is saved back unchanged.
        val saved = AppPreferences.sharedPreferences.getString("ALL_MEMOS", null) ?: return
        val memos: ArrayList<Memo> = Gson().fromJson(saved, MemoListTypeToken().type)
        memos.remove(memo)
        AppPreferences.sharedPreferences.edit().putString("ALL_MEMOS", Gson().toJson(memos)).apply()
        activity.refreshMemoList()
    }
}
