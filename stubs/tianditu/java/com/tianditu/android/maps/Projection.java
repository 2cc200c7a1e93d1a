// Stand-in for the vendor map SDK (com.tianditu.android.maps): turns a point into the MapView's pixels.
package com.tianditu.android.maps;

import android.graphics.Point;

public interface Projection {
	// Fills out (or a new Point when out is null) and returns it.
	Point toPixels(GeoPoint in, Point out);
}
