/*
 * Shows a pile's code and name from the launch extras and lets the user choose a payment mode and
 * confirm. Tapping the pay-mode row opens PayModeActivity for a result, and its "paymode" reply
 * replaces the mode text. The pay button shows a success toast and returns the current mode text
 * under "paymode" on the launching intent. The "language" extra picks English labels when it
 * equals "en" and Chinese otherwise, and it is forwarded to PayModeActivity.
 */
package com.example.mydemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mytjcharger.R;

public class PayActivity extends Activity {

	private TextView pile_code;
	private TextView pile_name;
	private TextView pile_num;
	private TextView pile_fare;
	private TextView pile_fee;
	private TextView paymode;
	private LinearLayout pay_layout;
	private Button btnPay;
	private String pileCode;
	private String pileName;
	private String pileNameEn;
	private String language;
	private String meString = "";
	
	/**
	 * Request code for PayModeActivity; it is matched in onActivityResult.
	 */
	private static final int PAY_RESULT = 0;
	
	private Bundle bundle;
	private Intent intent;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);     
		bundle = new Bundle();
		intent = getIntent();
	
		setContentView(R.layout.activity_pay);
		pile_code = (TextView)findViewById(R.id.pile_code);
		pile_name = (TextView)findViewById(R.id.pile_name);
		pile_num = (TextView)findViewById(R.id.pile_num);
		pile_fare = (TextView)findViewById(R.id.pile_fare);
		pile_fee = (TextView)findViewById(R.id.pile_fee);
		paymode = (TextView)findViewById(R.id.paymode);
		pay_layout = (LinearLayout)findViewById(R.id.pay_layout);
		
		pay_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this, PayModeActivity.class);
				
				Bundle mBundle = new Bundle();
				// Passes the language on so the mode screen can match it.
				mBundle.putString("language", language);
				intent.putExtras(mBundle);				
				startActivityForResult(intent, PAY_RESULT);
			}
		});
		btnPay = (Button)findViewById(R.id.btnPay);
		btnPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// meString is set in getDataFrom and stays empty if there were no extras.
				Toast.makeText(PayActivity.this, meString, Toast.LENGTH_SHORT).show();
				
				// Returns whatever the mode text shows, which is the layout's default until a mode
				// is picked.
				bundle.putString("paymode",paymode.getText().toString());
				intent.putExtras(bundle);
				
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
		
		// Called after the views are found, because it writes into pile_code and pile_name.
		getDataFrom();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case PAY_RESULT:
			// A null reply or a missing "paymode" leaves the shown mode unchanged; resultCode is
			// not checked.
			if (data != null) {
			String strData = data.getStringExtra("paymode");
			if (strData	!= null) {
				paymode.setText(strData);
			}
			}
			break;
		default:
			break;
		}
	}
	
	private void getDataFrom() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pileCode = extras.getString("pileCode");
			pileName = extras.getString("pileName");
			pileNameEn = extras.getString("pileNameEn");
			language = extras.getString("language");
		
			// Only "en" gives English, and that branch shows pileNameEn; any other value shows
			// pileName with Chinese labels.
			if(language.equals("en")){
				pile_code.setText("Serial number：" + pileCode);
		        pile_name.setText("Name：" + pileNameEn);
		        meString = "Payment sucessful";
			}else{
				pile_code.setText("编码：" + pileCode);
		        pile_name.setText("名称：" + pileName);
		        meString = "支付成功";
			}	
			
		}
	}
	
}
