// Stand-in for the vendor map SDK (com.tianditu.android.maps): searches the small place list
// places.txt beside this class (one city) by name or kind, and by distance from a centre.
// Results go to the listener on the main thread.
package com.tianditu.android.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {
	private static ArrayList<String[]> sPlaces;
	private final OnGetPoiResultListener mListener;

	// Places counted by province, given for searches across the country; a city search has none.
	public static class ProvinceInfo {
	}

	public PoiSearch(Context context, OnGetPoiResultListener listener, MapView mapView) {
		mListener = listener;
	}

	// Places of the city (administrative code) whose name holds the keyword or whose kind is it.
	public void search(String cityCode, String keyword) {
		ArrayList<PoiInfo> found = new ArrayList<PoiInfo>();
		for (String[] place : places()) {
			if (place[0].equals(cityCode) && matches(place, keyword)) {
				found.add(poi(place));
			}
		}
		deliver(found, keyword);
	}

	// Matching places within radius metres of the centre, the nearest first.
	public void search(String keyword, GeoPoint centre, int radius) {
		final double lat = centre.getLatitudeE6() / 1E6;
		final double lon = centre.getLongitudeE6() / 1E6;
		ArrayList<PoiInfo> found = new ArrayList<PoiInfo>();
		for (String[] place : places()) {
			PoiInfo poi = poi(place);
			if (matches(place, keyword) && metres(lat, lon, poi.mDy, poi.mDx) <= radius) {
				found.add(poi);
			}
		}
		Collections.sort(found, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(metres(lat, lon, a.mDy, a.mDx), metres(lat, lon, b.mDy, b.mDx));
			}
		});
		deliver(found, keyword);
	}

	private void deliver(final ArrayList<PoiInfo> found, final String keyword) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.OnGetPoiResult(found, new ArrayList<ProvinceInfo>(), keyword,
						found.isEmpty() ? 1 : 0);
			}
		});
	}

	private static boolean matches(String[] place, String keyword) {
		return keyword.length() > 0 && (place[1].contains(keyword) || place[2].equals(keyword));
	}

	// columns: city code|name|kind|latitude|longitude|stop id (empty: no stop)|bus lines, "/" between
	private static PoiInfo poi(String[] place) {
		PoiInfo poi = new PoiInfo();
		poi.mStrName = place[1];
		poi.mDy = Double.parseDouble(place[3]);
		poi.mDx = Double.parseDouble(place[4]);
		if (place[5].length() > 0) {
			poi.mStationUuid = place[5];
		}
		if (place[6].length() > 0) {
			poi.mBusLine.addAll(Arrays.asList(place[6].split("/")));
		}
		return poi;
	}

	private static synchronized ArrayList<String[]> places() {
		if (sPlaces == null) {
			sPlaces = new ArrayList<String[]>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						PoiSearch.class.getResourceAsStream("places.txt"), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() > 0 && !line.startsWith("#")) {
						sPlaces.add(line.split("\\|", -1));
					}
				}
				reader.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return sPlaces;
	}

	// great-circle distance in metres
	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
