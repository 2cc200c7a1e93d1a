/*
 * Lists the stops found by MyLocationActivity's search and returns the tapped stop's name and
 * coordinate. The name and coordinate lists come in under "myStopList" and "myCoordinateList" and
 * are paired by index. The choice goes back as "myStopList" and "myCoordinate" on the launching
 * intent, the keys that MyLocationActivity.onActivityResult reads.
 */
package com.example.mydemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mydemo.adapter.StopSearchListViewAdapter;
import com.example.mytjcharger.R;

import java.util.ArrayList;

public class MyStopSearchActivity extends Activity {
	private StopSearchListViewAdapter stopSearchListViewAdapter = null;
	private TextView stopname;
	private ListView stopname_listview;
	private ImageButton backImageButton;
	private View stopFooterView;
	
	private Bundle bundle;
	private Intent intent;
	
	private ArrayList<String> myStopList;
	private ArrayList<String> myCoordinateList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);     

		bundle = new Bundle();
		intent = getIntent();
	
		setContentView(R.layout.mylocationsearchstop);
		
		// Must run before the adapter is created, because the adapter wraps myStopList.
		getDataFrom();
		
		//返回
		backImageButton = (ImageButton)findViewById(R.id.mylocationsearchstopback);
		backImageButton.setOnClickListener(new View.OnClickListener(){
			@Override			
			public void onClick(View v) {
				// Finishing without a result makes the caller receive null data, which it ignores.
				finish();
			}
			
		});
		
		stopname = (TextView)findViewById(R.id.stopname);
		
		//按钮添加一个ListView用于显示所有当前搜索的点
		stopname_listview = (ListView)findViewById(R.id.mylocationstop_listview);
		//添加页脚View
		stopFooterView = LayoutInflater.from(this).inflate(R.layout.appending_item, null);
		// The footer is added before setAdapter, which older ListView versions require.
		stopname_listview.addFooterView(stopFooterView);
		
		if (stopSearchListViewAdapter == null) {
			stopSearchListViewAdapter = new StopSearchListViewAdapter(MyStopSearchActivity.this, myStopList);
			}
			stopSearchListViewAdapter.notifyDataSetChanged();
			stopname_listview.setAdapter(stopSearchListViewAdapter);
		
		stopname_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The name comes from the adapter row and the coordinate from the same index,
				// matching how OnGetPoiResult fills both lists.
				String strMyStopNameString = stopSearchListViewAdapter.getItem(position).toString();
				// The footer row takes its own taps, so position is always a stop's.
				String strMyCoordinate = myCoordinateList.get(position);
				
				bundle.putString("myStopList",strMyStopNameString);
				bundle.putString("myCoordinate",strMyCoordinate);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
	}
	
	
	private void getDataFrom() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			myStopList = extras.getStringArrayList("myStopList");
			myCoordinateList = extras.getStringArrayList("myCoordinateList");
		}
	}
	
}
