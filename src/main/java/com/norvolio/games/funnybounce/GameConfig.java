package com.norvolio.games.funnybounce;

import com.norvolio.common.AdBanner;

public final class GameConfig
{
  public static int initialSpawnDelay = 30;
  public static float gravity = 0.3F;
  public static float timeStep = 0.033F;
  public static float friction = 0.2F;
  private static int baseWidth = 1200;
  public static float bottomLimit;
  public static String scoreloopGameKey = "E20/dnCjOxaHtdU1G4nOKybCQT/wByUbIPy5czDdtW8h5uV3J8xWvQ==";
  public static int ballRadius = 50;
  public static int bounceWidth = 160;
  private static int baseSpeed = 50;
  public static int screenHeight = 190;
  public static int tileSize = 32;
  public static int startY = -90;
  public static int minSpawnDelay = 2000;
  public static int maxSpawnDelay = 4000;
  public static float jumpPower = 200.0F;
  public static int goalHeight = 450;
  public static float bounceFactor = 0.2F;
  public static float maxSpeed = 10.0F;
  public static int pushStep = 15;
  private static int hitCount = 10;
  public static int stageWidth = 200;
  public static int stageHeight = 800;
  public static int gridSize = 32;
  public static int cellSize = 32;
  public static int offsetX = -160;
  public static int maxCombo = 15;
  public static float buttonWidth = 150.0F;
  public static float buttonHeight = 110.0F;
  public static float buttonGap = 132.0F;
  public static float worldScale;
  public static float dragFactor = 0.12F;
  public static float dampingFactor = 0.03F;
  public static int sessionTimeoutMs = 12000;
  public static int gameTimeMs = 60000;
  public static int shortDurationMs = 20000;
  public static int balloonDurationMs = 6000;
  public static int menuWidth = 350;
  public static AdBanner adBanner;
  public static float maxScaleFactor = 3.0F;
  public static float parachuteFallFactor = 0.3F;

  public static void scaleForScreen()
  {
    bounceWidth = (int)(com.norvolio.common.Dimens.screenScale * bounceWidth);
    baseSpeed = (int)(com.norvolio.common.Dimens.densityScale * baseSpeed);
    screenHeight = (int)(com.norvolio.common.Dimens.screenScale * screenHeight);
    worldScale = 2.0F * bounceWidth * 1000.0F * 1000.0F / 364816.0F;
    tileSize = (int)(com.norvolio.common.Dimens.screenScale * tileSize);
    jumpPower = com.norvolio.common.Dimens.screenScale * jumpPower;
    pushStep = (int)(com.norvolio.common.Dimens.densityScale * pushStep);
    startY = (int)(com.norvolio.common.Dimens.screenScale * startY);
    bounceFactor = com.norvolio.common.Dimens.densityScale * bounceFactor;
    maxSpeed = com.norvolio.common.Dimens.densityScale * maxSpeed;
    stageHeight = (int)(com.norvolio.common.Dimens.screenScale * stageHeight);
    gridSize = (int)(com.norvolio.common.Dimens.densityScale * gridSize);
    cellSize = (int)(com.norvolio.common.Dimens.screenScale * cellSize);
    buttonWidth = com.norvolio.common.Dimens.densityScale * buttonWidth;
    buttonHeight = com.norvolio.common.Dimens.densityScale * buttonHeight;
    buttonGap = com.norvolio.common.Dimens.densityScale * buttonGap;
    bottomLimit = screenHeight - buttonGap;
    dragFactor = com.norvolio.common.Dimens.densityScale * dragFactor;
    dampingFactor = com.norvolio.common.Dimens.densityScale * dampingFactor;
    offsetX = (int)(com.norvolio.common.Dimens.screenScale * offsetX);
    baseWidth = (int)(com.norvolio.common.Dimens.screenScale * baseWidth);
    ballRadius = (int)(com.norvolio.common.Dimens.screenScale * ballRadius);
    menuWidth = (int)(com.norvolio.common.Dimens.screenScale * menuWidth);
  }
}
