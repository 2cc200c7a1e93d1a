/*
 * Splash screen that waits one second and then opens MainActivity. Both handlers post to one
 * background HandlerThread's looper. The first runnable, delayed 1000 ms, posts the second, which
 * starts MainActivity. The splash screen does not finish itself. onDestroy clears the static
 * reference, removes pending runnables and quits the thread.
 */
package com.example.mydemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Window;
import android.widget.ImageView;

import com.example.mydemo.app.AppContext;
import com.example.mytjcharger.R;

public class StartActivity extends Activity {
	private ImageView start_image;
	public static StartActivity mStartActivity;
	private AppContext appContext;
	private HandlerThread thread;
	private	Handler startAnimHandler;
	private Handler goNextpageHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = (AppContext) this.getApplicationContext();
		this.setContentView(R.layout.activity_start);
		// Static reference to this activity, kept until it is destroyed.
		mStartActivity = this;
		// The thread must be started before getLooper is called, or there is no looper to bind the
		// handlers to.
		thread = new HandlerThread("StartHandlerThread");
		thread.start();
		startAnimHandler = new Handler(thread.getLooper());
		startAnimHandler.postDelayed(startAnimRun, 1000);
	}
	public void startAnima(){
		// Runs on the background thread and posts goNextpageRunnable to the same looper, so it
		// runs right after this callback returns.
		goNextpageHandler = new Handler(thread.getLooper());
		goNextpageHandler.post(goNextpageRunnable);
	}
	final Runnable startAnimRun = new Runnable() {
		@Override
		public void run() {
			startAnima();
		}
	};
	final Runnable goNextpageRunnable = new Runnable() {
		@Override
		public void run() {
			startMainActivity();
		}
	};

	private void startMainActivity() {
		Intent mainIntent = new Intent(StartActivity.this,MainActivity.class);
		startActivity(mainIntent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mStartActivity = null;
		if(startAnimHandler != null){
			// removeCallbacks drops only pending posts; a runnable already running is not stopped.
			startAnimHandler.removeCallbacks(startAnimRun);
			startAnimHandler = null;
		}
		if(goNextpageHandler != null){
			goNextpageHandler.removeCallbacks(goNextpageRunnable);
			goNextpageHandler = null;
		}
		if(thread != null){
			// quit stops the looper and drops any messages still queued.
			thread.quit();
			thread = null;
		}
		System.gc();
	}
}
