package com.ixvetec.view;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text view for HTML set by HtmlHelper.htmlToView, whose links can be followed.
 */
public class HtmlView extends TextView {

	/**
	 * Follows links as LinkMovementMethod does, which selects the link that a touch is on; a touch
	 * that is on none is left to the view that holds this one, such as a row with its own click
	 * listener.
	 */
	private static final LinkMovementMethod LINKS_ONLY = new LinkMovementMethod() {
		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			return super.onTouchEvent(widget, buffer, event) && Selection.getSelectionStart(buffer) >= 0;
		}
	};

	public HtmlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(LINKS_ONLY);
		setClickable(false);
		setLongClickable(false);
	}
}
