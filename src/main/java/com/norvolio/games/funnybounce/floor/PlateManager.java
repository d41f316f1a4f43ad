/*
 * Keeps every platform, pickup and enemy of the climbing world in two lists and runs their whole
 * life: creation as the view rises, per-frame movement and bouncing between items, hit tests
 * against the player, and drawing. updateHeight walks each newly exposed floor and, through
 * spawnItem with pickPlateType and the two fill helpers, adds an enemy, a plate carrying a prop,
 * or ordinary plates, with chances that change across floor bands. Every spawn enters plateList;
 * update moves items whose bottom passes GameConfig.gravity into obstacleList and back, and drops
 * stationary ones that reach the bottom limit. Spawning shares counters such as highestFloor,
 * highestPlate, lastSpawnFloor and spawnGap, which buildInitial resets while it seeds the starting
 * screen for a new game. checkLanding and checkCarrotHit test one item against a player box passed
 * as a six-float array.
 */
package com.norvolio.games.funnybounce.floor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.Log;

import com.norvolio.common.Dimens;
import com.norvolio.games.funnybounce.GameAssets;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.SoundManager;
import com.norvolio.games.funnybounce.anim.OscillatingCounter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Manages the generation, physics updates, rendering, and collision detection
 * for all platforms and obstacles (enemies) in the game. Handles spawning new
 * items as the player ascends and recycling items that fall off screen.
 */
public final class PlateManager {

    /**
     * Obtained from the activity's system services in the constructor; spawnItem buzzes it for 500
     * ms whenever a rock is created.
     */
    private Vibrator vibrator;

    // ---- Platform bitmaps & sprite references ----

    private Bitmap groundBitmap;
    /**
     * Drawn for plate kind 2 through drawItem, so it can carry an overlay.
     */
    private Bitmap plateXBitmap;
    /**
     * Drawn for plate kinds 3 and 5, which share this one image.
     */
    private Bitmap plateYBitmap;
    /**
     * Drawn plain, with no overlay, for kind 1; only random plates of spawn type 3 can become this
     * kind.
     */
    private Bitmap breakPlateBitmap;
    /**
     * Four frames cut from one sheet in the constructor; drawList picks the frame by the item's
     * meter level, and the matching half widths below keep each frame centred on the item's base
     * x.
     */
    private Bitmap[] springBitmaps;
    /**
     * Three frames cut from an evenly split sheet; the meter level chooses which frame draws and,
     * in checkLanding, which hit height applies.
     */
    private Bitmap[] spineBitmaps;
    /**
     * Prop overlay for item type 3; its size also sets the pickup box in checkLanding.
     */
    private Bitmap jetBitmap;
    /**
     * Prop overlay for item type 4, placed at a random offset along the plate.
     */
    private Bitmap headpieceBitmap;
    /**
     * Sheet for the type 1 overlay; only a third of its width counts as one trampoline in
     * trampolineWidth.
     */
    private Bitmap trampolineBitmap;
    /**
     * Overlay sheet for item type 0; like the trampoline, its width is divided by three to get one
     * frame's width.
     */
    private Bitmap springBitmap;
    /**
     * Prop overlay for item type 5, always centred on its plate.
     */
    private Bitmap balloonBitmap;
    /**
     * Base image for plate kind 4.
     */
    private Bitmap onceOnlyPlateBitmap;

    // ---- Enemy (obstacle) bitmaps ----

    private Bitmap hedgehogBitmap;
    /**
     * Mirror copies like this one are made with flipMatrix's horizontal scale of -1 in the
     * constructor, so the draw code can face a creature either way by choosing a bitmap rather
     * than transforming each frame.
     */
    private Bitmap hedgehogFlipped;
    private Bitmap flyFarmBirdBitmap;
    private Bitmap flyFarmBirdFlipped;
    /**
     * Overlay for item type 12; it has no mirrored copy and draws the same in both directions.
     */
    private Bitmap ladybirdBitmap;
    private Bitmap flyFarmKiteBitmap;
    private Bitmap flyFarmKiteFlipped;
    private Bitmap spaceGuestBitmap;
    private Bitmap spaceGuestFlipped;
    private Bitmap spaceRobotBitmap;
    private Bitmap spaceRobotFlipped;
    /**
     * Owl and bat (kinds 28 and 27) are drawn unmirrored whatever their direction.
     */
    private Bitmap owlBitmap;
    private Bitmap batBitmap;
    /**
     * Overlay for item type 2, the only pickup with its own hit method, checkCarrotHit.
     */
    private Bitmap carrotBitmap;
    /**
     * Banana overlay for type 11; the flipped copy is chosen when the skin sits on the plate's
     * right half.
     */
    private Bitmap bananaSkinBitmap;
    private Bitmap bananaSkinFlipped;
    /**
     * Two frames from one sheet, chosen by the tornado's meter level in drawList.
     */
    private Bitmap[] tornadoBitmaps;
    /**
     * drawList uses this image for rocks whose base lane is at most 1800 and rockSpaceBitmap above
     * that, while getBitmapFor switches on highestFloor instead.
     */
    private Bitmap rockBitmap;
    private Bitmap rockSpaceBitmap;

    // ---- Rendering helpers ----

    private Matrix flipMatrix;
    /**
     * Kept from the constructor argument; every drawBitmap call in this class passes a null paint.
     */
    private Paint paint;

    // ---- Collections ----

    private List plateList = new ArrayList();
    /**
     * Both lists hold BounceItem objects. Every spawn lands in plateList; update moves an item
     * here once its bottom reaches GameConfig.gravity and back when it rises above, and only items
     * in this list are dropped at the bottom limit.
     */
    private List obstacleList = new ArrayList();

    /**
     * Shared generator passed in by the caller; placements, chance rolls and motion all draw from
     * it, so the order of calls decides the sequence of outcomes.
     */
    private Random random;

    // ---- World bounds ----

    private int leftBound;
    /**
     * Half a ground-plate width past each screen edge, so plates may hang partly off screen;
     * maxCenterX, the upper limit for a new plate's left x, is rightBound minus a full plate
     * width.
     */
    private int rightBound;

    // ---- Floor / lane calculations ----

    private int highestFloor;       // floor of the highest plate
    /**
     * Set by pickPlateType per floor band and smaller while a rock group runs; updateHeight
     * compares it against floor - lastObstacleFloor.
     */
    private int spawnSpacing;       // minimum floors between obstacles
    /**
     * spawnItem sets it to a new top plate's bottom edge, updateHeight to its argument, and
     * buildInitial to each pre-filled floor line.
     */
    private float highestY;         // vertical position of the highest plate
    /**
     * Last spawn that raised highestFloor; spine placement reads it and a tornado spawn changes
     * its kind and moves it, so both paths need it set.
     */
    private BounceItem highestPlate;

    // ---- Spawn tracking ----

    private int lastTornadoFloor;   // last floor where a tornado spawned
    /**
     * updateHeight skips every floor up to lastSpawnFloor + spawnGap so the floors a tall item
     * covers stay empty; an ordinary plate spawn zeroes it.
     */
    private int spawnGap;           // floors taken by the last obstacle or prop plate
    private int lastSpawnFloor;     // floor of the last obstacle or prop plate
    /**
     * Rebuilt after each prop plate from a floor-band base plus a random extra.
     */
    private int maxFloorFourDistance; // floors between prop plates
    /**
     * Set in spawnItem whenever an overlay of types 0 to 5 is attached to a plate.
     */
    private int lastFloorFour;      // last floor that got a prop

    // ---- Item ids ----

    private int lastItemId;  // id counter for spawned items

    // ---- Chance thresholds for random plate generation ----

    private float chanceA;
    /**
     * Band widths set by pickPlateType per floor band: A break plate, E once-only kind 4, B kind
     * 2, C kind 3, D kind 5, F spring, G spine. Only random plates of spawn type 3 read chanceA.
     */
    private float chanceB;
    private float chanceC;
    private float chanceD;
    private float chanceE;
    private float chanceF;
    private float chanceG;

    // ---- Chance thresholds for obstacle generation ----

    private float chanceH;  // probability for banana skin
    /**
     * Rewritten by spawnItem before each obstacle roll; the roll walks the bands in the order
     * banana, rock, tornado, rock group, then the band's main enemy, and the remainder goes to a
     * second enemy.
     */
    private float chanceI;  // probability for rock
    private float chanceJ;  // probability for a group of rocks
    private float chanceK;  // probability for tornado
    private float chanceL;  // probability for enemy

    // ---- Level state flags ----

    private boolean noMonsters;
    /**
     * True while a rock group is laid out; every obstacle spawn then yields a rock until
     * specialCounter reaches specialCount.
     */
    private boolean spawningSpecial;
    private int specialCount;
    private int specialCounter;
    /**
     * Recorded for large items and banana-carrying plates in spawnItem.
     */
    private int lastObstacleFloor;      // last floor with an obstacle or banana skin

    // ---- Spring randomisation ----

    private float maxSpringOffsetY;
    /**
     * Caps for springOffsetX and springOffsetY, reset by pickPlateType from the floor band and
     * scaled by the Dimens width and height scales.
     */
    private float maxSpringOffsetX;
    /**
     * Lower limit of trySpawnRandom's falling chance, and the near-zero chance it uses right after
     * every 75th floor.
     */
    private float minSpawnChance;
    /**
     * Factor in trySpawnRandom's chance 1000 * base / (floor + 1000).
     */
    private float spawnChanceBase;
    /**
     * Passed to randomizeMotion for moving plates and creatures; grows by a hundredth of its cap
     * each time pickPlateType returns kind 2 or 5.
     */
    private float springOffsetY;
    /**
     * Passed to randomizeMotion with springOffsetY; grows by a hundredth of its cap each time
     * pickPlateType returns kind 3 or 5.
     */
    private float springOffsetX;
    private int lastGapFloor;   // last floor that is a multiple of 75
    /**
     * nextInt(6) + 2 gives 2 to 7; pickPlateType returns it for the gap floor and the 14 floors
     * above it.
     */
    private int runKind;       // plate kind used shortly after lastGapFloor

    // ---- Physics ----

    private float rockSpinRate;

    // ---- Half dimensions for spring pads ----

    private float springHalfWidth0;
    /**
     * Half widths of the four spring frames from integer division of the pixel width, so 79 gives
     * 39; alignToSpring and checkLanding pick one by meter level.
     */
    private float springHalfWidth1;
    private float springHalfWidth2;
    private float springHalfWidth3;
    /**
     * Width of the first spring frame; spawnItem uses it as the spring's footprint for placement
     * and overlay offsets.
     */
    private float springSegmentWidth;

    // ---- Spine geometry ----

    private float spineHalfHeight;
    /**
     * 13/60 of the sheet height, used by checkLanding as a spine's half hit height in frame 0; a
     * 120-pixel sheet gives 26 against a half height of 60.
     */
    private float spineLegHeight;

    // ---- Obstacle dimensions & segment counts ----

    private float tornadoHeight;
    /**
     * Tornado frame size; the segment count below is the floors it covers above its own,
     * ceil(height / tileSize) - 1.
     */
    private float tornadoWidth;
    private int tornadoSegments;

    /**
     * Rock size, shared by both rock images; a rock covers no extra floors, so it has no segment
     * count.
     */
    private float rockWidth;
    private float rockHeight;

    private float batWidth;
    private float batHeight;
    /**
     * Each creature's segment count is ceil(height / tileSize) - 1, the floors it covers above its
     * spawn floor; a 70-pixel sprite on 32-pixel tiles gives 3 - 1 = 2. spawnItem uses it for the
     * top lane and spawnGap.
     */
    private int batSegments;

    private float birdWidth;
    private float birdHeight;
    private int birdSegments;

    private float owlWidth;
    private float owlHeight;
    private int owlSegments;

    private float kiteWidth;
    private float kiteHeight;
    private int kiteSegments;

    private float ladybirdWidthHolder;
    private float ladybirdHeightHolder;
    /**
     * Ladybird and banana counts skip the minus one, so they reserve one floor more than a
     * creature of the same height.
     */
    private int ladybirdSegmentsHolder;

    private float spaceGuestWidth;
    private float spaceGuestHeight;
    private int spaceGuestSegments;

    private float robotWidth;
    private float robotHeight;
    private int robotSegments;

    private float hedgehogWidth;
    private float hedgehogHeight;
    private int hedgehogSegments;

    private float bananaWidth;
    private float bananaHeight;
    /**
     * Banana count sets only spawnGap; the banana plate's top lane stays its own floor.
     */
    private int bananaSegments;

    // ---- Spring geometry (standard plates) ----

    private float springWidth;
    /**
     * One third of the sheet width is one spring frame; checkLanding tests against this size, with
     * the full height as vertical reach.
     */
    private float springHeight;

    // ---- Trampoline geometry ----

    private float trampolineWidth;
    /**
     * One trampoline frame, a third of its sheet, tested like the spring in checkLanding.
     */
    private float trampolineHeight;

    // ---- Other geometry ----

    private float carrotWidth;
    private float carrotHeight;
    private float balloonWidth;
    private float balloonHeight;
    private float jetWidth;
    private float jetHeight;
    private float headpieceWidth;
    private float headpieceHeight;

    // ---- Platform geometry ----

    private float platformWidth;
    /**
     * Every plate kind uses the ground bitmap's size for its box; the half sizes are the default
     * hit extents in checkLanding.
     */
    private float platformHeight;
    private float platformHalfWidth;
    private float platformHalfHeight;

    /**
     * Whole tile rows that fit the screen height; buildInitial pre-fills floors 3 up to this
     * count.
     */
    private int screenFloors;
    /**
     * Tile rows divided by jump heights per screen, roughly the floors one jump spans; an
     * 800-pixel screen, 32-pixel tiles and a jump of 200 give 25 / 4 = 6.
     */
    private int visibleFloors;
    /**
     * One less than visibleFloors; the fill helpers count plates within this many lanes of a floor
     * and walk down at most this many floors.
     */
    private int spanFloors;

    /**
     * With rightBound 530 and a 100-wide plate, new plates get a left x below 430.
     */
    private int maxCenterX;

    // ---- Constructor ----

