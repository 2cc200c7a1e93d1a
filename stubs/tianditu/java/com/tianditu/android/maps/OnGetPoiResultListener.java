// Stand-in for the vendor map SDK (com.tianditu.android.maps): receives PoiSearch results on the main thread.
package com.tianditu.android.maps;

import java.util.ArrayList;

public interface OnGetPoiResultListener {
	// err 0: places found
	void OnGetPoiResult(ArrayList<PoiInfo> poiInfo, ArrayList<PoiSearch.ProvinceInfo> provinceInfos,
			String keyWords, int err);
}
