/*
 * Caches the camera's preview size as a point, with width as x and height as y;
 * getCameraResolution returns null until initFromCameraParameters has run.
 */
package com.example.mydemo.camera;

import android.graphics.Point;
import android.hardware.Camera;

/*
 * 相机参数：读取相机的预览尺寸
 */
public class CameraConfigurationManager {

	private Point cameraResolution;

	// 读取相机当前的预览尺寸，预览帧按此尺寸解码
	public void initFromCameraParameters(Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		cameraResolution = new Point(size.width, size.height);
	}

	public Point getCameraResolution() {
		return cameraResolution;
	}
}
