/*
 * Checks the map screens, bus-stop search and route planning with a fixed last-known network
 * position. Each screen is built from the intent its caller started for a result; open and back
 * pair every opened screen with its caller and request intent, so a stop picked in a list reaches
 * the screen that asked for it. Maps are drawn onto a counting Canvas, so markers and route lines
 * are counted without rendering. Stop-history files are removed before and after each test, so
 * history assertions only see picks made in that test.
 */
package com.example.mydemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mydemo.overlay.DrivingOverlay;
import com.example.mytjcharger.R;
import com.tianditu.android.maps.MapView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Maps, stop search and route planning, with the device at Tianjin railway station. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {
	/**
	 * Request intent and opener of each screen built by open; back reads both to deliver that
	 * screen's result.
	 */
	private final Map<Activity, Intent> requests = new HashMap<>();
	private final Map<Activity, Activity> callers = new HashMap<>();

	@Before
	public void placeDevice() {
		// History is cleared here too, so files from an earlier run do not show up in the lists.
		clearHistory();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.1365);
		here.setLongitude(117.2108);
		here.setTime(System.currentTimeMillis());
		// Every screen reads this as the device position.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	@After
	public void clearHistory() {
		new File(MyLocationActivity.strUrl, "myStopHistory.txt").delete();
		new File(EndLocationActivity.strUrl, "endStopHistory.txt").delete();
	}

	@Test
	public void mainMapShowsOwnPosition() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MapView map = (MapView) main.findViewById(R.id.aroundmapview);
		// Map centers are in micro-degrees: 39.1365 × 1e6 = 39136500.
		assertEquals(39136500, map.getMapCenter().getLatitudeE6());
		assertEquals(117210800, map.getMapCenter().getLongitudeE6());
		// One bitmap drawn: the own-position marker.
		assertEquals(1, draw(map).markers);
	}

	@Test
	public void stationMapShowsOwnPositionAndStation() {
		MapView map = (MapView) stationMap().findViewById(R.id.aroundmapview);
		// comPoint is longitude#latitude, so the map centers on the station at 39.123, 117.198.
		assertEquals(39.123, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);
		assertEquals(117.198, map.getMapCenter().getLongitudeE6() / 1E6, 1E-5);
		// Own position plus the station.
		assertEquals(2, draw(map).markers);
	}

	@Test
	public void pileMapMarksEveryPile() {
		// Points are longitude#latitude, paired by index with the names in searchDataList.
		Intent intent = new Intent().putStringArrayListExtra("searchPointList",
				new ArrayList<>(Arrays.asList("117.2048#39.0838", "117.2049#39.0840", "117.2050#39.0842")))
				.putStringArrayListExtra("searchDataList", new ArrayList<>(Arrays.asList("1号桩", "2号桩", "3号桩")));
		Activity piles = Robolectric.buildActivity(ChargerMapActivity.class, intent).setup().get();
		// three piles and the own position
		assertEquals(4, draw((MapView) piles.findViewById(R.id.chargermapview)).markers);
	}

	@Test
	public void mapScreensStopAskingForPositionWhenClosed() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// With the provider enabled, a position button can register for updates.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null); // taps ask again
		Intent piles = new Intent().putStringArrayListExtra("searchPointList", new ArrayList<>(Arrays.asList("117.2048#39.0838")))
				.putStringArrayListExtra("searchDataList", new ArrayList<>(Arrays.asList("1号桩")));
		// Each map screen and the start-stop screen; every id is tapped twice where the screen has
		// it, and repeated taps must still leave exactly one update listener, removed on destroy.
		for (ActivityController<? extends Activity> screen : Arrays.asList(Robolectric.buildActivity(MainActivity.class),
				Robolectric.buildActivity(ChargerDefaultMapActivity.class, station()),
				Robolectric.buildActivity(ShowGuiHuaMapActivity.class), Robolectric.buildActivity(ChargerMapActivity.class, piles),
				Robolectric.buildActivity(MyLocationActivity.class))) {
			Activity activity = screen.setup().get();
			for (int id : new int[] {R.id.position_view, R.id.mysearchview, R.id.position_view, R.id.mysearchview}) {
				View button = activity.findViewById(id);
				if (button != null) {
					button.performClick();
				}
			}
			// activity.toString() names the failing screen in the assertion message.
			assertEquals(activity.toString(), 1, shadowOf(manager).getLocationUpdateListeners().size());
			screen.destroy();
			assertEquals(activity.toString(), 0, shadowOf(manager).getLocationUpdateListeners().size());
		}
	}

	@Test
	public void goThereRoutesFromOwnPositionToStation() throws Exception {
		Activity station = stationMap();
		station.findViewById(R.id.btngothere).performClick();
		Activity transfer = open(station);
		for (int search = 0; search < 2; search++) { // a second search still draws its line
			transfer.findViewById(R.id.bus_transfer_search).performClick();
			// Idle so the route search result is posted before the plan screen is opened.
			idle();
			Activity plan = open(transfer);
			assertEquals("起点：我的位置", text(plan, R.id.guihua_starting));
			ListView steps = (ListView) plan.findViewById(R.id.myGuiHua_listview);
			TextView step = (TextView) steps.getAdapter().getView(0, null, steps).findViewById(R.id.stop_name);
			// First step of the driving plan, read from the adapter's view for row 0.
			assertEquals("向西南行驶1.9公里", step.getText().toString());
			// The line runs from the device position to the station.
			assertEnds(plan.getIntent(), 39.1365, 117.2108, 39.123, 117.198);

			// Tapping a step opens the route map, whose newest overlay must be the driving line,
			// drawn as one path.
			steps.performItemClick(null, 0, 0);
			MapView map = (MapView) open(plan).findViewById(R.id.guihuamapview);
			assertTrue(map.getOverlays().get(map.getOverlays().size() - 1) instanceof DrivingOverlay);
			assertEquals(1, draw(map).paths);
		}
	}

	@Test
	public void routeBetweenNearbyStartStopAndEndStopPickedByName() throws Exception {
		Activity station = stationMap();
		station.findViewById(R.id.btngothere).performClick();
		Activity transfer = open(station);

		// Start field left empty, so the stop nearest the device, 天津站, is picked.
		transfer.findViewById(R.id.mylocationbusText).performClick();
		Activity start = open(transfer);
		assertEquals("天津站", pick(start, R.id.myLocation, R.id.mysearchview, "").getStringExtra("myStopList"));
		// back delivers the picked stop to the transfer screen.
		back(start);
		transfer.findViewById(R.id.destinationbusText).performClick();
		Activity end = open(transfer);
		// End stop found by typing its name.
		assertEquals("鼓楼", pick(end, R.id.endLocation, R.id.endsearchview, "鼓楼").getStringExtra("myStopEndList"));
		back(end);

		transfer.findViewById(R.id.bus_transfer_search).performClick();
		idle();
		Activity plan = open(transfer);
		assertEquals("起点：天津站", text(plan, R.id.guihua_starting));
		// The route now runs between the two picked stops instead of own position and station.
		assertEnds(plan.getIntent(), 39.1360, 117.2105, 39.1420, 117.1785);
	}

	@Test
	public void emptyStartFieldListsBusStopsWithin1000mNearestFirst() {
		Activity start = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
		start.findViewById(R.id.mysearchview).performClick();
		idle();
		Activity stops = open(start);
		// Expected order is by distance from the device.
		assertEquals(Arrays.asList("天津站", "天津站后广场", "世纪钟", "海河东路", "解放桥"), stopNames(stops));
		// Tapping the list footer must not close the screen.
		PayTest.tapFooter((ListView) stops.findViewById(R.id.mylocationstop_listview));
		assertFalse(stops.isFinishing());
	}

	@Test
	public void searchFindingNothingSaysSo() {
		Activity end = Robolectric.buildActivity(EndLocationActivity.class).setup().get();
		((EditText) end.findViewById(R.id.endLocation)).setText("火星基地");
		end.findViewById(R.id.endsearchview).performClick();
		idle();
		// No result: a toast, and no stop list is opened.
		assertEquals("没有找到结果", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(end).getNextStartedActivity());
	}

	@Test
	public void emptyStartFieldWithoutPositionAsksForAnAddress() {
		// No last-known position, so an empty start field has nothing to search around.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		Activity start = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
		start.findViewById(R.id.mysearchview).performClick();
		idle();
		assertEquals("无法定位，请输入地址", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyPickGivesTheFreshPicksCoordinates() {
		// The start and end screens are checked the same way, each with its own ids and result
		// key.
		assertHistoryPickMatches(MyLocationActivity.class, R.id.myLocation, R.id.mysearchview,
				R.id.mylocaiton_listview, "myCoordinate");
		assertHistoryPickMatches(EndLocationActivity.class, R.id.endLocation, R.id.endsearchview,
				R.id.endlocaiton_listview, "myCoordinateEnd");
	}

	/**
	 * Picks a stop by typing, then opens a fresh screen and taps its first history row, which must
	 * return the same coordinate string (longitude,latitude); clearHistory makes that pick history
	 * row 0.
	 */
	private void assertHistoryPickMatches(Class<? extends Activity> screen, int field, int search, int history,
			String key) {
		String fresh = pick(Robolectric.buildActivity(screen).setup().get(), field, search, "天津站后")
				.getStringExtra(key);
		assertEquals("117.208,39.1402", fresh);
		Activity again = Robolectric.buildActivity(screen).setup().get();
		((ListView) again.findViewById(history)).performItemClick(null, 0, 0);
		assertEquals(fresh, shadowOf(again).getResultIntent().getStringExtra(key));
	}

	private Activity stationMap() {
		return Robolectric.buildActivity(ChargerDefaultMapActivity.class, station()).setup().get();
	}

	private static Intent station() {
		// Station extras as a station screen receives them; comPoint is longitude#latitude.
		return new Intent().putExtra("language", "zh").putExtra("comName", "滨江道充电站")
				.putExtra("comPoint", "117.1980#39.1230");
	}

	/** Types text in the screen's field, searches and picks the first stop listed; returns the screen's result. */
	private Intent pick(Activity screen, int field, int search, String text) {
		((EditText) screen.findViewById(field)).setText(text);
		screen.findViewById(search).performClick();
		// Let the search finish before opening the stop list.
		idle();
		Activity stops = open(screen);
		((ListView) stops.findViewById(R.id.mylocationstop_listview)).performItemClick(null, 0, 0);
		back(stops);
		// Receiving the stop's result makes the screen finish with its own result.
		assertTrue(screen.isFinishing());
		return shadowOf(screen).getResultIntent();
	}

	/** Opens the screen that from started for a result. */
	private Activity open(Activity from) {
		// Consumes the oldest start-for-result, so successive calls open screens in the order they
		// were started.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		Activity to;
		try {
			to = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// Remembered so back can answer the right caller with the right request.
		requests.put(to, intent);
		callers.put(to, from);
		return to;
	}

	/** Hands a finished screen's result to the screen that opened it. */
	private void back(Activity screen) {
		assertTrue(screen.isFinishing());
		// Robolectric matches the result to its request code through the original request intent.
		shadowOf(callers.get(screen)).receiveResult(requests.get(screen), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		idle();
	}

	/**
	 * Rows whose item is null are skipped, so only stop names are listed.
	 */
	private static List<String> stopNames(Activity stops) {
		ListAdapter adapter = ((ListView) stops.findViewById(R.id.mylocationstop_listview)).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				names.add(adapter.getItem(i).toString());
			}
		}
		return names;
	}

	/** The route line of the plan's intent runs from the start to the end point (degrees). */
	private static void assertEnds(Intent plan, double lat1, double lon1, double lat2, double lon2) {
		List<String> lats = plan.getStringArrayListExtra("latitudeData");
		List<String> lons = plan.getStringArrayListExtra("longitudeData");
		// The extras hold micro-degree integers as strings; dividing by 1E6 gives degrees,
		// compared within 1E-5 degree (about one metre of latitude).
		assertEquals(lat1, Integer.parseInt(lats.get(0)) / 1E6, 1E-5);
		assertEquals(lon1, Integer.parseInt(lons.get(0)) / 1E6, 1E-5);
		assertEquals(lat2, Integer.parseInt(lats.get(lats.size() - 1)) / 1E6, 1E-5);
		assertEquals(lon2, Integer.parseInt(lons.get(lons.size() - 1)) / 1E6, 1E-5);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Draws onto a Canvas with no bitmap; the overrides below only count calls.
	 */
	private static Drawn draw(MapView map) {
		Drawn canvas = new Drawn();
		map.draw(canvas);
		return canvas;
	}

	/** Counts what the map draws: markers are bitmaps, the route line is a path. */
	private static class Drawn extends Canvas {
		int markers;
		int paths;

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			// Both bitmap overloads count as markers, whichever one an overlay uses; nothing is
			// actually drawn.
			markers++;
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			markers++;
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			paths++;
		}
	}
}
