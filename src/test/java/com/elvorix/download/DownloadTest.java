/*
 * Tests LogicFile parsing and saving of .lvl lists, and DownloadManager, BatchDownloadTask and
 * DownloadTask against files served by the test server, without going through the launcher.
 */
package com.elvorix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerTests;
import standin.StandInServer;

/** The rules the update job rests on: the .lvl format and the block downloader. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends ServerTests {
	@Test
	public void logicFileTypesNodesBySuffixAndSavesWhatItRead() throws Exception {
		// Nodes are typed by suffix: .so gives TYPE_SO, .apk gives TYPE_APK and anything else
		// gives TYPE_OTHER. Elements other than asset are skipped, so m4 is not found and only
		// three nodes are collected.
		String xml = "<LogicAssets version=\"7\">\n"
				+ "<asset name=\"lib/x86/liba.so\" size=\"3\" md5=\"m1\" version=\"7\"/>\n"
				+ "<asset name=\"jamres.apk\" size=\"5\" md5=\"m2\" version=\"6\" zipMd5=\"z\" zipSize=\"2\"/>\n"
				+ "<asset name=\"readme.txt\" md5=\"m3\"/><other name=\"skipped\" md5=\"m4\"/>\n"
				+ "</LogicAssets>";
		LogicFile logic = new LogicFile();
		logic.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals(7, logic.getVersion());
		LogicNode so = logic.findByPath("lib/x86/liba.so");
		assertEquals(AssetType.TYPE_SO, so.type);
		assertEquals(3, so.size);
		LogicNode apk = logic.findByMd5("m2");
		assertEquals("jamres.apk", apk.path);
		assertEquals(AssetType.TYPE_APK, apk.type);
		assertEquals("z", apk.zipMd5);
		assertEquals(2, apk.zipSize);
		assertEquals(AssetType.TYPE_OTHER, logic.findByPath("readme.txt").type);
		assertNull(logic.findByMd5("m4"));
		List nodes = new ArrayList();
		logic.collectNodes(null, nodes);
		assertEquals(3, nodes.size());

		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.lvl");
		logic.save(saved);
		StringWriter text = new StringWriter();
		FileUtils.readFileText(saved, text);
		// save writes the same elements and attributes in the same order, so its output equals the
		// input with the newlines removed.
		assertEquals(xml.replace("\n", ""), text.toString());
	}

	@Test
	public void downloadFailsForAMissingFileAndResumesAPartialBlock() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		String base = StandInServer.BASE + "/res/logic/2/lib/arm64-v8a/";
		// A URL the server does not have gives code -1 and a message naming the file.
		DownloadResult missing = DownloadManager.download(new DownloadTask(base + "none.so", new File(dir, "none.so"), 0, "x"), values -> { });
		assertEquals(-1, missing.code);
		assertTrue(missing.message.contains("none.so"));

		// the part file holds what an earlier run fetched; only the rest of the block is asked for
		File part = new File(dir, "DL_0_.dling");
		// The four bytes already in DL_0_.dling are kept. The target must equal those bytes
		// followed by the served file from offset 4, and the part file must be gone afterwards.
		FileUtils.writeText("XXXX", part);
		File target = new File(dir, "libmain.so");
		byte[] served = Files.readAllBytes(new File(StandInServer.dataDir, "launcher/logic/2/lib/arm64-v8a/libmain.so").toPath());
		DownloadResult result = DownloadManager.download(new DownloadTask(base + "libmain.so", target, served.length, ""), values -> { });
		assertEquals(0, result.code);
		String expected = "XXXX" + new String(served, 4, served.length - 4, StandardCharsets.UTF_8);
		assertEquals(expected, new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
		assertFalse(part.exists());
	}

	@Test
	public void batchTaskDownloadsTheListItIsGiven() throws Exception {
		File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "libmain.so");
		List<DownloadTask> tasks = new ArrayList<>();
		tasks.add(new DownloadTask(StandInServer.BASE + "/res/logic/2/lib/arm64-v8a/libmain.so", target, 0, ""));
		List<String> heard = new ArrayList<>();
		new BatchDownloadTask(new TransferListener() {
			public void onFailure() { heard.add("failed"); }
			public void onProgress(long bytes) { }
			public void onSuccess() { heard.add("done"); }
		}).executeOnExecutor(Runnable::run, tasks);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("done"), heard);
		byte[] served = Files.readAllBytes(new File(StandInServer.dataDir, "launcher/logic/2/lib/arm64-v8a/libmain.so").toPath());
		assertEquals(new String(served, StandardCharsets.UTF_8), new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aFileOverTwoGigabytesIsSplitIntoTheMostThreads() {
		// 3,000,000,000 bytes is more than 2,147,483,648, and a task that large gets the highest
		// thread count, 20.
		assertEquals(20, new DownloadTask("http://127.0.0.1/big", new File("big"), 3000000000L, "").threadCount);
	}
}
