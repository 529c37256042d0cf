/*
 * Settings-screen base that repeats the progress counters, connecting dialog, search-key hook,
 * main-menu dialog and toast helpers of the other base screens. Because the progress bar is not
 * looked up from a layout, it is inflated in onPostCreate and laid over the window content, then
 * shown or hidden by the pending-work count. The ad footer is only inflated into an adscontainer
 * when a subclass asks for it, and no reference to it is kept for later lifecycle calls.
 */
package com.ixvetec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.ixvetec.build_2333.R;
import com.ixvetec.error.AppError;
import com.ixvetec.menu.MainMenuBuilder;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.ServicesManager;

public abstract class BasePreferenceActivity extends PreferenceActivity {
    private static final String TAG = BasePreferenceActivity.class.getSimpleName();
    private int progressBarCount = 0;
    private int modalProgressDialogCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The feature is requested before super.onCreate, ahead of any content view being set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The bar is added over the current content with wrap-content size; onResume then sets its
        // visibility from the count, since it follows onPostCreate.
        indeterminateProgressBar = getLayoutInflater().inflate(R.layout.indeterminate_progress_bar,null);
        getWindow().addContentView(indeterminateProgressBar, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    protected void addFooterWhirlAds(){
		if (ServicesManager.isADSEnabled()){
			ViewGroup adWhirlLayoutBottom = (ViewGroup) findViewById(R.id.adscontainer);			
			if (adWhirlLayoutBottom!=null){
				// No reference to the inflated ads layout is kept, so it is not paused, resumed or
				// destroyed along with the screen.
				View adslayout = getLayoutInflater().inflate(R.layout.adslayout, null);
				adWhirlLayoutBottom.addView(adslayout);
			}
		}
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // onPause hides the bar without changing the count, so pending work makes it visible again
        // here.
        if (progressBarCount > 0) {
            setIndeterminateProgressBarVisibility(View.VISIBLE);
        } else {
            setIndeterminateProgressBarVisibility(View.INVISIBLE);
        }
    }
	
    @Override
    protected void onPause() {
        super.onPause();
        setIndeterminateProgressBarVisibility(View.INVISIBLE);
    }

    @Override
	protected Dialog onCreateDialog(int id) {
    	return DialogHelper.onCreateDialog(this, id);
    }
    
	/**
	 * Propagates a press of the keyboard search button to the method
	 * doSearchMethod which should be implemented by child classes
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_SEARCH ){
			return doSearchMethod();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Method to be override by child activities, this method should implement the code to do the search 
	 */
	public boolean doSearchMethod(){
		return true;
	}    
    
    protected void showDialog(AppError error){
    	DialogHelper.showDialog(this, error);
    }
	
    private View indeterminateProgressBar;
    
    
    /**
	 * Defines if main menu should be showed in the current activity
	 */
	public boolean showMainMenu() {
		return true;
	}
	
	/**
	 * Get Menu entry class, used to verify if menu entry is active
	 */
	public Class<? extends Activity> getMenuEntryClass() {
		return this.getClass();
	}	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
			// The main menu is opened as a dialog; returning false below keeps the framework's
			// options menu hidden.
			if (showMainMenu()) {
				MainMenuBuilder.showMainMenuDialog(
					this,
					this.getString(R.string.app_name),
					getMenuEntryClass());
		}
		
		return false;
	} 

    protected void showIndeterminateProgressBar() {
        // Only the 0 to 1 step shows the bar, because the post-increment compares the old count.
        if (progressBarCount++ == 0) {
            setIndeterminateProgressBarVisibility(View.VISIBLE);
        }
    }

    protected void hideIndeterminateProgressBar() {
        // Only the hide that reaches exactly 0 hides the bar; a count below zero is logged and
        // means the next show will not display it.
        if (--progressBarCount == 0) {
            setIndeterminateProgressBarVisibility(View.INVISIBLE);
        }
        if (progressBarCount < 0) {
        	Log.w(TAG, "WARNING: The progressBarCount is less than " + " zero");
        }
    }
    
    protected void showModalProgressDialog() {
    	// Shown on the first request only; each later request just raises the count until matching
    	// hides bring it back to 0.
    	if (modalProgressDialogCount++ == 0) {
    		// The connecting dialog is created by DialogHelper; show and hide calls must be paired.
    		showDialog(DialogHelper.CONNECTING_PROGRESS_DIALOG);
    	}
    }
    
    protected void hideModalProgressDialog() {
    	if (--modalProgressDialogCount == 0) {
    		dismissDialog(DialogHelper.CONNECTING_PROGRESS_DIALOG);
    	}
    	if (modalProgressDialogCount < 0) {
        	Log.w(TAG, "WARNING: The modalProgressDialogCount is less than " + " zero");
        }
    }

	private void setIndeterminateProgressBarVisibility(int visibility) {
		if (indeterminateProgressBar != null) {
			indeterminateProgressBar.setVisibility(visibility);
		}
	}
    
	private Handler handler;
	/**
	 * Null until onCreate has run.
	 */
	protected Handler getHandler(){
		return handler;
	}
	
	protected void showToast(int stringId) {
		Toast toast = Toast.makeText(this, stringId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	protected void showToast(int stringId, Runnable afterToast){
		showToast(stringId);
		// afterToast runs on the UI thread 2500 ms later on the uptime clock, just after a short
		// toast would normally have ended.
		handler.postAtTime(afterToast, SystemClock.uptimeMillis() + 2500);
	}
	
	protected void showToast(String stringId) {
		Toast toast = Toast.makeText(this, stringId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	protected void showToast(String stringId, Runnable afterToast){
		showToast(stringId);
		handler.postAtTime(afterToast, SystemClock.uptimeMillis() + 2500);
	}
}
