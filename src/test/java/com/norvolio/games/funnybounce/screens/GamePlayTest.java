/*
 * Plays rounds of the game screen under Robolectric on a 320x480 dp layout. An accelerometer is
 * added to the shadow sensor manager so tilt readings can be sent. Most cases drive GamePlayScreen
 * by hand, calling update and render on a clock the test advances, and read private fields through
 * get. One case instead gives the screen a HostSurface and lets GameLoop and RenderThread run.
 * Pause, quit and game-over screens are built from the intents the play activity starts, and their
 * result codes go back through receiveResult. GameState.instance is shared by all of them; the
 * states used here are 1 for ready-go, 2 for a round in play, and below 0 once the game is over.
 */
package com.norvolio.games.funnybounce.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.norvolio.common.Dimens;
import com.norvolio.common.ScoreStore;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.GameLoop;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.Host;
import com.norvolio.games.funnybounce.RenderThread;
import com.norvolio.games.funnybounce.activity.GameMenuActivity;
import com.norvolio.games.funnybounce.activity.GameOverActivity;
import com.norvolio.games.funnybounce.activity.GamePauseActivity;
import com.norvolio.games.funnybounce.activity.GamePlayActivity;
import com.norvolio.games.funnybounce.activity.GameQuitConfirmationActivity;
import com.norvolio.games.funnybounce.activity.LoadingActivity;
import com.norvolio.games.funnybounce.anim.GameTimer;
import com.norvolio.games.funnybounce.floor.BounceItem;
import com.norvolio.games.funnybounce.floor.PlateManager;
import com.norvolio.games.funnybounce.floor.RabbitPlayer;
import com.prilalia.fengkjump.R;
import com.telrorix.sdsaicheActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

