/*
 * Shows a paged list of charging piles handed over by the launching intent. From the list the user
 * can open one pile's detail screen, open a map of the loaded points, or leave. getDataFrom fills
 * parallel lists from the intent extras: Chinese rows, English rows, "lng#lat" points and pile
 * ids. It then binds an adapter over the rows for the chosen language. Scrolling to the last row
 * calls requestSearchInfos, whose RPC callback appends one entry per pile to each list and posts
 * SHOWS_LIST, so handleMessage refreshes the adapter. Loading dialogs and toasts are driven only
 * through messages to dataHandler.
 */
package com.example.mydemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mydemo.adapter.ChargerSearchListViewAdapter;
import com.example.mydemo.app.AppContext;
import com.example.mydemo.common.UIHelper;
import com.example.mydemo.rpc.RpcUtils;
import com.example.mytjcharger.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that dataHandler, created at field setup, passes every message to
 * handleMessage on the thread that created the activity.
 */
public class ChargerActivity extends Activity implements Handler.Callback {

	private ImageButton mylocationsearchstopback;

	private ImageView chargermapview;

	private static final int SHOWS_MESSAGE = 0;

	private static final int HIDE_LOADING = 1;

	private static final int SHOW_LOADING = 2;

	/**
	 * SHOW_RESULT_LIST and CHARGER_LIST_RESULT are request codes checked in onActivityResult, not
	 * message codes; the others are handled in handleMessage.
	 */
	private static final int SHOW_RESULT_LIST = 4;

	private static final int CHARGER_LIST_RESULT = 5;

	private static final int SHOWS_LIST = 6;

	private ListView mycharger_listview;

	// adapter
	private ChargerSearchListViewAdapter chargerSearchListViewAdapter;

	// 上下文参数
	private AppContext appContext;

	public Handler dataHandler = new Handler(this);

	/**
	 * Text toasted by SHOWS_MESSAGE; each caller sets it before posting that code.
	 */
	private String mes = "";

	private String mesEn = "";

	private String success;

	private String imgPatch = "";

	private String parkingState = "";

	private String pileName = "";

	private String pileType = "";

	private String state = "";

	/**
	 * Starts from the intent extra and is replaced by every successful page response; the scroll
	 * listener parses it as an int.
	 */
	private String totalSize;

	/**
	 * Incremented before each request, so the first scroll-triggered request asks for page 2.
	 */
	private int page = 1;

	/**
	 * These UI strings default to Chinese and are replaced with English in getDataFrom when
	 * language is "en".
	 */
	private String loadString = "正在加载，请稍后......";

	private String title_content = "是否返回主界面？";

	private String yes_msg = "是";

	private String no_msg = "否";

	private String title_msg = "提示";

	/**
	 * The launching intent, reused as the result intent so the "isMainActivity" flag travels back
	 * to the caller.
	 */
	private Intent intent;

	private Bundle bundle;

	private String language;

	/**
	 * Sent as the stationId parameter of every page request.
	 */
	private String stationNextId;

	/**
	 * 加载进度dialog.
	 */
	public ProgressDialog showLoadingDialog;

	// 存放result列表数据
	private static ArrayList<String> pointArrayList;

	// 存放result数据信息列表数据
	private static ArrayList<String> pointInfoArrayList;

	// 存放result数据信息列表数据
	private ArrayList<String> pointInfoArrayListEn;
	
	// 存放 充电桩ID
	private static ArrayList<String> searchStationIdList;

	private String currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//消除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bundle = new Bundle();
		intent = getIntent();
		// Must come after requestWindowFeature, which the framework rejects once content has been
		// set.
		setContentView(R.layout.charegractivity);
		appContext = (AppContext) this.getApplicationContext();

