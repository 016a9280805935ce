/*
 * Extends DownloadTask with private connection and file fields; its private constructor passes its
 * four arguments to the parent constructor.
 */
package com.elvorix.download;

import java.io.File;

public final class ThreadDownloadTask extends DownloadTask {
    private String filePath;
    private String fileName;
    private int connectTimeout;
    private int readTimeout;
    private long timestamp;
    private String checksum;

    private ThreadDownloadTask(String url, File file, long fileSize, String md5) {
        super(url, file, fileSize, md5);
    }
}
