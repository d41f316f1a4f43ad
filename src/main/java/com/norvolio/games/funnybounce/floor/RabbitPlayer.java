/*
 * Keeps the player rabbit's sprites, motion and power-up state, and draws it in several poses. The
 * constructor cuts every frame out of sprite sheets shrunk to 0.78 and builds mirrored copies.
 * spawn, land, launchSpin and the start...Mode methods then set position, vertical speed, mode and
 * power-up type. Each tick, update moves the rabbit by speedX and speedY over the elapsed
 * milliseconds, applies gravity, runs the power-up timer and blink, and reports expiry. The draw
 * methods read the same fields (speedY and speedX signs, type, phase, alpha, c_matrix) to pick
 * frames and overlays, and getHitBox derives the collision box from them, including staticY that
 * update records before moving.
 */
package com.norvolio.games.funnybounce.floor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.norvolio.common.Dimens;
import com.norvolio.games.funnybounce.GameAssets;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.SoundManager;
import com.norvolio.games.funnybounce.anim.OscillatingCounter;

public final class RabbitPlayer
{
    /**
     * Size factor for the spin animation: launchSpin sets it to 1 and update shrinks it toward and
     * past zero.
     */
    private float spinScale;
    /**
     * Spin rotation in degrees, accumulated in update and wrapped once it passes 360.
     */
    private float spinAngle;
    /**
     * Horizontal distance added per update during a spin, one tenth of the way to the spin target.
     */
    private float spinStepX;
    /**
     * Candidate Y for this update, before the bounce-mode and limit checks decide the real move.
     */
    private float targetY;
    /**
     * Unclamped vertical move of the last update, computed from speedY and the frame time.
     */
    private float deltaY;
    /**
     * Vertical move actually applied in the last update, which can be smaller than deltaY at a
     * limit or zero under bounce modes.
     */
    private float appliedDeltaY;
    /**
     * Units per second: update moves baseY by speedY * milliseconds / 1000.
     */
    private float speedY;            // negative while rising
    /**
     * Read by update only while falling: 1 stops the fall at GameConfig.screenHeight, 2 holds
     * baseY still, other values move freely.
     */
    private int bounceMode;
    /**
     * Vertical distance added per update during a spin, one tenth of the way to the spin target.
     */
    private float spinStepY;
    private int jetFrame;
    /**
     * Set by drawBodyAt's pose choice and read later in the same call to place the headpiece.
     */
    private float headOffsetX;
    /**
     * Values handled here: 1 and 2 start through spawn with their own durations; 3, 5, 6 and 7
     * start through startBalloonMode, startBiggerMode, startShoeMode and startParachuteMode; 0
     * means none.
     */
    private int type;                // active power-up type
    private int expiredType;         // power-up type that ran out last
    /**
     * Code stored by setAction and tested only by isBouncing and isBoostAction.
     */
    private int action = 0;
    /**
     * True only for a jump spawned with speed factor 2.5; land clears it.
     */
    private boolean special = false;
    /**
     * 2 after land, 4 after endTouch or startBalloonMode, otherwise the value passed to spawn;
     * getHitBox chooses its box from it.
     */
    private int mode = 0;
    /**
     * Milliseconds since the power-up started, compared with duration in update.
     */
    private int elapsedTime = 0;
    private int duration = 0;
    /**
     * spawn sets it to -1, so the first update brings it to 0.
     */
    private int phase = 1;           // 0 standing, 1 first jump frame, higher later jump frames
    /**
     * Once it passes 8, a draw method that animates toggles animFrame and resets it.
     */
    private int frame_mode = 0;      // ticks since the last animation frame toggle
    /**
     * Alternates the high tail frame on every drawLaunched call during a fast rise.
     */
    private boolean tailFlip = true;
    /**
     * Index 0 or 1 into the two-frame arrays (balloon rabbit, shoe frames).
     */
    private int animFrame = 0;
    private float speedX = 0.0F;     // negative while facing left
    /**
     * Set by land and cleared by spawn; while set, fast-rising updates call onTouchDown.
     */
    private boolean landed = false;
    /**
     * After land, update applies banded gravity; spawn clears it, so a fresh jump uses plain
     * gravity.
     */
    private boolean airborne = false;
    /**
     * Limits sound 3 in onTouchDown to once per rise; cleared when the rabbit falls and on spawn.
     */
    private boolean soundPlayed = false;
    /**
     * Added to speedY per millisecond of frame time.
     */
    private float gravity = GameConfig.gravityAccel / 1000.0F;
    private float braceOffsetY = 0.0F;
    /**
     * Effect id played by onDropped when the rabbit is not rising fast, chosen in spawn.
     */
    private int sound_type = 0;
    /**
     * Blink state for power-up overlays: direction of the alpha step (-1, 0 or 1), its size per
     * update, the tint added to colours, and the overlay alpha itself.
     */
    private int alphaSign = 0;
    private float alphaIncr = 0.0F;
    private float colorMatrixVal = 0.0F;
    private int alpha = 0;
    /**
     * While true, update runs the spin branch instead of the timer and physics.
     */
    private boolean inSpin = false;
    /**
     * While true, update zeroes speedY at the start of every vertical step.
     */
    private boolean frozen = false;
    private float headOffsetY = 0.0F;
    private Activity activity;
    /**
     * Holds the mirror transform at construction and the spin transform once update has run a
     * spin; drawSpin draws through it.
     */
    private Matrix matrix;
    /**
     * Blink tint rebuilt by update and applied to overlays through ColorMatrixColorFilter.
     */
    private ColorMatrix c_matrix;
    /**
     * Width of one frame, which is half of a two-frame sheet; halved again to find the frame
     * centre.
     */
    private int halfFrameWidth;
    private int frameHeight;
    private Bitmap jumpUpLeft;
    private Bitmap jumpUpRight;
    private Bitmap jumpUpLeftFlip;
    private Bitmap jumpUpRightFlip;
    private Bitmap standFrame;
    private Bitmap standFrameFlip;
    private Bitmap jumpDownLeft;
    private Bitmap jumpDownRight;
    private Bitmap jumpDownLeftFlip;
    private Bitmap jumpDownRightFlip;
    private float shootOffsetY;
    private Bitmap shootPose;
    private Bitmap laughEat;
    private Bitmap tailHighLeft;
    private Bitmap tailHighRight;
    private Bitmap fallEatLeft;
    private Bitmap fallEatRight;
    private Bitmap fallEatLeftScaled;
    private Bitmap fallEatRightScaled;
    private Bitmap tailCommon;
    private Bitmap[] jetFrames;
    private Bitmap[] jetFramesFlip;
    private Bitmap[] jetAfter;
    /**
     * Jet sheet height and quarter width, used as the jet's pivot and centring size in
     * drawRotated.
     */
    private float jetFrameHeight;
    private float jetFrameWidth;
    /**
     * Widths of the mirrored jet frames, one per frame.
     */
    private int[] jetFrameWidths;
    private Bitmap jetBraces;
    private Bitmap jetBracesFlip;
    private Bitmap headpiece;
    private Bitmap headpieceFlip;
    private float headWidth;
    private float headHeight;
    private Bitmap headpieceBack;
    private Bitmap balloon;
    private Bitmap parachute;
    private Bitmap[] shoeUpFrames;
    private Bitmap[] shoeDownFrames;
    private float shoeUpWidth;
    private float shoeUpHeight;
    private float shoeDownWidth;
    private float shoeDownHeight;
    private Bitmap[] balloonRabbit;
    /**
     * Top-left X of the current frame; public as well as readable through getX.
     */
    public float baseX;
    private float baseY;
    /**
     * getHitBox returns a Y at this position and one at baseY, so callers see both the old and new
     * vertical position.
     */
    private float staticY;           // Y at the start of the current update
    /**
     * Horizontal wrap: a leftward move past wrapLeftLimit jumps to wrapLeftTarget, a rightward
     * move past wrapRightLimit jumps to wrapRightTarget.
     */
    private float wrapLeftLimit;
    private float wrapLeftTarget;
    private float wrapRightLimit;
    private float wrapRightTarget;
    /**
     * Base launch speed; spawn multiplies it by the speed factor and negates it.
     */
    private float defaultSpeedY;
    private float thirdSpeedY;
    private float fastRiseSpeedY;
    private float maxRiseSpeedY;
    private float laughSpeedY;
    private float tailSpeedY;
    private float clampSpeedY;
    private float midRiseSpeedY;
    private float springReboundY;
    private float normalReboundY;
    private float springSpeedY;
    private float balloonSpeedY;
    /**
     * Counter over jet frame indices whose getLevel() picks the frame in every jet draw.
     */
    private OscillatingCounter jetFrameCounter;
    private float jetOffsetX;
    private float jetFlipOffsetX;
    private float jetOffsetY;
    private float braceOffsetX;
    private float braceFlipOffsetX;
    private float balloonOffsetX;
    private float balloonOffsetY;

