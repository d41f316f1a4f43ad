/*
 * Two blocking HTTP helpers, which AppLoader calls on its own thread. fetchBitmap downloads and
 * decodes an image, and postForm posts form fields and returns the response body as one string.
 * Both disconnect in finally and report failure through their return value instead of throwing.
 */
package com.norvolio.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public final class HttpUtil
{
  public static Bitmap fetchBitmap(String imageUrl)
  {
    Bitmap bitmap = null;
    HttpURLConnection httpConn = null;
    try
    {
      httpConn = (HttpURLConnection)new URL(imageUrl).openConnection();
      // The connect timeout is 8 s and the read timeout 6 s; a timeout yields null without
      // printing a stack trace.
      httpConn.setConnectTimeout(8000);
      httpConn.setReadTimeout(6000);
      httpConn.setDoInput(true);
      // Any status other than 200, or a stream that BitmapFactory cannot decode, leaves the result
      // null.
      if (HttpURLConnection.HTTP_OK == httpConn.getResponseCode())
      {
        bitmap = BitmapFactory.decodeStream(httpConn.getInputStream(), null, null);
      }
    } catch (SocketTimeoutException e) {
    	bitmap = null;
    } catch (IOException e) {
    	e.printStackTrace();
    	bitmap = null;
    }
    finally
    {
      if (httpConn != null)
        httpConn.disconnect();
    }
    return bitmap;
  }

  public static String postForm(String urlStr, Map paramsMap)
  {
    HttpURLConnection conn = null;
    StringBuffer jsonStr = new StringBuffer();
    try
    {
      conn = (HttpURLConnection)new URL(urlStr).openConnection();
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setUseCaches(false);

      OutputStream os = conn.getOutputStream();
      Iterator<String> iterator = paramsMap.keySet().iterator();
      while (iterator.hasNext())
      {
        String key = iterator.next();
        // Every entry gets a leading &, so a map {a=1, b=2} sends &a=1&b=2 in the map's iteration
        // order, and an empty map sends an empty body.
        os.write(("&" + key + "=" + paramsMap.get(key)).getBytes());
      }

      os.flush();
      os.close();

      if (HttpURLConnection.HTTP_OK == conn.getResponseCode())
      {
        InputStreamReader isr = new InputStreamReader(conn.getInputStream());
        BufferedReader isReader = new BufferedReader(isr, 8192);
        String line = "";
        while ((line = isReader.readLine()) != null)
        {
          // readLine drops line breaks, so a multi-line reply is joined into one line; a status
          // other than 200 returns an empty string.
          jsonStr.append(line);
        }
        isReader.close();
        isr.close();
      }
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
      // A bad URL, including an empty one, or any I/O failure returns an empty string, never null.
      jsonStr = new StringBuffer("");
    }
    catch (IOException e)
    {
      e.printStackTrace();
      jsonStr = new StringBuffer("");
    }
    finally
    {
      if (conn != null)
        conn.disconnect();

    }
    return jsonStr.toString();
  }
}
