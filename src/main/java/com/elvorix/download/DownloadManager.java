/*
 * Downloads one URL in parallel byte ranges and checks the result. download sizes and
 * pre-allocates the target file and splits it into one block per thread. It starts a thread per
 * block and hands each a DownloadManager that shares three atomic counters: bytes written, blocks
 * failed and blocks finished. The calling thread then polls those counters every 200 ms to report
 * progress. Once every block has reported in, it verifies the md5 if one is given and deletes the
 * per-block side files.
 */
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

public class DownloadManager implements TransferListener {

    private AtomicLong bytesDone;
    private AtomicInteger failedCount;
    private AtomicInteger finishedCount;

    public DownloadManager() {
    }

    /**
     * Each per-block listener gets the same three counter objects, so callbacks from all block
     * threads add into the one set of totals that download reads.
     */
    private DownloadManager(AtomicLong bytesDone, AtomicInteger failedCount, AtomicInteger finishedCount) {
        this.bytesDone = bytesDone;
        this.failedCount = failedCount;
        this.finishedCount = finishedCount;
    }

    /**
     * Blocks the calling thread until every block has reported in. Any exception from planning,
     * waiting or verification is logged and turned into a result with code -1 and the exception
     * text as its message.
     */
    public static DownloadResult download(DownloadTask downloadTask, ProgressListener progressListener) {
        DownloadResult downloadResult;
        downloadResult = new DownloadResult();
        try {
            List blocks = planSegments(downloadTask);
            int blockCount = blocks.size();
            AtomicLong bytesDone = new AtomicLong(0L);
            AtomicInteger failedCount = new AtomicInteger(0);
            AtomicInteger finishedCount = new AtomicInteger(0);
            int i = 0;
            DownloadBlock block;
            for(Iterator iterator = blocks.iterator(); iterator.hasNext(); i++) {
                block = (DownloadBlock)iterator.next();
                BlockDownloadThread thread = new BlockDownloadThread(block, new DownloadManager(bytesDone, failedCount, finishedCount));
                thread.setName((new StringBuilder("DL-")).append(i).toString());
                thread.start();
            }

            // [0] 已下载字节, [1] 文件总大小, [2] 每秒速度
            Long progress[] = new Long[3];
            progress[0] = Long.valueOf(0L);
            // Read after planSegments, which fills task.fileSize from the server when it was zero
            // or below.
            progress[1] = Long.valueOf(downloadTask.fileSize);
            progress[2] = Long.valueOf(0L);
            long lastTime = System.currentTimeMillis();
            long lastBytes = bytesDone.get();
            do {
                Thread.sleep(200L);
                progress[0] = Long.valueOf(bytesDone.get());
                long elapsed = System.currentTimeMillis() - lastTime;
                // Speed is refreshed only after more than a second has passed, from the bytes
                // gained over the measured time: 500000 bytes in 1250 ms gives 500000 / 1250 *
                // 1000 = 400000 bytes per second.
                if(elapsed > 1000L) {
                    long bytes = progress[0].longValue();
                    double deltaBytes = bytes - lastBytes;
                    double deltaMillis = elapsed;
                    progress[2] = Long.valueOf((long)(deltaBytes / deltaMillis * 1000D));
                    lastTime = System.currentTimeMillis();
                    lastBytes = progress[0].longValue();
                }
                progressListener.onProgress(progress);
            } while(!finishedCount.compareAndSet(blockCount, blockCount));
            Logger.logDebug((new StringBuilder()).append("MTDOWNLAOD Finish block job ....").append(downloadTask.file).append(" | ").append(downloadTask.url).toString());
            if(downloadTask.md5 != null && !downloadTask.md5.equals("")) {
                String actualMd5 = FileUtils.md5(downloadTask.file);
                if(!downloadTask.md5.equals(actualMd5)) {
                    // Side files are removed here only when no block failed. The downloaded file
                    // is then moved into a temp directory, and the thrown exception becomes a -1
                    // result.
                    if(failedCount.get() == 0) {
                        cleanupPartials(downloadTask);
                    }
                    FileUtils.moveToDirectory(downloadTask.file, new File("/sdcard/tmp/"), true);
                    throw new Exception((new StringBuilder()).append("Download failed, md5 missing match:").append(downloadTask.url).append(" needs:").append(downloadTask.md5).append(" got:").append(actualMd5).toString());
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
	 * Builds a GET request with fixed headers, using the URL itself as Referer, but does not
	 * connect; callers set timeouts and connect themselves.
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

	private static List planSegments(DownloadTask task) throws IOException {

		if (task.fileSize <= 0) {
			task.fileSize = fetchContentLength(task.url);
		}

		if (task.file.exists()) {
			task.file.setWritable(true);
			task.file.delete();
		} else {
			// Throws when the parent directory cannot be created.
			if (!task.file.getParentFile().exists()&&!task.file.getParentFile().mkdirs()) {
				Logger.logError("Can not create director:" + task.file.getParentFile().getAbsolutePath());
				throw new IOException("Can not create director:" + task.file.getParentFile().getAbsolutePath());
			}
		}
		task.file.getParentFile().setWritable(true);
		task.file.setWritable(true);

		long fileSize = task.fileSize;
		int threadCount = task.threadCount;

		RandomAccessFile wRandomAccessFile;
		// 随机访问文件
		wRandomAccessFile = new RandomAccessFile(task.file, "rw");
		try {
			// 设置本地文件的大小与网络上的文件大小相同
			wRandomAccessFile.setLength(fileSize);
		} finally {
			// Closed in finally so the handle is released even if setLength throws; the file is
			// left sized to fileSize so blocks can be written at their offsets.
			wRandomAccessFile.close();
		}

		// 每条线程下载的大小
		long range = fileSize % threadCount == 0 ? fileSize / threadCount : fileSize / threadCount + 1;

		// range is fileSize divided by threadCount, rounded up, and the last block is clipped at
		// fileSize - 1. For 10 bytes over 3 threads, range is 4 and the blocks are 0-3, 4-7 and
		// 8-9.
		ArrayList blocks = new ArrayList();
		for (int i = 0; i < threadCount; i++) {
			long startOffset = i * range;
			long endOffset = startOffset + range >= fileSize ? fileSize - 1
					: startOffset + range - 1;

			DownloadBlock blockInfo = new DownloadBlock();
			blockInfo.url = task.url;
			blockInfo.targetPath = task.file;
			// Side file names end in _<md5>.dling, which is the suffix cleanupPartials deletes by.
			blockInfo.blockPath = new File(task.file.getParentFile(), 
					("DL_" + i + "_" + task.md5) + ".dling");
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

	private static void cleanupPartials(DownloadTask task) {
		Logger.logDebug(" Will cleanup blocking files :" + "_" + task.md5 + ".dling");
		FileUtils.deleteFilesEndingWith(task.file.getParentFile(), "_" + task.md5 + ".dling");
	}

	/**
	 * Connects with a 15 second timeout and accepts only HTTP 200 with a positive length.
	 * getContentLength gives -1 when the length is unknown, and that is rejected here.
	 */
	private static long fetchContentLength(String url) throws IOException {
		HttpURLConnection conn = openConnection(url);
		conn.setConnectTimeout(1000 * 15);
		conn.connect();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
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
