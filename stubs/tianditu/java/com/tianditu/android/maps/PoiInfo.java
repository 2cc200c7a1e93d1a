// Stand-in for the vendor map SDK (com.tianditu.android.maps): one place found by PoiSearch.
package com.tianditu.android.maps;

import java.util.ArrayList;

public class PoiInfo {
	public String mStrName;
	// longitude, degrees
	public double mDx;
	// latitude, degrees
	public double mDy;
	// null unless the place is a bus stop
	public String mStationUuid;
	// the bus lines stopping here, never null
	public ArrayList<String> mBusLine = new ArrayList<String>();
}
