/*
 * Lists stop names passed in under "myStopEndList" and returns the tapped one with its coordinate
 * to the caller. Names and coordinates arrive as two index-aligned lists, so a row's position also
 * picks its coordinate. The result goes back under "myStopEndList" and "myCoordinateEnd" on the
 * launching intent, and the back button finishes without setting a result.
 */
package com.example.mydemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mydemo.adapter.StopSearchListViewAdapter;
import com.example.mytjcharger.R;

import java.util.ArrayList;

public class MyStopEndSearchActivity extends Activity {
	private StopSearchListViewAdapter stopSearchListViewAdapter = null;
	private TextView textname;
	private TextView stopname;
	private ListView stopname_listview;
	private ImageButton backImageButton;
	
	private Bundle bundle;
	private Intent intent;
	
	private ArrayList<String> myStopEndList;
	private ArrayList<String> myCoordinateEndList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);     

		// The result is added to the launching intent, so the caller gets its own extras back as
		// well.
		bundle = new Bundle();
		intent = getIntent();
	
		setContentView(R.layout.mylocationsearchstop);
		
		// Must run before the adapter is built, because the adapter is given myStopEndList.
		getDataFrom();
		
		//返回
		backImageButton = (ImageButton)findViewById(R.id.mylocationsearchstopback);
		backImageButton.setOnClickListener(new View.OnClickListener(){
			@Override			
			public void onClick(View v) {
				// No result is set, so the caller receives RESULT_CANCELED with null data.
				finish();
			}
			
		});
		
		stopname = (TextView)findViewById(R.id.stopname);
		
		//按钮添加一个ListView用于显示所有当前搜索的点
		stopname_listview = (ListView)findViewById(R.id.mylocationstop_listview);
		
		if (stopSearchListViewAdapter == null) {
			stopSearchListViewAdapter = new StopSearchListViewAdapter(MyStopEndSearchActivity.this, myStopEndList);
			}
			stopSearchListViewAdapter.notifyDataSetChanged();
			stopname_listview.setAdapter(stopSearchListViewAdapter);
		
		stopname_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String strMyStopNameString = stopSearchListViewAdapter.getItem(position).toString();
				// Uses the row position as an index into the coordinate list, which relies on both
				// lists having the same order.
				String strMyCoordinate = myCoordinateEndList.get(position);
				
				bundle.putString("myStopEndList",strMyStopNameString);
				bundle.putString("myCoordinateEnd",strMyCoordinate);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
	}
	
	
	private void getDataFrom() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras both lists stay null.
			myStopEndList = extras.getStringArrayList("myStopEndList");
			myCoordinateEndList = extras.getStringArrayList("myCoordinateEnd");
		}
	}
	
}
