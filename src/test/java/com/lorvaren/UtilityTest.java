/*
 * Tests utility.readConfigXML against a local server that serves byte arrays from files by path,
 * answers 404 for anything else, and records each requested path. With sVersion "game/newgame4",
 * the zipped /xml2/game/newgame4.data is tried first, and the plain .xml only when it is missing.
 * Para entries land in the default preferences, and more, tuijian and load names whose stored
 * version already matches are left out of mRtspList. With no server reachable, the values already
 * stored stay, and a malformed number stops the reading with −1.
 */
package com.lorvaren;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The remote config, fetched from a local server on 127.0.0.1 (wxcs.s_strServer points there). */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	HttpServer server;
	Map<String, byte[]> files = new HashMap<String, byte[]>();
	List<String> asked = new ArrayList<String>();
	Activity act;
	SharedPreferences prefs;

	/**
	 * Every config carries the same more, tuijian and load entries; only the para elements vary.
	 */
	static String xml(String paras) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><config><more name=\"m1\" version=\"2\"/><more name=\"m2\" version=\"1\"/>"
				+ "<tuijian name=\"t1\" version=\"1\"/><load name=\"l1\" version=\"1\"/>" + paras + "</config>";
	}

	/**
	 * An unrelated entry comes first, so the config must be found by name.
	 */
	static byte[] zip(String name, String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("other.xml"));
		zip.write("<x/>".getBytes());
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes("utf-8"));
		zip.close();
		return out.toByteArray();
	}

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			asked.add(ex.getRequestURI().getPath());
			byte[] body = files.get(ex.getRequestURI().getPath());
			// A length of −1 tells HttpServer to send no body.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		wxcs.s_strServer = "http://127.0.0.1:" + server.getAddress().getPort();
		wxcs.sVersion = "game/newgame4";
		act = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(act);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void readsZippedConfigFirstThenPlainAndStoresIt() throws Exception {
		files.put("/xml2/game/newgame4.data", zip("game/newgame4.xml", xml("<para name=\"myconfig\" value=\"1100110100\"/>"
				+ "<para name=\"downapp1\" value=\"com.a::A::http://h/a.apk::1::2::http://h/a.png::0\"/>"
				+ "<para name=\"freeday\" value=\"3\"/><para name=\"show2\" value=\"米市\"/>")));
		files.put("/xml2/game/newgame4.xml", xml("<para name=\"freeday\" value=\"7\"/>").getBytes("utf-8"));
		// The key "m1 version" holding 2 marks m1 at version 2 as already seen, so m1 is left out
		// below.
		prefs.edit().putString("m1 version", "2").commit();// m1 in that version was seen already

		assertEquals(0, utility.Instance().readConfigXML(act));
		// When the zipped file exists, the plain one is never requested.
		assertEquals("[/xml2/game/newgame4.data]", asked.toString());
		assertEquals("1100110100", prefs.getString("myconfig", null));
		assertEquals("com.a::A::http://h/a.apk::1::2::http://h/a.png::0", prefs.getString("downapp1", null));
		assertEquals(3, prefs.getInt("freeday", 0));
		// show2 is stored under showmessage2.
		assertEquals("米市", prefs.getString("showmessage2", null));
		assertEquals("[m2, t1, l1]", names());

		files.remove("/xml2/game/newgame4.data");
		assertEquals(0, utility.Instance().readConfigXML(act));
		// With the .data gone, the plain XML is used and its freeday of 7 replaces 3.
		assertEquals(7, prefs.getInt("freeday", 0));

		server.stop(0);
		wxcs.s_MainActivity = act;// as wxcs.onCreate sets it: with no server the bundled config stands
		// Nothing answers, yet the call returns 0, lists no names and keeps the stored freeday.
		assertEquals(0, utility.Instance().readConfigXML(act));
		assertEquals("[]", names());
		assertEquals(7, prefs.getInt("freeday", 0));
	}

	@Test
	public void paraRulesFollowChannelAndPackage() throws Exception {
		// Sets the package name and a channel that is neither himarket nor normal, which the para
		// rules below depend on.
		wxcs.sPakName = "com.prilalia.fengkjump";
		wxcs.sbIsHimarket = false;
		wxcs.sbIsNormal = false;
		// Includes a para named after the package, two myconfig sources, channel rates, a pkgurl
		// given as element text, and a freeday that is not a number.
		files.put("/xml2/game/newgame4.xml", xml("<para name=\"com.prilalia.fengkjump\" value=\"2\"/><para name=\"myconfig\" value=\"1\"/>"
				+ "<para name=\"baidu\" value=\"11\"/><para name=\"gbaidu\" value=\"21\"/><para name=\"pkgurl\" value=\"\">http://h/p.apk</para>"
				+ "<para name=\"freeday\" value=\"x\"/><para name=\"show1\" value=\"never\"/>").getBytes("utf-8"));
		assertEquals(-1, utility.Instance().readConfigXML(act));// a bad number ends the reading
		assertEquals("1", prefs.getString("myconfig", null));// the later entry wins
		assertEquals(21, prefs.getInt("showddrate", 0));// the gbaidu entry is this channel's
		// pkgurl's value attribute is empty, and the element's text is stored instead.
		assertEquals("http://h/p.apk", prefs.getString("pkgurl", null));
		// show1 comes after the bad freeday, so it is never read.
		assertEquals(null, prefs.getString("showmessage1", null));
	}

	/**
	 * Lists mStrUrl of each RtspInfo, which here holds the config element names.
	 */
	String names() {
		List<String> names = new ArrayList<String>();
		for (utility.RtspInfo info : utility.Instance().mRtspList)
			names.add(info.mStrUrl);
		return names.toString();
	}
}
