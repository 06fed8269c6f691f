/*
 * Tests the ImageUtils and StringUtils helpers and Confirm's dialog without listeners. download
 * runs against a local server that serves fixed bytes at one path. getFixedBitmap gets a JPEG from
 * TestSupport whose EXIF tag asks for a quarter turn. The string helpers are checked through short
 * pairs of input and output, and Confirm is shown twice, once for each button.
 */
package com.velmevel.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import com.velmevel.secretgallery.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void downloadSavesTheUrlsLastSegmentIntoANewFolderAndAsksForAScan() throws Exception {
		byte[] served = { 9, 8, 7, 6 };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/pic.jpg", exchange -> {
			exchange.sendResponseHeaders(200, served.length);
			exchange.getResponseBody().write(served);
			exchange.close();
		});
		server.start();
		try {
			// Neither new nor inner exists yet, so download has to make both levels of the folder.
			File folder = new File(Files.createTempDirectory("download").toFile(), "new/inner");
			// The activity is only built, not set up, and is passed as the Context.
			Activity context = Robolectric.buildActivity(Activity.class).get();
			File file = ImageUtils.download(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/files/pic.jpg", folder.getPath());
			assertEquals(new File(folder, "pic.jpg"), file);
			assertArrayEquals(served, Files.readAllBytes(file.toPath()));
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void fixedBitmapTurnsByExifOrientationAndIsNullWithoutAFile() throws Exception {
		File turned = TestSupport.turnedJpeg(new File(Files.createTempDirectory("exif").toFile(), "t.jpg"));
		Bitmap bitmap = ImageUtils.getFixedBitmap(turned.getPath());
		// The source is 40 by 30; a 90-degree turn swaps the sides, giving 30 by 40.
		assertEquals(30, bitmap.getWidth());
		assertEquals(40, bitmap.getHeight());
		assertNull(ImageUtils.getFixedBitmap(turned.getPath() + ".missing"));
	}

	@Test
	public void textHelpersDecodeEntitiesAndCutStrings() throws Exception {
		assertEquals("A가", StringUtils.asciiToKorean("&#65;&#44032;"));
		// a hexadecimal reference stays as it is, and the decoding still ends
		assertEquals("&#x41;B", CompletableFuture.supplyAsync(() -> StringUtils.asciiToKorean("&#x41;&#66;")).get(5, TimeUnit.SECONDS));
		// &nbsp; becomes a plain space.
		assertEquals("<b> x", StringUtils.asciiToKorean("&lt;b&gt;&nbsp;x"));
		// Only one level of escaping is undone: &amp;lt; becomes &lt;, not <.
		assertEquals("&lt;", StringUtils.tagConversion("&amp;lt;"));
		assertEquals("bc", StringUtils.subString("[", "]", "a[bc]d"));
		// subString returns null when either delimiter is absent, as in this line and the next.
		assertNull(StringUtils.subString("[", "]", "abc]d"));
		assertNull(StringUtils.subString("[", "]", "a[bcd"));
		assertTrue(StringUtils.isDigit("-12"));
		assertFalse(StringUtils.isDigit("12a"));
		// Eleven digits lie above Integer.MAX_VALUE (2147483647), and this value is rejected.
		assertFalse(StringUtils.isDigit("99999999999"));
		assertTrue(StringUtils.isEmpty(null));
		// A blank string counts as not empty.
		assertTrue(StringUtils.isNotEmpty(" "));
	}

	@Test
	public void confirmWithoutListenersAlertsTheLabelOrJustCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Confirm.show(activity, "title", "message", null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// With a null listener the positive button opens a second alert whose message is the
		// button's label.
		assertEquals("Yes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Confirm.show(activity, "title", "message", null);
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertFalse(confirm.isShowing());
	}
}
