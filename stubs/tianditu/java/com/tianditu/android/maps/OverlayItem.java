// Stand-in for the vendor map SDK (com.tianditu.android.maps): one marked point of an ItemizedOverlay.
package com.tianditu.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	final GeoPoint mPoint;
	// null: the overlay's default marker is drawn
	Drawable mMarker;

	// title and snippet: the stand-in map shows no pop-up text
	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}
}
