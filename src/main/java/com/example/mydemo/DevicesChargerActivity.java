/*
 * Shows one charging pile's details taken from intent extras and lets the user open its photos or
 * go to payment. getDataFrom fills each labelled row in English or Chinese according to the
 * language extra, and hides rows whose value is missing or "无". UI actions post Messages to
 * dataHandler, which this activity handles itself as its Callback. Toast text travels through the
 * shared mes field rather than the message. Leaving by the back arrow, back key or a returned
 * payment result sends RESULT_OK back to the caller.
 */
package com.example.mydemo;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mydemo.app.AppContext;
import com.example.mydemo.common.CustomProgressDialog;
import com.example.mytjcharger.R;

public class DevicesChargerActivity extends Activity implements Callback{
	
/*============================定义变量===================================*/	
	private Bundle bundle;
	/**
	 * Result intent created empty in onCreate. Each back path puts an empty myStopList into bundle
	 * and attaches it before setResult.
	 */
	private Intent intent;
	private ImageView mydevicesback;
	private CustomProgressDialog showLoadingDialog;
	/**
	 * Caption for the loading dialog, set by getDataFrom; it stays null if the intent has no
	 * extras.
	 */
	private String loadString;
	private String language;
	private LinearLayout num_layout;
	private TextView devices_num;
	private TextView devices_name;
	private LinearLayout name_layout;
	private TextView devices_state;
	private LinearLayout state_layout;
	private TextView devices_l;
	private LinearLayout l_layout;
	private TextView devices_outputV;
	private LinearLayout outputV_layout;
	private TextView devices_inputV;
	private TextView time;
	private LinearLayout inputV_layout;
	private ImageView photoview;
	private AppContext appContext;
	private String pileCode;
	private String pileName;
	private String pileNameEn;
	private String simgPatch;
	private String bimgPatch;
	private static final int SHOWS_MESSAGE = 0x00;
	/**
	 * PAY_RESULT is a request code for startActivityForResult, while the other constants are
	 * Message.what values, so sharing 0 with SHOWS_MESSAGE does not clash.
	 */
	private static final int PAY_RESULT = 0x00;
	private static final int HIDE_LOADING = 0x01;
	private static final int SHOW_LOADING = 0x02;
	private static final int SHOWS_CHARGE = 0x03;
	private static final int SHOWS_FAIL = 0x04;
	/**
	 * Read by the SHOWS_MESSAGE and SHOWS_FAIL cases, so callers must assign it before posting
	 * those messages.
	 */
	private String mes = "";      // 提示消息
    private LinearLayout services_layout;
    private TextView pay;
    private TextView service;
    private Button btnCharge;
    private Button btnPay;
	/**
	 * Handler(Callback) binds to the looper of the thread running field initializers, the main
	 * thread, so handleMessage runs there and may touch views.
	 */
	public Handler dataHandler = new Handler(this); ;
	private String loadInfoString = "正在加载，请稍后......";
/*========================页面加载方法============================*/	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fresh empty Intent, not getIntent(), is what gets returned to the caller.
		intent = new Intent();
        bundle = new Bundle();
		
