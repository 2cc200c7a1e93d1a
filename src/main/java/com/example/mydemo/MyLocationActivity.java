/*
 * Lets the user pick a bus stop as their location, either by searching or from a saved history,
 * and returns the stop name and coordinate to the caller. Tapping search runs a POI query: with an
 * empty field it searches the bus-stop keyword around the current fix, otherwise it searches the
 * typed text. Results arrive in OnGetPoiResult, which keeps only stops and posts to the handler,
 * and the handler opens MyStopSearchActivity with index-aligned name and coordinate lists. Its
 * reply in onActivityResult is returned to the caller, added to history and the screen closes.
 * History rows come from a file of name#coordinate records.
 */
package com.example.mydemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mydemo.adapter.HistoryListViewAdapter;
import com.example.mydemo.common.UIHelper;
import com.example.mydemo.utils.StringUtils;
import com.example.mytjcharger.R;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.MyLocationOverlay;
import com.tianditu.android.maps.OnGetPoiResultListener;
import com.tianditu.android.maps.PoiInfo;
import com.tianditu.android.maps.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback of its own Handler, so work queued through sendMessage runs in
 * handleMessage on the thread that built dataHandler, the main thread, since the field is set
 * during construction.
 */
public class MyLocationActivity extends Activity implements OnGetPoiResultListener,	Handler.Callback{

	private MapView mMapView;
	private MyLocationOverlay mMyLocation = null;
	private EditText myLocation;
	private TextView textname;
	private ImageView mybackview;
	private ImageView mysearchview;
	/**
	 * Keyword for the nearby search used when the location field is empty.
	 */
	private static final String KEY_WORDS = "公交站";
		
	private static final int HIDE_LOADING = 3;
	private static final int SHOW_LOADING = 2;
	private static final int SHOW_STOPSEARCH = 1;
	/**
	 * Not a handler code: it is the request code used to start MyStopSearchActivity, and it comes
	 * back in onActivityResult.
	 */
	private static final int SHOW_EDIT_TEXT = 0;
	private static final int SHOWS_MESSAGE = 4;
	
	//存储历史记录的地址
	public static String strUrl = "/sdcard/mydemo/HistoryFile";

	private ProgressDialog showLoadingDialog;

	final Handler dataHandler = new Handler(this);
	
	private List<String> listMyStopInfos;
	private HistoryListViewAdapter historyListViewAdapter;
	//显示清除所有历史记录的布局
	private View stopFooterView;
	
	//显示历史记录的控件
	private ListView mylocaiton_listview;
	/**
	 * Raw history text, kept after loadHistoryStop so that a tapped history row can look up its
	 * coordinate.
	 */
	private String strDataString;
	
	/**
	 * intent is the launching intent, so the caller's own extras go back merged with the stop
	 * keys.
	 */
	private Bundle bundle;
	private Intent intent;
	
	/**
	 * Names and "x,y" coordinates from the last search, filled together so the same index refers
	 * to the same stop.
	 */
	private ArrayList<String> myStopList;
	private ArrayList<String> myCoordinateList;
	
