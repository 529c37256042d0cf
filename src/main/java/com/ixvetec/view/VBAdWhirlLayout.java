/*
 * Adds onPause and onResume to the AdWhirl layout; they report the window as invisible or visible,
 * so a host activity can pass its lifecycle on to the ad layout.
 */
package com.ixvetec.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.adwhirl.AdWhirlLayout;

public class VBAdWhirlLayout extends AdWhirlLayout {

	public VBAdWhirlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VBAdWhirlLayout(Activity context, String key) {
		super(context, key);
	}

	public void onPause() {
		onWindowVisibilityChanged(View.INVISIBLE);
	}

	public void onResume() {
		onWindowVisibilityChanged(View.VISIBLE);
	}

}
