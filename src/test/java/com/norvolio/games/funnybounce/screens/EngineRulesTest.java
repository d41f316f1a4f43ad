/*
 * Checks single engine rules of the play screen on a 320x480 dp layout. The game activity's
 * GamePlayScreen and the objects it holds are reached through GamePlayTest.get. Plates are built
 * by hand at fixed positions, so the landing code for each case is known in advance. Canvas
 * subclasses record draw calls instead of pixels, so positions and matrices can be compared.
 */
package com.norvolio.games.funnybounce.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.norvolio.common.Dimens;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.Host;
import com.norvolio.games.funnybounce.activity.LoadingActivity;
import com.norvolio.games.funnybounce.anim.GameTimer;
import com.norvolio.games.funnybounce.anim.OscillatingCounter;
import com.norvolio.games.funnybounce.floor.BounceItem;
import com.norvolio.games.funnybounce.floor.PlateManager;
import com.norvolio.games.funnybounce.floor.RabbitPlayer;
import com.prilalia.fengkjump.R;
import com.telrorix.sdsaicheActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules the rounds rest on: plate landing codes, the clocks across a pause, the background's stage changes, the tiled foreground. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class EngineRulesTest {
	private Activity game;
	private GamePlayScreen screen;

	@Before
	public void setUp() {
		Host.start();
		// The splash is set up first because it fills in Dimens and GameAssets, which StartTest
		// shows are ready after it.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		game = Robolectric.buildActivity(sdsaicheActivity.class).setup().get();
		screen = (GamePlayScreen) game.findViewById(R.id.gameplaysurfaceview);
	}

	/** A plate of the given kind at (100, 200), 64 x 32, that has not moved since the last frame. */
	private static BounceItem plate(int kind) {
		BounceItem plate = new BounceItem(3, kind);
		plate.setPosX(100);
		plate.setPosY(200);
		plate.setMargin(64);
		plate.setBodyHeight(32);
		plate.setMeter(new OscillatingCounter(1, 5, true));
		plate.update(0, 0);
		return plate;
	}

	@Test
	public void landingCodesNeedTheFeetToComeDownOntoThePlate() throws Exception {
		PlateManager plates = (PlateManager) GamePlayTest.get(screen, "itemManager");
		// rabbit hit box as GamePlayScreen passes it: x, y, y before the frame, half width, height, half height
		float[] falling = {120, 165, 150, 12, 40, 20};
		// The three boxes differ only where it matters. With "falling" the y moves from 150 to
		// 165, downward. With "risingThrough" it moves from 175 to 165, upward. "beside" is
		// falling, but at x 10, far left of the plate at x 100.
		float[] risingThrough = {120, 165, 175, 12, 40, 20};
		float[] beside = {10, 165, 150, 12, 40, 20};
		// A downward landing on a kind 0 plate gives 1, and on a kind 21 plate gives 11. Moving up
		// through a plate or passing beside it gives 0.
		assertEquals(1, plates.checkLanding(plate(0), 0, falling));
		assertEquals(11, plates.checkLanding(plate(21), 0, falling));
		assertEquals(0, plates.checkLanding(plate(0), 0, risingThrough));
		assertEquals(0, plates.checkLanding(plate(0), 0, beside));
		// Set to type 2 with an anchor, the item returns 6 even while the rabbit rises, so this
		// code does not depend on a downward landing.
		BounceItem carrot = plate(0);
		carrot.setType(2);
		carrot.setAnchor(20, 20, 20);
		assertEquals(6, plates.checkLanding(carrot, 0, risingThrough));
	}

	@Test
	public void aSpinningRabbitWithAJetIsDrawnWhereItIsWithout() throws Exception {
		RabbitPlayer rabbit = (RabbitPlayer) GamePlayTest.get(screen, "player");
		List<Matrix> bodies = new ArrayList<>();
		// Keeps only bitmaps drawn with a null paint, which the test takes to be the rabbit's
		// body. Each matrix is copied because the caller may reuse its own.
		Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
				if (paint == null) {
					bodies.add(new Matrix(matrix));
				}
			}
		};
		// Types 0 and 2 are spawned at the same spot and drawn turned 90 degrees. The two body
		// matrices must be equal, so the jet must not shift the body.
		for (int type : new int[] {0, 2}) {
			rabbit.spawn(100, 200, 1.0F, 4, type);
			rabbit.drawRotated(canvas, new Matrix(), 90, new Paint());
		}
		assertEquals(bodies.get(0), bodies.get(1));
	}

	@Test
	public void clocksStopWhilePausedAndFinishedOnesLeaveTheLoop() {
		GameState state = GameState.instance;
		state.state = 3;
		GameTimer done1 = new GameTimer(false, (byte) 0);
		GameTimer done2 = new GameTimer(false, (byte) 0);
		GameTimer clock = new GameTimer(false, (byte) 0);
		// Two timers are already finished. The first update is expected to drop them from the
		// listener list.
		done1.finish();
		done2.finish();
		state.addListener(done1);
		state.addListener(done2);
		state.addListener(clock);
		// The first update sets the time base, and the second adds 33 ms, so the running clock
		// totals 33.
		screen.update(1000);
		screen.update(1033);
		assertFalse(state.listeners.contains(done1) || state.listeners.contains(done2));
		assertEquals(33, clock.getTotal());

		// While paused, an update at 5000 adds nothing. resume(6000) restarts the timing at 6000,
		// so the update at 6033 adds 33 for a total of 66, and the 4967 ms gap is never counted.
		state.pause();
		screen.update(5000);
		assertEquals(33, clock.getTotal());
		state.resume(6000);
		assertEquals(3, state.state);
		screen.update(6033);
		assertEquals(66, clock.getTotal());
	}

	@Test
	public void eachStageChangeMovesTheBackgroundOnAndTheLastOneEndsUntilTheNextRound() {
		float offset = screen.background.getOffsetY();
		// Two stage changes at rows 100 and 130 together are expected to move the offset up by
		// three screen heights. Each change clears updatingBackground.
		for (int row : new int[] {100, 130}) {
			screen.rowIndex = row;
			screen.updatingBackground = true;
			new BackgroundUpdater(screen).run();
			assertFalse(screen.updatingBackground);
		}
		assertEquals(offset - 3 * Dimens.screenHeight, screen.background.getOffsetY(), 0);

		// Row 250 is past the last stage, so the background is expected to finish. stopScrolling
		// first means reset has to turn scrolling back on by itself.
		screen.rowIndex = 250;
		new BackgroundUpdater(screen).run();
		assertTrue(screen.background.isFinished());
		screen.background.stopScrolling();
		screen.reset(game);
		assertTrue(screen.background.isScrolling());
		assertFalse(screen.background.isFinished());
	}

	@Test
	public void foregroundTilesTheScreenWhileTheRabbitRisesAndThenFalls() {
		List<Float> tops = new ArrayList<>();
		int[] height = new int[1];
		Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				tops.add(top);
				height[0] = bitmap.getHeight();
			}
		};
		// A quarter screen of scroll in the units update takes, so screenHeight divided by 4 and
		// by scrollSpeed. The second pass goes twice that amount the other way.
		float quarter = Dimens.screenHeight / 4f / GameConfig.scrollSpeed;
		for (float scroll : new float[] {quarter, -2 * quarter}) {
			screen.foreground.update(scroll);
			tops.clear();
			screen.foreground.draw(canvas);
			Collections.sort(tops);
			float covered = 0;
			for (float top : tops) {
				// Sweeps the sorted tile tops. A tile extends the covered span only if it starts
				// at or above the span's edge, so any gap leaves the span short of the screen
				// height. Every tile is taken to be as tall as the last bitmap drawn.
				covered = top <= covered ? Math.max(covered, top + height[0]) : covered;
			}
			assertTrue(covered >= Dimens.screenHeight);
		}
	}
}
