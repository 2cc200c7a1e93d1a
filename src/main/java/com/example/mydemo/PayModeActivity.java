/*
 * Shows a list of payment-mode titles with icons and returns the one the user taps to the caller.
 * The tapped title goes back as the "paymode" extra with RESULT_OK. Titles are English when the
 * launching intent's "language" extra is "en", otherwise Chinese. Titles and icon ids are built in
 * the same order, so row i shows title i with icon i. When the intent carries no extras, no
 * adapter is set and the list stays empty.
 */
package com.example.mydemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.mydemo.adapter.PayModeListViewAdapter;
import com.example.mytjcharger.R;

import java.util.ArrayList;

public class PayModeActivity extends Activity {
	private ImageView mypayback;
	private View stopFooterView;
	private ListView paymode_listView;
	private Bundle bundle;
	private Intent intent;
	private PayModeListViewAdapter payModeListViewAdapter;
	private ArrayList<String> titles;
	private String language;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The result is written into the launching intent itself, which is then handed back as the
		// result data.
		bundle = new Bundle();
		intent = this.getIntent();
		this.setContentView(R.layout.activity_paymode);
		mypayback = (ImageView) findViewById(R.id.mypayback);
		mypayback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		stopFooterView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
		paymode_listView = (ListView) findViewById(R.id.paymode_listView);
		// The footer becomes an extra list row past the last title; its layout takes its own
		// taps, so they never reach the item listener.
		paymode_listView.addFooterView(stopFooterView);
		paymode_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row position indexes titles directly, since the list has no header rows.
				String payNameString = titles.get(position);
				bundle.putString("paymode", payNameString);
				intent.putExtras(bundle);
				// setResult must come before finish, or the caller gets no result.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		getDataFrom();
	}
	private void getDataFrom() {
		Bundle bundle = getIntent().getExtras();
		if(titles == null){
			titles = new ArrayList<String>();
		}
		titles.clear();
		if (bundle != null) {
			language = bundle.getString("language");
			if(language.equals("en")){
				titles.clear();
				titles.add("Alipay");
				titles.add("China Unionpay");
				titles.add("Wechat");
				titles.add("BOC");
				titles.add("ICBC");
			}else{
				titles.clear();
				titles.add("支付宝");
				titles.add("中国银联");
				titles.add("微信支付");
				titles.add("中国银行");
				titles.add("工商银行");
			}
			// The order must match the titles, e.g. position 2 is the third title and the third
			// drawable.
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(0, R.drawable.zhifubao);
			ids.add(1, R.drawable.yinlian);
			ids.add(2, R.drawable.weixin);
			ids.add(3, R.drawable.zhongguo);
			ids.add(4, R.drawable.gongshang);
			// The adapter is set only inside this branch, so without extras the list stays empty.
			payModeListViewAdapter = new PayModeListViewAdapter(this,titles,ids);
			paymode_listView.setAdapter(payModeListViewAdapter);
		}
	}
}
