/*
 * Shows a map that centres on a charging station passed in the fragment arguments and on the
 * device's own position, with buttons that open route search or station details for that station.
 * onCreateView finds the views and wires the buttons, then getDataFrom copies the arguments into
 * fields and turns the station's "longitude#latitude" text into comGeoPoint, and initMapView adds
 * the marker overlays. initPosition starts a fresh MyLocationOverlay each time it runs, and
 * onDestroyView stops it. The click handlers read the shared fields only when tapped, so they send
 * whatever the last fix and the arguments left there.
 */
package com.example.mydemo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mydemo.DetailActivity;
import com.example.mydemo.TransferSearchActivity;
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

/**
 * 默认主页
 * 
 */
public class FragmentDefaultMain extends Fragment {

	// 地图控件
	private MapView mMapView;
	// 我的位置图层
	private MyLocationOverlay mMyLocation = null;
	// 电站位置图层
	private OverItemT mLocationOverlay = null;
	protected Context mCon = null;
	private TextView mText;
	private View mPopView;
	private ImageView position_view;
	// 图层标识
	private Drawable marker;
	// 我的位置GPS
	private GeoPoint myLocation;
	// 选择的电站位置
	private GeoPoint comGeoPoint;
	// 位置点列表
	private List<BasePointInfo> locationPointInfos;
	// 电站名称
	private TextView spotsName;
	// 电站地址
	private TextView spotsAddress;
	/**
	 * Filled from the "comName" argument; stays empty when the fragment has no arguments.
	 */
	private TextView comNameTextView;
	// 快充数量
	private String fastCount;
	// 慢充数量
	private String slowCount;
	// 运营商
	private String operator;
	// 联系电话
	private String phone;
	/**
	 * Copied from the arguments and only forwarded to DetailActivity, never read here.
	 */
	private String stationNextId;

	// 站点名称
	private String comName;
	// 站点坐标
	private String comPoint;
	// 站点图片
	private String simgPatch;
	// 站点大图片
	private String bimgPatch;

	// 站点类型
	private String stationType;
	// 地址
	private String address;

	private LinearLayout bottomLayout;

	private Button btngothere;
	// 查看详情按钮
	private Button btnlookdetail;
	/**
	 * Set by initPosition to "longitudeE6#latitudeE6" of the last fix, e.g. "117200000#39100000",
	 * and null until a fix is read; it is in integer microdegrees while comPoint is in decimal
	 * degrees.
	 */
	private String myPoint;
	// 换乘界面按钮
	private ImageView btntransfer;
	private ImageView btnDetails;// 更多详情
	private AppContext appContext;

