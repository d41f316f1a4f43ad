/*
 * Global tuning values for the game, shared as mutable statics. scaleForScreen rewrites most of
 * them in place from Dimens.screenScale or Dimens.densityScale, so it must run once, after those
 * scales are ready; a second call would scale everything again. gravityAccel and bottomLimit are
 * set only by that method.
 */
package com.norvolio.games.funnybounce;

import com.norvolio.common.AdBanner;

public final class GameConfig
{
  public static int fps = 30;
  public static float gravity = 0.3F;
  public static float backgroundSpeed = 0.033F;
  public static float scrollSpeed = 0.2F;
  private static int baseWidth = 1200;
  public static float bottomLimit;
  public static String scoreloopGameKey = "E20/dnCjOxaHtdU1G4nOKybCQT/wByUbIPy5czDdtW8h5uV3J8xWvQ==";
  public static int ballRadius = 50;
  public static int jumpHeight = 160;
  private static int baseSpeed = 50;
  public static int screenHeight = 190;
  public static int tileSize = 32;
  public static int startY = -90;
  public static int spineHoldMs = 2000;
  public static int spineReturnMs = 4000;
  public static float fallSpeed = 200.0F;
  public static int plateFallMs = 450;
  public static float spineSwingSpeed = 0.2F;
  public static float spineSwingRange = 10.0F;
  public static int pushStep = 15;
  private static int hitCount = 10;
  public static int rockSpeedX = 200;
  public static int bulletSpeed = 800;
  public static int gridSize = 32;
  public static int cellSize = 32;
  public static int floorTopY = -160;
  public static int maxCombo = 15;
  public static float patternRadius = 150.0F;
  public static float waveAmplitude = 110.0F;
  public static float reachRadius = 132.0F;
  public static float gravityAccel;
  public static float dragFactor = 0.12F;
  public static float dampingFactor = 0.03F;
  public static int powerUpDurationMs = 12000;
  public static int gameTimeMs = 60000;
  public static int shortDurationMs = 20000;
  public static int balloonDurationMs = 6000;
  public static int balloonSpeed = 350;
  /**
   * A shared banner slot; nothing in this class assigns it.
   */
  public static AdBanner adBanner;
  public static float maxScaleFactor = 3.0F;
  public static float parachuteFallFactor = 0.3F;

  public static void scaleForScreen()
  {
    // jumpHeight, screenHeight, tileSize and the other sizes use screenScale, while baseSpeed,
    // pushStep, the spine swing values, gridSize, the radii and the drag factors use densityScale.
    // Int fields are truncated, so a screenScale of 0.75 turns screenHeight 190 into 142.
    jumpHeight = (int)(com.norvolio.common.Dimens.screenScale * jumpHeight);
    baseSpeed = (int)(com.norvolio.common.Dimens.densityScale * baseSpeed);
    screenHeight = (int)(com.norvolio.common.Dimens.screenScale * screenHeight);
    // Derived from the already scaled jumpHeight, so it must stay after that line; with
    // screenScale 1 it is 2 x 160 x 1,000,000 / 364816, about 877.15.
    gravityAccel = 2.0F * jumpHeight * 1000.0F * 1000.0F / 364816.0F;
    tileSize = (int)(com.norvolio.common.Dimens.screenScale * tileSize);
    fallSpeed = com.norvolio.common.Dimens.screenScale * fallSpeed;
    pushStep = (int)(com.norvolio.common.Dimens.densityScale * pushStep);
    startY = (int)(com.norvolio.common.Dimens.screenScale * startY);
    spineSwingSpeed = com.norvolio.common.Dimens.densityScale * spineSwingSpeed;
    spineSwingRange = com.norvolio.common.Dimens.densityScale * spineSwingRange;
    bulletSpeed = (int)(com.norvolio.common.Dimens.screenScale * bulletSpeed);
    gridSize = (int)(com.norvolio.common.Dimens.densityScale * gridSize);
    cellSize = (int)(com.norvolio.common.Dimens.screenScale * cellSize);
    patternRadius = com.norvolio.common.Dimens.densityScale * patternRadius;
    waveAmplitude = com.norvolio.common.Dimens.densityScale * waveAmplitude;
    reachRadius = com.norvolio.common.Dimens.densityScale * reachRadius;
    // Uses both scaled inputs, so it must follow their lines; with both scales at 1 it is 190 -
    // 132 = 58.
    bottomLimit = screenHeight - reachRadius;
    dragFactor = com.norvolio.common.Dimens.densityScale * dragFactor;
    dampingFactor = com.norvolio.common.Dimens.densityScale * dampingFactor;
    floorTopY = (int)(com.norvolio.common.Dimens.screenScale * floorTopY);
    baseWidth = (int)(com.norvolio.common.Dimens.screenScale * baseWidth);
    ballRadius = (int)(com.norvolio.common.Dimens.screenScale * ballRadius);
    balloonSpeed = (int)(com.norvolio.common.Dimens.screenScale * balloonSpeed);
  }
}