    public PlateManager(Activity activity, Bitmap groundBitmap, Random random,
                        Paint paint) {

        // A horizontal mirror, used only to build the flipped enemy copies below.
        flipMatrix = new Matrix();
        flipMatrix.setScale(-1.0F, 1.0F);

        highestFloor = 0;
        highestY = 0.0F;
        // The same starting values buildInitial restores for a new game.
        minSpawnChance = 0.001F;
        spawnChanceBase = 0.3F;

        // Integer tile rows on screen, for example 800 / 32 = 25.
        screenFloors = Dimens.screenHeight / GameConfig.tileSize;

        // Load ground tile
        this.groundBitmap = groundBitmap;

        // Pre-load flat platform bitmaps
        plateXBitmap = GameAssets.instance.loadBitmap("platex.png", 2);
        plateYBitmap = GameAssets.instance.loadBitmap("platey.png", 2);

        this.paint = paint;
        breakPlateBitmap = GameAssets.instance.loadBitmap("platebreak.png", 2);

        // Spring plate sprite sheet (4 frames)
        Bitmap springAssetBmp = GameAssets.instance.loadBitmap("spring_plate.png", 2);
        // The sheet is cut into four frames of different widths; the offset tables hold the left
        // edges of frames 1 to 3, and getS scales these sheet-pixel values by Dimens.scale.
        springBitmaps = new Bitmap[4];

        // Widths and left edges for the smaller sheet, used when the screen is at most 480 high;
        // frame 0 starts at x 0, and frame 2 spans 114 to 193 before scaling.
        int[] springWidths0 = { 52, 60, 79, 57 };
        int[] springOffsetsX0 = { 53, 114, 193 };
        // The same layout for the larger sheet, where frame 2 spans 171 to 289 before scaling.
        int[] springWidthsHD = { 78, 89, 118, 89 };
        int[] springOffsetsXHD = { 80, 171, 291 };

        // Screen height picks the coordinate table that matches the loaded sheet.
        if (Dimens.screenHeight <= 480) {
            springBitmaps[0] = Bitmap.createBitmap(springAssetBmp, 0, 0,
                    getS(springWidths0[0]), springAssetBmp.getHeight(), null, false);
            springBitmaps[1] = Bitmap.createBitmap(springAssetBmp, getS(springOffsetsX0[0]), 0,
                    getS(springWidths0[1]), springAssetBmp.getHeight(), null, false);
            springBitmaps[2] = Bitmap.createBitmap(springAssetBmp, getS(springOffsetsX0[1]), 0,
                    getS(springWidths0[2]), springAssetBmp.getHeight(), null, false);
            springBitmaps[3] = Bitmap.createBitmap(springAssetBmp, getS(springOffsetsX0[2]), 0,
                    getS(springWidths0[3]), springAssetBmp.getHeight(), null, false);
        } else {
            springBitmaps[0] = Bitmap.createBitmap(springAssetBmp, 0, 0,
                    getS(springWidthsHD[0]), springAssetBmp.getHeight(), null, false);
            springBitmaps[1] = Bitmap.createBitmap(springAssetBmp, getS(springOffsetsXHD[0]), 0,
                    getS(springWidthsHD[1]), springAssetBmp.getHeight(), null, false);
            springBitmaps[2] = Bitmap.createBitmap(springAssetBmp, getS(springOffsetsXHD[1]), 0,
                    getS(springWidthsHD[2]), springAssetBmp.getHeight(), null, false);
            springBitmaps[3] = Bitmap.createBitmap(springAssetBmp, getS(springOffsetsXHD[2]), 0,
                    getS(springWidthsHD[3]), springAssetBmp.getHeight(), null, false);
        }

        // First frame's width becomes the spring's footprint for placement.
        springSegmentWidth = (float) springBitmaps[0].getWidth();
        springAssetBmp.recycle();

        // Integer division before widening to float, so an odd frame width loses its half pixel.
        springHalfWidth0 = springBitmaps[0].getWidth() / 2;
        springHalfWidth1 = springBitmaps[1].getWidth() / 2;
        springHalfWidth2 = springBitmaps[2].getWidth() / 2;
        springHalfWidth3 = springBitmaps[3].getWidth() / 2;

        // Spine plate sprite sheet (3 frames)
        Bitmap spineBmp = GameAssets.instance.loadBitmap("spine_plate.png", 2);
        // Three equal frames; pixels left over by the integer division are ignored.
        int spineFrameWidth = spineBmp.getWidth() / 3;

        spineBitmaps = new Bitmap[3];
        spineBitmaps[0] = Bitmap.createBitmap(spineBmp, 0, 0,
                spineFrameWidth, spineBmp.getHeight(), null, false);
        spineBitmaps[1] = Bitmap.createBitmap(spineBmp, spineFrameWidth, 0,
                spineFrameWidth, spineBmp.getHeight(), null, false);
        spineBitmaps[2] = Bitmap.createBitmap(spineBmp, spineFrameWidth + spineFrameWidth, 0,
                spineFrameWidth, spineBmp.getHeight(), null, false);

        spineBmp.recycle();

        // Spine hit heights come from the sheet height, which every frame shares.
        spineHalfHeight = spineBmp.getHeight() / 2;
        spineLegHeight = (spineBmp.getHeight() * 13) / 60;

        // Special platform and item bitmaps
        jetBitmap = GameAssets.instance.loadBitmap("jetprops.png", 2);
        headpieceBitmap = GameAssets.instance.loadBitmap("headpieceprops.png", 2);
        trampolineBitmap = GameAssets.instance.loadBitmap("trapoline.png", 2);
        springBitmap = GameAssets.instance.loadBitmap("spring.png", 2);
        balloonBitmap = GameAssets.instance.loadBitmap("balloonprops.png", 2);
        onceOnlyPlateBitmap = GameAssets.instance.loadBitmap("plateonceonly.png", 2);

        // Enemy bitmaps
        hedgehogBitmap = GameAssets.instance.loadBitmap("hedgehog.png", 2);
        hedgehogFlipped = Bitmap.createBitmap(hedgehogBitmap, 0, 0,
                hedgehogBitmap.getWidth(), hedgehogBitmap.getHeight(), flipMatrix, false);

        flyFarmBirdBitmap = GameAssets.instance.loadBitmap("fly_farm_bird.png", 2);
        flyFarmBirdFlipped = Bitmap.createBitmap(flyFarmBirdBitmap, 0, 0,
                flyFarmBirdBitmap.getWidth(), flyFarmBirdBitmap.getHeight(), flipMatrix, false);
        ladybirdBitmap = GameAssets.instance.loadBitmap("ladybird.png", 2);

        flyFarmKiteBitmap = GameAssets.instance.loadBitmap("fly_farm_kite.png", 2);
        flyFarmKiteFlipped = Bitmap.createBitmap(flyFarmKiteBitmap, 0, 0,
                flyFarmKiteBitmap.getWidth(), flyFarmKiteBitmap.getHeight(), flipMatrix, false);

        spaceGuestBitmap = GameAssets.instance.loadBitmap("space_guest.png", 2);
        spaceGuestFlipped = Bitmap.createBitmap(spaceGuestBitmap, 0, 0,
                spaceGuestBitmap.getWidth(), spaceGuestBitmap.getHeight(), flipMatrix, false);

        spaceRobotBitmap = GameAssets.instance.loadBitmap("space_robot.png", 2);
        spaceRobotFlipped = Bitmap.createBitmap(spaceRobotBitmap, 0, 0,
                spaceRobotBitmap.getWidth(), spaceRobotBitmap.getHeight(), flipMatrix, false);

        owlBitmap = GameAssets.instance.loadBitmap("owl.png", 2);
        batBitmap = GameAssets.instance.loadBitmap("bat.png", 2);
        carrotBitmap = GameAssets.instance.loadBitmap("carrot.png", 2);
        bananaSkinBitmap = GameAssets.instance.loadBitmap("bananaskin.png", 2);
        bananaSkinFlipped = Bitmap.createBitmap(bananaSkinBitmap, 0, 0,
                bananaSkinBitmap.getWidth(), bananaSkinBitmap.getHeight(), flipMatrix, false);

        // Tornado sprite sheet (2 frames)
        Bitmap tornadoBmp = GameAssets.instance.loadBitmap("tornado.png", 2);
        // Two equal frames side by side.
        int tornadoFrameWidth = tornadoBmp.getWidth() / 2;

        tornadoBitmaps = new Bitmap[2];
        tornadoBitmaps[0] = Bitmap.createBitmap(tornadoBmp, 0, 0,
                tornadoFrameWidth, tornadoBmp.getHeight(), null, false);
        tornadoBitmaps[1] = Bitmap.createBitmap(tornadoBmp, tornadoFrameWidth, 0,
                tornadoFrameWidth, tornadoBmp.getHeight(), null, false);

        tornadoWidth = tornadoFrameWidth;
        tornadoHeight = tornadoBmp.getHeight();
        // For a 100-pixel tornado on 32-pixel tiles: ceil(3.125) - 1 = 3 extra floors.
        tornadoSegments = ((int) Math.ceil(tornadoHeight / GameConfig.tileSize)) - 1;

        tornadoBmp.recycle();

        // Rock obstacle bitmaps
        rockBitmap = GameAssets.instance.loadBitmap("rock.png", 2);
        rockSpaceBitmap = GameAssets.instance.loadBitmap("rock_space.png", 2);
        rockWidth = rockBitmap.getWidth();
        rockHeight = rockBitmap.getHeight();

        // World bounds
        leftBound = -(groundBitmap.getWidth() / 2);
        // A 480-wide screen and a 100-wide ground plate give bounds -50 and 530.
        rightBound = Dimens.screenWidth + (groundBitmap.getWidth() / 2);

        // Floor calculations
        visibleFloors = screenFloors / (Dimens.screenHeight / GameConfig.jumpHeight);
        spanFloors = visibleFloors - 1;

        // Platform dimensions from ground bitmap
        platformWidth = (float) groundBitmap.getWidth();
        platformHeight = (float) groundBitmap.getHeight();
        platformHalfWidth = platformWidth / 2.0F;
        platformHalfHeight = platformHeight / 2.0F;

        this.random = random;
        // Both start at 45 floors; pickPlateType rewrites spawnSpacing per band and buildInitial
        // zeroes maxFloorFourDistance.
        maxFloorFourDistance = 45;
        spawnSpacing = 45;

        // Special item dimensions
        springWidth = (float) (springBitmap.getWidth() / 3);
        springHeight = (float) springBitmap.getHeight();
        trampolineWidth = (float) (trampolineBitmap.getWidth() / 3);
        trampolineHeight = (float) trampolineBitmap.getHeight();
        carrotWidth = (float) carrotBitmap.getWidth();
        carrotHeight = (float) carrotBitmap.getHeight();
        bananaWidth = (float) bananaSkinBitmap.getWidth();
        bananaHeight = (float) bananaSkinBitmap.getHeight();
        // Banana keeps the full ceil count, unlike the creatures that subtract one.
        bananaSegments = (int) Math.ceil(bananaHeight / GameConfig.tileSize);
        hedgehogWidth = (float) hedgehogBitmap.getWidth();
        hedgehogHeight = (float) hedgehogBitmap.getHeight();
        hedgehogSegments = ((int) Math.ceil(hedgehogHeight / GameConfig.tileSize)) - 1;
        kiteWidth = (float) flyFarmKiteBitmap.getWidth();
        kiteHeight = (float) flyFarmKiteBitmap.getHeight();
        kiteSegments = ((int) Math.ceil(kiteHeight / GameConfig.tileSize)) - 1;
        ladybirdWidthHolder = (float) ladybirdBitmap.getWidth();
        ladybirdHeightHolder = (float) ladybirdBitmap.getHeight();
        ladybirdSegmentsHolder = (int) Math.ceil(ladybirdHeightHolder / GameConfig.tileSize);
        spaceGuestWidth = (float) spaceGuestFlipped.getWidth();
        spaceGuestHeight = (float) spaceGuestFlipped.getHeight();
        spaceGuestSegments = ((int) Math.ceil(spaceGuestHeight / GameConfig.tileSize)) - 1;
        birdWidth = (float) flyFarmBirdBitmap.getWidth();
        birdHeight = (float) flyFarmBirdBitmap.getHeight();
        birdSegments = ((int) Math.ceil(birdHeight / GameConfig.tileSize)) - 1;
        owlWidth = (float) owlBitmap.getWidth();
        owlHeight = (float) owlBitmap.getHeight();
        owlSegments = ((int) Math.ceil(owlHeight / GameConfig.tileSize)) - 1;
        batWidth = (float) batBitmap.getWidth();
        batHeight = (float) batBitmap.getHeight();
        batSegments = ((int) Math.ceil(batHeight / GameConfig.tileSize)) - 1;
        robotWidth = (float) spaceRobotBitmap.getWidth();
        robotHeight = (float) spaceRobotBitmap.getHeight();
        robotSegments = ((int) Math.ceil(robotHeight / GameConfig.tileSize)) - 1;
        jetWidth = (float) jetBitmap.getWidth();
        jetHeight = (float) jetBitmap.getHeight();
        headpieceWidth = (float) headpieceBitmap.getWidth();
        headpieceHeight = (float) headpieceBitmap.getHeight();
        balloonWidth = (float) balloonBitmap.getWidth();
        balloonHeight = (float) balloonBitmap.getHeight();

        // Degrees per elapsed unit used by drawList when turning rocks.
        rockSpinRate = 0.29801324F;
        // Replaces the mirror with a fresh identity matrix; from here on it is a scratch transform
        // that drawList resets before positioning and turning each rock.
        flipMatrix = new Matrix();
        // Upper limit, exclusive, for a new plate's left x in every random placement.
        maxCenterX = (int) (rightBound - platformWidth);

        // Looked up once here and kept for spawnItem.
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Converts a sheet-pixel value to the loaded sheet's scale and truncates; with scale 1.5, 53
     * becomes 79.
     */
    private int getS(int pixels) {
        return (int) (pixels * Dimens.scale);
    }

    /**
     * Checks the player's bounds against an obstacle item. Returns a hit
     * code and plays the matching sound effect.
     */
    public static int checkCollision(int powerUp, BounceItem item,
                                     float[] collisionParams) {
        // Returns 0 for no contact, 4 for damage, 5 for a stomp and 11 for a tornado, playing
        // effect 19, 8 or none to match.
        int result = 0;

        // Items that are not large return 0 without any test.
        if (item.isLarge()) {
            // collisionParams is the player's box: [0] left x, [1] top y, [2] previous top y, [3]
            // half width, [5] half height; index 4 is not read here.
            float px = collisionParams[0];
            float py = collisionParams[1];
            float prevY = collisionParams[2];
            float halfWidth = collisionParams[3];
            float halfHeight = collisionParams[5];

            // Each test compares centre distance with summed half extents, scaling the item's side
            // to shrink its box: a factor of 0.4 keeps 80% of its size. A 50-wide creature and a
            // player of half width 20 touch when centres are closer than 50 * 0.4 + 20 = 40. For
            // these plate creatures getAnchorX sizes the vertical test and getAnchorY the
            // horizontal one.
            if (item.getType() == 12 || item.getType() == 13) {
                // Ladybird / hedgehog sitting on a plate
                if (Math.abs(item.getScreenY() + item.getAnchorX() / 2.0F
                        - (py + halfHeight)) < item.getAnchorX() * 0.4F + halfHeight
                        && Math.abs(item.getRenderX() + item.getAnchorY() / 2.0F
                        - (px + halfWidth)) < item.getAnchorY() * 0.4F + halfWidth) {

                    // A stomp needs the overlay's previous y below the player's previous vertical
                    // centre; y grows downward, so the player was above it.
                    if (item.getScreenPrevY() > prevY + halfHeight) {
                        SoundManager.playEffect(19);
                        result = 5; // player landed on top
                    } else if (powerUp != 1) {
                        // powerUp value 1 suppresses the damage code, so the contact returns 0.
                        result = 4; // player took damage
                        SoundManager.playEffect(8);
                    }
                }
            } else if (item.getKind() == 21) {
                // Tornado
                if (Math.abs(item.getPosX() + item.getMargin() / 2.0F
                        - (px + halfWidth)) < 0.3F * item.getMargin() + halfWidth
                        && Math.abs(item.getPosY() + item.getBodyHeight() / 2.0F
                        - (py + halfHeight)) < 0.3F * item.getBodyHeight() + halfHeight) {
                    // A tornado returns 11 on any contact, whatever powerUp or direction, using a
                    // box 60% of its size.
                    result = 11;
                    SoundManager.playEffect(8);
                }
            } else if (item.getPrevY() > prevY + halfHeight) {
                // Player falling onto the obstacle
                if (Math.abs(item.getPosX() + item.getMargin() / 2.0F
                        - (px + halfWidth)) < 0.5F * item.getMargin() + halfWidth
                        && Math.abs(item.getPosY() + item.getBodyHeight() / 2.0F
                        - (py + halfHeight)) < 0.5F * item.getBodyHeight() + halfHeight) {
                    // Falling onto a flying enemy uses its full box, factor 0.5, and powerUp does
                    // not matter.
                    SoundManager.playEffect(19);
                    result = 5;
                }
            } else if (Math.abs(item.getPosX() + item.getMargin() / 2.0F
                    - (px + halfWidth)) < item.getMargin() * 0.4F + halfWidth
                    && Math.abs(item.getPosY() + item.getBodyHeight() / 2.0F
                    - (py + halfHeight)) < item.getBodyHeight() * 0.4F + halfHeight
                    && powerUp != 1) {
                // Side contact uses the 80% box, and powerUp 1 again gives 0.
                result = 4; // side hit, player took damage
                SoundManager.playEffect(8);
            }
        }

        return result;
    }

    /**
     * Resolves vertical bounce between two items that have collided.
     */
    private static void bounceVertical(float movingY, BounceItem movingItem,
                                       BounceItem otherItem) {
        // Screen y grows downward, so a moving item whose y is greater than the other's is the
        // lower one and is sent down. The first contact sets dirY 1 and bounceDirY -1; a later
        // contact while bounceDirY is 1, or once the item is finished, only clears bounceDirY to 0
        // and leaves dirY alone.
        if (movingY > otherItem.getPosY()) {
            // movingItem is below otherItem
            if (movingItem.isFinished() || movingItem.getBounceDirY() == 1) {
                movingItem.setBounceDirY(0);
            } else {
                movingItem.setDirY(1);
                movingItem.setBounceDirY(-1);
            }

            // The other item changes only if it moves on y; the same set-then-clear pattern sends
            // it up.
            if (otherItem.isMovingY()) {
                if (otherItem.getBounceDirY() == -1) {
                    otherItem.setBounceDirY(0);
                } else {
                    otherItem.setDirY(-1);
                    otherItem.setBounceDirY(1);
                }
            }
        } else {
            // movingItem is above otherItem
            movingItem.setDirY(-1);
            // The upper item always heads up; the lower one, if it moves on y and is not finished,
            // is sent down.
            if (otherItem.isMovingY()) {
                if (otherItem.isFinished()) {
                    otherItem.setBounceDirY(0);
                } else {
                    otherItem.setBounceDirY(-1);
                    otherItem.setDirY(1);
                }
            }
        }
    }

    /**
     * Places a spring plate from its base x, using the half width of the
     * current frame.
     */
    private void alignToSpring(BounceItem item) {
        // Level 0 to 3 picks the frame's half width, so posX becomes baseX minus that half; any
        // other level leaves posX as it is. update calls this after every move of a kind 6 item.
        switch (item.getMeter().getLevel()) {
            case 0:
                item.setPosX(item.getBaseX() - springHalfWidth0);
                break;
            case 1:
                item.setPosX(item.getBaseX() - springHalfWidth1);
                break;
            case 2:
                item.setPosX(item.getBaseX() - springHalfWidth2);
                break;
            case 3:
                item.setPosX(item.getBaseX() - springHalfWidth3);
                break;
            default:
                break;
        }
    }

    /**
     * Draws a single item to the canvas. The platform base bitmap and
     * optional overlay are drawn based on item type.
     */
    private void drawItem(BounceItem item, Bitmap bitmap, Canvas canvas) {
        // Types 0 and 1, spring and trampoline, draw their overlay through the item's own sprite,
        // which owns the animation frame; the other overlay types draw a fixed bitmap at the
        // overlay position after the base.
        switch (item.getType()) {
            case 0:
            case 1:
                canvas.drawBitmap(bitmap, item.getPosX(), item.getPosY(), null);
                item.getSprite().draw(canvas, item.getRenderX(), item.getScreenY());
                break;

            case 2:
                drawItemPair(item, canvas, bitmap, carrotBitmap);
                break;

            case 3:
                drawItemPair(item, canvas, bitmap, jetBitmap);
                break;

            case 4:
                drawItemPair(item, canvas, bitmap, headpieceBitmap);
                break;

            case 5:
                drawItemPair(item, canvas, bitmap, balloonBitmap);
                break;

            case 11:
                // Banana skin -- flipped variant when placed on the right half
                if (item.getOverlayOffset() == platformHalfWidth) {
                    drawItemPair(item, canvas, bitmap, bananaSkinFlipped);
                } else {
                    drawItemPair(item, canvas, bitmap, bananaSkinBitmap);
                }
                break;

            case 12:
                drawItemPair(item, canvas, bitmap, ladybirdBitmap);
                break;

            case 13:
                // overlayDir -1 draws the unmirrored hedgehog; update flips overlayDir as the
                // creature reaches either end of its plate.
                if (item.getOverlayDir() == -1) {
                    drawItemPair(item, canvas, bitmap, hedgehogBitmap);
                } else {
                    drawItemPair(item, canvas, bitmap, hedgehogFlipped);
                }
                break;

            // Any other type, including plates with no overlay, draws the base alone.
            default:
                drawItemPlain(item, canvas, bitmap);
                break;
        }
    }

    /**
     * Draws only the base bitmap at the item's top-left corner.
     */
    private static void drawItemPlain(BounceItem item, Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, item.getPosX(), item.getPosY(), null);
    }

