/*
 * Binds one row per material in a transfer: name, model, a completion switch and the received
 * quantity, which the user changes through an input dialog or minus and plus buttons. In selection
 * mode a tap toggles the material's isChoose and shades the row. When canEdit is false the
 * quantity shows as plain text, and a remark area shows the remark and a four-column image grid
 * parsed from pic. Edits are written straight into the bound beans and the row text is updated in
 * place without notifying the adapter. Remark editing and image upload are passed to activities.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.InputType
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import com.dravelin.com.dialog.sample.InputDialog
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.AppManager
import com.dravelin.com.wzsb.image.view.GridItemDecoration
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean as bean
import com.dravelin.com.wzsb.mvp.model.bean.strToListImageBean
import com.dravelin.com.wzsb.ui.activity.manage.TransferDetailActivity
import com.dravelin.com.wzsb.ui.activity.manage.TransferRemarkEditActivity
import com.dravelin.com.wzsb.utils.DoubleUtil
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class TransferChildAdapter(context: Context,dataList:ArrayList<bean.DetailBean.ProjectBean.MaterialsBean>,layoutId:Int)
    :CommonAdapter<bean.DetailBean.ProjectBean.MaterialsBean>(context,dataList,layoutId){

    /**
     * Both flags are set by TransferAdapter before this adapter is attached; neither setter
     * notifies, so a later change needs a rebind.
     */
    private var canEdit = true
    private var selectionMode :Boolean = false

    fun setCanEdit(canEdit: Boolean){
        this.canEdit = canEdit
    }

    fun setSelectionMode(selectionMode: Boolean){
        this.selectionMode = selectionMode
    }

    override fun bindData(holder: ViewHolder, data: bean.DetailBean.ProjectBean.MaterialsBean, position: Int) {
        // The shade is reapplied from isChoose on every bind so a recycled row matches its
        // material; the click toggles the flag and repaints only this row.
        if(selectionMode)
        {
            if(data.isChoose)
                holder.itemView.setBackgroundColor(mContext.resources.getColor(R.color.color_lighter_gray))
            else
                holder.itemView.setBackgroundColor(Color.WHITE)
            holder.setOnItemClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    data.isChoose = !data.isChoose
                    if(data.isChoose)
                        holder.itemView.setBackgroundColor(mContext.resources.getColor(R.color.color_lighter_gray))
                    else
                        holder.itemView.setBackgroundColor(Color.WHITE)
                }
            })
        }
        // Editable rows hide the plain value text and show the edit controls, and read-only rows
        // do the reverse.
        if(canEdit)
        {//可编辑
            holder.setViewVisibility(R.id.itemMaterialVal,View.GONE)
            holder.setViewVisibility(R.id.itemMaterialEditLayout,View.VISIBLE)
        }
        else
        {//不可编辑
            holder.setViewVisibility(R.id.itemMaterialVal,View.VISIBLE)
            holder.setViewVisibility(R.id.itemMaterialEditLayout,View.GONE)
        }

        holder.setText(R.id.itemMaterialName,data.desc)
        holder.setText(R.id.itemMaterialModel,data.model)
        val itemMaterialIsComplete:Switch = holder.getView(R.id.itemMaterialIsComplete)
        // A recycled holder's old listener is dropped first, so setting isChecked leaves its
        // material alone.
        itemMaterialIsComplete.setOnCheckedChangeListener(null)
        itemMaterialIsComplete.isChecked = data.isComplete!= 0
        itemMaterialIsComplete.isEnabled = canEdit
        // Set after isChecked, so the bind itself does not fire the listener.
        itemMaterialIsComplete.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            // Stores only 1 or 0, though any nonzero isComplete binds as checked; a stored 2, for
            // example, shows on and is rewritten only when toggled.
            override fun onCheckedChanged(button:CompoundButton, isChecked:Boolean) {
                if(isChecked)
                    data.isComplete = 1
                else
                    data.isComplete = 0
            }
        })
        // Shows newNumber and originUnit separated by a space, so 12.0 with a unit of box reads
        // "12.0 box".
        holder.setText(R.id.itemMaterialNum,"${data.newNumber} ${data.originUnit}")
        holder.setText(R.id.itemMaterialVal,"${data.realNum}")
        // The field and the plain text both start from realNum; the handlers below update only the
        // field.
        val itemMaterialValEt:EditText = holder.getView(R.id.itemMaterialValEt)
        itemMaterialValEt.setText("${data.realNum}")
        // TYPE_NULL keeps the soft keyboard from opening, so realNum changes only through the
        // dialog or the minus and plus buttons.
        itemMaterialValEt.inputType = InputType.TYPE_NULL
        itemMaterialValEt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val dialog = InputDialog(mContext,"请输入本次实际接收数量!","${data.realNum}")
                dialog.show(object :InputDialog.CallbackWithCancel{
                    override fun onSubmit(num: String?) {
                        // A null or empty entry leaves realNum unchanged; an entry at or below
                        // zero is stored as 0.0, so "-3" gives 0.0 while "4.5" gives 4.5. The
                        // dialog closes in every case.
                        if(num!=null&&num!="")
                        {
                            if(num.toDouble() <= 0)
                                data.realNum = 0.0
                            else
                                data.realNum = num.toDouble()
                            holder.setText(R.id.itemMaterialValEt,"${data.realNum}")
                        }
                        dialog.cancel()
                    }

                    override fun onCancel() {
                        dialog.cancel()
                    }
                })
            }
        })
        val itemMaterialJ:ImageView = holder.getView(R.id.itemMaterialJ)
        itemMaterialJ.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Clamps at zero rather than going negative: realNum 0.6 gives 0.6 - 1 = -0.4, so
                // it becomes 0.00, while realNum 3.0 goes through DoubleUtil.sub.
                if(data.realNum - 1<=0)
                    data.realNum = 0.00
                else
                {
                    data.realNum = DoubleUtil.sub(data.realNum,1.0)
                }
                holder.setText(R.id.itemMaterialValEt,"${data.realNum}")
            }
        })
        val itemMaterialA:ImageView = holder.getView(R.id.itemMaterialA)
        itemMaterialA.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // No upper bound is applied; the sum goes through DoubleUtil.add, as minus uses
                // DoubleUtil.sub.
                data.realNum = DoubleUtil.add(data.realNum,1.0)
                holder.setText(R.id.itemMaterialValEt,"${data.realNum}")
            }
        })

        // The remark area belongs only to read-only rows, so editable rows hide it.
        if(canEdit){//可编辑
            holder.setViewVisibility(R.id.itemMaterialRemarkIv,View.GONE)
            holder.setViewVisibility(R.id.itemMaterialRemarkLayout,View.GONE)
        }
        else//不可编辑
        {
            val remark = data.remark
            // The remark icon and area show when either the remark or pic is non-empty and hide
            // only when both are null or empty.
            if(remark.isNullOrEmpty())
            {//备注内容为空
                if(data.pic.isNullOrEmpty())
                {//图片内容也为空
                    holder.setViewVisibility(R.id.itemMaterialRemarkIv,View.GONE)
                    holder.setViewVisibility(R.id.itemMaterialRemarkLayout,View.GONE)
                }
                else
                {
                    holder.setViewVisibility(R.id.itemMaterialRemarkIv,View.VISIBLE)
                    holder.setViewVisibility(R.id.itemMaterialRemarkLayout,View.VISIBLE)
                }
            }
            else
            {
                holder.setViewVisibility(R.id.itemMaterialRemarkIv,View.VISIBLE)
                holder.setViewVisibility(R.id.itemMaterialRemarkLayout,View.VISIBLE)
            }
            // An empty remark clears the text a recycled holder may hold.
            if(!remark.isNullOrEmpty())
                holder.setText(R.id.itemMaterialRemark,"${data.remark}")
            else
                holder.setText(R.id.itemMaterialRemark,"")
            val pic = data.pic
            // pic is parsed by strToListImageBean and each bean's uri becomes one image; if
            // parsing yields none, the grid hides while the remark area stays visible.
            if(!pic.isNullOrEmpty()){
                val imageList = ArrayList<String>()
                val list = strToListImageBean(pic)
                for(bean in list)
                    imageList.add(bean.uri)
                if(imageList.size>0)
                {
                    holder.setViewVisibility(R.id.itemMaterialImgRv,View.VISIBLE)
                    val imgRv:RecyclerView = holder.getView(R.id.itemMaterialImgRv)
                    imgRv.layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
                    // The decoration is added on the first bind only; a rebound holder has it.
                    if(imgRv.itemDecorationCount == 0)
                        imgRv.addItemDecoration(GridItemDecoration(mContext,R.drawable.image_no_divider))
                    // A new ImageAdapter on every bind replaces any images a recycled holder still
                    // shows.
                    imgRv.adapter = ImageAdapter(mContext,imageList,R.layout.item_image)
                }
                else
                {
                    holder.setViewVisibility(R.id.itemMaterialImgRv,View.GONE)
                }
            }
            else
            {
                holder.setViewVisibility(R.id.itemMaterialImgRv,View.GONE)
            }
        }

        val itemMaterialEditIv:ImageView = holder.getView(R.id.itemMaterialEditIv)
        itemMaterialEditIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                editRemark(data)
            }
        })
        val itemMaterialWeight:ImageView = holder.getView(R.id.itemMaterialWeight)
        itemMaterialWeight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getWeight(data)
            }
        })
        // Only some item layouts have an upload button, so the listener is attached just when the
        // inflated row contains one.
        if(holder.itemView.findViewById<View>(R.id.itemMaterialUploadImg) != null)
        {
            val itemMaterialUploadImg:ImageView = holder.getView(R.id.itemMaterialUploadImg)
            itemMaterialUploadImg.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    uploadImg(data)
                }
            })
        }
    }

    private fun getWeight(data :bean.DetailBean.ProjectBean.MaterialsBean){
    }

    private fun editRemark(data :bean.DetailBean.ProjectBean.MaterialsBean){
        // Starts the remark editor for this material with 100 as the last argument; mContext must
        // be an Activity for the cast to hold.
        TransferRemarkEditActivity.start(mContext as Activity,data,100)
    }

    private fun uploadImg(data :bean.DetailBean.ProjectBean.MaterialsBean){
        // Uses the activity AppManager reports as current rather than mContext, and does nothing
        // unless that activity is a TransferDetailActivity.
        val activity = AppManager.getAppManager().currentActivity()
        if(activity is TransferDetailActivity)
        {
            activity.checkPermissionWithPad(data)
        }
    }

}
