/*
 * Hosts a side menu frame and a content frame. On first creation it places the menu fragment and
 * the default main fragment. The menu button toggles the menu frame, and the list button swaps in
 * the station list through switchContent, which can be undone with back. Both button captions
 * switch to English when the stored language is "en".
 */
package com.example.mydemo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.example.mydemo.fragment.FragmentChargerListView;
import com.example.mydemo.fragment.FragmentDefaultMain;
import com.example.mydemo.fragment.LeftSlidingMenuFragment;
import com.example.mydemo.utils.PreferenceUtil;
import com.example.mytjcharger.R;

/**
 * 主界面：左侧菜单，内容区先显示地图，可切换到电站列表
 */
public class MainActivity extends FragmentActivity {
	private View menuFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		menuFrame = findViewById(R.id.menu_frame);
		boolean english = PreferenceUtil.getString("language", "zh").equals("en");
		Button menuButton = (Button) findViewById(R.id.btnMenu);
		Button listButton = (Button) findViewById(R.id.btnList);
		if (english) {
			menuButton.setText("Menu");
			listButton.setText("Stations");
		}
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuFrame.setVisibility(menuFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchContent(new FragmentChargerListView(), true);
			}
		});
		// Only on a fresh start; after recreation the fragment manager restores the fragments it
		// already holds, and replacing them again would discard their state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new LeftSlidingMenuFragment())
					.replace(R.id.content_frame, new FragmentDefaultMain()).commit();
		}
	}

	/**
	 * 切换内容区的界面，addToBackStack 为真时返回键回到前一个界面
	 */
	public void switchContent(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
		// Hides the menu frame after every switch, whoever the caller is, so the new content is
		// not left behind an open menu.
		menuFrame.setVisibility(View.GONE);
	}
}
