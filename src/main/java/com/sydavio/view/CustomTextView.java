/*
 * Forwards each of TextView's three constructors unchanged; LayoutInflater calls the (Context,
 * AttributeSet) one when a layout names this class, so that constructor must stay.
 */
package com.sydavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used by the list cells. It adds no behaviour of its own: the layouts declare it by
 * name, and read-state styling comes from setSelected and the layouts' state drawables.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
