/* Stand-in for the AdWhirl SDK's AdWhirlLayout (not available here): just enough for the app's code to compile and run; it shows no ads. */
package com.adwhirl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {

    /** Callback the host implements; never called by this stand-in. */
    public interface AdWhirlInterface {
        void adWhirlGeneric();
    }

    private int maxHeight;
    private AdWhirlInterface adWhirlInterface;

    public AdWhirlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdWhirlLayout(Activity context, String keyAdWhirl) {
        super(context);
    }

    /** Caps the measured height in pixels; 0 or less means no cap. */
    public void setMaxHeight(int height) {
        this.maxHeight = height;
    }

    public void setAdWhirlInterface(AdWhirlInterface i) {
        this.adWhirlInterface = i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            if (mode == MeasureSpec.UNSPECIFIED) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            } else if (size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