		setContentView(R.layout.devicesdetail);
		// The cast requires the manifest's application class to be AppContext.
		appContext = (AppContext)getApplicationContext();
		//返回
		mydevicesback = (ImageView) findViewById(R.id.mydevicesback);
		// Same exit as the back key: empty myStopList, RESULT_OK, finish.
		mydevicesback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bundle.putString("myStopList", "");
		        intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		devices_num = (TextView) findViewById(R.id.devices_num);
		num_layout = (LinearLayout) findViewById(R.id.num_layout);
		devices_name = (TextView) findViewById(R.id.devices_name);
		name_layout = (LinearLayout) findViewById(R.id.name_layout);
		devices_state = (TextView) findViewById(R.id.devices_state);
		state_layout = (LinearLayout) findViewById(R.id.state_layout);
		devices_inputV= (TextView) findViewById(R.id.devices_inputV);
		inputV_layout = (LinearLayout) findViewById(R.id.inputV_layout);
		devices_outputV = (TextView) findViewById(R.id.devices_outputV);
		outputV_layout = (LinearLayout) findViewById(R.id.outputV_layout);
		devices_l = (TextView) findViewById(R.id.devices_l);
		l_layout = (LinearLayout) findViewById(R.id.l_layout);
		photoview = (ImageView) findViewById(R.id.photoview);
		//设备图片
		photoview.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Forwards both image path strings and the language so DetailPhotoActivity can
				// build its grid and dialog text.
				Intent intent = new Intent(DevicesChargerActivity.this,DetailPhotoActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putString("bimgPatch", bimgPatch);
				mBundle.putString("simgPatch", simgPatch);
				mBundle.putString("language", language);
				intent.putExtras(mBundle);
				startActivity(intent);
				
			}
			
		});
		services_layout = (LinearLayout) findViewById(R.id.services_layout);
		time = (TextView) findViewById(R.id.time);
		pay = (TextView) findViewById(R.id.pay);
		service = (TextView) findViewById(R.id.service);
		
		btnCharge = (Button) findViewById(R.id.btnCharge);
		btnCharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only shows a not-yet-available notice. mes is set first because handleMessage
				// reads the field, not the message.
				if (language != null && language.equals("en")) {
					mes = "Opening soon";
				} else {
					mes = "暂缓开通";
				}
				Message message = new Message();
				message.what = SHOWS_MESSAGE;
				dataHandler.sendMessage(message);
			}
		});

		btnPay = (Button) findViewById(R.id.btnPay);
		btnPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DevicesChargerActivity.this,PayActivity.class);
				Bundle mBundle = new Bundle();
				// Both name fields are forwarded, but getDataFrom fills only the one matching the
				// language, so the other is null here.
				mBundle.putString("pileCode", pileCode);
				mBundle.putString("pileName", pileName);
				mBundle.putString("pileNameEn", pileNameEn);
				mBundle.putString("language", language);
				intent.putExtras(mBundle);
				startActivityForResult(intent, PAY_RESULT);
			}
		});

		// Called last, after every view field is bound, since it writes into them.
		getDataFrom();
	} 
	
	/*下面为监听器，响应界面，处理数据的方法*/
	
	
	/***************************************************************************
	 * 发送消息函数
	 * 
	 * @param type:
	 *            调用那段代码
	 * @param label
	 *            :附带的消息内容，可为空
	 */
	private void sendMessage(int type, String label) {
		// obtainMessage takes a pooled Message already targeted at dataHandler; label, when given,
		// is placed in obj.
		Message msg = dataHandler.obtainMessage();
		msg.what = type;
		if (label != null) {
			msg.obj = label;
		}
		dataHandler.sendMessage(msg);
	}

	/***************************************************************************
	 * 消息处理
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Cases run on the main thread in the order messages were posted.
		switch (msg.what) {
		case SHOWS_MESSAGE:
			// Posting HIDE_LOADING rather than dismissing inline means any loading dialog closes
			// on a later pass of the message loop.
			sendMessage(HIDE_LOADING, null);
			Toast.makeText(DevicesChargerActivity.this, mes, Toast.LENGTH_SHORT).show();
			break;
		case HIDE_LOADING: {
			// Clearing the field lets a later SHOW_LOADING build a new dialog, and the null check
			// makes repeated hides harmless.
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
				showLoadingDialog = null;
			}
			break;
		}
		case SHOW_LOADING: {
			// The null check keeps repeated SHOW_LOADING posts from stacking dialogs.
			if (showLoadingDialog == null) {
				showLoadingDialog = new CustomProgressDialog(this, loadString,R.anim.frame);
				showLoadingDialog.show();
			}
			break;
		}
		case SHOWS_CHARGE:
			showChargeMessage();
			break;		
		case SHOWS_FAIL:
			sendMessage(HIDE_LOADING, null);		
			Toast.makeText(DevicesChargerActivity.this, mes, Toast.LENGTH_SHORT).show();
			break;		
		}
		// Returning false lets the Handler also call its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}
	/***
	 * 	充电完成，提示用户是否支付
	 */
	private void showChargeMessage(){
		// Posts a hide first, so any loading dialog closes on a later pass of the loop, before the
		// user answers this dialog.
		sendMessage(HIDE_LOADING, null);
		String mesString;
		String saveString;
		String noString;
		String titleString;
		// Expects language to be non-null here. mes is set to the payment-failed text now, so the
		// No button's SHOWS_FAIL toast shows it.
		if(language.equals("en")){
			 mesString = "Fully charged, pay for it?";
			 saveString = "Yes";
		     noString = "No";
		     mes = "Payment failed, please pay again";
		     titleString = "Notice";
		}else{
			 mesString = "充电完成，是否支付？";
			 saveString = "是";
		     noString = "否";
		     mes = "支付失败，请重新支付";
		     titleString = "提示";
		}
		final AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(DevicesChargerActivity.this);
		mAlertDialog.setMessage(mesString); // 内容
		mAlertDialog.setPositiveButton(saveString, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same launch as btnPay; onActivityResult handles what PayActivity returns.
				Intent intent = new Intent(DevicesChargerActivity.this, PayActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("pileCode", pileCode);
				mBundle.putString("pileName", pileName);
				mBundle.putString("pileNameEn", pileNameEn);
				mBundle.putString("language", language);
				intent.putExtras(mBundle);
				startActivityForResult(intent, PAY_RESULT);
				
			}

		});
		mAlertDialog.setNegativeButton(noString, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Declining sets RESULT_OK for the caller but keeps the screen open. It swaps the
				// charge button for the pay button so the user can pay later, then posts
				// SHOWS_FAIL to toast mes.
				bundle.putString("myStopList", "");
		        intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				btnPay.setVisibility(View.VISIBLE);
				btnCharge.setVisibility(View.GONE);
				Message message = new Message();
				message.what = SHOWS_FAIL;
				dataHandler.sendMessage(message);
				dialog.cancel();
			}

		});
		

		      LinearLayout topLayout = new LinearLayout(DevicesChargerActivity.this);
			  topLayout.setOrientation(LinearLayout.VERTICAL);
			  View topShowview = LayoutInflater.from(DevicesChargerActivity.this).inflate(R.layout.message_view_title, null);
			  // Custom title row of fixed 80 pixel height, matching the dialog style used
			  // elsewhere.
			  topLayout.addView(topShowview, ViewGroup.LayoutParams.MATCH_PARENT, 80);
			  TextView textTitle = (TextView) topShowview.findViewById(R.id.text_title);
			  textTitle.setText(titleString);
			  mAlertDialog.setCustomTitle(topLayout);
			  final AlertDialog adl = mAlertDialog.create();
		      ImageView imageCancel=(ImageView)topShowview.findViewById(R.id.commonlib_return);
		      imageCancel.setOnClickListener(new OnClickListener(){


				@Override
				public void onClick(View v) {
					// The close icon only dismisses the dialog, with no result or button change.
					adl.cancel();
					
				}
		    	  
		      });
		      adl.show();
	}
