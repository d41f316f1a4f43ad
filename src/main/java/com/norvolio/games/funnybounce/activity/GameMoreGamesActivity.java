/*
 * Shows a web page with JavaScript enabled: either a URL passed in the intent for a recommended
 * game, or a more-games address read from a bundled properties asset, falling back to a built-in
 * default.
 */
package com.norvolio.games.funnybounce.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.prilalia.fengkjump.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GameMoreGamesActivity extends BaseActivity
{
  private Properties properties;

  @SuppressLint("SetJavaScriptEnabled")
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.gamemoregames);
    WebView webview = (WebView)findViewById(R.id.webview);
    webview.getSettings().setJavaScriptEnabled(true);

    // A non-empty URL marks a recommendation and also carries an id, which is recorded before
    // loading.
    String url = this.getIntent().getStringExtra("url");
    if (("".equals(url)) || (url == null)) {
      try {
        properties = new Properties();
        InputStream in = this.getAssets().open("norvolio.properties");
        properties.load(in);
        in.close();
        url = properties.getProperty("MoreGamesURL", "http://www.studio.example/moregames/");
      }
      catch (IOException e)
      {
      } catch (Exception localException) {
      }
      webview.loadUrl(url);
    } else {
      // The id names the preference key, e.g. id 7 is stored as gameId_7 = 1, giving one flag per
      // recommended game.
      String id = getIntent().getStringExtra("id");

      // remember that this recommended game has been opened
      getSharedPreferences("funnybounce", MODE_PRIVATE).edit().putInt("gameId_" + id, 1).commit();

      webview.loadUrl(url);
    }
  }
}
