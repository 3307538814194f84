/*
 * Routes JPush broadcasts. A custom message is repackaged and sent through the in-process
 * LocalBroadcastManager only while MainActivity reports being in the foreground. A notification
 * arrival posts MsgArrivedEvent on the default EventBus. Any other action is ignored.
 */
package com.telnerel.network.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.network.activity.MainActivity;
import com.telnerel.network.event.MsgArrivedEvent;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush 接收者：自定义消息在首页前台时转给 MainActivity 显示，通知到达时点亮消息图标
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Intents without extras carry no payload and are dropped.
        if (bundle == null) {
            return;
        }
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // While MainActivity is not in the foreground, the custom message is dropped, not
            // queued.
            if (MainActivity.isForeground) {
                Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
                msgIntent.putExtra(MainActivity.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // Extras are added only when non-empty, so a receiver sees the key absent rather
                // than blank.
                if (!StringUtils.isEmpty(extras)) {
                    msgIntent.putExtra(MainActivity.KEY_EXTRAS, extras);
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            EventBus.getDefault().post(new MsgArrivedEvent());
        }
    }
}
