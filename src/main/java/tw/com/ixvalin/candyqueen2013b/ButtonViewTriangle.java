/*
 * Square button split along its top-left to bottom-right diagonal: the lower-left triangle opens
 * the photo album and the upper-right one opens the camera. init must run before the first draw,
 * because it supplies the side length, both icons and the fragment that receives presses.
 * onTouchEvent records the touch point and redraws, and onDraw tints the half under the finger
 * more strongly. Once CAllData.mIsPhotoLoaded is 1, the view hides itself and absorbs touches.
 */
package tw.com.ixvalin.candyqueen2013b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ButtonViewTriangle extends ImageView {

	class Point {
		float x;
		float y;

		public String toString() {
			return String.valueOf(x) + ", " + String.valueOf(y);
		}
	}

	boolean isTouch = false;
	Point mPos = new Point();
	Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	Bitmap mLeftBmp;
	Bitmap mRightBmp;
	Path mPath = new Path();
	int mMargin, mViewSize;
	FragmentPhotoEdit mParent;

	public ButtonViewTriangle(Context context) {
		super(context);
	}

	public ButtonViewTriangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (CAllData.mIsPhotoLoaded == 1) {
			this.setVisibility(View.GONE);
			return;
		}
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		// lower-left triangle: photo album
		if (isTouch && mPos.x <= mPos.y) {
			// Pressed halves use alpha 0xee and idle halves 0xcc over the same colour.
			mPaint.setColor(0xeeff65a5);
		} else {
			mPaint.setColor(0xccff65a5);
		}

		mPath.setFillType(Path.FillType.EVEN_ODD);
		mPath.reset();
		mPath.moveTo(0, 0);
		mPath.lineTo(0, mViewSize);
		mPath.lineTo(mViewSize, mViewSize);
		mPath.lineTo(0, 0);
		mPath.close();

		canvas.drawPath(mPath, mPaint);

		// upper-right triangle: camera
		if (isTouch && mPos.x > mPos.y) {
			mPaint.setColor(0xeeff9e92);
		} else {
			mPaint.setColor(0xccff9e92);
		}

		mPath.reset();
		mPath.moveTo(0, 0);
		mPath.lineTo(mViewSize, 0);
		mPath.lineTo(mViewSize, mViewSize);
		mPath.lineTo(0, 0);
		mPath.close();

		canvas.drawPath(mPath, mPaint);

		// Icons are centred at 28% and 72% of the side; in a 300 px view the album icon centres at
		// (84, 216) and the camera icon at (216, 84).
		canvas.drawBitmap(mLeftBmp,
				(float) (mViewSize * 0.28) - mLeftBmp.getWidth() / 2,
				(float) (mViewSize * 0.72) - mLeftBmp.getHeight() / 2, mPaint);
		canvas.drawBitmap(mRightBmp,
				(float) (mViewSize * 0.72) - mRightBmp.getWidth() / 2,
				(float) (mViewSize * 0.28) - mRightBmp.getHeight() / 2, mPaint);

	}

	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		if (CAllData.mIsPhotoLoaded == 1) {
			return true;
		}
		
		mPos.x = event.getX();
		mPos.y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			isTouch = true;
		}

		// Only the release point picks the action, and a point exactly on the diagonal goes to the
		// album, matching the tint test in onDraw.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (event.getX() > event.getY()) {
				mParent.cameraBtnPressed();
			} else {
				mParent.photoBtnPressed(null);
			}
			isTouch = false;
		}

		invalidate();

		return true;
	}

	void init(FragmentPhotoEdit fragment) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

		mMargin = CAllData.mActivity.getResources().getDimensionPixelSize(
				R.dimen.activity_horizontal_margin);
		// The side length is the explicit pixel width in the layout params, so the view needs a
		// fixed width in its RelativeLayout.
		mViewSize = params.width;

		mLeftBmp = BitmapFactory.decodeResource(CAllData.mActivity
				.getResources(), R.drawable.album_select_album);
		mRightBmp = BitmapFactory.decodeResource(CAllData.mActivity
				.getResources(), R.drawable.album_select_camara);

		mParent = fragment;

	}

}
