/*
 * Runs one round of a vertical bouncing game on a SurfaceView. The surface callbacks start and
 * stop a GameLoop and a RenderThread, and each is handed this view; update advances the world and
 * render draws it. The global GameState value drives both methods. State 1 shows the ready screen
 * until the player first starts to fall. State 2 is active play, where plates, movers, bullets and
 * power-ups are tested against the player's hit box. State 4 plays a game-over sequence, picked by
 * roundState, that ends by opening GameOverActivity with the best height. reset rebuilds a round
 * and reloads the top scores, which are drawn as height markers.
 */
package com.norvolio.games.funnybounce.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolio.common.Dimens;
import com.norvolio.common.ScoreStore;
import com.norvolio.games.funnybounce.GameAssets;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.GameLoop;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.RenderThread;
import com.norvolio.games.funnybounce.SoundManager;
import com.norvolio.games.funnybounce.activity.GameOverActivity;
import com.norvolio.games.funnybounce.anim.GameTimer;
import com.norvolio.games.funnybounce.floor.BounceItem;
import com.norvolio.games.funnybounce.floor.BulletManager;
import com.norvolio.games.funnybounce.floor.FadeSprite;
import com.norvolio.games.funnybounce.floor.FloorManager;
import com.norvolio.games.funnybounce.floor.MovingSprite;
import com.norvolio.games.funnybounce.floor.OscillatingMover;
import com.norvolio.games.funnybounce.floor.PlateManager;
import com.norvolio.games.funnybounce.floor.RabbitPlayer;
import com.norvolio.games.funnybounce.floor.RotatingSprite;
import com.norvolio.games.funnybounce.floor.ScrollingBackground;
import com.norvolio.games.funnybounce.floor.ScrollingBackground2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class GamePlayScreen extends SurfaceView implements SensorEventListener,
		SurfaceHolder.Callback {
	private Random random = new Random();
	/**
	 * When true the player cannot die: damage is ignored, falling below the death line respawns
	 * the player, and touches near the top or bottom of the screen get extra actions.
	 */
	public boolean notDead = false;
	/**
	 * Running sum of the per-frame scroll delta. rowIndex and heightOffset are both derived from
	 * it, and render also adds to it during the game-over sequence.
	 */
	private float distance = 0.0F;

	private int visibleRows = 0;
	private long newRecordTimer = 0L;
	/**
	 * Game-over sub-phase that render reads while the state is 4. Value 4 is the falling-rabbit
	 * effect, 3 is the spin-out, 2 waits for the player to drop past the death line, and 1 is the
	 * final drift.
	 */
	private int roundState = 1;
	/**
	 * Scroll position handed to the plate and floor generators. Each generator call returns the
	 * new value, which is stored back here.
	 */
	private float scrollPosition = 0.0F;
	/**
	 * Mover stomps counted inside one 60-unit window. More than three of them add a height bonus
	 * and draw the combo digit.
	 */
	private int comboCount;
	private int bonusCount;
	/**
	 * Frame time built up since the last bullet touch. After it passes 300, the touched pose is
	 * ended.
	 */
	private long touchElapsed = 0L;
	private boolean touchActive = false;
	private boolean bounceUp = false;
	private long comboStartTime = 0L;
	/**
	 * Tilt from the last sensor event as values[0] / 10, or 0 when it falls inside the dead zone.
	 * It is saved into lastRawTilt to damp the next step.
	 */
	private float rawTilt = 0.0F;
	private float lastRawTilt = 0.0F;
	/**
	 * Horizontal speed the tilt asks for, clamped to the range -maxTilt to +maxTilt.
	 */
	private float targetTilt = 0.0F;
	private float maxTilt = 0.0F;
	/**
	 * Speed actually given to the player. It moves part of the way toward targetTilt on every
	 * sensor event.
	 */
	private float smoothedTilt = 0.0F;
	private int screenHeight = 0;
	private Handler countdownHandler = new CountdownHandler(this);

	/**
	 * Set while a BackgroundUpdater thread is running so that a second one is not started. It is
	 * cleared by postBackgroundUpdate and by reset.
	 */
	boolean updatingBackground;
	private Paint textPaint;
	/**
	 * Font height minus a scaled 16, used to lift score names above their marker line. It can be
	 * negative for small fonts.
	 */
	private int textLineHeight;
	Paint scorePaint;

	private int scoreLineHeight;
	private Paint spritePaint;
	private Bitmap gameOverImage;
	private Bitmap titleBackground;
	private Bitmap rabbitFallImage;
	private Bitmap plateImage;
	private Bitmap plateDownImage;
	private Bitmap newRecordImage;
	private Bitmap grassImage;
	private Bitmap scoreLineImage;
	private int scoreLineX;
	private Bitmap digit0Image;
	private Bitmap digit1Image;
	private Bitmap digit2Image;
	private Bitmap digit3Image;
	private Bitmap digit4Image;
	private Bitmap digit5Image;
	private Bitmap digit6Image;
	private Bitmap digit7Image;
	private Bitmap digit8Image;
	private Bitmap digit9Image;
	private Bitmap plusImage;
	private int digitWidth;
	private Bitmap readyGoImage;
	ScrollingBackground foreground;
	ScrollingBackground2 background;
	private ScrollingBackground2 farBackground;
	private float plateWidth;
	private float plateHeight;
	/**
	 * Screen height divided by 32 with integer division. For a height of 800 this gives 25 pixels
	 * per height row.
	 */
	private int pixelsPerRow;
	private float spinSpeed;
	private Activity activity;
	private Matrix matrix;

	private RabbitPlayer player;
	/**
	 * Player frame height minus about 4 density pixels. It is subtracted from a plate's y to place
	 * the player standing on top of that plate.
	 */
	private int playerOffset;
	private PlateManager itemManager;
	private BulletManager bulletManager;

	/**
	 * Player y beyond which the player counts as fallen off the bottom. It is set in reset with an
	 * extra 10 pixels, and setScreenHeight sets it without them.
	 */
	private int deathLineY;
	private FloorManager obstacleManager;
	/**
	 * Horizontal offset, 30 scaled pixels, added to every debris sprite that emitAt launches.
	 */
	private float launchOffset;
	private GameTimer gameClock;
	private long frameTime;

	/**
	 * Best integer height reached this round. It is shown at the top left and passed to
	 * GameOverActivity as "score".
	 */
	private int maxHeight;
	/**
	 * Current height in rows: distance / pixelsPerRow + heightBase. Score markers are placed
	 * relative to this value.
	 */
	private float heightOffset;
	/**
	 * Bonus rows added by combos. Each finished combo of more than three stomps adds comboCount *
	 * 10.
	 */
	private int heightBase;

	/**
	 * Angle in degrees for drawing the player rotated while it is special. It is 0 otherwise.
	 */
	private float spinAngle;

	/**
	 * Scroll built up while the player bounces downward. Once it drops below minus one screen
	 * height, the bounce state is cleared.
	 */
	private float driftTime;

	private RotatingSprite mainEmitter;

	private RotatingSprite secondaryEmitter;

	/**
	 * Pool of three debris sprites. emitAt reuses the first one that has finished.
	 */
	private RotatingSprite[] emitters;

	/**
	 * Set when the player is respawned at jumpX and jumpY. The next render draws the player once
	 * at that point and then clears the flag.
	 */
	private boolean jumpPending;

	private float jumpX;

	private float jumpY;

	private SensorManager sensorManager;

	@SuppressWarnings("rawtypes")
	private List explosions;

	private int scoreCounter;

	/**
	 * Lane mark passed to itemManager.updateHeight. Spring-type landings set it to the plate's
	 * base lane plus 22, 37, 50 or 52.
	 */
	private int nextMark;

	@SuppressWarnings("rawtypes")
	private List scorePopups;

	/**
	 * Top-score table: each entry holds a name at index 0 and a score string at index 1, which may
	 * be null. It is set to null when the game is lost, which turns off the markers.
	 */
	private String scores[][];

	/**
	 * One row per score entry. Index 0 is the score used as a height row, index 1 is the x of the
	 * right-aligned name, and index 2 is the y it was last drawn at.
	 */
	private int[][] scoreLayout;

	/**
	 * Screen-height section the player has reached: ceil(distance / screenHeight) + 1. It chooses
	 * which generator fills new content and when the foreground stops being reversed.
	 */
	int rowIndex;
	/**
	 * Score of the first table entry, or 0 when that entry is empty. Passing it triggers the
	 * new-record banner.
	 */
	int highScore;
	String playerName;

	/**
	 * Falling-rabbit sprite of the game-over sequence. It is null until the player loses and is
	 * cleared by reset.
	 */
	private MovingSprite gameOverEffect;

	/**
	 * Starts the first finished sprite of the pool at the given point, using the bitmap as its
	 * image. If all three are still running, nothing is launched.
	 */
	private void emitAt(float posX, float posY, float speedX, Bitmap frameSrc) {
		for (int i = 0; i < emitters.length; i++) {
			if (emitters[i].isFinished()) {
				emitters[i]
						.reset(posX + launchOffset, posY, speedX, 0.0F, frameSrc);
				emitters[i].start();
				return;
			}
		}
	}

	/**
	 * Begins the game-over fall. It creates the falling-rabbit effect at the player's position and
	 * speed and switches the global state to 4. For types 1 and 2, the headpiece or jet pack is
	 * also thrown up from the bottom edge with twice the usual gravity.
	 */
	private void startGameOver() {
		gameOverEffect = new MovingSprite(rabbitFallImage, player.getX(), player.getY(), 2,
				2, 3, true, 100000, player.getSpeedX(), GameConfig.fallSpeed);
		GameState.instance.state = 4;
		SoundManager.playEffect(1);
		switch (player.getType()) {
		case 1:
			mainEmitter.reset(player.getX(), GameConfig.screenHeight,
					player.getSpeedX(), 0.0F, player.getHeadpieceFlip());
			mainEmitter.setGravity(GameConfig.gravityAccel * 2.0F / 1000.0F);
			mainEmitter.start();
			return;
		case 2:
			mainEmitter.reset(player.getX(), GameConfig.screenHeight,
					player.getSpeedX(), 0.0F, player.getJetBackFrame());
			mainEmitter.setGravity(GameConfig.gravityAccel * 2.0F / 1000.0F);
			mainEmitter.start();
			return;

		}
	}

	/**
	 * Draws a line and name for each stored score whose row lies between 32 rows below the current
	 * height and one screen of rows above it. For example, with a screen height of 800, 25 pixels
	 * per row, heightOffset 10 and a score of 20, the line lands at y = 800 - (20 - 10) * 25 =
	 * 550. An entry is pushed down so it sits at least two rows' pixels below the y the previous
	 * entry last used.
	 */
	private void drawScoreLabels(Canvas canvas) {
		if (scores == null)
			return;

		// Window of visible rows, from 32 rows below the current height up to visibleRows above
		// it.
		int viewTop = (int) (heightOffset - 32.0f);
		int viewBottom = (int) (heightOffset + visibleRows);

		int idx = 0;
		for (String[] entry : scores) {
			if (entry[1] != null) {
				int rowY = scoreLayout[idx][0];
				if (rowY > viewTop && rowY < viewBottom) {
					// 在可视区域内，计算 y 坐标并绘制分数线和文字
					int drawY = (int) (GameConfig.screenHeight
							- (rowY - heightOffset) * pixelsPerRow);

					// 与上一个分数线保持最小间距，避免重叠
					if (idx > 0) {
						int prevRowY = scoreLayout[idx - 1][0];
						boolean prevVisible = prevRowY > viewTop
								&& prevRowY < viewBottom;
						// 如果上一个行号与当前很近（差值 < 2），强制间距至少为 2 * 行高
						if (prevVisible && (prevRowY - rowY) < 2) {
							// Both entries are visible and their rows are close, so this one is
							// stacked two rows below the previous one's drawn y.
							drawY = scoreLayout[idx - 1][2] + pixelsPerRow * 2;
						} else if (drawY - scoreLayout[idx - 1][2]
								< pixelsPerRow * 2) {
							drawY = scoreLayout[idx - 1][2] + pixelsPerRow * 2;
						}
					}
					// 保存最终 y 坐标供后续使用
					scoreLayout[idx][2] = drawY;

					canvas.drawBitmap(scoreLineImage, scoreLineX, drawY, null);
					canvas.drawText(entry[0], scoreLayout[idx][1], drawY
							- textLineHeight, textPaint);
				}
			}
			idx++;
		}
	}

	/**
	 * Loses the round unless notDead is set. roundState 2 makes render wait for the player to drop
	 * past the death line before the final drift.
	 */
	private void takeDamage() {
		if (notDead) {
			return;
		}
		roundState = 2;
		player.setPhaseOne();
		startGameOver();
	}

	/**
	 * Throws away the player's current gear as a spinning sprite. Types 1 and 2 use the main
	 * sprite. Type 3 pauses sound 1 and sends the balloon off on the secondary sprite; other types
	 * emit nothing.
	 */
	private void emitBounce() {
		switch (player.getType()) {
		case 1:
			mainEmitter.reset(player.getX(), player.getY(),
					player.getSpeedX(), 0.0F, player.getHeadpieceFlip());
			mainEmitter.start();
			return;
		case 2:
			mainEmitter.reset(player.getX(), player.getY(),
					player.getSpeedX(), 0.0F, player.getJetBackFrame());
			mainEmitter.start();
			return;
		case 3:

			SoundManager.pauseSound(1);
			secondaryEmitter.reset(player.getX(), player.getY(),
					player.getSpeedX(), 0.0F, player.getBalloon());
			secondaryEmitter.start();
			return;


		}
	}

	/**
	 * Like emitBounce but for the power-up types 5, 6 and 7, which throw the headpiece, shoe or
	 * jet back frame.
	 */
	private void emitBonus() {
		switch (player.getType()) {
		case 5:
			mainEmitter.reset(player.getX(), player.getY(),
					player.getSpeedX(), 0.0F, player.getHeadpieceFlip());
			mainEmitter.start();
			return;
		case 6:
			mainEmitter.reset(player.getX(), player.getY(),
					player.getSpeedX(), 0.0F, player.getShoeFrame());
			mainEmitter.start();
			return;
		case 7:
			mainEmitter.reset(player.getX(), player.getY(),
					player.getSpeedX(), 0.0F, player.getJetBackFrame());
			mainEmitter.start();
			return;

		}
	}

	/**
	 * Frees the screen's bitmaps and managers and unregisters the accelerometer. explosions is
	 * nulled first and checked on entry, so a second call returns at once.
	 */
	public final void release() {
		if (explosions == null) {
			return;
		}
		explosions = null;

		if (foreground != null) {
			foreground.recycle();
			foreground = null;
		}
		if (farBackground != null) {
			farBackground.recycle();
			farBackground = null;
		}
		if (background != null) {
			background.recycle();
			background = null;
		}
		if (itemManager != null) {
			itemManager.recycleBitmaps();
			itemManager = null;
		}
		if (bulletManager != null) {
			bulletManager.release();
			bulletManager = null;
		}
		if (obstacleManager != null) {
			obstacleManager.reset();
			obstacleManager = null;
		}
		if (rabbitFallImage != null) {
			rabbitFallImage.recycle();
			rabbitFallImage = null;
		}
		if (plateDownImage != null) {
			plateDownImage.recycle();
			plateDownImage = null;
		}
		if (newRecordImage != null) {
			newRecordImage.recycle();
			newRecordImage = null;
		}
		if (scoreLineImage != null) {
			scoreLineImage.recycle();
			scoreLineImage = null;
		}
		if (player != null) {
			player.recycleBitmaps();
			player = null;
		}
		random = null;
		gameClock = null;
		// After this sensorManager is null, so onSensorChanged depends on its own player null
		// check.
		sensorManager.unregisterListener(this);
		sensorManager = null;
	}

	public GamePlayScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 设置常亮
		setKeepScreenOn(true);

		getHolder().addCallback(this);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"arial.ttf");
		// 设置公共画笔
		textPaint = new Paint();// 画笔
		textPaint.setTypeface(typeface);
		// Sizes grow half as fast as the display scale: factor = (scale - 1) / 2 + 1. At scale 2
		// the factor is 1.5, giving 18 for names and 31.5 for the score.
		textPaint.setTextSize(12.0F * ((Dimens.scale - 1.0F) / 2.0F + 1.0F));
		textPaint.setColor(Color.WHITE);// 设置画笔颜色为白色
		Paint.FontMetrics textFontMetrics = textPaint.getFontMetrics();// 获取已设置文字大小的行高信息
		textLineHeight = (int) (Math.ceil((double) (textFontMetrics.descent
				- textFontMetrics.ascent)) - 16.0F * ((Dimens.scale - 1.0F) / 2.0F + 1.0F));// 记录行高

		// 设置公共画笔
		scorePaint = new Paint();// 画笔
		scorePaint.setTypeface(typeface);
		scorePaint.setTextSize(21.0F * ((Dimens.scale - 1.0F) / 2.0F + 1.0F));
		scorePaint.setColor(Color.WHITE);// 设置画笔颜色为白色
		Paint.FontMetrics scoreFontMetrics = scorePaint.getFontMetrics();// 获取已设置文字大小的行高信息
		scoreLineHeight = (int) Math.ceil((double) (scoreFontMetrics.descent
				- scoreFontMetrics.ascent));// 记录行高

		spritePaint = new Paint();// 画笔
		// 初始化位图
		gameOverImage = GameAssets.instance.loadBitmap("gameover.png", 2);
		titleBackground = GameAssets.instance.loadBitmap(
				"title_background.png", 2);
		rabbitFallImage = GameAssets.instance.loadBitmap(
				"rabbit_gameover_fall.png", 2);
		// The fall image is scaled to 78% of its loaded size. This replaces the reference to the
		// loaded bitmap.
		rabbitFallImage = Bitmap.createScaledBitmap(rabbitFallImage,
				(int) (0.78F * rabbitFallImage.getWidth()),
				(int) (0.78F * rabbitFallImage.getHeight()), false);
		plateImage = GameAssets.instance.loadBitmap("plate.png", 2);
		plateDownImage = GameAssets.instance.loadBitmap("platedown.png", 2);
		newRecordImage = GameAssets.instance.loadBitmap("new_record.png", 2);
		grassImage = GameAssets.instance.loadBitmap(
				"grass_radish_action.png", 2);
		scoreLineImage = GameAssets.instance.loadBitmap("score_line.png", 2);
		// Right-aligns the score marker line against the screen edge.
		scoreLineX = Dimens.screenWidth - scoreLineImage.getWidth();
		digit0Image = GameAssets.instance.loadBitmap("n0.png", 2);
		digit1Image = GameAssets.instance.loadBitmap("n1.png", 2);
		digit2Image = GameAssets.instance.loadBitmap("n2.png", 2);
		digit3Image = GameAssets.instance.loadBitmap("n3.png", 2);
		digit4Image = GameAssets.instance.loadBitmap("n4.png", 2);
		digit5Image = GameAssets.instance.loadBitmap("n5.png", 2);
		digit6Image = GameAssets.instance.loadBitmap("n6.png", 2);
		digit7Image = GameAssets.instance.loadBitmap("n7.png", 2);
		digit8Image = GameAssets.instance.loadBitmap("n8.png", 2);
		digit9Image = GameAssets.instance.loadBitmap("n9.png", 2);
		plusImage = GameAssets.instance.loadBitmap("plus.png", 2);
		digitWidth = digit0Image.getWidth();

		readyGoImage = GameAssets.instance.loadBitmap("readygo.png", 2);

		// 初始化背景
		foreground = new ScrollingBackground(-Dimens.screenHeight,
				GameConfig.scrollSpeed);
		background = new ScrollingBackground2(GameConfig.backgroundSpeed);
		farBackground = new ScrollingBackground2(-Dimens.screenHeight,
				GameConfig.scrollSpeed, GameAssets.instance.loadBitmap(
						"background0.jpg", 1));// 远处的背景

		// 获取板子的轮廓信息
		plateWidth = plateImage.getWidth();
		plateHeight = plateImage.getHeight();

		pixelsPerRow = Dimens.screenHeight / 32;// 每行占像素个数
		// Rows in the play height, used as the upper edge of the score-marker window.
		visibleRows = GameConfig.screenHeight / pixelsPerRow;// 屏幕高度（以行计）

		// Degrees of spin per clock unit. At this rate spinAngle reaches 360 after about 1208
		// units and wraps to 0.
		spinSpeed = 0.29801324F;

		// The tilt speed is clamped to plus or minus one screen width.
		maxTilt = Dimens.screenWidth / 1.0f;

		activity = (Activity) context;
		matrix = new Matrix();
		player = new RabbitPlayer(activity, (byte) 0);
		playerOffset = (int) (player.getFrameHeight() - 4.0F * Dimens.density);// 角色/小兔子的高度
		itemManager = new PlateManager(activity, plateImage, random,
				textPaint);
		bulletManager = new BulletManager();
		obstacleManager = new FloorManager(random);

		screenHeight = Dimens.screenHeight;// 屏幕高度

		launchOffset = 30.0F * Dimens.scale;


		gameClock = new GameTimer(true, (byte) 0);
		GameState.instance.addListener(gameClock);

		// reset uses the managers, player and backgrounds created above, so it has to run after
		// them and before the sensor begins sending events.
		reset(context);


		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// Tilt updates come at game rate and only values[0] is read. onSensorChanged turns it into
		// horizontal speed.
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_GAME);

		setFocusable(true);
		setKeepScreenOn(true);
	}



	/**
	 * 设置窗口高度
	 *
	 * @param height
	 */
	public final void setScreenHeight(int height) {
		// Moves the death line to half a player frame above the new bottom. Unlike reset, this
		// calculation has no extra 10-pixel margin.
		screenHeight = height;// 窗口高度
		deathLineY = (int) (screenHeight - player.getFrameHeight() / 2.0f);// 死亡值
	}

	@SuppressWarnings("unchecked")
	public final void update(long currentTimeMs) {
		if (GameState.instance.state == -2) {
			GameState.instance.state = -3;
			return;
		}
		if (GameState.instance.state == -1) {
			GameState.instance.state = -3;
			return;
		}

		GameState gameState = GameState.instance;
		// Timers are copied to an array first so that finished ones can be removed from the
		// listener list during the loop.
		GameTimer[] timers = (GameTimer[]) gameState.listeners
				.toArray(new GameTimer[0]);
		for (int i = 0; i < timers.length; i++) {
			if (timers[i].isFinished()) {
				gameState.listeners.remove(timers[i]);
			} else {
				timers[i].tick(currentTimeMs);
			}
		}


		// Frame time comes from gameClock, which is itself one of the listeners ticked above.
		frameTime = gameClock.getDelta();
		if (GameState.instance.state == 2) {// 游戏正在进行中
			boolean powerUpExpired = player.update(frameTime);

			// Scroll for this frame is the change in the player's y delta, rounded to three
			// decimals. For example, 1.23456 becomes round(1234.56) / 1000 = 1.235.
			float deltaXAxis = Math.round(1000.0F * (player.getLastDeltaY() - player.getDeltaY())) / 1000.0F;

			// On the frame the power-up runs out, its gear is launched by the type it had before.
			// The main and secondary sprites are restarted instead of being advanced.
			if (powerUpExpired) {
				switch (player.getLastType()) {
					case 1:
						mainEmitter.reset(player.getX(), player.getY(),
								player.getSpeedX(), 0.0F,
								player.getHeadpieceFlip());
						mainEmitter.start();
						break;
					case 2:
						mainEmitter.reset(player.getX(), player.getY(),
								player.getSpeedX(), 0.0F,
								player.getJetBackFrame());
						mainEmitter.start();
						break;
					case 3:

						// The balloon starts one balloon height above the player and rises at the
						// balloon speed.
						secondaryEmitter.reset(player.getX(),
								player.getY() - player.getBalloon().getHeight(),
								player.getSpeedX(), -GameConfig.balloonSpeed,
								player.getBalloon());
						secondaryEmitter.start();
						SoundManager.pauseSound(1);
						break;

					case 6:
						mainEmitter.reset(player.getX(), player.getY(),
								player.getSpeedX(), 0.0F, player.getShoeFrame());
						mainEmitter.start();
						break;
				}
			} else {
				mainEmitter.update(deltaXAxis, frameTime);
				secondaryEmitter.update(deltaXAxis, frameTime);
			}
			for (RotatingSprite emitter : emitters) {
				emitter.update(deltaXAxis, frameTime);
			}

			distance += deltaXAxis;
			// For example, with a screen height of 800 and a distance of 1000, this gives
			// ceil(1.25) + 1 = 3.
			rowIndex = (int) Math.ceil(distance / Dimens.screenHeight) + 1;

			// 更新得分动画，移除已结束的
			int popupRemoveQueue[] = new int[15];
			int popupRemoveCount = 0;
			int popupIdx = 0;
			for (FadeSprite popup : (List<FadeSprite>) scorePopups) {
				popup.update(deltaXAxis);
				if (popup.isFinished()) {
					popupRemoveQueue[popupRemoveCount] = popupIdx;
					popupRemoveCount++;
				}
				popupIdx++;
			}
			for (int i = popupRemoveCount - 1; i >= 0; i--) {
				scorePopups.remove(popupRemoveQueue[i]);
			}

			itemManager.update(deltaXAxis, frameTime, screenHeight);
			List plates = itemManager.getPlates();
			List obstacles = itemManager.getObstacles();
			// Bullets are tested against plates and obstacles only while at least one is in
			// flight.
			if (bulletManager.getBullets().size() > 0) {
				bulletManager.update(deltaXAxis, frameTime);
				int plateRemoveQueue[] = new int[15];
				int plateRemoveCount = 0;
				int plateIdx = 0;
				for (BounceItem plate : (List<BounceItem>) plates) {
					if (bulletManager.hits(plate)) {
						// Kind 31 breaks without debris. Types 12 and 13 are turned into plain
						// plates of standard size instead of being removed.
						if (plate.getKind() != 31) {
							emitAt(plate.getRenderX(), plate.getScreenY(),
									plate.getSpeedX(), itemManager.getBitmapFor(
											plate.getKind(), plate.getType()));
						}
						if (plate.getType() != 12 && plate.getType() != 13) {
							plateRemoveQueue[plateRemoveCount] = plateIdx;
							plateRemoveCount++;
						} else {
							plate.clearType();
							plate.setBodyHeight(plateHeight);
							plate.setMargin(plateWidth);
						}
					}
					plateIdx++;
				}
				itemManager.removePlates(plateRemoveQueue, plateRemoveCount - 1);
				int obstacleRemoveQueue[] = new int[15];
				int obstacleRemoveCount = 0;
				int obstacleIdx = 0;
				for (BounceItem plate : (List<BounceItem>) obstacles) {
					if (bulletManager.hits(plate)) {
						if (plate.getKind() != 31) {
							emitAt(plate.getRenderX(), plate.getScreenY(),
									plate.getSpeedX(), itemManager.getBitmapFor(
											plate.getKind(), plate.getType()));
						}
						if (plate.getType() != 12 && plate.getType() != 13) {
							obstacleRemoveQueue[obstacleRemoveCount] = obstacleIdx;
							obstacleRemoveCount++;
						} else {
							plate.clearType();
							plate.setBodyHeight(plateHeight);
							plate.setMargin(plateWidth);
						}
					}
					obstacleIdx++;
				}
				itemManager.removeObstacles(obstacleRemoveQueue,
						obstacleRemoveCount - 1);
			}

			// The hit box is narrowed: index 3 is halved and index 5 becomes half of index 4. The
			// player's center is then the box origin plus these two halves.
			float hitBox[] = player.getHitBox();
			hitBox[3] /= 2.0f;
			hitBox[5] = hitBox[4] / 2.0f;// 小兔子碰撞检测区域

			int kind = 0;

			obstacleManager.update(deltaXAxis, frameTime);

			//兔子群飞
			if (!player.isSpecial()
					|| !(player.getVelocityY() < 0.0F)) {
				List activeItems = obstacleManager.getActiveItems();//兔子
				if (activeItems.size() > 0) {
					int moverRemoveQueue[] = new int[15];
					if (player.getType() == 6) {
						bounceUp = true;
					} else {
						bounceUp = false;
					}

					float centerX = hitBox[0] + hitBox[3];// 兔子心坐标
					float centerY = hitBox[1] + hitBox[5];// 兔子心坐标
					float maxY = centerY + GameConfig.reachRadius;
					float minY = centerY - GameConfig.reachRadius;

					// Clock time since the last combo started. Once it reaches 60, a combo of more
					// than three stomps is added to heightBase, for example 5 stomps add 50 rows,
					// and the count starts over.
					long comboWindow = gameClock.getTotal() - comboStartTime;
					if (comboWindow >= 60L) {
						if (comboCount > 3) {
							heightBase += comboCount * 10;
						}
						comboCount = 0;
					}
					boolean comboStarted = false;
					int moverRemoveCount = 0;
					int moverIdx = 0;
					boolean headStomp = false;

					for (OscillatingMover mover : (List<OscillatingMover>) activeItems) {//兔子

						int moverKind = mover.getGroup();

						int val = obstacleManager.checkCollision(mover,
								moverKind, hitBox);

						// A nonzero result removes the mover and adds a score popup. 21 is a
						// normal stomp that counts toward the combo, 22 is a head stomp, and 23 to
						// 25 start the shoe, bigger and parachute modes. Movers that are not hit
						// are pushed away from the player's center, upward only in shoe type 6.
						if (val != 0) {
							emitBounce();
							moverRemoveQueue[moverRemoveCount++] = moverIdx;
							scorePopups.add(new FadeSprite(mover.getX(), mover.getY()));
							switch (val) {
								case 21:
									// 普通踏兔子
									bonusCount++;
									if (comboWindow < 60L) {
										comboCount++;
									}
									if (!comboStarted) {
										comboStartTime = gameClock.getTotal();
										comboStarted = true;
									}
									player.clampVelocity();
									player.clearTypeIfTemp();
									break;
								case 22://踩头
									player.clearTypeIfTemp();
									headStomp = true;
									break;
								case 23:
									emitBonus();
									player.startShoeMode();
									break;
								case 24:
									emitBonus();
									player.startBiggerMode();
									break;
								case 25:
									emitBonus();
									player.startParachuteMode();
									break;
								default:
									break;
							}
							kind = val;
						} else if (bounceUp) {
							obstacleManager.bounceOffPlayerUp(mover, moverKind,
									centerX, centerY, maxY, minY);//向上
						} else {
							obstacleManager.bounceOffPlayerDown(mover,
									moverKind, centerX, centerY, maxY,
									minY);
						}
						moverIdx++;
					}
					// Removed from last index to first so earlier queued indices still point at
					// the right mover.
					for (moverIdx = moverRemoveCount - 1; moverIdx >= 0; moverIdx--) {
						obstacleManager.removeActiveAt(moverRemoveQueue[moverIdx]);
					}
					// Only stomps bounce the player; power-up pickups leave its motion as it is.
					if (kind == 21 || kind == 22) {
						player.setBounceMode(2);
						if (headStomp) {
							player.setAction(22);
						} else {
							player.setAction(21);
						}
						player.land(player.getX(), player.getY(), headStomp);
						player.onCollide(obstacleManager);
					}
				}
			}

			// A downward bounce that scrolls more than one screen height is cancelled by putting
			// the player back into action 0 with no bounce.
			if (player.isBouncing()) {
				if (player.getVelocityY() > 0.0F) {
					driftTime += deltaXAxis;
					if (driftTime < -Dimens.screenHeight) {
						player.setAction(0);
						player.setBounceMode(0);
					}
				} else {
					driftTime = 0.0F;
				}
			}


			// Plates are checked only when no mover was hit this frame. While falling, landing
			// results are checked; while rising without a boost, carrots and side collisions are
			// checked.
			if (kind == 0) {
				if (player.getVelocityY() > 0.0F) {
					if (obstacles.size() - 1 >= 0) {
						BounceItem plate = null;
						int plateHit = 0;
						int counter = 0;
						for (Iterator itr = obstacles.iterator(); itr.hasNext();) {
							BounceItem item = (BounceItem) itr.next();
							plateHit = itemManager.checkLanding(item,
									player.getType(), hitBox);
							if (plateHit != 0) {
								// The list index is saved on the item so the remove and replace
								// calls below can find it again.
								item.setFrame(counter);
								plate = item;
								break;
							}
							counter++;
						}

						if (plateHit != 0) {
							player.setAction(plateHit);
							emitBonus();
							// Landing result codes: 1 is a normal plate, with kind 1 and 4
							// breaking and kind 7 losing the game when its meter has level. 2, 3
							// and 6 are springs with launch powers 1.7, 2.5 and 3.1. 4 is damage.
							// 5 breaks an item. 7 gives a balloon. 8 and 9 spawn with a different
							// last argument. 10 loses the game. 11 starts the spin-out.
							switch (plateHit) {
								case 1: {
									int type = plate.getKind();
									if (type == 1) {
										itemManager.removeObstacleAt(plate
												.getFrame());
										explosions.add(new MovingSprite(
												plateDownImage,
												plate.getPosX(),
												plate.getPosY(), 5, 5, 3,
												false, GameConfig.plateFallMs,
												0.0F, GameConfig.fallSpeed));
										SoundManager.playEffect(7);
										break;
									}
									if (type == 7) {
										if (plate.getMeter().getLevel() > 0) {
											if (!this.notDead) {
												emitBounce();
												gameOverEffect = new MovingSprite(
														rabbitFallImage,
														player.getX(),
														player.getY(), 2, 2,
														50, true, 100000,
														player.getSpeedX(),
														GameConfig.fallSpeed);
												roundState = 4;
												gameClock.reset();
												GameState.instance.state = 4;
												SoundManager.playEffect(21);
											}
											break;
										}
										jumpPending = true;
										jumpX = player.getX();
										// Kind 7 plates place the player two spine-leg heights
										// lower than a normal landing.
										jumpY = plate.getPosY()
												+ 2.0f
												* itemManager
												.getSpineLegHeight()
												- playerOffset;
										player.spawn(jumpX, jumpY, 1.0f, 4, 0);
										player.onDropped();
										break;
									}
									if (type == 4) {
										itemManager.removeObstacleAt(plate
												.getFrame());
										explosions.add(new MovingSprite(
												plateDownImage,
												plate.getPosX(),
												plate.getPosY(), 5, 5, 3,
												false, GameConfig.plateFallMs,
												0.0F, GameConfig.fallSpeed));
										SoundManager.playEffect(7);
									}
									jumpPending = true;
									jumpX = player.getX();
									jumpY = plate.getPosY() - playerOffset;
									player.spawn(jumpX, jumpY, 1.0f, 4, 0);
									player.onDropped();
									break;
								}
								case 2:
									jumpPending = true;
									jumpX = player.getX();
									jumpY = plate.getPosY()
											- player.getFrameHeight();
									player.spawn(jumpX, jumpY, 1.7f, 4, 0);
									plate.resetSprite();
									itemManager.setObstacleAt(plate.getFrame(),
											plate);
									nextMark = plate.getBaseLane() + 22;
									player.onDropped();
									break;
								case 3:
									jumpPending = true;
									jumpX = player.getX();
									jumpY = plate.getScreenY() - playerOffset;
									player.spawn(jumpX, jumpY, 2.5f, 4, 0);
									plate.resetSprite();
									itemManager.setObstacleAt(plate.getFrame(),
											plate);
									// Restarting the combo clock here also restarts spinAngle,
									// which is measured from comboStartTime.
									comboStartTime = gameClock.getTotal();
									nextMark = plate.getBaseLane() + 37;
									player.onDropped();
									break;
								case 4:
									this.takeDamage();
									break;
								case 5: {
									int actionKind = plate.getKind();
									if (actionKind != 31) {
										emitAt(plate.getRenderX(),
												plate.getScreenY(),
												plate.getSpeedX(),
												itemManager.getBitmapFor(
														actionKind,
														plate.getType()));
									}
									// Kinds 25 through 30 are removed outright. Any other item is
									// stripped back to a plain plate of standard size and kept in
									// its slot.
									if (actionKind == 26
											|| actionKind == 25
											|| actionKind == 29
											|| actionKind == 30
											|| actionKind == 27
											|| actionKind == 28) {
										itemManager.removeObstacleAt(plate
												.getFrame());
									} else {
										plate.clearType();
										plate.setBodyHeight(plateHeight);
										plate.setMargin(plateWidth);
										itemManager.setObstacleAt(plate
												.getFrame(), plate);
									}
									player.spawn(player.getX(),
											player.getY()
													- player.getFrameHeight(),
											1.0f, 4, 0);
									player.onDropped();
									break;
								}
								case 6:
									player.spawn(player.getX(),
											plate.getPosY()
													- player.getFrameHeight(),
											3.1f, 4, 0);
									plate.clearType();
									itemManager
											.setObstacleAt(plate.getFrame(), plate);
									nextMark = plate.getBaseLane() + 52;
									player.onDropped();
									break;
								case 7:
									emitBounce();
									player.startBalloonMode();
									plate.clearType();
									itemManager
											.setObstacleAt(plate.getFrame(), plate);
									break;
								case 8:
									emitBounce();
									player.spawn(player.getX(),
											plate.getPosY()
													- player.getFrameHeight(),
											1.5f, 4, 2);
									plate.clearType();
									itemManager
											.setObstacleAt(plate.getFrame(), plate);
									player.onDropped();
									break;
								case 9:
									emitBounce();
									player.spawn(player.getX(),
											plate.getPosY()
													- player.getFrameHeight(),
											1.0f, 4, 1);
									plate.clearType();
									itemManager
											.setObstacleAt(plate.getFrame(), plate);
									player.onDropped();
									break;
								case 10:
									emitBounce();
									emitAt(plate.getRenderX(),
											plate.getScreenY(), 0.0f,
											itemManager.getBitmapFor(
													plate.getKind(),
													plate.getType()));
									plate.clearType();
									itemManager
											.setObstacleAt(plate.getFrame(), plate);
									// Loses the round with the falling-rabbit effect, roundState
									// 4, unless notDead is set. The clock reset lets render time
									// the first 1000 units of the sequence.
									if (!this.notDead) {
										roundState = 4;
										this.gameClock.reset();
										GameState.instance.state = 4;
										SoundManager.playEffect(21);
										gameOverEffect = new MovingSprite(
												rabbitFallImage, player
												.getX(), player.getY(), 2,
												2, 50, true, 100000, player
												.getSpeedX(),
												GameConfig.fallSpeed);
									}
									break;
								case 11:
									if (!this.notDead) {
										// Spins the player toward the plate's center and sets
										// roundState 3. render shrinks the player until its scale
										// reaches zero and then opens GameOverActivity.
										player.launchSpin(plate.getPosX()
												+ plate.getMargin()
												/ 2.0f, plate.getPosY()
												+ plate.getBodyHeight()
												/ 2.0f);
										roundState = 3;
										this.gameClock.reset();
										GameState.instance.state = 4;
										SoundManager.playEffect(22);
									}
									break;

								default:
									break;
							}
						}
					}
				} else if (!player.isBoostAction()) {
					BounceItem plate = null;
					int plateHit = 0;
					int counter = 0;
					for (Iterator itr = obstacles.iterator(); itr.hasNext();) {
						BounceItem item = (BounceItem) itr.next();
						// A carrot hit clears the item's type before the side collision is
						// checked, so the first match ends the search.
						plateHit = itemManager.checkCarrotHit(item, hitBox);
						if (plateHit != 0) {
							item.clearType();
							item.setFrame(counter);
							plate = item;
							break;
						}
						plateHit = PlateManager.checkCollision(player.getType(),
								item, hitBox);
						if (plateHit != 0) {
							item.setFrame(counter);
							plate = item;
							break;
						}
						counter++;
					}
					if (plateHit != 0) {
						player.setAction(plateHit);
						if (plateHit == 6) {
							player.spawn(player.getX(), player.getY(), 3.1f, 4, 0);
							itemManager.setObstacleAt(plate.getFrame(), plate);
							nextMark = plate.getBaseLane() + 50;
							player.onDropped();
						} else if (plateHit == 4) {
							takeDamage();
						} else if (plateHit == 11) {
							if (!this.notDead) {
								player.launchSpin(plate.getPosX() + plate.getMargin()
										/ 2.0f, plate.getPosY() + plate.getBodyHeight()
										/ 2.0f);
								roundState = 3;
								this.gameClock.reset();
								GameState.instance.state = 4;
								SoundManager.playEffect(22);
							}
						} else if (plateHit == 5) {
							int actionKind = plate.getKind();
							if (actionKind != 31) {
								emitAt(plate.getRenderX(), plate.getScreenY(),
										plate.getSpeedX(), itemManager.getBitmapFor(
												actionKind, plate.getType()));
							}
							if (actionKind != 26 && actionKind != 25
									&& actionKind != 29 && actionKind != 30
									&& actionKind != 27 && actionKind != 28) {
								plate.clearType();
								plate.setBodyHeight(plateHeight);
								plate.setMargin(plateWidth);
								itemManager.setObstacleAt(plate.getFrame(), plate);
							} else {
								itemManager.removeObstacleAt(plate.getFrame());
							}
							player.spawn(player.getX(), player.getY()
									- player.getFrameHeight(), 1.0f, 4, 0);
							player.onDropped();
						}
					}
				}
			}

			// Special players rotate by spinSpeed per clock unit since the combo clock started,
			// wrapping to 0 at 360.
			if (player.isSpecial()) {
				spinAngle = spinSpeed
						* ((float) (gameClock.getTotal() - comboStartTime));
				if (spinAngle >= 360.0f) {
					spinAngle = 0.0f;
				}
			} else {
				spinAngle = 0.0f;
			}
			// 背景移动的处理
			if (deltaXAxis != 0.0f) {
				// 背景移动
				background.scroll(deltaXAxis);

				// A reversed foreground is switched back only inside rows 47–80, 147–170 or
				// 237–260 of rowIndex.
				if (foreground.isReversed()) {
					if (rowIndex > 46 && rowIndex <= 80) {
						foreground.setReversed(false);
					} else if (rowIndex > 146 && rowIndex <= 170) {
						foreground.setReversed(false);
					} else if (rowIndex > 236 && rowIndex <= 260) {
						foreground.setReversed(false);
					}
				}

				foreground.update(deltaXAxis);

				try {
					// A finished background is pinned at offset 0 and stopped once. While it is
					// still running and has scrolled past 0, a single BackgroundUpdater thread is
					// started.
					if (background.isFinished()) {
						if (background.getOffsetY() >= 0.0F) {
							if (background.isScrolling()) {
								background.setOffsetY(0.0F);
								background.stopScrolling();// 停止移动
							}
						}
					} else if (background.getOffsetY() > 0.0F && !updatingBackground) {
						updatingBackground = true;
						new BackgroundUpdater(GamePlayScreen.this).start();
					}
				} catch (Exception e) {
					Log.e("eeeeeeeeeeeeeeeee", "======eeeeeeeeeeeeeeee=====");
				}
			}

			// Below the death line, notDead respawns the player at the bottom. Otherwise all
			// plates, movers, bullets and score markers are cleared, distance goes back to zero,
			// and the game-over fall starts.
			if (player.getY() > deathLineY) {
				if (this.notDead) {
					player.spawn(player.getX(),
							screenHeight - player.getFrameHeight(), 1.0F, 4, 0);
					player.onDropped();
				} else {
					itemManager.clearAll();
					obstacleManager.clearItems();
					bulletManager.clear();
					scores = null;
					player.setY(0.0f);
					gameClock.reset();
					foreground.setSpeed(GameConfig.gravity);
					distance = 0.0f;
					startGameOver();
				}
			}
			scrollPosition += deltaXAxis;

			// New content is made only while scrolling upward. Rows up to 60 use itemManager
			// plates, and rows 61–90, 151–180 and 241–270 use obstacleManager floors. Every other
			// range resets the bounce mode and uses plates again. For example, rowIndex 100 fails
			// both outer tests and reaches the last else.
			if (deltaXAxis > 0.0F) {
				if (rowIndex <= 60) {
					scrollPosition = itemManager
								.updateHeight(nextMark, scrollPosition,
										player.isBoostAction());

				} else if (rowIndex > 60 && rowIndex <= 90) {// 兔子
					scrollPosition = obstacleManager.generateFloors(rowIndex,
							scrollPosition);
				} else if (rowIndex <= 90 || rowIndex > 150) {
					if (rowIndex > 150 && rowIndex <= 180) {// 兔子
						scrollPosition = obstacleManager.generateFloors(
								rowIndex, scrollPosition);

					} else if (rowIndex <= 180 || rowIndex > 240) {
						if (rowIndex > 240 && rowIndex <= 270) {// 兔子
								scrollPosition = obstacleManager.generateFloors(
										rowIndex, scrollPosition);
						}else {

							// 树啊
							player.setBounceMode(0);
							scrollPosition = itemManager.updateHeight(
									nextMark, scrollPosition,
									player.isBoostAction());
						}
					} else {
						// 树啊
						player.setBounceMode(0);
						scrollPosition = itemManager.updateHeight(nextMark,
								scrollPosition, player.isBoostAction());
					}
				} else {
					// 树啊
					player.setBounceMode(0);
					scrollPosition = itemManager.updateHeight(nextMark,
							scrollPosition, player.isBoostAction());
				}
			}
			heightOffset = distance / pixelsPerRow + heightBase;// 高度倍数

			// maxHeight only grows, and is stored as the whole-row part of heightOffset.
			if (maxHeight < heightOffset) {
				this.maxHeight = (int) heightOffset;
			}

		} else if (GameState.instance.state == 1) {
			// The first ready frame plays the start sound and drops the player onto the centered
			// starting plate with power 5.
			if (readyShown == false) {
				SoundManager.playEffect(2);
				readyShown = true;
				player.spawn(Dimens.screenWidth / 2
						- plateImage.getWidth() / 2, Dimens.screenHeight
						- (GameConfig.tileSize) * 2 - plateHeight
						- player.getFrameHeight() + 3.8999999F * Dimens.scale, 5.0f,
						2, 0);
				player.onDropped();
			}
			player.update(frameTime);

			float deltaXAxis = Math.round(1000.0F * (player.getLastDeltaY() - player.getDeltaY())) / 1000.0F;
			foreground.update(deltaXAxis);
			farBackground.scroll(deltaXAxis);
			itemManager.updatePlates(deltaXAxis, frameTime);
			// Play begins once the player starts falling. The last plate's y becomes the
			// generator's scroll position and the clock restarts.
			if (player.getVelocityY() > 0.0F) {
				BounceItem plate = (BounceItem) itemManager.getPlates().get(
						itemManager.getPlates().size() - 1);
				scrollPosition = plate.getPosY();

				gameClock.reset();
				GameState.instance.state = 2;
			}
		}

	}

	/**
	 * Starts a fresh round. It rebuilds the sprite pools, plates, floors and backgrounds, clears
	 * the player's motion and effects, and zeroes combos, heights and timers. It reloads the score
	 * table, messages the countdown handler, and sets the global state to 1. The managers, player
	 * and backgrounds have to exist already.
	 */
	public final void reset(Context context) {
		gameOverEffect = null;
		explosions = null;
		explosions = new ArrayList();
		scorePopups = null;
		scorePopups = new ArrayList();
		mainEmitter = null;
		mainEmitter = new RotatingSprite();
		mainEmitter.setRotationSpeed(spinSpeed);
		mainEmitter.setGravity(GameConfig.gravityAccel / 1000.0F);
		emitters = null;
		emitters = new RotatingSprite[3];
		RotatingSprite firstEmitter = new RotatingSprite();
		firstEmitter.setRotationSpeed(spinSpeed);
		firstEmitter.setGravity(GameConfig.gravityAccel / 1000.0F);
		emitters[0] = firstEmitter;
		RotatingSprite secondEmitter = new RotatingSprite();
		secondEmitter.setRotationSpeed(spinSpeed);
		secondEmitter.setGravity(GameConfig.gravityAccel / 1000.0F);
		emitters[1] = secondEmitter;
		RotatingSprite thirdEmitter = new RotatingSprite();
		thirdEmitter.setRotationSpeed(spinSpeed);
		thirdEmitter.setGravity(GameConfig.gravityAccel / 1000.0F);
		emitters[2] = thirdEmitter;
		secondaryEmitter = null;
		secondaryEmitter = new RotatingSprite();
		itemManager.clearAll();
		// Builds the starting plates over eight screen heights.
		itemManager.buildInitial(Dimens.screenHeight * 8);
		bulletManager.clear();
		obstacleManager.reset();
		matrix = null;
		matrix = new Matrix();
		foreground.setBitmap(GameAssets.instance.loadBitmap("foreground1.png", 1));
		foreground.setY(-Dimens.screenHeight);
		foreground.setSpeed(GameConfig.scrollSpeed);
		foreground.setReversed(true);
		farBackground.setOffsetY(-Dimens.screenHeight);
		background.setFirstBitmap(GameAssets.instance.loadBitmap("background1.jpg", 1));
		background.setSecondBitmap(GameAssets.instance.loadBitmap("background2.jpg", 1));
		background.resetScroll();
		// The main background starts two screens above and the far background one screen above.
		background.setOffsetY(-Dimens.screenHeight * 2);
		updatingBackground = false;
		player.setBounceMode(0);
		player.resetMotion();
		player.resetEffects();
		player.resetStatus();
		bonusCount = 0;
		comboCount = 0;
		heightBase = 0;
		maxHeight = 0;
		heightOffset = 0.0F;
		driftTime = 0.0F;
		spinAngle = 0.0F;
		comboStartTime = 0L;
		roundState = 1;
		distance = 0.0F;
		newRecordTimer = 0L;
		scores = null;
		// 读取排行榜
		ScoreStore store = new ScoreStore(context, "funnybounce");
		store.open();
		scores = store.getTopScores();
		store.close();
		// Assumes the table has at least one entry. Its score, or 0 if the entry is empty, is the
		// record to beat.
		highScore = scores[0][1] == null ? 0 : Integer.parseInt(scores[0][1]);
		scoreLayout = new int[scores.length][3];
		for (int i = 0; i < scores.length; i++) {
			if (scores[i][1] != null) {
				// Each non-null score becomes a height row, and its name is right-aligned with a
				// one-pixel margin. Rows for empty entries keep zeros.
				scoreLayout[i][0] = Integer.parseInt(scores[i][1]);
				scoreLayout[i][1] = (int) (Dimens.screenWidth
						- textPaint.measureText(scores[i][0]) - 1.0F);
				scoreLayout[i][2] = 0;
			}
		}
		playerName = scores[0][0];
		countdownHandler.sendMessage(new Message());
		nextMark = 0;
		deathLineY = (int) (screenHeight - player.getFrameHeight() / 2.0F - 10.0F);
		scoreCounter = 0;
		GameState.instance.state = 1;
		readyShown = false;
		jumpPending = false;
		GameState.instance.setStartTime(System.currentTimeMillis());
	}

	/**
	 * Draws one frame unless the game is paused. Scenery, plates, bullets and floors are drawn
	 * first, then the overlay. The player and effects depend on the state. In state 4 this method
	 * also advances the emitters, player and falling effect, since update does not move the world
	 * then. Any exception is printed and the rest of the frame is skipped.
	 */
	public final void render(Canvas canvas) {
		if (GameState.instance.isPaused()) {
			return;
		}
		try {
			// Scenery is drawn only while the main background's offset is above the bottom of the
			// screen.
			if (background.getOffsetY() < screenHeight) {
				background.draw(canvas);
				foreground.draw(canvas);
			}
			itemManager.draw(canvas);
			bulletManager.draw(canvas);
			obstacleManager.draw(canvas);
			canvas.drawBitmap(titleBackground, 0.0F, 0.0F, null);
			if (GameState.instance.state == 4) {
				drawScoreLabels(canvas);
				float deltaXAxis = Math.round(1000.0F * (player.getLastDeltaY() - player.getDeltaY())) / 1000.0F;
				for (RotatingSprite emitter : emitters) {
					emitter.update(deltaXAxis, frameTime);
				}
				mainEmitter.update(deltaXAxis, frameTime);
				// The falling-rabbit effect follows the player for 1000 clock units and then hands
				// over to roundState 2.
				if (roundState == 4) {
					if (gameClock.getTotal() > 1000L) {
						roundState = 2;
					}
					gameOverEffect.update(true);
					gameOverEffect.setY(player.getY());
					gameOverEffect.setX(player.getX());
					gameOverEffect.draw(canvas);
				} else if (roundState == 3) {
					player.update(frameTime);
					player.drawSpin(canvas);
					// Once the spin has shrunk the player to nothing, the global state is set to
					// -1, which update turns into -3. GameOverActivity is started with the best
					// height.
					if (player.getSpinScale() <= 0.0F) {
						GameState.instance.state = -1;
						Intent intent = new Intent(activity, GameOverActivity.class);
						intent.putExtra("score", maxHeight);
						activity.startActivityForResult(intent, 3);
					}
				} else {
					if (roundState == 2) {
						// When the player drops past the death line, the round's content is
						// cleared. The player is placed at the screen bottom and the clock
						// restarts for the final drift, roundState 1.
						if (player.getY() > deathLineY) {
							itemManager.clearAll();
							obstacleManager.clearItems();
							bulletManager.clear();
							scores = null;
							roundState = 1;
							foreground.setSpeed(GameConfig.gravity);
							player.setY((float) GameConfig.screenHeight);
							gameClock.reset();
						}
					} else if (gameClock.getTotal() < 1000L) {
						if (gameOverEffect != null && gameOverEffect.getTicksPerFrame() != 3) {
							gameOverEffect.fastForward();
						}
						player.setBounceMode(1);
						distance += deltaXAxis;
					} else if (player.getBounceMode() == 1) {
						player.setBounceMode(0);
						foreground.setReversed(false);
					}
					background.scroll(deltaXAxis);
					// The background is not scrolled more than two screen heights above its
					// origin.
					if (background.getOffsetY() < Dimens.screenHeight * -2) {
						background.setOffsetY(Dimens.screenHeight * -2);
					}
					foreground.update(deltaXAxis);
					if (gameOverEffect != null) {
						// The game ends when the falling effect passes the death line. Until then
						// it keeps following the player and is drawn with the game-over banner.
						if (gameOverEffect.getY() > deathLineY) {
							GameState.instance.state = -1;
							Intent intent = new Intent(activity, GameOverActivity.class);
							intent.putExtra("score", maxHeight);
							activity.startActivityForResult(intent, 3);
						} else {
							gameOverEffect.update(true);
							gameOverEffect.setY(player.getY());
							gameOverEffect.setX(player.getX());
						}
					}
					player.update(frameTime);
					if (gameOverEffect != null && gameOverEffect.getY() < deathLineY) {
						gameOverEffect.draw(canvas);
						canvas.drawBitmap(gameOverImage,
								(Dimens.screenWidth - gameOverImage.getWidth()) / 2,
								(Dimens.screenHeight - gameOverImage.getHeight()) / 2, null);
					}
				}
				mainEmitter.draw(canvas);
			} else {
				if (GameState.instance.state == 1) {
					canvas.drawBitmap(readyGoImage,
							(Dimens.screenWidth - readyGoImage.getWidth()) / 2,
							(Dimens.screenHeight - readyGoImage.getHeight()) / 2, null);
				} else if (GameState.instance.state == 2) {
					drawScoreLabels(canvas);
					// The index steps back after a removal so that the next explosion is not
					// skipped.
					for (int i = 0; i < explosions.size(); i++) {
						MovingSprite explosion = (MovingSprite) explosions.get(i);
						explosion.update(false);
						explosion.draw(canvas);
						if (explosion.isFinished()) {
							explosions.remove(i--);
						}
					}
					// Iterates over a copy of the popups, and one popup that fails to draw does
					// not stop the rest.
					for (FadeSprite popup : new ArrayList<FadeSprite>(scorePopups)) {
						try {
							popup.draw(canvas, grassImage, spritePaint);
						} catch (Exception e) {
						}
					}
					// 打破纪录提示
					if (highScore > 0 && maxHeight > highScore && newRecordTimer < 2000L) {
						newRecordTimer += frameTime;
						canvas.drawBitmap(newRecordImage,
								Dimens.screenWidth / 2 - newRecordImage.getWidth() / 2,
								Dimens.screenHeight / 2 - 150.0F * Dimens.density, null);
						if (newRecordTimer < 300L) {
							SoundManager.playEffect(6);
						}
					}
					mainEmitter.draw(canvas);
				}
				// Drawing priority runs: touched pose, rotated pose, launched pose, then plain. A
				// pending respawn point is used for only one frame and then cleared.
				if (touchActive) {
					if (touchElapsed > 300L) {
						touchActive = false;
						player.endTouch();
						touchElapsed = 0L;
					} else {
						touchElapsed += frameTime;
					}
					if (jumpPending) {
						jumpPending = false;
						player.drawTouchedAt(canvas, spritePaint, jumpX, jumpY);
					} else {
						player.drawTouched(canvas, spritePaint);
					}
				} else if (spinAngle > 0.0F) {
					if (jumpPending) {
						jumpPending = false;
						player.drawRotatedAt(canvas, matrix, spinAngle, spritePaint, jumpX, jumpY);
					} else {
						player.drawRotated(canvas, matrix, spinAngle, spritePaint);
					}
				} else if (player.isLaunched()) {
					player.drawLaunched(canvas, spritePaint);
				} else if (jumpPending) {
					jumpPending = false;
					player.drawAt(canvas, spritePaint, jumpX, jumpY);
				} else {
					player.draw(canvas, spritePaint);
				}
			}
			// 连击数字
			if (comboCount > 3) {
				float x = player.getX();
				float y = player.getY();
				switch (comboCount) {
					case 0:
						canvas.drawBitmap(digit0Image, x, y, null);
						break;
					case 1:
						canvas.drawBitmap(digit1Image, x, y, null);
						break;
					case 2:
						canvas.drawBitmap(digit2Image, x, y, null);
						break;
					case 3:
						canvas.drawBitmap(digit3Image, x, y, null);
						break;
					case 4:
						canvas.drawBitmap(digit4Image, x, y, null);
						break;
					case 5:
						canvas.drawBitmap(digit5Image, x, y, null);
						break;
					case 6:
						canvas.drawBitmap(digit6Image, x, y, null);
						break;
					case 7:
						canvas.drawBitmap(digit7Image, x, y, null);
						break;
					case 8:
						canvas.drawBitmap(digit8Image, x, y, null);
						break;
					case 9:
						canvas.drawBitmap(digit9Image, x, y, null);
						break;
					default:
						break;
				}
				canvas.drawBitmap(plusImage, player.getX() - plusImage.getWidth(),
						player.getY(), null);
			}
			secondaryEmitter.draw(canvas);
			for (RotatingSprite emitter : emitters) {
				emitter.draw(canvas);
			}
			// The best height in rows is the score shown at the top left.
			canvas.drawText(String.valueOf(maxHeight), 2.0F, scoreLineHeight, scorePaint);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public final void bindViews(TextView statusText, ImageView statusImage) {
		this.statusText = statusText;
		// Copies the score paint's settings into the status text.
		this.statusText.getPaint().set(scorePaint);

		this.statusImage = statusImage;
	}
	TextView statusText;
	ImageView statusImage;

	/**
	 * Clears the flag so that update may start another background updater.
	 */
	final void postBackgroundUpdate() {
		updatingBackground = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (player == null) {
			return;
		}
		if (player.getY() < deathLineY) {
			rawTilt = 0.0F;
			targetTilt = 0.0F;

			if (Math.abs(event.values[0] / 10.0F) > 0.022222223F) {
				rawTilt = event.values[0] / 10.0F;
				targetTilt = 2.88F * (Dimens.screenWidth / 1.0f) * rawTilt;

			}
			if (targetTilt < -maxTilt) {
				targetTilt = -maxTilt;
			}
			if (targetTilt > maxTilt) {
				targetTilt = maxTilt;
			}

			smoothedTilt += (targetTilt - smoothedTilt)
					/ (2.0f - Math.abs(lastRawTilt));

			player.setSpeedX(smoothedTilt);
			lastRawTilt = rawTilt;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN
				|| GameState.instance.state != 2) {
			// 如果不是按下事件或当前游戏状态不是进行中，则直接返回
			return super.onTouchEvent(event);
		}
		if (this.notDead) {
			if (event.getY() < Dimens.screenHeight / 8) {
				player.spawn(player.getX(), GameConfig.screenHeight,
						1.0F, 4, 0);
				player.onDropped();
			} else if (event.getY() > Dimens.screenHeight * 7 / 8) {
				player.setFrozen(!player.isFrozen() ? true : false);
			} else if (!player.isLaunched() && player.getType() != 3) {
				touchActive = true;
				touchElapsed = 0L;
				bulletManager.spawn(player.getX() + player.getFrameWidth()
						/ 2.0F, player.getY() + player.getFrameHeight()
						/ 2.0F, event.getX(), event.getY());
				SoundManager.playEffect(20);
			}
		} else if (!player.isLaunched() && player.getType() != 3) {
			touchActive = true;
			touchElapsed = 0L;
			bulletManager.spawn(
					player.getX() + player.getFrameWidth()
							/ 2.0F,
					player.getY() + player.getFrameHeight()
							/ 2.0F,
					event.getX(), event.getY());
			SoundManager
					.playEffect(20);
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		gameThread = new GameLoop(this);// 逻辑

		gameThread.setFps(GameConfig.fps);
		gameThread.setRunning(true);
		gameThread.start();

		renderThread = new RenderThread(holder, this);//渲染
		renderThread.setFps(GameConfig.fps);
		renderThread.setRunning(true);
		renderThread.start();
	}

	/**
	 * Makes sure the ready sound and starting drop run only once per round; reset sets it back to
	 * false.
	 */
	private boolean readyShown;
	private RenderThread renderThread;
	private GameLoop gameThread;


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		while (retry) {
			try {
				gameThread.setRunning(false);
				gameThread = null;
				renderThread.setRunning(false);
				renderThread = null;
				retry = false;
			} catch (Exception e) {
			}
		}

	}

}
