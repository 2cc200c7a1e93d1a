/*
 * Lists the steps of a planned route, with the start point above the list and the destination in a
 * footer, all taken from intent extras. Tapping a step shows a loading dialog and opens
 * ShowGuiHuaMapActivity with the coordinate lists and the language. The loading dialog is shown
 * and hidden only through messages to dataHandler, which this activity handles as its Callback.
 * When the map screen returns "isMainActivity", this screen returns the same flag and finishes,
 * passing it on to its own caller. The back key and the back button open the same kind of confirm
 * dialog as the map screen.
 */
package com.example.mydemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mydemo.adapter.GuiHuaDetailListViewAdapter;
import com.example.mydemo.common.UIHelper;
import com.example.mytjcharger.R;

import java.util.ArrayList;

public class ShowGuiHuaPlanActivity extends Activity implements Callback{
	private ImageButton myGuiHuaback;
	private ArrayList<String> guihuaArrayList;
	private ArrayList<String> longitudeData;
	private ArrayList<String> latitudeData;
	private ListView myGuiHua_listview;
	private TextView guihua_starting,guihua_destination;
	private View stopFooterView;
	private Intent intent;
	private Bundle bundle;
	private GuiHuaDetailListViewAdapter guiHuaDetailListViewAdapter;
	/**
	 * Created during field initialisation on the UI thread, so it runs on the main looper and
	 * hands each message to handleMessage.
	 */
	final Handler dataHandler = new Handler(this);
	/**
	 * Used both as a message code and as the startActivityForResult request code; it does not
	 * clash with the message codes because they go to different switches.
	 */
	private static final int SHOW_GUIHUA_MAP = 0x000;
	private static final int HIDE_LOADING = 0x001;
	private static final int SHOW_LOADING = 0x002;
	private ProgressDialog showLoadingDialog;
	private String loadInfoString = "正在加载，请稍后......"; 
	private String title_content = "是否返回主界面？"; 
	private String yes_msg = "是";
	private String no_msg = "否";
	private String title_msg = "提示";
	private String language="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bundle = new Bundle();
		intent = this.getIntent();
		this.setContentView(R.layout.show_guihua_plan);
		stopFooterView = LayoutInflater.from(this).inflate(R.layout.end_footer, null);
		guihua_starting = (TextView) findViewById(R.id.guihua_starting);
		// The destination label lives in the footer and is looked up there before the footer is
		// added. getDataFrom needs both labels found first.
		guihua_destination = (TextView) stopFooterView.findViewById(R.id.guihua_destination);
		getDataFrom();
		myGuiHua_listview = (ListView) findViewById(R.id.myGuiHua_listview);
		myGuiHua_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped position is not used; every row opens the map for the whole route.
				sendMessage(SHOW_LOADING,loadInfoString);
				Intent intent = new Intent(ShowGuiHuaPlanActivity.this, ShowGuiHuaMapActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putStringArrayList("longitudeData", longitudeData);
				mBundle.putStringArrayList("latitudeData", latitudeData);
				mBundle.putString("language", language);
				intent.putExtras(mBundle);
				// This request code makes onActivityResult hide the loading dialog.
				startActivityForResult(intent, SHOW_GUIHUA_MAP);
			}
		});
		// The footer is added before setAdapter, which older Android versions require.
		myGuiHua_listview.addFooterView(stopFooterView);
		if(guiHuaDetailListViewAdapter == null){
			// Built from whatever getDataFrom left in guihuaArrayList, which may be the bundle's
			// list or null.
			guiHuaDetailListViewAdapter = new GuiHuaDetailListViewAdapter(this, guihuaArrayList);
		}
		myGuiHua_listview.setAdapter(guiHuaDetailListViewAdapter);
		myGuiHuaback = (ImageButton) findViewById(R.id.myGuiHuaback);
		myGuiHuaback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showMessage();
			}
		});
	}
	/**
	 * Reads the step list, coordinate lists, start and destination labels and language from the
	 * extras. It also switches every user-facing string to English when the language is "en".
	 */
	private void getDataFrom() {
		if(guihuaArrayList == null){
			guihuaArrayList = new ArrayList<String>();
		}
		guihuaArrayList.clear();
		if(longitudeData == null){
			longitudeData = new ArrayList<String>();
		}
		longitudeData.clear();
		if(latitudeData == null){
			latitudeData = new ArrayList<String>();
		}
		latitudeData.clear();
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			language = bundle.getString("language");
			if(language.equals("en")){
				guihua_starting.setText("Starting point："+bundle.getString("starting"));
				guihua_destination.setText("Destination："+bundle.getString("destination"));
				this.loadInfoString = "loading, please wait…"; 
				this.title_content = "Return to main interface"; 
				this.yes_msg = "yes";
				this.no_msg = "no";
				this.title_msg = "Notice";
			}else{
				guihua_starting.setText("起点："+bundle.getString("starting"));
				guihua_destination.setText("终点："+bundle.getString("destination"));
			}
			guihuaArrayList = bundle.getStringArrayList("guihuaArrayList");
			longitudeData = bundle.getStringArrayList("longitudeData");
			latitudeData = bundle.getStringArrayList("latitudeData");
		}
	}
	/**
	 * obj is set only for a non-null label; a SHOW_LOADING message needs one, because
	 * handleMessage calls msg.obj.toString().
	 */
	private void sendMessage(int type,String label){
		Message obtainMessage = dataHandler.obtainMessage();
		obtainMessage.what = type;
		if(label != null){
			obtainMessage.obj = label;
		}
		dataHandler.sendMessage(obtainMessage);
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case HIDE_LOADING:
			if(showLoadingDialog != null){
				showLoadingDialog.dismiss();
				showLoadingDialog =null;
			}
			break;
		case SHOW_LOADING:
			// The null check makes repeated taps show a single loading dialog.
			if(showLoadingDialog == null){
				showLoadingDialog = UIHelper.showLoadingDialog(this,msg.obj.toString(), false);
			}
			break;
		default:
			break;
		}
		// Returning false also lets the Handler's own handleMessage run.
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SHOW_GUIHUA_MAP:
			// The loading dialog is hidden for any result, including when the map screen is closed
			// with "no".
			sendMessage(HIDE_LOADING,null);
			if(data != null){
				String isMainActivity = data.getStringExtra("isMainActivity");
				// Only the flag's presence is checked, not its value.
				if(isMainActivity != null){
					bundle.putString("isMainActivity", "true");
					intent.putExtras(bundle);
					setResult(RESULT_OK,intent);
					finish();
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Same dialog as on the map screen. "yes" returns the "isMainActivity" flag, and "no" finishes
	 * without setting a result.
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
		topLayout.addView(topShowview, LayoutParams.FILL_PARENT, 80);
		TextView textTitle = (TextView) topShowview.findViewById(R.id.text_title);
		textTitle.setText(title_msg);
		mAlertDialog.setCustomTitle(topLayout);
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
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showMessage();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
