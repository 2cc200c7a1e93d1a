/*
 * A HorizontalScrollView with only the inflation constructor, so it can be declared in layouts.
 */
package com.example.mydemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动的列表控件
 */
public class HorizontalListView extends HorizontalScrollView {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
