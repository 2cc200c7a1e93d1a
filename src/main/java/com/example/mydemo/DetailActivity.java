/*
 * Shows one charging station's details from the launching intent's extras, in Chinese or in
 * English depending on the "language" extra, and lets the user open a photo screen or load the
 * station's piles. Tapping the charger icon clears four index-aligned lists and sends a
 * findPilesList.tdt request through RpcUtils. The reply callbacks never touch views: they set
 * shared fields such as mes and the lists, then post a message to dataHandler. handleMessage then
 * shows or hides the loading dialog, shows a toast, or calls showList to start ChargerActivity.
 * Results from the child screens and the back-confirmation dialog decide whether this screen
 * finishes and what result it returns.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mydemo.app.AppContext;
import com.example.mydemo.common.UIHelper;
import com.example.mydemo.rpc.RpcUtils;
import com.example.mydemo.view.HorizontalListView;
import com.example.mytjcharger.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Station detail screen. Fills its views from the launching intent's extras, fetches the station's
 * pile list on demand and opens ChargerActivity with it. Any route back to the main screen
 * finishes with RESULT_OK and "isMainActivity" set to "true".
 */
public class DetailActivity extends Activity implements Handler.Callback {
	/**
	 * Request code for DetailPhotoActivity. It shares the value 0 with SHOWS_MESSAGE, but request
	 * codes only reach onActivityResult and message codes only reach handleMessage, so the two
	 * never meet.
	 */
	private static final int DETAIL_PHOTO_RESULT = 0;
	private TextView detail_name, detail_address, my_commpany, my_photo,
			q_num, s_num,edit_station_type;
	private TextView charger_sum;
	private ImageView chargerview, photoview, mybackview, pic_view;
	/**
	 * Text shown by SHOWS_MESSAGE. The network callbacks write it before posting the message, and
	 * handleMessage reads it only when the message runs, so the last write wins.
	 */
	private String mes;
	private String mesEn;
	private String success;
	private AppContext appContext;
	/**
	 * The four lists below gain one entry each per pile, in reply order, so index i in every list
	 * refers to the same pile.
	 */
	public ArrayList<String> searchDataList;
	public ArrayList<String> searchDataListEn;
	public ArrayList<String> searchPointList;
	public ArrayList<String> searchStationIdList;
	private static final int HIDE_LOADING = 1;
	private static final int SHOWS_MESSAGE = 0;
	private HorizontalListView hListView;
	/**
	 * A Handler built during field initialization binds to the looper of the thread that
	 * constructs the activity, which is the main thread. handleMessage can therefore touch views,
	 * whatever thread posts to it.
	 */
	public Handler dataHandler = new Handler(this);
	private static final int SHOW_LOADING = 2;
	private static final int SHOWS_LIST = 3;
	/**
	 * Used only as the request code for ChargerActivity, never as a handler message.
	 */
	private static final int SHOW_RESULT_LIST = 4;
	private String totalSize = "";
	private String currentPage = "";
	/**
	 * Holds the launch intent, which is later returned as the result. bundle gathers the
	 * "isMainActivity" flag that is added to it.
	 */
	private Intent intent;
	private Bundle bundle;
	private String language;
	private String comName, comNameEn, address, addressEn, allCount, fastCount,
			slowCount, operator, operatorEn, phone, stationNextId;
	public ProgressDialog showLoadingDialog;
	/**
	 * These UI strings default to Chinese, and getDataFrom replaces them when the language is
	 * "en". The loading dialog and showMessage read them at click time, so they already see the
	 * switched values.
	 */
	private String loadInfoString = "正在加载，请稍后......";
	private String title_content = "是否返回主界面？";
	private String yes_msg = "是";
	private String no_msg = "否";
	private String title_msg = "提示";
	private LinearLayout type_layout, commpany_layout, photo_layout, q_layout,
			s_layout, sum_layout;
	/**
	 * The station's own image paths from the extras, forwarded unchanged to DetailPhotoActivity.
	 */
	private String bimgPatch;
	private String simgPatch;
	private String stationType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bundle = new Bundle();
		intent = getIntent();
		appContext = (AppContext) getApplicationContext();
		setContentView(R.layout.mydetail);
		detail_name = (TextView) findViewById(R.id.mydetail_name);
		detail_address = (TextView) findViewById(R.id.detail_address);
		my_commpany = (TextView) findViewById(R.id.my_commpany);
		q_num = (TextView) findViewById(R.id.q_num);
		s_num = (TextView) findViewById(R.id.s_num);
		edit_station_type = (TextView) findViewById(R.id.edit_station_type);
		my_photo = (TextView) findViewById(R.id.my_photo);
		type_layout = (LinearLayout) findViewById(R.id.type_layout);
		commpany_layout = (LinearLayout) findViewById(R.id.commpany_layout);
		photo_layout = (LinearLayout) findViewById(R.id.photo_layout);
		q_layout = (LinearLayout) findViewById(R.id.q_layout);
		s_layout = (LinearLayout) findViewById(R.id.s_layout);
		sum_layout = (LinearLayout) findViewById(R.id.sum_layout);
		charger_sum = (TextView) findViewById(R.id.charger_num);
		mybackview = (ImageView) findViewById(R.id.mybackview);
		mybackview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessage();
			}
		});
		chargerview = (ImageView) findViewById(R.id.chargerview);
		chargerview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The lists are created lazily and cleared on every tap, so a second request
				// replaces the earlier results instead of appending to them.
				if (searchDataList == null) {
					searchDataList = new ArrayList<String>();
				}
				searchDataList.clear();
				if (searchDataListEn == null) {
					searchDataListEn = new ArrayList<String>();
				}
				searchDataListEn.clear();
				if (searchPointList == null) {
					searchPointList = new ArrayList<String>();
				}
				searchPointList.clear();
				if (searchStationIdList == null) {
					searchStationIdList = new ArrayList<String>();
				}
				searchStationIdList.clear();
				sendMessage(SHOW_LOADING, loadInfoString);
				List<NameValuePair> params = new ArrayList<NameValuePair>();// 参数
				params.add(new BasicNameValuePair("stationId", stationNextId));
				// Only page 1 is requested. The reply's totalSize is passed on to ChargerActivity.
				params.add(new BasicNameValuePair("page", "1"));
				try {
					new RpcUtils(new RpcUtils.OnHttpResultListener() {
						@Override
						public void onDataLoaded(JSONArray data) {
							
						}

						@Override
						public void onDataLoaded(JSONObject data) {
							// An empty reply object only hides the loading dialog: there is no
							// toast and no navigation.
							if (data.length() == 0) {
								sendMessage(HIDE_LOADING, null);
							} else {
								try {
									mes = data.get("msg").toString();
									mesEn = data.get("msgEn").toString();
									success = data.get("success").toString();
									// Only the text "true" counts as success. A JSON boolean true
									// also passes, because toString gives "true".
									if (success != null
											&& success.equals("true")) {
										// "obj" and "pilesList" are turned into text and parsed
										// again, so this works whether the server nests them as
										// objects or sends them as JSON-encoded strings.
										JSONObject jsonObject = new JSONObject(
												data.get("obj").toString());
										currentPage = jsonObject.get(
												"currentPage").toString();
										totalSize = jsonObject.get(
												"totalSize").toString();
										JSONArray jsonArray = new JSONArray(
												jsonObject.get("pilesList")
														.toString());
										// A missing key in any pile throws JSONException, which
										// ends the loop and leads to the catch below. The lists
										// may then hold the piles parsed so far, but SHOWS_LIST is
										// not posted.
										for (int i = 0; i < jsonArray
												.length(); i++) {
											String jsonString = jsonArray
													.get(i).toString();
											JSONObject objJson = new JSONObject(
													jsonString);
											String companyName = objJson
													.getString("pileName");
											String companyNameEn = objJson
													.getString("pileNameEn");
											String companyLat = objJson
													.getString("lat");
											String companyLon = objJson
													.getString("lng");

											String pileId = objJson
													.getString("pileId");
											String parkingState = objJson
													.getString("parkingState");
											String parkingStateEn = objJson
													.getString("parkingStateEn");
											String pileType = objJson.getString("pileType");
											String state = objJson
													.getString("state");
											String stateEn = objJson
													.getString("stateEn");
											// These locals hide the fields of the same name, so
											// per-pile paths never overwrite the station photo
											// paths used by pic_view.
											String bimgPatch = objJson
													.getString("bimgPatch");
											String simgPatch = objJson
													.getString("simgPatch");
											String pileCode = objJson
													.getString("pileCode");
											String inVoltage = objJson
													.getString("inVoltage");
											String outVoltage = objJson
													.getString("outVoltage");
											String outElectricity = objJson
													.getString("outElectricity");
											JSONObject objstation = new JSONObject(
													objJson.get("station")
															.toString());
											String serviceTime = objstation
													.getString("serviceTime");
											String powerFare = objstation
													.getString("powerFare");
											String serviceFee = objstation
													.getString("serviceFee");
											
											// Each entry joins 13 fields with commas in a fixed
											// order: name, parkingState, state, pileType,
											// bimgPatch, simgPatch, pileCode, inVoltage,
											// outVoltage, outElectricity, serviceTime, powerFare,
											// serviceFee. For example, name "A1", parkingState
											// "free", state "idle" and pileType "1" begin the
											// entry "A1,free,idle,1,".
											searchDataList
													.add(companyName + ","
															+ parkingState
															+ "," + state
															+ "," + pileType + ","  + bimgPatch + "," + simgPatch + ","  + pileCode + ","  + inVoltage + ","  + outVoltage + ","  + outElectricity + "," + serviceTime + "," + powerFare + "," + serviceFee);
											// Same field order as the Chinese entry; only the
											// first three fields use their En variants.
											searchDataListEn
													.add(companyNameEn
															+ ","
															+ parkingStateEn
															+ "," + stateEn
															+ "," + pileType + "," + bimgPatch + "," + simgPatch + "," + pileCode + ","  + inVoltage + ","  + outVoltage + ","  + outElectricity + "," + serviceTime + "," + powerFare + "," + serviceFee);
											// The point is stored as longitude, then "#", then
											// latitude: lng 117.2 and lat 39.1 give "117.2#39.1".
											searchPointList.add(companyLon
													+ "#" + companyLat);
											searchStationIdList
													.add(pileId);
										}
										// Posted only after every list is complete, so showList on
										// the main thread sees the whole result.
										Message message = new Message();
										message.what = SHOWS_LIST;
										dataHandler.sendMessage(message);
									} else {
										// On failure, English users see the server's msgEn.
										// Everyone else sees a fixed Chinese message instead of
										// the server's msg.
										if (language.equals("en")) {
											mes = mesEn;
										} else {
											mes = "查询出错";
										}
										Message message = new Message();
										message.what = SHOWS_MESSAGE;
										dataHandler.sendMessage(message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A parse error always produces the Chinese message, whatever
									// the language.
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
							// The error text from RpcUtils is shown as it is. Posting
							// SHOWS_MESSAGE also hides the loading dialog.
							mes = err;
							Message message = new Message();
							message.what = SHOWS_MESSAGE;
							dataHandler.sendMessage(message);
						}

					}).getJson(appContext, params, "findPilesList.tdt", "");
				} catch (Exception e) {
					// An exception thrown while starting the request is only printed. The loading
					// dialog posted above is not hidden here.
					e.printStackTrace();
				}
			}
		});
		pic_view = (ImageView) findViewById(R.id.pic_view);
		pic_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This local hides the intent field, so the field keeps the launch intent that is
				// later used as the result.
				Intent intent = new Intent(DetailActivity.this,
						DetailPhotoActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("bimgPatch", bimgPatch);
				mBundle.putString("simgPatch", simgPatch);
				mBundle.putString("language", language);
				intent.putExtras(mBundle);
				startActivityForResult(intent, DETAIL_PHOTO_RESULT);
			}
		});
		// Must run after the findViewById calls above, because it writes text and visibility into
		// those views.
		getDataFrom();
	}

	/**
	 * 获得填充界面的数据
	 */
	private void getDataFrom() {
		// With no extras, nothing is filled in and language stays null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			language = extras.getString("language");
			comName = extras.getString("comName");
			comNameEn = extras.getString("comNameEn");
			address = extras.getString("address");
			addressEn = extras.getString("addressEn");
			allCount = extras.getString("allCount");
			String unknowCount = extras.getString("unknowCount");
			fastCount = extras.getString("fastCount");
			slowCount = extras.getString("slowCount");
			operator = extras.getString("operator");
			operatorEn = extras.getString("operatorEn");
			phone = extras.getString("phone");
			stationNextId = extras.getString("stationNextId");
			bimgPatch = extras.getString("bimgPatch");
			simgPatch = extras.getString("simgPatch");
			stationType = extras.getString("stationType");
			if (language.equals("en")) {
				// A null value or the placeholder "无" hides the whole row instead of showing empty
				// text.
				if (operator != null && !operator.equals("无")) {
					my_commpany.setText("Operator：" + operatorEn);
					commpany_layout.setVisibility(View.VISIBLE);
				} else {
					commpany_layout.setVisibility(View.GONE);
				}
				if (phone != null && !phone.equals("无")) {
					my_photo.setText("Telephone：" + phone);
					photo_layout.setVisibility(View.VISIBLE);
				} else {
					photo_layout.setVisibility(View.GONE);
				}
				if (allCount != null && !allCount.equals("无")) {
					charger_sum.setText("The sum of Charging pile"
							+ allCount);
					sum_layout.setVisibility(View.VISIBLE);
				} else {
					sum_layout.setVisibility(View.GONE);
				}
				if (fastCount != null && !fastCount.equals("无")) {
					// Numbers are shown only when unknowCount is exactly "0". With fastCount "4",
					// unknowCount "0" gives "Quick charging：4", while unknowCount "2" or null
					// gives the cannot-be-determined text. The row stays visible in both cases.
					if(unknowCount != null && unknowCount.equals("0")) {
						q_num.setText("Quick charging：" + fastCount);
					}else {
						q_num.setText("Quantity of quick charging piles can't be determined" );
					}
					q_layout.setVisibility(View.VISIBLE);
				} else {
					q_layout.setVisibility(View.GONE);
				}
				if (fastCount != null && !fastCount.equals("无")) {
					if(unknowCount != null && unknowCount.equals("0")) {
						s_num.setText("Regular charging：" + slowCount);
					}else {
						s_num.setText("Quantity of regular charging piles can't be determined" );
					}
					s_layout.setVisibility(View.VISIBLE);
				} else {
					s_layout.setVisibility(View.GONE);
				}
				detail_name.setText(comNameEn);
				detail_address.setText(addressEn);
				// "1" shows private and "0" shows public. Any other value, including null, leaves
				// the layout's own text in place.
				if (stationType != null && stationType.equals("1")) {
					edit_station_type.setText("Types of sites：Private");
				}else if(stationType != null && stationType.equals("0")) {
					edit_station_type.setText("Types of sites：For public");
				}
				// Switching these strings here changes the later loading dialog and the
				// back-confirmation dialog to English.
				loadInfoString = "loading, please wait…";
				title_content = "Return to main interface";
				yes_msg = "yes";
				no_msg = "no";
				title_msg = "Notice";
			} else {
				if (operator != null && !operator.equals("无")) {
					my_commpany.setText("运营商：" + operator);
					commpany_layout.setVisibility(View.VISIBLE);
				} else {
					commpany_layout.setVisibility(View.GONE);
				}
				if (phone != null && !phone.equals("无")) {
					my_photo.setText("电话：" + phone);
					photo_layout.setVisibility(View.VISIBLE);
				} else {
					photo_layout.setVisibility(View.GONE);
				}
				if (allCount != null && !allCount.equals("无")) {
					charger_sum.setText("充电桩总数：" + allCount + "个");
					sum_layout.setVisibility(View.VISIBLE);
				} else {
					sum_layout.setVisibility(View.GONE);
				}
				if (fastCount != null && !fastCount.equals("无")) {
					if(unknowCount != null && unknowCount.equals("0")) {
						q_num.setText("快充：" + fastCount + "个");
					}else {
						q_num.setText("快充数量无法确定" );
					}
					q_layout.setVisibility(View.VISIBLE);
				} else {
					q_layout.setVisibility(View.GONE);
				}
				if (fastCount != null && !fastCount.equals("无")) {
					if(unknowCount != null && unknowCount.equals("0")) {
						s_num.setText("慢充：" + slowCount + "个");
					}else {
						s_num.setText("慢充数量无法确定" );
					}
					s_layout.setVisibility(View.VISIBLE);
				} else {
					s_layout.setVisibility(View.GONE);
				}

				if (stationType != null && stationType.equals("1")) {
					edit_station_type.setText("站点类型：自用");
				}else if(stationType != null && stationType.equals("0")) {
					edit_station_type.setText("站点类型：公用");
				} 
				detail_name.setText(comName);
				detail_address.setText(address);
			}
		}
	}

	/**
	 * 发送handle处理界面
	 */
	private void sendMessage(int type, String label) {
		// obtainMessage takes a pooled Message that already targets dataHandler. obj stays null
		// when there is no label.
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
		case SHOWS_MESSAGE:
			// Posting HIDE_LOADING instead of dismissing directly puts the dismissal behind any
			// messages already queued.
			sendMessage(HIDE_LOADING, null);
			// mes is read now, at handling time, not when the message was posted.
			Toast.makeText(DetailActivity.this, mes, Toast.LENGTH_SHORT).show();

			break;
		case HIDE_LOADING:
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
				// Clearing the field lets the next SHOW_LOADING create a new dialog.
				showLoadingDialog = null;
			}

			break;

		case SHOW_LOADING:
			// A dialog that is already showing is reused, so repeated taps never stack dialogs.
			// Only a HIDE_LOADING message clears the field again.
			if (showLoadingDialog == null) {
				// msg.obj must be non-null here. sendMessage always passes a label for
				// SHOW_LOADING.
				showLoadingDialog = UIHelper.showLoadingDialog(
						DetailActivity.this, msg.obj.toString(), false);
			}
			break;

		case SHOWS_LIST:
			showList();
			break;

		default:
			break;
		}
		// Returning false also lets the Handler's own handleMessage run, which does nothing in the
		// base class.
		return false;
	}

	/**
	 * 点击列表进入列表查询界面
	 */
	private void showList() {
		Intent intent = new Intent(DetailActivity.this, ChargerActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putStringArrayList("searchDataList", searchDataList);
		mBundle.putStringArrayList("searchDataListEn", searchDataListEn);
		mBundle.putStringArrayList("searchPointList", searchPointList);
		mBundle.putStringArrayList("searchStationIdList", searchStationIdList);
		mBundle.putString("totalSize", totalSize);
		mBundle.putString("stationNextId", stationNextId);
		mBundle.putString("language", language);
		intent.putExtras(mBundle);
		// The result comes back to onActivityResult under SHOW_RESULT_LIST.
		startActivityForResult(intent, SHOW_RESULT_LIST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DETAIL_PHOTO_RESULT:
			// Any non-null "isMainActivity" from the child, even "false", makes this screen finish
			// with the flag "true". With no data or no extra, this screen stays open.
			if(data != null) {
				String isMain =data.getStringExtra("isMainActivity");
				 if(isMain != null) {
					 bundle.putString("isMainActivity","true");
					 intent.putExtras(bundle);
						// The original launch intent is reused as the result, with the flag added.
						setResult(RESULT_OK,intent); 
						DetailActivity.this.finish();
				 }
			}
			break;
		case SHOW_RESULT_LIST:
			// Hides the loading dialog whenever ChargerActivity returns, whatever its result.
			sendMessage(HIDE_LOADING, null);
		if(data != null) {
			String isMain =data.getStringExtra("isMainActivity");
			 if(isMain != null) {
				 bundle.putString("isMainActivity","true");
				 intent.putExtras(bundle);
					setResult(RESULT_OK,intent); 
					DetailActivity.this.finish();
			 }
		}
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press opens the dialog. Auto-repeat events fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showMessage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 弹出显示界面
	 */
	private void showMessage() {
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
		mAlertDialog.setMessage(title_content);
		mAlertDialog.setPositiveButton(yes_msg,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// "Yes" returns RESULT_OK along with the launch intent, carrying the
						// "isMainActivity" flag so the caller can go back to its main screen.
						bundle.putString("isMainActivity", "true");
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						DetailActivity.this.finish();
					}
				});
		mAlertDialog.setNegativeButton(no_msg,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// "No" also finishes the screen but never calls setResult, so the caller
						// gets RESULT_CANCELED and no flag.
						dialog.cancel();
						DetailActivity.this.finish();
					}
				});

		LinearLayout topLayout = new LinearLayout(DetailActivity.this);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		View topShowview = LayoutInflater.from(this).inflate(R.layout.message_view_title, null);
		topLayout.addView(topShowview,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 80);
		TextView textTitle = (TextView) topShowview
				.findViewById(R.id.text_title);
		textTitle.setText(title_msg);
		mAlertDialog.setCustomTitle(topLayout);

		// The dialog is created before the close icon's listener is attached so the listener can
		// refer to it. Cancelling closes only the dialog and leaves this screen open.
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
}