/*======================================处理数据==========================================================*/
	private void getDataFrom(){
		// Each value follows one rule: null or "无" hides its row, and anything else is shown with
		// a label. Example: serviceTime "无", powerFare "1.2" and serviceFee null hide time and
		// service and show "电费：1.2元/度".
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			language = extras.getString("language");
			// Only "en" selects English, and any other value, including null, takes the Chinese
			// branch. The English branch reads pileNameEn and stateEn, while the other reads
			// pileName and state.
			if(language!=null&&language.equals("en")){
				pileCode = extras.getString("pileCode");
				if(pileCode!=null&&!pileCode.equals("无")){
					devices_num.setText("Serial number："+pileCode);
					num_layout.setVisibility(View.VISIBLE);	
				}else{
					num_layout.setVisibility(View.GONE);
				}
				pileNameEn = extras.getString("pileNameEn");
				if(pileNameEn!=null&&!pileNameEn.equals("无")){
					devices_name.setText("Name："+pileNameEn);
					name_layout.setVisibility(View.VISIBLE);
				}else{
					name_layout.setVisibility(View.GONE);
				}
				String state = extras.getString("stateEn");
				if(state!=null&&!state.equals("无")){
					devices_state.setText("Status："+state);
					state_layout.setVisibility(View.VISIBLE);
				}else{
					state_layout.setVisibility(View.GONE);
				}
				String inVoltage = extras.getString("inVoltage");
				if(inVoltage!=null&&!inVoltage.equals("无")){
					devices_inputV.setText("Input voltage："+inVoltage);
					inputV_layout.setVisibility(View.VISIBLE);
				}else{
					inputV_layout.setVisibility(View.GONE);
				}
				String outVoltage = extras.getString("outVoltage");
				if(outVoltage!=null&&!outVoltage.equals("无")){
					devices_outputV.setText("Output voltage："+outVoltage);
					outputV_layout.setVisibility(View.VISIBLE);
				}else{
					outputV_layout.setVisibility(View.GONE);
				}					
				String outElectricity = extras.getString("outElectricity");
				if(outElectricity!=null&&!outElectricity.equals("无")){
					devices_l.setText("Output current："+outElectricity);	
					l_layout.setVisibility(View.VISIBLE);
				}else{
					l_layout.setVisibility(View.GONE);
				}
			
				String serviceTime = extras.getString("serviceTime");
				if(serviceTime!=null&&!serviceTime.equals("无")){
					time.setText("Working hours："+serviceTime);		
					time.setVisibility(View.VISIBLE);
				}else{
					time.setVisibility(View.GONE);
				}	
				String powerFare = extras.getString("powerFare");
				if(powerFare!=null&&!powerFare.equals("无")){
					// The unit suffix is appended right after the raw value, with no space.
					pay.setText("Electricity fare："+powerFare+"Yuan/kw/h");		
					pay.setVisibility(View.VISIBLE);
				}else{
					pay.setVisibility(View.GONE);
				}	
				String serviceFee = extras.getString("serviceFee");
				if(serviceFee!=null&&!serviceFee.equals("无")){
					service.setText("Service fee："+serviceFee+"Yuan/kw/h");		
					service.setVisibility(View.VISIBLE);
				}else{
					service.setVisibility(View.GONE);
				}	
				// services_layout is hidden only when all three service values are blank;
				// otherwise it keeps the visibility from the layout file.
				if((serviceTime==null||serviceTime.equals("无"))&&(powerFare==null||powerFare.equals("无"))&&(serviceFee==null||serviceFee.equals("无"))){
					services_layout.setVisibility(View.GONE);
				}
				// Captions for the loading dialog shown under SHOW_LOADING.
				loadString = "Charging…";
				loadInfoString = "loading, please wait…";
			}else{
				 pileCode = extras.getString("pileCode");
					if(pileCode!=null&&!pileCode.equals("无")){
						devices_num.setText("编号："+pileCode);
						num_layout.setVisibility(View.VISIBLE);	
					}else{
						num_layout.setVisibility(View.GONE);
					}
					pileName = extras.getString("pileName");
				
					if(pileName!=null&&!pileName.equals("无")){
						devices_name.setText("名称："+pileName);
						name_layout.setVisibility(View.VISIBLE);
					}else{
						name_layout.setVisibility(View.GONE);
					}
					String state = extras.getString("state");
					if(state!=null&&!state.equals("无")){
						devices_state.setText("状态："+state);
						state_layout.setVisibility(View.VISIBLE);
					}else{
						state_layout.setVisibility(View.GONE);
					}
					String inVoltage = extras.getString("inVoltage");
					if(inVoltage!=null&&!inVoltage.equals("无")){
						devices_inputV.setText("输入电压："+inVoltage);
						inputV_layout.setVisibility(View.VISIBLE);
					}else{
						inputV_layout.setVisibility(View.GONE);
					}
					String outVoltage = extras.getString("outVoltage");
					if(outVoltage!=null&&!outVoltage.equals("无")){
						devices_outputV.setText("输出电压："+outVoltage);
						outputV_layout.setVisibility(View.VISIBLE);
					}else{
						outputV_layout.setVisibility(View.GONE);
					}					
					String outElectricity = extras.getString("outElectricity");
					if(outElectricity!=null&&!outElectricity.equals("无")){
						devices_l.setText("输出电流："+outElectricity);	
						l_layout.setVisibility(View.VISIBLE);
					}else{
						l_layout.setVisibility(View.GONE);
					}
				
					String serviceTime = extras.getString("serviceTime");
					if(serviceTime!=null&&!serviceTime.equals("无")){
						time.setText("时段："+serviceTime);		
						time.setVisibility(View.VISIBLE);
					}else{
						time.setVisibility(View.GONE);
					}	
					String powerFare = extras.getString("powerFare");
					if(powerFare!=null&&!powerFare.equals("无")){
						pay.setText("电费："+powerFare+"元/度");		
						pay.setVisibility(View.VISIBLE);
					}else{
						pay.setVisibility(View.GONE);
					}	
					String serviceFee = extras.getString("serviceFee");
					if(serviceFee!=null&&!serviceFee.equals("无")){
						service.setText("服务费："+serviceFee+"元/度");		
						service.setVisibility(View.VISIBLE);
					}else{
						service.setVisibility(View.GONE);
					}	
					if((serviceTime==null||serviceTime.equals("无"))&&(powerFare==null||powerFare.equals("无"))&&(serviceFee==null||serviceFee.equals("无"))){
						services_layout.setVisibility(View.GONE);
					}
					loadString = "正在充电中.....";
			}
			// Image path strings are read for both languages and forwarded untouched to
			// DetailPhotoActivity.
			simgPatch = extras.getString("simgPatch");
			bimgPatch = extras.getString("bimgPatch");
		
		}
		
	}
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean res = false;
	    switch (keyCode) {	   
	    case KeyEvent.KEYCODE_BACK:
	    // Only the first back press exits; auto-repeats from a held key go to default handling.
	    if (event.getRepeatCount() == 0) {
			bundle.putString("myStopList", "");
	        intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
	      res = true;
	    } else {
	      res = super.onKeyDown(keyCode, event);
	    }
	    break;
	    default:
	      res = super.onKeyDown(keyCode, event);
	      break;
	    }
	    return res;
	  }
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
       switch (requestCode) {
		case PAY_RESULT:
			// Any non-null data from PayActivity, whatever its resultCode, closes this screen with
			// RESULT_OK. The intent field is returned, not data. A return without data leaves the
			// screen open.
			if(data!=null){
    			setResult(RESULT_OK, intent);
    			finish();
			}
			break;
		default:
			break;
		}
       
	}
}
