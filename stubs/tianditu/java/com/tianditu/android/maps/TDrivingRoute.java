// Stand-in for the vendor map SDK (com.tianditu.android.maps): plans a driving route as straight
// legs from the start through the pass-by points to the end, one segment a leg, described from its
// direction and length. The result goes to the listener on the main thread.
package com.tianditu.android.maps;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Locale;

public class TDrivingRoute {
	// shape points a leg is cut into
	private static final int LEG_PIECES = 4;
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
	private final OnDrivingResultListener mListener;

	public interface OnDrivingResultListener {
		// errCode 0: a route was found
		void onDrivingResult(TDrivingRouteResult result, int errCode);
	}

	public TDrivingRoute(OnDrivingResultListener listener) {
		mListener = listener;
	}

	// mode (fastest, shortest, ...) gives the same straight legs here
	public void startRoute(GeoPoint start, GeoPoint end, ArrayList<GeoPoint> passBy, int mode) {
		ArrayList<GeoPoint> stops = new ArrayList<GeoPoint>();
		stops.add(start);
		if (passBy != null) {
			stops.addAll(passBy);
		}
		stops.add(end);

		ArrayList<String> segments = new ArrayList<String>();
		ArrayList<GeoPoint> shape = new ArrayList<GeoPoint>();
		shape.add(start);
		for (int i = 1; i < stops.size(); i++) {
			GeoPoint a = stops.get(i - 1);
			GeoPoint b = stops.get(i);
			segments.add(describe(a, b));
			for (int k = 1; k <= LEG_PIECES; k++) {
				shape.add(new GeoPoint(
						a.getLatitudeE6() + (b.getLatitudeE6() - a.getLatitudeE6()) * k / LEG_PIECES,
						a.getLongitudeE6() + (b.getLongitudeE6() - a.getLongitudeE6()) * k / LEG_PIECES));
			}
		}
		final TDrivingRouteResult result = new TDrivingRouteResult(segments, shape);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onDrivingResult(result, 0);
			}
		});
	}

	// e.g. "向东北行驶1.2公里", "向南行驶350米"
	private static String describe(GeoPoint a, GeoPoint b) {
		double lat1 = a.getLatitudeE6() / 1E6;
		double lon1 = a.getLongitudeE6() / 1E6;
		double lat2 = b.getLatitudeE6() / 1E6;
		double lon2 = b.getLongitudeE6() / 1E6;
		double metres = PoiSearch.metres(lat1, lon1, lat2, lon2);
		// bearing clockwise from north
		double y = Math.sin(Math.toRadians(lon2 - lon1)) * Math.cos(Math.toRadians(lat2));
		double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
				- Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lon2 - lon1));
		double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
		String direction = DIRECTIONS[(int) Math.round(bearing / 45) % 8];
		String length = metres >= 1000 ? String.format(Locale.ROOT, "%.1f公里", metres / 1000)
				: Math.round(metres) + "米";
		return "向" + direction + "行驶" + length;
	}
}
