// Stand-in for the JPush Android SDK (cn.jpush.android.service): the receiver of JPush's
// broadcasts. No JPush service runs here, so nothing is ever delivered to it.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
