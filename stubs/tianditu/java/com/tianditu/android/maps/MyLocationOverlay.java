// Stand-in for the vendor map SDK (com.tianditu.android.maps): the device's position, taken from
// the LocationManager's last known fix or from a fix handed to onLocationChanged.
package com.tianditu.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final Context mContext;
	private Location mFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		mContext = context;
	}

	// The stand-in has no compass to show.
	public void enableCompass() {
	}

	public void disableCompass() {
	}

	// Takes the newest last known fix of the GPS, network and passive providers.
	public void enableMyLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (mFix == null || last.getTime() > mFix.getTime())) {
				mFix = last;
			}
		}
	}

	// Nothing to stop: enableMyLocation only reads the last known fixes.
	public void disableMyLocation() {
	}

	// null until there is a fix
	public GeoPoint getMyLocation() {
		if (mFix == null) {
			return null;
		}
		return new GeoPoint((int) Math.round(mFix.getLatitude() * 1E6),
				(int) Math.round(mFix.getLongitude() * 1E6));
	}

	@Override
	public void onLocationChanged(Location location) {
		mFix = location;
	}
}
