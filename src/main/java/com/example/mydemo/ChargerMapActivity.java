/*
 * Plots a list of search results as markers on a map, along with the device's current location.
 * getDataFrom stores two parallel string lists from the extras in static fields. initMapView then
 * starts location updates and marks the device if a fix exists. It then builds LinePointsOverlay,
 * whose constructor reads those static lists, and centres the map on the first result at zoom 18.
 * A popup view is attached to the map hidden, and any tap on LinePointsOverlay hides it again.
 */
package com.example.mydemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mydemo.common.UIHelper;
import com.example.mydemo.pojo.BasePointInfo;
import com.example.mydemo.utils.StringUtils;
import com.example.mytjcharger.R;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.ItemizedOverlay;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.MyLocationOverlay;
import com.tianditu.android.maps.Overlay;
import com.tianditu.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class ChargerMapActivity extends Activity {
	/**
	 * Static, so the static nested overlay classes can reach the map and popup; they refer to the
	 * views of the instance created most recently.
	 */
	private static MapView chargermapview;
	private MyLocationOverlay mMyLocation = null;
	private OverItemT mLocationOverlay = null;

	private static View mPopView;
	private static TextView spotsName;
	private static ImageView btnDetails, btntransfer;
	private ImageView mybackview;

	/**
	 * pointArrayList holds "longitude#latitude" strings in degrees, and pointInfoArrayList holds
	 * the matching titles at the same index; LinePointsOverlay reads both by index, so the titles
	 * list needs at least as many entries.
	 */
	private static ArrayList<String> pointInfoArrayList, pointArrayList;
	private GeoPoint myLocation;
	private Drawable marker;
	private LinePointsOverlay linePointsOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chargermap);

		mybackview = (ImageView) findViewById(R.id.mybackview);
		mybackview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		chargermapview = (MapView) findViewById(R.id.chargermapview);
		mPopView = getLayoutInflater().inflate(R.layout.popview, null);
		spotsName = (TextView) mPopView.findViewById(R.id.spotsName);
		btntransfer = (ImageView) mPopView.findViewById(R.id.btntransfer);
		btntransfer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens route search with an empty bundle, so no station or location keys are
				// passed.
				Intent i = new Intent(ChargerMapActivity.this,
						TransferSearchActivity.class);
				Bundle mBundle = new Bundle();
				i.putExtras(mBundle);
				ChargerMapActivity.this.startActivity(i);
			}
		});
		btnDetails = (ImageView) mPopView.findViewById(R.id.btnDetails);

		btnDetails.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// The popup is anchored to the map at bottom centre with a null geo point and starts
		// hidden.
		chargermapview.addView(mPopView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mPopView.setVisibility(View.GONE);

		getDataFrom();
		initMapView();

	}

	private void getDataFrom() {

		Bundle bundle = ChargerMapActivity.this.getIntent().getExtras();
		if (bundle != null) {
			// Without extras, both static lists keep the values left by an earlier instance, or
			// null on the first run.
			pointInfoArrayList = bundle.getStringArrayList("searchDataList");
			pointArrayList = bundle.getStringArrayList("searchPointList");
		}
	}

	// 关闭界面时停止定位
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIHelper.stopMyLocation(this, mMyLocation);
	}

	private void initMapView() {
		// Runs once per onCreate, so no previous overlay is stopped here.
		mMyLocation = new MyLocationOverlay(this, chargermapview);
		mMyLocation.enableCompass();
		mMyLocation.enableMyLocation();

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
					mMyLocation);
		}
		// Returns the fix known right now, which may be null just after enabling; in that case no
		// device marker is added.
		myLocation = mMyLocation.getMyLocation();

		if (myLocation != null) {
			chargermapview.getController().animateTo(myLocation);
			marker = getResources().getDrawable(R.drawable.ico_my);
			mLocationOverlay = new OverItemT(marker, this, myLocation);
			if (mLocationOverlay != null) {
				chargermapview.getOverlays().add(mLocationOverlay);
			}
		}

		// This local marker shadows the field, and only LinePointsOverlay uses it.
		Drawable marker = getResources().getDrawable(R.drawable.map_view);
		linePointsOverlay = new LinePointsOverlay(marker, this);
		if (chargermapview != null) {
			if (linePointsOverlay != null) {
				if (chargermapview.getOverlays() != null) {
					chargermapview.getOverlays().add(linePointsOverlay);
				}
			}
			// Requires pointArrayList to be non-empty; centring on the first result overrides the
			// earlier animateTo on the device location, e.g. "117.2#39.1" centres at latitude
			// 39100000 and longitude 117200000 microdegrees.
			String[] site = pointArrayList.get(0).split("#");
			Double gLatitude = StringUtils.toDouble(site[1]) * 1E6;
			Double gLongitude = StringUtils.toDouble(site[0]) * 1E6;
			GeoPoint geoPoint=new GeoPoint(gLatitude.intValue(),
					gLongitude.intValue());
			chargermapview.getController().animateTo(geoPoint);
			chargermapview.getController().setZoom(18);
		}
	}

	/**
	 * One marker per search result, built in the constructor from the static lists.
	 */
	static class LinePointsOverlay extends ItemizedOverlay<OverlayItem>
			implements Overlay.Snappable {
		private Context mContext;
		private List<OverlayItem> geoList = new ArrayList<OverlayItem>();
		private static Drawable mMarker = null;
		private Drawable stopIco = null;
		private View newPopView;
		private ArrayList<GeoPoint> stopPoints;

		public LinePointsOverlay(Drawable marker, Context context) {
			super(mMarker = boundCenterBottom(marker));
			mContext = context;

			if (stopIco == null) {
				stopIco = context.getResources().getDrawable(R.drawable.pop);
			}
			// Each "lon#lat" string is scaled by 1E6 into microdegrees; the item's title comes
			// from pointInfoArrayList at the same index, and its snippet is "point1".
			for (int i = 0; i < pointArrayList.size(); i++) {
				String[] site = pointArrayList.get(i).split("#");
				Double gLatitude = StringUtils.toDouble(site[1]) * 1E6;
				Double gLongitude = StringUtils.toDouble(site[0]) * 1E6;
				GeoPoint geoPoint = new GeoPoint(gLatitude.intValue(),
						gLongitude.intValue());
				geoList.add(new OverlayItem(geoPoint, pointInfoArrayList.get(i),
						"point1"));
			}

			// Must run after geoList is filled, since the base class reads size and createItem.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return geoList.get(i);// geoList为存放自己定义的内容的列表
			// OverlayItem
		}

		@Override
		public int size() {
			return geoList.size();// 其实也就是运算出列表中有几个OverlayItem类
		}

		/**
		 * Appends the item with the shared marker; the base overlay only picks it up the next time
		 * populate runs.
		 */
		public void addItem(OverlayItem item) {
			item.setMarker(mMarker);
			geoList.add(item);
		}

		@Override
		protected boolean onTap(int i) {
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
			return super.onTouchEvent(event, mapView);
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
			return super.onKeyUp(keyCode, event, mapView);
		}

		@Override
		public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
			return super.onTrackballEvent(event, mapView);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Ignores the shadow argument and always asks the base class for the non-shadow
			// drawing.
			super.draw(canvas, mapView, false);
		}

		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {
			return super.draw(canvas, mapView, false, when);
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			// Any tap on the map hides the popup before the base class checks whether an item was
			// hit.
			mPopView.setVisibility(View.GONE);
			return super.onTap(p, mapView);
		}

		/**
		 * Converts degree strings to microdegree GeoPoints in order; a null or empty input gives
		 * an empty list.
		 */
		private List<GeoPoint> getPoints(List<BasePointInfo> stopInfos) {
			List<GeoPoint> points = new ArrayList<GeoPoint>();
			if (stopInfos != null && stopInfos.size() > 0) {
				for (int i = 0; i < stopInfos.size(); i++) {
					BasePointInfo stopInfo = stopInfos.get(i);
					Double gLatitude = StringUtils.toDouble(stopInfo
							.getLatitude()) * 1E6;
					Double gLongitude = StringUtils.toDouble(stopInfo
							.getLongitude()) * 1E6;
					GeoPoint geoPoint = new GeoPoint(gLatitude.intValue(),
							gLongitude.intValue());
					points.add(geoPoint);
				}
			}
			return points;
		}

		/**
		 * Renders the view to a bitmap through its drawing cache, dropping any old cache first so
		 * the bitmap reflects the current content.
		 */
		public static Bitmap getBitmapFromView(View v) {
			v.destroyDrawingCache();
			// measure and lay out the view so the drawing cache has a size
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.setDrawingCacheEnabled(true);
			return v.getDrawingCache(true);
		}

	}

	/**
	 * Single-item overlay marking the device location, or an empty overlay if the point is null.
	 */
	static class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> geoList = new ArrayList<OverlayItem>();
		private static Drawable mMarker = null;
		private Context mContext;
		private GeoPoint myGeoPoint;

		public OverItemT(Drawable marker, Context context, GeoPoint myLocation) {
			// mMarker is static and shared, so each construction replaces the marker held by
			// earlier instances.
			super(mMarker = boundCenterBottom(marker));
			this.mContext = context;
			updateGeoList(myLocation);
			// Must follow updateGeoList so the base class sees the filled geoList.
			populate();
		}

		private void updateGeoList(GeoPoint myGeoPoint) {
			geoList.clear();
			if (myGeoPoint != null) {
				OverlayItem overlayItem = new OverlayItem(myGeoPoint, "", "我的位置");
				geoList.add(overlayItem);
			}
		}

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
			return true;
		}
	}
}
