package com.ixvetec.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for HTML set by HtmlHelper.htmlToView, whose links can be followed.
 */
public class HtmlView extends TextView {

	public HtmlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
