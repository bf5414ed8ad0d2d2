/*
 * Shows the loaded photo with a frame image drawn over it and turns touches into stickers. On each
 * ACTION_DOWN it either unselects the selected sticker or, if none was selected, adds a new
 * ImageSticker centred on the touch to the canvasArea layout and to mStickers. saveImage flattens
 * the view and its stickers into one JPEG under Pictures/CandyQueen, and clearStickers removes
 * every sticker with its buttons. It reads CAllData.mIsPhotoLoaded and mSelectedSticker, which the
 * fragment sets.
 */
package tw.com.ixvalin.candyqueen2013b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImageEditable extends ImageView {
	/**
	 * Stickers in the order they were added; the list drives clearing, unselecting and saving.
	 */
	List<ImageSticker> mStickers = new ArrayList<ImageSticker>();
	List<Point> points = new ArrayList<Point>();
	Paint paint = new Paint();
	Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	Point mPos = new Point();
	Context mContext;
	/**
	 * The frame image is held here and drawn by onDraw rather than shown as a child view.
	 */
	ImageView mFrame;
	
	int mMargin, mViewSize;
	
	
	public ImageEditable(Context context) {
		super(context);
		// -1 marks that no touch has been recorded yet.
		mPos.x = mPos.y = -1;
		mContext = context;
		mFrame = new ImageView(mContext);
	}
	
	public ImageEditable(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPos.x = mPos.y = -1;
		mContext = context;
		mFrame = new ImageView(mContext);
	}
	
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The frame view is rendered to a bitmap and drawn at 0,0 over the photo; a null bitmap
		// draws nothing.
		Bitmap bmp = Utility.loadBitmapFromView(mFrame);
		if(bmp != null) canvas.drawBitmap(bmp, 0, 0, mPaint);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		// With no photo or no chosen sticker, touches are consumed and nothing changes.
		if(CAllData.mIsPhotoLoaded == 0 || CAllData.mSelectedSticker == -1) return true;
		
		mPos.x = event.getX();
		mPos.y = event.getY();
		
		// create a new sticker
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// A tap while some sticker is selected only unselects all of them; the next tap adds a
			// sticker.
			boolean isNoAdd = false;
			for(ImageSticker s : mStickers) {
				if(s.mSelected) isNoAdd = true;
				s.unselect();
			}
			
			if(isNoAdd == false) {
				int stickerSize = CAllData.DEFAULT_STICKER_SIZE;
				// E.g. a size of 144 gives a view of 204, and margins of 102 less than the touch
				// point centre it on the touch.
				int stickerViewSize = (int) (stickerSize * 1.42);
				ImageSticker sticker = new ImageSticker(mContext, this);
				RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(stickerViewSize, stickerViewSize);
				para.leftMargin = (int)mPos.x - stickerViewSize/2;
				para.topMargin = (int)mPos.y - stickerViewSize/2;
				para.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				sticker.setLayoutParams(para);
		    	sticker.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		    	RelativeLayout canvasArea = (RelativeLayout) CAllData.mActivity.findViewById(R.id.canvasArea);
		    	canvasArea.addView(sticker);
		    	mStickers.add(sticker);			
		    	
		    	sticker.setStickerSize(stickerSize);
		    	// Set after the add, so ids start at 1.
		    	sticker.setStickerId(mStickers.size());
		    	sticker.setPrevRawPos(event.getRawX(), event.getRawY());
		    	sticker.addButtons();
		    	sticker.setStickerBitmap(CAllData.mSelectedSticker);
				sticker.select();
			}
		}
		
		this.invalidate();
		
		// Returning false from ACTION_DOWN stops this view from getting the rest of that gesture.
		return false;
	}
	
    public void clearStickers()
    {
    	for(ImageSticker s : mStickers) {
    		RelativeLayout canvasArea = (RelativeLayout) CAllData.mActivity.findViewById(R.id.canvasArea);
    		canvasArea.removeView(s.mDeleteBtn);
	    	canvasArea.removeView(s.mZoomBtn);
	    	canvasArea.removeView(s.mRotateBtn);
	    	canvasArea.removeView(s);
    	}
    	mStickers.clear();
    	this.invalidate();
    }

	public Uri saveImage()
	{
		// Stickers are unselected first, then each is drawn centred in its view, e.g. offset (204
		// - 144)/2 = 30 past its margins.
		Bitmap bmp = Utility.loadBitmapFromView(this);
		Canvas canvas = new Canvas(bmp);
		for(ImageSticker s : mStickers) {
			s.unselect();
			RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) s.getLayoutParams();
			canvas.drawBitmap(
					s.mCurrentSticker, 
					para.leftMargin + (s.mStickerViewSize - s.mStickerSize)/2, 
					para.topMargin + (s.mStickerViewSize - s.mStickerSize)/2, 
					null);
		}
		
		String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Pictures/CandyQueen");
        myDir.mkdirs();
        Random generator = new Random();
		// The name is a random number from 0 to 999999. On a clash another number is drawn, so an
		// earlier photo is never replaced.
		File file;
		do file = new File(myDir, "Image_" + generator.nextInt(1000000) + ".jpg");
		while (file.exists());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports a failed write, such as a full disk, by returning false.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 90, out))
                throw new IOException("JPEG not written");
            out.flush();
            out.close();
            
            MediaScannerConnection.scanFile(
            		CAllData.mActivity,
            		new String[] { file.toString() }, null, 
    				new MediaScannerConnection.OnScanCompletedListener() {
    			public void onScanCompleted(String path, Uri uri) {
    			}
    		});
        } catch (Exception e) {
               e.printStackTrace();
               // Nothing was saved: the stream is closed and null tells the caller.
               try { if (out != null) out.close(); } catch (IOException e2) {}
               return null;
        }
        
        // A file uri of the saved JPEG, used by the fragment for sharing.
        return Uri.parse("file://" + file.toString());
	}
	
	/**
	 * Must run after a RelativeLayout.LayoutParams with a set width is applied, since it casts and
	 * reads it.
	 */
	void init()
	{
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) this.getLayoutParams();
		mMargin = CAllData.mActivity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		mViewSize = para.width;
	}

	class Point
	{
		float x, y;
		
		public String toString() {
			return x + ", " + y;
		}
	}
}
