/*
 * Tests small helpers. httputility.decode turns numeric HTML entities into characters, and
 * getStringFromZip finds an entry by its bare file name and returns its text. HttpUtil.postForm
 * posts form fields and returns the reply, and fetchBitmap decodes an image or returns null when
 * the server has none. AdListener.bindAdView must give a banner an ad request. The HTTP calls run
 * against a local server with an echo handler and an image handler, stopped in finally even when
 * an assertion fails.
 */
package com.lorvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.ads.AdView;
import com.norvolio.common.AdListener;
import com.norvolio.common.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The helpers' public entries; the HTTP ones against a local server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	@Test
	public void decodeAndZipEntry() throws Exception {
		assertEquals("米市", httputility.decode("&#31859;&#24066;"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		// The first entry is not the one asked for, so the helper must select by name.
		zip.putNextEntry(new ZipEntry("a.txt"));
		zip.write("first".getBytes());
		zip.putNextEntry(new ZipEntry("dir/b.xml"));
		// Written as UTF-8, so the assertion holds only if the helper reads the entry back as
		// UTF-8.
		zip.write("second 米".getBytes("utf-8"));
		zip.close();
		// "b.xml" is enough to find "dir/b.xml".
		assertEquals("second 米", httputility.Instance().getStringFromZip(new ByteArrayInputStream(out.toByteArray()), "b.xml"));
	}

	@Test
	public void postFormFetchBitmapAndAdRequest() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/form", ex -> {
			// The reply echoes the request body and method as "got" + body + newline + method.
			byte[] body = ("got" + new String(ex.getRequestBody().readAllBytes()) + "\n" + ex.getRequestMethod()).getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.createContext("/i.png", ex -> {
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// LinkedHashMap keeps the fields in insertion order, which the expected body depends
			// on.
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("a", "1");
			form.put("b", "x");
			// The expected text shows each field sent as "&name=value" in map order, and the
			// newline between body and method is not kept in the returned string.
			assertEquals("got&a=1&b=xPOST", HttpUtil.postForm(base + "/form", form));
			Bitmap icon = HttpUtil.fetchBitmap(base + "/i.png");
			assertEquals(7, icon.getWidth());
			assertEquals(5, icon.getHeight());
			// An unknown path gets the server's 404, and fetchBitmap must return null.
			assertNull(HttpUtil.fetchBitmap(base + "/none.png"));
		} finally {
			server.stop(0);
		}

		AdView banner = new AdView(RuntimeEnvironment.getApplication());
		new AdListener().bindAdView(banner);
		assertNotNull(banner.getRequest());
	}
}
