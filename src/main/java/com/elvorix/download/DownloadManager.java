package com.elvorix.download;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Splits a file into byte ranges fetched by parallel threads writing into one preallocated file.
 * Each thread gets its own instance sharing the download's counters.
 */
public class DownloadManager implements TransferListener {

    private AtomicLong bytesDone;
    private AtomicInteger failedCount;
    private AtomicInteger finishedCount;

    public DownloadManager() {
    }

    private DownloadManager(AtomicLong bytesDone, AtomicInteger failedCount, AtomicInteger finishedCount) {
        this.bytesDone = bytesDone;
        this.failedCount = failedCount;
        this.finishedCount = finishedCount;
    }

    /**
     * Polls every 200 ms until all blocks report done. It never throws: failures come back as code
     * -1 with the exception text.
     */
    public static DownloadResult download(DownloadTask downloadTask, ProgressListener progressListener) {
        DownloadResult downloadResult;
        downloadResult = new DownloadResult();
        try {
            List arrayList = planSegments(downloadTask);
            int k = arrayList.size();
            AtomicLong bytesDone = new AtomicLong(0L);
            AtomicInteger failedCount = new AtomicInteger(0);
            AtomicInteger finishedCount = new AtomicInteger(0);
            int i1 = 0;
            DownloadBlock downloadblock1;
            for(Iterator iterator = arrayList.iterator(); iterator.hasNext(); i1++) {
                downloadblock1 = (DownloadBlock)iterator.next();
                BlockDownloadThread downloadblockthread = new BlockDownloadThread(downloadblock1, new DownloadManager(bytesDone, failedCount, finishedCount));
                downloadblockthread.setName((new StringBuilder("DL-")).append(i1).toString());
                downloadblockthread.start();
            }

            // [0] 已下载字节, [1] 文件总大小, [2] 每秒速度
            Long al[] = new Long[3];
            al[0] = Long.valueOf(0L);
            al[1] = Long.valueOf(downloadTask.fileSize);
            al[2] = Long.valueOf(0L);
            long lastTime = System.currentTimeMillis();
            long l4 = bytesDone.get();
            do {
                Thread.sleep(200L);
                al[0] = Long.valueOf(bytesDone.get());
                long l7 = System.currentTimeMillis() - lastTime;
                // Speed is recomputed only after more than a second, in bytes per second: 300000
                // bytes over 1500 ms gives 200000. The listener still gets every poll.
                if(l7 > 1000L) {
                    long l9 = al[0].longValue();
                    double d1 = l9 - l4;
                    double d2 = l7;
                    al[2] = Long.valueOf((long)(d1 / d2 * 1000D));
                    lastTime = System.currentTimeMillis();
                    l4 = al[0].longValue();
                }
                progressListener.onProgress(al);
            } while(!finishedCount.compareAndSet(k, k));
            Logger.logDebug((new StringBuilder()).append("MTDOWNLAOD Finish block job ....").append(downloadTask.file).append(" | ").append(downloadTask.url).toString());
            // Verification is skipped when no md5 is given.
            if(downloadTask.md5 != null && !downloadTask.md5.equals("")) {
                String s3 = FileUtils.md5(downloadTask.file);
                if(!downloadTask.md5.equals(s3)) {
                    if(failedCount.get() == 0) {
                        cleanupPartials(downloadTask);
                    }
                    // On a mismatch the file is moved to /sdcard/tmp/ and the failure goes into
                    // the result.
                    FileUtils.moveToDirectory(downloadTask.file, new File("/sdcard/tmp/"), true);
                    throw new Exception((new StringBuilder()).append("Download failed, md5 missing match:").append(downloadTask.url).append(" needs:").append(downloadTask.md5).append(" got:").append(s3).toString());
                }
            }
            cleanupPartials(downloadTask);
        }
        catch(Exception exception) {
            Logger.printException(exception);
            downloadResult.code = -1;
            downloadResult.message = exception.toString();
        }
        return downloadResult;
    }

