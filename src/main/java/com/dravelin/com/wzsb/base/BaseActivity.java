/*
 * Provides the template for the app's screens. onCreate registers the screen with AppManager, sets
 * layoutId as the content, then calls initData, initView and start, and last wires the retry
 * handler. A retry tap on the status view calls start again, so start must be safe to repeat.
 * onDestroy unregisters the screen. Permission results go to EasyPermissions, which reports back
 * through the two empty callbacks that subclasses may override.
 */
package com.dravelin.com.wzsb.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.classic.common.MultipleStatusView;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The base of the app's screens: sets the layout, then calls initData, initView and start in that
 * order; a status view set in initView (as mLayoutStatusView or through setMLayoutStatusView)
 * retries through start.
 */
public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * The screen's status view (loading, empty, error, no network), when it has one.
     */
    protected MultipleStatusView mLayoutStatusView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so AppManager can finish this screen from another
        // one while it is open.
        AppManager.Companion.getAppManager().addActivity(this);
        setContentView(layoutId());
        // initData runs before initView, so views can be set up from intent data already read.
        initData();
        initView();
        start();
        initListener();
    }

    private void initListener() {
        // Runs after initView, where mLayoutStatusView is expected to be assigned; a status view
        // assigned later has to go through setMLayoutStatusView.
        if (mLayoutStatusView != null) {
            mLayoutStatusView.setOnRetryClickListener(mRetryClickListener);
        }
    }

    /**
     * A field initializer, so the listener exists before onCreate uses it.
     */
    private final View.OnClickListener mRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry reruns all of start; a failed first load is requested again from scratch.
            start();
        }
    };

    public void setMLayoutStatusView(MultipleStatusView statusView) {
        mLayoutStatusView = statusView;
        if (statusView != null) {
            statusView.setOnRetryClickListener(mRetryClickListener);
        }
    }

    public abstract int layoutId();

    public abstract void initData();

    public abstract void initView();

    public abstract void start();

    /**
     * Hides the soft keyboard that the given field opened.
     */
    public void closeKeyBord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When getSystemService gives null, nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.Companion.getAppManager().removeActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions match the result to its request and call onPermissionsGranted or
        // onPermissionsDenied on this screen.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }
}
