/*
 * Shared base for plain screens: it removes the title bar, keeps the soft keyboard hidden, and
 * once subclasses have set their content it wires up a progress indicator, a top bar and an
 * optional ad footer found by fixed resource ids. Two counters let nested work share one indicator
 * and one modal connecting dialog, so each show must be matched by a hide. The search key, the
 * options menu and error dialogs are routed to overridable hooks, MainMenuBuilder and
 * DialogHelper. A Handler made in onCreate times follow-up actions after toasts.
 */
package com.ixvetec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.ixvetec.build_2333.R;
import com.ixvetec.error.AppError;
import com.ixvetec.menu.MainMenuBuilder;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.view.VBAdWhirlLayout;

public abstract class BaseActivity extends Activity implements AdWhirlLayout.AdWhirlInterface {
    private static final String TAG = BaseActivity.class.getSimpleName();
    private static final int INDETERMINATE_PROGRESS_BAR_RESOURCE_ID = R.id.indeterminate_progress_bar;
    /**
     * Number of showIndeterminateProgressBar calls not yet matched by a hide; the bar should be
     * visible while this is above zero, and onResume relies on it to restore the bar.
     */
    private int progressBarCount = 0;
    private int modalProgressDialogCount = 0;
    
    /**
     * Set only by addFooterWhirlAds when ads are enabled and the container exists; otherwise it
     * stays null, so each lifecycle use checks it first.
     */
    private VBAdWhirlLayout adlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created here on the UI thread, so runnables posted by showToast run on it; the Runnable
        // overloads of showToast need onCreate to have run first.
        handler = new Handler();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy(){
  	  super.onDestroy();
  	  if (adlayout!=null){
  		  // Only direct children of the ad layout are checked; each ad WebView found is destroyed
  		  // when the screen goes away.
  		  for (int i=0;i< adlayout.getChildCount();i++){
  			  View v = adlayout.getChildAt(i);
  			  if (v instanceof WebView){
  				  ((WebView)v).destroy();
  			  }
  		  }
  	  }
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Looked up here rather than in onCreate because subclasses set their content view after
        // calling super.onCreate; a layout without this id leaves the field null and every
        // visibility change is skipped.
        indeterminateProgressBar = findViewById(INDETERMINATE_PROGRESS_BAR_RESOURCE_ID);
        if (indeterminateProgressBar != null) {
			indeterminateProgressBar.bringToFront();
		}
        addTopBarView();
        addFooterWhirlAds();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// onPause always hides the bar, so it is rebuilt from the count; for example two shows and
    	// one hide leave 1, so the bar comes back on resume.
    	if (progressBarCount > 0) {
    		setIndeterminateProgressBarVisibility(View.VISIBLE);
    	} else {
    		setIndeterminateProgressBarVisibility(View.INVISIBLE);
    	}
    	if(adlayout!=null){
    		adlayout.onResume();
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	setIndeterminateProgressBarVisibility(View.INVISIBLE);
    	if(adlayout!=null){
    		adlayout.onPause();
    	}
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {  	
    	return DialogHelper.onCreateDialog(this, id);
    }
    
    protected void showDialog(String error){
    	DialogHelper.showDialog(this, error);
    }

    protected void showDialog(AppError error){
    	DialogHelper.showDialog(this, error);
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
		// The main menu is a dialog opened each time the options menu is prepared; returning false
		// keeps the framework's own options menu from appearing.
		if (showMainMenu()) {
			MainMenuBuilder.showMainMenuDialog(this,
					this.getString(R.string.app_name), getMenuEntryClass());
		}

		return false;
	}
	
	private Handler handler;
    private View indeterminateProgressBar;
    
    protected void showIndeterminateProgressBar() {
        // The post-increment tests the old value, so only the 0 to 1 step shows the bar and nested
        // calls just count.
        if (progressBarCount++ == 0) {
            setIndeterminateProgressBarVisibility(View.VISIBLE);
        }
    }

    protected void hideIndeterminateProgressBar() {
        // The pre-decrement tests the new value, so only the last matching hide hides the bar. An
        // unmatched hide leaves -1 and logs the warning; a later show then only brings the count
        // back to 0 without showing the bar.
        if (--progressBarCount == 0) {
            setIndeterminateProgressBarVisibility(View.INVISIBLE);
        }
        if (progressBarCount < 0) {
        	Log.w(TAG, "WARNING: The progressBarCount is less than " + " zero");
        }
    }
    
    protected void showModalProgressDialog() {
    	if (modalProgressDialogCount++ == 0) {
    		// The connecting dialog goes through onCreateDialog to DialogHelper; show and hide calls
    		// must stay paired, as with the progress counter.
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
	
	protected void addTopBarView(){
		// Moves the view with id topbar_view out of wherever the layout declared it into the
		// topbar_layout container and makes it visible; nothing happens unless both ids exist.
		ViewGroup topbar_layout = (ViewGroup) findViewById(R.id.topbar_layout);
		View topbar_view  = findViewById(R.id.topbar_view);
		if (topbar_layout!=null && topbar_view!=null){
			ViewGroup formerParent = (ViewGroup) topbar_view.getParent();
			// A view that still has a parent cannot be added to another ViewGroup, so it is
			// detached first; the cast requires that parent to be a ViewGroup.
			formerParent.removeView(topbar_view);
			topbar_layout.addView(topbar_view);
			topbar_view.setVisibility(View.VISIBLE);
		}
	}

	
	protected void addFooterWhirlAds(){
		if (ServicesManager.isADSEnabled()){
			ViewGroup adWhirlLayoutBottom = (ViewGroup) findViewById(R.id.adscontainer);			
			if (adWhirlLayoutBottom!=null){
				ViewGroup adslayout = (ViewGroup) getLayoutInflater().inflate(R.layout.adslayout, null);
				// The inflated adslayout must have a VBAdWhirlLayout as its first child, or this
				// cast fails.
				adlayout = (VBAdWhirlLayout) adslayout.getChildAt(0);
				adlayout.setMaxHeight(75);
				adlayout.setVerticalScrollBarEnabled(false);
				adlayout.setHorizontalScrollBarEnabled(false);
				adlayout.setAdWhirlInterface(this);
				adWhirlLayoutBottom.addView(adslayout);
			}
		}
	}
		
	@Override
	public void adWhirlGeneric() {
	}
	
	protected void showVBBranding(){
		final View splash =  getLayoutInflater().inflate(R.layout.banner_splash, null);
		getWindow().addContentView(splash, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Fade in over 600 ms; when it ends, a fade-out starts after an 800 ms pause and lasts 600
		// ms, so the splash shows for about 2000 ms in all.
		Animation anim = new AlphaAnimation(0.00f, 1.00f);
		anim.setDuration(600);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				splash.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				Animation anim = new AlphaAnimation(1.00f, 0.00f);
				anim.setStartOffset(800);
				anim.setDuration(600);
				anim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						// The fade-out does not keep its end alpha, so the view would snap back to
						// opaque without GONE; it stays attached to the window, only hidden.
						splash.setVisibility(View.GONE);
					}
				});
				splash.startAnimation(anim);
			}
		});
		splash.startAnimation(anim);
	}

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
		// Runs afterToast on the UI thread 2500 ms from now on the uptime clock, just after a
		// short toast would normally have gone.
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
