/*
 * Shows one sticker bitmap inside a RelativeLayout canvas area, with three buttons beside it for
 * zoom, delete and rotate. A touch on the sticker selects it and drags it by the raw pointer
 * movement since the last event, and moveButtons then places the buttons around it. The zoom and
 * rotate listeners change mStickerSize or mStickerAngle and set mDoZoom or mDoRotate, so onDraw
 * rebuilds the transformed bitmap. Call order matters: setStickerSize before setStickerBitmap,
 * setStickerId before addButtons, and the sticker needs RelativeLayout.LayoutParams before any
 * button is moved.
 */
package tw.com.ixvalin.candyqueen2013b;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

// 貼圖Class
public class ImageSticker extends ImageView {
	
	/**
	 * Mutable float pair, used both for raw screen positions and for vectors from the sticker
	 * center.
	 */
	class Point {
		float x, y;
		public String toString() {
			return x + ", " + y;
		}
	}

	ImageEditable mParent;
	Bitmap mSticker, mCurrentSticker;
	float mZoomRatio = 1;
	boolean mOffsetInited = false;
	int mBtnSize = 0;
	boolean mDoRotate = false;
	boolean mDoZoom = false;
	Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	Point mPrevRawPos = new Point();
	Point mZoomBtnDownPos = new Point();
	Point mRotateBtnDownPos = new Point();
	Point mRotateBtnDownCenter = new Point();
	Point mZoomBtnPrevPos = new Point();
	Matrix mMatrix = new Matrix();
	boolean mSelected = false;
	/**
	 * The view side is 1.42 times the sticker side, so a square sticker still fits at any angle
	 * (its diagonal is about 1.414 times the side); a size of 100 gives a view of 142.
	 */
	int mStickerSize = 0;// 貼圖大小
	int mStickerViewSize = 0;// 貼圖檢視大小
	float mStickerAngle = 0;// 貼圖角度
	float mStickerAngleOffset = 0;// 貼圖角度初始值
	
	int mStickerId = -1;// 貼圖ID
	
	/**
	 * The buttons are built when the sticker is constructed, so CAllData.mActivity must already be
	 * set by then.
	 */
	Button mZoomBtn = new Button(CAllData.mActivity);
	Button mDeleteBtn = new Button(CAllData.mActivity);
	Button mRotateBtn = new Button(CAllData.mActivity);

