// Stand-in for the JPush Android SDK (cn.jpush.android.service): the service JPush binds to. No
// JPush connection is made here, so it offers no binding.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
