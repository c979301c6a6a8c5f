/*
 * Answers only taps on a JPush notification: it reads the JSON in the extra, takes its id and
 * opens the message screen through MsgDetailActivity.pushStart. Other actions, a missing extra or
 * no id do nothing.
 */
package com.dravelin.com.wzsb.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.dravelin.com.wzsb.ui.activity.MsgDetailActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * Opens the notice whose push the user tapped; the notice comes as JSON in EXTRA_EXTRA.
 */
class MyPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != JPushInterface.ACTION_NOTIFICATION_OPENED) return
        val extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA) ?: return
        // Unparsable JSON and an absent id both end as an empty id, because optString returns
        // empty for a missing key.
        val id = try {
            JSONObject(extra).optString("id")
        } catch (e: JSONException) {
            ""
        }
        if (id.isNotEmpty()) {
            MsgDetailActivity.pushStart(context, id)
        }
    }
}
