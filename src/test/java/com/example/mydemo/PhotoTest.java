/*
 * Drives the photo screens against TestServer: from a station's detail and from a pile's search to
 * DetailPhotoActivity's grid of small pictures and the big picture a tap opens, plus a grid with a
 * missing picture and a cached picture. Each next screen is built by hand from the intent the
 * previous one started (next), and each picture is checked pixel by pixel against the matching PNG
 * in UPLOAD. Native graphics mode gives decoded bitmaps real pixels, which Bitmap.sameAs needs.
 * Waits go through TestServer.until; shows also idles the main looper on each poll.
 */
package com.example.mydemo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.mytjcharger.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A station's and a pile's pictures from the server stand-in, the big one, and the cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
	/**
	 * Directory holding the PNGs that pictures are compared with; the cache test also writes a
	 * temporary copy here.
	 */
	private static final File UPLOAD = new File("stubs/server/upload");

	@Before
	public void setUp() throws Exception {
		// Runs before each test, since every flow below fetches stations, piles or pictures from
		// TestServer.
		TestServer.use();
	}

	@Test
	public void stationAndPileDetailsShowTheirPicturesAndTheTappedBigOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnList).performClick();
		// The list fills asynchronously, so wait for at least one row before tapping the first.
		TestServer.until(() -> main.findViewById(R.id.charger_listView) != null
				&& ((ListView) main.findViewById(R.id.charger_listView)).getCount() > 0);
		((ListView) main.findViewById(R.id.charger_listView)).performItemClick(null, 0, 0);
		// The first station's map screen, built from the intent the tap started.
		Activity map = next(main);
		map.findViewById(R.id.btnlookdetail).performClick();
		Activity detail = next(map);
		detail.findViewById(R.id.pic_view).performClick();
		// Station detail: the grid must show s1, s2 and s3, and tapping the second cell must give
		// b2.
		assertGridAndSecondBigPicture(next(detail), "s1", "s2", "s3", "b2");

		// The pile path starts from the code-entry screen; TJ100101's grid must show s3 and s4,
		// and its second big picture is b4.
		Activity input = Robolectric.buildActivity(InputChargerActivity.class).setup().get();
		((EditText) input.findViewById(R.id.myDevicesNum)).setText("TJ100101");
		input.findViewById(R.id.searchchargerview).performClick();
		Activity pile = next(input);
		pile.findViewById(R.id.photoview).performClick();
		assertGridAndSecondBigPicture(next(pile), "s3", "s4", "b4");
	}

	@Test
	public void missingPictureLeavesItsCellEmpty() throws Exception {
		// Three paths separated by ';', the middle one being the missing picture.
		Activity photos = photos("../upload/s1.png;../upload/none.png;../upload/s2.png");
		GridView grid = photos.findViewById(R.id.gridview);
		TestServer.until(() -> shows(grid, 0, "s1") && shows(grid, 2, "s2"));
		// Cell 1 exists but its image stays empty, and the screen does not close over the failed
		// load.
		assertNull(((ImageView) grid.getChildAt(1).findViewById(R.id.photo_image)).getDrawable());
		assertFalse(photos.isFinishing());
	}

	@Test
	public void pictureInTheCacheIsShownWithoutAskingTheServer() throws Exception {
		File picture = new File(UPLOAD, "cached.png");
		// Copied under a new name so the first screen has to fetch it from the server.
		Files.copy(new File(UPLOAD, "s4.png").toPath(), picture.toPath());
		try {
			GridView first = photos("../upload/cached.png").findViewById(R.id.gridview);
			TestServer.until(() -> shows(first, 0, "s4"));
		} finally {
			// Deleted before the second screen opens, so showing s4 again can only come from the
			// cache.
			picture.delete();
		}
		GridView again = photos("../upload/cached.png").findViewById(R.id.gridview);
		TestServer.until(() -> shows(again, 0, "s4"));
	}

	/** The grid shows the small pictures in order; a tap on its second cell shows that big picture. */
	private static void assertGridAndSecondBigPicture(Activity photos, String... names) throws Exception {
		GridView grid = photos.findViewById(R.id.gridview);
		// Cells 0..n-2 must show names[0..n-2] with no extra cells; for s1, s2, s3, b2 that is
		// exactly three cells showing s1, s2, s3.
		TestServer.until(() -> {
			for (int i = 0; i < names.length - 1; i++) {
				if (!shows(grid, i, names[i])) {
					return false;
				}
			}
			return grid.getChildCount() == names.length - 1;
		});
		// Tap the second cell; the last name is the big picture it must open.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity big = next(photos);
		ImageView view = big.findViewById(R.id.bigphotoview);
		// The big picture loads asynchronously, so compare only after it appears.
		TestServer.until(() -> view.getDrawable() != null);
		assertTrue(same(view, names[names.length - 1]));
	}

	/** DetailPhotoActivity opened as a pile's screen opens it. */
	private static Activity photos(String simgPatch) {
		Intent intent = new Intent().putExtra("language", "zh").putExtra("simgPatch", simgPatch).putExtra("bimgPatch", "");
		return Robolectric.buildActivity(DetailPhotoActivity.class, intent).setup().get();
	}

	/**
	 * Idles the main looper on each poll so posted image updates reach the grid; false while the
	 * cell does not exist yet.
	 */
	private static boolean shows(GridView grid, int cell, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		return grid.getChildCount() > cell && same((ImageView) grid.getChildAt(cell).findViewById(R.id.photo_image), name);
	}

	/**
	 * An empty image never matches; an unreadable file fails the test instead of returning false.
	 */
	private static boolean same(ImageView view, String name) {
		if (view.getDrawable() == null) {
			return false;
		}
		try (InputStream picture = new FileInputStream(new File(UPLOAD, name + ".png"))) {
			return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(picture));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits for from to start an activity, then builds that class from the captured intent; the
	 * one-element array carries the intent out of the lambda.
	 */
	private static Activity next(Activity from) throws Exception {
		Intent[] started = new Intent[1];
		TestServer.until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName())
				.asSubclass(Activity.class), started[0]).setup().get();
	}
}
