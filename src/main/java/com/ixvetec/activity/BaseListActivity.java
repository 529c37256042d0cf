/*
 * List-screen base that gives list screens the same title-bar removal, progress counters,
 * connecting dialog, search-key hook and toast helpers as the plain-screen base. In onPostCreate
 * it finds the progress bar and moves the top bar into place, but ads are added only when a
 * subclass calls addFooterWhirlAds, which also sets the field that pause, resume and destroy act
 * on. The progress bar count is updated under the activity's lock, and when the screen is hosted
 * inside a parent activity the options menu is handled by that parent.
 */
package com.ixvetec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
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
import android.webkit.WebView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.ixvetec.build_2333.R;
import com.ixvetec.error.AppError;
import com.ixvetec.menu.MainMenuBuilder;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.view.VBAdWhirlLayout;

public abstract class BaseListActivity extends ListActivity implements AdWhirlLayout.AdWhirlInterface {
    private static final String TAG = BaseActivity.class.getSimpleName();
    private static final int INDETERMINATE_PROGRESS_BAR_RESOURCE_ID = R.id.indeterminate_progress_bar;
    private int progressBarCount = 0;
    private int modalProgressDialogCount = 0;
    
    /**
     * Stays null unless a subclass has called addFooterWhirlAds with ads enabled and an
     * adscontainer present; the lifecycle hooks skip ad handling while it is null.
     */
    private VBAdWhirlLayout adlayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        handler = new Handler();
    }

    @Override
    protected void onDestroy(){
  	  super.onDestroy();
  	  if (adlayout!=null){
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
        indeterminateProgressBar = findViewById(INDETERMINATE_PROGRESS_BAR_RESOURCE_ID);
        if (indeterminateProgressBar != null) {
			indeterminateProgressBar.bringToFront();
		}
        // No ad footer is added at this point; subclasses that want ads call addFooterWhirlAds
        // after their content is set.
        addTopBarView();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Restores the bar from the pending-work count, since onPause hides it without changing
    	// the count.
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
    
    
    /**
     * Public here, so other objects holding the activity can show an AppError through
     * DialogHelper.
     */
    public void showDialog(AppError error){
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
     * Protected, so subclasses post to it directly; it is null until onCreate has run.
     */
    protected Handler handler;
    protected void addTopBarView(){
		ViewGroup topbar_layout = (ViewGroup) findViewById(R.id.topbar_layout);
		View topbar_view  = findViewById(R.id.topbar_view);
		if (topbar_layout!=null && topbar_view!=null){
			ViewGroup formerParent = (ViewGroup) topbar_view.getParent();
			formerParent.removeView(topbar_view);
			topbar_layout.addView(topbar_view);
			topbar_view.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Inflated with no parent and then added to the adscontainer view; the first child of the
     * inflated layout must be a VBAdWhirlLayout for the cast to succeed.
     */
    protected void addFooterWhirlAds(){
		if (ServicesManager.isADSEnabled()){
			ViewGroup adWhirlLayoutBottom = (ViewGroup) findViewById(R.id.adscontainer);			
			if (adWhirlLayoutBottom!=null){
				ViewGroup adslayout = (ViewGroup) getLayoutInflater().inflate(R.layout.adslayout, null);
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
		// A tab's screen shows its tab host's menu, as Activity does by default.
		if (getParent() != null)
			return getParent().onPrepareOptionsMenu(menu);
			// Reached only for a top-level screen, because the return above ends the method
			// whenever a parent exists.
			if (showMainMenu()) {
			MainMenuBuilder.showMainMenuDialog(
					this,this.getString(R.string.app_name), getMenuEntryClass());
		}
		
		// Returning false stops the framework options menu from showing; the main menu appears as
		// a dialog instead.
		return false;
	} 
    
    
    private View indeterminateProgressBar;
    
    public void showIndeterminateProgressBar() {
    	// Counter change and visibility decision happen under the activity's lock, so two callers
    	// locking the same activity cannot both see the same old count.
    	synchronized (this) {
			if (progressBarCount++ == 0) {
				setIndeterminateProgressBarVisibility(View.VISIBLE);
			}
		}
    }

    public void hideIndeterminateProgressBar() {
    	synchronized (this) {
			// Only the hide that brings the count to exactly 0 hides the bar; an extra hide drives
			// it to -1, logs, and the next show then leaves it at 0 without showing the bar.
			if (--progressBarCount == 0) {
				setIndeterminateProgressBarVisibility(View.INVISIBLE);
			}
			if (progressBarCount < 0) {
				Log.w(TAG, "WARNING: The progressBarCount is less than "
						+ " zero");
			}
		}
    }
    
    protected void showModalProgressDialog() {
    	// Shown on the 0 to 1 step only; nested calls just raise the count.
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
    
	protected void showToast(int stringId) {
		Toast toast = Toast.makeText(this, stringId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	protected void showToast(int stringId, Runnable afterToast){
		showToast(stringId);
		// Posted 2500 ms ahead on the uptime clock through the handler made in onCreate, so
		// afterToast runs on the UI thread after the toast.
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
