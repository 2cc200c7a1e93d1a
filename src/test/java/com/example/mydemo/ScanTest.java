/*
 * Tests QR scanning in MipcaActivityCapture by feeding synthetic NV21 preview frames to the
 * screen's camera. In scan, a decoded code goes back to MainActivity, which opens
 * InputChargerActivity; that screen must look the code up with TestServer as it does a typed code.
 * A frame without a code must leave the capture screen open. frame draws the ZXing QR matrix into
 * the luminance plane.
 */
package com.example.mydemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.example.mytjcharger.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Before
	public void setUp() throws Exception {
		// TestServer is prepared for the pile lookups.
		TestServer.use();
	}

	@Test
	public void scannedCodeIsLookedUpAsATypedCode() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// A known pile code must lead to its detail screen, whose number text ends with the code.
		InputChargerActivity input = scan(main, "TJ100101");
		TestServer.until(() -> shadowOf(input).peekNextStartedActivity() != null);
		Intent devices = shadowOf(input).getNextStartedActivity();
		Activity pile = Robolectric.buildActivity(DevicesChargerActivity.class, devices).setup().get();
		assertTrue(((TextView) pile.findViewById(R.id.devices_num)).getText().toString().endsWith("TJ100101"));

		// An unknown code must end in the lookup-error toast.
		scan(main, "NO-SUCH-PILE");
		TestServer.until(() -> "查询出错".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void frameWithNoCodeKeepsScanning() throws Exception {
		MipcaActivityCapture capture = openCapture(new Intent());
		// The screen's private camera, reached by reflection so preview frames can be pushed into
		// it.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// All-white frame: nothing is decoded and the screen stays open.
		shadowOf(camera).invokePreviewCallback(frame(null));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(capture.isFinishing());

		// A frame holding "next" is decoded and returned as the "result" extra.
		shadowOf(camera).invokePreviewCallback(frame("next"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(capture.isFinishing());
		assertEquals("next", shadowOf(capture).getResultIntent().getStringExtra("result"));
	}

	// 左侧菜单扫一扫，相机送来一帧二维码，结果交回主界面，返回打开的查询界面
	private InputChargerActivity scan(MainActivity main, String code) throws Exception {
		main.findViewById(R.id.saoBtnLayout).performClick();
		// The capture screen is started for a result, which is handed back to main by hand below.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		MipcaActivityCapture capture = openCapture(started.intent);
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		shadowOf(camera).invokePreviewCallback(frame(code));
		// Idle so work posted by the preview callback runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(capture.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		// Main reacts to the result by starting the input screen with the code.
		Intent input = shadowOf(main).getNextStartedActivity();
		shadowOf(main).clearNextStartedActivities();// 只留下查询界面之后打开的界面
		return Robolectric.buildActivity(InputChargerActivity.class, input).setup().get();
	}

	// 打开扫描界面，并像系统一样建立预览的Surface
	private MipcaActivityCapture openCapture(Intent intent) {
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return capture;
	}

	// 640x480 的 NV21 预览帧（相机默认预览尺寸）：亮度为二维码，无码时全白
	private static byte[] frame(String code) throws Exception {
		int width = 640, height = 480;
		BitMatrix matrix = code == null ? new BitMatrix(width, height)
				: new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, width, height);
		// NV21 is a full-size Y plane followed by interleaved VU at quarter resolution: 640 × 480
		// × 3 / 2 = 460800 bytes.
		byte[] data = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Set modules become black (0), unset ones white (255).
				data[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		// Chroma bytes of 128 carry no colour, leaving a grey-scale image.
		Arrays.fill(data, width * height, data.length, (byte) 128);
		return data;
	}
}
