/*
 * Fills an AdBanner on its own thread. It reads JSON_URL from the norvolio.properties asset, posts
 * an empty form there, picks a random entry from the reply's apps array, fetches and scales that
 * entry's icon, and messages the banner's handler once a usable entry is found.
 */
package com.norvolio.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AppLoader extends Thread
{
  private Activity activity;
  private AdBanner banner;

  AppLoader(AdBanner banner, Activity activity)
  {
    this.banner = banner;
    this.activity = activity;
  }

  public final void run()
  {
  	try{
	    String jsonUrl = "";
	    try
	    {
	      banner.config = new Properties();
	      InputStream is = activity.getAssets().open("norvolio.properties");
	      banner.config.load(is);
	      is.close();
	      // A missing or unreadable asset is swallowed and jsonUrl stays empty, so postForm
	      // returns an empty string and the thread ends without touching the view.
	      jsonUrl = banner.config.getProperty("JSON_URL", "");
	    } catch (IOException e) {
	    } catch (Exception e1) {
	    }
	
	    Map<String, String> paramsMap = new HashMap();
	    String jsonStr = HttpUtil.postForm(jsonUrl, paramsMap);
	    if (!jsonStr.equals(""))
	    {
	      JSONObject appsObj = new JSONObject(jsonStr);
	      JSONArray appsArr = appsObj.getJSONArray("apps");
	      boolean bTargetApp = false;
	      int arrLen = appsArr.length();
	      if (arrLen > 0)
	      {
	        Random rnd = new Random();
	        int i = 0;
	        // pick random entries until one is neither this game nor already recorded, giving up after 20 tries
	        while (true)
	        {
	          banner.appInfo = appsArr.getJSONObject(rnd.nextInt(arrLen));
	          banner.appId = banner.appInfo.getString("id");
	          banner.appUrl = banner.appInfo.getString("url");
	          i++;
	          if (i > 20)
	            break;
	          // Skips this game itself and any id whose gameId_ preference count is positive. If
	          // all 20 checked picks are skipped, the loop exits holding an unchecked 21st pick,
	          // bTargetApp stays false and no message is sent.
	          if ((banner.appId.equals(banner.gameId)) || (banner.prefs.getInt("gameId_" + banner.appId, 0) > 0))
	            continue;
	          bTargetApp = true;
	          break;
	        }
	
	        String iconUrl = banner.appInfo.getString("icon");
	        Bitmap btmpIcon = HttpUtil.fetchBitmap(iconUrl);
	        if (btmpIcon != null)
	        {
	          // Scales by Dimens.scaleX and scaleY and truncates, so a 100x100 icon with factors
	          // 0.8 and 0.75 becomes 80x75.
	          Bitmap smallBtmp = Bitmap.createScaledBitmap(btmpIcon, (int)(btmpIcon.getWidth() * Dimens.scaleX), (int)(btmpIcon.getHeight() * Dimens.scaleY), false);
	          banner.background = new BitmapDrawable(activity.getResources(), smallBtmp);
	        }
	        if (bTargetApp)
	        {
	          banner.handler.sendMessage(new Message());
	        }
	      }
	    }
	  }catch(JSONException e){
		  e.printStackTrace();
	  }
  }
}
