/*
 * Draws a route as one anti-aliased blue polyline over the map. Each draw projects every stored
 * point to screen pixels, so the line follows panning and zooming.
 */
package com.example.mydemo.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.Overlay;

import java.util.ArrayList;

/**
 * 路线图层：按地图的投影把规划路线的各点连成一条线
 */
public class DrivingOverlay extends Overlay {
	private ArrayList<GeoPoint> mPoints;
	private Paint mPaint;

	public DrivingOverlay(Context context, ArrayList<GeoPoint> points) {
		mPoints = points;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.rgb(0, 102, 204));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		// Five density-independent pixels: at density 2.0 the stroke is 10 pixels wide.
		mPaint.setStrokeWidth(5 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass is skipped, and fewer than two points give no segment to draw.
		if (shadow || mPoints.size() < 2) {
			return;
		}
		Path path = new Path();
		Point p = new Point();
		for (int i = 0; i < mPoints.size(); i++) {
			mapView.getProjection().toPixels(mPoints.get(i), p);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, mPaint);
	}
}
