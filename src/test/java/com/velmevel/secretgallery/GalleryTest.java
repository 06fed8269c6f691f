/*
 * Drives the app end to end under Robolectric. Each test opens LayoutActivity, loads a tab and a
 * folder grid through TestSupport, then presses the real buttons and checks files on disk, dialogs
 * and views. setUp empties the hidden root and builds one folder, Pictures/Trip on external
 * storage, with six 40 x 30 JPEGs, a text file and a fake video, so every test starts from the
 * same disk. Mail goes to a local GreenMail server instead of Gmail.
 */
package com.velmevel.secretgallery;

import static com.velmevel.secretgallery.TestSupport.cells;
import static com.velmevel.secretgallery.TestSupport.chooseFolder;
import static com.velmevel.secretgallery.TestSupport.idle;
import static com.velmevel.secretgallery.TestSupport.jpeg;
import static com.velmevel.secretgallery.TestSupport.openFolder;
import static com.velmevel.secretgallery.TestSupport.openLayout;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.velmevel.secretgallery.task.BackupService;
import com.velmevel.secretgallery.vo.ConstValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private File trip;

	@Before
	public void setUp() throws Exception {
		// Running the background part of every AsyncTask on the calling thread makes each load
		// finish before the next line, so no test has to wait for a worker thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TestSupport.clearHiddenRoot();
		trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
		for (int i = 1; i <= 6; i++) {
			jpeg(new File(trip, "p" + i + ".jpg"), 40, 30);
		}
		// notes.txt is not media, so the gallery tab counts the six photos plus the clip: Trip(7).
		new FileOutputStream(new File(trip, "notes.txt")).close();
		// a 64 x 48 clip whose middle frame, at 0.5 s, is blue, as the device's decoder would give it
		String clip = new File(trip, "z.mp4").getPath();
		// The clip is an empty file; the decoder's answers come only from the metadata and frame
		// registered below, and addFrame takes its time in microseconds.
		new FileOutputStream(clip).close();
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		ShadowMediaMetadataRetriever.addFrame(clip, 500000, frame);
	}

	@After
	public void tearDown() {
		// Undoes the executor override so it does not carry into other test classes.
		ShadowPausedAsyncTask.reset();
	}

	private static String rowName(ListView list, String name) {
		// Renders the row the adapter gives for the named folder and returns its label, which
		// joins name and count, as in "Trip(7)".
		View row = list.getAdapter().getView(TestSupport.indexOf(list.getAdapter(), name), null, list);
		return ((TextView) row.findViewById(R.id.gallery_item_info_name)).getText().toString();
	}

	private static int color(ImageView cell) {
		// Selection shows in the cell's background, so its top-left pixel is enough to tell a
		// selected cell from a plain one.
		return ((BitmapDrawable) cell.getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void galleryTabListsMediaFoldersAndOpensTheirGrid() throws Exception {
		LayoutActivity layout = openLayout();
		assertEquals("Trip(7)", rowName(TestSupport.list(layout, "gallery"), "Trip"));

		GalleryFileActivity grid = openFolder(layout, "gallery", "Trip").get();
		assertEquals("gallery", grid.getIntent().getStringExtra("mode"));
		assertEquals(7, grid.getIntent().getStringArrayExtra("childList").length);
		android.widget.LinearLayout rows = grid.findViewById(R.id.gallery_file_layout);
		// Seven files at three per row give rows of 3, 3 and 1.
		assertEquals(3, rows.getChildCount());
		assertEquals(1, ((android.view.ViewGroup) rows.getChildAt(2)).getChildCount());
		// the clip, last: its frame filling the cell, the play arrow in the middle
		Bitmap video = ((BitmapDrawable) cells(grid).get(6).getDrawable()).getBitmap();
		assertEquals(Color.BLUE, video.getPixel(1, 1));
		assertTrue(Color.red(video.getPixel(video.getWidth() / 2, video.getHeight() / 2)) > 200);
	}

	@Test
	public void hiddenTabListsFoldersOfTheHiddenRoot() throws Exception {
		LayoutActivity layout = openLayout();
		// These files are made after the layout opens; openFolder loads the hidden tab, which
		// reads them at that point.
		jpeg(new File(ConstValues.MAIN_PATH + "Secret/x@ext@jpg"), 40, 30);
		// neither a photo nor a video: its cell keeps the placeholder
		new FileOutputStream(ConstValues.MAIN_PATH + "Secret/y@ext@txt").close();
		GalleryFileActivity grid = openFolder(layout, "hidden", "Secret").get();
		ListView list = TestSupport.list(layout, "hidden");
		// Hidden mode counts every file, so the text file makes 2, and basic has no files but
		// still gets a row.
		assertEquals("Secret(2)", rowName(list, "Secret"));
		assertEquals("basic(0)", rowName(list, "basic"));
		assertEquals("hidden", grid.getIntent().getStringExtra("mode"));
		assertEquals(2, cells(grid).size());
		// Cell 0 is x@ext@jpg, which decodes even though its name has no extension.
		assertTrue(cells(grid).get(0).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void selectModeTogglesBordersSelectsAllAndBackLeavesIt() throws Exception {
		GalleryFileActivity grid = openFolder(openLayout(), "gallery", "Trip").get();
		ImageView first = cells(grid).get(0), second = cells(grid).get(1);
		int plain = color(first);
		// Entering select mode shows the hidden action bar.
		grid.findViewById(R.id.gallery_file_change_mode).performClick();
		assertEquals(View.VISIBLE, grid.findViewById(R.id.gallery_file_hidden_layout).getVisibility());

		first.performClick();
		int selected = color(first);
		// Only a change of colour is checked, not a particular colour; a second click brings the
		// plain one back.
		assertTrue(selected != plain);
		first.performClick();
		assertEquals(plain, color(first));

		grid.findViewById(R.id.gallery_select_all).performClick();
		for (ImageView cell : cells(grid)) {
			assertEquals(selected, color(cell));
		}
		grid.findViewById(R.id.gallery_unselect).performClick();
		assertEquals(plain, color(second));

		second.performClick();
		// In select mode, Back leaves select mode and clears the selection instead of closing the
		// grid.
		grid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(grid.getString(R.string.gallery_mode), ((TextView) grid.findViewById(R.id.gallery_file_current_mode)).getText().toString());
		assertEquals(plain, color(second));
		assertFalse(grid.isFinishing());
	}

	@Test
	public void hideMovesSelectedFilesIntoAnExistingOrNewHiddenFolder() throws Exception {
		ActivityController<GalleryFileActivity> controller = openFolder(openLayout(), "gallery", "Trip");
		GalleryFileActivity grid = controller.get();
		// a look at one photo first, left with Back: the grid must still act on its files
		TestSupport.back(controller, TestSupport.view(controller, 3));
		grid.findViewById(R.id.gallery_file_change_mode).performClick();
		grid.findViewById(R.id.gallery_file_hide).performClick();
		// With nothing selected, Hide only shows an alert.
		assertEquals(grid.getString(R.string.alert_select_image), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		cells(grid).get(0).performClick();
		grid.findViewById(R.id.gallery_file_hide).performClick();
		chooseFolder("basic");
		// The dot of p1.jpg became @ext@ inside the hidden folder.
		assertTrue(new File(ConstValues.MAIN_PATH + "basic/p1@ext@jpg").isFile());
		assertFalse(new File(trip, "p1.jpg").exists());
		assertEquals(6, cells(grid).size());

		// Once p1 has left, cell 0 is p2.jpg; chooseNewFolder makes the folder through the name
		// dialog.
		cells(grid).get(0).performClick();
		grid.findViewById(R.id.gallery_file_hide).performClick();
		TestSupport.chooseNewFolder("Fresh");
		assertTrue(new File(ConstValues.MAIN_PATH + "Fresh/p2@ext@jpg").isFile());
		assertFalse(new File(trip, "p2.jpg").exists());
	}

	@Test
	public void showMovesHiddenFilesBackWithTheirNames() throws Exception {
		File hidden = jpeg(new File(ConstValues.MAIN_PATH + "Secret/x@ext@jpg"), 40, 30);
		File other = jpeg(new File(ConstValues.MAIN_PATH + "Secret/y@ext@jpg"), 40, 30);
		GalleryFileActivity grid = openFolder(openLayout(), "hidden", "Secret").get();
		// In hidden mode the Hide button reads Show.
		assertEquals(grid.getString(R.string.show), ((TextView) grid.findViewById(R.id.gallery_file_hide)).getText().toString());
		grid.findViewById(R.id.gallery_file_change_mode).performClick();
		cells(grid).get(0).performClick();
		grid.findViewById(R.id.gallery_file_hide).performClick();
		chooseFolder("Trip");
		// Showing restores the dot: x@ext@jpg comes back as x.jpg in the chosen gallery folder.
		assertTrue(new File(trip, "x.jpg").isFile());
		assertFalse(hidden.exists());

		cells(grid).get(0).performClick();
		grid.findViewById(R.id.gallery_file_hide).performClick();
		TestSupport.chooseNewFolder("Back");
		// The grid's Show puts a new folder under DCIM on external storage, not in the hidden
		// root.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Back/y.jpg").isFile());
		assertFalse(other.exists());
		// Both hidden files have left, so the grid is empty.
		assertEquals(0, cells(grid).size());
	}

	@Test
	public void deleteRemovesSelectedFilesAfterYesAndDrawsTheRestOnce() throws Exception {
		GalleryFileActivity grid = openFolder(openLayout(), "gallery", "Trip").get();
		grid.findViewById(R.id.gallery_file_change_mode).performClick();
		cells(grid).get(0).performClick();
		cells(grid).get(1).performClick();
		grid.findViewById(R.id.gallery_file_delete).performClick();
		// Nothing is deleted before Yes is pressed on the confirm dialog.
		assertTrue(new File(trip, "p1.jpg").exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle lets queued main-thread work, such as the redraw, run.
		idle();
		assertFalse(new File(trip, "p1.jpg").exists());
		assertFalse(new File(trip, "p2.jpg").exists());
		// Seven files minus the two deleted leave five cells.
		assertEquals(5, cells(grid).size());
	}

	@Test
	public void mediaScanShowsProgressUntilItFinishes() throws Exception {
		GalleryFileActivity grid = openFolder(openLayout(), "gallery", "Trip").get();
		Uri uri = Uri.fromFile(Environment.getExternalStorageDirectory());
		grid.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, uri));
		idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof android.app.ProgressDialog && progress.isShowing());
		grid.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, uri));
		idle();
		assertFalse(progress.isShowing());
	}

	@Test
	public void viewerShowsThePhotoUprightAndDeleteOrHideDropsItFromTheGrid() throws Exception {
		// a.jpg sorts before p1.jpg, so it is cell 0 of a grid of eight.
		File turned = TestSupport.turnedJpeg(new File(trip, "a.jpg"));
		ActivityController<GalleryFileActivity> grid = openFolder(openLayout(), "gallery", "Trip");

		ImageActivity viewer = TestSupport.view(grid, 0);
		assertEquals("gallery", viewer.getIntent().getStringExtra("mode"));
		Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image)).getDrawable()).getBitmap();
		// The viewer shows the photo upright, 30 wide and 40 high.
		assertEquals(30, shown.getWidth());
		assertEquals(40, shown.getHeight());
		viewer.findViewById(R.id.image_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(turned.exists());
		// Code 100 tells the grid to drop a.jpg, which leaves seven cells after Back.
		assertEquals(100, shadowOf(viewer).getResultCode());
		TestSupport.back(grid, viewer);
		assertEquals(7, cells(grid.get()).size());

		// Cell 0 is now p1.jpg, which the viewer's Hide moves into basic under its changed name.
		viewer = TestSupport.view(grid, 0);
		viewer.findViewById(R.id.image_hide).performClick();
		chooseFolder("basic");
		assertTrue(new File(ConstValues.MAIN_PATH + "basic/p1@ext@jpg").isFile());
		assertFalse(new File(trip, "p1.jpg").exists());
		TestSupport.back(grid, viewer);
		assertEquals(6, cells(grid.get()).size());
	}

	@Test
	public void mailSendsSelectedFilesUnder25MegabytesAndKeepsTheAddress() throws Exception {
		File big = jpeg(new File(trip, "big.jpg"), 40, 30);
		try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
			// Grows the file to exactly 25 * 1024 * 1024 bytes, 25.00 MB, the smallest size the
			// mail check refuses; big.jpg sorts first, so it is cell 0.
			sparse.setLength(25L * 1024 * 1024);
		}
		// Authentication is off, so GMailSender's login is never checked.
		GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort()).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		server.start();
		try {
			System.setProperty("gmail.smtp.host", "127.0.0.1");
			// These properties point GMailSender at this local server instead of Gmail.
			System.setProperty("gmail.smtp.port", String.valueOf(server.getSmtp().getPort()));
			GalleryFileActivity grid = openFolder(openLayout(), "gallery", "Trip").get();
			grid.findViewById(R.id.gallery_file_change_mode).performClick();
			cells(grid).get(0).performClick();
			mail(grid, "friend@example.com");
			// The size alert states the measured size, 25.00 MB.
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(grid.getString(R.string.alert_size_over1) + " 25.00MB"));

			grid.findViewById(R.id.gallery_unselect).performClick();
			cells(grid).get(1).performClick();
			cells(grid).get(2).performClick();
			// Cells 1 and 2, p1.jpg and p2.jpg, are small enough to reach the confirm dialog.
			Dialog input = mail(grid, "friend@example.com");
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(server.waitForIncomingEmail(5000, 1));
			MimeMessage[] received = server.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("friend@example.com", received[0].getAllRecipients()[0].toString());
			MimeMultipart parts = (MimeMultipart) received[0].getContent();
			// One text part plus the two photos makes three parts.
			assertEquals(3, parts.getCount());
			for (int i = 1; i < 3; i++) {
				// Each attachment keeps its file name, so its bytes can be compared with the file
				// in Trip.
				File sent = new File(trip, parts.getBodyPart(i).getFileName());
				assertArrayEquals(Files.readAllBytes(sent.toPath()), parts.getBodyPart(i).getInputStream().readAllBytes());
			}
			// A successful send closes the address dialog.
			assertFalse(input.isShowing());

			grid.findViewById(R.id.gallery_file_mail).performClick();
			// The address saved by the last send fills the field when Mail is pressed again.
			assertEquals("friend@example.com", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dir_input_name)).getText().toString());
		} finally {
			server.stop();
		}
	}

	/** Presses Mail, types the address and presses Send; returns the address dialog. */
	private static Dialog mail(GalleryFileActivity grid, String address) {
		grid.findViewById(R.id.gallery_file_mail).performClick();
		// Right after the click, the address dialog is the newest dialog.
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dialog_dir_input_name)).setText(address);
		input.findViewById(R.id.dialog_dir_input_create).performClick();
		return input;
	}

	@Test
	public void hiddenTabStartsTheBackupThatZipsHiddenFilesIntoTheHiddenRoot() throws Exception {
		LayoutActivity layout = openLayout();
		File one = jpeg(new File(ConstValues.MAIN_PATH + "One/x@ext@jpg"), 40, 30);
		File two = new File(ConstValues.MAIN_PATH + "Two/y@ext@txt");
		two.getParentFile().mkdirs();
		Files.write(two.toPath(), "words".getBytes());
		// Loading the hidden tab starts BackupService; the test takes the intent it used and runs
		// the service by hand.
		TestSupport.list(layout, "hidden");

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(BackupService.class, started).create().startCommand(0, 1);
		File zip = new File(ConstValues.MAIN_PATH + "AlpSecretGallery.zip");
		// While the zip is missing or unreadable the check returns false, so waitFor can repeat it
		// until the zip has two entries.
		TestSupport.waitFor(() -> {
			try (ZipFile archive = new ZipFile(zip)) {
				return archive.size() == 2;
			} catch (Exception e) {
				return false;
			}
		});
		try (ZipFile archive = new ZipFile(zip)) {
			for (File f : new File[] { one, two }) {
				// Entries are named by the file name alone, without the folder, and hold the file
				// bytes unchanged.
				assertArrayEquals(Files.readAllBytes(f.toPath()), archive.getInputStream(archive.getEntry(f.getName())).readAllBytes());
			}
		}
	}
}
