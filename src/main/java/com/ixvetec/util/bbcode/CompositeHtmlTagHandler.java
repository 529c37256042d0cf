/*
 * Sends each tag that Html.fromHtml reports to the BaseTagHandler registered under that tag's
 * name, falling back to the one registered under UNHANDLEDTAGS_TAG.
 */
package com.ixvetec.util.bbcode;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes each tag to the handler registered for it, else to the handler of unhandled tags.
 */
public class CompositeHtmlTagHandler implements Html.TagHandler {

	public static final String UNHANDLEDTAGS_TAG = "*";

	private final Map<String, BaseTagHandler> handlers = new HashMap<String, BaseTagHandler>();

	public void addTagHandler(BaseTagHandler handler) {
		// A second handler for the same tag replaces the first one.
		handlers.put(handler.getHandledTag(), handler);
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		BaseTagHandler handler = handlers.get(tag);
		if (handler == null) {
			handler = handlers.get(UNHANDLEDTAGS_TAG);
		}
		// With neither a matching nor a catch-all handler, the tag is dropped silently.
		if (handler != null) {
			handler.handleTag(opening, tag, output, xmlReader);
		}
	}
}
