/*
 * Loads theme bitmaps from the APK assets and scales them for the screen through a process-wide
 * singleton. init stores the AssetManager and creates the instance, after which callers use
 * instance.loadBitmap.
 */
package com.norvolio.games.funnybounce;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import com.norvolio.common.Dimens;

public final class GameAssets
{
  private static AssetManager assets;
  public static GameAssets instance = null;
  private int generation = 1;
  /**
   * Built when the instance is created, so Dimens.themeFolder must already be set before init
   * runs.
   */
  private String themeDir = "themes/common/" + Dimens.themeFolder + "/";

  private GameAssets()
  {
  }

  public static void init(Context context)
  {
    // A second init keeps the existing instance as long as its generation equals 1.
    if ((instance == null) || (1 != instance.generation))
    {
      assets = context.getAssets();
      instance = new GameAssets();
    }
  }

  public final Bitmap loadBitmap(String path, int scaleType)
  {
    Bitmap bm = null;
    try
    {
      // Type 1 uses Dimens.scaleBitmap, type 2 multiplies both sides by Dimens.scale (1.5 turns
      // 100x40 into 150x60), and any other type returns null.
      if (scaleType == 1)
      {
        InputStream in = assets.open(themeDir + path, AssetManager.ACCESS_STREAMING);
        Bitmap rawBm = BitmapFactory.decodeStream(in);
        in.close();
        bm = Dimens.scaleBitmap(rawBm);
      } else if (scaleType == 2) {
        InputStream in = assets.open(themeDir + path, AssetManager.ACCESS_STREAMING);
        Bitmap rawBm = BitmapFactory.decodeStream(in);
        in.close();
        bm = Bitmap.createScaledBitmap(rawBm, (int)(rawBm.getWidth() * Dimens.scale), (int)(rawBm.getHeight() * Dimens.scale), false);
      }
    } catch (IOException e) {
      // On a read failure the stack trace is logged as a warning and null is returned.
      StringWriter strW = new StringWriter();
      e.printStackTrace(new PrintWriter(strW));
      Log.w("GameAssets $$$$$$$$$$$$$", strW.toString());
    }
    return bm;
  }
}
