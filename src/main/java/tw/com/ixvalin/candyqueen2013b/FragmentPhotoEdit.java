/*
 * Runs the photo editing screen: a square canvas above a sticker grid and a frame grid, where the
 * canvas shows either mTriangleBtnView or the loaded photo. A picture reaches the editor through
 * the crop picker, either straight from photoBtnPressed or after the camera result of
 * cameraBtnPressed. In both cases the picker writes to the cdqntemp file, which onActivityResult
 * decodes into mPhoto. The shared flag CAllData.mIsPhotoLoaded drives toggleBtnView and the done
 * menu item, and done saves through ImageEditable.saveImage before a dialog resets the editor or
 * opens a share chooser.
 */
package tw.com.ixvalin.candyqueen2013b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FragmentPhotoEdit extends SherlockFragment {
	/**
	 * Request codes let onActivityResult tell the crop picker's result from the camera's result.
	 */
	private static final int SELECT_PHOTO = 100;
	private static final int ACTIVATE_CAMERA = 102;
	
	ButtonViewTriangle mTriangleBtnView;
	
	ImageEditable mPhoto;
	RelativeLayout mCanvasArea;
	GridView mStickerGrid, mFrameGrid;
	/**
	 * Uri of the cdqntemp file that both the camera and the crop picker write to.
	 */
	Uri mTempUri;
	
	/**
	 * Kept as fields so the button listeners can dismiss them; both tip dialogs store themselves
	 * in mTipDialog.
	 */
	AlertDialog mTipDialog = null, mDoneDialog = null;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_photo_edit, null);
    	
    	// Sizes follow the screen width, e.g. 720 px gives stickers of 144 and buttons of 72;
    	// ImageEditable reads the sticker size when it creates a sticker.
    	CAllData.DEFAULT_STICKER_SIZE = Utility.getScreenX()/5;
    	CAllData.DEFAULT_BUTTON_SIZE = Utility.getScreenX()/10;
    	// Starts in the no-photo state, so the button view shows and the done item is hidden.
    	CAllData.mIsPhotoLoaded = 0;
    	int margin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
    	// Side of the square canvas: screen width less both margins, e.g. 720 - 2*32 = 656.
    	int width = Utility.getScreenX() - margin*2;
    	
    	mCanvasArea = (RelativeLayout) root.findViewById(R.id.canvasArea);
    	RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(width, width);
    	para.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	mCanvasArea.setLayoutParams(para);
    	
    	mPhoto = (ImageEditable) root.findViewById(R.id.photo);
    	para = new RelativeLayout.LayoutParams(width, width);
    	mPhoto.setLayoutParams(para);
    	// init reads these params as RelativeLayout.LayoutParams, so it must run after
    	// setLayoutParams above.
    	mPhoto.init();
    	
    	mTriangleBtnView = (ButtonViewTriangle) root.findViewById(R.id.triangleBtnView);
    	mTriangleBtnView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
    	mTriangleBtnView.setImageResource(R.drawable.dot);
    	mTriangleBtnView.init(this);
    	
    	setHasOptionsMenu(true);
    	
    	// Only the first three stickers can be chosen; grid clicks at or past this index are
    	// ignored and the adapter shades those cells.
    	CAllData.mNumSticker = 3;
		CAllData.mNumFrame = 0;
		
		initGridView(root);
		
		// check if user has unlocked anything
		boolean noGift = true;
		// Checks mPassed indices 3 to 17; if none is true, the no-gift tip is shown.
		for(int i=3; i<18; i++) {
			if(CAllData.mPassed[i] == true) {
				noGift = false;
				break;
			}
		}
		if(noGift == true) {
			show_no_gift_dialog();
		}
		// On the three Honeycomb API levels a tip is shown whose button finishes the activity.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
			// honeycomb
			show_honeycomb_dialog();
		}
    	
    	Log.w("Fragment", "onCreateView()");
    	
    	return root;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Brings the visible view back in line with mIsPhotoLoaded after returning from the picker
    	// or camera.
    	toggleBtnView();
    	Log.w("Fragment", "onResume()");
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.photo_edit, menu);
		MenuItem done = menu.findItem(R.id.done);
		// Runs again each time toggleBtnView invalidates the menu, so done shows only while a
		// photo is loaded.
		if(CAllData.mIsPhotoLoaded == 0) done.setVisible(false);
		else done.setVisible(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch(item.getItemId()) {
			case R.id.done:
				Uri uri = mPhoto.saveImage();
				// A failed save keeps the photo and says so, instead of the done dialog.
				if (uri == null)
					Toast.makeText(getActivity(), R.string.save_failed, Toast.LENGTH_SHORT).show();
				else
					show_done_dialog(uri);
				break;
		}
		
		// Returns true for every item, including ids other than done.
		return true;
	}

	/**
	 * The dialog cannot be cancelled, so one of its two buttons must be pressed. Both clear the
	 * photo and stickers and reset the flag; share then also offers the saved uri to other apps.
	 */
	void show_done_dialog(final Uri uri)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_done, null);
	
		TextView title = (TextView) layout.findViewById(R.id.title);
		TextView tip = (TextView) layout.findViewById(R.id.tip);
    	
		Button nextBtn = (Button) layout.findViewById(R.id.nextBtn);
		
		title.setText(getResources().getString(R.string.hint));
		tip.setText(getResources().getString(R.string.done_edit));
		nextBtn.setText(getResources().getString(R.string.ok2));
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDoneDialog.dismiss();
				
				mPhoto.setImageBitmap(null);
				mPhoto.clearStickers();
				
				CAllData.mIsPhotoLoaded = 0;
				toggleBtnView();
			}
		});
		
		Button shareBtn = (Button) layout.findViewById(R.id.shareBtn);
		shareBtn.setText(getResources().getString(R.string.share));
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDoneDialog.dismiss();
				
				mPhoto.setImageBitmap(null);
				mPhoto.clearStickers();
				
				CAllData.mIsPhotoLoaded = 0;
				toggleBtnView();

				// open sharing menu
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				getActivity().startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
			}
		});
		builder.setView(layout);
		mDoneDialog = builder.create();
		mDoneDialog.setCancelable(false);
		mDoneDialog.show();
	}
	
	/**
	 * Cancelable tip whose only button dismisses it.
	 */
	void show_no_gift_dialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_tip, null);
	
		TextView title = (TextView) layout.findViewById(R.id.title);
		TextView tip = (TextView) layout.findViewById(R.id.tip);
    	
		Button nextBtn = (Button) layout.findViewById(R.id.nextBtn);
		
		title.setText(getResources().getString(R.string.hint));
		tip.setText(getResources().getString(R.string.no_gift));
		nextBtn.setText(getResources().getString(R.string.ok2));
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTipDialog.dismiss();
			}
		});
		builder.setView(layout);
		mTipDialog = builder.create();
		mTipDialog.show();
	}
	
	void show_honeycomb_dialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_tip, null);
	
		TextView title = (TextView) layout.findViewById(R.id.title);
		TextView tip = (TextView) layout.findViewById(R.id.tip);
    	
		Button nextBtn = (Button) layout.findViewById(R.id.nextBtn);
		
		title.setText(getResources().getString(R.string.hint));
		tip.setText(getResources().getString(R.string.honeycomb));
		nextBtn.setText(getResources().getString(R.string.ok2));
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTipDialog.dismiss();
				// Finishing the activity means the editor cannot be used on these versions.
				CAllData.mActivity.finish();
			}
		});
		builder.setView(layout);
		mTipDialog = builder.create();
		mTipDialog.show();
	}
	
	void initGridView(ViewGroup root) {
		mStickerGrid = (GridView) root.findViewById(R.id.stickerGrid);
		mStickerGrid.setAdapter(new AdapterStickerGrid(getActivity()));
		mStickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The choice goes to CAllData.mSelectedSticker, which ImageEditable reads on
				// touch; notifyDataSetChanged redraws the highlight.
				if(position < CAllData.mNumSticker) {
					CAllData.mSelectedSticker = position;
					((AdapterStickerGrid)mStickerGrid.getAdapter()).notifyDataSetChanged();
				}
			}
		});
		mFrameGrid = (GridView) root.findViewById(R.id.frameGrid);
		mFrameGrid.setAdapter(new AdapterFrameGrid(getActivity()));
		mFrameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps a grid position to an mPassed index, each pair of positions stepping by 3
				// from 3: 0→3, 1→4, 2→6, 3→7, 9→16. Locked frames do nothing.
				int pos = (position/2)*3 + position%2 + 3;
				if(CAllData.mPassed[pos] == true) {
					CAllData.mSelectedFrame = position;
					((AdapterFrameGrid)mFrameGrid.getAdapter()).notifyDataSetChanged();

					// The frame view takes the photo's current size, the frame image is loaded
					// into it, and invalidate lets ImageEditable.onDraw paint it over the photo.
					RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(mPhoto.getWidth(), mPhoto.getHeight());
					mPhoto.mFrame.setLayoutParams(para);
					Utility.getFrameImage(position, mPhoto.mFrame);
			   		mPhoto.invalidate();
				}
			}
		});
	}
	
	/**
	 * Shows exactly one of the photo and the button view, then rebuilds the menu so the done item
	 * follows the flag.
	 */
	void toggleBtnView() {
		if(CAllData.mIsPhotoLoaded == 0) {
			mPhoto.setVisibility(View.GONE);
			mTriangleBtnView.setVisibility(View.VISIBLE);
		} else {
			mPhoto.setVisibility(View.VISIBLE);
			mTriangleBtnView.setVisibility(View.GONE);
		}
		getActivity().supportInvalidateOptionsMenu();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		
		File tempFile = null;
		// Picks the file the same way getTempFile does: external storage root when mounted, else
		// the app's files directory.
		if(isSDCARDMounted()) {
			tempFile = new File(Environment.getExternalStorageDirectory(), "cdqntemp");
		} else {
			tempFile = new File(getActivity().getFilesDir(), "cdqntemp");
		}
		// A recreated screen has lost mTempUri, and it always names this file.
		mTempUri = Uri.fromFile(tempFile);
		
		switch(requestCode) {
			case SELECT_PHOTO:
				if(resultCode == Activity.RESULT_OK) {
					// The old image and stickers are cleared before decoding. mIsPhotoLoaded is
					// set to 1 only when the picked file could be opened.
					mPhoto.setImageBitmap(null);
					mPhoto.clearStickers();
					try {
						// A FileNotFoundException leaves the flag at 0, so toggleBtnView keeps the
						// button view showing.
						mPhoto.setImageBitmap(Utility.decodeUri(mTempUri, -1));
						CAllData.mIsPhotoLoaded = 1;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						CAllData.mIsPhotoLoaded = 0;
					}
					
					toggleBtnView();
					
					// delete passed temporary file and scan again
					tempFile.delete();
					// The scan callback does nothing.
					MediaScannerConnection.scanFile(getActivity(), new String[] { mTempUri.getPath() }, null, 
							new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
				}
				break;
			case ACTIVATE_CAMERA:
				if(resultCode == Activity.RESULT_OK) {
					// The captured photo goes to the crop picker, whose result comes back here as
					// SELECT_PHOTO.
					photoBtnPressed(mTempUri);
				}
				break;
		}
		
		Log.w("Fragment", "onActivityResult()");
	}
	
	/**
	 * Fixed grid of 35 sticker cells; each item and id is its position.
	 */
	public class AdapterStickerGrid extends BaseAdapter {
		LayoutInflater m_inflater = null;
		Activity m_activity;
		int m_imageWidth, m_imageHeight;
		DisplayImageOptions m_options;

		public class ViewHolder {
			public ImageView m_image;
		}

		public AdapterStickerGrid(Activity activity)
		{
			m_activity = activity;

			// image height adjusted with screen width
			m_inflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
			// Cell side for seven columns, e.g. (720 - 32 - 32 - 18*2.0) / 7 = 88 after
			// truncation.
			m_imageWidth = (int)((Utility.getScreenX() - 
					margin - margin - 
					18.0*Utility.getScreenDensity()) / 7.0);
			m_imageHeight = m_imageWidth;

			m_options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
		}

		public int getCount() {
			return 35;
		}

		int getPosition(int position) {
			return position;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;

			// Views are reused through the ViewHolder tag, so the image and size are set only on
			// first inflation.
			if(convertView == null) {
				view = m_inflater.inflate(R.layout.sticker_grid_item, null);

				holder = new ViewHolder();
				holder.m_image = (ImageView)view.findViewById(R.id.image);
				holder.m_image.setLayoutParams(new LinearLayout.LayoutParams(m_imageWidth, m_imageHeight));

				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}
			
			Utility.getStickerImage(position, holder.m_image);
			// Three backgrounds: one for cells at or past mNumSticker, one for the selected
			// sticker, one for the rest.
			if(position >= CAllData.mNumSticker) {
				holder.m_image.setBackgroundColor(0x22000000);
			} else if(position == CAllData.mSelectedSticker) {
				holder.m_image.setBackgroundColor(0xffffff88);
			} else {
				holder.m_image.setBackgroundColor(0x22ffffff);
			}

			return view;
		}
	}
	
	/**
	 * Fixed grid of 10 frame cells; each item and id is its position.
	 */
	public class AdapterFrameGrid extends BaseAdapter {
		LayoutInflater m_inflater = null;
		Activity m_activity;
		int m_imageWidth, m_imageHeight;
		DisplayImageOptions m_options;

		public class ViewHolder {
			public ImageView m_image;
		}

		public AdapterFrameGrid(Activity activity)
		{
			m_activity = activity;

			// image height adjusted with screen width
			m_inflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
			// Cell side for five columns, e.g. (720 - 32 - 32 - 12*2.0) / 5 = 126 after
			// truncation.
			m_imageWidth = (int) ((Utility.getScreenX() - margin - margin - 12.0*Utility.getScreenDensity()) / 5.0);
			m_imageHeight = m_imageWidth;

			m_options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
		}

		public int getCount() {
			return 10;
		}

		int getPosition(int position) {
			return position;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;

			if(convertView == null) {
				view = m_inflater.inflate(R.layout.frame_grid_item, null);

				holder = new ViewHolder();
				holder.m_image = (ImageView)view.findViewById(R.id.image);
				holder.m_image.setLayoutParams(new LinearLayout.LayoutParams(m_imageWidth, m_imageHeight));

				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}
			
			// find the level that unlocks this frame
			int pos = 0;
			// Finds the TYPE_CAMERA level whose rank among such levels equals position. If none
			// matches, pos stays 0 and mPassed[0] decides the lock.
			for(int i=0, count=0; i<18; i++) {
				if(CAllData.mLevelType[i] == CAllData.TYPE_CAMERA) {
					if(position == count) {
						pos = i;
						break;
					}
					count++;
				}
			}
			
			// A locked frame shows the border_unknown image instead of the frame.
			if(CAllData.mPassed[pos] == false) {
				holder.m_image.setBackgroundColor(0xff301a20);
				holder.m_image.setImageResource(R.drawable.border_unknown);
			} else {
				Utility.getFrameImage(position, holder.m_image);
				holder.m_image.setBackgroundColor(0xff301a20);
			}

			return view;
		}
	}
	
	/**
	 * Stores the temp file's uri in mTempUri as well as returning it.
	 */
	private Uri getTempUri() {
		File tempFile = getTempFile();
		
		if(tempFile != null) {
			mTempUri = Uri.fromFile(tempFile);
		}
		
		return mTempUri;
	}

	/**
	 * createNewFile does nothing when the file exists; an IOException is ignored and the File is
	 * returned anyway.
	 */
	private File getTempFile() {
		File tempFile;
		if (isSDCARDMounted()) {
			tempFile = new File(Environment.getExternalStorageDirectory(), "cdqntemp");
			try {
				tempFile.createNewFile();
			} catch (IOException e) {}
		} else {
			tempFile = new File(getActivity().getFilesDir(), "cdqntemp");
			try {
	            tempFile.createNewFile();
	        } catch (IOException e) {}
		}
		return tempFile;
	}
	
	/**
	 * Only MEDIA_MOUNTED counts; any other state, such as read-only, falls back to internal
	 * storage.
	 */
	private boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}
	
	public void photoBtnPressed(Uri uri)
	{
		// With a null uri this is a plain image pick; with the camera's temp file the picker
		// starts from that file.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, uri);
		
		if(uri != null) {
			intent.setDataAndType(uri, "image/*");
		} else {
			intent.setType("image/*");
		}
		// Asks for a 1:1 crop scaled to a screen-wide square, written as JPEG to the temp file
		// instead of returned in the intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", Utility.getScreenX());
		intent.putExtra("outputY", Utility.getScreenX());
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// Both picking routes finish here, so onActivityResult sees SELECT_PHOTO either way.
		startActivityForResult(intent, SELECT_PHOTO);
	}	
	
	/**
	 * The camera writes the photo to the temp file given as EXTRA_OUTPUT, which getTempUri() also
	 * puts in mTempUri. ACTIVATE_CAMERA then hands that file to the crop picker.
	 */
	public void cameraBtnPressed()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		startActivityForResult(intent, ACTIVATE_CAMERA);
	}
}