    /**
     * Base at the item's position first, then the overlay at its render position on top.
     */
    private static void drawItemPair(BounceItem item, Canvas canvas,
                                     Bitmap base, Bitmap overlay) {
        canvas.drawBitmap(base, item.getPosX(), item.getPosY(), null);
        canvas.drawBitmap(overlay, item.getRenderX(), item.getScreenY(), null);
    }

    /**
     * Resolves horizontal bounce between two items that have collided.
     * The rightmost item bounces right, the leftmost bounces left.
     */
    private static void bounceHorizontal(BounceItem movingItem, BounceItem otherItem) {
        // Compares left x only: the item further right is sent right and the other left. The first
        // contact sets dirX and an opposite bounceDir; an item already reporting move direction
        // toward its escape side only has bounceDir cleared.
        if (movingItem.getPosX() > otherItem.getPosX()) {
            // movingItem is to the right -- bounce right
            if (movingItem.getMoveDirX() == 1) {
                movingItem.setBounceDir(0);
            } else {
                movingItem.setDirX(1);
                movingItem.setBounceDir(-1);
            }

            // Only an item that moves on x is pushed back.
            if (otherItem.isMovingX()) {
                if (otherItem.getMoveDirX() == -1) {
                    otherItem.setBounceDir(0);
                } else {
                    otherItem.setDirX(-1);
                    otherItem.setBounceDir(1);
                }
            }
        } else {
            // movingItem is to the left -- bounce left
            if (movingItem.getMoveDirX() == -1) {
                movingItem.setBounceDir(0);
            } else {
                movingItem.setDirX(-1);
                movingItem.setBounceDir(1);
            }

            if (otherItem.isMovingX()) {
                if (otherItem.getMoveDirX() == 1) {
                    otherItem.setBounceDir(0);
                } else {
                    otherItem.setDirX(1);
                    otherItem.setBounceDir(-1);
                }
            }
        }
    }

