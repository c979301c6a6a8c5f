/*
 * Binds each project material item into a row where the quantity to hand over, editNum, is chosen
 * and kept between zero and the item's available newNumber. editNum is changed through an input
 * dialog, minus and plus buttons, a clear button and a text watcher on the field. The buttons and
 * the dialog write editNum and the field text, and the watcher reads the typed text back into
 * editNum. An adapter-wide flag stops a watcher from reacting to its own setText call. addData
 * appends items and redraws the list.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.dravelin.com.dialog.sample.InputDialog
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.utils.DoubleUtil
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

import java.util.ArrayList

class ChooseAssetsAdapter(context: Context, dataList: ArrayList<TeamBean.ProjectMaterialItemBean>, layoutId: Int) :
        CommonAdapter<TeamBean.ProjectMaterialItemBean>(context, dataList, layoutId) {

    /**
     * Shared by the watchers of all rows. It is true while a watcher runs, so the text change that
     * watcher causes itself returns at once.
     */
    private var flag = false

    fun addData(dataList: ArrayList<TeamBean.ProjectMaterialItemBean>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: TeamBean.ProjectMaterialItemBean, position: Int) {
        holder.setText(R.id.chooseAssetsName, data.desc)
        holder.setText(R.id.chooseAssetsG, data.model)
        holder.setText(R.id.chooseAssetsNum, data.newNumber.toString() + " " + data.originUnit)
        val inputEt = holder.getView(R.id.chooseAssetsValue) as EditText
        // The watcher of an earlier bind is removed first, so it no longer writes to its item.
        (inputEt.tag as? TextWatcher)?.let { inputEt.removeTextChangedListener(it) }
        inputEt.setText("${data.editNum}")
        // TYPE_NULL keeps the soft keyboard from opening, so a click on the field opens the dialog
        // instead.
        inputEt.inputType = InputType.TYPE_NULL
        inputEt.setOnClickListener {
            val dialog = InputDialog(mContext, "请输入本次实际移交数量!", "${data.editNum}")
            dialog.show(object : InputDialog.CallbackWithCancel {
                override fun onSubmit(number: String?) {
                    number?.let {
                        if (number != "") {
                            // The dialog value is clamped. With newNumber 3, "-1" gives 0.0, "5"
                            // gives 3.0 and "1.5" stays 1.5. An empty entry changes nothing, and
                            // the dialog closes either way.
                            if (number.toDouble() <= 0) {
                                data.editNum = 0.0
                            } else {
                                if (number.toDouble() >= data.newNumber) {
                                    data.editNum = data.newNumber
                                } else {
                                    data.editNum = number.toDouble()
                                }
                            }
                            holder.setText(R.id.chooseAssetsValue, "${data.editNum}")
                        }
                    }
                    dialog.cancel()
                }

                override fun onCancel() {
                    dialog.cancel()
                }
            })
        }

        // Each bind adds its own watcher and keeps it in the field's tag for the next bind.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (flag) {
                    return
                }
                flag = true

                Log.i("InputWatcher:", "变化后:" + s + ";")
                // An empty field leaves editNum unchanged. A value at or above newNumber is
                // capped: with newNumber 5, typing 7 sets editNum to 5.0 and rewrites the field.
                // The nested watcher call from that setText returns because flag is set.
                if (s != null && s.toString() != "") {
                    if (s.toString().toDouble() >= data.newNumber) {
                        data.editNum = data.newNumber
                        inputEt.setText("${data.newNumber}")
                    } else {
                        data.editNum = s.toString().toDouble()
                    }
                }
                flag = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.i("InputWatcher:", "变化前:$s;$start;$count;$after")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.i("InputWatcher:", "变化:$s;$start;$before;$count")
            }
        }
        inputEt.addTextChangedListener(watcher)
        inputEt.tag = watcher

        (holder.getView(R.id.chooseAssetsJian) as ImageView).setOnClickListener {
            // Minus steps only when a full unit remains. editNum 0.5 stays 0.5, while 2.0 becomes
            // 1.0.
            if (data.editNum - 1 < 0) return@setOnClickListener
            data.editNum = DoubleUtil.sub(data.editNum, 1.0)
            inputEt.setText("${data.editNum}")
        }

        (holder.getView(R.id.chooseAssetsJia) as ImageView).setOnClickListener {
            // Plus steps only if the result stays within newNumber. With newNumber 3, 2.5 stays
            // 2.5 while 2.0 becomes 3.0.
            if (data.editNum + 1 > data.newNumber) return@setOnClickListener
            data.editNum = DoubleUtil.add(data.editNum, 1.0)
            inputEt.setText("${data.editNum}")
        }
        (holder.getView(R.id.chooseAssetsDel) as ImageView).setOnClickListener {
            // Clear sets the quantity to zero but keeps the row.
            data.editNum = 0.0
            inputEt.setText("${data.editNum}")
        }
        holder.setViewVisibility(R.id.chooseAssetsEditLayout, View.VISIBLE)
        holder.setViewVisibility(R.id.chooseAssetsDelLayout, View.GONE)
        holder.setOnItemClickListener(View.OnClickListener {

        })
    }

}
