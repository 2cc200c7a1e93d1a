/*
 * Runs a camera preview and decodes QR codes from it. Once the surface exists, initCamera opens
 * the camera and hands the preview and autofocus callbacks this activity's handler with the DECODE
 * or AUTO_FOCUS code. handleMessage decodes a frame, then either finishes with the text under
 * "result" or asks for the next frame, and it re-arms autofocus on each AUTO_FOCUS message.
 * onPause drops pending messages and releases the camera, and handleMessage ignores anything
 * arriving after that.
 */
package com.example.mydemo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.example.mydemo.camera.CameraConfigurationManager;
import com.example.mydemo.camera.ChildAutoFocusCallback;
import com.example.mydemo.camera.ChildPreviewCallback;
import com.example.mytjcharger.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫：相机预览，逐帧解码二维码，解出的文字以 "result" 返回
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Handler.Callback {

	private static final int DECODE = 1;// 一帧预览图像到达
	private static final int AUTO_FOCUS = 2;// 再次聚焦

	private Camera camera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume opens the camera at once
	 * only when the surface outlived the pause, and otherwise waits for the callback.
	 */
	private boolean hasSurface;
	private SurfaceView surfaceView;
	private CameraConfigurationManager configManager = new CameraConfigurationManager();
	private ChildPreviewCallback previewCallback = new ChildPreviewCallback(configManager, true);
	private ChildAutoFocusCallback autoFocusCallback = new ChildAutoFocusCallback();
	private Handler handler = new Handler(this);
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Queued frames or focus requests are removed before the release, so none of them is
		// handled against a camera that is being closed.
		handler.removeMessages(DECODE);
		handler.removeMessages(AUTO_FOCUS);
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// 打开相机，开始预览、取帧和聚焦
	private void initCamera(SurfaceHolder surfaceHolder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		configManager.initFromCameraParameters(camera);
		camera.setDisplayOrientation(90);// 竖屏显示
		camera.startPreview();
		requestPreviewFrame();
		requestAutoFocus();
	}

	/**
	 * The one-shot callback fires for a single frame, so the next frame is requested only after a
	 * decode attempt fails; one frame is in flight at a time.
	 */
	private void requestPreviewFrame() {
		previewCallback.setHandler(handler, DECODE);
		camera.setOneShotPreviewCallback(previewCallback);
	}

	private void requestAutoFocus() {
		autoFocusCallback.setHandler(handler, AUTO_FOCUS);
		camera.autoFocus(autoFocusCallback);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (camera == null) {
			return true;// 相机已关闭
		}
		switch (msg.what) {
		case DECODE:
			decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			break;
		case AUTO_FOCUS:
			requestAutoFocus();
			break;
		}
		return true;
	}

	// 解码一帧：解出则返回文字，否则取下一帧
	private void decode(byte[] data, int width, int height) {
		// Uses the whole frame as the scan area (offset 0,0, full width and height), and false
		// leaves the image unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				width, height, 0, 0, width, height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			requestPreviewFrame();
		} finally {
			// Runs on both outcomes, so the shared reader starts each frame without state left
			// from the previous one.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
