/*
 * Lets the user choose a destination bus stop and returns its name and coordinate to the calling
 * activity, either from a POI search or from a locally stored history list. A search click posts a
 * loading message through dataHandler and runs PoiSearch. MyPoiSearchResultListener keeps only
 * bus-station results in two index-aligned lists and posts SHOW_STOPSEARCH, and showStopSearch
 * then opens MyStopEndSearchActivity. onActivityResult copies the pick into the result intent,
 * saves it to history and finishes. History read at creation stays in strDataString so a tapped
 * history name can be matched to its coordinate.
 */
package com.example.mydemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.OnGetPoiResultListener;
import com.tianditu.android.maps.PoiInfo;
import com.tianditu.android.maps.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class EndLocationActivity extends Activity implements Handler.Callback {

	/**
	 * Directory holding endStopHistory.txt; onCreate passes it to UIHelper.createFileTxt before
	 * the history is read.
	 */
	public static String strUrl = "/sdcard/mydemo/HistoryFile";
	/**
	 * Request code for MyStopEndSearchActivity, the only one onActivityResult acts on. It shares 0
	 * with SHOW_STOPSEARCH, but one is a request code and the other a handler message type, so the
	 * two never meet.
	 */
	private static final int SHOW_EDIT_TEXT = 0;
	private static final int SHOW_LOADING = 1;// 显示正在加载
	private static final int HIDE_LOADING = 2;// 隐藏正在加载
	private static final int SHOW_END_SEARCH = 3;// 搜索终点站
	private static final int SHOW_STOPSEARCH = 0;
	private static final int SHOWS_MESSAGE = 4;// 显示提示信息
	private EditText endLocation;
	private ImageView endBackView;
	private ImageView endsearchview;
	private MapView mMapView;
	// 存储公交站名称集合
	private ArrayList<String> myStopEndList;
	// 存储公交站的坐标信息
	private ArrayList<String> myCoordinateEndList;
	private Bundle bundle;
	private Intent intent;
	private TextView textname;
	/**
	 * Built with this activity as its callback, so every posted message is handled in
	 * handleMessage on the looper of the thread that created the activity.
	 */
	final Handler dataHandler = new Handler(this);
	/**
	 * Text for the SHOWS_MESSAGE toast; handleMessage reads this field, not the message object.
	 */
	private String mes = "";
	private HistoryListViewAdapter historyListViewAdapter;
	/**
	 * Raw name#coordinate entries from this session; showMyStopHistory appends to it,
	 * de-duplicates it and hands it to UIHelper.createStopHistoryFile.
	 */
	private List<String> listMyStopInfos;
	/**
	 * Whole history content as read by loadHistoryStop, kept so the list click handler can look up
	 * the coordinate for a tapped name.
	 */
	private String strDataString;
	private ListView endlocaiton_listview;
	private View stopFooterView;
	private ProgressDialog showLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.endlocationactivity);

		textname = (TextView) findViewById(R.id.textname);

		bundle = new Bundle();
		intent = getIntent();
		endLocation = (EditText) findViewById(R.id.endLocation);
		getDataFrom();

		mMapView = (MapView) findViewById(R.id.endmapview);

		endBackView = (ImageView) findViewById(R.id.endbackview);
		endBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strEndPointString = endLocation.getText().toString();
				// An empty field returns RESULT_OK with an empty name and coordinate; otherwise no
				// result is set and the caller receives RESULT_CANCELED.
				if (strEndPointString != null && strEndPointString.equals("")) {
					bundle.putString("myStopEndList", "");
					bundle.putString("myCoordinateEnd", "");
					EndLocationActivity.this.intent.putExtras(bundle);
					EndLocationActivity.this.setResult(Activity.RESULT_OK,
							EndLocationActivity.this.intent);
				}
				EndLocationActivity.this.finish();
			}
		});

		endsearchview = (ImageView) findViewById(R.id.endsearchview);
		endsearchview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posted rather than shown inline, so the dialog appears when the handler runs;
				// the search listener or showStopSearch later posts HIDE_LOADING.
				sendMessage(SHOW_LOADING, "正在加载，请稍后....");
				PoiSearch poiSearch = new PoiSearch(
						EndLocationActivity.this,
						new MyPoiSearchResultListener(), mMapView);
				poiSearch.search("156120000", endLocation.getText()
						.toString());
			}
		});

		if (listMyStopInfos == null) {
			listMyStopInfos = new ArrayList<String>();
		}

		listMyStopInfos.clear();
		// 加载历史数据
		UIHelper.createFileTxt(strUrl);
		stopFooterView = LayoutInflater.from(this).inflate(
				R.layout.search_footer, null);

		endlocaiton_listview = (ListView) findViewById(R.id.endlocaiton_listview);
		historyListViewAdapter = new HistoryListViewAdapter(this,
				listMyStopInfos);
		endlocaiton_listview.setAdapter(historyListViewAdapter);
		// The footer is the clear-history control; loadHistoryStop hides it when no history
		// exists.
		endlocaiton_listview.addFooterView(stopFooterView);
		endlocaiton_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				String myCoordinateEnd = "";
				String strMyStopNameString = historyListViewAdapter.searchStopsList
						.get(position);
				// Example: with history "A#1.5,2.5；B#3,4" and "B" tapped, the loop sets
				// myCoordinateEnd to "3,4"; it never breaks, so a name stored twice yields its
				// last coordinate.
				if (strDataString != null && !strDataString.equals("")) {
					String[] str = strDataString.split("；");
					if (str.length > 0) {
						for (int i = 0; i < str.length; i++) {
							String[] strStops = str[i].split("#");
							if (strStops[0].equals(strMyStopNameString)) {
								myCoordinateEnd = strStops[1];
							}
						}
					}
				}
				String[] coordinate = myCoordinateEnd.split(",");
				Double latitudeStart = StringUtils.toDouble(coordinate[0]);
				Double longitudeStart = StringUtils.toDouble(coordinate[1]);
				// Both parts keep their decimals, as a fresh pick's coordinate does.
				myCoordinateEnd = latitudeStart + "," + longitudeStart;

				bundle.putString("myStopEndList", strMyStopNameString);// 得到站点
				bundle.putString("myCoordinateEnd", myCoordinateEnd);// 得到坐标
				EndLocationActivity.this.intent.putExtras(bundle);
				EndLocationActivity.this.setResult(Activity.RESULT_OK,
						EndLocationActivity.this.intent);
				EndLocationActivity.this.finish();

			}
		});

		stopFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empties the shown list and deletes the stored file, so the next loadHistoryStop
				// finds nothing and hides this footer.
				historyListViewAdapter.searchStopsList.clear();
				historyListViewAdapter.notifyDataSetChanged();
				stopFooterView.setVisibility(View.GONE);

				UIHelper.deleteFile(strUrl, "endStopHistory.txt");
			}
		});

		loadHistoryStop();

	}

	/**
	 * Prefills the search field from the caller's destinationText extra when extras exist.
	 */
	private void getDataFrom() {
		Bundle aBundle = getIntent().getExtras();
		if (aBundle != null) {
			endLocation.setText(aBundle.getString("destinationText"));
		}
	}

	/**
	 * Queues a message for handleMessage. msg becomes message.obj only when non-null, and
	 * SHOW_LOADING needs it because handleMessage calls toString on it.
	 */
	private void sendMessage(final int messageType, String msg) {
		Message message = dataHandler.obtainMessage();
		message.what = messageType;
		if (msg != null) {
			message.obj = msg;
		}
		dataHandler.sendMessage(message);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_STOPSEARCH:
			showStopSearch();
			break;
		// Repeats the search-button path: loading dialog first, then a PoiSearch on the field's
		// current text.
		case SHOW_END_SEARCH:
			sendMessage(SHOW_LOADING, "正在加载,请稍后.....");
			PoiSearch poiSearch = new PoiSearch(EndLocationActivity.this,
					new MyPoiSearchResultListener(), mMapView);
			poiSearch.search("156120000", endLocation.getText().toString());
			break;
		case SHOW_LOADING:
			// Only one loading dialog exists at a time. A second SHOW_LOADING while it is showing
			// keeps the first dialog and its text.
			if (showLoadingDialog == null) {
				showLoadingDialog = UIHelper.showLoadingDialog(
						EndLocationActivity.this, msg.obj.toString(), false);
			}
			break;
		case HIDE_LOADING:
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
				// Clearing the field lets the next SHOW_LOADING create a fresh dialog.
				showLoadingDialog = null;
			}
			break;
		case SHOWS_MESSAGE:// 显示提示信息
			Toast.makeText(EndLocationActivity.this, mes,
					Toast.LENGTH_SHORT).show();
			break;

		}
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}

	/**
	 * Runs after a search result: hides the loading dialog, then opens the picker with the
	 * index-aligned name and coordinate lists, or shows a not-a-bus-stop toast when the filter
	 * kept nothing.
	 */
	public void showStopSearch() {
		sendMessage(HIDE_LOADING, null);
		if (myStopEndList != null && myStopEndList.size() > 0) {
			Intent stopListIntent = new Intent(EndLocationActivity.this,
					MyStopEndSearchActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putStringArrayList("myStopEndList", myStopEndList);
			mBundle.putStringArrayList("myCoordinateEnd", myCoordinateEndList);
			stopListIntent.putExtras(mBundle);
			// The picker's answer comes back to onActivityResult under SHOW_EDIT_TEXT.
			startActivityForResult(stopListIntent, SHOW_EDIT_TEXT);
		} else {
			mes = "当前不是公交站";
			Message message = new Message();
			message.what = SHOWS_MESSAGE;
			dataHandler.sendMessage(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SHOW_EDIT_TEXT:
			sendMessage(HIDE_LOADING, null);
			// Null data means the picker closed without a result; this activity then stays open
			// with the dialog hidden.
			if (data != null) {
				if (!endLocation.getText().toString().equals("")) {
					stopFooterView.setVisibility(View.VISIBLE);
				}
				bundle.putString("myStopEndList",
						data.getStringExtra("myStopEndList"));// 得到站点
				bundle.putString("myCoordinateEnd",
						data.getStringExtra("myCoordinateEnd"));// 得到坐标
				EndLocationActivity.this.intent.putExtras(bundle);
				EndLocationActivity.this.setResult(Activity.RESULT_OK,
						EndLocationActivity.this.intent);

				// 保存历史记录
				showMyStopHistory(data.getStringExtra("myStopEndList"),
						data.getStringExtra("myCoordinateEnd"));
				EndLocationActivity.this.finish();
			}
			break;
		}
	}

	// 加载本地历史记录
	private void loadHistoryStop() {
		String str[];
		List<String> myStopInfoList = new ArrayList<String>();

		strDataString = UIHelper.readLineHistoryFile(strUrl,
				"endStopHistory.txt");
		// Entries are split on the full-width semicolon and only the part before "#" is kept, so
		// the list shows names; "A#1,2；A#1,2；B#3,4" gives A, A, B before
		// UIHelper.removeDuplicateWithOrder runs.
		if (strDataString != null && !strDataString.equals("")) {
			String[] strData = strDataString.split("；");
			if (strData.length > 0) {
				for (int i = 0; i < strData.length; i++) {
					str = strData[i].split("#");
					myStopInfoList.add(str[0]);
				}

			}
			myStopInfoList = UIHelper.removeDuplicateWithOrder(myStopInfoList);
			historyListViewAdapter.searchStopsList = myStopInfoList;
			historyListViewAdapter.notifyDataSetChanged();

			endlocaiton_listview.setAdapter(historyListViewAdapter);
		} else {
			// With no history there is nothing to clear, so the footer is hidden.
			stopFooterView.setVisibility(View.GONE);
		}

	}

	// 保存历史记录
	private void showMyStopHistory(String strStop, String strCoordinate) {

		// Stored as name#coordinate, the shape loadHistoryStop and the click handler split on "#".
		listMyStopInfos.add(strStop + "#" + strCoordinate);
		listMyStopInfos = UIHelper.removeDuplicateWithOrder(listMyStopInfos);

		UIHelper.createStopHistoryFile(listMyStopInfos, strUrl,
				"endStopHistory.txt");

		historyListViewAdapter.searchStopsList = listMyStopInfos;
		historyListViewAdapter.notifyDataSetChanged();
		endlocaiton_listview.setAdapter(historyListViewAdapter);

	}

	// 公交站搜索接口
	class MyPoiSearchResultListener implements OnGetPoiResultListener {

		// 检索反馈结果
		@Override
		public void OnGetPoiResult(ArrayList<PoiInfo> poiInfo,
				ArrayList<PoiSearch.ProvinceInfo> cityInfo, String keyWords, int err) {

			// A null or empty result hides the loading dialog here and returns, so no picker
			// opens.
			if (poiInfo == null || poiInfo.size() == 0) {
				Toast.makeText(EndLocationActivity.this, "没有找到结果",
						Toast.LENGTH_SHORT).show();
				sendMessage(HIDE_LOADING, null);
				return;
			}

			if (myStopEndList == null) {
				myStopEndList = new ArrayList<String>();
			}
			// Both lists are cleared on every result, so they hold only the latest search.
			myStopEndList.clear();

			if (myCoordinateEndList == null) {
				myCoordinateEndList = new ArrayList<String>();
			}
			myCoordinateEndList.clear();

			for (int i = 0; i < poiInfo.size(); i++) {

				PoiInfo poi = poiInfo.get(i);
				// A result counts as a bus station when it has a station id or at least one bus
				// line; its name and "mDx,mDy" are added at the same index in both lists.
				if (poi.mStationUuid != null || poi.mBusLine.size() > 0) {
					System.out.println("当前的点是个公交站！！！！！！！"
							+ poi.mStationUuid + "车站" + poi.mBusLine);
					myStopEndList.add(poi.mStrName);
					myCoordinateEndList.add(poi.mDx + "," + poi.mDy);
					Log.i("", "");
				}

				System.out.println("当前的点不是个公交站XXXXXX" + poi.mStrName);

			}

			// Once the handler runs, showStopSearch chooses between opening the picker and showing
			// the toast.
			sendMessage(SHOW_STOPSEARCH, null);
		}
	}
}
