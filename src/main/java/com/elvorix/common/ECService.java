/*
 * Serves the binding side of the emulator check: every bind gets a fresh EmulatorCheckStub built
 * over this service, and creation adds nothing beyond the base service.
 */
package com.elvorix.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class ECService extends Service {
    Handler handler = new Handler();
    @Override
    public IBinder onBind(Intent intent) {
        // 返回 EmulatorCheckStub 实例
        return new EmulatorCheckStub(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
