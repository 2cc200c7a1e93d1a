/*
 * Checks that StartActivity hands over to MainActivity, what that screen shows and how its content
 * fragment changes with the station list button and back, and that the zh and en qualifiers pick
 * the button text. splashHandsOver is also used by StartApp to get the intent the splash starts.
 */
package com.example.mydemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

import com.example.mydemo.fragment.FragmentChargerListView;
import com.example.mydemo.fragment.FragmentDefaultMain;
import com.example.mytjcharger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The splash hands over to the main screen, and the device language picks the texts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	@Config(qualifiers = "zh")
	public void splashOpensMainScreenWithMapMenuAndStationList() throws Exception {
		Intent next = splashHandsOver(Robolectric.buildActivity(StartActivity.class).setup().get());
		// The splash must start MainActivity.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Main starts with the map fragment in content_frame.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentDefaultMain);
		assertNotNull(main.findViewById(R.id.aroundmapview));
		assertNotNull(main.findViewById(R.id.saoBtnLayout));
		assertNotNull(main.findViewById(R.id.inputBtnLayout));
		assertEquals("电站列表", ((Button) main.findViewById(R.id.btnList)).getText().toString());

		// The station list button swaps in the list fragment, and back returns to the map
		// fragment.
		main.findViewById(R.id.btnList).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentChargerListView);
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentDefaultMain);
	}

	/** Lets the splash's background looper run its delayed hand-over; returns the intent it starts. */
	static Intent splashHandsOver(Activity start) {
		Intent next = null;
		// Up to 100 rounds of 50 ms, about five seconds; each round idles every looper, then
		// checks for a started activity, and null is returned if none came.
		for (int i = 0; i < 100 && next == null; i++) {
			SystemClock.sleep(50);
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
			next = shadowOf(start).getNextStartedActivity();
		}
		return next;
	}

	@Test
	@Config(qualifiers = "en")
	public void englishDeviceGetsEnglishTexts() {
		// Built directly, without the splash; the en qualifier makes the button read Stations.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Stations", ((Button) main.findViewById(R.id.btnList)).getText().toString());
	}
}
