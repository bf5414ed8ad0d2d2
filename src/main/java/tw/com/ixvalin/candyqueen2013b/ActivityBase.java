/*
 * Base activity shared by the app's screens. It picks a theme by platform version, records itself
 * in CAllData.mActivity, starts the background service when it isn't running, prepares the image
 * loader and makes the action bar's home button call finish(). Saved state goes out through
 * Utility.saveLastState and comes back through Utility.getLastState. onResume repeats the setup,
 * so the activity in the foreground is always the one recorded.
 */
package tw.com.ixvalin.candyqueen2013b;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class ActivityBase  extends SherlockFragmentActivity {
	Fragment mMenuFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate builds any views; older platforms get the
		// Sherlock light theme.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			setTheme(R.style.Theme_Sherlock_Light);
		}else{
			setTheme(R.style.AppTheme);
		}
		
		super.onCreate(savedInstanceState);
		
		Utility.getLastState(savedInstanceState);

        CAllData.mActivity = this;
        if(!Utility.isMyServiceRunning()){
            Utility.beginService(); 
        }
        
        Utility.initImageLoader();
        
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        
        // Below Ice Cream Sandwich the action bar background is replaced with the header image.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        	BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.header);
            mActionBar.setBackgroundDrawable(bg);
        }
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Home closes this activity instead of navigating to a parent.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default: 
            	result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		Utility.saveLastState(outState);
	}

	@Override
	protected void onResume(){
		super.onResume();
		
		 CAllData.mActivity = this;
	        if(!Utility.isMyServiceRunning()){
	            Utility.beginService(); 
	        }
	        Utility.initImageLoader();
	        Utility.initProgress();
	}
	

 
    @Override
	protected void onPause() {
    	super.onPause();
    	
    	// Zero resource ids turn off the transition animation when this activity leaves.
    	overridePendingTransition(0, 0);
	}
}
