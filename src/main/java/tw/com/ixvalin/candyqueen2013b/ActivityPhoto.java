/*
 * Screen that hosts the photo-editing fragment inside a content area with a tiled background.
 */
package tw.com.ixvalin.candyqueen2013b;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class ActivityPhoto extends ActivityBase{
	FragmentPhotoEdit mFragment;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_base);
		
		RelativeLayout contentLayout = (RelativeLayout)findViewById(R.id.contentArea);
		BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.bg);
        // Repeat tiling in both directions lets the background image fill any layout size.
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        contentLayout.setBackgroundDrawable(bg);
      		
      	// After a restore, the fragment manager has already re-added the fragment, so it is looked
      	// up by its "photo" tag instead of adding a second copy.
      	if(savedInstanceState != null){
      		
      		
      		mFragment = (FragmentPhotoEdit) getSupportFragmentManager().findFragmentByTag("photo");
      		
      		
      	}else{
      		
      		
      		mFragment = new FragmentPhotoEdit();
      		
    		this.getSupportFragmentManager().beginTransaction().add(R.id.contentArea, mFragment, "photo").commit();
      		
      	}
		
	}
}
