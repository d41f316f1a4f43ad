/*
 * Keeps an AdView, passes it a fresh com.google.ads.d object and then itself, and logs under the
 * tag $$$$ the view's height and the two objects given to its a callback.
 */
package com.norvolio.common;

import android.util.Log;

import com.google.ads.AdView;

public final class AdListener
  implements com.google.ads.e
{
  private AdView adView;

  public final void logAdHeight()
  {
    Log.e("$$$$", "" + adView.getHeight());
  }

  public final void bindAdView(AdView v)
  {
    adView = v;
    if (adView != null)
    {
    	com.google.ads.d request = new com.google.ads.d();
      adView.a(request);
    }
    v.a(this);
  }

  public final void a(com.google.ads.b ad, com.google.ads.c error)
  {
    Log.e("$$$$", ad.toString());
    Log.e("$$$$", String.valueOf(error));
  }
}