	/**
	 * Only builds the GET request; the caller connects.
	 */
	static HttpURLConnection openConnection(String url) throws IOException {
		URL uUrl = new URL(url);
		HttpURLConnection urlCon = (HttpURLConnection) uUrl.openConnection();
		urlCon.setRequestMethod("GET");
		urlCon.setRequestProperty("Accept",
				"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		urlCon.setRequestProperty("Accept-Language", "zh-CN");
		urlCon.setRequestProperty("Charset", "UTF-8");
		urlCon.setRequestProperty("Referer", url);
		urlCon.setRequestProperty(
				"User-Agent",
				"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
		urlCon.setRequestProperty("Connection", "Keep-Alive");
		return urlCon;
	}

	private static List planSegments(DownloadTask createTask) throws IOException {

		// A size of 0 or less triggers a request for the server's Content-Length.
		if (createTask.fileSize <= 0) {
			long size = fetchContentLength(createTask.url);
			createTask.fileSize = size;
		}

		// Any old file is deleted and recreated at full length, so each block can write at its own
		// offset.
		if (createTask.file.exists()) {
			createTask.file.setWritable(true);
			createTask.file.delete();
		} else {
			// Throws when the parent directory cannot be created.
			if (!createTask.file.getParentFile().exists()&&!createTask.file.getParentFile().mkdirs()) {
				Logger.logError("Can not create director:" + createTask.file.getParentFile().getAbsolutePath());
				throw new IOException("Can not create director:" + createTask.file.getParentFile().getAbsolutePath());
			}
		}
		createTask.file.getParentFile().setWritable(true);
		createTask.file.setWritable(true);

		long fileSize = createTask.fileSize;
		int threadCount = createTask.threadCount;

		RandomAccessFile wRandomAccessFile;
		// 随机访问文件
		wRandomAccessFile = new RandomAccessFile(createTask.file, "rw");
		try {
			// 设置本地文件的大小与网络上的文件大小相同
			wRandomAccessFile.setLength(fileSize);
		} finally {
			wRandomAccessFile.close();
		}

		// 每条线程下载的大小
		long range = fileSize % threadCount == 0 ? fileSize / threadCount : fileSize / threadCount + 1;

		ArrayList blocks = new ArrayList();
		for (int i = 0; i < threadCount; i++) {
			long startOffset = i * range;
			long endOffset = startOffset + range >= fileSize ? fileSize - 1
					: startOffset + range - 1;

			DownloadBlock blockInfo = new DownloadBlock();
			blockInfo.url = createTask.url;
			blockInfo.targetPath = createTask.file;
			// Part file names end in "_" + md5 + ".dling", the suffix cleanupPartials deletes.
			blockInfo.blockPath = new File(createTask.file.getParentFile(), 
					("DL_" + i + "_" + createTask.md5) + ".dling");
			blockInfo.start = startOffset;
			blockInfo.end = endOffset;

			blocks.add(blockInfo);
		}
		return blocks;
	}

	private static void executeSegments(List segments,TransferListener listener) {
		BatchDownloadTask task;
		task = new BatchDownloadTask(listener);
		task.execute(new List[] { segments });
	}

	/**
	 * Deletes every part file of this task in the target directory.
	 */
	private static void cleanupPartials(DownloadTask createTask) {
		Logger.logDebug(" Will cleanup blocking files :" + "_" + createTask.md5 + ".dling");
		FileUtils.deleteFilesEndingWith(createTask.file.getParentFile(), "_" + createTask.md5 + ".dling");
	}

	/**
	 * Throws unless the response is 200 with a positive length. getContentLength returns -1 when
	 * the length is unknown or exceeds int range.
	 */
	private static long fetchContentLength(String url) throws IOException {
		HttpURLConnection conn = openConnection(url);
		conn.setConnectTimeout(1000 * 15);
		conn.connect();
		if (conn.getResponseCode() == 200) {
			long fileLength = conn.getContentLength();
			conn.disconnect();
			if (fileLength <= 0) {
				throw new IOException("the file that you download has a wrong size :" + url);
			}
			return fileLength;
		} else {
			conn.disconnect();
			throw new IOException("url that you conneted has error :" + url);
		}
	}

	/**
	 * Counters are atomic because each block reports from its own thread.
	 */
	@Override
	public void onFailure() {
		failedCount.incrementAndGet();
		finishedCount.incrementAndGet();
	}

	@Override
	public void onProgress(long done) {
		bytesDone.addAndGet(done);
	}

	@Override
	public void onSuccess() {
		finishedCount.incrementAndGet();
	}
}
