/*
 * Shows one charging station, received through Intent extras, on a map together with the device's
 * current location, and lets the user open route search or a detail screen for that station.
 * onCreate wires the click handlers and then runs getDataFrom followed by initMapView. getDataFrom
 * copies the extras into fields and parses the station point. initMapView then calls initPosition
 * to start location updates and mark the device before it centres on the station and adds the
 * station marker. Both child screens are started for a result, and a result carrying an
 * "isMainActivity" extra closes this screen as well.
 */
package com.example.mydemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mydemo.app.AppContext;
import com.example.mydemo.common.UIHelper;
import com.example.mydemo.pojo.BasePointInfo;
import com.example.mydemo.utils.StringUtils;
import com.example.mytjcharger.R;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.ItemizedOverlay;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.MyLocationOverlay;
import com.tianditu.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class ChargerDefaultMapActivity extends Activity {

	private MapView mMapView;

	/**
	 * The current location overlay; initPosition stops and replaces it on every run, and onDestroy
	 * stops it.
	 */
	private MyLocationOverlay mMyLocation = null;
	/**
	 * Holds whichever OverItemT was created last; initPosition and initMapView both reassign it,
	 * while every overlay they create stays in the map's overlay list.
	 */
	private OverItemT mLocationOverlay = null;
	protected Context mCon = null;
	/**
	 * Both are in integer microdegrees: myLocation stays null until the location overlay reports a
	 * fix, and comGeoPoint is parsed from comPoint.
	 */
	private GeoPoint myLocation, comGeoPoint;
	private Drawable marker;
	private View mPopView;
	private TextView mText;
	private List<BasePointInfo> locationPointInfos;

	private TextView comNameTextView;
	private LinearLayout bottomLayout;
	private Button btngothere, btnlookdetail;
	/**
	 * Station values are copied unchanged from the launching extras and forwarded to the child
	 * screens; myPoint is built locally in initPosition.
	 */
	private String comName, address, operator, comPoint, phone, allCount,
			unknowCount, stationType, fastCount, slowCount, stationNextId,
			language, myPoint, simgPatch, bimgPatch, comNameEn, addressEn,
			operatorEn;
	private ImageView btntransfer, btnDetails, myaroundbackview, position_view;
	private TextView spotsName, spotsAddress;
	/**
	 * Request codes for the two child screens; onActivityResult treats both the same way.
	 */
	private final static int DETAIL_RESULT = 0;
	private final static int HERE_RESULT = 1;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = (AppContext) getApplicationContext();
		setContentView(R.layout.main_layout_around);

		myaroundbackview = (ImageView) findViewById(R.id.myaroundbackview);
		myaroundbackview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mMapView = (MapView) findViewById(R.id.aroundmapview);
		mCon = this;

		comNameTextView = (TextView) findViewById(R.id.comName);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		btngothere = (Button) findViewById(R.id.btngothere);
		btngothere.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// myPoint is still null here if no location fix had been obtained, so route search
				// then receives no device point.
				Intent intent = new Intent(ChargerDefaultMapActivity.this,
						TransferSearchActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("comName", comName);
				mBundle.putString("comNameEn", comNameEn);
				mBundle.putString("comPoint", comPoint);
				mBundle.putString("myPoint", myPoint);
				mBundle.putString("language", language);
				intent.putExtras(mBundle);
				startActivityForResult(intent, HERE_RESULT);

			}
		});

		btnlookdetail = (Button) findViewById(R.id.btnlookdetail);
		btnlookdetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every station extra is forwarded exactly as it was received.
				Intent intent = new Intent(ChargerDefaultMapActivity.this,
						DetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("comName", comName);
				mBundle.putString("comNameEn", comNameEn);
				mBundle.putString("address", address);
				mBundle.putString("addressEn", addressEn);
				mBundle.putString("allCount", allCount);
				mBundle.putString("unknowCount", unknowCount);
				mBundle.putString("fastCount", fastCount);
				mBundle.putString("slowCount", slowCount);
				mBundle.putString("operator", operator);
				mBundle.putString("operatorEn", operatorEn);
				mBundle.putString("phone", phone);
				mBundle.putString("stationNextId", stationNextId);
				mBundle.putString("bimgPatch", bimgPatch);
				mBundle.putString("simgPatch", simgPatch);
				mBundle.putString("stationType", stationType);
				mBundle.putString("language", language);
				intent.putExtras(mBundle);
				startActivityForResult(intent, DETAIL_RESULT);
			}
		});

		position_view = (ImageView) findViewById(R.id.position_view);
		position_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Location setup reruns only while no fix has been captured; once myLocation is
				// set, a tap only changes the button background.
				if (myLocation == null) {
					initPosition();
				}
				position_view
						.setBackgroundResource(R.drawable.position_view_pressed);
			}
		});

		// Order matters: getDataFrom sets comGeoPoint, which initMapView reads to centre the map
		// and place the station marker.
		getDataFrom();
		initMapView();
	}

	private void getDataFrom() {
		// Without extras nothing is set, so comGeoPoint stays null and initMapView shows only the
		// device location.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			language = bundle.getString("language");
			comNameEn = bundle.getString("comNameEn");
			addressEn = bundle.getString("addressEn");
			operatorEn = bundle.getString("operatorEn");

			comName = bundle.getString("comName");
			address = bundle.getString("address");
			operator = bundle.getString("operator");
			stationType = bundle.getString("stationType");
			comPoint = bundle.getString("comPoint");
			unknowCount = bundle.getString("unknowCount");
			allCount = bundle.getString("allCount");
			fastCount = bundle.getString("fastCount");
			slowCount = bundle.getString("slowCount");
			phone = bundle.getString("phone");
			stationNextId = bundle.getString("stationNextId");
			simgPatch = bundle.getString("simgPatch");
			bimgPatch = bundle.getString("bimgPatch");

			// comPoint is "longitude#latitude" in degrees, and each part is scaled to the integer
			// microdegrees GeoPoint takes; e.g. "117.2#39.1" gives longitude 117200000 and
			// latitude 39100000, with any fraction truncated by intValue.
			String[] site = comPoint.split("#");
			Double gLatitude = StringUtils.toDouble(site[1]) * 1E6;
			Double gLongitude = StringUtils.toDouble(site[0]) * 1E6;
			comGeoPoint = new GeoPoint(gLatitude.intValue(),
					gLongitude.intValue());

			// Any language value other than "en" shows the default-language name.
			if (language.equals("en")) {
				comNameTextView.setText(comNameEn);
			} else {
				comNameTextView.setText(comName);
			}
			bottomLayout.setVisibility(View.VISIBLE);
		}

	}

	private void initMapView() {
		// initPosition runs first, so its animateTo on the device location is overridden by the
		// animateTo on the station below, and the map ends centred on the station.
		initPosition();
		if (comGeoPoint != null) {
			mMapView.getController().animateTo(comGeoPoint);
			marker = getResources().getDrawable(R.drawable.map_view);
			mLocationOverlay = new OverItemT(marker, mCon, comGeoPoint);
			if (mLocationOverlay != null) {
				mMapView.getOverlays().add(mLocationOverlay);
			}
		}
		// Requests a redraw so the overlays added above appear.
		mMapView.postInvalidate();
		mMapView.invalidate();
	}

	// 关闭界面时停止定位
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIHelper.stopMyLocation(this, mMyLocation);
	}

	/**
	 * Creates a new location overlay each time it runs, after stopping the previous one; a tap on
	 * position_view while myLocation is still null calls it again.
	 */
	private void initPosition() {
		// Stopping first keeps at most one overlay receiving updates from this screen; on the
		// first call mMyLocation is still null.
		UIHelper.stopMyLocation(this, mMyLocation);
		mMyLocation = new MyLocationOverlay(this, mMapView);
		mMyLocation.enableCompass();
		mMyLocation.enableMyLocation();

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// mMyLocation gets network updates as a listener only when that provider is enabled, at
		// most once per 1000 ms and with no minimum distance.
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
					mMyLocation);
		}

		// getMyLocation returns whatever fix is known at this moment; just after enabling it can
		// be null, in which case no marker is added and myPoint keeps its previous value.
		myLocation = mMyLocation.getMyLocation();
		if (myLocation != null) {
			// Uses longitude first, the same order as comPoint, but the values are already
			// microdegrees, e.g. "117200000#39100000".
			myPoint = myLocation.getLongitudeE6() + "#"
					+ myLocation.getLatitudeE6();
			// The list is created lazily and cleared, so afterwards it holds exactly one entry,
			// the latest fix, stored as microdegree strings.
			if (null == locationPointInfos) {
				locationPointInfos = new ArrayList<BasePointInfo>();
			}
			locationPointInfos.clear();
			BasePointInfo locationPoint = new BasePointInfo();
			locationPoint.setLatitude(myLocation.getLatitudeE6() + "");
			locationPoint.setLongitude(myLocation.getLongitudeE6() + "");
			locationPointInfos.add(locationPoint);
		}
		if (myLocation != null) {
			mMapView.getController().animateTo(myLocation);
			marker = getResources().getDrawable(R.drawable.ico_my);
			mLocationOverlay = new OverItemT(marker, mCon, myLocation);
			if (mLocationOverlay != null) {
				mMapView.getOverlays().add(mLocationOverlay);
			}
		}

		mMapView.postInvalidate();
		mMapView.invalidate();
	}

	/**
	 * A map overlay that has one item at the given point, or no item if the point is null, and
	 * draws the marker anchored at its bottom centre.
	 */
	static class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> geoList = new ArrayList<OverlayItem>();
		private static Drawable mMarker = null;
		private Context mContext;
		private GeoPoint myGeoPoint;

		public OverItemT(Drawable marker, Context context, GeoPoint myLocation) {
			// mMarker is static, so every instance overwrites the marker held by the others.
			super(mMarker = boundCenterBottom(marker));
			this.mContext = context;
			updateGeoList(myLocation);
			// populate must come after updateGeoList, because the base overlay builds its items by
			// calling size and createItem over geoList.
			populate();
		}

		private void updateGeoList(GeoPoint myGeoPoint) {
			geoList.clear();
			// A null point leaves geoList empty, so size returns 0 and nothing is drawn.
			if (myGeoPoint != null) {
				OverlayItem overlayItem = new OverlayItem(myGeoPoint, "", "我的位置");
				geoList.add(overlayItem);
			}
		}

		/**
		 * Rebuilds the overlay's items from the current geoList.
		 */
		public void rePopulate() {
			populate();
		}

		@Override
		protected OverlayItem createItem(int arg0) {
			return geoList.get(arg0);// geoList为存放自己定义的内容的列表 OverlayItem
		}

		@Override
		public int size() {
			return geoList.size();
		}

		@Override
		protected boolean onTap(int i) {
			// Consumes a tap on the item without doing anything.
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For either request, a result whose Intent has a non-null "isMainActivity" extra closes
		// this screen too; a null Intent or a missing extra keeps it open.
		switch (requestCode) {
		case DETAIL_RESULT:
			if (data != null) {
				String str = data.getStringExtra("isMainActivity");
				if (str != null) {
					this.finish();
				}
			}
			break;
		case HERE_RESULT:
			if (data != null) {
				String str = data.getStringExtra("isMainActivity");
				if (str != null) {
					this.finish();
				}
			}
			break;
		}

	}
}
