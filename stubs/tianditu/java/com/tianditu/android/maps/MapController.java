// Stand-in for the vendor map SDK (com.tianditu.android.maps): moves and zooms its MapView (no animation).
package com.tianditu.android.maps;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.requestLayout();
		mMapView.invalidate();
	}

	public void setZoom(int zoom) {
		mMapView.mZoom = zoom;
		mMapView.requestLayout();
		mMapView.invalidate();
	}
}
