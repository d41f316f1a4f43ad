/*
 * Tests the Dao's progress table and GameSelector.initProgress, which both read saved segments.
 * Rows for two URLs are written, one is updated, and all are read back through a second Dao on the
 * same database. initProgress then reports a percentage while the file exists and clears the saved
 * progress once the file is deleted.
 */
package com.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saved progress: one row per url and thread, kept across a restart, the row reset when the file is gone. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	@Test
	public void progressIsKeptPerUrlAndThreadAndResetWithoutTheFile() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Dao dao = new Dao(ctx);
		dao.saveInfos(Arrays.asList(new DownloadInfo(0, 0, 99, 0, "u1"), new DownloadInfo(1, 100, 199, 0, "u1"),
				new DownloadInfo(0, 0, 49, 0, "u2")));
		// Arguments are thread id, complete size and url: thread 1 of u1 now has 70 bytes done.
		dao.updataInfos(1, 70, "u1");
		GameSelector.dao = new Dao(ctx);// the screen reopened: a new Dao on the same database
		assertEquals("0:0-99=0 1:100-199=70 ", rows(GameSelector.dao.getInfos("u1")));
		assertEquals("0:0-49=0 ", rows(GameSelector.dao.getInfos("u2")));
		assertTrue(GameSelector.dao.getInfos("u3").isEmpty());

		File file = new File(ctx.getCacheDir(), "u1.apk");
		new RandomAccessFile(file, "rw").setLength(200);
		GameSelector screen = new GameSelector();
		// 70 of the 200 bytes across both rows gives 35 percent, and the rows stay as they were.
		assertEquals(35, screen.initProgress("u1", file.getPath()));
		assertEquals("0:0-99=0 1:100-199=70 ", rows(dao.getInfos("u1")));
		file.delete();
		screen.initProgress("u1", file.getPath());
		assertEquals("0:0-99=0 1:100-199=0 ", rows(dao.getInfos("u1")));
	}

	/**
	 * Renders each row as "thread:start-end=done " in the order getInfos returns them.
	 */
	private static String rows(List<DownloadInfo> infos) {
		StringBuilder s = new StringBuilder();
		for (DownloadInfo i : infos) {
			s.append(i.getThreadId() + ":" + i.getStartPos() + "-" + i.getEndPos() + "=" + i.getCompeleteSize() + " ");
		}
		return s.toString();
	}
}
