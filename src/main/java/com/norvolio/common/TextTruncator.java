/*
 * Shortens text to fit a pixel width under a Paint, adding .. when it cuts.
 */
package com.norvolio.common;

import android.graphics.Paint;

public final class TextTruncator
{
  public static String ellipsize(String text, Paint paint, float maxWidth)
  {
    boolean changed = false;
    // Text that already fits is returned unchanged; once it has been cut, each check includes the
    // dots.
    while (paint.measureText(changed ? text + ".." : text) > maxWidth)
    {
      text = text.substring(0, -1 + text.length());
      changed = true;
    }
    StringBuilder sb = new StringBuilder();
    sb.append(text);
    sb.append(changed ? ".." : "");
    return sb.toString();
  }
}
