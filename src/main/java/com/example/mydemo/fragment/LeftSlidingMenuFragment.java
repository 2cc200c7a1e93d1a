/*
 * Builds the left menu with two entries that both lead to InputChargerActivity: one opens the
 * scanner and waits for its result, and the other opens manual entry directly. The saved language,
 * read once when the view is created, goes with either path; a successful scan also passes the
 * scanned text as "code".
 */
package com.example.mydemo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.mydemo.InputChargerActivity;
import com.example.mydemo.MipcaActivityCapture;
import com.example.mydemo.utils.PreferenceUtil;
import com.example.mytjcharger.R;

/**
 * this is slidingmenu fragment
 * 
 */
public class LeftSlidingMenuFragment extends Fragment {
	private LinearLayout saoBtnLayout;
	private LinearLayout inputBtnLayout;
	/**
	 * Matches the scan result in onActivityResult to the request started by the scan entry.
	 */
	private static final int SCANNING_REQUEST_CODE = 1;
	private String language;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Defaults to "zh" when no language has been saved; a change made later is not seen until
		// the view is built again.
		language = PreferenceUtil.getString("language", "zh");
		View view = inflater.inflate(R.layout.main_layout_left, container,
				false);

		// 扫一扫
		saoBtnLayout = (LinearLayout) view.findViewById(R.id.saoBtnLayout);
		saoBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MipcaActivityCapture.class);
				// CLEAR_TOP clears any activities above an existing scanner instance in the task,
				// instead of stacking another copy on top of them.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNING_REQUEST_CODE);
			}
		});

		// 手动输入
		inputBtnLayout = (LinearLayout) view.findViewById(R.id.inputBtnLayout);
		inputBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						InputChargerActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("language", language);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});

		return view;
	}

	// 扫描结果：与手动输入的终端号一样查询
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled scans or other request codes are ignored; the scanner's text is read from the
		// "result" extra.
		if (requestCode == SCANNING_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(getActivity(), InputChargerActivity.class);
			intent.putExtra("language", language);
			intent.putExtra("code", data.getStringExtra("result"));
			startActivity(intent);
		}
	}
}
