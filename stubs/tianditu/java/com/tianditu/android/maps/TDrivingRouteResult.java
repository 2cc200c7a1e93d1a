// Stand-in for the vendor map SDK (com.tianditu.android.maps): a route found by TDrivingRoute.
package com.tianditu.android.maps;

import java.util.ArrayList;

public class TDrivingRouteResult {
	private final ArrayList<String> mSegments;
	private final ArrayList<GeoPoint> mShapePoints;

	TDrivingRouteResult(ArrayList<String> segments, ArrayList<GeoPoint> shapePoints) {
		mSegments = segments;
		mShapePoints = shapePoints;
	}

	public int getSegmentCount() {
		return mSegments.size();
	}

	public String getSegDescription(int i) {
		return mSegments.get(i);
	}

	// the points the route line runs through, start to end
	public ArrayList<GeoPoint> getShapePoints() {
		return mShapePoints;
	}
}
