/* Stand-in for Huawei Push Kit (needs Huawei Mobile Services, never present here). */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Only onBind exists here; Huawei's service also has the message and token callbacks.
 */
public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
