/*
 * Robolectric tests of the pile-code history and the stop pickers, run against TestServer. Each
 * test starts and ends with the three history files deleted. Screens are opened with language
 * "zh", started activities are found by polling, and list rows are read by building each adapter
 * view, with footers excluded.
 */
package com.example.mydemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mytjcharger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pile-code history, the stop pickers, and history files read back by the screens. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * The same file locations the screens use, built from each activity's strUrl directory.
	 */
	private static final File PILES = new File(InputChargerActivity.strUrl, "myChargeHistory.txt");
	private static final File STARTS = new File(MyLocationActivity.strUrl, "myStopHistory.txt");
	private static final File ENDS = new File(EndLocationActivity.strUrl, "endStopHistory.txt");

	@Before
	public void setUp() throws Exception {
		TestServer.use();
		clear();
	}

	/**
	 * Also called from setUp, so a file left over from an aborted run cannot leak into the next
	 * test.
	 */
	@After
	public void clear() {
		PILES.delete();
		STARTS.delete();
		ENDS.delete();
	}

	/**
	 * Looks up a code and returns from the pile screen. The code must then appear in history,
	 * survive reopening, start a lookup again when tapped, and disappear with its file when the
	 * footer is clicked.
	 */
	@Test
	public void lookedUpCodeStaysInHistoryIsLookedUpAgainAndCleared() throws Exception {
		Activity input = open(InputChargerActivity.class);
		((EditText) input.findViewById(R.id.myDevicesNum)).setText("TJ100102");
		input.findViewById(R.id.searchchargerview).performClick();
		Intent pile = started(input);
		Activity devices = Robolectric.buildActivity(DevicesChargerActivity.class, pile).setup().get();
		devices.findViewById(R.id.mydevicesback).performClick();
		// Robolectric does not deliver activity results on its own, so the pile screen's result is
		// passed back to the input screen here.
		shadowOf(input).receiveResult(pile, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
		assertEquals(Arrays.asList("TJ100102"), rows(input, R.id.hdevices_listview, R.id.history_name));

		Activity again = open(InputChargerActivity.class);
		ListView list = again.findViewById(R.id.hdevices_listview);
		assertEquals(Arrays.asList("TJ100102"), rows(again, R.id.hdevices_listview, R.id.history_name));
		list.performItemClick(null, 0, 0);
		assertEquals("TJ100102", started(again).getStringExtra("pileCode"));

		// The footer is the last adapter position, after the history rows.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		footer.performClick();
		assertEquals(0, rows(again, R.id.hdevices_listview, R.id.history_name).size());
		assertEquals(View.GONE, footer.getVisibility());
		assertFalse(PILES.exists());
	}

	/**
	 * Both stop screens search "鼓楼", and pick taps the second stop listed; its name and coordinate
	 * must come back under each screen's own keys.
	 */
	@Test
	public void stopPickersListTheStopsAndReturnTheTappedOne() throws Exception {
		Intent start = pick(open(MyLocationActivity.class), R.id.myLocation, R.id.mysearchview);
		assertEquals("鼓楼东", start.getStringExtra("myStopList"));
		assertEquals("117.183,39.1418", start.getStringExtra("myCoordinate"));
		Intent end = pick(open(EndLocationActivity.class), R.id.endLocation, R.id.endsearchview);
		assertEquals("鼓楼东", end.getStringExtra("myStopEndList"));
		assertEquals("117.183,39.1418", end.getStringExtra("myCoordinateEnd"));
	}

	/**
	 * Four name#lng,lat records with a full-width terminator: the repeated 鼓楼 is listed once, and
	 * tapping row 2 (北站) must return "117.213,39.17" intact.
	 */
	@Test
	public void severalRecordsAreListedOnceAndTheLastKeepsItsWholeCoordinate() throws Exception {
		write(ENDS, "UTF-8", "鼓楼#117.1785,39.142；\r\n天津站#117.2105,39.136；\r\n鼓楼#117.1785,39.142；\r\n北站#117.213,39.17；\r\n");
		Activity end = open(EndLocationActivity.class);
		assertEquals(Arrays.asList("鼓楼", "天津站", "北站"), rows(end, R.id.endlocaiton_listview, R.id.history_name));
		((ListView) end.findViewById(R.id.endlocaiton_listview)).performItemClick(null, 2, 2);
		assertEquals("117.213,39.17", shadowOf(end).getResultIntent().getStringExtra("myCoordinateEnd"));
	}

	@Test
	public void fileWithByteOrderMarkIsReadInItsEncoding() throws Exception {
		// Writes the same records behind U+FEFF in each charset; the expected rows carry no mark,
		// so the screen must detect the mark and drop it. The charset serves as the assertion
		// message.
		for (String charset : new String[] {"UTF-8", "UTF-16LE"}) {
			write(PILES, charset, "\uFEFFTJ100101；\r\n津A01；\r\n");
			Activity input = open(InputChargerActivity.class);
			assertEquals(charset, Arrays.asList("TJ100101", "津A01"), rows(input, R.id.hdevices_listview, R.id.history_name));
		}
	}

	/** Searches "鼓楼" on a stop screen, checks the stops listed and taps the second; returns the picker's result. */
	private static Intent pick(Activity screen, int field, int search) throws Exception {
		((EditText) screen.findViewById(field)).setText("鼓楼");
		screen.findViewById(search).performClick();
		Intent intent = started(screen);
		// The started intent names the stop-list activity, which is built from it by reflection.
		Activity stops = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		assertEquals(Arrays.asList("鼓楼", "鼓楼东"), rows(stops, R.id.mylocationstop_listview, R.id.history_name));
		((ListView) stops.findViewById(R.id.mylocationstop_listview)).performItemClick(null, 1, 1);
		return shadowOf(stops).getResultIntent();
	}

	private static Activity open(Class<? extends Activity> screen) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("language", "zh")).setup().get();
	}

	/**
	 * Waits through TestServer.until until the screen has started another activity; the
	 * one-element array carries the intent out of the lambda.
	 */
	private static Intent started(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		TestServer.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The texts of a list's rows, footers left out. */
	private static List<String> rows(Activity screen, int listId, int textId) {
		ListView list = screen.findViewById(listId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return rows;
	}

	private static void write(File file, String charset, String text) throws Exception {
		// Creates the history directory first, because it may not exist on a fresh run.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(charset));
		}
	}
}
