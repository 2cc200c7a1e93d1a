/*
 * Draws a route on a Tianditu MapView from parallel longitude and latitude string lists passed in
 * the launching intent, and marks the device location. onCreate calls getDataFrom before
 * initMapView, so the route points and dialog strings are ready when the map and its overlays are
 * built. The map centres on the middle route point. The back key and the back button both open a
 * confirm dialog: "yes" returns "isMainActivity" = "true" with RESULT_OK, and "no" just finishes.
 * The location listener held in mMyLocation is replaced on each initPosition call and stopped in
 * onDestroy.
 */
package com.example.mydemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mydemo.common.UIHelper;
import com.example.mydemo.overlay.DrivingOverlay;
import com.example.mydemo.pojo.BasePointInfo;
import com.example.mydemo.utils.StringUtils;
import com.example.mytjcharger.R;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.ItemizedOverlay;
import com.tianditu.android.maps.MapController;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.MyLocationOverlay;
import com.tianditu.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class ShowGuiHuaMapActivity extends Activity {
	private MapView mMapView;
	private ImageView position_view;
	private ImageButton mybackview;
	private Bundle bundle;
	private Intent intent;
	protected MapController mController = null;
	private DrivingOverlay mDrivingOverlay = null;
	private GeoPoint centerP = null;
	private MyLocationOverlay mMyLocation;
	private GeoPoint myLocation;
	private DrivingOverlay drivingOverlay = null;
	private ArrayList<GeoPoint> linePointInfos ;
	private List<BasePointInfo> locationPointInfos ;
	private ArrayList<String> longitudeData;
	private ArrayList<String> latitudeData;
	private OverItemT mLocationOverlay = null;
	/**
	 * Chinese by default; getDataFrom swaps these for English when the caller passes language
	 * "en".
	 */
	private String title_content = "是否返回主界面？"; 
	private String yes_msg = "是";
	private String no_msg = "否";
	private String title_msg = "提示";
	private String language;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bundle = new Bundle();
		intent = this.getIntent();
		this.setContentView(R.layout.show_guihua_map);
		mybackview = (ImageButton) findViewById(R.id.getback);
		mybackview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showMessage();
			}
		});
		// Must run before initMapView, which reads linePointInfos to place the route and pick the
		// centre.
		getDataFrom();
		initMapView();
		position_view = (ImageView) findViewById(R.id.position_view);
		position_view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new location request is made only while there is no fix; once myLocation is
				// set, a tap only changes the button background.
				if(myLocation == null){
					initPosition();
				}
				position_view.setBackgroundResource(R.drawable.position_view_pressed);
			}
		});
	}
	/**
	 * Sets zoom 12 and requests the device position. It centres on the route midpoint and adds the
	 * route overlay, then forces a redraw.
	 */
	public void initMapView() {
		mMapView = (MapView) findViewById(R.id.guihuamapview);
		mMapView.setSatellite(false);
		mController = mMapView.getController();
		mController.setZoom(12);
		mMapView.setPlaceName(true);
		mMapView.setFocusable(true);
		mMapView.setEnabled(true);
		initPosition();
		// centerP is assigned only in this method, so the first call always takes this branch.
		if (centerP == null) {
			if (linePointInfos != null && linePointInfos.size() > 0) {
				// With 7 points, size()/2 is 3, so the fourth point becomes the centre; an empty
				// route sets no centre and leaves the map's default.
				centerP = linePointInfos.get(linePointInfos.size()/2);
				mMapView.getController().setCenter(centerP);
				mController.setCenter(centerP);
			}
		}else{
			mMapView.getController().setCenter(mMapView.getMapCenter());
		}
		// The route overlay is added even for an empty point list.
		drivingOverlay = new DrivingOverlay(getApplicationContext(), linePointInfos);
		if (drivingOverlay != null) {
			mMapView.getOverlays().add(drivingOverlay);
		}
		mMapView.postInvalidate();
		mMapView.invalidate();
	}
	/**
	 * Fills linePointInfos from the "longitudeData" and "latitudeData" extras and switches the
	 * dialog strings to English for language "en". The cleared lists are replaced by the bundle's
	 * lists, which may be null, so later code checks for null.
	 */
	private void getDataFrom() {
		if(longitudeData == null){
			longitudeData = new ArrayList<String>();
		}
		longitudeData.clear();
		if(latitudeData == null){
			latitudeData = new ArrayList<String>();
		}
		latitudeData.clear();
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			longitudeData = bundle.getStringArrayList("longitudeData");
			latitudeData = bundle.getStringArrayList("latitudeData");
			language = bundle.getString("language");
			if(language != null && language.equals("en")){
				this.title_content = "Return to main interface"; 
				this.yes_msg = "yes";
				this.no_msg = "no";
				this.title_msg = "Notice";
			}
		}
		if(linePointInfos == null){
			linePointInfos = new ArrayList<GeoPoint>();
		}
		linePointInfos.clear();
		// Entry i of each list forms point i, so latitudeData must hold at least as many entries
		// as longitudeData.
		if(longitudeData != null && longitudeData.size() > 0 && latitudeData != null && latitudeData.size() > 0){
			for(int i=0; i<longitudeData.size(); ++i){
				Double latitude = StringUtils.toDouble(latitudeData.get(i));
				Double longitude = StringUtils.toDouble(longitudeData.get(i));
				// The values go to GeoPoint as whole numbers, so the strings must already be in
				// the same millionths-of-a-degree unit that getLatitudeE6 returns. intValue
				// truncates, so "39915000.7" becomes 39915000.
				GeoPoint geoPoint = new GeoPoint(latitude.intValue(), longitude.intValue());
				linePointInfos.add(geoPoint);
			}
		}
	}
	/**
	 * Builds the confirm dialog with a custom title row. Only "yes" sets a result; "no" finishes
	 * with the activity's default canceled result, and the close icon only dismisses the dialog.
	 */
	private void showMessage() {
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
		mAlertDialog.setMessage(title_content);
		mAlertDialog.setPositiveButton(yes_msg,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				bundle.putString("isMainActivity", "true");
				intent.putExtras(bundle);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		mAlertDialog.setNegativeButton(no_msg,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finish();
			}
		});
		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		View topShowview = LayoutInflater.from(this).inflate(R.layout.message_view_title, null);
		// The title row is added full width and 80 pixels high.
		topLayout.addView(topShowview, LayoutParams.FILL_PARENT, 80);
		TextView textTitle = (TextView) topShowview.findViewById(R.id.text_title);
		textTitle.setText(title_msg);
		mAlertDialog.setCustomTitle(topLayout);
		// The dialog is created before the close-icon listener is set, because that listener needs
		// the dialog reference.
		final AlertDialog adl = mAlertDialog.create();
		ImageView imageCancel = (ImageView) topShowview.findViewById(R.id.commonlib_return);
		imageCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				adl.cancel();
			}
		});
		adl.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Checking for a repeat count of 0 means a held back key opens a single dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showMessage();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	// 关闭界面时停止定位
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIHelper.stopMyLocation(this, mMyLocation);
	}

	private void initPosition() {
		// Each call replaces the location listener, stopping the old one, and adds a marker overlay
		// after a fix.
		UIHelper.stopMyLocation(this, mMyLocation);
		mMyLocation = new MyLocationOverlay(this, mMapView);
		mMyLocation.enableCompass();
		mMyLocation.enableMyLocation();
		// The overlay is registered as the network provider's listener, with updates every 1000 ms
		// and no minimum distance.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); // 位置管理器
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mMyLocation);
		}
		// Right after location is enabled there may be no fix, so this can be null; no marker is
		// then added, and the position button retries.
		myLocation = mMyLocation.getMyLocation();

		if (myLocation != null) {
			if(locationPointInfos == null){
				locationPointInfos = new ArrayList<BasePointInfo>();
			}
			// Keeps only the latest fix, with its E6 coordinates stored as strings.
			locationPointInfos.clear();
			BasePointInfo pointInfo = new BasePointInfo();
			pointInfo.setLatitude(myLocation.getLatitudeE6()+"");
			pointInfo.setLongitude(myLocation.getLongitudeE6()+"");
			locationPointInfos.add(pointInfo);
			mMapView.getController().animateTo(myLocation);
			Drawable marker = getResources().getDrawable(R.drawable.ico_my);
			mLocationOverlay = new OverItemT(marker, this, myLocation);
			if(mLocationOverlay!=null)
				mMapView.getOverlays().add(mLocationOverlay);
		}
		mMapView.postInvalidate();
		mMapView.invalidate();
	}
	/**
	 * A marker overlay that holds at most one item, the current location, and takes taps without
	 * acting on them.
	 */
	static class OverItemT extends ItemizedOverlay<OverlayItem> {
		private static Drawable mMarker = null;
		private List<OverlayItem> geoList = new ArrayList<OverlayItem>();
		private Context mContext;
		private GeoPoint myGeoPoint;

		public OverItemT(Drawable marker, Context context,GeoPoint myGeoPoint) {
			// boundCenterBottom anchors the marker's bottom centre on the point. The result is
			// stored in the static field because instance fields cannot be used before super
			// returns.
			super(mMarker = boundCenterBottom(marker));
			mContext = context;
			updateGeoList(myGeoPoint);
			// populate runs after geoList is filled so the base class reads the right size() and
			// createItem values; rePopulate repeats it after later changes.
			populate();
		}
		private void updateGeoList(GeoPoint myGeoPoint) {
			geoList.clear();
			if(myGeoPoint != null){
				OverlayItem overlayItem = new OverlayItem(myGeoPoint, "", "我的位置");
				geoList.add(overlayItem);
			}
		}

		public void rePopulate() {
			populate();
		}
		@Override
		protected OverlayItem createItem(int i) {
			return geoList.get(i);
		}
		@Override
		public int size() {
			return geoList.size();
		}
		@Override
		protected boolean onTap(int index) {
			return true;
		}
	}
}
