/*
 * Lays out an elvorix directory under the app's files dir with config, lib and assets
 * subdirectories, and offers copy, delete and checksum helpers. initPaths must run first, since
 * every directory getter returns null until it has. Text reads decode UTF-8 from an asset or a
 * file into a Writer the caller owns. Every byte copy goes through copyStream, which creates
 * parent directories, makes the target writable and closes the source. md5 and checkMd5 compare a
 * file against an expected hex digest.
 */
package com.elvorix.download;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;

/**
 * The launcher's file layout under the app's private files dir, and file and asset helpers.
 */
public final class FileUtils {
	/**
	 * These directory fields stay null until initPaths sets them.
	 */
	private static File elvorixDir;
	private static File configDir;
	private static File libDir;
	private static File dexAssetsDir;
	private static String libName = "";

	public static void initPaths(Context context) {
		elvorixDir = new File(context.getFilesDir(), "elvorix");
		configDir = new File(elvorixDir, "config");
		libDir = new File(elvorixDir, "lib");
		dexAssetsDir = new File(elvorixDir, "assets");
		// mkdirs returns false when a directory already exists, so the results are not checked and
		// repeated calls are harmless.
		configDir.mkdirs();
		libDir.mkdirs();
		dexAssetsDir.mkdirs();
	}

	public static File getElvorixDir() {
		return elvorixDir;
	}

	public static File getConfigFile() {
		// Returns the config directory itself, not a file inside it.
		return configDir;
	}

	public static File getLibFile() {
		return libDir;
	}

	/** APK patch nodes are written into the dex assets dir under their base name, so the copy lives there. */
	public static File getJamApk() {
		return new File(dexAssetsDir, "jamres.apk");
	}

	public static File getLaunchApk() {
		return new File(elvorixDir, "launchres.apk");
	}

	public static File getDexAssetsDir() {
		return dexAssetsDir;
	}

	public static String getLibName() {
		return libName;
	}

	public static void setLibName(String name) {
		libName = name;
	}

	public static InputStream openAsset(Resources res, String name) throws IOException {
		return res.getAssets().open(name);
	}

	public static boolean assetExistsIn(Resources res, String name) {
		try {
			// Existence is tested by opening the asset and closing it again, so any IOException,
			// not only a missing name, reads as false.
			openAsset(res, name).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void readAssetText(Resources res, String name, Writer out) throws IOException {
		// copyText closes the reader it is given but never out, which stays open for the caller.
		copyText(new InputStreamReader(openAsset(res, name), "UTF-8"), out);
	}

	public static void readFileText(File file, Writer out) throws IOException {
		copyText(new InputStreamReader(new FileInputStream(file), "UTF-8"), out);
	}

	public static void writeText(String text, File file) throws IOException {
		// The parent directories are created first; the finally block closes the writer even when
		// the write throws.
		file.getParentFile().mkdirs();
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}

	public static void copyAsset(Resources res, String asset, File dest, boolean overwrite) throws IOException {
		// With overwrite false and the destination already present, the asset is never opened, so
		// nothing is left to close.
		if (!overwrite && dest.exists()) {
			return;
		}
		copyStream(openAsset(res, asset), dest);
	}

	public static void copyFile(File src, File destDir, boolean overwrite) throws IOException {
		// The copy keeps the source's file name inside destDir.
		File dest = new File(destDir, src.getName());
		if (!overwrite && dest.exists()) {
			return;
		}
		copyStream(new FileInputStream(src), dest);
	}

	public static void moveToDirectory(File file, File dir, boolean createDir) throws IOException {
		if (createDir) {
			dir.mkdirs();
		}
		File dest = new File(dir, file.getName());
		// renameTo can fail, for example across file systems; the fallback copies the bytes and
		// then deletes the source.
		if (!file.renameTo(dest)) {
			copyStream(new FileInputStream(file), dest);
			file.delete();
		}
	}

	public static void deleteRecursive(File file) throws IOException {
		File[] children = file.listFiles();
		// listFiles returns null for plain files and unreadable paths, so recursion happens only
		// into directories that can be listed; the directory is made writable first so its
		// children can be removed.
		if (children != null) {
			file.setWritable(true);
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.setWritable(true);
		// A path that does not exist passes without error; only a failed delete of an existing
		// file throws.
		if (file.exists() && !file.delete()) {
			throw new IOException("can not delete " + file.getAbsolutePath());
		}
	}

	/**
	 * Only the direct children of dir are matched, with no recursion, and a failed delete is
	 * passed over silently.
	 */
	public static void deleteFilesEndingWith(File dir, String suffix) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().endsWith(suffix)) {
				file.delete();
			}
		}
	}

	/** Lower-case hex, as the .lvl files write it; "" when the file can not be read. */
	public static String md5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xff turns the signed byte into 0 to 255, so %02x always gives two
				// digits: a byte of -1 becomes "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			Logger.printException(e);
			return "";
		}
	}

	/** 0: the file exists and matches; 1: missing; 2: different. */
	public static int checkMd5(File file, String md5) {
		// A directory counts as missing here because isFile is false for it.
		if (!file.isFile()) {
			return 1;
		}
		// The comparison ignores case; an unreadable file hashes to "", which gives 2 for any
		// non-empty expected digest.
		return md5(file).equalsIgnoreCase(md5) ? 0 : 2;
	}

	private static void copyText(Reader in, Writer out) throws IOException {
		try {
			char[] buffer = new char[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}

	// The lib dir is made read-only once injected, so the target is made writable first.
	static void copyStream(InputStream in, File dest) throws IOException {
		// The outer finally closes in even when creating the directories or opening the output
		// throws.
		try {
			dest.getParentFile().mkdirs();
			dest.getParentFile().setWritable(true);
			dest.setWritable(true);
			// FileOutputStream truncates an existing destination, so the old content is replaced,
			// not appended to.
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				// The loop ends when read returns -1 at end of stream.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
