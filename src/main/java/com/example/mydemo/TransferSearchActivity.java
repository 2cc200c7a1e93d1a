/*
 * Lets the user pick a start and a destination, requests a driving route between them and opens a
 * result screen with the route. Start and end come from picker screens through onActivityResult,
 * or from the launching intent through getDataFrom. The search button turns the stored coordinate
 * strings into GeoPoints and starts a TDrivingRoute whose callback, onDrivingResult, fills three
 * parallel lists. Dialogs, toasts and the jump to the result screen are posted through dataHandler
 * and run in handleMessage. A back press or the back icon asks whether to return to the main
 * screen, and the answer is passed back as the activity result.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mydemo.common.UIHelper;
import com.example.mydemo.utils.StringUtils;
import com.example.mytjcharger.R;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.TDrivingRoute;
import com.tianditu.android.maps.TDrivingRouteResult;

import java.util.ArrayList;

//起点和终点的选择，并执行路线规划
public class TransferSearchActivity extends Activity implements Handler.Callback,
		TDrivingRoute.OnDrivingResultListener {

	/**
	 * Handler message codes read in handleMessage; they are separate from the request codes below,
	 * which go to startActivityForResult.
	 */
	private static final int HIDE_LOADING = 3;
	private static final int SHOWS_MESSAGE = 5;
	private static final int SHOW_LOADING = 2;
	private static final int SHOW_GUIHUA = 4;
	private static final int GUIHUA_RESULT = 6;
	/**
	 * Request codes for the two picker screens; GUIHUA_RESULT is the request code for the result
	 * screen.
	 */
	private static final int MY_LOCATION_CAR_TEXT = 0;
	private static final int END_LOCATION_BUS_TEXT = 1;

	private EditText mylocationbusText, destinationbusText;
	private Button bus_transfer_search;
	/**
	 * "lat,lon" in degrees, from the start picker; when set it takes priority over myPoint.
	 */
	private String myCoordinateCar;
	/**
	 * "lat,lon" in degrees, from the destination picker; when set it takes priority over comPoint.
	 */
	private String myCoordinateEndCar;
	private Intent intent;
	private Bundle bundle;
	private ImageButton mybackview;
	
	private String comName;
	private String comNameEn;
	/**
	 * "#"-separated latitude and longitude from the launching intent, scaled by 1E6 before use.
	 */
	private String comPoint;
	/**
	 * "#"-separated latitude and longitude from the launching intent, passed to GeoPoint without
	 * scaling.
	 */
	private String myPoint;

	/**
	 * Passed to startRoute as the extra points list; nothing in this class adds to it, so it stays
	 * empty.
	 */
	private ArrayList<GeoPoint> mPoints = new ArrayList<GeoPoint>();

	/**
	 * Created while the activity is built, so messages are handled on the UI thread that owns the
	 * views and dialogs.
	 */
	final Handler dataHandler = new Handler(this);

	private ProgressDialog showLoadingDialog;

	/**
	 * Filled by onDrivingResult and sent to the result screen; longitudeData and latitudeData hold
	 * E6 integers as strings.
	 */
	private ArrayList<String> guihuaArrayList;
	private ArrayList<String> longitudeData;
	private ArrayList<String> latitudeData;
	/**
	 * Chinese defaults; getDataFrom replaces them with English text when the language extra is
	 * "en".
	 */
	private String loadString = "正在加载，请稍后......";
	private String title_content = "是否返回主界面？";
	private String yes_msg = "是";
	private String no_msg = "否";
	private String title_msg = "提示";
	private String language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bundle = new Bundle();
		intent = getIntent();

		setContentView(R.layout.transfer_search_layout);

		// The fields are still null on a fresh instance, so these checks create each list once and
		// the clear calls leave it empty.
		if (guihuaArrayList == null) {
			guihuaArrayList = new ArrayList<String>();
		}
		guihuaArrayList.clear();
		if (longitudeData == null) {
			longitudeData = new ArrayList<String>();
		}
		longitudeData.clear();
		if (latitudeData == null) {
			latitudeData = new ArrayList<String>();
		}
		latitudeData.clear();

		mybackview = (ImageButton) findViewById(R.id.mybackview);
		mybackview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showMessage();
			}
		});

		/**
		 * 我的位置
		 */
		mylocationbusText = (EditText) findViewById(R.id.mylocationbusText);
		// The field cannot take focus or show a cursor, so a tap only opens the picker, and its
		// text changes only through onActivityResult.
		mylocationbusText.setCursorVisible(false);
		mylocationbusText.setFocusable(false);
		mylocationbusText.setFocusableInTouchMode(false);
		mylocationbusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strMyLocation = mylocationbusText.getText().toString();
				Intent intent = new Intent(TransferSearchActivity.this,
						MyLocationActivity.class);
				Bundle mBundle = new Bundle();
				// An empty field still sends the key, with an empty value.
				if (strMyLocation != null && !strMyLocation.equals("")) {
					mBundle.putString("mylocationText", strMyLocation);
				} else {
					mBundle.putString("mylocationText", "");
				}
				intent.putExtras(mBundle);
				startActivityForResult(intent, MY_LOCATION_CAR_TEXT);
			}
		});

		/**
		 * 目的地位置
		 */
		destinationbusText = (EditText) findViewById(R.id.destinationbusText);
		destinationbusText.setCursorVisible(false);
		destinationbusText.setFocusable(false);
		destinationbusText.setFocusableInTouchMode(false);
		destinationbusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TransferSearchActivity.this,
						EndLocationActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("destinationText", destinationbusText
						.getText().toString());
				// language is null unless the launching intent had extras.
				mBundle.putString("language", language);
				intent.putExtras(mBundle);
				startActivityForResult(intent, END_LOCATION_BUS_TEXT);
			}
		});

		/**
		 * 查询按钮
		 */
		bus_transfer_search = (Button) findViewById(R.id.bus_transfer_search);
		bus_transfer_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GeoPoint pointStart = null;
				GeoPoint pointEnd = null;
				// The loading dialog is posted first; it is hidden later by SHOWS_MESSAGE, by a
				// failed route or by showGuiHuaPlan.
				sendMessage(SHOW_LOADING, loadString);
				if (myCoordinateCar != null && !myCoordinateCar.equals("")) {// 起点
					// The first field is read as latitude, so "39.1,117.2" gives latitude 39100000
					// and longitude 117200000, and the longitude is passed to GeoPoint first.
					String[] arrCoordinate = myCoordinateCar.split(",");
					Double latitudeStart = StringUtils
							.toDouble(arrCoordinate[0]) * 1E6;
					Double longitudeStart = StringUtils
							.toDouble(arrCoordinate[1]) * 1E6;
					pointStart = new GeoPoint(longitudeStart.intValue(),
							latitudeStart.intValue());
				} else if (myPoint != null && !myPoint.equals("")) {
					// This branch does not multiply by 1E6, unlike the other three conversions.
					String[] arrCoordinate = myPoint.split("#");
					Double latitudeStart = StringUtils
							.toDouble(arrCoordinate[0]);
					Double longitudeStart = StringUtils
							.toDouble(arrCoordinate[1]);
					pointStart = new GeoPoint(longitudeStart.intValue(),
							latitudeStart.intValue());
				} else {
					sendMessage(SHOWS_MESSAGE, "无法定位，请重新选择我的位置");
				}
				if (myCoordinateEndCar != null && !myCoordinateEndCar.equals("")) {// 终点
					String[] arrStrings = myCoordinateEndCar.split(",");
					Double latitudeEnd = StringUtils.toDouble(arrStrings[0]) * 1E6;
					Double longitudeEnd = StringUtils.toDouble(arrStrings[1]) * 1E6;
					pointEnd = new GeoPoint(longitudeEnd.intValue(),
							latitudeEnd.intValue());
				} else if (comPoint != null && !comPoint.equals("")) {
					String[] arrStrings = comPoint.split("#");
					Double latitudeEnd = StringUtils.toDouble(arrStrings[0]) * 1E6;
					Double longitudeEnd = StringUtils.toDouble(arrStrings[1]) * 1E6;
					pointEnd = new GeoPoint(longitudeEnd.intValue(),
							latitudeEnd.intValue());
				} else {
					sendMessage(SHOWS_MESSAGE, "无法定位，请重新选择终点");
				}
				// If either point is missing, a second toast follows any message posted above, and
				// no route is requested.
				if (pointStart == null || pointEnd == null) {
					sendMessage(SHOWS_MESSAGE, "没有结果");
				} else {
					// driving route
					TDrivingRoute mDrivingRoute = new TDrivingRoute(
							TransferSearchActivity.this);
					// The result arrives in onDrivingResult, as this activity is the listener
					// passed to the constructor.
					mDrivingRoute.startRoute(pointStart, pointEnd, mPoints, 0);
				}
			}
		});

		// Called after findViewById, because it writes the destination name into
		// destinationbusText.
		getDataFrom();

	}

	public void getDataFrom() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			language = extras.getString("language");
			// The English branch also swaps the loading and dialog texts used by later messages.
			if (language.equals("en")) {
				comNameEn = extras.getString("comNameEn");
				destinationbusText.setText(comNameEn);
				loadString = "loading, please wait…";
				title_content = "Return to main interface";
				yes_msg = "yes";
				no_msg = "no";
				title_msg = "Notice";
			} else {
				comName = extras.getString("comName");
				destinationbusText.setText(comName);
			}
			// Read in both languages; the search button uses them only when the pickers have not
			// supplied coordinates.
			comPoint = extras.getString("comPoint");
			myPoint = extras.getString("myPoint");
		}
	}

	/**
	 * 处理起点、终点选择及规划结果页面的返回
	 * 
	 * @param requestCode
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case MY_LOCATION_CAR_TEXT:
			if (intent != null) {
				// Name and coordinates are updated only when the picker returned a name, so a
				// canceled picker keeps the earlier choice.
				String strMyLocationStop = intent.getStringExtra("myStopList");
				if (strMyLocationStop != null) {
					mylocationbusText.setText(intent
							.getStringExtra("myStopList"));
					myCoordinateCar = intent.getStringExtra("myCoordinate");
				}
			}
			break;

		case END_LOCATION_BUS_TEXT:
			if (intent != null) {
				String strMyLocationStop = intent
						.getStringExtra("myStopEndList");
				if (strMyLocationStop != null) {
					destinationbusText.setText(intent
							.getStringExtra("myStopEndList"));
					myCoordinateEndCar = intent.getStringExtra("myCoordinateEnd");
				}
			}
			break;
		// When the result screen reports a return to the main screen, the same flag is passed to
		// this activity's caller and the activity closes.
		case GUIHUA_RESULT:
			if (intent != null) {
				String isMain = intent.getStringExtra("isMainActivity");
				if (isMain != null) {
					bundle.putString("isMainActivity", "true");
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		}
	}

	/**
	 * Posting rather than acting directly keeps every dialog and toast change on the handler's
	 * thread, in the order the messages are sent.
	 */
	private void sendMessage(int what, String s) {
		Message msg = dataHandler.obtainMessage();
		msg.what = what;
		if (s != null) {
			msg.obj = s;
		}
		dataHandler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_LOADING:
			// A second SHOW_LOADING message while the dialog is showing is ignored, so only one
			// dialog is ever tracked and dismissed.
			if (showLoadingDialog == null) {
				showLoadingDialog = UIHelper.showLoadingDialog(
						TransferSearchActivity.this, msg.obj.toString(), false);
			}
			break;
		case HIDE_LOADING:
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
				showLoadingDialog = null;
			}
			break;
		case SHOW_GUIHUA:
			showGuiHuaPlan();
			break;
		case SHOWS_MESSAGE:
			// Hiding is queued, so the toast is shown before the loading dialog is dismissed.
			sendMessage(HIDE_LOADING, null);
			// Each message carries its own text.
			Toast.makeText(TransferSearchActivity.this, msg.obj.toString(),
					Toast.LENGTH_SHORT).show();
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	/*
	 * 规划结果
	 */
	@Override
	public void onDrivingResult(TDrivingRouteResult result, int errCode) {

		// errCode 0 counts as success; any other value shows an error and hides the loading
		// dialog.
		if (errCode == 0) {
			int size = result.getSegmentCount();
			// Clearing first keeps a second search from appending to the previous route.
			guihuaArrayList.clear();
			longitudeData.clear();
			latitudeData.clear();
			for (int i = 0; i < size; i++) {
				guihuaArrayList.add(result.getSegDescription(i));
			}
			ArrayList<GeoPoint> points = result.getShapePoints();

			// longitudeData and latitudeData are filled in step, so index j in both lists
			// describes the same shape point.
			for (int j = 0; j < points.size(); j++) {
				GeoPoint geoPoint = points.get(j);
				longitudeData
						.add(String.valueOf(geoPoint.getLongitudeE6()));
				latitudeData
						.add(String.valueOf(geoPoint.getLatitudeE6()));

			}
			// Opening the result screen is posted rather than called here, so it runs from
			// handleMessage.
			sendMessage(SHOW_GUIHUA, null);

		} else {
			Toast.makeText(TransferSearchActivity.this, "规划出错！",
					Toast.LENGTH_SHORT).show();
			sendMessage(HIDE_LOADING, null);
		}

	}

	/**
	 * 调转到规划结果页面
	 */
	public void showGuiHuaPlan() {
		// The hide message is queued and handled after this method returns.
		sendMessage(HIDE_LOADING, null);
		String locationString = mylocationbusText.getText().toString();
		Intent intent = new Intent(TransferSearchActivity.this,
				ShowGuiHuaPlanActivity.class);
		Bundle mBundle = new Bundle();
		// An empty start field means the route began from myPoint, so a default label in the
		// current language is sent.
		if(language.equals("en")){
			if (locationString != null && locationString.equals("")) {
				locationString = "My position";
			}
		}else{
			if (locationString != null && locationString.equals("")) {
				locationString = "我的位置";
			}
		}
		mBundle.putString("language", language);
		mBundle.putString("starting", locationString);
		mBundle.putString("destination",
				destinationbusText.getText().toString());
		// The three lists are the same objects kept in this activity's fields.
		mBundle.putStringArrayList("guihuaArrayList", guihuaArrayList);
		mBundle.putStringArrayList("longitudeData", longitudeData);
		mBundle.putStringArrayList("latitudeData", latitudeData);
		intent.putExtras(mBundle);
		startActivityForResult(intent, GUIHUA_RESULT);
	}

	/**
	 * "Yes" returns isMainActivity "true" to the caller and finishes, while "no" finishes with no
	 * result set. The back icon in the custom title only closes the dialog.
	 */
	private void showMessage() {
		final AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
		mAlertDialog.setMessage(title_content);
		mAlertDialog.setPositiveButton(yes_msg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						bundle.putString("isMainActivity", "true");
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
		mAlertDialog.setNegativeButton(no_msg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});

		// 头布局区域
		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		View topShowview = LayoutInflater.from(this).inflate(
				R.layout.message_view_title, null);
		// The title view is 80 pixels high and fills the width.
		topLayout.addView(topShowview,
				LinearLayout.LayoutParams.MATCH_PARENT, 80);
		TextView textTitle = (TextView) topShowview
				.findViewById(R.id.text_title);
		textTitle.setText(title_msg);
		mAlertDialog.setCustomTitle(topLayout);
		// The dialog is created before the icon listener is set, since the listener needs adl to
		// cancel it.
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
		// Only the first event of a held back key opens the dialog; repeated events go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			showMessage();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
