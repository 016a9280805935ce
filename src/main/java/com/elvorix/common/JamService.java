package com.elvorix.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elvorix.report.CrashReporter;
import com.elvorix.download.Logger;
import com.elvorix.download.PackageUtils;

public class JamService extends Service {
    private static int actionSendLogs = 1;
    private static int actionReserved = 2;

    /**
     * Returns null, so the service can be started but not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.logDebug(">> JamService onBind :" + intent.toString());
        return null;
    }

    @Override
    public void onCreate() {
        Logger.logDebug(">> JamService onCreate ");
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(">> JamService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(">> JamService onStartCommand:" + intent + " flags:" + flags + " startId:" + startId);
        // Only action 1 does anything: it sends logs to the host named by the BRHost meta-data.
        // Any other value, including a missing extra or the null intent of a sticky restart read
        // as 0, is ignored.
        int action = intent == null ? 0 : intent.getIntExtra("action", 0);
        if(action == actionSendLogs) {
            Logger.logDebug(">> JamService Send Logs");
            CrashReporter.collectLogs(PackageUtils.getMetaData(this, "BRHost"), this);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
