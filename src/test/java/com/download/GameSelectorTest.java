/*
 * Runs the download centre end to end. A local HttpServer serves a random 20000-byte apk,
 * honouring the start of any Range header, and a 7×5 PNG icon. setUp also writes three downapp
 * entries into the default preferences, together with a config-read time of now. The tests drive
 * GameSelector through adapter rows, clicks and dialogs, and pump the main looper while the
 * download threads work. They then check progress bars, install intents and the bytes on disk.
 * Pausing relies on the hold latch, which stops the first ranged answer exactly half-way.
 */
package com.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvaren.wxcs;
import com.prilalia.fengkjump.R;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The download centre against a local server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class GameSelectorTest {
	/**
	 * Filled from a fixed seed of 7, so each test serves the same bytes.
	 */
	static final byte[] APK = new byte[20000];
	HttpServer server;
	List<String> ranges = new CopyOnWriteArrayList<String>();
	volatile CountDownLatch hold;// when set, the first ranged answer stops half-way until released

	@Before
	public void setUp() throws Exception {
		new Random(7).nextBytes(APK);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/a.apk", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			// Only the start offset is read: "bytes=10000-19999" gives 10000, answered with 206
			// and 10000 bytes.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			ex.sendResponseHeaders(range == null ? 200 : 206, APK.length - from);
			OutputStream os = ex.getResponseBody();
			// While held, the first half is flushed so the client sees exactly 50 percent. After
			// release the rest is sent from the half-way offset.
			if (hold != null && range != null) {
				os.write(APK, 0, APK.length / 2);
				os.flush();
				try {
					hold.await();
				} catch (InterruptedException e) {
				}
				from = APK.length / 2;
			}
			os.write(APK, from, APK.length - from);
			ex.close();
		});
		server.createContext("/icon.png", ex -> {
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		// Fields are split by "::". The second entry has an empty icon field, and the third points
		// at /bad, which has no context and gets the server's 404.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("LastReadConfigFile1", (int) (System.currentTimeMillis() / 1000))// config read just now
				.putString("downapp1", "com.x.a::GameA::" + url("/a.apk") + "::" + url("/icon.png") + "::2048::DescA::0")
				.putString("downapp2", "com.prilalia.fengkjump::Self::" + url("/a.apk") + "::::10::me::0")
				.putString("downapp3", "com.x.bad::Bad::" + url("/bad") + "::::10::broken::0").commit();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void listsDownloadsAndOffersInstall() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The progress dialog is shown and closes on its own once TIMEOUT of looper time has
		// passed.
		progressbase.instance().ShowProgressDlg(host, "t", "m");
		idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(progressbase.TIMEOUT));
		waitFor(() -> !progress.isShowing());

		wxcs.showMore(host);
		// The screen is built from the intent that showMore started.
		ActivityController<GameSelector> c = Robolectric.buildActivity(GameSelector.class, shadowOf(host).getNextStartedActivity()).setup();
		GameSelector s = c.get();
		// Of the three entries, two rows are listed.
		assertEquals(2, s.myAdapter.getCount());
		View a = row(s, 0);
		assertEquals("GameA DescA 大小:2.048M", text(a, R.id.showtitle) + " " + text(a, R.id.showdest) + " " + text(a, R.id.showsize));
		// The icon arrives asynchronously, so the row is rebuilt until its ImageView holds a
		// bitmap.
		waitFor(() -> icon(row(s, 0)) != null);
		Bitmap icon = icon(row(s, 0));
		assertEquals(7, icon.getWidth());

		// Clicking a row downloads the apk; when it completes, an ACTION_VIEW install intent is
		// started.
		s.mListView.performItemClick(a, 0, 0);
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(s).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
		assertEquals(100, percent(row(s, 0)));
		File file = new File(install[0].getData().getPath());
		// The file is named after the entry's name and offered with the apk MIME type.
		assertEquals("GameA application/vnd.android.package-archive", file.getName() + " " + install[0].getType());
		assertArrayEquals(APK, Files.readAllBytes(file.toPath()));

		// This row's download cannot complete, and its button goes back to "下载" at 0 percent.
		row(s, 1).findViewById(R.id.sbutton).performClick();
		waitFor(() -> "下载".equals(text(row(s, 1), R.id.sbutton)));
		assertEquals(0, percent(row(s, 1)));

		// Destroying the screen must recycle the fetched icon.
		c.pause().stop().destroy();
		assertTrue(icon.isRecycled());
		assertTrue(file.delete());
		GameSelector again = Robolectric.buildActivity(GameSelector.class).setup().get();
		assertEquals(0, percent(row(again, 0)));// the finished file is gone: no install, the download starts over
		assertEquals("下载", text(row(again, 0), R.id.sbutton));
	}

	@Test
	public void pausedDownloadResumesWhereItStoppedAfterReopen() throws Exception {
		// Set before the click, so the first Range answer stops at 10000 of 20000 bytes.
		hold = new CountDownLatch(1);
		ActivityController<GameSelector> c = Robolectric.buildActivity(GameSelector.class).setup();
		GameSelector s = c.get();
		row(s, 0).findViewById(R.id.sbutton).performClick();
		waitFor(() -> percent(row(s, 0)) == 50);
		// A click on a row that is downloading asks before pausing; the positive button pauses.
		row(s, 0).findViewById(R.id.sbutton).performClick();
		idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否暂停下载?", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("下载", text(row(s, 0), R.id.sbutton));
		// The server is released only after the pause. The old worker's remaining chunks are
		// discarded because its run no longer matches.
		hold.countDown();
		c.pause().stop().destroy();

		GameSelector again = Robolectric.buildActivity(GameSelector.class).setup().get();
		// The reopened screen reads the saved progress back as 50 percent.
		assertEquals(50, percent(row(again, 0)));
		ranges.clear();
		hold = null;
		row(again, 0).findViewById(R.id.sbutton).performClick();
		waitFor(() -> percent(row(again, 0)) == 100);
		// The resumed download asks only for the second half, in a single ranged request.
		assertEquals("[bytes=10000-19999]", ranges.toString());
		assertArrayEquals(APK, Files.readAllBytes(new File(GameSelector.SD_PATH, "GameA").toPath()));
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * A null convertView builds a fresh row on each call, so it reflects the current state.
	 */
	static View row(GameSelector s, int pos) {
		return s.myAdapter.getView(pos, null, s.mListView);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int percent(View row) {
		return ((ProgressBar) row.findViewById(R.id.showprocess)).getProgress();
	}

	/** The fetched icon, or null while the row shows its default image. */
	static Bitmap icon(View row) {
		Drawable shown = ((ImageView) row.findViewById(R.id.showicon)).getDrawable();
		return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper between checks so that posted callbacks
	 * and handler messages run.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}
}
