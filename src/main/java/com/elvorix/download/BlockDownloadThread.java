/*
 * Downloads one byte range of a file into its own block file, then copies that block into the
 * target file at the range's start offset. run makes a single attempt: it resumes from whatever
 * the block file already holds, requests only the missing bytes with an HTTP Range header, and
 * reports each written chunk to the listener. Any exception ends the attempt. Afterwards the
 * streams, connection and files are closed, and the listener gets exactly one onSuccess or
 * onFailure.
 */
package com.elvorix.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

final class BlockDownloadThread extends Thread {
    private TransferListener listener;
    private DownloadBlock block;
    /**
     * Connect timeout in milliseconds; the read timeout is set separately to 30000.
     */
    private int timeout = 15000;

    public BlockDownloadThread(DownloadBlock block, TransferListener listener) {
        this.listener = listener;
        this.block = block;
    }

    @Override
    public final void run() {
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        RandomAccessFile downloadBlockRandomAccessFile = null;
        RandomAccessFile downloadRandomAccessFile = null;
        String errMsg = null;
        // The loop body runs once; the break after the copy marks success, while a caught
        // exception leaves errMsg set.
        do {
            try {
                long fileStart = block.start;
                long fileEnd = block.end;
                File fileLocation = block.targetPath;
                downloadBlockRandomAccessFile =
                        new RandomAccessFile(block.blockPath, "rwd");

                // These are bytes already in the block file from an earlier attempt, so the
                // download resumes after them.
                long blockFileLength = downloadBlockRandomAccessFile.length();
                long rightNowFileStart = blockFileLength + fileStart;
                // Range ends are inclusive, so start 1000 and end 1999 give 1000 bytes; with 300
                // already stored, the request becomes bytes=1300-1999.
                long rightNowFileShouldLength = (fileEnd - fileStart) + 1;
                // Counts the bytes already held toward progress before any new ones arrive.
                listener.onProgress(blockFileLength);
                byte[] allData = new byte[1024];
                if (blockFileLength < rightNowFileShouldLength) {
                    // real download file , or skip;
                    Logger.info(Thread.currentThread().getName()
                            + " downloading (" + fileStart + " - " + fileEnd + ")"
                            + ", downloaded:" + blockFileLength + ", real start at:"
                            + rightNowFileStart);
                    conn = DownloadManager.openConnection(block.url);
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(30000);
                    conn.setRequestProperty("Range", "bytes=" + rightNowFileStart + "-" + fileEnd);
                    conn.connect();
                    // Only 206 Partial Content is accepted; a 200 would mean the server ignored
                    // the Range header and is sending the whole file.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {//represent server support Thread download;
                        inputStream = conn.getInputStream();
                    } else {
                        throw new Exception("url that you conneted has error :" + block.url + " in thread:" + Thread.currentThread().getName() + " block:" + fileStart + " -- " + fileEnd);
                    }
                    // Appends after the bytes already stored rather than overwriting them.
                    downloadBlockRandomAccessFile.seek(blockFileLength);
                    int length;
                    while ((length = inputStream.read(allData)) != -1) {
                        if (length == 0) {
                            break;
                        }
                        downloadBlockRandomAccessFile.write(allData, 0, length);
                        // notify listener of downloaded bytes;
                        listener.onProgress(length);
                    }
                    blockFileLength = downloadBlockRandomAccessFile.length();
                    // A stream that ends early leaves the block short and fails the attempt; the
                    // partial block file stays on disk for the next resume.
                    if (blockFileLength < rightNowFileShouldLength) {
                        throw new Exception("download failed, received:" + blockFileLength + " required:" + rightNowFileShouldLength);
                    }
                } else {
                    // skip
                    Logger.info(Thread.currentThread().getName()
                            + " found local completed-block-file:" + block.blockPath.getName()
                            + " size:" + blockFileLength + ", skip download at this times");
                }

                // copy the block file into the target file
                downloadBlockRandomAccessFile.seek(0);
                // Mode rwd writes each content update synchronously to storage.
                downloadRandomAccessFile = new RandomAccessFile(fileLocation, "rwd");
                // Writes the block at its own offset in the target file, so blocks for different
                // ranges each land in their own place.
                downloadRandomAccessFile.seek(fileStart);
                int len;

                while ((len = downloadBlockRandomAccessFile.read(allData)) != -1) {
                    if (len == 0) {
                        break;
                    }
                    downloadRandomAccessFile.write(allData, 0, len);
                }
                // Closing here and again in finally is harmless, because closing a
                // RandomAccessFile a second time has no further effect.
                downloadRandomAccessFile.close();
                downloadBlockRandomAccessFile.close();
                Logger.info(Thread.currentThread().getName() + " finish download  ： " + fileStart + " - " + fileEnd);

                break;
            } catch (Exception e) {
                errMsg = e.toString();
                Logger.error(Thread.currentThread().getName() + " got download exception： " + e.toString());
                Logger.info(e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("Download Thread Close connect failed:" + block.blockPath.getName());
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                if (downloadBlockRandomAccessFile != null) {
                    try {
                        downloadBlockRandomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("Download Thread release file failed:" + block.blockPath.getName());
                    }
                }
                if (downloadRandomAccessFile != null) {
                    try {
                        downloadRandomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("Download Thread release file failed:" + block.targetPath.getName());
                    }
                }
            }
        } while (false);
        // Success calls onSuccess and failure calls onFailure, the same mapping used in
        // BatchDownloadTask.
        if (errMsg == null || errMsg.isEmpty()) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }
}
