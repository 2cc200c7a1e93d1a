/*
 * Forwards one preview frame to the handler given to setHandler, with width in arg1, height in
 * arg2 and the raw bytes as obj. The handler is cleared after one message, so each frame needs a
 * new setHandler call. initFromCameraParameters must have run first because the resolution is read
 * on every frame.
 */
package com.example.mydemo.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/*
 * 预览图像回调：把一帧图像和预览尺寸交给解码的Handler
 */
public class PreviewCallback implements Camera.PreviewCallback {

	private final CameraConfigurationManager configManager;
	private final boolean useOneShotPreviewCallback;
	private Handler previewHandler;
	private int previewMessage;

	public PreviewCallback(CameraConfigurationManager configManager, boolean useOneShotPreviewCallback) {
		this.configManager = configManager;
		this.useOneShotPreviewCallback = useOneShotPreviewCallback;
	}

	// 下一帧交给handler，消息号为message
	public void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Point cameraResolution = configManager.getCameraResolution();
		// In repeating mode the callback is removed here, so frame delivery stops after this one.
		if (!useOneShotPreviewCallback) {
			camera.setPreviewCallback(null);
		}
		if (previewHandler != null) {
			Message message = previewHandler.obtainMessage(previewMessage,
					cameraResolution.x, cameraResolution.y, data);
			message.sendToTarget();
			previewHandler = null;
		}
	}
}
