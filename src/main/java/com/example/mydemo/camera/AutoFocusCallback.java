/*
 * Turns an autofocus completion into a message carrying the success flag, sent to the registered
 * handler after a 1.5 second delay. The handler is cleared after sending, so each further focus
 * needs a fresh setHandler call.
 */
package com.example.mydemo.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/*
 * 自动聚焦回调：隔一段时间通知handler再次聚焦
 */
public class AutoFocusCallback implements Camera.AutoFocusCallback {

	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	public void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
		this.autoFocusHandler = autoFocusHandler;
		this.autoFocusMessage = autoFocusMessage;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (autoFocusHandler != null) {
			Message message = autoFocusHandler.obtainMessage(autoFocusMessage, success);
			autoFocusHandler.sendMessageDelayed(message, AUTOFOCUS_INTERVAL_MS);
			autoFocusHandler = null;
		}
	}
}
