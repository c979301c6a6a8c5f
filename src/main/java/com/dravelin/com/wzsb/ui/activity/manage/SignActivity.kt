/*
 * Collects a handwritten signature on a drawing view and hands the saved image path back to the
 * caller. A caller opens it through start with a type, which initData stores and the submit
 * handler later uses to pick the file the drawing is written to. On submit, a drawn signature is
 * saved and the type and path are returned with result code 100 before the screen closes. An
 * untouched pad only shows a toast.
 */
package com.dravelin.com.wzsb.ui.activity.manage

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.showToast
import kotlinx.android.synthetic.main.activity_sign.*
import java.io.IOException

class SignActivity : BaseActivity() {

    private var type = 0

    companion object {
        /**
         * Request code 100 here is what the caller matches in its onActivityResult. The result
         * code set on submit is also 100.
         */
        fun start(activity: Activity, type: Int) {
            val intent = Intent(activity, SignActivity::class.java)
            intent.putExtra("type", type)
            activity.startActivityForResult(intent, 100)
        }
    }

    override fun start() {
    }

    override fun initData() {
        // The type is put as an Int by start. If the extra is absent, the null value fails the
        // cast to Int and throws.
        type = intent.getSerializableExtra("type") as Int
        textTitle.text = "签名"
    }

    override fun initView() {
        mPathView.setBackColor(Color.WHITE)
        mPathView.setPaintWidth(8)
        mPathView.setPenColor(Color.BLACK)

        // Clearing is followed by the same background, width and pen settings used at startup, so
        // the pad returns to its initial look.
        mBtnClear.setOnClickListener {
            mPathView.clear()
            mPathView.setBackColor(Color.WHITE)
            mPathView.setPaintWidth(8)
            mPathView.setPenColor(Color.BLACK)
        }
        submit.setOnClickListener {
            if (mPathView.touched) {
                try {
                    val intent = Intent()
                    intent.putExtra("type", type)
                    // Only types 1 to 4 add a path and save a file. Any other type still returns a
                    // result, carrying just the type.
                    when (type) {
                        1 -> {
                            intent.putExtra("path", "/sdcard/qm_receive.png")
                            mPathView.save("/sdcard/qm_receive.png", true, 10)
                        }
                        2 -> {
                            intent.putExtra("path", "/sdcard/qm_truck.png")
                            mPathView.save("/sdcard/qm_truck.png", true, 10)
                        }
                        3 -> {
                            intent.putExtra("path", "/sdcard/qm_user.png")
                            mPathView.save("/sdcard/qm_user.png", true, 10)
                        }
                        4 -> {
                            intent.putExtra("path", "/sdcard/qm_manager.png")
                            mPathView.save("/sdcard/qm_manager.png", true, 10)
                        }
                    }
                    setResult(100, intent)
                    finish()
                } catch (e: IOException) {
                    e.printStackTrace()
                    showToast(this, "签名保存失败")
                }
            } else {
                showToast(this, "您没有签名~")
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_sign
    }
}
