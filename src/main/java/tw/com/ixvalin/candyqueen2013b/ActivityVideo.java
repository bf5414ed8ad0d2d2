/*
 * Plays the video tied to a mission. onCreate reads the mission index from the launching intent
 * and attaches a media controller. onResume turns that index into a raw-resource URI and starts
 * playback.
 */
package tw.com.ixvalin.candyqueen2013b;

import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class ActivityVideo extends ActivityBase {

	// 影片
	int[] mLevelVideo = { R.raw.video_1, R.raw.video_1, R.raw.video_1,
			R.raw.video_1, R.raw.video_1, R.raw.video_5, R.raw.video_1,
			R.raw.video_1, R.raw.video_4, R.raw.video_1, R.raw.video_1,
			R.raw.video_3, R.raw.video_1, R.raw.video_1, R.raw.video_1,
			R.raw.video_1, R.raw.video_1,R.raw.video_2 };

	private VideoView mVideo;
	private MediaController mCtrl;
	private int mMission = -1;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		
		RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentArea);
		BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(
				R.drawable.bg);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		contentLayout.setBackgroundDrawable(bg);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The launching intent must carry extras; a missing "mission" key reads as 0.
		mMission = getIntent().getExtras().getInt("mission");
		
		mVideo = (VideoView)findViewById(R.id.video);
		mCtrl = new MediaController(this);
		mCtrl.setMediaPlayer(mVideo);
		mVideo.setMediaController(mCtrl);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// The -1 default skips playback. Valid indices run from 0 to 17, matching the eighteen
		// entries of mLevelVideo.
		if(mMission >= 0){
			// The path ends in the numeric resource id; for example, mission 5 plays
			// R.raw.video_5.
			Uri uri = Uri.parse("android.resource://"
					+ getPackageName()
					+ "/raw/"
					+ mLevelVideo[mMission]);
			// Setting the URI here rather than in onCreate reloads the clip and starts it again
			// each time the screen returns to the foreground.
			mVideo.setVideoURI(uri);
			mVideo.requestFocus();
			mVideo.start();
		}
	}

}
