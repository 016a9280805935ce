/*
 * Builds one report in memory and posts it once. The report holds each existing crash slot file,
 * each headed by a ">> CRASH:" line, then a ">> ADB-LOGS:" section with the logcat tail. Only
 * slots read in full are remembered, and they are deleted only after a successful post, so a
 * failed upload leaves them for a later try. The process always exits with status 1 afterward.
 */
package com.elvorix.report;

import android.content.Context;

import com.elvorix.download.AppLogger;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

final class CrashUploadTask implements Runnable {
    private String url;
    private Context context;

    CrashUploadTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public final void run() {
        try {
            StringWriter stringWriter = new StringWriter();
            // Holds the slot files to delete after a successful post.
            List readSlots = new ArrayList(3);
            File crashDir = new File(new StringBuilder().append(this.context.getFilesDir()).append(File.separator).append("crash").toString());
            int i = 0;
            while (i < 3) {
                File slotFile = new File(new StringBuilder().append(crashDir.getAbsolutePath()).append(File.separator).append("crash_").append(i).append(".log").toString());
                if (slotFile.exists()) {
                    stringWriter.write(new StringBuilder().append("\n>> CRASH:").append(slotFile.getAbsolutePath()).append("\n").toString());
                    // If a read fails, the slot's header and any lines copied before the error
                    // stay in the report, but the file is not added for deletion.
                    if (CrashReporter.readCrashFile(slotFile, stringWriter)) {
                        AppLogger.debug("Found crash log @ " + slotFile.getAbsolutePath());
                        readSlots.add(slotFile);
                    }
                }
                i++;
            }
            stringWriter.write("\n>> ADB-LOGS:\n");
            // Closing a StringWriter has no effect, so toString still works after writeAdbLog
            // closes it.
            CrashReporter.writeAdbLog(this.context, stringWriter);
            if (CrashReporter.postReport(this.url, stringWriter.toString())) {
                int index = 0;
                while (index < readSlots.size()) {
                    File slotFile = (File) readSlots.get(index);
                    AppLogger.debug("Will Degestion crash log @" + slotFile.getAbsolutePath() + " " + readSlots.size() + " index:" + index);
                    // The exists check skips a slot that is already gone by the time of deletion.
                    if (slotFile.exists()) {
                        AppLogger.debug("Degestion crash log @ " + slotFile.getAbsolutePath());
                        slotFile.delete();
                    }
                    index++;
                }
            }
        } catch (Exception e) {
            AppLogger.error("got exception on collect:" + e.toString());
            e.printStackTrace();
        } finally {
            System.exit(1);
        }
    }
}
