package com.dravelin.com.wzsb.base;

/**
 * The base of the screens that show as a dialog over the one that opened them (their theme in the
 * manifest is a dialog); otherwise the same as BaseActivity.
 */
public abstract class BaseDialogActivity extends BaseActivity {
}
