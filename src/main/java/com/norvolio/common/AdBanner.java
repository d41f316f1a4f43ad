/*
 * Holds one promotional banner. load stores the button and starts an AppLoader thread, which fills
 * appId, appUrl, appInfo and background from the server and then signals handler so that
 * BannerHandler applies the icon to the stored view.
 */
package com.norvolio.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Properties;

import org.json.JSONObject;

public final class AdBanner
{
  private String appName;
  String appId;
  Properties config;
  JSONObject appInfo;
  String appUrl;
  String gameId;
  BitmapDrawable background;
  /**
   * This handler is created without a looper argument, so handleMessage runs on the thread that
   * constructs this AdBanner.
   */
  public Handler handler = new BannerHandler(this);
  ImageView imageView;
  SharedPreferences prefs;

  public AdBanner(String appName, String gameId, SharedPreferences pref)
  {
    this.appName = appName;
    this.gameId = gameId;
    prefs = pref;
  }

  public final String getAppId()
  {
    return appId;
  }

  public final String getAppUrl()
  {
    return appUrl;
  }

  public final void load(ImageButton button, Activity activity)
  {
    imageView = button;
    new AppLoader(this, activity).start();
  }
}