    private RabbitPlayer(Activity activity)
    {
        this.activity = activity;
        
        // horizontal flip
        matrix = new Matrix();
        // A scale of -1 on X mirrors a bitmap; every ...Flip bitmap below is built through this
        // matrix before update reuses it for spins.
        matrix.setScale(-1.0F, 1.0F);
        c_matrix = new ColorMatrix();

        // Each two-frame sheet is shrunk to 0.78 of its loaded size, split at half its width, and
        // each half also gets a mirrored copy; the loaded and scaled sheets are recycled once the
        // frames have been taken from them.
        Bitmap loaded = GameAssets.instance.loadBitmap("rabbit_jump_up.png", 2);
        Bitmap scaled = Bitmap.createScaledBitmap(loaded, (int)(0.78F * loaded.getWidth()), (int)(0.78F * loaded.getHeight()), false);
        // halfFrameWidth and frameHeight come from this sheet and serve as the frame size for
        // centring overlays and as rotation pivots in every pose.
        halfFrameWidth = scaled.getWidth() / 2;
        frameHeight = scaled.getHeight();
        jumpUpLeft = Bitmap.createBitmap(scaled, 0, 0, halfFrameWidth, frameHeight, null, false);
        jumpUpRight = Bitmap.createBitmap(scaled, halfFrameWidth, 0, halfFrameWidth, frameHeight, null, false);
        jumpUpLeftFlip = Bitmap.createBitmap(scaled, 0, 0, halfFrameWidth, frameHeight, matrix, false);
        jumpUpRightFlip = Bitmap.createBitmap(scaled, halfFrameWidth, 0, halfFrameWidth, frameHeight, matrix, false);
        scaled.recycle();
        loaded.recycle();
        
        loaded = GameAssets.instance.loadBitmap("stand.png", 2);
        standFrame = Bitmap.createScaledBitmap(loaded, (int)(0.78F * loaded.getWidth()), (int)(0.78F * loaded.getHeight()), false);
        standFrameFlip = Bitmap.createBitmap(standFrame, 0, 0, standFrame.getWidth(), standFrame.getHeight(), matrix, false);
        loaded.recycle();
        
        loaded = GameAssets.instance.loadBitmap("rabbit_jump_down.png", 2);
        scaled = Bitmap.createScaledBitmap(loaded, (int)(0.78F * loaded.getWidth()), (int)(0.78F * loaded.getHeight()), false);
        jumpDownLeft = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth() / 2, scaled.getHeight(), null, false);
        jumpDownRight = Bitmap.createBitmap(scaled, scaled.getWidth() / 2, 0, scaled.getWidth() / 2, scaled.getHeight(), null, false);
        jumpDownLeftFlip = Bitmap.createBitmap(scaled, 0, 0, jumpDownLeft.getWidth(), jumpDownLeft.getHeight(), matrix, false);
        jumpDownRightFlip = Bitmap.createBitmap(scaled, jumpDownLeft.getWidth(), 0, jumpDownLeft.getWidth(), jumpDownLeft.getHeight(), matrix, false);
        scaled.recycle();
        loaded.recycle();
        
        // Downward shift for the body while falling and for headpiece and overlay positions,
        // multiplied by Dimens.scale so it tracks screen density.
        shootOffsetY = 7.0199995F * Dimens.scale;
        shootPose = GameAssets.instance.loadBitmap("rabbit_shoot.png", 2);
        shootPose = Bitmap.createScaledBitmap(shootPose, (int)(0.78F * shootPose.getWidth()), (int)(0.78F * shootPose.getHeight()), false);
        laughEat = GameAssets.instance.loadBitmap("rabbit_laugh_eat.png", 2);
        laughEat = Bitmap.createScaledBitmap(laughEat, (int)(0.78F * laughEat.getWidth()), (int)(0.78F * laughEat.getHeight()), false);
       
