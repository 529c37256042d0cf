package com.ixvetec.util;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts from the app's assets.
 */
public class CustomUiUtils {

	private static final String HELVETICA_NEUE_FONT = "HelveticaNeue.ttf";

	private static final Map<String, Typeface> FONTS = new HashMap<String, Typeface>();

	public static void setHelveticaNeueFont(TextView view) {
		setFont(view, HELVETICA_NEUE_FONT, Typeface.NORMAL);
	}

	/**
	 * @param fontName the font's file in the assets
	 * @param style a Typeface style, such as Typeface.BOLD
	 */
	public static void setFont(TextView view, String fontName, int style) {
		Typeface typeface;
		synchronized (FONTS) {
			typeface = FONTS.get(fontName);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(view.getContext().getAssets(), fontName);
				FONTS.put(fontName, typeface);
			}
		}
		view.setTypeface(typeface, style);
	}
}
