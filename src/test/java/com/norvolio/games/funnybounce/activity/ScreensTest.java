/*
 * Exercises the menu and each screen it opens, with one Robolectric case per screen. Most cases
 * reach the menu as a launch does, through openMenu, and follow each step by building the next
 * activity from the intent the shadow recorded. Results from child screens are handed back with
 * receiveResult, so the parent's result handling runs as it would on a device. The state being
 * checked lives in the "funnybounce" preferences and in the score table read through ScoreStore.
 * The recommend case points the HTTP proxy system properties at a local HttpServer, so the game
 * list and icons come from the test itself.
 */
package com.norvolio.games.funnybounce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolio.common.ScoreDbHelper;
import com.norvolio.common.ScoreStore;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.Host;
import com.norvolio.games.funnybounce.SoundManager;
import com.prilalia.fengkjump.R;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * new char[120] holds 120 NUL characters, and each one becomes 'M'. The name is long enough
	 * that the high-score list is expected to shorten it and end it with "..".
	 */
	private static final String LONG_NAME = new String(new char[120]).replace('\0', 'M');
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Host.start();
		// This is the preferences file the app writes. Tests seed it and read it directly.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("funnybounce", Context.MODE_PRIVATE);
	}

	/**
	 * 2100 ms passes the splash delay, so the menu intent has been started by then. Building from
	 * that intent gives the menu its launch extras.
	 */
	private static GameMenuActivity openMenu() {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent intent = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(GameMenuActivity.class, intent).setup().get();
	}

	/**
	 * Returns the resource id that the ImageView's current drawable was created from, so icons can
	 * be compared with R.drawable ids.
	 */
	private static int imageOf(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call consumes one started
	 * screen. The call fails unless that screen is of the given type.
	 */
	private static Intent started(Activity activity, Class<?> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void musicToggleChangesIconAndMusicAndIsKeptOnExit() {
		GameMenuActivity menu = openMenu();
		// Runs the main-looper work queued during setup before the icon is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.btn_music, imageOf(menu, R.id.bMusic2));
		menu.findViewById(R.id.bMusic2).performClick();
		assertEquals(R.drawable.btn_music_off, imageOf(menu, R.id.bMusic2));
		// With music switched off, pauseSound(0) is expected to report false. After switching back
		// on, the second half expects true.
		assertFalse(SoundManager.pauseSound(0));
		// Back on the menu is expected to end the process by throwing Host.Exit with status 0.
		// Returning normally fails the test.
		try {
			menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			throw new AssertionError("Back did not exit");
		} catch (Host.Exit exit) {
			assertEquals(0, exit.status);
		}
		assertFalse(prefs.getBoolean("musicStatus", true));

		// Clearing the shared GameState makes the next openMenu build a new one, so the off
		// setting has to come back from the preferences.
		GameState.instance = null;
		menu = openMenu();
		assertEquals(R.drawable.btn_music_off, imageOf(menu, R.id.bMusic2));
		menu.findViewById(R.id.bMusic2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.btn_music, imageOf(menu, R.id.bMusic2));
		assertTrue("background music plays", SoundManager.pauseSound(0));
	}

	@Test
	public void helpWalksFourPagesAndReturnsToMenuAtBothEnds() {
		GameMenuActivity menu = openMenu();
		menu.findViewById(R.id.bHelp).performClick();
		GameHelpActivity help = Robolectric.buildActivity(GameHelpActivity.class, started(menu, GameHelpActivity.class)).setup().get();
		// These are pages two to four. Page one is bg_helpone, and Next on page four shows the
		// menu icon instead of an arrow.
		int[] pages = {R.drawable.bg_helptwo, R.drawable.bg_helpthree, R.drawable.bg_helpfour};
		for (int page : pages) {
			help.findViewById(R.id.btnNext).performClick();
			assertEquals(page, shadowOf(help.findViewById(R.id.gamehelp).getBackground()).getCreatedFromResId());
		}
		assertEquals(R.drawable.button_menu, imageOf(help, R.id.btnNext));
		// Previous from page four shows pages[1] (page three) and then pages[0] (page two).
		for (int i = 1; i >= 0; i--) {
			help.findViewById(R.id.btnPre).performClick();
			assertEquals(pages[i], shadowOf(help.findViewById(R.id.gamehelp).getBackground()).getCreatedFromResId());
		}
		// Previous reaches page one without finishing. Pressing Previous again on page one
		// finishes the help screen.
		help.findViewById(R.id.btnPre).performClick();
		assertEquals(R.drawable.bg_helpone, shadowOf(help.findViewById(R.id.gamehelp).getBackground()).getCreatedFromResId());
		assertFalse(help.isFinishing());
		help.findViewById(R.id.btnPre).performClick();
		assertTrue(help.isFinishing());

		// A help screen built without an intent. Four Next clicks pass pages two, three and four,
		// and the fourth click, on the menu-icon page, finishes the screen.
		help = Robolectric.buildActivity(GameHelpActivity.class).setup().get();
		for (int i = 0; i < 4; i++) {
			help.findViewById(R.id.btnNext).performClick();
		}
		assertTrue(help.isFinishing());
	}

	@Test
	public void moreGamesOpensTheConfiguredPage() {
		GameMenuActivity menu = openMenu();
		menu.findViewById(R.id.bMoreGames).performClick();
		Activity more = Robolectric.buildActivity(GameMoreGamesActivity.class, started(menu, GameMoreGamesActivity.class)).setup().get();
		assertEquals("http://www.studio.example/moregames/", shadowOf((WebView) more.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void recommendShowsAnotherUnopenedGameAndRecordsTheClick() throws Exception {
		// Marks the game "Seen" as opened once. Keys are "gameId_" plus the id, and the click
		// later is expected to raise "gameId_Other" to 1.
		prefs.edit().putInt("gameId_Seen", 1).commit();
		// Port 0 lets the system pick a free port. The chosen port is then read from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body;
			// Any path ending in .png gets a blank 4x4 PNG. Every other request gets a list of
			// three games: this app's own id, the one already seen, and one never opened. The test
			// expects "Other" to be picked.
			if (exchange.getRequestURI().getPath().endsWith(".png")) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png);
				body = png.toByteArray();
			} else {
				body = ("{\"apps\":[{\"id\":\"FunnyBounce\",\"url\":\"http://g.example/self\",\"icon\":\"http://g.example/self.png\"},"
						+ "{\"id\":\"Seen\",\"url\":\"http://g.example/seen\",\"icon\":\"http://g.example/seen.png\"},"
						+ "{\"id\":\"Other\",\"url\":\"http://g.example/other\",\"icon\":\"http://g.example/other.png\"}]}").getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// HTTP connections that honour the standard proxy properties are sent to the local server
		// whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			GameMenuActivity menu = openMenu();
			ImageButton button = (ImageButton) menu.findViewById(R.id.recommandGame);
			// The icon arrives from another thread. The loop polls up to 100 times at 50 ms, about
			// 5 s, and idles the main looper each time so that posted UI updates run.
			for (int i = 0; i < 100 && !(button.getBackground() instanceof BitmapDrawable); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue("icon shown", button.getBackground() instanceof BitmapDrawable);
			button.performClick();
			Intent intent = started(menu, GameMoreGamesActivity.class);
			// The recommended game's page travels in the "url" extra to the more-games screen,
			// which is expected to load it.
			assertEquals("http://g.example/other", intent.getStringExtra("url"));
			Activity more = Robolectric.buildActivity(GameMoreGamesActivity.class, intent).setup().get();
			assertEquals("http://g.example/other", shadowOf((WebView) more.findViewById(R.id.webview)).getLastLoadedUrl());
			assertEquals(1, prefs.getInt("gameId_Other", 0));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Builds the game-over screen as a finished round reaches it, with the height passed in the
	 * "score" extra.
	 */
	private GameOverActivity gameOver(int score) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameOverActivity.class).putExtra("score", score);
		return Robolectric.buildActivity(GameOverActivity.class, intent).setup().get();
	}

	@Test
	public void gameOverStoresRowsKeepsHighScoreAndNickname() {
		openMenu();
		// 50 is the first score, so a smile face is expected. A later 30 stays below the stored
		// 50, so it shows the cry face.
		GameOverActivity first = gameOver(50);
		assertEquals(R.drawable.smile_face, imageOf(first, R.id.ivCryFace));
		AutoCompleteTextView name = (AutoCompleteTextView) first.findViewById(R.id.txtName);
		// Appending "!" leaves "Player 1", so the field is expected to reject that character and
		// to start with the default name.
		name.append("!");
		assertEquals("Player 1", name.getText().toString());
		name.setText("Bob the Builder");
		// "Bob the Builder" is kept only as its first eight characters, "Bob the ".
		assertEquals("Bob the ", name.getText().toString());
		name.setText("   ");
		// A blank name confirmed with Done goes back to "Player 1".
		first.onEditorAction(name, EditorInfo.IME_ACTION_DONE, null);
		assertEquals("Player 1", name.getText().toString());
		name.setText("Bob");
		// Menu leaves with RESULT_CANCELED and Replay with RESULT_OK, and the nickname is saved
		// either way.
		first.findViewById(R.id.bMenu).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());
		assertEquals("Bob", prefs.getString("nickname", ""));

		GameOverActivity second = gameOver(30);
		assertEquals(R.drawable.cry_face, imageOf(second, R.id.ivCryFace));
		assertEquals("50", ((TextView) second.findViewById(R.id.txtHighScore)).getText().toString());
		assertEquals(50, prefs.getInt("highScore", 0));
		AutoCompleteTextView secondName = (AutoCompleteTextView) second.findViewById(R.id.txtName);
		assertEquals("Bob", secondName.getText().toString());
		// The saved nickname is offered as the first suggestion.
		assertEquals("Bob", secondName.getAdapter().getItem(0));
		second.findViewById(R.id.bReplay).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());

		// Each game-over screen wrote one row. getTopScores returns name and score pairs as
		// strings, highest score first.
		ScoreStore store = new ScoreStore(second, "funnybounce");
		store.open();
		String[][] rows = store.getTopScores();
		assertEquals("Bob", rows[0][0]);
		assertEquals("50", rows[0][1]);
		assertEquals("Bob", rows[1][0]);
		assertEquals("30", rows[1][1]);
	}

	@Test
	public void submitGoesThroughTheLeaderboardToTheHighScores() {
		openMenu();
		GameOverActivity over = gameOver(70);
		over.findViewById(R.id.bSubmit).performClick();
		Set<String> opened = new HashSet<>();
		// Drains every started intent until null. Order is not checked, only that the result
		// overlay and the high-score screen were both started.
		for (Intent intent; (intent = shadowOf(over).getNextStartedActivity()) != null; ) {
			opened.add(intent.getComponent().getClassName());
		}
		assertTrue(opened.contains(ShowResultOverlayActivity.class.getName()));
		assertTrue(opened.contains(GameHighScoreActivity.class.getName()));
		assertTrue(over.isFinishing());
	}

	@Test
	public void highScoresListTopEightAndResetAsksFirst() throws Exception {
		openMenu();
		ScoreStore store = new ScoreStore(RuntimeEnvironment.getApplication(), "funnybounce");
		store.open();
		// Nine rows, of which eight are shown. Sorted, they are 90 (P1), 90 (the long name,
		// inserted later), 80 (P7), 70, 60, 50, 30, and then 10 (P0) in eighth place. The score of
		// 5 falls off the list.
		int[] scores = {10, 90, 30, 90, 50, 60, 70, 80, 5};
		for (int i = 0; i < scores.length; i++) {
			ContentValues row = new ContentValues();
			row.put("nickname", i == 3 ? LONG_NAME : "P" + i);
			row.put("score", scores[i]);
			store.insert(row);
		}
		store.close();
		// Seeds the stored high score, so the reset can be seen to bring it to 0.
		prefs.edit().putInt("highScore", 90).commit();

		GameHighScoreActivity scoresScreen = Robolectric.buildActivity(GameHighScoreActivity.class).setup().get();
		int[] nameIds = {R.id.txtNickName1, R.id.txtNickName2, R.id.txtNickName3, R.id.txtNickName8};
		int[] scoreIds = {R.id.score1, R.id.score2, R.id.score3, R.id.score8};
		String[] names = {"P1", LONG_NAME, "P7", "P0"};
		String[] values = {"90", "90", "80", "10"};
		for (int i = 0; i < nameIds.length; i++) {
			String shown = ((TextView) scoresScreen.findViewById(nameIds[i])).getText().toString();
			// A shortened name ends in "..". The check strips the dots and requires the rest to be
			// a prefix of the full name.
			assertTrue(shown, names[i].startsWith(shown.replace("..", "")));
			assertEquals(values[i], ((TextView) scoresScreen.findViewById(scoreIds[i])).getText().toString());
		}
		assertTrue(((TextView) scoresScreen.findViewById(R.id.txtNickName2)).getText().toString().endsWith(".."));

		// The global scores button is expected to open the leaderboard screen.
		scoresScreen.findViewById(R.id.bGlobleScore).performClick();
		started(scoresScreen, LeaderboardsScreenActivity.class);

		scoresScreen.findViewById(R.id.bReset).performClick();
		Intent ask = started(scoresScreen, GameResetConfirmationActivity.class);
		Activity cancel = Robolectric.buildActivity(GameResetConfirmationActivity.class, ask).setup().get();
		// Reads SoundManager's private static soundPool through reflection, hence get(null), so
		// its shadow can report what was played.
		Field pool = SoundManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		// performClick sends no touch, so a touch-down is dispatched to check that Cancel plays
		// the click sound.
		cancel.findViewById(R.id.bResetCancel).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue("click effect", shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.button_click));
		cancel.findViewById(R.id.bResetCancel).performClick();
		// Robolectric does not deliver results by itself. Handing the code back lets the list
		// refresh, and after Cancel the top score stays 90.
		shadowOf(scoresScreen).receiveResult(ask, shadowOf(cancel).getResultCode(), null);
		assertEquals("90", ((TextView) scoresScreen.findViewById(R.id.score1)).getText().toString());

		Activity ok = Robolectric.buildActivity(GameResetConfirmationActivity.class, ask).setup().get();
		ok.findViewById(R.id.bResetOK).performClick();
		shadowOf(scoresScreen).receiveResult(ask, shadowOf(ok).getResultCode(), null);
		// After OK, the list is empty, the stored high score is 0, and the first row from
		// getTopScores has a null score.
		assertEquals("", ((TextView) scoresScreen.findViewById(R.id.score1)).getText().toString());
		assertEquals(0, prefs.getInt("highScore", 0));
		store.open();
		assertEquals(null, store.getTopScores()[0][1]);
	}

	@Test
	public void anUpgradeRecreatesTheScoreTable() {
		// Opens the same database file that ScoreStore uses, directly through its helper.
		ScoreDbHelper helper = new ScoreDbHelper(RuntimeEnvironment.getApplication(), "funnybounce");
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("INSERT INTO t_score (nickname, score) VALUES ('ann', 10)");
		// Calls onUpgrade from version 1 to 2 by hand. The row inserted before it is expected to
		// be gone afterwards.
		helper.onUpgrade(db, 1, 2);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "t_score"));
		helper.close();
	}
}
