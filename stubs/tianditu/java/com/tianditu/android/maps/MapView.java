// Stand-in for the vendor map SDK (com.tianditu.android.maps): a blank map (no tiles) that keeps its
// centre and zoom, draws its overlays through a Web-Mercator projection and lays out child views
// at points of the map.
package com.tianditu.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 12;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) {
			setBackgroundColor(Color.rgb(242, 239, 233));
		}
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	// The blank stand-in map has neither satellite pictures nor place names to switch.
	public void setSatellite(boolean on) {
	}

	public void setPlaceName(boolean on) {
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				out.set((int) Math.round(x(in) - x(mCenter) + getWidth() / 2.0),
						(int) Math.round(y(in) - y(mCenter) + getHeight() / 2.0));
				return out;
			}
		};
	}

	private double world() {
		return 256.0 * Math.pow(2, mZoom);
	}

	private double x(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 / 360 + 0.5) * world();
	}

	private double y(GeoPoint p) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * world();
	}

	private GeoPoint fromPixels(float px, float py) {
		double mx = px - getWidth() / 2.0 + x(mCenter);
		double my = py - getHeight() / 2.0 + y(mCenter);
		double lon = (mx / world() - 0.5) * 360;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my / world()))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false, getDrawingTime());
		}
		super.dispatchDraw(canvas);
	}

	// Overlays see the touch first (top one first); a touch that ends is a tap on the map.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			if (mOverlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels(event.getX(), event.getY());
			for (int i = mOverlays.size() - 1; i >= 0; i--) {
				if (mOverlays.get(i).onTap(p, this)) {
					return true;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	// A child sits at its point (the map centre when it has none), placed by its alignment.
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point p = getProjection().toPixels(lp.point != null ? lp.point : mCenter, null);
				int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				x = p.x - (horizontal == Gravity.CENTER_HORIZONTAL ? w / 2 : horizontal == Gravity.RIGHT ? w : 0);
				y = p.y - (vertical == Gravity.CENTER_VERTICAL ? h / 2 : vertical == Gravity.BOTTOM ? h : 0);
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		GeoPoint point;
		// Gravity flags, e.g. 81 = BOTTOM | CENTER_HORIZONTAL: the view's bottom centre on the point
		int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