	/**
	 * getDataFrom must run after comNameTextView and bottomLayout are found, because it writes to
	 * them, and before initMapView, which reads the comGeoPoint it sets.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appContext = (AppContext) getActivity().getApplicationContext();

		View view = inflater.inflate(R.layout.main_layout_around, null, false);

		mMapView = (MapView) view.findViewById(R.id.aroundmapview);
		mCon = getActivity();
		comNameTextView = (TextView) view.findViewById(R.id.comName);
		bottomLayout = (LinearLayout) view.findViewById(R.id.bottomLayout);
		btngothere = (Button) view.findViewById(R.id.btngothere);

		// The values are read at click time, so a fix obtained after the view was built is still
		// sent; myPoint may be null if no fix came.
		btngothere.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						TransferSearchActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("comName", comName);
				mBundle.putString("comPoint", comPoint);
				mBundle.putString("myPoint", myPoint);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});

		// 查看电站详情
		btnlookdetail = (Button) view.findViewById(R.id.btnlookdetail);
		// Forwards the same argument values this fragment received, unchanged, so the detail
		// screen gets exactly what the caller passed in.
		btnlookdetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("comName", comName);
				mBundle.putString("address", address);
				mBundle.putString("fastCount", fastCount);
				mBundle.putString("slowCount", slowCount);
				mBundle.putString("operator", operator);
				mBundle.putString("phone", phone);
				mBundle.putString("stationNextId", stationNextId);
				mBundle.putString("bimgPatch", bimgPatch);
				mBundle.putString("simgPatch", simgPatch);
				mBundle.putString("stationType", stationType);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});

		position_view = (ImageView) view.findViewById(R.id.position_view);
		position_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new location overlay is built only while no fix has been read; once myLocation
				// is set, taps just change the button background.
				if (myLocation == null) {
					initPosition();
				}
				position_view
						.setBackgroundResource(R.drawable.position_view_pressed);
			}
		});
		getDataFrom();
		initMapView();

		return view;
	}

	/**
	 * Without arguments every station field stays null, comGeoPoint stays null and bottomLayout
	 * keeps its layout-defined visibility.
	 */
	private void getDataFrom() {
		if (getArguments() != null) {
			comName = getArguments().getString("comName");
			address = getArguments().getString("address");
			comPoint = getArguments().getString("comPoint");
			fastCount = getArguments().getString("fastCount");
			slowCount = getArguments().getString("slowCount");
			operator = getArguments().getString("operator");
			phone = getArguments().getString("phone");
			stationNextId = getArguments().getString("stationNextId");
			simgPatch = getArguments().getString("simgPatch");
			bimgPatch = getArguments().getString("bimgPatch");
			stationType = getArguments().getString("stationType");

			// 截取经纬度
			String[] arrStrings = comPoint.split("#");
			// The first part is longitude and the second latitude: "117.2#39.1" gives latitude
			// 39.1*1E6 = 39100000 and longitude 117200000 microdegrees, and intValue truncates any
			// fraction.
			Double latitude = StringUtils.toDouble(arrStrings[1]) * 1E6;
			Double longitude = StringUtils.toDouble(arrStrings[0]) * 1E6;
			comGeoPoint = new GeoPoint(latitude.intValue(),
					longitude.intValue());
			comNameTextView.setText(comName);
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * initPosition centres on the device first, so when a station point exists the later animateTo
	 * moves the centre to the station instead.
	 */
	private void initMapView() {
		// 初始化我的位置
		initPosition();
		// 将电站位置放到地图中心点
		if (comGeoPoint != null) {
			mMapView.getController().animateTo(comGeoPoint);

			marker = getResources().getDrawable(R.drawable.map_view);
			mLocationOverlay = new FragmentDefaultMain.OverItemT(marker, mCon,
					comGeoPoint);

			if (mLocationOverlay != null)
				mMapView.getOverlays().add(mLocationOverlay);
		}
		mMapView.postInvalidate();
		mMapView.invalidate();
	}

	// 视图销毁时停止定位
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the overlay last made by initPosition so it no longer receives updates once the
		// view is gone.
		UIHelper.stopMyLocation(getActivity(), mMyLocation);
	}

	private void initPosition() {
		// A tap on position_view makes a new overlay, so the previous one stops first.
		UIHelper.stopMyLocation(getActivity(), mMyLocation);
		mMyLocation = new MyLocationOverlay(getActivity(), mMapView);
		mMyLocation.enableCompass();
		mMyLocation.enableMyLocation();

		// 定位
		LocationManager locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		// Network updates go to the overlay every 1000 ms with no minimum distance, until the next
		// call or onDestroyView stops them.
		if (locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// Register the listener with the Location Manager to receive
			// location updates
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 0, mMyLocation);
		}

		// Right after enabling, the overlay may have no fix yet; then myPoint, the point list and
		// the marker are left as they were.
		myLocation = mMyLocation.getMyLocation();
		if (myLocation != null) {
			myPoint = myLocation.getLongitudeE6() + "#"
					+ myLocation.getLatitudeE6();
			if (locationPointInfos == null) {
				locationPointInfos = new ArrayList<BasePointInfo>();
			}
			// The list is cleared each time so it holds only the latest fix.
			locationPointInfos.clear();
			BasePointInfo pointInfo = new BasePointInfo();
			pointInfo.setLatitude(myLocation.getLatitudeE6() + "");
			pointInfo.setLongitude(myLocation.getLongitudeE6() + "");
			locationPointInfos.add(pointInfo);
			mMapView.getController().animateTo(myLocation);

			marker = getResources().getDrawable(R.drawable.ico_my);
			mLocationOverlay = new FragmentDefaultMain.OverItemT(marker, mCon,
					myLocation);

			if (mLocationOverlay != null)
				mMapView.getOverlays().add(mLocationOverlay);
		}
		mMapView.postInvalidate();
		mMapView.invalidate();
	}

	/**
	 * Draws one marker at a single point; geoList holds either that point or nothing.
	 */
	static class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> geoList = new ArrayList<OverlayItem>();
		private Context mContext;
		/**
		 * Static, so every instance shares it, and each constructor overwrites it with its own
		 * bounded marker.
		 */
		private static Drawable mMarker = null;
		private GeoPoint myGeoPoint;

		public OverItemT(Drawable marker, Context context, GeoPoint myGeoPoint) {
			// boundCenterBottom sets the drawable's bounds so its bottom centre sits on the point.
			super(mMarker = boundCenterBottom(marker));
			mContext = context;
			// 获取要加载的地图覆盖物数据
			updateGeoList(myGeoPoint);
			// populate must follow filling geoList, since it reads size() and createItem().
			populate();
		}

		/**
		 * A null point leaves geoList empty, so size() is 0 and nothing is drawn.
		 */
		private void updateGeoList(GeoPoint myGeoPoint) {
			// 清除geoList列表中的旧数据，只保留最新的位置
			this.geoList.clear();
			if (myGeoPoint != null) {
				OverlayItem overlayItem = new OverlayItem(myGeoPoint, "",
						"我的位置");
				this.geoList.add(overlayItem);
			}
		}

		/**
		 * Call after changing geoList so the map picks up the new items.
		 */
		public void rePopulate() {
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return geoList.get(i);
		}

		@Override
		protected boolean onTap(int i) {
			// Returning true consumes the tap without any further action.
			return true;
		}

		@Override
		public int size() {
			return geoList.size();
		}
	}
}
