// Stand-in for the vendor map SDK (com.tianditu.android.maps): a layer the MapView draws. The stand-in map
// hands it no taps, touches or keys.
package com.tianditu.android.maps;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class Overlay {

	// Marks overlays whose items the map may snap to; the stand-in map does not snap.
	public interface Snappable {
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	// The map calls this one; it draws through draw(Canvas, MapView, boolean) and asks for no redraw.
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}

	public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
