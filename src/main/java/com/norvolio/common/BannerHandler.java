/*
 * Runs on the handler's thread and sets the banner's background drawable, which is null if no icon
 * was decoded, on the stored view.
 */
package com.norvolio.common;

import android.os.Handler;
import android.os.Message;

final class BannerHandler extends Handler
{
  private AdBanner banner;

  BannerHandler(AdBanner banner)
  {
    this.banner = banner;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    banner.imageView.setBackgroundDrawable(banner.background);
  }
}
