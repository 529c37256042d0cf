/*
 * Turns custom smiley tags met during HTML parsing into inline images. On an opening tag it leaves
 * a zero-length mark at the end of the output. On the closing tag it removes that mark and places
 * the matching image over the text written between the two tags. getHandledTag returns
 * CompositeHtmlTagHandler.UNHANDLEDTAGS_TAG rather than a single tag name.
 */
package com.ixvetec.util.bbcode;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.ixvetec.build_2333.R;

import org.xml.sax.XMLReader;

public class SmileyTagHandler extends BaseTagHandler {
	 /**
	  * Used only to load the drawable for each ImageSpan.
	  */
	 private Context context; 
	 	 
	 public SmileyTagHandler(Context context) { 
	        this.context = context; 
	 } 

	/**
	 * Unknown tags leave the span null and change nothing. "embarrassedsmiley" and "redfacesmiley"
	 * both use the redface image.
	 */
	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		ImageSpan span = null; 
		
		if (tag.equals("happysmiley")) {
			span = new ImageSpan(context, R.drawable.smile);
		} else if (tag.equals("sadsmiley")) {
			span = new ImageSpan(context, R.drawable.frown);
		} else if (tag.equals("winksmiley")) {
			span = new ImageSpan(context, R.drawable.wink);
		} else if (tag.equals("grinsmiley")) {
			span = new ImageSpan(context, R.drawable.biggrin);
		} else if (tag.equals("embarrassedsmiley")) {
			span = new ImageSpan(context, R.drawable.redface);
		} else if (tag.equals("tonguesmiley")) {
			span = new ImageSpan(context, R.drawable.tongue);
		} else if (tag.equals("eeksmiley")) {
			span = new ImageSpan(context, R.drawable.eek);
		} else if (tag.equals("rolleyessmiley")) {
			span = new ImageSpan(context, R.drawable.rolleyes);
		} else if (tag.equals("confusedsmiley")) {
			span = new ImageSpan(context, R.drawable.confused);
		} else if (tag.equals("coolsmiley")) {
			span = new ImageSpan(context, R.drawable.cool);
		} else if (tag.equals("madsmiley")) {
			span = new ImageSpan(context, R.drawable.mad);
		} else if (tag.equals("redfacesmiley")) {
			span = new ImageSpan(context, R.drawable.redface);
		} 
		
		if (span != null) {
			int len = output.length();
			if (opening) {
				// A zero-length SPAN_MARK_MARK stays at its offset when text is inserted there, so
				// its start keeps marking where the opening tag was.
				output.setSpan(span, len, len, Spannable.SPAN_MARK_MARK);   
			} else {
				// The span from getLast is taken as the mark left by the opening tag. Its position
				// is read and then it is dropped; the new span built above replaces it.
				Object last = getLast(output, ImageSpan.class);
				int where = output.getSpanStart(last);
				output.removeSpan(last);
				// If no text was added between the tags, the mark is removed and no image appears.
				// Otherwise the span covers the text between the tags.
				if (where != len) {
					// Example: the opening tag arrives at length 10, five characters follow, and
					// the closing tag comes at length 15. The image then spans 10 to 15 and draws
					// in place of those characters. EXCLUSIVE_EXCLUSIVE keeps text added at either
					// edge outside the image.
					output.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}

	@Override
	public String getHandledTag() {
		return CompositeHtmlTagHandler.UNHANDLEDTAGS_TAG;
	}

}
