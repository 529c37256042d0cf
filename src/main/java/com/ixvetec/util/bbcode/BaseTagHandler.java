package com.ixvetec.util.bbcode;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;

/**
 * Handles one HTML tag that android.text.Html leaves alone.
 */
public abstract class BaseTagHandler implements Html.TagHandler {

	/**
	 * @return the tag, or CompositeHtmlTagHandler.UNHANDLEDTAGS_TAG for every tag that no other
	 *         handler takes
	 */
	public abstract String getHandledTag();

	/**
	 * @return the latest span of the kind that an opening tag left as a mark, or null
	 */
	protected Object getLast(Editable text, Class<?> kind) {
		Object[] spans = text.getSpans(0, text.length(), kind);
		for (int i = spans.length - 1; i >= 0; i--) {
			if (text.getSpanFlags(spans[i]) == Spannable.SPAN_MARK_MARK) {
				return spans[i];
			}
		}
		return null;
	}
}