	public ImageSticker(Context context, ImageEditable photo) {
		super(context);
		mParent = photo;
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 繪製貼圖
		if (mSticker != null) {
			// Scales the bitmap height to mStickerSize; a 200 px high bitmap with size 100 gives
			// 0.5.
			float realZoomRatio = (float) mStickerSize / mSticker.getHeight();
			// The bitmap is rebuilt only during a zoom or rotate gesture; other redraws reuse the
			// cached mCurrentSticker. Rotation comes before scaling, and it enlarges the bounding
			// box.
			if (mDoRotate || mDoZoom) {
				mMatrix.reset();
				mMatrix.postRotate(mStickerAngle);
				mMatrix.postScale(realZoomRatio, realZoomRatio);
				mCurrentSticker = Bitmap.createBitmap(mSticker, 0, 0, mSticker.getWidth(), mSticker.getHeight(), mMatrix, true);
				moveButtons();
			}

			// Centers the bitmap in the view with integer insets; a 100 px bitmap in a 142 px view
			// is drawn at 21.
			canvas.drawBitmap(mCurrentSticker, (mStickerViewSize - mCurrentSticker.getWidth()) / 2, (mStickerViewSize - mCurrentSticker.getHeight()) / 2, mPaint);
			
			// 是否選取
			if (mSelected) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(Color.WHITE);
				mPaint.setStrokeWidth(3.0f);

				// The outline is the unrotated square of side mStickerSize, centered in the view,
				// whatever the current angle.
				canvas.drawRect((mStickerViewSize - mStickerSize) / 2, (mStickerViewSize - mStickerSize) / 2, mStickerSize + (mStickerViewSize - mStickerSize) / 2,
						mStickerSize + (mStickerViewSize - mStickerSize) / 2,
						mPaint);
			}
		}
	}

	// 觸控事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			select();
			// Keeps the parent from intercepting the rest of this gesture, so the drag's MOVE
			// events reach this view.
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			getParent().requestDisallowInterceptTouchEvent(false);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// 如果該圖選取
			if (mSelected) {
				// 移動距離
				float mvX = event.getRawX() - mPrevRawPos.x;
				// Raw screen coordinates are used because the view itself moves under the finger,
				// so view-relative coordinates would shift with every margin change.
				float mvY = event.getRawY() - mPrevRawPos.y;
				
				// 移動貼圖
				moveSticker(mvX, mvY);
			}
		}
		
		// 更新上次位置
		mPrevRawPos.x = event.getRawX();
		// Stored after every event, DOWN included, so the first MOVE delta is measured from the
		// touch-down point.
		mPrevRawPos.y = event.getRawY();
		
		invalidate();

		// Consuming every event keeps MOVE and UP coming to this view.
		return true;
	}
	
	// 設定貼圖點陣圖
	public void setStickerBitmap(int pos) {
		// Needs mStickerSize set first; with size 0 the scale factor would be zero.
		mSticker = Utility.getStickerBitmap(pos);
		float realZoomRatio = (float) mStickerSize / mSticker.getHeight();
		mMatrix.reset();
		mMatrix.postScale(realZoomRatio, realZoomRatio);
		mCurrentSticker = Bitmap.createBitmap(mSticker, 0, 0, mSticker.getWidth(), mSticker.getHeight(), mMatrix, true);
	}
	
	// 設定貼圖大小
	public void setStickerSize(int s) {
		mStickerSize = s;
		mStickerViewSize = (int) (mStickerSize * 1.42);
	}
	
	// 取消選取
	public void unselect() {
		mSelected = false;
		mZoomBtn.setVisibility(View.GONE);
		mDeleteBtn.setVisibility(View.GONE);
		mRotateBtn.setVisibility(View.GONE);
		this.setBackgroundColor(Color.TRANSPARENT);
	}
	
	// 選取該貼圖
	public void select() {
		// Clears the selection on every sticker, this one included, so that only one stays
		// selected.
		for (ImageSticker s : mParent.mStickers) {
			s.unselect();
		}
		
		mSelected = true;
		mZoomBtn.setVisibility(View.VISIBLE);
		mDeleteBtn.setVisibility(View.VISIBLE);
		mRotateBtn.setVisibility(View.VISIBLE);
		// The sticker comes to the front first, then its buttons, so they stay above it.
		this.bringToFront();
		mZoomBtn.bringToFront();
		mDeleteBtn.bringToFront();
		mRotateBtn.bringToFront();
		this.setBackgroundColor(0x55FFFFFF);
	}
	
	// 設定貼圖ID
	public void setStickerId(int id) {
		mStickerId = id;
	}
	
	// 取得貼圖ID
	public int getStickerId() {
		return mStickerId;
	}
	
	// 設定上次位置
	public void setPrevRawPos(float x, float y) {
		mPrevRawPos.x = x;
		mPrevRawPos.y = y;
	}
	
	// 新增按鈕
	public void addButtons() {
		// 鍵尺寸
		mBtnSize = CAllData.DEFAULT_BUTTON_SIZE;
		// 縮放按鈕
		RelativeLayout.LayoutParams para1 = new RelativeLayout.LayoutParams(mBtnSize, mBtnSize);
		para1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mZoomBtn.setLayoutParams(para1);
		mZoomBtn.setBackgroundResource(R.drawable.zoom);
		// A button id is stickerId*5 plus 1, 2 or 3, and the listeners get the sticker id back by
		// integer division. Sticker 3 gives ids 16, 17 and 18, and (16-1)/5 = 3.
		mZoomBtn.setId(mStickerId * 5 + 1);
		mZoomBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mZoomBtnDownPos.x = event.getRawX();
					mZoomBtnDownPos.y = event.getRawY();
					getParent().requestDisallowInterceptTouchEvent(true);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mDoZoom = true;
					float distX, distY;
					
					for (ImageSticker s : mParent.mStickers) {
						if (s.getStickerId() == (mZoomBtn.getId() - 1) / 5) {
							distX = event.getRawX() - mZoomBtnPrevPos.x;
							distY = event.getRawY() - mZoomBtnPrevPos.y;
							
							// Step length since the previous event, truncated to int. Moving (3,4)
							// gives 5, and the sign turns negative on a leftward move, so a drag
							// to the right enlarges the sticker and a drag to the left shrinks it.
							int dist = (int) Math.pow(distX * distX + distY * distY, 0.5);
							
							if (event.getRawX() < mZoomBtnPrevPos.x) {
								dist = -dist;
							}
							
							RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) s.getLayoutParams();
							mZoomRatio = (float) (para.height + dist) / para.height;
							mStickerSize += dist;
							para.height = (int) (mStickerSize * 1.42);
							para.width = (int) (mStickerSize * 1.42);
							// Clamps the sticker size to no less than the button size.
							if (mStickerSize < CAllData.DEFAULT_BUTTON_SIZE) {
								mZoomRatio = (float) CAllData.DEFAULT_BUTTON_SIZE / CAllData.DEFAULT_STICKER_SIZE;
								para.height = (int) (CAllData.DEFAULT_BUTTON_SIZE * 1.42);
								para.width = (int) (CAllData.DEFAULT_BUTTON_SIZE * 1.42);
								mStickerSize = CAllData.DEFAULT_BUTTON_SIZE;
							}
							mStickerViewSize = (int) (mStickerSize * 1.42);
							// Moves the top edge up by the growth step, so the sticker grows
							// toward the zoom button at its upper right while the left margin
							// stays put.
							para.topMargin -= dist;
							s.setLayoutParams(para);
							s.invalidate();
							break;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mDoZoom = false;
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				
				// Updated on every event, so the first MOVE is measured from the DOWN position.
				mZoomBtnPrevPos.x = event.getRawX();
				mZoomBtnPrevPos.y = event.getRawY();
				
				return true;
			}
		});

		// 刪除按鈕
		RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(mBtnSize, mBtnSize);
		para2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mDeleteBtn.setLayoutParams(para2);
		mDeleteBtn.setBackgroundResource(R.drawable.delete);
		mDeleteBtn.setId(mStickerId * 5 + 2);
		mDeleteBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				for (ImageSticker s : mParent.mStickers) {
					// The loop must break after removal, because removing from the list and then
					// continuing a for-each over it would throw ConcurrentModificationException.
					if (s.getStickerId() == (mDeleteBtn.getId() - 2) / 5) {
						RelativeLayout canvasArea = (RelativeLayout) CAllData.mActivity.findViewById(R.id.canvasArea);
						canvasArea.removeView(s.mDeleteBtn);
						canvasArea.removeView(s.mZoomBtn);
						canvasArea.removeView(s.mRotateBtn);
						canvasArea.removeView(s);
						mParent.mStickers.remove(s);
						invalidate();
						break;
					}
				}
			}
		});

		// 旋轉按鈕
		RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(mBtnSize, mBtnSize);
		para3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mRotateBtn.setLayoutParams(para3);
		mRotateBtn.setBackgroundResource(R.drawable.rotate);
		mRotateBtn.setId(mStickerId * 5 + 3);
		mRotateBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Saves the angle at touch-down, so the new angle is this offset plus the
					// angle swept since then.
					mStickerAngleOffset = mStickerAngle;
					mRotateBtnDownPos.x = event.getRawX();
					mRotateBtnDownPos.y = event.getRawY();
					
					// 計算貼圖中心
					for (ImageSticker s : mParent.mStickers) {
						if (s.getStickerId() == (mRotateBtn.getId() - 3) / 5) {
							// The rotate button sits at the sticker's lower-right corner, so the
							// center is estimated by moving up and left by half the sticker plus
							// half the button. With size 100 and button 40, the center is the
							// touch point minus 70 on each axis.
							mRotateBtnDownCenter.x = mRotateBtnDownPos.x - mStickerSize / 2 - mBtnSize / 2;
							mRotateBtnDownCenter.y = mRotateBtnDownPos.y - mStickerSize / 2 - mBtnSize / 2;
						}
					}
					
					getParent().requestDisallowInterceptTouchEvent(true);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mDoRotate = true;
					for (ImageSticker s : mParent.mStickers) {
						if (s.getStickerId() == (mRotateBtn.getId() - 3) / 5) {
							Point vec1 = new Point();
							Point vec2 = new Point();
							
							// vec1 points from the center to the touch-down point and vec2 to the
							// current pointer. calAngle returns the signed difference of their
							// atan2 angles in degrees, which with screen y pointing down is
							// clockwise for positive values, matching postRotate.
							vec1.x = mRotateBtnDownPos.x - mRotateBtnDownCenter.x;
							vec1.y = mRotateBtnDownPos.y - mRotateBtnDownCenter.y;
							vec2.x = event.getRawX() - mRotateBtnDownCenter.x;
							vec2.y = event.getRawY() - mRotateBtnDownCenter.y;
							
							mStickerAngle = calAngle(vec1, vec2) + mStickerAngleOffset;

							s.invalidate();
							break;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mDoRotate = false;
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}
		});

		// The buttons join the same RelativeLayout as the sticker, so their margins share its
		// coordinates.
		RelativeLayout canvasArea = (RelativeLayout) CAllData.mActivity.findViewById(R.id.canvasArea);
		canvasArea.addView(mZoomBtn);
		canvasArea.addView(mDeleteBtn);
		canvasArea.addView(mRotateBtn);
		
		// moveButtons reads this view's layout params, so the sticker must already carry
		// RelativeLayout.LayoutParams here.
		moveButtons();
		mZoomBtn.setVisibility(View.VISIBLE);
		mDeleteBtn.setVisibility(View.VISIBLE);
		mRotateBtn.setVisibility(View.VISIBLE);
	}
	
	// 移動按鈕
	public void moveButtons() {
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) getLayoutParams();
		
		RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) mZoomBtn.getLayoutParams();
		// (mStickerViewSize - mStickerSize)/2 is the sticker's inset inside its view, and each
		// button overlaps its corner by 5 px. With margins 0, size 100, view 142 and button 40:
		// zoom at (116,-14), delete at (-14,-14), rotate at (116,116).
		para1.leftMargin = para.leftMargin + mStickerSize - 5 + (mStickerViewSize - mStickerSize) / 2;
		para1.topMargin = para.topMargin - mBtnSize + 5 + (mStickerViewSize - mStickerSize) / 2;
		mZoomBtn.setLayoutParams(para1);
		
		RelativeLayout.LayoutParams para2 = (RelativeLayout.LayoutParams) mDeleteBtn.getLayoutParams();
		para2.leftMargin = para.leftMargin - mBtnSize + 5 + (mStickerViewSize - mStickerSize) / 2;
		para2.topMargin = para.topMargin - mBtnSize + 5 + (mStickerViewSize - mStickerSize) / 2;
		mDeleteBtn.setLayoutParams(para2);
		
		RelativeLayout.LayoutParams para3 = (RelativeLayout.LayoutParams) mRotateBtn.getLayoutParams();
		para3.leftMargin = para.leftMargin + mStickerSize - 5 + (mStickerViewSize - mStickerSize) / 2;
		para3.topMargin = para.topMargin + mStickerSize - 5 + (mStickerViewSize - mStickerSize) / 2;
		mRotateBtn.setLayoutParams(para3);
	}
	
	// 移動貼圖
	public void moveSticker(float mvX, float mvY) {
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) getLayoutParams();
		// The int cast drops the fractional part of each step, and because the previous position
		// is reset on every event, sub-pixel movement is lost rather than accumulated.
		para.leftMargin = (int) (para.leftMargin + mvX);
		para.topMargin = (int) (para.topMargin + mvY);
		setLayoutParams(para);
		
		moveButtons();
	}
	
	// 計算點之間的角度
	private float calAngle(Point v1, Point v2) {
		// 透過 atan2() 算出兩向量與 x 軸的角度，並將向量二當作連接線
        return (float) ((Math.atan2(v2.y, v2.x) - Math.atan2(v1.y, v1.x)) * 180 / Math.PI);
	}
}
