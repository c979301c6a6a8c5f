/*
 * Shows the splash screen with the app version, starts JPush and decides where the user goes next.
 * initView builds a two-second fade-in for the icon and then asks for phone-state and storage
 * permissions. The fade starts only once both permissions are reported granted, and its end
 * triggers navigation. When the saved isLogin flag is set, login() fetches the user record and
 * opens the screen for that user type. Otherwise, or on any failure, redirectTo() opens
 * LoginActivity, and every route ends with finish().
 */
package com.dravelin.com.wzsb.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.MyApplication
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.model.LoginModel
import com.dravelin.com.wzsb.ui.activity.manage.ManagerActivity
import com.dravelin.com.wzsb.ui.activity.manage.ReceiveActivity
import com.dravelin.com.wzsb.ui.activity.other.OtherActivity
import com.dravelin.com.wzsb.ui.activity.team.TeamActivity
import com.dravelin.com.wzsb.utils.AppUtils
import com.dravelin.com.wzsb.utils.Preference

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter

import pub.devrel.easypermissions.EasyPermissions

class SplashActivity : BaseActivity() {

    /**
     * Read and written through the Preference delegate under Constants.IS_LOGIN, defaulting to
     * false; login() clears this key for type 6 users.
     */
    private var isLogin: Boolean by Preference(Constants.IS_LOGIN, false)

    /**
     * Built in initView and started only from onPermissionsGranted.
     */
    private var alphaAnimation: AlphaAnimation? = null


    override fun layoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {
        JPushInterface.init(applicationContext)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_version_name).text = "v" + AppUtils.getVerName(MyApplication.context)
        alphaAnimation = AlphaAnimation(0.3f, 1.0f)
        // A 2000 ms fade from 30% to full opacity; navigation waits for it to end.
        alphaAnimation?.duration = 2000
        alphaAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                if (isLogin) {
                    login()
                } else {
                    redirectTo()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        // Called after the animation and its listener exist, because the grant callback starts
        // alphaAnimation.
        checkPermission()
    }

    override fun start() {
    }


    /**
     * Looks for a file named su in five system directories, e.g. "/system/xbin/" + "su" gives
     * /system/xbin/su; any exception is printed and the result is false.
     */
    private fun checkRootPathSU(): Boolean {
        val paths = arrayOf("/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/")
        try {
            for (path in paths) {
                if (File(path + "su").exists()) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    private fun checkRootWhichSU(): Boolean {
        // True whenever executeCommand returns a list, that is whenever the which process could be
        // started.
        return executeCommand(arrayOf("/system/xbin/which", "su")) != null
    }

    /**
     * Returns null only if the process cannot be started; otherwise returns the lines it wrote to
     * standard output, possibly none, and a read error just ends the loop early.
     */
    private fun executeCommand(shellCmd: Array<String>): ArrayList<String>? {
        var line: String? = null
        val fullResponse = ArrayList<String>()
        val localProcess: Process
        try {
            localProcess = Runtime.getRuntime().exec(shellCmd)
        } catch (e: Exception) {
            return null
        }

        val out = BufferedWriter(OutputStreamWriter(localProcess.outputStream))

        val reader = BufferedReader(InputStreamReader(localProcess.inputStream))
        try {
            // also assigns each line before the null test, so the loop stops at end of stream.
            while (reader.readLine().also({ line = it }) != null) {
                fullResponse.add(line!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return fullResponse

    }



    /**
     * 获取用户信息并按用户类型跳转
     */
    @SuppressLint("CheckResult")
    fun login() {
        // Both the success and error callbacks end by leaving this screen.
        LoginModel()
                .userInfo()
                .subscribe({ response ->
                    if (response.code == 200) {
                        // Type 6 is not routed anywhere: the saved openid, phone, password, token
                        // and login flag keys are cleared before sending the user to login.
                        if (response.data.type == 6) {
                            Preference.clearPreference(Constants.LOGIN_OPENID)
                            Preference.clearPreference(Constants.LOGIN_PHONE)
                            Preference.clearPreference(Constants.LOGIN_PWD)
                            Preference.clearPreference(Constants.LOGIN_TOKEN)
                            Preference.clearPreference(Constants.IS_LOGIN)
                            redirectTo()
                            return@subscribe
                        }

                        Constants.userBean = response.data

                        // Types 1 and 3 share TeamActivity, and 2, 4 and 5 each have their own
                        // screen; any other type opens nothing but still finishes below.
                        if (Constants.userBean.type == 1 || Constants.userBean.type == 3) {
                            TeamActivity.start(this@SplashActivity)
                        } else if (Constants.userBean.type == 2) {
                            ManagerActivity.start(this@SplashActivity)
                        } else if (Constants.userBean.type == 4) {
                            OtherActivity.start(this@SplashActivity)
                        } else if (Constants.userBean.type == 5) {
                            ReceiveActivity.start(this@SplashActivity)
                        }
                        finish()
                    } else {
                        // A non-200 code falls back to login, as does a failed request in the
                        // error callback.
                        redirectTo()
                    }
                }, {
                    redirectTo()

                })

    }


    /**
     * 跳转至登录界面
     */

    fun redirectTo() {
        startActivity(Intent(this, LoginActivity::class.java))
        // finish() keeps the splash screen off the back stack.
        finish()
    }


    /**
     * 检查权限
     */
    private fun checkPermission() {
        // Both permissions are requested under request code 0, which onPermissionsGranted checks.
        val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        EasyPermissions.requestPermissions(this, "应用需要以下权限，请允许",
                0, *permissions)
    }


    /**
     *  检查权限是否全部通过
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

        // The fade, and so all navigation, starts only when request 0 reports both permissions in
        // the granted list.
        if (requestCode == 0 && perms.isNotEmpty() && perms.contains(Manifest.permission.READ_PHONE_STATE) && perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            alphaAnimation?.let {
                findViewById<ImageView>(R.id.iv_web_icon).startAnimation(it)
            }

        }
    }

}