    /**
     * Picks a bitmap by kind and hands it to drawItem for plates that can carry overlays or to
     * drawItemPlain for bare ones. Each item has its own try block, so a failing item is logged
     * and skipped while the rest still draw.
     */
    private void drawList(List itemList, Canvas canvas) {
        Iterator iterator = itemList.iterator();
        while (iterator.hasNext()) {
            BounceItem item = (BounceItem) iterator.next();
            try {
                switch (item.getKind()) {
                    case 0:  // plain plate
                        drawItem(item, groundBitmap, canvas);
                        break;
                    case 1:  // break plate
                        drawItemPlain(item, canvas, breakPlateBitmap);
                        break;
                    case 2:  // plate X
                        drawItem(item, plateXBitmap, canvas);
                        break;
                    case 3:  // plate Y
                    case 5:
                        drawItem(item, plateYBitmap, canvas);
                        break;
                    case 4:  // once-only plate
                        drawItem(item, onceOnlyPlateBitmap, canvas);
                        break;
                    case 6:  // spring pad
                        // The meter was built with springBitmaps.length - 1 as its top level, so
                        // the level indexes this array directly.
                        drawItem(item, springBitmaps[item.getMeter().getLevel()], canvas);
                        break;
                    case 7:  // spine plate
                        drawItem(item, spineBitmaps[item.getMeter().getLevel()], canvas);
                        break;
                    case 21: // tornado
                        drawItemPlain(item, canvas, tornadoBitmaps[item.getMeter().getLevel()]);
                        break;
                    case 25: // kite
                        // For kites and birds dirX -1 selects the mirrored copy; for space guest
                        // and robot below, -1 selects the original.
                        if (item.getDirX() == -1) {
                            drawItemPlain(item, canvas, flyFarmKiteFlipped);
                        } else {
                            drawItemPlain(item, canvas, flyFarmKiteBitmap);
                        }
                        break;
                    case 26: // bird
                        if (item.getDirX() == -1) {
                            drawItemPlain(item, canvas, flyFarmBirdFlipped);
                        } else {
                            drawItemPlain(item, canvas, flyFarmBirdBitmap);
                        }
                        break;
                    case 27: // bat
                        drawItemPlain(item, canvas, batBitmap);
                        break;
                    case 28: // owl
                        drawItemPlain(item, canvas, owlBitmap);
                        break;
                    case 29: // space guest
                        if (item.getDirX() == -1) {
                            drawItemPlain(item, canvas, spaceGuestBitmap);
                        } else {
                            drawItemPlain(item, canvas, spaceGuestFlipped);
                        }
                        break;
                    case 30: // space robot
                        if (item.getDirX() == -1) {
                            drawItemPlain(item, canvas, spaceRobotBitmap);
                        } else {
                            drawItemPlain(item, canvas, spaceRobotFlipped);
                        }
                        break;
                    case 31: // rock (rotating)
                        // Translates to the rock's top-left, then preRotate turns it about its own
                        // centre, half margin by half body height, before that translation
                        // applies.
                        flipMatrix.reset();
                        flipMatrix.setTranslate(item.getPosX(), item.getPosY());
                        flipMatrix.preRotate(
                                item.getDirX() * rockSpinRate * item.getElapsed(),
                                item.getMargin() / 2.0F, item.getBodyHeight() / 2.0F);
                        // Choose rock variant by floor number
                        Bitmap rockBmp;
                        // Base lane above 1800 selects the space rock image.
                        if (item.getBaseLane() > 1800) {
                            rockBmp = rockSpaceBitmap;
                        } else {
                            rockBmp = rockBitmap;
                        }
                        canvas.drawBitmap(rockBmp, flipMatrix, null);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e("error", "==draw plate=");
            }
        }
    }

    /**
     * Attempts a single random plate spawn. Returns true if the spawn
     * condition was met and an item was created.
     */
    private boolean trySpawnRandom(int height, float y, float forcedChance) {
        boolean spawned = false;

        // No random plates from floor 900 up; the method returns false there.
        if (height < 900) {
            float chance;

            // Within 15 floors of a 75th floor, above floor 15, the chance drops to
            // minSpawnChance; updateHeight then falls through to fillUsefulPlates, whose picks
            // return runKind.
            if (height > 15 && height - lastGapFloor < 15) {
                chance = minSpawnChance;
            } else if (forcedChance > 0.0F) {
                chance = forcedChance;
            } else {
                // Falling chance: floor 0 gives 300 / 1000 = 0.3, floor 500 gives 300 / 1500 =
                // 0.2, floor 899 about 0.158.
                chance = (1000.0F * spawnChanceBase) / (float) (height + 1000);
                if (chance < minSpawnChance) {
                    chance = minSpawnChance;
                }
            }

            try {
                if (random.nextFloat() < chance) {
                    // Spawn type 3 is the only one whose pick may include break plates.
                    spawned = spawnItem(3, height, y, 0.0F, 0.0F);
                }
            } catch (Exception e) {
                Log.e("error", "===");
            }
        }

        return spawned;
    }

    /**
     * Fills in useful plates around a floor level. If extraCount > 0,
     * spawns that many plates; otherwise fills gaps until a minimum
     * count of nearby plates is reached.
     */
    private boolean fillUsefulPlates(int height, float y, int extraCount) {
        boolean spawned = false;
        // occupiedPositions counts plates the player can use; occupiedSlots also holds break
        // plates and large items, which block floors without counting as usable.
        List occupiedPositions = new ArrayList();
        BounceItem[] occupiedSlots = new BounceItem[4];
        int slotCount = 0;

        // Scan nearby plates and record their positions
        Iterator plateIter = plateList.iterator();
        while (plateIter.hasNext()) {
            BounceItem nearby = (BounceItem) plateIter.next();
            try {
                // Only items whose lane is within spanFloors of the target floor count.
                if (Math.abs(height - nearby.getLane()) >= spanFloors) {
                    continue;
                }

                if (nearby.getKind() == 1 || nearby.isLarge()) {
                    occupiedSlots[slotCount] = nearby;
                    slotCount++;
                } else {
                    occupiedSlots[slotCount] = nearby;
                    slotCount++;
                    occupiedPositions.add(nearby);
                }
            } catch (Exception e) {
                Log.e("error", "===");
            }
        }

        int usableCount = occupiedPositions.size();
        int targetCount;
        // A nonzero extraCount is a fixed target, as updateHeight's 1 after an obstacle; 0 means
        // fill up to a minimum of usable plates.
        if (extraCount != 0) {
            targetCount = extraCount;
        } else {
            // At low floors we want 2 plates; at higher floors 1
            if (height <= 75) {
                // For example, at floor 200 with one usable plate already in reach the target is 1
                // - 1 = 0, and nothing is added.
                targetCount = 2 - usableCount;
            } else {
                targetCount = 1 - usableCount;
            }
        }

        // Returns when nothing is needed; a positive extraCount never stops here because
        // targetCount equals it.
        if (extraCount <= 0 && targetCount <= 0) {
            return false;
        }

        // Scan downward for free floor slots to fill
        int bottomFloor = height - spanFloors;
        int filledCount = 0;
        int currentFloor = height;

        // Walks down from the target floor through height - spanFloors + 1.
        while (currentFloor > bottomFloor) {
            boolean slotFree = true;
            for (int s = 0; s < occupiedSlots.length; s++) {
                BounceItem slot = occupiedSlots[s];
                // Overlap test between the slot's floors and floor currentFloor: the slot covers
                // span floors ending at its lane, centred at lane - span / 2, and the floor is the
                // unit interval centred at currentFloor - 0.5. For lane 10 and span 2 the centre
                // is 9 and the limit 1.5, so floors 9 and 10 are taken and floor 8 is free.
                if (slot != null
                        && Math.abs(slot.getLane() - slot.getSpan() / 2.0F - (currentFloor - 0.5))
                        < (1.0F + slot.getSpan()) / 2.0F) {
                    slotFree = false;
                    // On a hit the walk jumps to one below the slot's base lane; the decrement at
                    // the loop end moves one floor more, so the floor directly under the item is
                    // skipped too.
                    currentFloor = slot.getBaseLane() - 1;
                    break;
                }
            }

            if (slotFree) {
                // Spawn type 2 gives reachable plates, never break plates. A lower floor sits
                // lower on screen: from y 200 at floor 100, floor 98 with 30-pixel tiles gets y
                // 260.
                spawnItem(2, currentFloor,
                        y + (height - currentFloor) * GameConfig.tileSize, 0.0F, 0.0F);
                spawned = true;
                filledCount++;
                // Stops as soon as the target is met, so a target of 1 takes the first free floor.
                if (filledCount >= targetCount) {
                    break;
                }
            }

            currentFloor--;
        }

        // Falling short only logs; the return still reports whether anything was placed.
        if (filledCount < targetCount) {
            Log.e("==generateUsefulPlate error==",
                    "insertedItems==" + filledCount + "===needItems==" + targetCount
                            + "==floorth==" + height);
        }

        return spawned;
    }

    /**
     * Creates and places a new item of the given type at the given floor
     * and y position. Returns true if a valid item was created.
     *
     * @param plateTypeParam one of: 1 (obstacle), 2 (reachable plate),
     *                  3 (random plate), 4 (plate carrying a prop),
     *                  5 (plate beside a tornado)
     * @param floor     the floor level for this item
     * @param y         the world y position
     * @param excludeX  x of the tornado to keep clear of
     * @param excludeW  width of the tornado
     */
    private boolean spawnItem(int plateTypeParam, int floor, float y,
                              float excludeX, float excludeW) {
        // Every call uses up an id, even when no item is built, so ids stay unique but not always
        // consecutive.
        lastItemId++;
        boolean spawnOk = true;
        BounceItem spawned = null;
        int selectedKind = -1;
        int obstacleKind = -1;

        switch (plateTypeParam) {
            case 1: // obstacle spawn
                // During a rock group every obstacle spawn is a rock and the roll is skipped.
                if (spawningSpecial) {
                    selectedKind = 31; // rock
                } else {
                    float roll = random.nextFloat();

                    // Bands run from the top down; each sets its five widths, then one roll walks
                    // them cumulatively. At floor 2700 with a tornado allowed: banana below 0.1,
                    // rock to 0.3, tornado to 0.7, rock group to 0.8, space guest to 0.92, space
                    // robot otherwise.
                    if (floor >= 2700) {
                        chanceH = 0.1F;
                        chanceI = 0.2F;
                        chanceJ = 0.1F;
                        // When a tornado came within the last 45 floors its share moves to the
                        // main enemy: 0.4 + 0.12 becomes 0 + 0.52, so the two together keep 0.52.
                        if (floor - lastTornadoFloor > 45) {
                            chanceK = 0.4F;
                            chanceL = 0.12F;
                        } else {
                            chanceK = 0.0F;
                            chanceL = 0.52F;
                        }

                        // A banana skin rides an ordinary plate: obstacleKind carries the overlay
                        // type and pickPlateType supplies the plate beneath.
                        if (roll < chanceH) {
                            obstacleKind = 11;
                            selectedKind = pickPlateType(1, floor);
                        } else if (roll >= chanceH && roll < chanceH + chanceI) {
                            selectedKind = 31; // rock
                        } else if (roll >= chanceH + chanceI && roll < chanceH + chanceI + chanceK) {
                            selectedKind = 21; // tornado
                        } else if (roll >= chanceH + chanceI + chanceK
                                && roll < chanceH + chanceI + chanceK + chanceJ) {
                            selectedKind = 32; // group of rocks
                        } else if (roll >= chanceH + chanceI + chanceK + chanceJ
                                && roll < chanceH + chanceI + chanceK + chanceJ + chanceL) {
                            selectedKind = 29; // space guest
                        } else {
                            selectedKind = 30; // space robot
                        }
                    } else if (floor >= 2250) {
                        chanceH = 0.05F;
                        chanceI = 0.2F;
                        chanceJ = 0.05F;
                        if (floor - lastTornadoFloor > 45) {
                            chanceK = 0.4F;
                            // The owl's share grows with floor: at 2400 it is 0.3 * 2400 / 4500 =
                            // 0.16, so the owl takes 0.7 to 0.86 and the bat the rest.
                            chanceL = (0.3F * floor) / 4500.0F;
                        } else {
                            chanceK = 0.0F;
                            chanceL = (0.7F * floor) / 4500.0F;
                        }

                        if (roll < chanceH) {
                            obstacleKind = 11;
                            selectedKind = pickPlateType(1, floor);
                        } else if (roll >= chanceH && roll < chanceH + chanceI) {
                            selectedKind = 31; // rock
                        } else if (roll >= chanceH + chanceI && roll < chanceH + chanceI + chanceK) {
                            selectedKind = 21; // tornado
                        } else if (roll >= chanceH + chanceI + chanceK
                                && roll < chanceH + chanceI + chanceK + chanceJ) {
                            selectedKind = 32; // group of rocks
                        } else if (roll >= chanceH + chanceI + chanceK + chanceJ
                                && roll < chanceH + chanceI + chanceK + chanceJ + chanceL) {
                            selectedKind = 28; // owl
                        } else {
                            selectedKind = 27; // bat
                        }
                    } else if (floor >= 1800) {
                        chanceH = 0.2F;
                        chanceI = 0.2F;
                        chanceJ = 0.05F;
                        if (floor - lastTornadoFloor > 45) {
                            chanceK = 0.3F;
                            // At floor 2000 the bird gets 0.25 * 2000 / 3600, about 0.139, and the
                            // bat the rest.
                            chanceL = (0.25F * floor) / 3600.0F;
                        } else {
                            chanceK = 0.0F;
                            chanceL = (0.55F * floor) / 3600.0F;
                        }

                        if (roll < chanceH) {
                            obstacleKind = 11;
                            selectedKind = pickPlateType(1, floor);
                        } else if (roll >= chanceH && roll < chanceH + chanceI) {
                            selectedKind = 31; // rock
                        } else if (roll >= chanceH + chanceI && roll < chanceH + chanceI + chanceK) {
                            selectedKind = 21; // tornado
                        } else if (roll >= chanceH + chanceI + chanceK
                                && roll < chanceH + chanceI + chanceK + chanceJ) {
                            selectedKind = 32; // group of rocks
                        } else if (roll >= chanceH + chanceI + chanceK + chanceJ
                                && roll < chanceH + chanceI + chanceK + chanceJ + chanceL) {
                            selectedKind = 26; // bird
                        } else {
                            selectedKind = 27; // bat
                        }
                    } else if (floor >= 1350) {
                        chanceH = 0.15F;
                        chanceI = 0.15F;
                        chanceJ = 0.025F;
                        if (floor - lastTornadoFloor > 45) {
                            chanceK = 0.3F;
                            // At floor 1500 the kite gets 0.375 * 1500 / 2670, about 0.21, and the
                            // bird the rest.
                            chanceL = (0.375F * floor) / 2670.0F;
                        } else {
                            chanceK = 0.0F;
                            chanceL = (0.675F * floor) / 2670.0F;
                        }

                        if (roll < chanceH) {
                            obstacleKind = 11;
                            selectedKind = pickPlateType(1, floor);
                        } else if (roll >= chanceH && roll < chanceH + chanceI) {
                            selectedKind = 31; // rock
                        } else if (roll >= chanceH + chanceI && roll < chanceH + chanceI + chanceK) {
                            selectedKind = 21; // tornado
                        } else if (roll >= chanceH + chanceI + chanceK
                                && roll < chanceH + chanceI + chanceK + chanceJ) {
                            selectedKind = 32; // group of rocks
                        } else if (roll >= chanceH + chanceI + chanceK + chanceJ
                                && roll < chanceH + chanceI + chanceK + chanceJ + chanceL) {
                            selectedKind = 25; // kite
                        } else {
                            selectedKind = 26; // bird
                        }
                    } else if (floor >= 900) {
                        chanceH = 0.15F;
                        chanceI = 0.15F;
                        chanceJ = 0.02F;
                        if (floor - lastTornadoFloor > 45) {
                            chanceK = 0.3F;
                            // At floor 1200 ladybird plates get 0.38 * 1200 / 1800, about 0.253,
                            // and kites the rest.
                            chanceL = (0.38F * floor) / 1800.0F;
                        } else {
                            chanceK = 0.0F;
                            chanceL = (0.68F * floor) / 1800.0F;
                        }

                        if (roll < chanceH) {
                            obstacleKind = 11;
                            selectedKind = pickPlateType(1, floor);
                        } else if (roll >= chanceH && roll < chanceH + chanceI) {
                            selectedKind = 31; // rock
                        } else if (roll >= chanceH + chanceI && roll < chanceH + chanceI + chanceK) {
                            selectedKind = 21; // tornado
                        } else if (roll >= chanceH + chanceI + chanceK
                                && roll < chanceH + chanceI + chanceK + chanceJ) {
                            selectedKind = 32; // group of rocks
                        } else if (roll >= chanceH + chanceI + chanceK + chanceJ
                                && roll < chanceH + chanceI + chanceK + chanceJ + chanceL) {
                            // A ladybird also rides a plate: pickPlateType chooses the plate and
                            // obstacleKind 12 the creature.
                            selectedKind = pickPlateType(1, floor);
                            obstacleKind = 12; // ladybird
                        } else {
                            selectedKind = 25; // kite
                        }
                    } else if (floor >= 450) {
                        chanceH = 0.15F;
                        chanceI = 0.15F;
                        chanceJ = 0.015F;
                        if (floor - lastTornadoFloor > 45) {
                            chanceK = 0.3F;
                            // At floor 600 ladybird plates get 0.385 * 600 / 2670, about 0.087.
                            chanceL = (0.385F * floor) / 2670.0F;
                        } else {
                            chanceK = 0.0F;
                            chanceL = (0.685F * floor) / 2670.0F;
                        }

                        if (roll < chanceH) {
                            obstacleKind = 11;
                            selectedKind = pickPlateType(1, floor);
                        } else if (roll >= chanceH && roll < chanceH + chanceI) {
                            selectedKind = 31; // rock
                        } else if (roll >= chanceH + chanceI && roll < chanceH + chanceI + chanceK) {
                            selectedKind = 21; // tornado
                        } else if (roll >= chanceH + chanceI + chanceK
                                && roll < chanceH + chanceI + chanceK + chanceJ) {
                            selectedKind = 32; // group of rocks
                        } else if (roll >= chanceH + chanceI + chanceK + chanceJ
                                && roll < chanceH + chanceI + chanceK + chanceJ + chanceL) {
                            selectedKind = pickPlateType(1, floor);
                            obstacleKind = 12; // ladybird
                        } else {
                            selectedKind = 25; // kite
                        }
                    } else if (floor >= 75) {
                        // Low floors -- hedgehog or ladybird on a plate
                        selectedKind = pickPlateType(1, floor);

                        // The ladybird's share is floor / 600: at floor 150 a hedgehog comes 75%
                        // of the time, and at 449 a ladybird about 75%.
                        if (random.nextFloat() > floor / 600.0F) {
                            obstacleKind = 13; // hedgehog
                        } else {
                            obstacleKind = 12; // ladybird
                        }
                    } else {
                        // Below floor 75 no kind is chosen; updateHeight asks for obstacles only
                        // above floor 75.
                        selectedKind = -1;
                    }

                    // A group of rocks starts with a single rock
                    if (selectedKind == 32) {
                        // The group holds 2 or 3 rocks; this first rock counts toward it in the
                        // rock case below.
                        spawningSpecial = true;
                        specialCount = random.nextInt(2) + 2;
                        selectedKind = 31;
                    }
                }

                // lastSpawnFloor is set for every obstacle so updateHeight's spawnGap check counts
                // from this floor.
                spawned = new BounceItem(floor, selectedKind);
                lastSpawnFloor = floor;

                switch (selectedKind) {
                    case 21: // tornado
                        // Tall items set their top lane segments above the spawn floor and rise
                        // from y by their full height, so the sprite's bottom sits on the floor
                        // line; spawnGap then keeps those floors empty.
                        spawned.setTopLane(tornadoSegments + floor);
                        spawned.setMargin(tornadoWidth);
                        spawned.setBodyHeight(tornadoHeight);
                        spawned.setPosY(y - tornadoHeight);
                        spawnGap = tornadoSegments;
                        break;

                    case 25: // kite
                        spawned.setTopLane(kiteSegments + floor);
                        spawned.setMargin(kiteWidth);
                        spawned.setBodyHeight(kiteHeight);
                        spawned.setPosY(y - kiteHeight);
                        spawnGap = kiteSegments;
                        break;

                    case 26: // bird
                        spawned.setTopLane(birdSegments + floor);
                        spawned.setMargin(birdWidth);
                        spawned.setBodyHeight(birdHeight);
                        spawned.setPosY(y - birdHeight);
                        spawnGap = birdSegments;
                        break;

                    case 27: // bat
                        spawned.setTopLane(batSegments + floor);
                        spawned.setMargin(batWidth);
                        spawned.setBodyHeight(batHeight);
                        spawned.setPosY(y - batHeight);
                        spawnGap = batSegments;
                        break;

                    case 28: // owl
                        spawned.setTopLane(owlSegments + floor);
                        spawned.setMargin(owlWidth);
                        spawned.setBodyHeight(owlHeight);
                        spawned.setPosY(y - owlHeight);
                        spawnGap = owlSegments;
                        break;

                    case 29: // space guest
                        spawned.setTopLane(spaceGuestSegments + floor);
                        spawned.setMargin(spaceGuestWidth);
                        spawned.setBodyHeight(spaceGuestHeight);
                        spawned.setPosY(y - spaceGuestHeight);
                        spawnGap = spaceGuestSegments;
                        break;

                    case 30: // space robot
                        spawned.setTopLane(robotSegments + floor);
                        spawned.setMargin(robotWidth);
                        spawned.setBodyHeight(robotHeight);
                        spawned.setPosY(y - robotHeight);
                        spawnGap = robotSegments;
                        break;

                    case 31: // rock
                        spawned.setTopLane(floor);
                        spawned.setMargin(rockWidth);
                        spawned.setBodyHeight(rockHeight);
                        spawned.setPosY(y - rockHeight);
                        // A rock reserves no floors above itself.
                        spawnGap = 0;

                        if (spawningSpecial) {
                            specialCounter++;
                            if (specialCounter >= specialCount) {
                                spawningSpecial = false;
                            }
                        }
                        break;

                    default:
                        // Plate carrying an obstacle (hedgehog / ladybird / banana)
                        spawned.setType(obstacleKind);
                        // Banana, ladybird or hedgehog: the item is a plate of selectedKind with
                        // obstacleKind as its overlay type, sized like any plate.
                        if (obstacleKind == 13) {
                            spawned.setTopLane(hedgehogSegments + floor);
                            spawnGap = hedgehogSegments;
                        } else if (obstacleKind == 12) {
                            spawned.setTopLane(ladybirdSegmentsHolder + floor);
                            spawnGap = ladybirdSegmentsHolder;
                        } else if (obstacleKind == 11) {
                            spawned.setTopLane(floor);
                            spawnGap = bananaSegments;
                        } else {
                            // Reached when no overlay was chosen, as below floor 75 where both
                            // kinds are -1.
                            Log.e("generate obstacle error===", "====" + obstacleKind);
                        }

                        if (selectedKind == 7) {
                            selectedKind = 0;
                        }

                        spawned.setMargin(platformWidth);
                        spawned.setBodyHeight(platformHeight);
                        spawned.setPosY(y - platformHeight);
                        break;
                }

                // Play spawn sound effects
                if (selectedKind != 21) {
                    // Rocks buzz for 500 ms, tornadoes start sound 2, which update pauses when a
                    // tornado is dropped at the bottom, and other obstacles except banana plates
                    // play effect 18.
                    if (selectedKind == 31) {
                        vibrator.vibrate(500L);
                    } else if (spawned.getType() != 11) {
                        SoundManager.playEffect(18);
                    }
                } else {
                    SoundManager.playSound(2);
                }
                break;

            case 2: // reachable plate
                // Below floor 75 reachable plates are always plain; above it pickPlateType
                // chooses, without break plates.
                if (floor >= 75) {
                    selectedKind = pickPlateType(plateTypeParam, floor);
                }

                if (floor < 75) {
                    selectedKind = 0;
                }

                spawned = new BounceItem(floor, selectedKind);
                spawned.setBaseLane(floor);
                spawned.setPosY(y - platformHeight);
                spawned.setMargin(platformWidth);
                spawned.setBodyHeight(platformHeight);
                spawned.setTopLane(floor);
                break;

            case 3: // random plate
                // The random plate is the only spawn type whose pick can give a break plate.
                selectedKind = pickPlateType(plateTypeParam, floor);
                spawned = new BounceItem(floor, selectedKind);
                spawned.setTopLane(floor);
                spawned.setMargin(platformWidth);
                spawned.setBodyHeight(platformHeight);
                spawned.setPosY(y - platformHeight);
                break;

            case 4: // plate carrying a prop
                // A prop plate also keeps the next 2 floors empty through spawnGap.
                lastSpawnFloor = floor;
                spawnGap = 2;
                selectedKind = pickPlateType(plateTypeParam, floor);

                // A prop never sits on a spine plate.
                if (selectedKind == 7) {
                    selectedKind = 0;
                }

                // Distance until the next prop plate
                if (floor >= 2700) {
                    // Base distance by band; floors 450 to 899 set no base, so the previous value
                    // carries into the addition below.
                    maxFloorFourDistance = 120;
                } else if (floor >= 2250) {
                    maxFloorFourDistance = 90;
                } else if (floor >= 1800) {
                    maxFloorFourDistance = 90;
                } else if (floor >= 900) {
                    maxFloorFourDistance = 75;
                } else if (floor < 450) {
                    maxFloorFourDistance = 45;
                }

                // propType is also the overlay type (0 spring, 1 trampoline, 2 carrot, 3 jetprops,
                // 4 headpiece, 5 balloon) and adds to the distance through the marked
                // fall-through: 0 adds 15, 1 adds 30, 4 adds 45, 3 adds 90, 5 adds 135, 2 adds
                // 180. At floor 1000 a carrot gives 75 + 180 = 255 floors to the next prop.
                int propType = random.nextInt(6);
                switch (propType) {
                    case 0:
                        maxFloorFourDistance += 15;
                        break;
                    case 1:
                        maxFloorFourDistance += 30;
                        break;
                    case 2:
                        maxFloorFourDistance += 45;
                        // fallthrough
                    case 5:
                        maxFloorFourDistance += 45;
                        // fallthrough
                    case 3:
                        maxFloorFourDistance += 45;
                        // fallthrough
                    case 4:
                        maxFloorFourDistance += 45;
                        break;
                    default:
                        break;
                }

                spawned = new BounceItem(floor, selectedKind);
                spawned.setType(propType);
                spawned.setTopLane(floor);
                spawned.setMargin(platformWidth);
                spawned.setBodyHeight(platformHeight);
                spawned.setPosY(y - platformHeight);
                break;

            case 5: // plate beside a tornado
                if (floor >= 75) {
                    selectedKind = pickPlateType(plateTypeParam, floor);
                    // Kinds 7, 2, 4 and 3 become plain. pickPlateType has no table for spawn type
                    // 5, so the pick is plain except in a runKind stretch, where runKind 5 or 6
                    // passes this filter.
                    if (selectedKind == 7 || selectedKind == 2 || selectedKind == 4 || selectedKind == 3) {
                        selectedKind = 0;
                    }
                }
                spawned = new BounceItem(floor, selectedKind);
                spawned.setBaseLane(floor);
                spawned.setPosY(y - platformHeight);
                spawned.setMargin(platformWidth);
                spawned.setBodyHeight(platformHeight);
                spawned.setTopLane(floor);
                break;

            default:
                break;
        }

        // If noMonsters is active, don't allow spine plates
        if (noMonsters && selectedKind == 7) {
            // With monsters off, spines become plain; spawned is never null here because kind 7
            // only comes from cases that build an item.
            selectedKind = 0;
            spawned.setKind(0);
        }

        if (spawned == null) {
            spawnOk = false;
        } else {
            // Overlay offsets use the plate's width, or the spring footprint for a kind 6 plate in
            // the standard branch.
            float itemWidth = platformWidth;

            // Calculate horizontal position based on spawn type
            float posX;
            // Beside a tornado the x is drawn from one side of the tornado's column, chosen by a
            // coin flip.
            if (plateTypeParam == 5) {
                // Plate beside a tornado -- avoid the tornado's column
                if (selectedKind == 6) {
                    if (random.nextBoolean()) {
                        // Left side: x from springSegmentWidth up to just under excludeX. Right
                        // side: from excludeX + excludeW + springSegmentWidth up to just under the
                        // screen width.
                        posX = random.nextInt((int) (excludeX - (int) springSegmentWidth)) + springSegmentWidth;
                    } else {
                        posX = random.nextInt(
                                (int) (((float) Dimens.screenWidth - excludeX - excludeW) - springSegmentWidth))
                                + excludeX + excludeW + springSegmentWidth;
                    }
                    // Spring meter and base x; alignToSpring later centres each frame on this
                    // base.
                    spawned.setMeter(new OscillatingCounter(springBitmaps.length - 1, 5, true));
                    spawned.setBaseX(posX - springHalfWidth0);
                } else {
                    if (random.nextBoolean()) {
                        // The left side keeps the plate's right edge left of the tornado, x in
                        // [leftBound, excludeX - platformWidth); the right side uses [excludeX +
                        // excludeW, maxCenterX).
                        posX = random.nextInt((int) (excludeX - (float) leftBound - platformWidth)) + leftBound;
                    } else {
                        posX = random.nextInt(
                                (int) (((float) maxCenterX - excludeX - excludeW)))
                                + excludeX + excludeW;
                    }
                }
            } else {
                if (selectedKind == 6) {
                    // Standard spring pad placement
                    itemWidth = springSegmentWidth;
                    spawned.setMeter(new OscillatingCounter(springBitmaps.length - 1, 5, true));
                    // Standard spring x lies in [springSegmentWidth, screenWidth).
                    posX = random.nextInt(Dimens.screenWidth - (int) springSegmentWidth)
                            + springSegmentWidth;
                    spawned.setBaseX(posX - springHalfWidth0);
                } else if (selectedKind == 7) {
                    // Spine plate
                    OscillatingCounter meter = new OscillatingCounter(
                            spineBitmaps.length - 1,
                            GameConfig.spineHoldMs,
                            GameConfig.spineReturnMs);

                    // Spine x uses the same range as ordinary plates, [leftBound, maxCenterX).
                    posX = random.nextInt(maxCenterX - leftBound) + leftBound;

                    // Separate from nearby plate
                    if (Math.abs(highestPlate.getPosX() - posX) < platformWidth) {
                        // Too close to the previous top plate: the spine moves two plate widths
                        // away from it toward the screen centre, so a plate at x 300 on a 480-wide
                        // screen puts the spine at 100 when plates are 100 wide.
                        if (highestPlate.getPosX() > Dimens.screenWidth / 2) {
                            posX = highestPlate.getPosX() - (2.0F * platformWidth);
                        } else {
                            posX = (2.0F * platformWidth) + highestPlate.getPosX();
                        }
                    }

                    int nearbyKind = highestPlate.getKind();
                    if (nearbyKind == 7) {
                        // A spine above another spine copies its direction and runs 1000 behind it
                        // on the meter's clock, so the pair is out of phase by that amount.
                        meter.setElapsed(highestPlate.getMeter().getElapsed() - 1000);
                        meter.setRising(highestPlate.getMeter().isRising());
                    } else if (nearbyKind == 5 || nearbyKind == 2 || nearbyKind == 4) {
                        selectedKind = 0; // no spine next to a moving plate
                    }

                    // If the kind was demoted the item gets no meter and its kind is rewritten to
                    // plain.
                    if (selectedKind == 7) {
                        spawned.setMeter(meter);
                    } else {
                        spawned.setKind(selectedKind);
                    }
                } else if (selectedKind == 21) {
                    // Tornado
                    spawned.setMeter(new OscillatingCounter(tornadoBitmaps.length - 1, 5, true));
                    // Tornado x keeps one plate width clear on each side: [platformWidth,
                    // screenWidth - tornadoWidth - platformWidth).
                    posX = random.nextInt(
                            (int) (Dimens.screenWidth - tornadoWidth - 2.0F * platformWidth))
                            + platformWidth;
                } else if (selectedKind == 31) {
                    // Rock -- spawn from left or right edge
                    if (random.nextBoolean()) {
                        // Rocks enter from an edge: from x 0 moving right, or flush with the right
                        // edge moving left.
                        spawned.setDirX(1);
                        posX = 0.0F;
                    } else {
                        posX = (float) Dimens.screenWidth - rockWidth;
                        spawned.setDirX(-1);
                    }
                } else {
                    // Standard random horizontal position
                    posX = random.nextInt(maxCenterX - leftBound) + leftBound;
                }
            }

            spawned.setPosX(posX);

            // Place the item's overlay (prop or obstacle) on the plate
            switch (spawned.getType()) {
                // Overlay placement by type; types 0 to 5 come from the prop roll in case 4 and 11
                // to 13 from the obstacle branch. Random offsets lie in [0, width - overlayWidth),
                // so a 30-wide spring on a 100-wide plate lands 0 to 70 in.
                case 0: // spring
                    Bitmap springRef = springBitmap;
                    float springH = springHeight;
                    float springW = springWidth;
                    float offset = random.nextFloat();
                    // Springs and trampolines pass their sheet for the sprite that drawItem
                    // animates; the other overlays store only their size and offset.
                    spawned.setSpriteAnchor(springRef, springH, springW, (itemWidth - springWidth) * offset);
                    // Each prop type sets lastFloorFour, restarting the distance count that
                    // updateHeight checks.
                    lastFloorFour = floor;
                    break;

                case 1: // trampoline
                    Bitmap trampRef = trampolineBitmap;
                    float trampH = trampolineHeight;
                    float trampW = trampolineWidth;
                    float trampOffset = random.nextFloat();
                    spawned.setSpriteAnchor(trampRef, trampH, trampW, (itemWidth - trampolineWidth) * trampOffset);
                    lastFloorFour = floor;
                    break;

                case 2: // carrot
                    float carrotH = carrotHeight;
                    float carrotW = carrotWidth;
                    float carrotOffset = random.nextFloat();
                    spawned.setAnchor(carrotH, carrotW, (itemWidth - carrotWidth) * carrotOffset);
                    lastFloorFour = floor;
                    break;

                case 3: // jetprops
                    // Jetprops and balloon are centred on the plate instead of placed at random.
                    spawned.setAnchor(jetHeight, jetWidth, itemWidth / 2.0F - jetWidth / 2.0F);
                    lastFloorFour = floor;
                    break;

                case 4: // headpiece
                    float headH = headpieceHeight;
                    float headW = headpieceWidth;
                    float headOffset = random.nextFloat();
                    spawned.setAnchor(headH, headW, (itemWidth - headpieceWidth) * headOffset);
                    lastFloorFour = floor;
                    break;

                case 5: // balloonprops
                    spawned.setAnchor(balloonHeight, balloonWidth, itemWidth / 2.0F - balloonWidth / 2.0F);
                    lastFloorFour = floor;
                    break;

                case 11: // banana
                    float bananaOffset;
                    if (random.nextInt(2) == 0) {
                        // The skin sits either just left of centre or starting at centre; drawItem
                        // mirrors the right-hand one.
                        bananaOffset = itemWidth / 2.0F - bananaWidth;
                    } else {
                        bananaOffset = itemWidth / 2.0F;
                    }
                    spawned.setAnchor(bananaHeight, bananaWidth, bananaOffset);
                    break;

                case 12: // ladybird
                    spawned.setAnchor(ladybirdHeightHolder, ladybirdWidthHolder,
                            itemWidth / 2.0F - ladybirdWidthHolder / 2.0F);
                    break;

                case 13: // hedgehog
                    spawned.setAnchor(hedgehogHeight, hedgehogWidth, itemWidth / 2.0F - hedgehogWidth / 2.0F);
                    break;

                default:
                    break;
            }

            // Some item types need random motion
            int type = spawned.getType();
            int kind = spawned.getKind();
            // Flying enemies, plate-riding creatures and moving plates 2, 3 and 5 get a random
            // motion scaled by the current spring offsets.
            boolean needsMotion = type == 12
                    || type == 13
                    || kind == 27
                    || kind == 28
                    || kind == 26
                    || kind == 25
                    || kind == 29
                    || kind == 30
                    || kind == 2
                    || kind == 3
                    || kind == 5;

            if (needsMotion) {
                spawned.randomizeMotion(random, springOffsetX, springOffsetY);
            }

            spawned.setId(lastItemId);
            // Every new item starts in plateList; update moves it later.
            plateList.add(spawned);

            // When a tornado was spawned, move the highest plate so it
            // does not overlap the tornado
            if (selectedKind == 21) {
                // Runs before the top-plate update below, so highestPlate is still the plate that
                // was top before the tornado. Kinds 7, 4 and 1 become plain, 5 becomes 3 and 2
                // becomes plain, both with x motion stopped.
                int highestKind = highestPlate.getKind();

                if (highestKind == 7 || highestKind == 4 || highestKind == 1) {
                    highestPlate.setKind(0);
                } else if (highestKind == 5) {
                    highestPlate.setKind(3);
                    highestPlate.setDirX(0);
                } else if (highestKind == 2) {
                    highestPlate.setKind(0);
                    highestPlate.setDirX(0);
                }

                float plateX;
                // The plate then moves to one side of the tornado, a spring plate also getting a
                // new base x; the ranges match the tornado-side placement above, with the
                // tornado's x and width as the exclusion.
                if (highestKind == 6) {
                    if (random.nextBoolean()) {
                        plateX = random.nextInt((int) (posX - (int) springSegmentWidth)) + springSegmentWidth;
                    } else {
                        plateX = random.nextInt(
                                (int) (Dimens.screenWidth - posX - tornadoWidth))
                                + posX + tornadoWidth;
                    }
                    highestPlate.setBaseX(plateX - springHalfWidth0);
                } else {
                    if (random.nextBoolean()) {
                        plateX = random.nextInt((int) (posX - (float) leftBound - platformWidth)) + leftBound;
                    } else {
                        plateX = random.nextInt(
                                (int) (maxCenterX - posX - tornadoWidth))
                                + posX + tornadoWidth;
                    }
                }

                highestPlate.setPosX(plateX);
            }

            // Track highest plate for height/Y calculations
            if (spawned.getBaseLane() > highestFloor) {
                // highestY becomes the new top's bottom edge, which updateHeight returns.
                highestFloor = floor;
                highestY = spawned.getPosY() + spawned.getBodyHeight();
                highestPlate = spawned;
            }

            // Track the last obstacle floor (for obstacle spacing)
            if (spawned.isLarge() || obstacleKind == 11) {
                // Banana plates count as obstacles for spacing even when the plate is not large.
                lastObstacleFloor = floor;
            }

            // Tornado spawn -- fill surrounding area with useful plates
            if (selectedKind == 21) {
                // Each floor the tornado covers gets its own fill pass, one tile higher each time,
                // keeping plates clear of its x.
                lastTornadoFloor = floor;
                for (int t = 0; t < tornadoSegments; t++) {
                    fillTornadoPlates(floor + t, y - (GameConfig.tileSize * t), posX);
                }
            }
        }

        // False only when no item was built, which happens for a spawn type outside 1 to 5.
        return spawnOk;
    }

    /**
     * Selects a random plate kind for the given spawn context.
     * Uses threshold values that vary by floor height.
     *
     * @param plateType 1 (obstacle), 2 (reachable plate), 3 (random plate),
     *                  4 (plate carrying a prop), 5 (plate beside a tornado)
     * @param floor     current floor number
     */
    private int pickPlateType(int plateType, int floor) {
        int selectedType = 0;

        // Calculate scaled spring offsets per height range
        if (floor < 225) {
            // Caps grow with floor, from 0.045 and 0.026 below 225 up to 0.101 and 0.055 above
            // 3600, scaled by screen width and height; they bound how far springOffsetX and
            // springOffsetY climb.
            maxSpringOffsetX = 0.045F * Dimens.widthScale;
            maxSpringOffsetY = 0.026F * Dimens.heightScale;
        } else if (floor <= 450) {
            maxSpringOffsetX = 0.049F * Dimens.widthScale;
            maxSpringOffsetY = 0.029F * Dimens.heightScale;
        } else if (floor <= 675) {
            maxSpringOffsetX = 0.057F * Dimens.widthScale;
            maxSpringOffsetY = 0.033F * Dimens.heightScale;
        } else if (floor <= 900) {
            maxSpringOffsetX = 0.069F * Dimens.widthScale;
            maxSpringOffsetY = 0.04F * Dimens.heightScale;
        } else if (floor <= 1125) {
            maxSpringOffsetX = 0.081F * Dimens.widthScale;
            maxSpringOffsetY = 0.047F * Dimens.heightScale;
        } else if (floor <= 1800) {
            maxSpringOffsetX = 0.085F * Dimens.widthScale;
            maxSpringOffsetY = 0.047F * Dimens.heightScale;
        } else if (floor <= 2475) {
            maxSpringOffsetX = 0.089F * Dimens.widthScale;
            maxSpringOffsetY = 0.047F * Dimens.heightScale;
        } else if (floor <= 2925) {
            maxSpringOffsetX = 0.093F * Dimens.widthScale;
            maxSpringOffsetY = 0.051F * Dimens.heightScale;
        } else if (floor <= 3600) {
            maxSpringOffsetX = 0.097F * Dimens.widthScale;
            maxSpringOffsetY = 0.053F * Dimens.heightScale;
        } else {
            maxSpringOffsetX = 0.101F * Dimens.widthScale;
            maxSpringOffsetY = 0.055F * Dimens.heightScale;
        }

        // Shortly after every 75th floor a fixed kind is used
        if (floor - lastGapFloor < 15) {
            // Gap window: the gap floor and the 14 above return runKind and skip the tables, so
            // spawnSpacing keeps its last value.
            selectedType = runKind;
        } else {
            // Calculate spawn thresholds per height range
            if (floor >= 2700) {
                // Band widths for the cumulative rolls below; spawnSpacing, the floors needed
                // between obstacles, shrinks while a rock group runs.
                chanceA = 0.08F;   // break plate
                chanceE = 0.08F;   // once-only
                chanceF = 0.08F;   // spring
                chanceG = 0.08F;   // spine
                chanceB = 0.14F;   // plate X
                chanceC = 0.27F;   // plate Y (kind 3)
                chanceD = 0.27F;   // plate Y (kind 5)
                // At 2700 and above obstacles need more than 9 floors between them, or 3 during a
                // rock group.
                spawnSpacing = spawningSpecial ? 3 : 9;
            } else if (floor >= 2250) {
                chanceA = 0.05F;
                chanceF = 0.05F;
                chanceG = 0.05F;
                chanceE = 0.1F;
                chanceB = 0.2F;
                chanceC = 0.25F;
                chanceD = 0.3F;
                spawnSpacing = spawningSpecial ? 3 : 12;
            } else if (floor >= 1800) {
                chanceA = 0.05F;
                chanceE = 0.1F;
                chanceF = 0.1F;
                chanceG = 0.1F;
                chanceB = 0.15F;
                chanceC = 0.25F;
                chanceD = 0.25F;
                spawnSpacing = spawningSpecial ? 5 : 15;
            } else if (floor >= 900) {
                chanceA = 0.05F;
                chanceF = 0.1F;
                chanceG = 0.1F;
                chanceE = 0.1F;
                chanceB = 0.22F;
                chanceC = 0.22F;
                chanceD = 0.21F;
                spawnSpacing = spawningSpecial ? 5 : 21;
            } else if (floor >= 450) {
                chanceA = 0.2F;
                chanceE = 0.4F;
                chanceF = 0.2F;
                chanceG = 0.2F;
                chanceB = 0.0F;
                chanceC = 0.0F;
                chanceD = 0.0F;
                spawnSpacing = spawningSpecial ? 6 : 30;
            } else {
                // Very low height: only break plates
                chanceA = 1.0F;
                // Below 450 break plates fill the whole special band for random plates, while
                // reachable plates, which ignore chanceA, stay plain.
                chanceE = 0.0F;
                chanceF = 0.0F;
                chanceB = 0.0F;
                chanceC = 0.0F;
                chanceD = 0.0F;
                chanceG = 0.0F;
                spawnSpacing = spawningSpecial ? 6 : 45;
            }

            // Spawn based on plate type context
            if (plateType == 2 || plateType == 4 || plateType == 1) {
                // Reachable, prop and obstacle-carrying plates never roll a break plate: their
                // order is E, B, C, D, F, G, then plain.
                if (floor >= 75) {
                    // First roll decides whether the plate is special at all. At floor 700
                    // gapChance is 0.5, and the 450–899 widths then give once-only below 0.4,
                    // spring to 0.6, spine to 0.8, plain otherwise.
                    float gapChance = getSpawnChance(floor);

                    if (!(random.nextFloat() > gapChance)) {
                        float roll = random.nextFloat();
                        if (roll < chanceE) {
                            selectedType = 4; // once-only
                        } else if (roll >= chanceE && roll < chanceE + chanceB) {
                            selectedType = 2; // plate X
                        } else if (roll >= chanceE + chanceB && roll < chanceE + chanceB + chanceC) {
                            selectedType = 3; // plate Y
                        } else if (roll >= chanceE + chanceB + chanceC
                                && roll < chanceE + chanceB + chanceC + chanceD) {
                            selectedType = 5; // plate Y
                        } else if (roll >= chanceE + chanceB + chanceC + chanceD
                                && roll < chanceE + chanceB + chanceC + chanceD + chanceF) {
                            selectedType = 6; // spring
                        } else if (roll >= chanceE + chanceB + chanceC + chanceD + chanceF
                                && roll < chanceE + chanceB + chanceC + chanceD + chanceF + chanceG) {
                            selectedType = 7; // spine
                        } else {
                            selectedType = 0; // plain plate
                        }
                    } else {
                        selectedType = 0; // plain plate
                    }
                }
            } else if (plateType == 3 && floor >= 75) {
                // Random plates put chanceA for break plates first. Rolls between the end of the C
                // band and the end of the D band match no branch, nor do rolls beyond G, so both
                // land on kind 5.
                float gapChance = getSpawnChance(floor);

                if (random.nextFloat() > gapChance) {
                    selectedType = 0; // plain plate
                } else {
                    float roll = random.nextFloat();
                    if (roll < chanceA) {
                        selectedType = 1; // break plate
                    } else if (roll >= chanceA && roll < chanceA + chanceE) {
                        selectedType = 4; // once-only
                    } else if (roll >= chanceA + chanceE && roll < chanceA + chanceE + chanceB) {
                        selectedType = 2; // plate X
                    } else if (roll >= chanceA + chanceE + chanceB
                            && roll < chanceA + chanceE + chanceB + chanceC) {
                        selectedType = 3; // plate Y
                    } else if (roll >= chanceA + chanceE + chanceB + chanceC + chanceD
                            && roll < chanceA + chanceE + chanceB + chanceC + chanceD + chanceF) {
                        selectedType = 6; // spring
                    } else if (roll >= chanceA + chanceE + chanceB + chanceC + chanceD + chanceF
                            && roll < chanceA + chanceE + chanceB + chanceC + chanceD + chanceF + chanceG) {
                        selectedType = 7; // spine
                    } else {
                        selectedType = 5; // plate Y
                    }
                }
            }
        }

        // Increment spring offsets up to max
        if ((selectedType == 3 || selectedType == 5) && springOffsetX < maxSpringOffsetX) {
            // Each kind 3 or 5 pick raises springOffsetX by 1% of its cap, each kind 2 or 5 pick
            // raises springOffsetY; from the start value 0.02 to the 0.081 cap of floors 901 to
            // 1125 takes about 76 picks.
            springOffsetX += maxSpringOffsetX / 100.0F;
        }
        if ((selectedType == 2 || selectedType == 5) && springOffsetY < maxSpringOffsetY) {
            springOffsetY += maxSpringOffsetY / 100.0F;
        }

        // Spine only allowed at or above highest floor and never under an obstacle
        if (selectedType == 7 && (floor < highestFloor || plateType == 1)) {
            // A spine needs a floor at or above the current top and never serves as the plate
            // under an obstacle; otherwise the plate is plain.
            selectedType = 0;
        }

        return selectedType;
    }

    /**
     * Fills tornado-adjacent area with useful plates. Skips positions
     * near existing plates and spawns plates in gaps.
     */
    private boolean fillTornadoPlates(int floor, float y, float tornadoX) {
        boolean spawned = false;
        // Same scan as fillUsefulPlates, except that a tornado is left out of the blocking slots,
        // so floors beside it can still be filled.
        List occupied = new ArrayList();
        BounceItem[] slots = new BounceItem[4];
        int slotCount = 0;

        Iterator plateIter = plateList.iterator();
        while (plateIter.hasNext()) {
            BounceItem nearby = (BounceItem) plateIter.next();
            try {
                if (Math.abs(floor - nearby.getLane()) >= spanFloors) {
                    continue;
                }

                int nearbyKind = nearby.getKind();
                if (nearbyKind != 1 && !nearby.isLarge()) {
                    slots[slotCount] = nearby;
                    slotCount++;
                    occupied.add(nearby);
                } else if (nearbyKind == 21) {
                    // tornado itself does not block new plates
                } else {
                    slots[slotCount] = nearby;
                    slotCount++;
                }
            } catch (Exception e) {
                Log.e("error", "===");
            }
        }

        int usableCount = occupied.size();
        int targetCount;
        // Needs one more usable plate than fillUsefulPlates: 3 at floor 75 or below, 2 above, less
        // those already in reach.
        if (floor <= 75) {
            targetCount = 3 - usableCount;
        } else {
            targetCount = 2 - usableCount;
        }

        if (targetCount > 0) {
            int bottomFloor = floor - spanFloors;
            int filledCount = 0;
            int currentFloor = floor;

            while (currentFloor > bottomFloor) {
                boolean slotFree = true;
                for (int s = 0; s < slots.length; s++) {
                    BounceItem slot = slots[s];
                    if (slot != null
                            && Math.abs(slot.getLane() - slot.getSpan() / 2.0F - (currentFloor - 0.5))
                            < (1.0F + slot.getSpan()) / 2.0F) {
                        slotFree = false;
                        currentFloor = slot.getBaseLane() - 1;
                        break;
                    }
                }

                if (slotFree) {
                    // Spawn type 5 with the tornado's x and width as the range to keep clear.
                    spawnItem(5, currentFloor,
                            y + (floor - currentFloor) * GameConfig.tileSize, tornadoX, tornadoWidth);
                    filledCount++;
                    if (filledCount >= targetCount) {
                        spawned = true;
                        break;
                    }
                    // Set on every placement, whether or not the target is reached.
                    spawned = true;
                }

                currentFloor--;
            }

            if (filledCount < targetCount) {
                Log.e("==generateTornadoUsefulPlate error==",
                        "insertedItems==" + filledCount + "===needItems==" + targetCount
                                + "==floorth==" + floor);
            }
        }

        return spawned;
    }

    /**
     * Chance that a plate is special rather than plain, rising by band: 0.1 for 75 to 300, 0.2 to
     * 600, 0.5 to 825, 0.8 to 900 and 0.98 above. Heights below 75 also get 0.98, but every caller
     * checks for floor 75 or more first.
     */
    private static float getSpawnChance(int height) {
        float chance;
        if (height >= 75 && height <= 300) {
            chance = 0.1F;
        } else if (height > 300 && height <= 600) {
            chance = 0.2F;
        } else if (height > 600 && height <= 825) {
            chance = 0.5F;
        } else if (height > 825 && height <= 900) {
            chance = 0.8F;
        } else {
            chance = 0.98F;
        }
        return chance;
    }

    // ---- Public API ----

    /**
     * Called each frame to generate plates and obstacles for the floors
     * that have come into range.
     *
     * @param newY  the y position of the highest plate
     * @return newY
     */
    public final float updateHeight(int floorLevel, float newY, boolean noMonsters) {
        // Floors to generate are the whole tiles between newY and GameConfig.startY, and none when
        // newY is at or below it; newY 130, startY 50 and 32-pixel tiles give 80 / 32 = 2 floors.
        highestY = newY;
        int newFloors = 0;

        if (highestY > GameConfig.startY) {
            newFloors = (int) (highestY - GameConfig.startY) / GameConfig.tileSize;
        }

        // Stored for spawnItem, which turns spines plain while it is set.
        this.noMonsters = noMonsters;
        // Starts from the current top floor and y; spawns may raise highestFloor and highestY
        // during the loop, but the loop keeps its own copies.
        int floor = highestFloor;
        float y = highestY;

        for (int f = 1; f <= newFloors; f++) {
            floor++;

            // Every 75th floor starts a run of one fixed plate kind
            if (floor % 75 == 0) {
                // Starts a 15-floor run: pickPlateType returns runKind, 2 to 7, and trySpawnRandom
                // nearly stops.
                lastGapFloor = floor;
                runKind = random.nextInt(6) + 2;
            }

            // Floor f lies f tiles above the starting y.
            float floorY = y - GameConfig.tileSize * f;

            // Skips floors still covered by the last tall spawn.
            if (floor - lastSpawnFloor > spawnGap) {
                if (!noMonsters && floor > 75 && floor > floorLevel
                        && floor - lastObstacleFloor > spawnSpacing) {
                    // Spawn an obstacle
                    spawnItem(1, floor, floorY, 0.0F, 0.0F);

                    // After an obstacle the floor below gets one plate, kept clear of the column
                    // when the new top item is a tornado.
                    if (highestPlate.getKind() == 21) {
                        fillTornadoPlates(floor - 1,
                                GameConfig.tileSize + floorY, highestPlate.getPosX());
                    } else {
                        fillUsefulPlates(floor - 1,
                                GameConfig.tileSize + floorY, 1);
                    }
                } else if (floor - lastFloorFour > maxFloorFourDistance) {
                    // Spawn a plate carrying a prop
                    spawnItem(4, floor, floorY, 0.0F, 0.0F);
                } else if (trySpawnRandom(floor, floorY, 0.0F) || fillUsefulPlates(floor, floorY, 0)) {
                    // A plate was spawned -- reset spawn tracking
                    lastSpawnFloor = 0;
                    // Only ordinary plates clear the tracking; obstacles and prop plates leave
                    // their gap in force for the floors that follow.
                    spawnGap = 0;
                }
            }
        }

        // Returns highestY, which spawnItem may have raised to a new top plate's bottom edge, so
        // it can differ from newY.
        return highestY;
    }

    /**
     * Checks collision between the player's bounds and a single
     * platform/obstacle. Returns a collision type code:
     *   0 = no hit
     *   1 = player landed on top of a plate
     *   2 = hit spring
     *   3 = hit trampoline
     *   4 = hit enemy obstacle (take damage)
     *   5 = landed on an enemy obstacle
     *   6 = hit carrot pickup
     *   7 = hit balloonprops pickup
     *   8 = hit jetprops pickup
     *   9 = hit headpiece pickup
     *  10 = hit banana skin
     *  11 = hit tornado
     */
    public final int checkLanding(BounceItem item, int powerUp,
                                   float[] boundsParams) {
        int result = 0;
        // boundsParams is the player's box: [0] left x, [1] top y, [2] previous top y, [3] half
        // width, [4] height, [5] half height.
        float px = boundsParams[0];
        float py = boundsParams[1];
        float prevY = boundsParams[2];
        float halfWidth = boundsParams[3];
        float height = boundsParams[4];
        float halfHeight = boundsParams[5];

        int type = item.getType();

        // Overlay tests run first by item type; a negative type skips them.
        if (type >= 0) {
            switch (type) {
                case 0: // spring
                    // A spring hit needs horizontal overlap, vertical reach of the full spring
                    // height plus the player's half height, and the item's previous y below the
                    // player's previous bottom, so the player came from above.
                    if (Math.abs(item.getRenderX() + springWidth / 2.0F - (px + halfWidth))
                            < springWidth / 2.0F + halfWidth
                            && Math.abs(item.getScreenY() + springHeight / 2.0F - (py + halfHeight))
                            < springHeight + halfHeight) {
                        if (item.getPrevY() > prevY + height) {
                            result = 2;
                        }
                    }
                    break;

                case 1: // trampoline
                    if (Math.abs(item.getRenderX() + trampolineWidth / 2.0F - (px + halfWidth))
                            < trampolineWidth / 2.0F + halfWidth
                            && Math.abs(item.getScreenY() + trampolineHeight / 2.0F - (py + halfHeight))
                            < trampolineHeight + halfHeight) {
                        if (item.getPrevY() > prevY + height) {
                            result = 3;
                        }
                    }
                    break;

                case 2: // carrot pickup
                    // Pickups need no direction; the carrot and balloon use 0.4 of their height,
                    // jetprops and headpiece half of it.
                    if (Math.abs(item.getRenderX() + carrotWidth / 2.0F - (px + halfWidth))
                            < carrotWidth / 2.0F + halfWidth
                            && Math.abs(item.getScreenY() + carrotHeight / 2.0F - (py + halfHeight))
                            < 0.4F * carrotHeight + halfHeight) {
                        result = 6; // got carrot
                    }
                    break;

                case 3: // jetprops accessory
                    if (Math.abs(item.getRenderX() + jetWidth / 2.0F - (px + halfWidth))
                            < jetWidth / 2.0F + halfWidth
                            && Math.abs(item.getScreenY() + jetHeight / 2.0F - (py + halfHeight))
                            < jetHeight / 2.0F + halfHeight) {
                        result = 8; // got jetprops
                    }
                    break;

                case 4: // headpiece
                    if (Math.abs(item.getRenderX() + headpieceWidth / 2.0F - (px + halfWidth))
                            < headpieceWidth / 2.0F + halfWidth
                            && Math.abs(item.getScreenY() + headpieceHeight / 2.0F - (py + halfHeight))
                            < headpieceHeight / 2.0F + halfHeight) {
                        result = 9; // got headpiece
                    }
                    break;

                case 5: // balloonprops
                    // The balloon's horizontal test centres on a quarter of its width with a
                    // quarter as reach, so only the left half of the image counts.
                    if (Math.abs(item.getRenderX() + balloonWidth / 4.0F - (px + halfWidth))
                            < balloonWidth / 4.0F + halfWidth
                            && Math.abs(item.getScreenY() + balloonHeight / 2.0F - (py + halfHeight))
                            < 0.4F * balloonHeight + halfHeight) {
                        result = 7; // got balloon
                    }
                    break;

                case 11: // banana skin
                    if (Math.abs(item.getRenderX() + bananaWidth / 2.0F - (px + halfWidth))
                            < bananaWidth / 2.0F + halfWidth
                            && Math.abs(item.getScreenY() + bananaHeight / 2.0F - (py + halfHeight))
                            < bananaHeight / 2.0F + halfHeight) {
                        // A slip needs the overlay's previous y below the player's previous
                        // bottom.
                        if (item.getScreenPrevY() > prevY + height) {
                            result = 10; // banana slip
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        // If the overlay check didn't hit, try the obstacle check
        if (result == 0) {
            // Enemy and tornado tests from checkCollision run next with the same array.
            result = checkCollision(powerUp, item, boundsParams);
        }

        // Standard plate top collision
        if (result == 0) {
            int kind = item.getKind();
            // Determine vertical distance based on plate type
            float vertDist = platformHalfHeight;

            // A spine in frame 0 uses the leg height as half extent, so with a 120-pixel sprite
            // only its top 52 pixels count; other frames use the full height.
            if (kind == 7) {
                // Spine plate -- lower hit box in its first frame
                if (item.getMeter().getLevel() == 0) {
                    vertDist = spineLegHeight;
                } else {
                    vertDist = spineHalfHeight;
                }
            }

            if (Math.abs((item.getPosY() + vertDist) - (py + halfHeight)) < vertDist + halfHeight) {
                // Determine horizontal distance based on plate type
                float horizDist = platformHalfWidth;

                // Spring plates use the current frame's half width, matching alignToSpring.
                if (kind == 6) {
                    switch (item.getMeter().getLevel()) {
                        case 0:
                            horizDist = springHalfWidth0;
                            break;
                        case 1:
                            horizDist = springHalfWidth1;
                            break;
                        case 2:
                            horizDist = springHalfWidth2;
                            break;
                        case 3:
                            horizDist = springHalfWidth3;
                            break;
                        default:
                            break;
                    }
                }

                // Landing needs horizontal overlap and the item's previous y below the player's
                // previous bottom; a kind 21 item here reports a tornado hit instead.
                if (Math.abs((item.getPosX() + horizDist) - (px + halfWidth)) < horizDist + halfWidth
                        && item.getPrevY() > prevY + height) {
                    if (kind == 21) {
                        // Tornado hit
                        result = 11;
                    } else {
                        // Generic plate -- step on top
                        result = 1;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Checks for carrot pickup collision specifically.
     */
    public final int checkCarrotHit(BounceItem item, float[] boundsParams) {
        int result = 0;

        // Same carrot box as checkLanding's type 2 test, without the other tests; returns 6 or 0.
        if (item.getType() == 2) {
            float px = boundsParams[0];
            float py = boundsParams[1];
            float halfWidth = boundsParams[3];
            float halfHeight = boundsParams[5];

            if (Math.abs(item.getRenderX() + carrotWidth / 2.0F - (px + halfWidth))
                    < halfWidth + carrotWidth / 2.0F
                    && Math.abs(item.getScreenY() + carrotHeight / 2.0F - (py + halfHeight))
                    < 0.4F * carrotHeight + halfHeight) {
                result = 6; // carrot collected
            }
        }

        return result;
    }

    /**
     * Returns the sprite bitmap for the given item kind, or a fallback
     * based on the item type.
     */
    public final Bitmap getBitmapFor(int kind, int itemType) {
        Bitmap result = null;

        // Kite and bird give their mirrored copies, the other flyers their originals. The rock
        // image follows highestFloor rather than the item's own lane as in drawList. Other kinds
        // fall back by overlay type: 12 ladybird, 11 banana, anything else the hedgehog.
        switch (kind) {
            case 25: // kite
                result = flyFarmKiteFlipped;
                break;
            case 26: // bird
                result = flyFarmBirdFlipped;
                break;
            case 27: // bat
                result = batBitmap;
                break;
            case 28: // owl
                result = owlBitmap;
                break;
            case 29: // space guest
                result = spaceGuestBitmap;
                break;
            case 30: // space robot
                result = spaceRobotBitmap;
                break;
            case 31: // rock
                if (highestFloor > 1800) {
                    result = rockSpaceBitmap;
                } else {
                    result = rockBitmap;
                }
                break;
            default:
                break;
        }

        // Fallback based on the item type
        if (result == null) {
            if (itemType == 12) {
                result = ladybirdBitmap;
            } else if (itemType == 11) {
                result = bananaSkinBitmap;
            } else {
                result = hedgehogBitmap;
            }
        }

        return result;
    }

    /**
     * Returns the live list, not a copy, so changes through it affect spawning and update.
     */
    public final List getPlates() {
        return plateList;
    }

    /**
     * Moves plate-list items only, with none of update's collisions, transfers or removals.
     */
    public final void updatePlates(float scrollDelta, long delta) {
        Iterator iterator = plateList.iterator();
        while (iterator.hasNext()) {
            ((BounceItem) iterator.next()).update(scrollDelta, delta);
        }
    }

    /**
     * Full physics update for all plates and obstacles.
     * Moves items, handles collisions between items and moves items
     * between the plate and obstacle lists.
     */
    public final void update(float scrollDelta, long deltaTime, int bottomY) {
        int removed;
        int newIdx;
        BounceItem item;
        Iterator iterator;

        // Phase 1: Update all plate positions
        iterator = plateList.iterator();
        // Phases 1 and 2 move every item in both lists first, so the collision passes below see
        // this frame's positions; springs are re-centred after each move.
        while (iterator.hasNext()) {
            item = (BounceItem) iterator.next();
            try {
                item.update(scrollDelta, deltaTime);
                if (item.getKind() == 6) {
                    alignToSpring(item);
                }
            } catch (Exception e) {
                Log.e("error", "= plate mantance down ==");
            }
        }

        // Phase 2: Update all obstacle positions
        iterator = obstacleList.iterator();
        while (iterator.hasNext()) {
            item = (BounceItem) iterator.next();
            try {
                item.update(scrollDelta, deltaTime);
                if (item.getKind() == 6) {
                    alignToSpring(item);
                }
            } catch (Exception e) {
                Log.e("error", "= plate mantance down ==");
            }
        }

        // Phase 3: Handle items in the obstacle list
        newIdx = 0;
        // Indices of obstacle-list items to drop or transfer, gathered during the loop and removed
        // after it, because removing from an ArrayList while its iterator runs would throw.
        int[] removeIndices = new int[15];
        removed = 0;
        iterator = obstacleList.iterator();

        while (iterator.hasNext()) {
            item = (BounceItem) iterator.next();
            try {
                int kind = item.getKind();
                boolean afterBottom = false;

                // bottomY is the lower limit: an item moving on y turns up once and is marked
                // finished, and any other item is queued for removal.
                if (item.getScreenY() >= bottomY) {
                    if (item.isMovingY()) {
                        // Moving item turns back up at the bottom
                        if (!item.isFinished()) {
                            item.setDirY(-1);
                            item.finish();
                        }
                    } else {
                        // Stationary item below the bottom -- remove it
                        removeIndices[removed] = newIdx;
                        removed++;
                        afterBottom = true;
                        // A dropped tornado pauses sound 2, which spawnItem started.
                        if (kind == 21) {
                            SoundManager.pauseSound(2);
                        }
                    }
                }

                // A rock touching another obstacle has its vertical speed reset when its bottom is
                // above the other's bottom, and plays effect 24; only the first item it touches
                // counts. Rocks never return to the plate list from this pass.
                if (kind == 31) {
                    // Rock -- check the first item it touches
                    RectF itemBounds = item.getBounds();
                    Iterator obsIter2 = obstacleList.iterator();
                    while (obsIter2.hasNext()) {
                        BounceItem other = (BounceItem) obsIter2.next();
                        if (item.getId() == other.getId()
                                || !RectF.intersects(itemBounds, other.getBounds())) {
                            continue;
                        }
                        float rockBottom = item.getPosY() + item.getBodyHeight();
                        float otherTop = other.getPosY();
                        if (rockBottom < other.getBodyHeight() + otherTop) {
                            item.resetSpeedY();
                            SoundManager.playEffect(24);
                        }
                        break;
                    }
                } else if (!afterBottom) {
                    // Diagonal movers turn up at the bottom, turn at both side edges, then bounce
                    // off the first obstacle and the first plate they overlap.
                    if (item.isMovingDiagonal()) {
                        float lowestY = bottomY - item.getBodyHeight();
                        float startY = item.getPosY();

                        if (startY >= lowestY) {
                            item.finish();
                            item.setDirY(-1);
                        }

                        // Turns happen at x 0 and at the screen width minus the item's width.
                        float maxX = Dimens.screenWidth - item.getMargin();
                        if (item.getPosX() <= 0.0F) {
                            item.setDirX(1);
                            item.setBounceDir(-1);
                        } else if (item.getPosX() >= maxX) {
                            item.setDirX(-1);
                            item.setBounceDir(1);
                        }

                        RectF itemBounds = item.getBounds();

                        Iterator obsIter = obstacleList.iterator();
                        while (obsIter.hasNext()) {
                            BounceItem other = (BounceItem) obsIter.next();
                            if (item.getId() != other.getId()
                                    && RectF.intersects(itemBounds, other.getBounds())) {
                                bounceHorizontal(item, other);
                                bounceVertical(startY, item, other);
                                break;
                            }
                        }

                        Iterator plateIter2 = plateList.iterator();
                        while (plateIter2.hasNext()) {
                            BounceItem other = (BounceItem) plateIter2.next();
                            if (item.getId() != other.getId()
                                    && RectF.intersects(itemBounds, other.getBounds())) {
                                bounceHorizontal(item, other);
                                bounceVertical(startY, item, other);
                                break;
                            }
                        }
                    } else if (item.isMovingY()) {
                        // Vertical movers get the same bottom turn and vertical bounces only.
                        float lowestY = bottomY - item.getBodyHeight();
                        float startY = item.getPosY();

                        if (startY >= lowestY) {
                            item.finish();
                            item.setDirY(-1);
                        }

                        RectF itemBounds = item.getBounds();

                        Iterator obsIter = obstacleList.iterator();
                        while (obsIter.hasNext()) {
                            BounceItem other = (BounceItem) obsIter.next();
                            if (item.getId() != other.getId()
                                    && RectF.intersects(itemBounds, other.getBounds())) {
                                bounceVertical(startY, item, other);
                                break;
                            }
                        }

                        Iterator plateIter2 = plateList.iterator();
                        while (plateIter2.hasNext()) {
                            BounceItem other = (BounceItem) plateIter2.next();
                            if (item.getId() != other.getId()
                                    && RectF.intersects(itemBounds, other.getBounds())) {
                                bounceVertical(startY, item, other);
                                break;
                            }
                        }
                    } else if (item.isMovingX()) {
                        // Horizontal movers get edge turns and horizontal bounces; plates whose
                        // bottom is not below y 0 are ignored.
                        float maxX = Dimens.screenWidth - item.getMargin();
                        if (item.getPosX() <= 0.0F) {
                            item.setDirX(1);
                            item.setBounceDir(-1);
                        } else if (item.getPosX() >= maxX) {
                            item.setDirX(-1);
                            item.setBounceDir(1);
                        }

                        RectF itemBounds = item.getBounds();

                        Iterator obsIter = obstacleList.iterator();
                        while (obsIter.hasNext()) {
                            BounceItem other = (BounceItem) obsIter.next();
                            if (item.getId() != other.getId()
                                    && RectF.intersects(itemBounds, other.getBounds())) {
                                bounceHorizontal(item, other);
                                break;
                            }
                        }

                        Iterator plateIter2 = plateList.iterator();
                        while (plateIter2.hasNext()) {
                            BounceItem other = (BounceItem) plateIter2.next();
                            if (item.getId() != other.getId()
                                    && other.getBottomY() > 0.0F
                                    && RectF.intersects(itemBounds, other.getBounds())) {
                                bounceHorizontal(item, other);
                                break;
                            }
                        }
                    }

                    // Keep the overlay within the plate
                    if (item.isSpinning()) {
                        // An overlay walking along its plate turns at half its width past either
                        // end: at or below -w / 2 it heads right, at or above platformWidth - w /
                        // 2 it heads left.
                        if (item.getOverlayOffset() <= -item.getAnchorY() / 2.0F) {
                            item.setOverlayDir(1);
                        } else if (item.getOverlayOffset() >= platformWidth - item.getAnchorY() / 2.0F) {
                            item.setOverlayDir(-1);
                        }
                    }

                    // Move items above the gravity line back to the plate list
                    if (item.getBottomY() < GameConfig.gravity) {
                        // Items that rise above the gravity line go back to plateList; the queued
                        // index removes them from this list after the loop.
                        removeIndices[removed] = newIdx;
                        removed++;
                        plateList.add(item);
                    }
                }
            } catch (Exception e) {
                Log.e("error", "= plate mantance down ==");
            }
            // The index advances for every item, including ones that threw, so queued indices
            // match list positions.
            newIdx++;
        }

        // Remove moved obstacles
        for (int i = removed - 1; i >= 0; i--) {
            // Removal runs from the highest queued index down, so the lower indices still point at
            // the same items.
            obstacleList.remove(removeIndices[i]);
        }

        // Phase 4: Handle items in the plate list
        int removeCount = 0;
        // A fresh index buffer for the plate-list pass.
        removeIndices = new int[15];
        int plateIdx = 0;
        iterator = plateList.iterator();
        while (true) {
            boolean hasMore = iterator.hasNext();
            if (!hasMore) {
                break;
            }
            item = (BounceItem) iterator.next();
            try {
                // Rocks in plateList check the first plate and first obstacle they touch, then
                // move to obstacleList once their bottom reaches the gravity line.
                if (item.getKind() == 31) {
                    // Rock -- check the first plate and obstacle it touches
                    RectF itemBounds = item.getBounds();

                    Iterator plateIter = plateList.iterator();
                    while (plateIter.hasNext()) {
                        BounceItem other = (BounceItem) plateIter.next();
                        if (item.getId() == other.getId()
                                || !RectF.intersects(itemBounds, other.getBounds())) {
                            continue;
                        }
                        float rockBottom = item.getPosY() + item.getBodyHeight();
                        float otherTop = other.getPosY();
                        if (rockBottom < other.getBodyHeight() + otherTop) {
                            item.resetSpeedY();
                            SoundManager.playEffect(24);
                        }
                        break;
                    }

                    Iterator obsIter = obstacleList.iterator();
                    while (obsIter.hasNext()) {
                        BounceItem other = (BounceItem) obsIter.next();
                        if (item.getId() == other.getId()
                                || !RectF.intersects(itemBounds, other.getBounds())) {
                            continue;
                        }
                        float rockBottom = item.getPosY() + item.getBodyHeight();
                        float otherTop = other.getPosY();
                        if (rockBottom < other.getBodyHeight() + otherTop) {
                            item.resetSpeedY();
                            SoundManager.playEffect(24);
                        }
                        break;
                    }

                    if (item.getBottomY() >= GameConfig.gravity) {
                        removeIndices[removeCount] = plateIdx;
                        removeCount++;
                        obstacleList.add(item);
                    }
                } else {
                    // Diagonal plates turn down at the top edge while still moving on y, turn at
                    // both side edges, then bounce off the first overlapping plate whose bottom is
                    // below y 0 and the first overlapping obstacle.
                    if (item.isMovingDiagonal()) {
                        // Plate moving on both axes
                        float startY = item.getPosY();

                        if (startY <= 0.0F && item.getDirY() != 0) {
                            item.setDirY(1);
                            item.setBounceDirY(-1);
                        }

                        float maxX = Dimens.screenWidth - item.getMargin();
                        if (item.getPosX() <= 0.0F) {
                            item.setDirX(1);
                            item.setBounceDir(-1);
                        } else if (item.getPosX() >= maxX) {
                            item.setDirX(-1);
                            item.setBounceDir(1);
                        }

                        RectF itemBounds = item.getBounds();

                        Iterator plateIter = plateList.iterator();
                        while (plateIter.hasNext()) {
                            BounceItem other = (BounceItem) plateIter.next();
                            if (item.getId() != other.getId()
                                    && other.getBottomY() > 0.0F
                                    && RectF.intersects(itemBounds, other.getBounds())) {
                                bounceHorizontal(item, other);
                                bounceVertical(startY, item, other);
                                break;
                            }
                        }

                        Iterator obsIter = obstacleList.iterator();
                        while (obsIter.hasNext()) {
                            BounceItem other = (BounceItem) obsIter.next();
                            if (item.getId() != other.getId()
                                    && RectF.intersects(itemBounds, other.getBounds())) {
                                bounceHorizontal(item, other);
                                bounceVertical(startY, item, other);
                                break;
                            }
                        }
                    }

                    // Vertical movers bounce off the top edge and off the first overlapping plate
                    // and obstacle.
                    if (item.isMovingY()) {
                        // Plate moving on y
                        float topEdge = item.getPosY();

                        if (topEdge <= 0.0F && item.getDirY() != 0) {
                            item.setDirY(1);
                            item.setBounceDirY(-1);
                        }

                        RectF itemBounds = item.getBounds();

                        Iterator plateIter = plateList.iterator();
                        while (plateIter.hasNext()) {
                            BounceItem other = (BounceItem) plateIter.next();
                            if (item.getId() != other.getId()
                                    && other.getBottomY() > 0.0F
                                    && RectF.intersects(itemBounds, other.getBounds())) {
                                bounceVertical(topEdge, item, other);
                                break;
                            }
                        }

                        Iterator obsIter = obstacleList.iterator();
                        while (obsIter.hasNext()) {
                            BounceItem other = (BounceItem) obsIter.next();
                            if (item.getId() != other.getId()
                                    && RectF.intersects(itemBounds, other.getBounds())) {
                                bounceVertical(topEdge, item, other);
                                break;
                            }
                        }
                    } else if (item.isMovingX() && item.getPosY() > 0.0F) {
                        // Plate moving on x
                        float maxX = Dimens.screenWidth - item.getMargin();
                        // Horizontal movers below the top edge turn at the side edges and bounce
                        // off other plates; obstacles are not checked in this branch.
                        if (item.getPosX() <= 0.0F) {
                            item.setDirX(1);
                            item.setBounceDir(-1);
                        } else if (item.getPosX() >= maxX) {
                            item.setDirX(-1);
                            item.setBounceDir(1);
                        }

                        RectF itemBounds = item.getBounds();

                        Iterator plateIter = plateList.iterator();
                        while (plateIter.hasNext()) {
                            BounceItem other = (BounceItem) plateIter.next();
                            if (item.getId() != other.getId()
                                    && other.getBottomY() > 0.0F
                                    && RectF.intersects(itemBounds, other.getBounds())) {
                                bounceHorizontal(item, other);
                                break;
                            }
                        }
                    }

                    // Keep the overlay within the plate
                    if (item.isSpinning()) {
                        // Same overlay turn as in the obstacle pass.
                        if (item.getOverlayOffset() <= -item.getAnchorY() / 2.0F) {
                            item.setOverlayDir(1);
                        } else if (item.getOverlayOffset() >= platformWidth - item.getAnchorY() / 2.0F) {
                            item.setOverlayDir(-1);
                        }
                    }

                    // Move plates below the gravity line to the obstacle list
                    if (item.getBottomY() >= GameConfig.gravity) {
                        // Plates whose bottom reaches the gravity line move to obstacleList, where
                        // a later frame can drop them at the bottom limit.
                        removeIndices[removeCount] = plateIdx;
                        removeCount++;
                        obstacleList.add(item);
                    }
                }
            } catch (Exception e) {
                Log.e("error", "= plate mantance up ==");
            }
            plateIdx++;
        }

        // Remove moved plates
        for (int i = removeCount - 1; i >= 0; i--) {
            plateList.remove(removeIndices[i]);
        }
    }

    /**
     * Resets all plate and level state for a new game start.
     *
     * @param scrollOffset how far the screen has scrolled
     */
    public final void buildInitial(int scrollOffset) {
        // Resets spawn tracking for a new game; the lists are not emptied here, clearAll does
        // that.
        spawningSpecial = false;
        specialCount = 0;
        specialCounter = 0;
        noMonsters = false;
        minSpawnChance = 0.001F;
        spawnChanceBase = 0.3F;
        // -20 places the first gap window at floors -20 to -6, so no floor of a new game starts
        // inside one.
        lastGapFloor = -20;
        runKind = 0;
        // Starting motion offsets, later grown by pickPlateType up to each band's cap.
        springOffsetX = 0.02F * Dimens.widthScale;
        springOffsetY = 0.01F * Dimens.heightScale;
        lastObstacleFloor = 0;
        spawnGap = 0;
        lastSpawnFloor = 0;
        // With zero distance and last floor, the first floor updateHeight processes gets a prop
        // plate unless an obstacle takes it.
        maxFloorFourDistance = 0;
        lastFloorFour = 0;
        // The two starter plates take ids 1 and 2; spawnItem increments before assigning, so the
        // next id is 3.
        lastItemId = 2;

        // Floor n's plate bottom sits n tiles above the screen bottom, shifted up by scrollOffset.
        int plateBottomY = Dimens.screenHeight - GameConfig.tileSize;

        // Place first plate
        BounceItem groundPlate = new BounceItem(1, 0);
        // Floor 1 plate at a random x in [leftBound, maxCenterX).
        groundPlate.setPosX(
                (float) (random.nextInt(maxCenterX - leftBound) + leftBound));
        groundPlate.setMargin(platformWidth);
        groundPlate.setBodyHeight(platformHeight);
        groundPlate.setPosY(plateBottomY - platformHeight - scrollOffset);
        groundPlate.setTopLane(1);
        groundPlate.setId(1);
        plateList.add(groundPlate);

        // Place a starter plate in the centre
        plateBottomY = Dimens.screenHeight - GameConfig.tileSize * 2;
        BounceItem centerPlate = new BounceItem(2, 0);
        // Floor 2 plate centred horizontally.
        centerPlate.setPosX((float) (Dimens.screenWidth / 2 - groundBitmap.getWidth() / 2));
        centerPlate.setMargin(platformWidth);
        centerPlate.setBodyHeight(platformHeight);
        centerPlate.setPosY(plateBottomY - platformHeight - scrollOffset);
        centerPlate.setTopLane(2);
        centerPlate.setId(2);
        plateList.add(centerPlate);

        // From here spawns update the top only when their base lane is above floor 2.
        highestFloor = 2;

        // Pre-fill the floors on screen
        for (int vf = 2; vf < screenFloors; vf++) {
            // Floors 3 to screenFloors each get one random plate: the forced chance 1.0 always
            // passes, and highestY follows each floor line.
            int floorY = Dimens.screenHeight - (vf + 1) * GameConfig.tileSize - scrollOffset;
            highestY = floorY;
            trySpawnRandom(vf + 1, floorY, 1.0F);
        }
    }

    /**
     * Replaces the entry at index in obstacleList and leaves the plate list alone.
     */
    public final void setObstacleAt(int index, BounceItem item) {
        obstacleList.set(index, item);
    }

    /**
     * Draws all plates and obstacles to the canvas in one frame.
     */
    public final void draw(Canvas canvas) {
        // Copies each list while holding that list's monitor, then draws plates first and
        // obstacles over them from the copies, so the drawing loops do not walk the live lists.
        List plateCopy;
        synchronized (plateList) {
            plateCopy = new ArrayList(plateList);
        }
        List obstacleCopy;
        synchronized (obstacleList) {
            obstacleCopy = new ArrayList(obstacleList);
        }

        drawList(plateCopy, canvas);
        drawList(obstacleCopy, canvas);
    }

    public final void removePlates(int[] indices, int count) {
        // Removes indices[count] down to indices[0], count + 1 entries; going from the top keeps
        // the lower positions pointing at the same items when the indices ascend.
        for (int i = count; i >= 0; i--) {
            plateList.remove(indices[i]);
        }
    }

    public final List getObstacles() {
        return obstacleList;
    }

    public final void removeObstacleAt(int index) {
        obstacleList.remove(index);
    }

    public final void removeObstacles(int[] indices, int count) {
        // Same descending removal as removePlates, over obstacleList.
        for (int i = count; i >= 0; i--) {
            obstacleList.remove(indices[i]);
        }
    }

    /**
     * Empties both lists; spawn counters keep their values until buildInitial.
     */
    public final void clearAll() {
        plateList.clear();
        obstacleList.clear();
    }

    /**
     * Recycles and nulls all bitmap references to free memory.
     */
    public final void recycleBitmaps() {
        // Drops both lists first, so any later call that reads them meets null.
        plateList = null;
        obstacleList = null;

        // Recycles the listed bitmaps, then clears those fields.
        groundBitmap.recycle();
        plateXBitmap.recycle();
        plateYBitmap.recycle();
        breakPlateBitmap.recycle();
        trampolineBitmap.recycle();
        springBitmap.recycle();
        onceOnlyPlateBitmap.recycle();
        hedgehogBitmap.recycle();
        hedgehogFlipped.recycle();
        flyFarmBirdBitmap.recycle();
        flyFarmBirdFlipped.recycle();
        ladybirdBitmap.recycle();
        flyFarmKiteBitmap.recycle();
        flyFarmKiteFlipped.recycle();
        spaceGuestBitmap.recycle();
        spaceGuestFlipped.recycle();

        groundBitmap = null;
        plateXBitmap = null;
        plateYBitmap = null;
        breakPlateBitmap = null;
        trampolineBitmap = null;
        springBitmap = null;
        onceOnlyPlateBitmap = null;
        hedgehogBitmap = null;
        hedgehogFlipped = null;
        flyFarmBirdBitmap = null;
        flyFarmBirdFlipped = null;
        ladybirdBitmap = null;
        flyFarmKiteBitmap = null;
        flyFarmKiteFlipped = null;
        spaceGuestBitmap = null;
        spaceGuestFlipped = null;
    }

    /**
     * Gives callers the half hit height a spine uses in frame 0.
     */
    public final float getSpineLegHeight() {
        return spineLegHeight;
    }
}
