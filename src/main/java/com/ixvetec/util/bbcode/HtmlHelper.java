package com.ixvetec.util.bbcode;

import android.text.Html;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the board's HTML in a text view, with its smiley codes drawn as smiley images.
 */
public class HtmlHelper {

	/**
	 * Smiley codes and the tags that SmileyTagHandler draws; longer codes come first so that no
	 * shorter code splits them.
	 */
	private static final String[][] SMILEYS = {
			{ ":rolleyes:", "rolleyessmiley" }, { ":confused:", "confusedsmiley" },
			{ ":redface:", "redfacesmiley" }, { ":cool:", "coolsmiley" }, { ":mad:", "madsmiley" },
			{ ":eek:", "eeksmiley" }, { ":)", "happysmiley" }, { ":(", "sadsmiley" },
			{ ";)", "winksmiley" }, { ":D", "grinsmiley" }, { ":o", "embarrassedsmiley" },
			{ ":p", "tonguesmiley" } };

	public static void htmlToView(TextView view, String html) {
		CompositeHtmlTagHandler tagHandler = new CompositeHtmlTagHandler();
		tagHandler.addTagHandler(new SmileyTagHandler(view.getContext()));
		view.setText(Html.fromHtml(replaceSmileys(html), null, tagHandler));
	}

	/**
	 * Tags and entities, which may hold characters of a smiley code, as in "&quot;)".
	 */
	private static final Pattern MARKUP = Pattern.compile("<[^>]*>|&#?\\w+;");

	/**
	 * Puts each smiley code of the text between tags and entities in its tag, around the tag's own
	 * name, which SmileyTagHandler covers with the image.
	 */
	private static String replaceSmileys(String html) {
		StringBuilder result = new StringBuilder();
		Matcher markup = MARKUP.matcher(html);
		int textStart = 0;
		while (markup.find()) {
			result.append(replaceCodes(html.substring(textStart, markup.start()))).append(markup.group());
			textStart = markup.end();
		}
		return result.append(replaceCodes(html.substring(textStart))).toString();
	}

	private static String replaceCodes(String text) {
		for (String[] smiley : SMILEYS) {
			text = text.replace(smiley[0], "<" + smiley[1] + ">" + smiley[1] + "</" + smiley[1] + ">");
		}
		return text;
	}
}
