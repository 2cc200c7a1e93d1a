/*
 * Displays one full-size image chosen from a ";"-separated list of paths passed in the starting
 * intent, with a back image that closes the screen. onCreate wires the views and calls
 * getDataFrom, which builds the address and downloads and decodes the image on a new thread. The
 * bitmap is then posted through the handler to the image view.
 */
package com.example.mydemo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.example.mydemo.utils.UrlConfigUtil;
import com.example.mytjcharger.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows one big picture: entry "position" of the ";"-joined bimgPatch extra, loaded off the main
 * thread.
 */
public class BigPhotoActivity extends Activity {
	private ImageView bigphotoback;
	private ImageView bigphotoview;
	/**
	 * Created with the activity on the main thread, so runnables posted from the download thread
	 * touch views on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bigphoto);
		bigphotoback = (ImageView) findViewById(R.id.bigphotoback);
		bigphotoback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bigphotoview = (ImageView) findViewById(R.id.bigphotoview);
		getDataFrom();
	}

	private void getDataFrom() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String[] arrString = extras.getString("bimgPatch").split(";");
			int position = extras.getInt("position");
			// 将相对路径 ".." 替换为服务地址的上两级目录（与 DetailPhotoActivity 相同）
			String url = UrlConfigUtil.getUrl("");
			// Cuts at the last slash and then at the one before it: for "s/a/b/" the first cut
			// gives "s/a/b" and the second gives "s/a", so "../p.jpg" becomes "s/a/p.jpg"; every
			// ".." in the entry is replaced.
			int n = url.lastIndexOf("/");
			String strurlString = url.substring(0, n);
			n = strurlString.lastIndexOf("/");
			strurlString = strurlString.substring(0, n);
			final String imageUrl = arrString[position].replace("..", strurlString);
			new Thread() {
				@Override
				public void run() {
					try {
						InputStream in = new URL(imageUrl).openStream();
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						handler.post(new Runnable() {
							@Override
							public void run() {
								bigphotoview.setImageBitmap(bitmap);
							}
						});
					} catch (IOException e) {
						// 图片取不到时留空
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
}
