/*
 * Runs in the background over a list of PatchInfo, downloading each through DownloadManager in
 * order. Zipped entries are fetched into a sibling .zip, unpacked into the patch's own file and
 * then checked with isComplete. Progress goes through publishProgress to the ProgressCallback on
 * the main thread, and the final {code, message, failed} array goes to the ResultCallback. A
 * failed file is added to the list and the loop moves on, so code and message keep the last
 * failure.
 */
package com.elvorix.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * Downloads the changed logic files one after another and reports {code, message, failed files}:
 * 0 when all arrived, -2 when a download failed, -3 when a zipped file could not be applied.
 */
public final class PatchTask extends AsyncTask<List, Long, Object[]> {
	/** Kept as given; no request is made with it. */
	private String queryUrl;
	private String resUrl;
	private ResultCallback callback;
	private ProgressCallback progress;

	public PatchTask(String queryUrl, String resUrl, ResultCallback callback, ProgressCallback progress) {
		this.queryUrl = queryUrl;
		this.resUrl = resUrl;
		this.callback = callback;
		this.progress = progress;
	}

	public static PatchTask placeholder() {
		return new PatchTask(null, null, null, null);
	}

	/**
	 * Package-private wrapper that lets other classes in this package post progress for this task.
	 */
	void publishProgress(Long index, Long downloaded, Long length, Long speed) {
		super.publishProgress(index, downloaded, length, speed);
	}

	@Override
	protected Object[] doInBackground(List... lists) {
		List patches = lists[0];
		List failed = new ArrayList();
		int code = 0;
		String message = "";
		for (int i = 0; i < patches.size(); i++) {
			PatchInfo patch = (PatchInfo) patches.get(i);
			// Marks the start of file i as 0 bytes out of its fileSize.
			publishProgress((long) i, 0L, patch.fileSize, 0L);
			// An empty zipMd5 counts as unzipped, the same as null.
			boolean zipped = patch.zipMd5 != null && !patch.zipMd5.isEmpty();
			DownloadTask task = zipped
					? new DownloadTask(patch.url, new File(patch.file.getParentFile(), patch.file.getName() + ".zip"), patch.zipSize, patch.zipMd5)
					: patch;
			DownloadResult result = DownloadManager.download(task, new DeviceInfo(this, (long) i));
			// A failed download records -2 and skips unpacking; later files are still tried.
			if (result.code != 0) {
				code = -2;
				message = result.message;
				failed.add(patch);
				continue;
			}
			if (zipped) {
				try {
					// The zip is deleted only after a successful unpack; the unpacked file must
					// then pass isComplete(true), otherwise the entry fails with -3.
					unzip(task.file, patch.file);
					task.file.delete();
					if (!patch.isComplete(true)) {
						throw new IOException("md5 missing match after unzip:" + patch.path);
					}
				} catch (IOException e) {
					Logger.printException(e);
					code = -3;
					message = e.toString();
					failed.add(patch);
					continue;
				}
			}
			// Reports the file as fully done, fileSize of fileSize.
			publishProgress((long) i, patch.fileSize, patch.fileSize, 0L);
		}
		return new Object[]{code, message, failed};
	}

	private static void unzip(File zip, File target) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		// Only the first entry is copied. An archive with no entries is closed here, and in every
		// other case copyStream closes the stream.
		if (in.getNextEntry() == null) {
			in.close();
			throw new IOException("empty zip:" + zip);
		}
		FileUtils.copyStream(in, target);
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		// AsyncTask calls this on the main thread, so the callback may touch views.
		progress.onProgress(values[0], values[1], values[2], values[3]);
	}

	@Override
	protected void onPostExecute(Object[] result) {
		// result[0] is the code, and the whole array is also passed on as params.
		callback.onResult((Integer) result[0], result);
	}
}
