/*
 * Rejects typed or pasted text that contains any character other than ASCII letters, digits,
 * underscore or characters in U+4E00 to U+9FA5, and shows a toast instead.
 */
package com.dravelin.com.wzsb.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description：输入文字，过滤Emoji
 */

public class EmojiFilter implements InputFilter {
    private Context mContext;
    public EmojiFilter(Context context) {
        mContext = context;
    }
    private Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Matcher matcher = pattern.matcher(source);
        if (matcher.find()) {
            Toast.makeText(mContext, "只能输入汉字，英文，数字！", Toast.LENGTH_LONG).show();
            // Returning "" drops the whole inserted text, while null keeps it as typed; a space
            // also matches the pattern, so "a b" is rejected.
            return "";
        }
        return null;
    }
}
