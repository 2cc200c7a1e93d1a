// Stand-in for the vendor map SDK (com.tianditu.android.maps): a blank map (no tiles) that keeps its
// centre and zoom and draws its overlays through a Web-Mercator projection. It handles no touches,
// and its child views fill the map.
package com.tianditu.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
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

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false, getDrawingTime());
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
		}
	}
}