	/**
	 * Text for the SHOWS_MESSAGE toast; it must be set before that message is posted.
	 */
	private String mes = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);     
		 setContentView(R.layout.mylocationactivity);
		 
		 textname = (TextView) findViewById(R.id.textname);
		 
		 mMapView = (MapView) findViewById(R.id.endmapview);
		 
		 myLocation = (EditText)findViewById(R.id.myLocation);
		 
		 //返回
		 mybackview = (ImageView)findViewById(R.id.mybackview);
		 mybackview.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v){
				 String strMyPointString = myLocation.getText().toString();
				 // Only an empty field sets RESULT_OK with an empty stop and coordinate. Otherwise
				 // no result is set, and the caller sees RESULT_CANCELED.
				 if(strMyPointString != null && strMyPointString.equals("")){
					 bundle.putString("myStopList","");
					 bundle.putString("myCoordinate", "");
					 intent.putExtras(bundle);
					 setResult(Activity.RESULT_OK,intent);
				 }
				 finish();
			 }
		 });
		 
		//搜索
		 mysearchview =(ImageView)findViewById(R.id.mysearchview);
		 mysearchview.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v){
				  //搜索公交站	保证有我们搜索的地址
				  getMylocationInfo();
			 }
		 });
		
		 // Starts empty on each create and only gains stops picked in this session through
		 // showMyStopHistory.
		 if (listMyStopInfos == null) {
				listMyStopInfos = new ArrayList<String>();
			}
		 listMyStopInfos.clear();
		 //加载历史记录列表
		 UIHelper.createFileTxt(strUrl);
		 
		//添加页脚View
		stopFooterView = LayoutInflater.from(this).inflate(
				R.layout.search_footer, null);
		//显示历史记录控件
		mylocaiton_listview = (ListView) findViewById(R.id.mylocaiton_listview);
		historyListViewAdapter = new HistoryListViewAdapter(this, listMyStopInfos);
		mylocaiton_listview.setAdapter(historyListViewAdapter);
		mylocaiton_listview.addFooterView(stopFooterView);

		mylocaiton_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
					String myCoordinate = "";
					String strMyStopNameString = historyListViewAdapter.searchStopsList.get(position);
					  if (strDataString != null&& !(strDataString.equals(""))) {
							// Records are split on the full-width semicolon and then on #. Every
							// record whose name matches overwrites myCoordinate, so the last match
							// wins: for "A#1.5,2.5；B#3,4", tapping A gives "1.5,2.5".
							String[] data = strDataString.split("；");
							if (data.length > 0) {
								for (int i = 0; i < data.length; i++) {
									String[] arrCoordinateEnd = data[i].split("#");
									if(arrCoordinateEnd[0].equals(strMyStopNameString)){
										myCoordinate = arrCoordinateEnd[1];
									}
								}
							}
					   }
					// Both parts are parsed and rejoined from Double's string form, so "3,4" would
					// come back as "3.0,4.0".
					String[] arrCoordinate = myCoordinate.split(",");
					Double latitudeStart = StringUtils.toDouble(arrCoordinate[0]);
					Double longitudeStart = StringUtils.toDouble(arrCoordinate[1]);
					// Both parts keep their decimals, as a fresh pick's coordinate does.
					myCoordinate = latitudeStart + "," + longitudeStart;
					
					bundle.putString("myStopList",strMyStopNameString);
					bundle.putString("myCoordinate",myCoordinate);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK,intent);
					finish();
			}
		});
		
		// The listeners above only run after onCreate returns, so creating these here still comes
		// before any of them writes the result.
		bundle = new Bundle();
		intent = getIntent();
		
		getDataFrom();
	
		stopFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shown rows, hides this footer and deletes the history file.
				historyListViewAdapter.searchStopsList.clear();
				historyListViewAdapter.notifyDataSetChanged();
				stopFooterView.setVisibility(View.GONE);

				UIHelper.deleteFile(strUrl, "myStopHistory.txt");
			}
		});
		// Runs after the footer exists, because it hides the footer when there is no history.
		loadHistoryStop();
	}
	
	/**
	 * Prefills the field from "mylocationText"; a non-empty field makes search use the typed text
	 * instead of the current fix.
	 */
	private void getDataFrom() {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				myLocation.setText(extras.getString("mylocationText"));
			}
		}
	
	// 关闭界面时停止定位
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIHelper.stopMyLocation(this, mMyLocation);
	}

	private void getMylocationInfo() {
				  // Each tap makes a new overlay, so the previous one stops first.
				  UIHelper.stopMyLocation(this, mMyLocation);
				  // The overlay is enabled first. It is then registered as a listener for network
				  // updates every 1000 ms with no minimum distance, provided that provider is on.
				  mMyLocation = new MyLocationOverlay(this, mMapView);
				   mMyLocation.enableCompass();
				   mMyLocation.enableMyLocation();
				   LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
			       if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		           {
			       locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mMyLocation);
		            }
		           
	    			// Read straight after enabling, so this can be null when no fix is known yet;
	    			// with an empty field that case shows the cannot-locate toast.
	    			GeoPoint geoPoint = mMyLocation.getMyLocation(); 
			
			
		if(myLocation.getText().toString().equals("")){
			if (geoPoint != null) {
				PoiSearch poiSearch = new PoiSearch(MyLocationActivity.this, this, mMapView);
				
				// Searches the keyword around the fix, with 1000 as the range argument; results
				// come to OnGetPoiResult.
				poiSearch.search(KEY_WORDS, geoPoint, 1000);
				
			}else{
				mes = "无法定位，请输入地址";
				Message message = new Message();
				message.what = SHOWS_MESSAGE;
				dataHandler.sendMessage(message);
			}
		}else{
			PoiSearch poiSearch = new PoiSearch(MyLocationActivity.this, this, mMapView);
			
			// Searches the typed text with a fixed code string; results also come to
			// OnGetPoiResult.
			poiSearch.search("156120000",myLocation.getText().toString());	
		}
	}

	@Override
	public void OnGetPoiResult(ArrayList<PoiInfo> poiInfo,
			ArrayList<PoiSearch.ProvinceInfo> provinceInfos, String keyWords,
			int resultType) {
		// No results only hides any loading dialog, so the user stays on this screen.
		if (poiInfo == null || poiInfo.size() == 0) {
			Toast.makeText(MyLocationActivity.this, "没有找到结果", Toast.LENGTH_SHORT).show();
			sendMessage(HIDE_LOADING,null);
		}else{
			
			if(myStopList == null){
				myStopList = new ArrayList<String>();
				
			}
			myStopList.clear();
			if(myCoordinateList == null){
				myCoordinateList = new ArrayList<String>();
				
			}
			myCoordinateList.clear();
			
			for (int i = 0; i < poiInfo.size(); ++i) {
				PoiInfo poi = poiInfo.get(i);
				// Keeps a POI when it has a station id or any bus line. Both lists are appended in
				// the same step, which keeps them index-aligned.
				if (poi.mStationUuid != null|| poi.mBusLine.size() > 0) {
					System.out.println("当前的点是个公交站！！！！！！！" + poi.mStationUuid + "车站" + poi.mBusLine);
					myCoordinateList.add( poi.mDx +"," + poi.mDy );
					myStopList.add(poi.mStrName);
				}
				System.out.println("当前的点不是个公交站XXXXXX"+ poi.mStrName);
			}
			// Sent even when no POI passed the filter, in which case the list screen opens empty.
			sendMessage(SHOW_STOPSEARCH,null);
		}
	}
	
	private void sendMessage(int type, String label) {
		// obtainMessage takes a pooled message. obj is set only when a label is given, and
		// SHOW_LOADING needs one because it calls toString on it.
		Message obtainMessage = dataHandler.obtainMessage();
		obtainMessage.what = type;

		if (label != null) {
			obtainMessage.obj = label;
		}
		dataHandler.sendMessage(obtainMessage);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_STOPSEARCH:
			showStopSearch();
			break;
		case SHOW_LOADING:
			// 显示等待层
			if (showLoadingDialog == null) {
				showLoadingDialog = UIHelper.showLoadingDialog(this, msg.obj
						.toString(), false);
			}
			break;
		case HIDE_LOADING:
			// 关闭对话框并销毁
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
				showLoadingDialog = null;
			}
			break;
		case SHOWS_MESSAGE:
			Toast.makeText(MyLocationActivity.this, mes, Toast.LENGTH_SHORT).show();
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// a plain Handler.
		return false;

	}
	
	public void showStopSearch() {
		sendMessage(HIDE_LOADING, null);
		
		Intent intent = new Intent(MyLocationActivity.this, MyStopSearchActivity.class);
		
		Bundle mBundle = new Bundle();
		mBundle.putStringArrayList("myStopList", myStopList);
		mBundle.putStringArrayList("myCoordinateList", myCoordinateList);
		intent.putExtras(mBundle);
		
		// The reply comes back in onActivityResult under SHOW_EDIT_TEXT.
		startActivityForResult(intent, SHOW_EDIT_TEXT);
	}
	
 /***
  * 显示历史记录
  */
 private void loadHistoryStop() {
	 List<String> myStopInfoList = new ArrayList<String>();
		 // Only the name part of each record is listed. The names then pass through
		 // removeDuplicateWithOrder before they replace the adapter's list.
		 strDataString = UIHelper.readLineHistoryFile(strUrl, "myStopHistory.txt");
			if (strDataString != null && !strDataString.equals("")) {
				String[] data = strDataString.split("；");
				if (data.length > 0) {
					for (int i = 0; i < data.length; i++) {
						String[] arrCoordinateEnd = data[i].split("#");	
						myStopInfoList.add(arrCoordinateEnd[0]);
					}
				}
				myStopInfoList = UIHelper.removeDuplicateWithOrder(myStopInfoList); 
				historyListViewAdapter.searchStopsList = myStopInfoList;
				
				historyListViewAdapter.notifyDataSetChanged();
				mylocaiton_listview.setAdapter(historyListViewAdapter);
			}else{
				// With no history, the clear-all footer is hidden.
				stopFooterView.setVisibility(View.GONE);
			}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SHOW_EDIT_TEXT: {
			sendMessage(HIDE_LOADING, null);
			// data is null when MyStopSearchActivity is left by its back button, since it sets no
			// result; resultCode is not checked.
			if (data != null) {
				//查询到结果，显示清楚所有历史记录item按钮
				if(!myLocation.getText().toString().equals("")){
					stopFooterView.setVisibility(View.VISIBLE);
				}
				bundle.putString("myStopList",data.getStringExtra("myStopList"));
				bundle.putString("myCoordinate",data.getStringExtra("myCoordinate"));
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK,intent);
				//显示最近的历史记录
				showMyStopHistory(data.getStringExtra("myStopList"),data.getStringExtra("myCoordinate"));
				finish();
			}
		}
			break;
		default:
			break;	

		}
	}
	
private void showMyStopHistory(String myStop, String myCoordinate) {
		
		// Stored in the same name#coordinate form that loadHistoryStop and the history row click
		// parse.
		listMyStopInfos.add(myStop + "#" + myCoordinate);
		listMyStopInfos = UIHelper.removeDuplicateWithOrder(listMyStopInfos);
		UIHelper.createStopHistoryFile(listMyStopInfos, strUrl,"myStopHistory.txt");
		historyListViewAdapter.searchStopsList = listMyStopInfos;
		historyListViewAdapter.notifyDataSetChanged();
		mylocaiton_listview.setAdapter(historyListViewAdapter);
	}
}