        loaded = GameAssets.instance.loadBitmap("tail_high.png", 2);
        scaled = Bitmap.createScaledBitmap(loaded, (int)(0.78F * loaded.getWidth()), (int)(0.78F * loaded.getHeight()), false);
        tailHighLeft = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth() / 2, scaled.getHeight(), null, false);
        tailHighRight = Bitmap.createBitmap(scaled, scaled.getWidth() / 2, 0, scaled.getWidth() / 2, scaled.getHeight(), null, false);
        scaled.recycle();
        loaded.recycle();

        loaded = GameAssets.instance.loadBitmap("rabbit_fall_eat.png", 2);
        scaled = Bitmap.createScaledBitmap(loaded, (int)(0.78F * loaded.getWidth()), (int)(0.78F * loaded.getHeight()), false);
        fallEatLeft = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth() / 2, scaled.getHeight(), null, false);
        fallEatRight = Bitmap.createBitmap(scaled, scaled.getWidth() / 2, 0, scaled.getWidth() / 2, scaled.getHeight(), null, false);
        // Enlarged copies by GameConfig.maxScaleFactor, drawn by drawLaunched for type 5, whose
        // hit box in getHitBox grows by the same factor.
        fallEatLeftScaled = Bitmap.createScaledBitmap(fallEatLeft, (int)(fallEatLeft.getWidth() * GameConfig.maxScaleFactor), (int)(fallEatLeft.getHeight() * GameConfig.maxScaleFactor), false);
        fallEatRightScaled = Bitmap.createScaledBitmap(fallEatRight, (int)(fallEatRight.getWidth() * GameConfig.maxScaleFactor), (int)(fallEatRight.getHeight() * GameConfig.maxScaleFactor), false);
        tailCommon = GameAssets.instance.loadBitmap("tail_common.png", 2);
        scaled.recycle();
        loaded.recycle();
        
        // Four jet frames, their mirrored copies, and four after-frames drawn by drawShootFrame;
        // all are indexed by jetFrameCounter.getLevel().
        jetFrames = new Bitmap[4];
        jetFramesFlip = new Bitmap[4];
        jetAfter = new Bitmap[4];
        
        loaded = GameAssets.instance.loadBitmap("jet.png", 2);
        scaled = Bitmap.createScaledBitmap(loaded, (int)(0.78F * loaded.getWidth()), (int)(0.78F * loaded.getHeight()), false);
        jetFrameHeight = scaled.getHeight();
        jetFrameWidth = scaled.getWidth() / 4;
        // The jet frames are not equal quarters: their left edges and widths come from one of two
        // fixed tables, picked by whether the screen is at most 480 pixels tall, each multiplied
        // by Dimens.assetScale.
        if(Dimens.screenHeight <= 480)
        {
            jetFrames[0] = Bitmap.createBitmap(scaled, (int)(1.56F * Dimens.assetScale), 0, (int)(34.32F * Dimens.assetScale), scaled.getHeight(), null, false);
            jetFrames[1] = Bitmap.createBitmap(scaled, (int)(46.8F * Dimens.assetScale), 0, (int)(36.66F * Dimens.assetScale), scaled.getHeight(), null, false);
            jetFrames[2] = Bitmap.createBitmap(scaled, (int)(95.159996F * Dimens.assetScale), 0, (int)(36.66F * Dimens.assetScale), scaled.getHeight(), null, false);
            jetFrames[3] = Bitmap.createBitmap(scaled, (int)(145.08F * Dimens.assetScale), 0, (int)(35.879997F * Dimens.assetScale), scaled.getHeight(), null, false);
        } else
        {
            jetFrames[0] = Bitmap.createBitmap(scaled, (int)(4.68F * Dimens.assetScale), 0, (int)(49.14F * Dimens.assetScale), scaled.getHeight(), null, false);
            jetFrames[1] = Bitmap.createBitmap(scaled, (int)(70.979996F * Dimens.assetScale), 0, (int)(58.499996F * Dimens.assetScale), scaled.getHeight(), null, false);
            jetFrames[2] = Bitmap.createBitmap(scaled, (int)(143.51999F * Dimens.assetScale), 0, (int)(62.399998F * Dimens.assetScale), scaled.getHeight(), null, false);
            jetFrames[3] = Bitmap.createBitmap(scaled, (int)(218.4F * Dimens.assetScale), 0, (int)(58.499996F * Dimens.assetScale), scaled.getHeight(), null, false);
        }
        // Widths of the mirrored frames, kept so drawBodyAt can place a right-facing jet with its
        // right edge at a fixed offset whatever the frame's width.
        jetFrameWidths = new int[4];
        
        jetFramesFlip[0] = Bitmap.createBitmap(jetFrames[0], 0, 0, jetFrames[0].getWidth(), jetFrames[0].getHeight(), matrix, false);
        jetFramesFlip[1] = Bitmap.createBitmap(jetFrames[1], 0, 0, jetFrames[1].getWidth(), jetFrames[1].getHeight(), matrix, false);
        jetFramesFlip[2] = Bitmap.createBitmap(jetFrames[2], 0, 0, jetFrames[2].getWidth(), jetFrames[2].getHeight(), matrix, false);
        jetFramesFlip[3] = Bitmap.createBitmap(jetFrames[3], 0, 0, jetFrames[3].getWidth(), jetFrames[3].getHeight(), matrix, false);
        
        jetFrameWidths[0] = jetFramesFlip[0].getWidth();
        jetFrameWidths[1] = jetFramesFlip[1].getWidth();
        jetFrameWidths[2] = jetFramesFlip[2].getWidth();
        jetFrameWidths[3] = jetFramesFlip[3].getWidth();
        scaled.recycle();
        loaded.recycle();
        
        loaded = GameAssets.instance.loadBitmap("jetback.png", 2);
        scaled = Bitmap.createScaledBitmap(loaded, (int)(0.78F * loaded.getWidth()), (int)(0.78F * loaded.getHeight()), false);
        // Unlike jet.png, the after-frame sheet is cut into four equal quarters.
        int w4 = scaled.getWidth() / 4;
        jetAfter[0] = Bitmap.createBitmap(scaled, 0, 0, w4, scaled.getHeight(), null, false);
        jetAfter[1] = Bitmap.createBitmap(scaled, w4, 0, w4, scaled.getHeight(), null, false);
        jetAfter[2] = Bitmap.createBitmap(scaled, w4 * 2, 0, w4, scaled.getHeight(), null, false);
        jetAfter[3] = Bitmap.createBitmap(scaled, w4 * 3, 0, w4, scaled.getHeight(), null, false);
        scaled.recycle();
        loaded.recycle();
        
        loaded = GameAssets.instance.loadBitmap("jetbraces.png", 2);
        jetBraces = Bitmap.createScaledBitmap(loaded, (int)(0.78F * loaded.getWidth()), (int)(0.78F * loaded.getHeight()), false);
        jetBracesFlip = Bitmap.createBitmap(jetBraces, 0, 0, jetBraces.getWidth(), jetBraces.getHeight(), matrix, false);
        loaded.recycle();
        
        loaded = GameAssets.instance.loadBitmap("headpiece.png", 2);
        headpiece = Bitmap.createScaledBitmap(loaded, (int)(0.78F * loaded.getWidth()), (int)(0.78F * loaded.getHeight()), false);
        headpieceFlip = Bitmap.createBitmap(headpiece, 0, 0, headpiece.getWidth(), headpiece.getHeight(), matrix, false);
        headWidth = headpiece.getWidth();
        headHeight = headpiece.getHeight();
        loaded.recycle();
        
        loaded = GameAssets.instance.loadBitmap("headpiece_back.png", 2);
        headpieceBack = Bitmap.createScaledBitmap(loaded, (int)(0.78F * loaded.getWidth()), (int)(0.78F * loaded.getHeight()), false);
        loaded.recycle();
        
        loaded = GameAssets.instance.loadBitmap("balloon.png", 2);
        balloon = Bitmap.createScaledBitmap(loaded, (int)(0.78F * loaded.getWidth()), (int)(0.78F * loaded.getHeight()), false);
        loaded.recycle();
       
        parachute = GameAssets.instance.loadBitmap("parachute.png", 2);
        
        // Two-frame shoe sheets; drawLaunched draws the up frames while rising and the down frames
        // while falling for type 6.
        shoeUpFrames = new Bitmap[2];
        shoeDownFrames = new Bitmap[2];
        
        loaded = GameAssets.instance.loadBitmap("absorbershoeup.png", 2);
        scaled = Bitmap.createScaledBitmap(loaded, (int)(0.78F * loaded.getWidth()), (int)(0.78F * loaded.getHeight()), false);
        int shoeUpFrameWidth = scaled.getWidth() / 2;
        shoeUpFrames[0] = Bitmap.createBitmap(scaled, 0, 0, shoeUpFrameWidth, scaled.getHeight(), null, false);
        shoeUpFrames[1] = Bitmap.createBitmap(scaled, shoeUpFrameWidth, 0, shoeUpFrameWidth, scaled.getHeight(), null, false);
        shoeUpWidth = shoeUpFrames[0].getWidth();
        shoeUpHeight = shoeUpFrames[0].getHeight();
        scaled.recycle();
        loaded.recycle();
   
        loaded = GameAssets.instance.loadBitmap("absorbershoedown.png", 2);
        scaled = Bitmap.createScaledBitmap(loaded, (int)(0.78F * loaded.getWidth()), (int)(0.78F * loaded.getHeight()), false);
        int shoeDownFrameWidth = scaled.getWidth() / 2;
        shoeDownFrames[0] = Bitmap.createBitmap(scaled, 0, 0, shoeDownFrameWidth, scaled.getHeight(), null, false);
        shoeDownFrames[1] = Bitmap.createBitmap(scaled, shoeDownFrameWidth, 0, shoeDownFrameWidth, scaled.getHeight(), null, false);
        shoeDownWidth = shoeDownFrames[0].getWidth();
        shoeDownHeight = shoeDownFrames[0].getHeight();
        scaled.recycle();
        loaded.recycle();
        
        // Two balloon poses that drawBodyAt alternates through animFrame while type 3 is active.
        loaded = GameAssets.instance.loadBitmap("rabbit_ballon.png", 2);
        scaled = Bitmap.createScaledBitmap(loaded, (int)(0.78F * loaded.getWidth()), (int)(0.78F * loaded.getHeight()), false);
        int balloonFrameWidth = scaled.getWidth() / 2;
        balloonRabbit = new Bitmap[2];
        balloonRabbit[0] = Bitmap.createBitmap(scaled, 0, 0, balloonFrameWidth, scaled.getHeight(), null, false);
        balloonRabbit[1] = Bitmap.createBitmap(scaled, balloonFrameWidth, 0, balloonFrameWidth, scaled.getHeight(), null, false);
        scaled.recycle();
        loaded.recycle();

        baseX = 0.0F;
        baseY = 0.0F;
        staticY = 0.0F;
        // Moving left past -39 jumps to near the right edge, moving right past screenWidth - 15.6
        // jumps to -39; these four values are not multiplied by Dimens.scale.
        wrapLeftLimit = -39.0F;
        wrapLeftTarget = Dimens.screenWidth - 14.039999F;
        wrapRightLimit = Dimens.screenWidth - 15.599999F;
        wrapRightTarget = -39.0F;
        // All vertical constants are multiples of d = defaultSpeedY: third = d/3, fastRise =
        // -1.22d, clamp = -0.813d, tail = -2.5d, laugh = -3d, midRise = -6d, springRebound = -9d,
        // maxRise = -10d, normalRebound = -0.244d, springSpeed = -0.2684d. With positive gravity
        // that orders them maxRise < springRebound < midRise < laugh < tail < fastRise < clamp < 0
        // < third, and update, clampVelocity and the draw methods test speedY against these bands.
        defaultSpeedY = 604.0F * gravity;
        thirdSpeedY = defaultSpeedY / 3.0F;
        fastRiseSpeedY = 1.22F * -defaultSpeedY;
        maxRiseSpeedY = 10.0F * -defaultSpeedY;
        laughSpeedY = 0.3F * maxRiseSpeedY;
        tailSpeedY = 0.25F * maxRiseSpeedY;
        clampSpeedY = 2.0F * fastRiseSpeedY / 3.0F;
        midRiseSpeedY = 0.6F * maxRiseSpeedY;
        springReboundY = 0.9F * maxRiseSpeedY;
        normalReboundY = 0.2F * fastRiseSpeedY;
        springSpeedY = 0.22F * fastRiseSpeedY;
        balloonSpeedY = -GameConfig.balloonSpeed;
        // Built with the last index of jetFrames; update increments it while type is 2 and spawn
        // resets it when a type 2 power-up starts.
        jetFrameCounter = new OscillatingCounter(jetFrames.length - 1, 0, false);
        
        // Overlay offsets from the frame's top-left, scaled by density: the braces sit 9 units
        // right of and 18 units below the jet, and the balloon is raised by its own height minus
        // 16, so its bottom edge lands 16 scaled units below the frame's top.
        jetOffsetX = 24.0F * Dimens.scale;
        jetFlipOffsetX = 26.0F * Dimens.scale;
        jetOffsetY = -8.0F * Dimens.scale;
        braceOffsetX = jetOffsetX + 9.0F * Dimens.scale;
        braceFlipOffsetX = 12.0F * Dimens.scale;
        braceOffsetY = jetOffsetY + 18.0F * Dimens.scale;
        balloonOffsetX = -28.0F * Dimens.scale;
        balloonOffsetY = balloon.getHeight() - 16.0F * Dimens.scale;
    }

    /**
     * Public entry point; all loading and setup happen in the private constructor.
     */
    public RabbitPlayer(Activity activity, byte variant)
    {
        this(activity);
    }

    /**
     * Switches to the standing pose (phase 0) and plays effect 17 every time; sound 3 plays only
     * once while soundPlayed is clear, and update clears it as soon as the rabbit falls.
     */
    private void onTouchDown()
    {
        phase = 0;
        SoundManager.playEffect(17);
        if(airborne && !soundPlayed)
        {
            soundPlayed = true;
            SoundManager.playSound(3);
        }
    }
    
    /**
     * Draws the body rotated by angle degrees about its frame centre, with the jet behind it (type
     * 2) or the headpiece back in front (type 1). Each overlay is rotated about its own centre and
     * placed on a circle of radius 10 scaled units around the body centre, at radius*sin(angle)
     * across and -radius*cos(angle) down: at 0 degrees it sits 10 units above the centre, at 90
     * degrees 10 units to the right.
     */
    private void drawRotated(Canvas canvas, Matrix matrix1, float angle, Paint paint, float x_pos, float y_pos)
    {
        if(type == 2)
        {
            float radius = 10.0F * Dimens.scale;
            matrix1.reset();
            matrix1.postRotate(angle, jetFrameWidth / 2.0F, jetFrameHeight / 2.0F);
            matrix1.postTranslate((float)(halfFrameWidth / 2 + x_pos + radius * Math.sin(Math.PI * angle / 180.0) - jetFrameWidth / 2.0F),
                    (float)(frameHeight / 2 + y_pos - radius * Math.cos(Math.PI * angle / 180.0) - jetFrameHeight / 2.0F));
            // frame_mode is counted up in update, so the two-frame animation swaps about every
            // ninth update while something is drawn.
            if(frame_mode > 8)
            {
                animFrame = animFrame == 0 ? 1 : 0;
                frame_mode = 0;
            }
            // The shared paint carries the blink tint and alpha from update; the body is drawn
            // with a null paint, so it stays opaque and untinted.
            paint.setColorFilter(new ColorMatrixColorFilter(c_matrix));
            paint.setAlpha(alpha);
            canvas.drawBitmap(jetFrames[jetFrameCounter.getLevel()], matrix1, paint);
        }
       
        matrix1.reset();
        // halfFrameWidth / 2 and frameHeight / 2 are integer divisions, so the pivot is truncated
        // to whole pixels.
        matrix1.postRotate(angle, halfFrameWidth / 2, frameHeight / 2);
        matrix1.postTranslate(x_pos, y_pos);
        canvas.drawBitmap(jumpUpLeftFlip, matrix1, null);
        
        if(type == 1)
        {
            float radius = 10.0F * Dimens.scale;
            matrix1.reset();
            matrix1.postRotate(angle, headWidth / 2.0F, headHeight / 2.0F);
            matrix1.postTranslate((float)(halfFrameWidth / 2 + x_pos + radius * Math.sin(Math.PI * angle / 180.0) - headWidth / 2.0F),
                    (float)(frameHeight / 2 + y_pos - radius * Math.cos(Math.PI * angle / 180.0) - headHeight / 2.0F));
            paint.setColorFilter(new ColorMatrixColorFilter(c_matrix));
            paint.setAlpha(alpha);
            canvas.drawBitmap(headpieceBack, matrix1, paint);
        }
    }

    /**
     * Picks the body frame from direction of travel and facing, and layers the jet behind it, the
     * headpiece or braces in front, and the tail below during a fast rise. A speedX of zero or
     * more uses the mirrored frames.
     */
    private void drawBodyAt(Canvas canvas, Paint paint, float x_pos, float y_pos)
    {
        float bodyY;
        // While falling the body drops by shootOffsetY; when rising or still, bodyY equals y_pos.
        if(speedY > 0.0F)
        {
            bodyY = shootOffsetY + y_pos;
        } else
        {
            bodyY = y_pos;
        }
        
        // jet behind the body
        if(speedX < 0.0F)
        {
            switch(type)
            {
            case 2:
            {
                paint.setAlpha(alpha);
                if(frame_mode > 8)
                {
                    animFrame = animFrame == 0 ? 1 : 0;
                    frame_mode = 0;
                }
                paint.setColorFilter(new ColorMatrixColorFilter(c_matrix));
                canvas.drawBitmap(jetFrames[jetFrameCounter.getLevel()], jetOffsetX + x_pos, jetOffsetY + bodyY, paint);
                break;
            }
            default:
                break;
            }
        } else
        {
            switch(type)
            {
            case 2:
            {
                if(frame_mode > 8)
                {
                    animFrame = animFrame == 0 ? 1 : 0;
                    frame_mode = 0;
                }
                paint.setColorFilter(new ColorMatrixColorFilter(c_matrix));
                paint.setAlpha(alpha);
                jetFrame = jetFrameCounter.getLevel();
                // The mirrored jet extends left of x_pos: its right edge lands at x_pos +
                // jetFlipOffsetX, using the width saved for this frame.
                canvas.drawBitmap(jetFramesFlip[jetFrame], x_pos - jetFrameWidths[jetFrame] + jetFlipOffsetX, jetOffsetY + bodyY, paint);
                jetFrame = (int)(x_pos - jetFrameWidths[jetFrame] + jetFlipOffsetX);
                break;
            }
            default:
                break;
            }
        }

        // Falling takes precedence, then the balloon, then phase. Falling faster than thirdSpeedY
        // picks the second falling frame, slower the first; each branch also sets headOffsetX and
        // headOffsetY for the headpiece drawn below.
        if(speedY > 0.0F)
        {
            if(speedX < 0.0F)
            {
                if(speedY > thirdSpeedY)
                {
                    canvas.drawBitmap(jumpDownRight, x_pos, bodyY, null);
                    headOffsetX = 4.0F * Dimens.scale;
                    headOffsetY = -4.0F * Dimens.scale;
                } else
                {
                    canvas.drawBitmap(jumpDownLeft, x_pos, bodyY, null);
                    headOffsetY = Dimens.scale * -6.0F;
                    headOffsetX = 0.0F;
                }
            } else
            if(speedY > thirdSpeedY)
            {
                canvas.drawBitmap(jumpDownRightFlip, x_pos, bodyY, null);
                headOffsetX = -4.0F * Dimens.scale;
                headOffsetY = -4.0F * Dimens.scale;
            } else
            {
                canvas.drawBitmap(jumpDownLeftFlip, x_pos, bodyY, null);
                headOffsetY = Dimens.scale * -6.0F;
                headOffsetX = -1.0F * Dimens.scale;
            }
        } else
        if(type == 3)
        {
            headOffsetY = 0.0F;
            headOffsetX = 0.0F;
            canvas.drawBitmap(balloonRabbit[animFrame], x_pos, bodyY, null);
            if(frame_mode > 8)
            {
                animFrame = animFrame != 0 ? 0 : 1;
                frame_mode = 0;
            }
            paint.setColorFilter(new ColorMatrixColorFilter(c_matrix));
            paint.setAlpha(alpha);
            canvas.drawBitmap(balloon, balloonOffsetX + x_pos, y_pos - balloonOffsetY, paint);
        } else
        if(phase <= 0)
        {
            // phase starts at -1 after spawn and onTouchDown sets 0, so anything at or below zero
            // is pinned to 0 and shows the standing frame until update raises it.
            phase = 0;
            if(speedX < 0.0F)
            {
                canvas.drawBitmap(standFrame, x_pos, bodyY, null);
                headOffsetY = Dimens.scale * -6.0F;
                headOffsetX = 2.0F * Dimens.scale;
            } else
            {
                canvas.drawBitmap(standFrameFlip, x_pos, bodyY, null);
                headOffsetY = Dimens.scale * -6.0F;
                headOffsetX = -2.0F * Dimens.scale;
            }
        } else
        if(phase == 1)
        {
            if(speedX < 0.0F)
            {
                canvas.drawBitmap(jumpUpLeft, x_pos, bodyY, null);
                headOffsetY = Dimens.scale * -6.0F;
                headOffsetX = 2.0F * Dimens.scale;
            } else
            {
                canvas.drawBitmap(jumpUpLeftFlip, x_pos, bodyY, null);
                headOffsetY = Dimens.scale * -6.0F;
                headOffsetX = -2.0F * Dimens.scale;
            }
        } else
        if(speedX < 0.0F)
        {
            // Phase 2 and above show the second rising frame, with the headpiece raised by 16
            // scaled units.
            canvas.drawBitmap(jumpUpRight, x_pos, bodyY, null);
            headOffsetY = -16.0F * Dimens.scale;
            headOffsetX = -2.0F * Dimens.scale;
        } else
        {
            canvas.drawBitmap(jumpUpRightFlip, x_pos, bodyY, null);
            headOffsetY = -16.0F * Dimens.scale;
            headOffsetX = 2.0F * Dimens.scale;
        }
        
        // headpiece or jet braces in front of the body
        if(speedX < 0.0F)
        {
            switch(type)
            {
            case 1:
            {
                paint.setColorFilter(new ColorMatrixColorFilter(c_matrix));
                paint.setAlpha(alpha);
                // The headpiece is centred on the frame's middle plus the pose's head offset; its
                // Y always adds shootOffsetY to y_pos, whether or not the body was lowered.
                canvas.drawBitmap(headpiece, halfFrameWidth / 2 + x_pos - headpiece.getWidth() / 2 + headOffsetX, shootOffsetY + y_pos + headOffsetY, paint);
                break;
            }
            case 2:
                paint.setAlpha(alpha);
                canvas.drawBitmap(jetBraces, braceOffsetX + x_pos, braceOffsetY + bodyY, paint);
                break;
            default:
                break;
            }
        } else
        {
            switch(type)
            {
            case 1:
            {
                paint.setColorFilter(new ColorMatrixColorFilter(c_matrix));
                paint.setAlpha(alpha);
                canvas.drawBitmap(headpieceFlip, halfFrameWidth / 2 + x_pos - headpieceFlip.getWidth() / 2 + headOffsetX, shootOffsetY + y_pos + headOffsetY, paint);
                break;
            }
            case 2:
                paint.setAlpha(alpha);
                canvas.drawBitmap(jetBracesFlip, braceFlipOffsetX + x_pos, braceOffsetY + bodyY, paint);
                break;
            default:
                break;
            }
        }
        
        // The tail shows only while rising faster than tailSpeedY (-2.5d), drawn one tail height
        // below the frame top.
        if(speedY < tailSpeedY)
            canvas.drawBitmap(tailCommon, x_pos, bodyY + tailCommon.getHeight(), null);
    }

    /**
     * Draws the shoot pose and one overlay through an identity colour matrix, so the blink alpha
     * applies but the brightening tint from update does not; the headpiece back is centred at
     * y_pos, the jet after-frame is centred and lowered by shootOffsetY.
     */
    private void drawShootFrame(Canvas canvas, Paint paint, float x_pos, float y_pos)
    {
        canvas.drawBitmap(shootPose, x_pos, y_pos, null);

        ColorMatrix color_matrix = new ColorMatrix();
        switch(type)
        {
        case 1:
        {
            paint.setColorFilter(new ColorMatrixColorFilter(color_matrix));
            paint.setAlpha(alpha);
            canvas.drawBitmap(headpieceBack, halfFrameWidth / 2 + x_pos - headpieceBack.getWidth() / 2, y_pos, paint);
            break;
        }
        case 2:
        {
            if(frame_mode > 8)
            {
                animFrame = animFrame == 0 ? 1 : 0;
                frame_mode = 0;
            }
            paint.setColorFilter(new ColorMatrixColorFilter(color_matrix));
            paint.setAlpha(alpha);
            Bitmap jetafter = jetAfter[jetFrameCounter.getLevel()];
            canvas.drawBitmap(jetafter, halfFrameWidth / 2 + x_pos - jetafter.getWidth() / 2, shootOffsetY + y_pos, paint);
            break;
        }
        default:
            break;
        }
    }

    public final float getVelocityY()
    {
        return speedY;
    }

    /**
     * The type that the last expiry in update cleared; type itself is already 0 by then.
     */
    public final int getLastType()
    {
        return expiredType;
    }

    public final Bitmap getHeadpieceFlip()
    {
        return headpieceFlip;
    }

    public final Bitmap getJetBackFrame()
    {
        return jetAfter[0];
    }
    
    public final Bitmap getBalloon()
    {
        return balloon;
    }

    public final Bitmap getShoeFrame()
    {
        return shoeUpFrames[0];
    }

    /**
     * Ends the spin so the next update runs the timer and physics again; spinScale and spinAngle
     * keep their last values.
     */
    public final void resetStatus()
    {
        inSpin = false;
    }

    public final float getSpinScale()
    {
        return spinScale;
    }
    
    public final boolean isFrozen()
    {
        return frozen;
    }

    /**
     * Boosts a rise by band, with d = 604 when gravity is 1: any speedY above clampSpeedY
     * (-491.3), such as a fall at +200, becomes fastRiseSpeedY (-736.9); one between midRise
     * (-3624) and clamp, say -1000, gains normalReboundY to -1147.4; one between maxRise (-6040)
     * and midRise, say -5000, gains springSpeedY to -5162.1. Exactly midRise, or maxRise and
     * faster, is left unchanged.
     */
    public final void clampVelocity()
    {
        if(speedY > clampSpeedY)
            speedY = fastRiseSpeedY;
        else
        if(speedY > midRiseSpeedY && speedY <= clampSpeedY)
            speedY += normalReboundY;
        else
        if(speedY > maxRiseSpeedY && speedY < midRiseSpeedY)
            speedY += springSpeedY;
    }

    /**
     * The tilt is negated: a positive tilt gives a negative speedX, which moves left in update and
     * picks the unmirrored frames.
     */
    public final void setSpeedX(float tilt)
    {
        speedX = -tilt;
    }

    // Starts a spin that moves the rabbit a tenth of the way to (toX, toY) per update.
    public final void launchSpin(float toX, float toY)
    {
        // While inSpin, update skips the power-up timer and gravity, shrinks spinScale from 1 and
        // builds the rotation in matrix for drawSpin.
        inSpin = true;
        elapsedTime = 0;
        spinScale = 1.0F;
        phase = 0;
        // update adds the steps only while phase < 11; phase is 0 here and is incremented before
        // that check, so exactly ten steps reach the target, e.g. from baseX 100 to toX 200 at 10
        // per update.
        spinStepX = (toX - baseX) / 10.0F;
        spinStepY = (toY - baseY) / 10.0F;
    }

    /**
     * Starts a new jump from (x, y) with speedY = -speedFactor * defaultSpeedY, so factor 1.5 with
     * d = 604 gives -906. It resets animation and landing flags, may start a power-up of the given
     * type, and picks the effect onDropped plays; airborne is cleared, so update uses plain
     * gravity until land is called.
     */
    public final void spawn(float x, float y, float speedFactor, int mode, int type)
    {
        this.mode = mode;
        phase = -1;
        frame_mode = 0;
        special = false;
        landed = false;
        soundPlayed = false;
        
        // Power-up types above 4 do not carry into a new jump; types 1 to 4 stay active with their
        // running timer unless a new type is given.
        if(this.type > 4)
            this.type = 0;
        
        // A new type restarts the timer; only types 1 and 2 set duration here, any other value
        // keeps the duration set last.
        if(type > 0)
        {
            this.type = type;
            elapsedTime = 0;
            switch(type)
            {
            case 1:
                duration = GameConfig.gameTimeMs;
                break;
            case 2:
                duration = GameConfig.shortDurationMs;
                jetFrameCounter.reset();
                break;
            default:
                break;
            }
        }
       
        // The comparisons are exact, so callers must pass these literal factors. With a jet (type
        // 2) active, any factor other than 2.5, 3.1 or 1.7 is replaced by 1.5 before the speed is
        // set.
        if(speedFactor == 2.5F)
        {
            special = true;
        } else
        if(speedFactor != 3.1F && speedFactor != 1.7F && this.type == 2)
        {
            speedFactor = 1.5F;
        }

        baseX = x;
        baseY = y;
        staticY = y;
        speedY = -speedFactor * defaultSpeedY;
        airborne = false;

        // A new type 2 picks effect 17 and any other new type 23; without one, factors 1.7, 2.5
        // and 1.5 pick 4, 5 and 17, and anything else 3, so a jet-forced 1.5 also gives 17.
        if(type > 0)
        {
            if(type == 2)
                sound_type = 17;
            else
                sound_type = 23;
        } else
        if(speedFactor == 1.7F)
            sound_type = 4;
        else
        if(speedFactor == 2.5F)
            sound_type = 5;
        else
        if(speedFactor == 1.5F)
            sound_type = 17;
        else
            sound_type = 3;
    }

    /**
     * Relaunches from (x, y) in mode 2 with banded gravity. A head stomp sets speedY to
     * min(speedY, maxRiseSpeedY), so the rise is at least that fast; any result faster than -9000
     * is capped at -9000, a fixed value not scaled by gravity.
     */
    public final void land(float x, float y, boolean headStomp)
    {
        special = false;
        mode = 2;
        if(headStomp)
            speedY = speedY < maxRiseSpeedY ? speedY : maxRiseSpeedY;
        if(speedY < -9000.0F)
            speedY = -9000.0F;
        baseX = x;
        baseY = y;
        staticY = y;
        landed = true;
        airborne = true;
    }

    public final void setAction(int action)
    {
        this.action = action;
    }

    /**
     * Draws through matrix as last built by update's spin branch: rotation about the frame centre,
     * spinScale, then translation to baseX and baseY.
     */
    public final void drawSpin(Canvas canvas)
    {
        canvas.drawBitmap(jumpUpLeft, matrix, null);
    }

    public final void drawRotated(Canvas canvas, Matrix matrix1, float angle, Paint paint)
    {
        drawRotated(canvas, matrix1, angle, paint, baseX, baseY);
    }
    
    public final void drawRotatedAt(Canvas canvas, Matrix matrix1, float angle, Paint paint, float x, float y)
    {
        drawRotated(canvas, matrix1, angle, paint, x, y);
    }

    public final void draw(Canvas canvas, Paint paint)
    {
        drawBodyAt(canvas, paint, baseX, baseY);
    }
    
    public final void drawAt(Canvas canvas, Paint paint, float f_x, float f_y)
    {
        drawBodyAt(canvas, paint, f_x, f_y);
    }
    
    /**
     * A fast rise (speedY below laughSpeedY) counts as a touchdown; otherwise the effect id is the
     * floor manager's streak plus 8, so a longer streak picks a higher id.
     */
    public final void onCollide(FloorManager floorMan)
    {
        if(speedY < laughSpeedY)
        {
            onTouchDown();
        } else
        {
            SoundManager.playEffect(floorMan.getStreak() + 8);
        }
    }
    
    public final void setFrozen(boolean flag)
    {
        frozen = flag;
    }

    // Returns true when the active power-up has just run out.
    public final boolean update(long frameTime)
    {
        // factor halves the spin rotation in the slow stage and scales gravity for parachute and
        // enlarged types in the airborne branch; it stays 1 otherwise.
        float factor = 1.0F;
        // phase and frame_mode advance on every update, spins included; staticY keeps the Y from
        // before this update's move for getHitBox.
        phase++;
        frame_mode++;
        staticY = baseY;
        boolean expired;
        if(inSpin)
        {
            // spinScale shrinks by 0.02 per update, with rotation at half rate, until it drops
            // below 0.5, then by 0.04 at full rate, and stops changing once negative: from 1.0
            // that is about 25 updates to 0.5 and about 13 more to pass zero.
            if(spinScale >= 0.0F)
            {
                if(spinScale < 0.5F)
                {
                    spinScale -= 0.04F;
                } else
                {
                    factor = 0.5F;
                    spinScale -= 0.02F;
                }
            }
            // spinAngle advances by frameTime degrees per update, halved in the slow stage, so a
            // 16 ms update turns 16 degrees at full rate.
            spinAngle = factor * frameTime + spinAngle;
            if(spinAngle > 360.0F)
                spinAngle -= 360.0F;
            if(phase < 11)
            {
                baseX += spinStepX;
                baseY += spinStepY;
            }
            // Rotate about the frame centre, then scale about the origin, then translate, so the
            // shrink closes in on the frame's top-left corner at baseX, baseY.
            matrix.reset();
            matrix.preRotate(spinAngle, halfFrameWidth / 2, frameHeight / 2);
            matrix.postScale(spinScale, spinScale);
            matrix.postTranslate(baseX, baseY);
            expired = false;
        } else
        {
            // The timer runs only outside a spin; with no type it is reset to 0 every update.
            elapsedTime = (int)(elapsedTime + frameTime);
            if(type > 0)
            {
                // Strictly greater: the power-up is still active on the update where elapsedTime
                // equals duration.
                if(elapsedTime > duration)
                {
                    expiredType = type;
                    type = 0;
                    elapsedTime = 0;
                    expired = true;
                } else
                {
                    int remaining = duration - elapsedTime;
                    if(remaining > 0)
                    {
                        // blink faster as the power-up runs out
                        if(remaining >= 4000)
                        {
                            // With 4 seconds or more left the overlay is fully opaque and
                            // untinted; below that the alpha step per update grows from 12.75 to
                            // 24, 50 and 100 as time runs down.
                            alphaSign = 0;
                            alphaIncr = 0.0F;
                            colorMatrixVal = 0.0F;
                            alpha = 255;
                        } else
                        if(remaining < 4000 && remaining >= 3000)
                            alphaIncr = 12.75F;
                        else
                        if(remaining < 3000 && remaining >= 2000)
                            alphaIncr = 24.0F;
                        else
                        if(remaining < 2000 && remaining >= 1000)
                            alphaIncr = 50.0F;
                        else
                        if(remaining < 1000)
                            alphaIncr = 100.0F;
                        // The direction flips at the bounds before the step is added, so alpha can
                        // dip below 50 for one update: with step 24 from 255 it goes 231, 207 ...
                        // 63, 39, then 39 is raised to 50 and it climbs to 74, 98 and on.
                        if(alpha >= 255)
                        {
                            alpha = 255;
                            alphaSign = -1;
                        } else
                        if(alpha < 50)
                        {
                            alpha = 50;
                            alphaSign = 1;
                        }
                        if(colorMatrixVal > 127.0F)
                            colorMatrixVal = 127.0F;
                        else
                            colorMatrixVal = 50.0F;
                        alpha = (int)(alpha + alphaSign * alphaIncr);
                        alpha = Math.max(0, Math.min(255, alpha));
                        // Brightness added to red, green and blue is 127 - alpha/2 with integer
                        // division: alpha 255 gives 0, alpha 50 gives 102, so the fainter the
                        // overlay, the lighter its tint.
                        colorMatrixVal = -(alpha / 2 - 127);
                        // Row-major 4x5 colour matrix: identity on RGBA plus colorMatrixVal in the
                        // offset column of the three colour rows; alpha passes through unchanged.
                        c_matrix.set(new float[] {
                                1.0F, 0.0F, 0.0F, 0.0F, colorMatrixVal, 0.0F, 1.0F, 0.0F, 0.0F, colorMatrixVal,
                                0.0F, 0.0F, 1.0F, 0.0F, colorMatrixVal, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
                    }
                    expired = false;
                }
                // The jet animation advances once per update only while type is 2, so it stops on
                // the update the jet expires.
                if(type == 2)
                    jetFrameCounter.increment();
            } else
            {
                elapsedTime = 0;
                expired = false;
            }
            
            float step = frameTime;
            // speedX is per second and frameTime in milliseconds: at speedX -200 and a 16 ms
            // update, baseX moves 3.2 left.
            baseX += speedX / 1000.0F * step;
            // wrap around the screen edges
            if(speedX < 0.0F)
            {
                // Only the edge in the direction of travel is checked; a speedX of 0 is tested
                // against the right edge.
                if(baseX < wrapLeftLimit)
                    baseX = wrapLeftTarget;
            } else
            if(baseX > wrapRightLimit)
                baseX = wrapRightTarget;

            // Zeroing happens before deltaY is taken, so a frozen update has no vertical move;
            // gravity below changes speedY again, which is why the reset repeats every update.
            if(frozen)
                speedY = 0.0F;
            
            // deltaY uses the speed from before this update's gravity change; targetY is only a
            // candidate until the bounce-mode and limit checks below.
            deltaY = speedY * step / 1000.0F;
            targetY = baseY + deltaY;
            
            // After land, gravity grows with rise speed: bands at fastRise, midRise and
            // springRebound apply 1x, 2x, 3x and 4x gravity, times factor. With gravity 1 and a 16
            // ms step, speedY -4000 lies in the 3x band and becomes -3952.
            if(airborne)
            {
                if(type == 7)
                    factor = GameConfig.parachuteFallFactor;
                else
                if(type == 5)
                    factor = GameConfig.maxScaleFactor;
                
                if(speedY > fastRiseSpeedY)
                    speedY = factor * gravity * step + speedY;
                else
                if(speedY <= fastRiseSpeedY && speedY > midRiseSpeedY)
                    speedY = factor * gravity * step * 2.0F + speedY;
                else
                if(speedY <= midRiseSpeedY && speedY >= springReboundY)
                    speedY = factor * gravity * step * 3.0F + speedY;
                else
                if(speedY < springReboundY)
                    speedY = factor * gravity * step * 4.0F + speedY;
            } else
            if(type == 3)
            {
                // Before land, type 3 replaces gravity with the fixed balloonSpeedY on every
                // update.
                speedY = balloonSpeedY;
            } else
            {
                // Plain gravity before the first land: speedY grows by gravity per millisecond.
                speedY += step * gravity;
            }
                
            // The branch follows speedY after the gravity change while deltaY came from the speed
            // before it, so on the update where a rise turns into a fall the falling branch still
            // applies a small upward deltaY.
            if(speedY > 0.0F)
            {
                soundPlayed = false;
                // appliedDeltaY records the move actually made, which getLastDeltaY reports; in
                // bounce mode 1 the fall stops at GameConfig.screenHeight.
                if(bounceMode == 1 && targetY > GameConfig.screenHeight)
                {
                    baseY = GameConfig.screenHeight;
                    appliedDeltaY = 0.0F;
                } else
                if(bounceMode == 2)
                {
                    appliedDeltaY = 0.0F;
                } else
                {
                    baseY = targetY;
                    appliedDeltaY = deltaY;
                }
            } else
            {
                // rising stops at the upper limit
                if(targetY < GameConfig.screenHeight)
                {
                    // appliedDeltaY becomes the distance to the limit, so getLastDeltaY and
                    // getDeltaY can differ on this update.
                    appliedDeltaY = GameConfig.screenHeight - baseY;
                    baseY = GameConfig.screenHeight;
                } else
                {
                    baseY = targetY;
                    appliedDeltaY = deltaY;
                }
                // Runs on every rising update after land while speedY is at or below laughSpeedY;
                // effect 17 repeats each time, but soundPlayed keeps sound 3 to once per rise.
                if(landed && speedY <= laughSpeedY)
                    onTouchDown();
            }
        }
        return expired;
    }
    
    public final void onDropped()
    {
        // A fast rise counts as a touchdown; otherwise the effect spawn chose plays.
        if(speedY < laughSpeedY)
            onTouchDown();
        else
            SoundManager.playEffect(sound_type);
    }

    public final void setY(float y)
    {
        baseY = y;
    }

    public final void setBounceMode(int _mode)
    {
        // Read by update only while falling, so neither mode affects a rise.
        bounceMode = _mode;
    }

    public final void drawTouched(Canvas canvas, Paint paint)
    {
        drawShootFrame(canvas, paint, baseX, baseY);
    }

    public final void drawTouchedAt(Canvas canvas, Paint paint, float f_x, float f_y)
    {
        drawShootFrame(canvas, paint, f_x, f_y);
    }

    /**
     * Draws the launched rabbit in three cases: falling, rising faster than laughSpeedY (laugh
     * frame with a tail that flips on every call), or rising slower, where the overlay follows
     * type. The shoe cases set an identity colour filter; the enlarged and parachute cases set
     * only alpha, so they keep whatever filter the paint already has.
     */
    public final void drawLaunched(Canvas canvas, Paint paint)
    {
        float f2 = baseY;
        
        if(speedY > 0.0F)
        {
            ColorMatrix colorMatrix = new ColorMatrix();
            switch(type)
            {
            case 5:
                paint.setAlpha(alpha);
                // The enlarged frame is placed half the balloon bitmap's width left of the frame
                // centre and lowered by shootOffsetY.
                canvas.drawBitmap(fallEatRightScaled, baseX + halfFrameWidth / 2 - balloon.getWidth() / 2, shootOffsetY + f2, paint);
                break;
            case 6:
            {
                canvas.drawBitmap(fallEatRight, baseX, f2, null);
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                paint.setAlpha(alpha);
                // The shoe is centred on the frame, 4 pixels further left, at frameHeight +
                // shootOffsetY - 43 below the top; the 4 and 43 are not multiplied by
                // Dimens.scale.
                canvas.drawBitmap(shoeDownFrames[animFrame], baseX + halfFrameWidth / 2 - shoeDownWidth / 2.0F - 4.0F, frameHeight + f2 + shootOffsetY - 43.0F, paint);
                break;
            }
            case 7:
                canvas.drawBitmap(fallEatRight, baseX, f2, null);
                paint.setAlpha(alpha);
                // The parachute is centred on the frame with its bottom edge shootOffsetY below
                // the frame top.
                canvas.drawBitmap(parachute, baseX + halfFrameWidth / 2 - parachute.getWidth() / 2, shootOffsetY + f2 - parachute.getHeight(), paint);
                break;
            default:
                canvas.drawBitmap(fallEatRight, baseX, f2, null);
                break;
            }
        } else
        if(speedY < laughSpeedY)
        {
            canvas.drawBitmap(laughEat, baseX, f2, null);
            canvas.drawBitmap(tailFlip ? tailHighRight : tailHighLeft, baseX, f2 + laughEat.getHeight(), null);
            tailFlip = !tailFlip;
        } else
        {
            ColorMatrix colorMatrix = new ColorMatrix();
            switch(type)
            {
            case 5:
                paint.setAlpha(alpha);
                canvas.drawBitmap(fallEatLeftScaled, baseX + halfFrameWidth / 2 - balloon.getWidth() / 2, shootOffsetY + f2, paint);
                break;
            case 6:
            {
                canvas.drawBitmap(fallEatLeft, baseX, f2, null);
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                paint.setAlpha(alpha);
                canvas.drawBitmap(shoeUpFrames[animFrame], baseX + halfFrameWidth / 2 - shoeUpWidth / 2.0F, frameHeight + f2 + shootOffsetY - 38.0F, paint);
                // In the rising shoe case animFrame flips on every draw rather than by the
                // frame_mode count.
                animFrame = animFrame != 0 ? 0 : 1;
                break;
            }
            case 7:
                canvas.drawBitmap(fallEatLeft, baseX, f2, null);
                paint.setAlpha(alpha);
                canvas.drawBitmap(parachute, baseX + halfFrameWidth / 2 - parachute.getWidth() / 2, shootOffsetY + f2 - parachute.getHeight(), paint);
                break;
            default:
                canvas.drawBitmap(fallEatLeft, baseX, f2, null);
                break;
            }

            // Rises faster than laughSpeedY take the laugh branch, so here the tail appears only
            // between laughSpeedY (-3d) and tailSpeedY (-2.5d).
            if(speedY < tailSpeedY)
                canvas.drawBitmap(tailCommon, baseX, tailCommon.getHeight() + f2, null);
        }
    }

    // Returns {x, y, y at the start of the update, width, height, 0}.
    public final float[] getHitBox()
    {
        // The box depends on direction (speedY < 0 rising, otherwise falling or still), mode (2
        // after land, 4 after endTouch or startBalloonMode, anything else) and type 5, which
        // multiplies size and offset by maxScaleFactor. Sizes scale with Dimens.scale: at scale 2
        // a launched rise has width 93.6 and height 101.4.
        float hitXOff;
        float hitYOff;
        float hitYOff_static;
        float hitWidth;
        float hitHeight;
        if(speedY < 0.0F)
        {
            if(mode == 2)
            {
                // A launched fast rise uses a narrower box, inset 7.8 scaled units from the left.
                if(speedY <= laughSpeedY)
                {
                    hitXOff = baseX + 7.7999997F * Dimens.scale;
                    hitYOff = baseY;
                    hitYOff_static = staticY;
                    hitWidth = 31.199999F * Dimens.scale;
                    hitHeight = 53.82F * Dimens.scale;
                } else
                if(type == 5)
                {
                    hitXOff = baseX;
                    hitYOff = baseY + GameConfig.maxScaleFactor * 2.34F * Dimens.scale;
                    hitYOff_static = staticY + GameConfig.maxScaleFactor * 2.34F * Dimens.scale;
                    hitWidth = GameConfig.maxScaleFactor * 46.8F * Dimens.scale;
                    hitHeight = 50.699997F * GameConfig.maxScaleFactor * Dimens.scale;
                } else
                {
                    hitXOff = baseX;
                    hitYOff = baseY + Dimens.scale * 2.34F;
                    hitYOff_static = staticY + Dimens.scale * 2.34F;
                    hitWidth = Dimens.scale * 46.8F;
                    hitHeight = 50.699997F * Dimens.scale;
                }
            } else
            if(mode == 4)
            {
                hitYOff = baseY + shootOffsetY;
                hitYOff_static = staticY + shootOffsetY;
                hitWidth = 31.98F * Dimens.scale;
                hitHeight = 39.78F * Dimens.scale;
                // In mode 4 the box is inset more when speedX is zero or positive (10.92) than
                // when negative (3.9).
                hitXOff = speedX < 0.0F ? baseX + 3.8999999F * Dimens.scale : baseX + 10.92F * Dimens.scale;
            } else
            {
                hitXOff = baseX + 6.24F * Dimens.scale;
                hitYOff = baseY;
                hitYOff_static = staticY;
                hitWidth = 29.64F * Dimens.scale;
                hitHeight = Dimens.scale * 48.359997F;
                jetOffsetY = 8.0F * Dimens.scale;
            }
        } else
        if(mode == 2)
        {
            if(type == 5)
            {
                hitXOff = baseX;
                hitYOff = baseY + GameConfig.maxScaleFactor * 1.56F * Dimens.scale;
                hitYOff_static = staticY + GameConfig.maxScaleFactor * 1.56F * Dimens.scale;
                hitWidth = GameConfig.maxScaleFactor * 46.8F * Dimens.scale;
                hitHeight = 54.6F * GameConfig.maxScaleFactor * Dimens.scale;
            } else
            {
                hitXOff = baseX;
                hitYOff = baseY + Dimens.scale * 1.56F;
                hitYOff_static = staticY + Dimens.scale * 1.56F;
                hitWidth = Dimens.scale * 46.8F;
                hitHeight = 54.6F * Dimens.scale;
            }
        } else
        if(mode == 4)
        {
            hitYOff = baseY + Dimens.scale * 1.56F;
            hitYOff_static = staticY + Dimens.scale * 1.56F;
            hitWidth = 33.539997F * Dimens.scale;
            hitHeight = Dimens.scale * 48.359997F;
            hitXOff = speedX < 0.0F ? baseX + 4.68F * Dimens.scale : baseX + 8.58F * Dimens.scale;
        } else
        {
            hitXOff = baseX + 6.24F * Dimens.scale;
            hitYOff = baseY;
            hitYOff_static = staticY;
            hitWidth = 29.64F * Dimens.scale;
            hitHeight = Dimens.scale * 48.359997F;
            jetOffsetY = 28.0F * Dimens.scale;
        }

        // Index 2 repeats the Y offset at staticY, the position before this update moved, so a
        // caller can test the span between the two; the last entry is always 0.
        return new float[] {
            hitXOff, hitYOff, hitYOff_static, hitWidth, hitHeight, 0.0F
        };
    }

    public final void endTouch()
    {
        // Mode 4 selects the facing-dependent hit boxes and makes isLaunched false.
        mode = 4;
    }

    /**
     * Sets speedY to balloonSpeedY, which update keeps until land makes the rabbit airborne; mode
     * 4 switches the hit box, and the timer restarts with GameConfig.balloonDurationMs.
     */
    public final void startBalloonMode()
    {
        type = 3;
        duration = GameConfig.balloonDurationMs;
        speedY = balloonSpeedY;
        mode = 4;
        elapsedTime = 0;
        SoundManager.playSound(1);
    }

    public final void startShoeMode()
    {
        // Types 5, 6 and 7 share GameConfig.powerUpDurationMs and are cleared by the next spawn,
        // since spawn drops types above 4.
        elapsedTime = 0;
        type = 6;
        duration = GameConfig.powerUpDurationMs;
        SoundManager.playEffect(23);
    }

    public final void startBiggerMode()
    {
        elapsedTime = 0;
        type = 5;
        duration = GameConfig.powerUpDurationMs;
        SoundManager.playEffect(23);
    }

    /**
     * Same timer as shoe and enlarged mode, but starts with speedY opposite to balloonSpeedY;
     * while airborne, update multiplies gravity by GameConfig.parachuteFallFactor.
     */
    public final void startParachuteMode()
    {
        elapsedTime = 0;
        type = 7;
        duration = GameConfig.powerUpDurationMs;
        speedY = -balloonSpeedY;
        SoundManager.playEffect(23);
    }

    /**
     * Drops types below 5 and keeps 5, 6 and 7, the reverse of spawn, which drops types above 4.
     */
    public final void clearTypeIfTemp()
    {
        if(type < 5)
            type = 0;
    }

    public final float getSpeedX()
    {
        return speedX;
    }

    public final float getLastDeltaY()
    {
        // Move actually applied in the last update, after the bounce-mode and limit checks.
        return appliedDeltaY;
    }

    public final float getDeltaY()
    {
        // Move computed from speedY in the last update, before any limit.
        return deltaY;
    }

    public final void resetMotion()
    {
        // Stops vertical motion until the next update applies gravity or the balloon speed again.
        speedY = 0.0F;
    }

    public final float getX()
    {
        return baseX;
    }

    public final float getY()
    {
        return baseY;
    }

    public final float getFrameHeight()
    {
        return frameHeight;
    }

    public final float getFrameWidth()
    {
        // Width of one frame, which is half of the two-frame sheet.
        return halfFrameWidth;
    }

    public final int getType()
    {
        return type;
    }

    public final void resetEffects()
    {
        // Clears the power-up without recording it in expiredType, unlike expiry in update.
        type = 0;
    }

    public final boolean isSpecial()
    {
        return special;
    }

    /**
     * Recycled bitmaps cannot be drawn again, so no draw using these frames may follow this call.
     */
    public final void recycleBitmaps()
    {
        jumpUpLeft.recycle();
        jumpUpRight.recycle();
        jumpUpLeftFlip.recycle();
        jumpUpRightFlip.recycle();
        standFrame.recycle();
        standFrameFlip.recycle();
        jumpDownLeft.recycle();
        jumpDownRight.recycle();
        jumpDownLeftFlip.recycle();
        jumpDownRightFlip.recycle();
        shootPose.recycle();
        fallEatLeft.recycle();
        laughEat.recycle();
        fallEatRight.recycle();
        tailHighRight.recycle();
        tailHighLeft.recycle();
    }

    public final boolean isLaunched()
    {
        return mode == 2;
    }

    public final boolean isBouncing()
    {
        // Codes come from setAction; 21 and 22 count both as bouncing and as boost actions.
        return action == 21 || action == 22;
    }

    public final boolean isBoostAction()
    {
        return action == 2 || action == 3 || action == 6 || action == 22 || action == 21 || action == 7;
    }

    public final int getBounceMode()
    {
        return bounceMode;
    }

    public final void setPhaseOne()
    {
        // drawBodyAt shows the first jump frame for phase 1, if it draws before the next update
        // advances phase.
        phase = 1;
    }
}
