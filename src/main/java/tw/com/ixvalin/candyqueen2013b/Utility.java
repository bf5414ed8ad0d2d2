/*
 * Static helpers shared by the app's screens: WebView setup, level progress loading, bitmap
 * decoding, cropping and rotating, image loader setup, frame and sticker lookup, input checks, and
 * binding to CandyService. Nearly every helper reads its context from the shared
 * CAllData.mActivity, so that field must hold a live activity before any of them is called.
 * Results go back into CAllData fields (mPassed, mMyService, mServiceConnection,
 * mIsImageLoaderInitialed) or are returned as bitmaps. initImageLoader must run before m_options
 * is used, and beginService fills CAllData.mMyService only later, from its connection callback.
 */
package tw.com.ixvalin.candyqueen2013b;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SetJavaScriptEnabled")
public class Utility extends Application {
	/**
	 * Shared click listener that turns any view click into a back press on whichever activity
	 * CAllData.mActivity holds when the click happens.
	 */
	public static View.OnClickListener sendBackKey = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			CAllData.mActivity.onBackPressed();

		}
	};

	public static void initWebView(WebView webView) {

		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setFocusable(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient() {
		});
		webView.requestFocus(View.FOCUS_DOWN);
		// Touch listener that restores focus to the WebView on press and release. It returns false
		// so the WebView still gets and handles the touch itself.
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

	}

	public static void initProgress() {
		// The preferences file name comes from the setting_name string resource, so every screen
		// reading progress shares one file.
		SharedPreferences settings = CAllData.mActivity.getSharedPreferences(
				CAllData.mActivity.getResources().getString(
						R.string.setting_name), Context.MODE_PRIVATE);

		// Keys are the strings "0" to "18", so CAllData.mPassed needs at least 19 slots; a level
		// counts as passed only when its stored value is exactly "completed".
		for (int i = 0; i < 19; i++) {

			if (settings.getString(Integer.toString(i), "").equals("completed")) {
				CAllData.mPassed[i] = true;
			} else
				CAllData.mPassed[i] = false;
		}
		// These eight indices are forced to passed after the loop, whatever the preferences say.
		CAllData.mPassed[0] = true;
		CAllData.mPassed[1] = true;
		CAllData.mPassed[2] = true;
		CAllData.mPassed[5] = true;
		CAllData.mPassed[8] = true;
		CAllData.mPassed[11] = true;
		CAllData.mPassed[14] = true;
		CAllData.mPassed[17] = true;
	}

	/**
	 * The view's layout params must give explicit positive pixel sizes, because both the target
	 * bitmap and loadBitmapFromView use them. The output keeps the view's size, so rotated corners
	 * fall outside and are cut off, and uncovered areas stay transparent.
	 */
	public static Bitmap rotateImage(ImageView im, float degree) {

		Bitmap targetBitmap = Bitmap.createBitmap(im.getLayoutParams().width,
				im.getLayoutParams().height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(targetBitmap);
		Matrix matrix = new Matrix();
		// Pivot is the view's center in integer pixels, e.g. 300x200 params rotate about (150,
		// 100).
		matrix.setRotate(degree, im.getLayoutParams().width / 2, im
				.getLayoutParams().height / 2);

		c.drawBitmap(loadBitmapFromView(im), matrix, new Paint());

		return targetBitmap;

	}

	/**
	 * Decodes the image downsampled toward size, then cuts a size-by-size square whose top-left
	 * corner is at (left, top). Any failure is printed and caught, leaving the view unchanged: an
	 * unreadable URI, a square reaching past the decoded bitmap, or v not being an ImageView.
	 */
	public static void loadCroppedBitmapToView(View v, Uri uri, int top,
			int left, int size) {
		try {
			Bitmap source = decodeUri(uri, size);
			// Makes a mutable RGB_565 copy of the decoded bitmap, which the square is then cut
			// from.
			Bitmap mutableSource = source.copy(Bitmap.Config.RGB_565, true);
			Bitmap b = Bitmap.createBitmap(mutableSource, left, top, size, size);
			((ImageView) v).setImageBitmap(b);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static Bitmap loadBitmapFromView(View v) {

		Bitmap b = null;
		// Returns null unless the view has explicit positive sizes; MATCH_PARENT (-1) and
		// WRAP_CONTENT (-2) both fail the check.
		if ((v != null) && (v.getLayoutParams() != null)
				&& (v.getLayoutParams().width > 0)
				&& (v.getLayoutParams().height > 0)) {
			b = Bitmap.createBitmap(v.getLayoutParams().width,
					v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);

			// Lays the view out at the origin with its params size so that draw() renders it at
			// that size even if it was never attached.
			v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);

			v.draw(c);
		}

		return b;

	}

	public static Bitmap getBitmapFromResource(Context context, int resId,
			int custom_size) {
		InputStream is = context.getResources().openRawResource(resId);

		// decode size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// First pass only reads outWidth and outHeight without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, o);
		try { is.close(); } catch (IOException e) {}

		// The new size we want to scale to

		final int REQUIRED_SIZE = custom_size == -1 ? (int) (getScreenX()
				/ getScreenDensity() * 1.5) : custom_size;

		// Find the correct scale value. It should be the power of 2.

		int width_tmp = o.outWidth;
		int height_tmp = o.outHeight;
		int scale = 1;
		// Halves until either half dimension would drop below the target, so the shorter side
		// stays at or above it when it started there. Example with target 540: 2000x1500 halves
		// once to 1000x750, then 500 < 540 stops, giving scale 2.
		while (true) {
			if ((width_tmp / 2 < REQUIRED_SIZE)
					|| (height_tmp / 2 < REQUIRED_SIZE)) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// decode with inSampleSize

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		// RGB_565 uses 2 bytes per pixel instead of 4, at the cost of alpha.
		o2.inPreferredConfig = Bitmap.Config.RGB_565;
		// the bounds pass consumed the first stream
		is = context.getResources().openRawResource(resId);
		Bitmap b = BitmapFactory.decodeStream(is, null, o2);
		try { is.close(); } catch (IOException e) {}
		return b;

	}

	/**
	 * Same two-pass downsampling as getBitmapFromResource, but it reads a content URI through the
	 * activity's ContentResolver. It throws FileNotFoundException when either open fails.
	 */
	public static Bitmap decodeUri(Uri uri, int custom_size)
			throws FileNotFoundException {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream is = CAllData.mActivity.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(is, null, o);
		try { is.close(); } catch (IOException e) {}

		// The new size we want to scale to
		final int REQUIRED_SIZE = custom_size == -1 ? (int) (getScreenX()
				/ getScreenDensity() * 1.5) : custom_size;

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth;
		int height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if ((width_tmp / 2 < REQUIRED_SIZE)
					|| (height_tmp / 2 < REQUIRED_SIZE)) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// decode with inSampleSize

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		o2.inPreferredConfig = Bitmap.Config.RGB_565;
		is = CAllData.mActivity.getContentResolver().openInputStream(uri);
		Bitmap b = BitmapFactory.decodeStream(is, null, o2);
		try { is.close(); } catch (IOException e) {}
		return b;
	}

	/**
	 * Display options built once by initImageLoader: memory and disc caching, exact scaling, a
	 * 1000 ms fade-in and RGB_565 bitmaps. It stays null until that call.
	 */
	static DisplayImageOptions m_options;

	public static void initImageLoader() {

		// The CAllData flag makes repeat calls no-ops, so the ImageLoader singleton is configured
		// only once.
		if (!CAllData.mIsImageLoaderInitialed) {

			Log.i("Utility", "initImageLoader");

			m_options = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new FadeInBitmapDisplayer(1000))
					.resetViewBeforeLoading().bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			// Create global configuration and initialize ImageLoader with this
			// config
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					CAllData.mActivity.getApplicationContext())
					.memoryCacheExtraOptions(640, 640)
					.memoryCache(new LRULimitedMemoryCache(16 * 1024 * 1024))
					.denyCacheImageMultipleSizesInMemory().threadPoolSize(1)
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator() {
						@Override
						public String generate(String imageUri) {

							Pattern pattern = Pattern.compile(
									".*/[.&&[^/]]*",// file name only
									Pattern.CASE_INSENSITIVE);

							return pattern.matcher(imageUri).replaceAll("");

						}
					}).build();

			ImageLoader.getInstance().init(config);

			CAllData.mIsImageLoaderInitialed = true;
		}
	}

	public static void getFrameImage(int position, ImageView im) {
		// Positions 0 to 9 map to ten frame drawables; any other position falls back to border01.
		switch (position) {
		case 0:
			im.setImageResource(R.drawable.border01);
			break;
		case 1:
			im.setImageResource(R.drawable.border02);
			break;
		case 2:
			im.setImageResource(R.drawable.border04);
			break;
		case 3:
			im.setImageResource(R.drawable.border05);
			break;
		case 4:
			im.setImageResource(R.drawable.border07);
			break;
		case 5:
			im.setImageResource(R.drawable.border08);
			break;
		case 6:
			im.setImageResource(R.drawable.border10);
			break;
		case 7:
			im.setImageResource(R.drawable.border11);
			break;
		case 8:
			im.setImageResource(R.drawable.border13);
			break;
		case 9:
			im.setImageResource(R.drawable.border14);
			break;
		default:
			im.setImageResource(R.drawable.border01);
			break;
		}
	}

	public static void getStickerImage(int position, ImageView im) {
		// Positions 0 to 2 get mission1 to mission3; any other position gets mission_un.
		switch (position) {
		case 0:
			im.setImageResource(R.drawable.mission1);
			break;
		case 1:
			im.setImageResource(R.drawable.mission2);
			break;
		case 2:
			im.setImageResource(R.drawable.mission3);
			break;
		default:
			im.setImageResource(R.drawable.mission_un);
			break;
		}
	}

	/**
	 * Decodes the same sticker drawable getStickerImage picks, downsampled by a power of two
	 * toward CAllData.DEFAULT_STICKER_SIZE with the same halving loop. Unlike the other decoders,
	 * the second pass keeps the default bitmap config.
	 */
	public static Bitmap getStickerBitmap(int position) {

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		// The new size we want to scale to
		final int REQUIRED_SIZE = CAllData.DEFAULT_STICKER_SIZE;

		// The bounds pass and the decode pass must pick the same drawable, so both switches have
		// to stay in step.
		switch (position) {
		case 0:
			BitmapFactory.decodeResource(CAllData.mActivity.getResources(),
					R.drawable.mission1, o);
			break;
		case 1:
			BitmapFactory.decodeResource(CAllData.mActivity.getResources(),
					R.drawable.mission2, o);
			break;
		case 2:
			BitmapFactory.decodeResource(CAllData.mActivity.getResources(),
					R.drawable.mission3, o);
			break;
		default:
			BitmapFactory.decodeResource(CAllData.mActivity.getResources(),
					R.drawable.mission_un, o);
			break;
		}

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth;
		int height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE
					|| height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// decode with inSampleSize
		Bitmap bitmap;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		switch (position) {
		case 0:
			bitmap = BitmapFactory.decodeResource(CAllData.mActivity
					.getResources(), R.drawable.mission1, o2);
			break;
		case 1:
			bitmap = BitmapFactory.decodeResource(CAllData.mActivity
					.getResources(), R.drawable.mission2, o2);
			break;
		case 2:
			bitmap = BitmapFactory.decodeResource(CAllData.mActivity
					.getResources(), R.drawable.mission3, o2);
			break;
		default:
			bitmap = BitmapFactory.decodeResource(CAllData.mActivity
					.getResources(), R.drawable.mission_un, o2);
			break;
		}
		return bitmap;
	}

	public static void finishWithoutAnimation() {
		Intent resultIntent = new Intent();
		CAllData.mActivity.setResult(Activity.RESULT_OK, resultIntent);
		CAllData.mActivity.finish();
		// Called right after finish() so the closing activity leaves with no transition animation.
		CAllData.mActivity.overridePendingTransition(0, 0);
	}

	public static int getScreenX() {
		// Each screen getter queries the default display again, so values follow rotation at call
		// time.
		DisplayMetrics dm = new DisplayMetrics();
		CAllData.mActivity.getWindowManager().getDefaultDisplay().getMetrics(
				dm);
		return dm.widthPixels;
	}

	public static int getScreenY() {
		DisplayMetrics dm = new DisplayMetrics();
		CAllData.mActivity.getWindowManager().getDefaultDisplay().getMetrics(
				dm);
		return dm.heightPixels;
	}

	public static float getScreenDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		CAllData.mActivity.getWindowManager().getDefaultDisplay().getMetrics(
				dm);
		return dm.density;
	}

	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	public static boolean isPWValid(String password) {
		boolean isValid = false;

		// Only 6 to 12 ASCII letters or digits: "abc123" passes, "abc12" and "abc_123" fail.
		String expression = "^[a-zA-Z0-9]{6,12}$";

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(password);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	public static void beginService() {

		// The connection is kept in CAllData.mServiceConnection. mMyService stays null until the
		// system calls onServiceConnected, and is set back to null on disconnect.
		CAllData.mServiceConnection = new ServiceConnection() {

			public void onServiceConnected(ComponentName className,
					IBinder ibinder) {
				// Assumes the binder comes from CandyService, whose MyBinder hands back the
				// service instance.
				CAllData.mMyService = ((CandyService.MyBinder) ibinder)
						.getService();
				Log.i("Utility", "onServiceConnected");
			}

			public void onServiceDisconnected(ComponentName className) {
				CAllData.mMyService = null;
				Log.i("Utility", "onServiceDisconnected");
			}
		};

		Intent intent = new Intent(CAllData.mActivity.getApplicationContext(),
				CandyService.class);
		// Binds through the application context so the binding does not depend on the current
		// activity; BIND_AUTO_CREATE starts the service if needed.
		CAllData.mActivity.getApplicationContext().bindService(intent,
				CAllData.mServiceConnection, Context.BIND_AUTO_CREATE);

	}

	public static boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) CAllData.mActivity
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE lists every running service, and a match is made on CandyService's
		// fully qualified class name.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (CandyService.class.getName().equals(
					service.service.getClassName())) {
				Log.i("Utility", "Service is running");
				return true;
			}
		}
		Log.i("Utility", "Service is NOT running");
		return false;
	}

	public static void getLastState(Bundle savedInstanceState) {

		// Only checks and logs: an error is logged when the bundle has content but no
		// CANDY_QUEEN_STATE entry; nothing is read back.
		if (savedInstanceState != null && !savedInstanceState.isEmpty()
				&& savedInstanceState.getParcelable("CANDY_QUEEN_STATE") == null) {
			Log.e("Utility", "unable to restore last state");
		}
	}

	public static void saveLastState(Bundle savedInstanceState) {

		// Stores the CAllData singleton under the same key getLastState checks.
		savedInstanceState.putParcelable("CANDY_QUEEN_STATE",
				CAllData.getInstance());
	}

}
