/*
 * A single-line TextView that scrolls its text as a marquee, repeating without end.
 */
package com.vellalin.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The login screen's notice: one line that scrolls across.
 */
public class MessageTextView extends TextView {

	public MessageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/** Scrolls without the focus. */
	@Override
	public boolean isFocused() {
		// The marquee runs only on a focused or selected view, so always reporting focus keeps it
		// moving.
		return true;
	}
}