		mylocationsearchstopback = (ImageButton) findViewById(R.id.mylocationsearchstopback);
		// 监听返回
		mylocationsearchstopback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMessage();

			}
		});

		mycharger_listview = (ListView) findViewById(R.id.mycharger_listview);

		// set item click
		mycharger_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Points are stored as "lng#lat", so index 0 is the longitude and index 1 the
				// latitude.
				String[] arrPoStrings = pointArrayList.get(position).split("#");
				String[] arrStrings = pointInfoArrayList.get(position).split(",");
				// Reads the English row at the same position, which relies on the Chinese and
				// English lists growing together.
				String[] arrStringsEn = pointInfoArrayListEn.get(position).split(",");
				Intent intent = new Intent(ChargerActivity.this,
						DevicesChargerActivity.class);
				Bundle mBundle = new Bundle();
				// Item fields are read by fixed index: 0 name, 2 state, 4 and 5 image paths, 6
				// pile code, 7 to 12 voltages, service time and fees. Rows from the intent and rows
				// appended by requestSearchInfos both hold these 13 fields.
				mBundle.putString("pileCode", arrStrings[6]);
				mBundle.putString("pileName", arrStrings[0]);
				mBundle.putString("pileNameEn", arrStringsEn[0]);
				mBundle.putString("lat", arrPoStrings[1]);
				mBundle.putString("lng", arrPoStrings[0]);
				mBundle.putString("state", arrStrings[2]);
				mBundle.putString("stateEn", arrStringsEn[2]);
				mBundle.putString("inVoltage", arrStrings[7]);
				mBundle.putString("outVoltage", arrStrings[8]);
				mBundle.putString("outElectricity", arrStrings[9]);
				mBundle.putString("serviceTime", arrStrings[10]);
				mBundle.putString("powerFare", arrStrings[11]);
				mBundle.putString("serviceFee", arrStrings[12]);
				mBundle.putString("bimgPatch", arrStrings[4]);
				mBundle.putString("simgPatch", arrStrings[5]);
				mBundle.putString("language", language);
				intent.putExtras(mBundle);
				startActivity(intent);

			}
		});

		// 监听list滑动到底部加载数据
		mycharger_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs on every scroll-state change, not on every scrolled pixel; paging is
				// checked only while the final row is visible.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					int n = Integer.valueOf(totalSize);
					// Pages hold 10 items: with totalSize 25, pages 1 and 2 pass (10, 20 <= 25)
					// and load pages 2 and 3; at page 3, 30 > 25 ends paging and shows the notice.
					if (page * 10 <= n) {
						page = page + 1;
						// request
						requestSearchInfos();
					} else {
						// send handler
						if (language.equals("en")) {
							mes = "Last page,no data";
						} else {
							mes = "已到最后一页，没有数据";
						}
						
						Message message = new Message();
						message.what = SHOWS_MESSAGE;
						dataHandler.sendMessage(message);

					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// chargermapview
		chargermapview = (ImageView) findViewById(R.id.chargermapview);
		chargermapview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChargerActivity.this,
						ChargerMapActivity.class);
				Bundle mBundle = new Bundle();
				// The map screen receives only the Chinese rows and the points, not the English
				// rows.
				mBundle.putStringArrayList("searchDataList", pointInfoArrayList);
				mBundle.putStringArrayList("searchPointList", pointArrayList);
				intent.putExtras(mBundle);
				startActivity(intent);

			}
		});

		// Runs after mycharger_listview is found, because it binds the adapter to that view.
		getDataFrom();
	}

	private void getDataFrom() {
		// 获取bundle
		Bundle extras = getIntent().getExtras();
		// Without extras nothing is bound and language stays null.
		if (extras != null) {
			language = extras.getString("language");
			pointInfoArrayList = extras.getStringArrayList("searchDataList");
			pointInfoArrayListEn = extras.getStringArrayList("searchDataListEn");
			pointArrayList = extras.getStringArrayList("searchPointList");
			searchStationIdList = extras.getStringArrayList("searchStationIdList");
			totalSize = extras.getString("totalSize");
			stationNextId = extras.getString("stationNextId");
			if (language.equals("en")) {
				// The adapter is built over one list instance only once; later pages append to
				// that same instance and only notify the adapter.
				if (chargerSearchListViewAdapter == null) {
					chargerSearchListViewAdapter = new ChargerSearchListViewAdapter(this,
							pointInfoArrayListEn, language);
				}
				loadString = "loading, please wait…";
				title_content = "Return to main interface";
				yes_msg = "yes";
				no_msg = "no";
				title_msg = "Notice";
			} else {
				if (chargerSearchListViewAdapter == null) {
					chargerSearchListViewAdapter = new ChargerSearchListViewAdapter(this,
							pointInfoArrayList, language);
				}
			}
			chargerSearchListViewAdapter.notifyDataSetChanged();
			mycharger_listview.setAdapter(chargerSearchListViewAdapter);
		}

	}

	// 页面消息处理函数
	private void sendMessage(int type, String obj) {
		// obtainMessage takes a pooled message; obj is left unset when no text is given.
		Message t = dataHandler.obtainMessage();
		t.what = type;
		if (obj != null) {
			t.obj = obj;
		}
		dataHandler.sendMessage(t);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// show the message
		case SHOWS_MESSAGE:
			// Queues HIDE_LOADING so any open loading dialog closes alongside the toast.
			sendMessage(HIDE_LOADING, null);
			Toast.makeText(ChargerActivity.this, mes, Toast.LENGTH_SHORT)
					.show();
			break;

		// hide the loadding dialog
		case HIDE_LOADING:
			if (showLoadingDialog != null) {

				showLoadingDialog.dismiss();
				showLoadingDialog = null;
			}
			break;

		// show the loadding dialog
		case SHOW_LOADING:
			// The null check keeps at most one dialog open; msg.obj must be non-null here, and
			// requestSearchInfos passes loadString.
			if (showLoadingDialog == null) {
				showLoadingDialog = UIHelper.showLoadingDialog(
						ChargerActivity.this, msg.obj.toString(), false);

			}
			break;
		// do the result when success
		case SHOWS_LIST:
			sendMessage(HIDE_LOADING, null);
			// 绑定数据
			if (language.equals("en")) {
				if (chargerSearchListViewAdapter == null) {
					chargerSearchListViewAdapter = new ChargerSearchListViewAdapter(this,
							pointInfoArrayListEn, language);
				}
			} else {
				if (chargerSearchListViewAdapter == null) {
					chargerSearchListViewAdapter = new ChargerSearchListViewAdapter(this,
							pointInfoArrayList, language);
				}
			}

			chargerSearchListViewAdapter.notifyDataSetChanged();
			// Setting the adapter again would scroll back to the top; a later page only adds rows.
			if (mycharger_listview.getAdapter() == null) {
				mycharger_listview.setAdapter(chargerSearchListViewAdapter);
			}
			break;
		default:
			break;
		}
		// Returning false also lets the Handler run its own handleMessage, which the default
		// Handler leaves empty.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Results for this request code only close the loading dialog.
		case SHOW_RESULT_LIST:
			sendMessage(HIDE_LOADING, null);
			break;
		case CHARGER_LIST_RESULT:
			// If the child screen returned any "isMainActivity" extra, the flag is passed on with
			// RESULT_OK and this screen finishes, so each screen in turn closes on the way back to
			// the main one.
			if (data != null) {
				String isMain = data.getStringExtra("isMainActivity");
				if (isMain != null) {
					bundle.putString("isMainActivity", "true");
					intent.putExtras(bundle);
					// The caller reads "isMainActivity" from the returned intent.
					setResult(RESULT_OK, intent);
					finish();
				}
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 显示提示框
	 */
	private void showMessage() {
		// "Yes" returns RESULT_OK with the "isMainActivity" flag. "No" finishes without setting a
		// result, so the caller gets the default RESULT_CANCELED. The close icon in the title only
		// dismisses the dialog.
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
		mAlertDialog.setMessage(title_content);
		mAlertDialog.setPositiveButton(yes_msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				bundle.putString("isMainActivity", "true");
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mAlertDialog.setNegativeButton(no_msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// 如果选择取消，关闭对话框并结束当前页面
				dialog.cancel();
				finish();
			}
		});
		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		View topShowview = LayoutInflater.from(this).inflate(
				R.layout.message_view_title, null);
		// The title view is 80 pixels high and fills the dialog's width.
		topLayout.addView(topShowview, LinearLayout.LayoutParams.FILL_PARENT,
				80);
		TextView textTitle = (TextView) topShowview
				.findViewById(R.id.text_title);
		textTitle.setText(title_msg);
		mAlertDialog.setCustomTitle(topLayout);
		final AlertDialog adl = mAlertDialog.create();
		ImageView imageCancel = (ImageView) topShowview
				.findViewById(R.id.commonlib_return);
		imageCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adl.cancel();
			}
		});
		adl.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held key opens only one dialog; returning true stops the
		// default back handling from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.showMessage();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	private void requestSearchInfos() {

		// Posted through the handler so the dialog opens before the request starts.
		sendMessage(SHOW_LOADING, loadString);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("stationId", stationNextId));
		params.add(new BasicNameValuePair("page", page + ""));
		try {
			new RpcUtils(new RpcUtils.OnHttpResultListener() {
				@Override
				public void onDataLoaded(JSONArray data) {
				}

				@Override
				public void onDataLoaded(JSONObject data) {
					// An empty response object only closes the dialog and appends nothing.
					if (data.length() == 0) {
						sendMessage(HIDE_LOADING, null);
					} else {
						try {
							mes = data.get("msg").toString();
							mesEn = data.get("msgEn").toString();
							success = data.get("success").toString();
							// 判断是否查询成功
							if (success != null && success.equals("true")) {
								// 解析data
								JSONObject jsonObject = new JSONObject(data
										.get("obj").toString());
								currentPage = jsonObject.get("currentPage")
										.toString();
								// Updating totalSize from each response lets the server's count
								// set the paging limit on the next scroll.
								totalSize = jsonObject.get("totalSize")
										.toString();
								// 解析pileslist
								JSONArray jsonArray = new JSONArray(jsonObject
										.get("pilesList").toString());
								// Every getString for a pile runs before any of its appends, so a
								// missing key throws before that pile touches any list and the
								// lists stay aligned.
								for (int i = 0; i < jsonArray.length(); i++) {
									String jsonString = jsonArray.get(i)
											.toString();
									// 二次解析
									JSONObject objJson = new JSONObject(
											jsonString);
									// 汉语
									String companyName = objJson
											.getString("pileName");
									// 英语
									String companyNameEn = objJson
											.getString("pileNameEn");

									// 获取纬度
									String companyLat = objJson
											.getString("lat");

									// 获取经度
									String companyLon = objJson
											.getString("lng");

									// 获取pileId
									String pileId = objJson
											.getString("pileId");
									
									// 获取parkingState
									String parkingState = objJson
											.getString("parkingState");

									// 获取parkingStateEn
									String parkingStateEn = objJson
											.getString("parkingStateEn");

									// 获取pileType
									String pileType = objJson
											.getString("pileType");

									// 获取state
									String state = objJson.getString("state");

									// 获取stateEn
									String stateEn = objJson
											.getString("stateEn");

									// 获取bimgPatch
									String bimgPatch = objJson
											.getString("bimgPatch");

									// 获取simgPatch
									String simgPatch = objJson
											.getString("simgPatch");

									// 编号、电压、电流和充电站的服务时间、电费、服务费（同 DetailActivity 的13个字段）
									JSONObject objstation = new JSONObject(objJson.get("station").toString());
									// The seven trailing fields are shared by both rows and become
									// indices 6 to 12. A comma inside any value would shift every
									// later index, since rows are split on commas.
									String rest = "," + objJson.getString("pileCode") + "," + objJson.getString("inVoltage") + "," + objJson.getString("outVoltage") + "," + objJson.getString("outElectricity") + "," + objstation.getString("serviceTime") + "," + objstation.getString("powerFare") + "," + objstation.getString("serviceFee");
									pointInfoArrayList.add(companyName + ","
											+ parkingState + "," + state + ","
											+ pileType + "," + bimgPatch + ","
											+ simgPatch + rest);

									pointInfoArrayListEn.add(companyNameEn
											+ "," + parkingStateEn + ","
											+ stateEn + "," + pileType + ","
											+ bimgPatch + "," + simgPatch + rest);
									// Longitude comes first, matching the "#" split in the item
									// click handler.
									pointArrayList.add(companyLon + "#"
											+ companyLat);
									
									searchStationIdList.add(pileId);
								}
								// 发消息
								Message message = new Message();
								message.what = SHOWS_LIST;
								dataHandler.sendMessage(message);
							} else {
								// On an unsuccessful response the toast shows this fixed Chinese
								// text instead of the server's msg.
								mes = "查询出错";
								Message message = new Message();
								message.what = SHOWS_MESSAGE;
								dataHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							// Piles appended before the failing one stay in the lists, but
							// SHOWS_LIST is not posted, so the adapter is not notified of them.
							e.printStackTrace();
							mes = "查询出错";
							Message message = new Message();
							message.what = SHOWS_MESSAGE;
							dataHandler.sendMessage(message);
						}

					}
				}

				@Override
				public void onDataError(String err) {
					Log.i("", "");
					// The error text from RpcUtils is shown unchanged as the toast.
					mes = err;
					Message message = new Message();
					message.what = SHOWS_MESSAGE;
					dataHandler.sendMessage(message);
				}

			}).getJson(appContext, params, "findPilesList.tdt", "");
		} catch (Exception e) {

			// An exception from building or starting the request is only printed; no message is
			// posted to the handler.
			e.printStackTrace();
		}

	}
}
