package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Baidu map SDK's MapView (the map SDK is a renderer and map service that is not
 * rebuilt here): a plain ViewGroup that draws no tiles and keeps each child view at its GeoPoint,
 * placed around the map centre at a fixed scale.
 */
public class MapView extends ViewGroup {
	/** Pixels for one degree. */
	private static final double SCALE = 4000;

	GeoPoint mCenter = new GeoPoint(0, 0);
	private final MapController mController = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			GeoPoint p = ((LayoutParams) child.getLayoutParams()).point;
			int x = (r - l) / 2 + (int) ((p.getLongitudeE6() - mCenter.getLongitudeE6()) * SCALE / 1e6);
			int y = (b - t) / 2 - (int) ((p.getLatitudeE6() - mCenter.getLatitudeE6()) * SCALE / 1e6);
			// The child's bottom centre stands on its point.
			x -= child.getMeasuredWidth() / 2;
			y -= child.getMeasuredHeight();
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point) {
			super(width, height);
			this.point = point;
		}
	}
}