/** A round in the play screen, its pause, quit, practice mode and stored scores. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class GamePlayTest {
	/**
	 * The test's clock in milliseconds. It is set from the system time before frames run, and
	 * frames adds 33 for each frame.
	 */
	private long now;
	private Canvas canvas = new Canvas();
	private SensorManager sensors;
	private Intent menuIntent;

	/** The device: a fresh process with an accelerometer, started at the launcher. */
	@Before
	public void setUp() {
		Host.start();
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// 2000 ms is the point where StartTest expects the menu to have been started. The intent
		// is kept for cases that begin at the menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		menuIntent = shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Reads a field by name even when it is private. getDeclaredField finds only fields declared
	 * on the object's own class, not inherited ones. EngineRulesTest uses it too.
	 */
	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Frames as GameLoop and RenderThread make them, on a clock the test moves 33 ms a frame; ends at game over. */
	private void frames(GamePlayScreen s, int n) {
		// Stops early once the state drops below 0, so callers may ask for more frames than a
		// round lasts.
		for (int i = 0; i < n && GameState.instance.state >= 0; i++) {
			now += 33;
			s.update(now);
			s.render(canvas);
		}
	}

	private GamePlayScreen screen(Activity a) {
		return (GamePlayScreen) a.findViewById(R.id.gameplaysurfaceview);
	}

	/** Runs the ready-go until the round is being played. */
	private GamePlayScreen playing(Activity a) {
		now = System.currentTimeMillis();
		GamePlayScreen s = screen(a);
		// Allows up to 300 frames, about 10 s of game time, for the ready-go to end.
		for (int i = 0; i < 300 && GameState.instance.state != 2; i++) {
			frames(s, 1);
		}
		assertEquals(2, GameState.instance.state);
		return s;
	}

	private void tilt(float x) {
		// x is the sideways reading, and 9.8 on z is gravity with the device lying flat. The round
		// test expects a positive x to move the rabbit to a smaller x.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, 0, 9.8f}).build());
	}

	private static void tap(GamePlayScreen s, float x, float y) {
		// Sends only a down event, in surface pixels. Taps use y 470 near the bottom and y 10 near
		// the top.
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** The surface the device gives the play screen: a canvas, counting the frames posted to it. */
	static class HostSurface implements SurfaceHolder {
		/**
		 * Counts the frames posted to the surface, which shows that RenderThread drew.
		 */
		int posted;
		final Canvas canvas = new Canvas();
		public Canvas lockCanvas() { return canvas; }
		public void unlockCanvasAndPost(Canvas c) { posted++; }
		public void addCallback(Callback c) {}
		public void removeCallback(Callback c) {}
		public boolean isCreating() { return false; }
		public void setType(int t) {}
		public void setFixedSize(int w, int h) {}
		public void setSizeFromLayout() {}
		public void setFormat(int f) {}
		public void setKeepScreenOn(boolean b) {}
		public Canvas lockCanvas(Rect r) { return canvas; }
		public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 480); }
		public Surface getSurface() { return null; }
	}

	@Test
	public void roundFromMenuClimbsSteersShootsFallsAndReplays() throws Exception {
		Activity menu = Robolectric.buildActivity(GameMenuActivity.class, menuIntent).setup().get();
		menu.findViewById(R.id.bPlay).performClick();
		Intent play = shadowOf(menu).getNextStartedActivity();
		assertEquals(sdsaicheActivity.class.getName(), play.getComponent().getClassName());
		Activity game = Robolectric.buildActivity(sdsaicheActivity.class, play).setup().get();
		GamePlayScreen s = screen(game);

		// the device creates the surface: GameLoop and RenderThread run the ready-go into the round
		HostSurface surface = new HostSurface();
		// From here GameLoop and RenderThread run on their own. The test only waits, up to 300
		// sleeps of 50 ms, for state 2.
		s.surfaceCreated(surface);
		for (int i = 0; i < 300 && GameState.instance.state != 2; i++) {
			Thread.sleep(50);
		}
		// After the surface is destroyed, the test joins every GameLoop and RenderThread still
		// alive, so none of them runs alongside the frames the test drives next.
		s.surfaceDestroyed(surface);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof GameLoop || t instanceof RenderThread) {
				t.join();
			}
		}
		assertEquals(2, GameState.instance.state);
		assertTrue(surface.posted > 0);

		// each round: bounces on plates, shoots on a tap, is steered by tilt, and kept tilted misses the plates and
		// falls: GameOverActivity gets the height reached; Replay starts afresh. Plates are random: play until one climbs.
		now = System.currentTimeMillis();
		// The loop repeats rounds until one ends with a score above 0, and fails after 10 rounds.
		RabbitPlayer rabbit = (RabbitPlayer) get(s, "player");
		int score = 0;
		for (int round = 0; score == 0; round++) {
			assertTrue(round < 10);
			for (int i = 0; i < 300 && GameState.instance.state != 2; i++) {
				frames(s, 1);
			}
			boolean bounced = false;
			// A bounce is a frame where the vertical velocity turns from positive, moving down, to
			// negative.
			for (int i = 0; i < 150 && !bounced; i++) {
				float vy = rabbit.getVelocityY();
				frames(s, 1);
				bounced |= vy > 0 && rabbit.getVelocityY() < 0;
			}
			assertTrue(bounced);
			// Type 3 is waited out for up to 300 frames before the tap.
			for (int i = 0; i < 300 && rabbit.getType() == 3; i++) {
				frames(s, 1); // no shots while hanging from a balloon
			}
			// A tap near the bottom, below the rabbit, is expected to add exactly one bullet.
			tap(s, rabbit.getX(), 470);
			assertEquals(1, ((List) get(get(s, "bulletManager"), "bullets")).size());
			float x = rabbit.getX();
			tilt(3f);
			frames(s, 5);
			assertTrue(rabbit.getX() < x);
			// Runs 30 bursts of 100 frames with the tilt cycling through 2, 3 and 4. frames stops
			// at game over, so later bursts add nothing.
			for (int i = 0; i < 30; i++) {
				tilt(2f + i % 3); // a slant that changes, so no run of landings repeats for ever
				frames(s, 100);
			}
			assertEquals(-1, GameState.instance.state);
			Intent over = shadowOf(game).getNextStartedActivity();
			assertEquals(GameOverActivity.class.getName(), over.getComponent().getClassName());
			score = over.getIntExtra("score", -1);
			// The "score" extra must equal the screen's maxHeight.
			assertEquals(get(s, "maxHeight"), score);

			Activity gameOver = Robolectric.buildActivity(GameOverActivity.class, over).setup().get();
			gameOver.findViewById(R.id.bReplay).performClick();
			// Replay's result restarts the ready-go with maxHeight at 0 and the background
			// scrolling again.
			shadowOf(game).receiveResult(over, shadowOf(gameOver).getResultCode(), null);
			assertEquals(1, GameState.instance.state);
			assertEquals(0, get(s, "maxHeight"));
			assertTrue(s.background.isScrolling());
			frames(s, 1); // the ready-go puts the rabbit back on its plate
			for (int i = 0; i < 30; i++) {
				tilt(0f); // held level again
			}
		}
		for (int i = 0; i < 300 && GameState.instance.state != 2; i++) {
			frames(s, 1);
		}
		assertEquals(2, GameState.instance.state);
	}

	@Test
	public void readyGoAndRoundScrollByAllTheRabbitClimbsAboveTheLine() throws Exception {
		Activity game = Robolectric.buildActivity(sdsaicheActivity.class).setup().get();
		GamePlayScreen s = screen(game);
		RabbitPlayer rabbit = (RabbitPlayer) get(s, "player");
		List plates = ((PlateManager) get(s, "itemManager")).getPlates();
		// The first plate in getPlates is the one the round starts on.
		BounceItem first = (BounceItem) plates.get(0); // the plate the round starts on, which never moves itself
		now = System.currentTimeMillis();
		int climbs = 0;
		for (int i = 0; i < 200 && (GameState.instance.state == 1 || GameState.instance.state == 2); i++) {
			boolean ready = GameState.instance.state == 1;
			float y = first.getPosY();
			float distance = (Float) get(s, "distance");
			frames(s, 1);
			// One frame's climb is lastDeltaY minus deltaY. During ready-go the first plate must
			// move by that amount, and during play "distance" must grow by it, within 0.002.
			float climb = rabbit.getLastDeltaY() - rabbit.getDeltaY();
			if (GameState.instance.state == 1 || GameState.instance.state == 2) {
				climbs += climb > 0 ? 1 : 0;
				assertEquals(climb, ready ? first.getPosY() - y : (Float) get(s, "distance") - distance, 0.002);
			}
		}
		// At least one frame must have had a positive climb.
		assertTrue(climbs > 0);
	}

	@Test
	public void pauseButtonAndFocusLossHoldTheRoundAndResumeItsClock() throws Exception {
		Activity game = Robolectric.buildActivity(sdsaicheActivity.class).setup().get();
		GamePlayScreen s = playing(game);
		frames(s, 60);
		int height = (Integer) get(s, "maxHeight");
		GameTimer clock = (GameTimer) get(s, "gameClock");
		RabbitPlayer rabbit = (RabbitPlayer) get(s, "player");
		// Pause is expected to hold the state and start GamePauseActivity for a result.
		game.findViewById(R.id.bPause).performClick();
		assertTrue(GameState.instance.isPaused());
		ShadowActivity.IntentForResult pause = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(GamePauseActivity.class.getName(), pause.intent.getComponent().getClassName());
		long total = clock.getTotal();
		float y = rabbit.getY();
		// For 100 frames while paused, neither the clock total nor the rabbit's y may change.
		frames(s, 100);
		assertEquals(total, clock.getTotal());
		assertEquals(y, rabbit.getY(), 0);

		Activity paused = Robolectric.buildActivity(GamePauseActivity.class, pause.intent).setup().get();
		paused.findViewById(R.id.bResume).performClick();
		shadowOf(game).receiveResult(pause.intent, shadowOf(paused).getResultCode(), null);
		// The clock restarts at the system time, so after 3 frames the total must have grown by
		// less than a second. The time spent paused is not counted.
		now = System.currentTimeMillis();
		frames(s, 3);
		assertEquals(2, GameState.instance.state);
		assertTrue(clock.getTotal() > total && clock.getTotal() < total + 1000);
		assertTrue((Integer) get(s, "maxHeight") >= height);

		// Losing window focus pauses the round. Regaining it goes straight back to state 2, with
		// no pause screen.
		game.onWindowFocusChanged(false);
		assertTrue(GameState.instance.isPaused());
		game.onWindowFocusChanged(true);
		assertEquals(2, GameState.instance.state);
		game.findViewById(R.id.bMusic).performClick();
		assertFalse(GameState.instance.musicOn);
		game.findViewById(R.id.bMusic).performClick();
		assertTrue(GameState.instance.musicOn);
	}

	@Test
	public void backAsksToQuitCancelResumesAndOkOpensTheMenu() throws Exception {
		GamePlayActivity game = Robolectric.buildActivity(GamePlayActivity.class).setup().get();
		GamePlayScreen s = playing(game);
		GameTimer clock = (GameTimer) get(s, "gameClock");
		// Cancel is tried first, then OK, on the same play activity.
		for (int answer : new int[] {R.id.bCancel, R.id.bOK}) {
			game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(GameState.instance.isPaused());
			ShadowActivity.IntentForResult ask = shadowOf(game).getNextStartedActivityForResult();
			assertEquals(GameQuitConfirmationActivity.class.getName(), ask.intent.getComponent().getClassName());
			Activity quit = Robolectric.buildActivity(GameQuitConfirmationActivity.class, ask.intent).setup().get();
			quit.findViewById(answer).performClick();
			// The total is read before the result is delivered, so growth after Cancel shows that
			// the clock restarted.
			long total = clock.getTotal();
			shadowOf(game).receiveResult(ask.intent, shadowOf(quit).getResultCode(), null);
			now = System.currentTimeMillis();
			frames(s, 3);
			if (answer == R.id.bCancel) {
				assertEquals(2, GameState.instance.state);
				assertTrue(clock.getTotal() > total);
			}
		}
		// After OK the menu is started with "played" set to true, and the game is over.
		Intent menu = shadowOf(game).getNextStartedActivity();
		assertEquals(GameMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue(menu.getBooleanExtra("played", false));
		assertTrue(GameState.instance.isGameOver());

		// Back in that menu answers the play screen, which lets go of the tilt sensor before the app exits
		Activity played = Robolectric.buildActivity(GameMenuActivity.class, menu).setup().get();
		// Back in that menu only sets a result. The exit happens when the play activity receives
		// that result, and by then the screen must no longer listen to the sensor.
		played.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		try {
			shadowOf(game).receiveResult(menu, shadowOf(played).getResultCode(), null);
			throw new AssertionError("Back did not exit");
		} catch (Host.Exit exit) {
			assertFalse(shadowOf(sensors).hasListener(s));
		}
	}

	@Test
	public void practiceRoundRespawnsAfterAFallAndTapsRespawnOrFreeze() throws Exception {
		// A "notDead" extra of 1 starts a practice round.
		Intent practice = new Intent(RuntimeEnvironment.getApplication(), sdsaicheActivity.class).putExtra("notDead", 1);
		Activity game = Robolectric.buildActivity(sdsaicheActivity.class, practice).setup().get();
		GamePlayScreen s = playing(game);
		RabbitPlayer rabbit = (RabbitPlayer) get(s, "player");
		// The respawn height is the screen height minus the rabbit's frame height. Up to 3000
		// frames with a changing tilt are run to reach it.
		float respawnY = Dimens.screenHeight - rabbit.getFrameHeight();
		for (int i = 0; i < 3000 && rabbit.getY() != respawnY; i++) {
			if (i % 100 == 0) {
				tilt(2f + i / 100 % 3); // a slant that changes, so no run of landings repeats for ever
			}
			frames(s, 1);
		}
		assertEquals(respawnY, rabbit.getY(), 0);
		// After 30 more frames the round is still in play and no game-over screen has been
		// started.
		frames(s, 30);
		assertEquals(2, GameState.instance.state);
		assertNull(shadowOf(game).getNextStartedActivity());

		tilt(0f);
		// A tap near the top is expected to put the rabbit at GameConfig.screenHeight.
		tap(s, 100, 10);
		assertEquals(GameConfig.screenHeight, rabbit.getY(), 0);
		frames(s, 40);
		// A tap near the bottom toggles freezing. While frozen, a frame leaves y unchanged.
		tap(s, 100, 470);
		assertTrue(rabbit.isFrozen());
		float y = rabbit.getY();
		Object distance = get(s, "distance");
		frames(s, 1);
		assertEquals(y, rabbit.getY(), 0);
		tap(s, 100, 470);
		assertFalse(rabbit.isFrozen());
		frames(s, 10);
		// Once unfrozen, within 10 frames either y or "distance" must change.
		assertTrue(rabbit.getY() != y || !distance.equals(get(s, "distance")));
	}

	@Test
	public void storedScoresShowAsLinesAndInTheStatusText() throws Exception {
		ScoreStore store = new ScoreStore(RuntimeEnvironment.getApplication(), "funnybounce");
		store.open();
		ContentValues row = new ContentValues();
		row.put("nickname", "ann");
		row.put("score", 10);
		store.insert(row);
		// The same ContentValues is reused, and put overwrites both columns for the second row.
		row.put("nickname", "bob");
		row.put("score", 5);
		store.insert(row);
		store.close();
		Activity game = Robolectric.buildActivity(sdsaicheActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The best stored score reads "name : score " with a trailing space, and the golden image
		// is shown.
		assertEquals("ann : 10 ", ((TextView) game.findViewById(R.id.txtHighestScore)).getText().toString());
		assertEquals(View.VISIBLE, game.findViewById(R.id.ivGloden).getVisibility());

		GamePlayScreen s = playing(game);
		Map<String, Float> texts = new HashMap<>();
		// The canvas is swapped only after the ready-go. It records the y of each text drawn, so
		// the next frame's labels can be compared.
		canvas = new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.put(text, y);
			}
		};
		frames(s, 1);
		// "ann", with 10, is expected to be drawn above "bob", with 5, meaning at a smaller y.
		assertTrue(texts.get("ann") < texts.get("bob"));
	}
}
