/*
 * Looks up a charging terminal by the code typed, scanned or tapped from history, and opens its
 * detail screen. A click on the search icon or on a history row sends the code to
 * "getPilesByCode.tdt" through RpcUtils. The listener copies the reply into fields and posts a
 * message to dataHandler, and handleMessage does the UI work: it shows or hides the loading
 * dialog, shows a toast or starts DevicesChargerActivity. When that screen returns data, the code
 * in the search box is added to a history list. The history list is saved to and read from a text
 * file under strUrl.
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
import android.widget.Toast;

import com.example.mydemo.adapter.HistoryListViewAdapter;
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

public class InputChargerActivity extends Activity implements Handler.Callback{

	/**
	 * These codes are the message `what` values handled in handleMessage, except DEVICES_RESULT,
	 * which is the request code that startActivityForResult and onActivityResult share.
	 */
	private final static int SHOWS_MESSAGE = 0x000000000;// 弹出错误提示
	private final static int HIDE_LOADING = 0x000000001;// 隐藏加载面板
	private final static int SHOW_LOADING = 0x000000002;// 显示加载面板
	private final static int SHOWS_SUCCESS = 0x000000003;// 查询成功，跳转终端详情界面
	private final static int DEVICES_RESULT = 0x000000004;// 终端详情界面请求码

	private ImageView mydevicesback;
	private EditText myDevicesNum;
	private ImageView searchchargerview;
	/**
	 * The Handler is built with this activity as its callback, so every message posted to it is
	 * handled by handleMessage on the thread that created the activity.
	 */
	public Handler dataHandler = new Handler(this);
	private AppContext appContext;
	/**
	 * The reply callbacks write mes and handleMessage reads it for the SHOWS_MESSAGE toast, so it
	 * must be set before that message is posted.
	 */
	private String mes = "";
	public ProgressDialog showLoadingDialog;
	/**
	 * Codes recorded during this activity instance. After showMyStopHistory runs, it is the same
	 * list object as the adapter's searchStopsList.
	 */
	private List<String> listMyStopInfos;
	private ListView hdevices_listview;
	public static String strUrl = "/sdcard/mydemo/HistoryFile";
	private String strDataString;
	private HistoryListViewAdapter historyListViewAdapter;
	private View stopFooterView;
	private String loadInfoString = "正在加载，请稍后......";
	private String pileCode;// 编号
	private String pileName;// 名称
	private String pileNameEn;// 名称英文
	private String lat;// 纬度
	private String lng;// 经度
	private String state;// 终端状态
	private String stateEn;// 终端状态英文
	private String inVoltage;// 输入电压
	private String outVoltage;// 输出电压
	private String outElectricity;// 输出电流
	private String serviceTime;// 服务时间
	private String powerFare;// 电费
	private String serviceFee;// 服务费
	private String bimgPatch;// 大图路径
	private String simgPatch;// 小图路径
	/**
	 * This field is filled only from the launching intent in getDataFrom, so it stays null when
	 * that intent has no extras.
	 */
	private String language;// 语言环境

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置为无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = (AppContext) getApplicationContext();
		setContentView(R.layout.activity_inputcharge);
		
		mydevicesback = (ImageView) findViewById(R.id.mydevicesback);
		mydevicesback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputChargerActivity.this.finish();

			}
		});
		myDevicesNum = (EditText) findViewById(R.id.myDevicesNum);
		searchchargerview = (ImageView) findViewById(R.id.searchchargerview);
		searchchargerview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strNum = myDevicesNum.getText().toString();
				// With an empty code, only a toast is shown and no request or loading dialog is
				// started.
				if (strNum != null && !strNum.equals("")) {
					sendMessage(SHOW_LOADING, loadInfoString);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("code", strNum));
					try {
						RpcUtils rpcGetJson = new RpcUtils(
								new RpcUtils.OnHttpResultListener() {

									@Override
									public void onDataLoaded(JSONArray data) {

									}

									@Override
									public void onDataLoaded(JSONObject data) {
										// An empty JSON reply only closes the loading dialog and
										// shows no message.
										if (data.length() == 0) {
											sendMessage(HIDE_LOADING, null);
										} else {
											try {
												mes = data.get("msg")
														.toString();
												String success = data.get(
														"success").toString();
												// The success flag is compared by its string form,
												// so both a boolean true and the string "true" count
												// as success.
												if (success != null
														&& success
																.equals("true")) {
													// Any missing key in "obj" or in its nested
													// "station" makes getString throw JSONException,
													// which the catch below turns into the generic error
													// toast.
													JSONObject objJson = new JSONObject(
															data.get("obj")
																	.toString());

													pileCode = objJson
															.getString("pileCode");
													pileName = objJson
															.getString("pileName");
													pileNameEn = objJson
															.getString("pileNameEn");
													lat = objJson
															.getString("lat");
													lng = objJson
															.getString("lng");
													state = objJson
															.getString("state");
													stateEn = objJson
															.getString("stateEn");
													inVoltage = objJson
															.getString("inVoltage");
													outVoltage = objJson
															.getString("outVoltage");
													outElectricity = objJson
															.getString("outElectricity");
													// Service time and both fees come from the nested
													// station object. The two image paths come from the
													// terminal object itself.
													JSONObject objStation = new JSONObject(
															objJson.get(
																	"station")
																	.toString());// 充电站信息
													serviceTime = objStation
															.getString("serviceTime");
													powerFare = objStation
															.getString("powerFare");
													serviceFee = objStation
															.getString("serviceFee");
													bimgPatch = objJson
															.getString("bimgPatch");
													simgPatch = objJson
															.getString("simgPatch");

													// Posting SHOWS_SUCCESS leads handleMessage to call
													// showDevicesInfo, which reads the fields set just
													// above.
													Message message = new Message();
													message.what = SHOWS_SUCCESS;
													dataHandler
															.sendMessage(message);
												} else {
													mes = "查询出错";
													Message message = new Message();
													message.what = SHOWS_MESSAGE;
													dataHandler
															.sendMessage(message);
												}
											} catch (JSONException e) {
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
										// The error text from RpcUtils becomes the toast text
										// through mes.
										mes = err;
										Message message = new Message();
										message.what = SHOWS_MESSAGE;
										dataHandler.sendMessage(message);
									}
								});
						rpcGetJson.getJson(appContext, params,
								"getPilesByCode.tdt", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(InputChargerActivity.this, "请输入终端号",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 历史数据listView初始化
		hdevices_listview = (ListView) findViewById(R.id.hdevices_listview);
		if (listMyStopInfos == null) {
			listMyStopInfos = new ArrayList<String>();
		}
		// This list always starts empty in onCreate, because history from earlier runs is loaded
		// into the adapter by loadHistoryStop and not into this list.
		listMyStopInfos.clear();
		// 创建历史数据文件夹
		UIHelper.createFileTxt(strUrl);

		// The footer is a clickable row under the history that clears it. It is hidden whenever
		// there is no history to show.
		stopFooterView = LayoutInflater.from(this).inflate(
				R.layout.search_footer, null);
		
		 historyListViewAdapter = new HistoryListViewAdapter(
				this, listMyStopInfos);
		hdevices_listview.setAdapter(historyListViewAdapter);
		hdevices_listview.addFooterView(stopFooterView);
		hdevices_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the row position and is used directly as the index into the adapter's
				// searchStopsList.
				String strNum = historyListViewAdapter.searchStopsList.get(arg2);
				// This listener has no else branch, so an empty history entry does nothing, unlike
				// the search icon, which shows a toast.
				if (strNum != null && !strNum.equals("")) {
					sendMessage(SHOW_LOADING, loadInfoString);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// This repeats the search-box lookup with the tapped history code, which is put
					// in the search box so that it is the code recorded in history on return.
					myDevicesNum.setText(strNum);
					params.add(new BasicNameValuePair("code", strNum));
					try {
						RpcUtils rpcGetJson = new RpcUtils(
								new RpcUtils.OnHttpResultListener() {

									@Override
									public void onDataLoaded(JSONArray data) {

									}

									@Override
									public void onDataLoaded(JSONObject data) {
										if (data.length() == 0) {
											sendMessage(HIDE_LOADING, null);
										} else {
											try {
												mes = data.get("msg")
														.toString();
												String success = data.get(
														"success").toString();
												if (success != null
														&& success
																.equals("true")) {
													JSONObject objJson = new JSONObject(
															data.get("obj")
																	.toString());

													pileCode = objJson
															.getString("pileCode");
													pileName = objJson
															.getString("pileName");
													pileNameEn = objJson
															.getString("pileNameEn");
													lat = objJson
															.getString("lat");
													lng = objJson
															.getString("lng");
													state = objJson
															.getString("state");
													stateEn = objJson
															.getString("stateEn");
													inVoltage = objJson
															.getString("inVoltage");
													outVoltage = objJson
															.getString("outVoltage");
													outElectricity = objJson
															.getString("outElectricity");
													JSONObject objStation = new JSONObject(
															objJson.get(
																	"station")
																	.toString());// 充电站信息
													serviceTime = objStation
															.getString("serviceTime");
													powerFare = objStation
															.getString("powerFare");
													serviceFee = objStation
															.getString("serviceFee");
													bimgPatch = objJson
															.getString("bimgPatch");
													simgPatch = objJson
															.getString("simgPatch");

													Message message = new Message();
													message.what = SHOWS_SUCCESS;
													dataHandler
															.sendMessage(message);
												} else {
													mes = "查询出错";
													Message message = new Message();
													message.what = SHOWS_MESSAGE;
													dataHandler
															.sendMessage(message);
												}
											} catch (JSONException e) {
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
										mes = err;
										Message message = new Message();
										message.what = SHOWS_MESSAGE;
										dataHandler.sendMessage(message);
									}
								});
						rpcGetJson.getJson(appContext, params,
								"getPilesByCode.tdt", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		stopFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After showMyStopHistory, searchStopsList and listMyStopInfos are the same
				// object, so this clear empties the session list too.
				historyListViewAdapter.searchStopsList
						.clear();
				historyListViewAdapter.notifyDataSetChanged();
				stopFooterView.setVisibility(View.GONE);
				// 删除文件
				UIHelper.deleteFile(strUrl,
						"myChargeHistory.txt");
			}
		});
		// 加载历史数据
		 loadHistoryStop();
		// This must run last, because it may call performClick on the search icon, which needs
		// myDevicesNum, the listeners and the adapter to be set up already.
		getDataFrom();
	}
	/**
	 * 加载历史数据
	 */
	private void loadHistoryStop() {
		// The file text is split into records on the full-width semicolon, and each record keeps
		// only its part before "#". For example, "A1#x；B2#y" gives A1 and B2, and a record with no
		// "#" is kept whole.
		List<String> myStopInfoList = new ArrayList<String>();

		strDataString = UIHelper.readLineHistoryFile(strUrl,
				"myChargeHistory.txt");

		if (strDataString != null && !strDataString.equals("")) {
			String[] data = strDataString.split("；");// 如果有多条历史记录
			if (data.length > 0) {
				for (int i = 0; i < data.length; i++) {
					String name = data[i].split("#")[0];
					myStopInfoList.add(name);
				}
			}
			// The parsed codes pass through UIHelper.removeDuplicateWithOrder before they replace
			// the adapter's list. The adapter is then set again so the ListView redraws from that
			// list.
			myStopInfoList = UIHelper
					.removeDuplicateWithOrder(myStopInfoList);
			historyListViewAdapter.searchStopsList = myStopInfoList;
			historyListViewAdapter.notifyDataSetChanged();
			hdevices_listview.setAdapter(historyListViewAdapter);
		} else {
			// With no saved history, only the clear footer is hidden. The adapter keeps the empty
			// list it was built with.
			stopFooterView.setVisibility(View.GONE);
		}
	}

	/**
	 * 搜索内容插入历史记录
	 * 
	 * @param code
	 */
	private void showMyStopHistory(String code) {
		// The list passes through removeDuplicateWithOrder before the new code is appended. The
		// resulting list is passed to UIHelper.createStopHistoryFile under the same file name that
		// loadHistoryStop reads.
		listMyStopInfos = UIHelper
				.removeDuplicateWithOrder(listMyStopInfos);
		listMyStopInfos.add(code);
		// 创建文件
		UIHelper.createStopHistoryFile(listMyStopInfos, strUrl,
				"myChargeHistory.txt");
		// The adapter now shares this list object, so a later footer clear also empties
		// listMyStopInfos.
		historyListViewAdapter.searchStopsList = listMyStopInfos;
		historyListViewAdapter.notifyDataSetChanged();
		hdevices_listview.setAdapter(historyListViewAdapter);
	}

	/**
	 * Uses obtainMessage so the message is bound to dataHandler. label is attached only when
	 * non-null, and SHOW_LOADING relies on it being present.
	 */
	private void sendMessage(int type, String label) {
		Message msg = dataHandler.obtainMessage();
		msg.what = type;
		if (label != null)
			msg.obj = label;
		dataHandler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SHOWS_MESSAGE:
			// HIDE_LOADING is posted as a new message, so the dialog closes after this toast is
			// queued, not before.
			sendMessage(HIDE_LOADING, null);
			Toast.makeText(InputChargerActivity.this, mes,
					Toast.LENGTH_SHORT).show();
			break;
		// The dialog is created only when none is showing, so repeated SHOW_LOADING messages do
		// not stack dialogs. msg.obj must be non-null here, since it is used as the dialog text.
		case SHOW_LOADING:
			if (showLoadingDialog == null)
				showLoadingDialog = UIHelper.showLoadingDialog(
						InputChargerActivity.this, msg.obj.toString(),
						false);
			break;
		case HIDE_LOADING:
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
				// Clearing the reference lets the next SHOW_LOADING create a new dialog.
				showLoadingDialog = null;
			}
			break;
		case SHOWS_SUCCESS:
			showDevicesInfo();// 跳转相关界面
			break;

		default:
			break;
		}
		// Returning false lets the Handler go on to its own handleMessage, which a plain Handler
		// leaves empty.
		return false;
	}
	
	private void showDevicesInfo() {
		// Each reply field is passed to the detail screen under the same name as its JSON key,
		// plus language from the launching intent.
		Intent in = new Intent(InputChargerActivity.this,
				DevicesChargerActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("pileCode", pileCode);
		mBundle.putString("pileName", pileName);
		mBundle.putString("pileNameEn", pileNameEn);
		mBundle.putString("lat", lat);
		mBundle.putString("lng", lng);
		mBundle.putString("state", state);
		mBundle.putString("stateEn", stateEn);
		mBundle.putString("inVoltage", inVoltage);
		mBundle.putString("outVoltage", outVoltage);
		mBundle.putString("outElectricity", outElectricity);
		mBundle.putString("serviceTime", serviceTime);
		mBundle.putString("powerFare", powerFare);
		mBundle.putString("serviceFee", serviceFee);
		mBundle.putString("bimgPatch", bimgPatch);
		mBundle.putString("simgPatch", simgPatch);
		mBundle.putString("language", language);
		in.putExtras(mBundle);
		// The detail screen is started for a result, so its return goes to onActivityResult with
		// DEVICES_RESULT.
		InputChargerActivity.this.startActivityForResult(in, DEVICES_RESULT);
	}
	// 处理终端详情界面返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DEVICES_RESULT:
			// A code is recorded only when the detail screen returns a non-null intent. A plain
			// back press that sets no result data leaves history unchanged.
			if (data != null) {
				sendMessage(HIDE_LOADING, null);
				// The history entry is taken from the search box text, not from pileCode in the
				// reply. A history tap writes its code into the box first, so it is recorded the
				// same way.
				String strResultString = myDevicesNum.getText().toString();
				stopFooterView.setVisibility(View.VISIBLE);
				if (strResultString != null && !strResultString.equals("")) {
					showMyStopHistory(strResultString);// 历史记录添加到list
				}
			}
			break;
		}
	}
	// 获取相关数据
	private void getDataFrom() {
		// Extras are optional: without them, language stays null and no automatic search runs.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			language = bundle.getString("language");
			// 扫描得到的终端号，按输入的终端号查询
			if (bundle.getString("code") != null) {
				myDevicesNum.setText(bundle.getString("code"));
				// performClick runs the search icon's listener at once, so a scanned code is
				// looked up exactly as if it had been typed and the icon tapped.
				searchchargerview.performClick();
			}
		}
	}
	
}
