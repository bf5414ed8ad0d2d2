/*
 * Process-wide store of static app state: the current activity, the service connection, sticker
 * and frame counts and selections, the photo-loaded flag and per-level tables. Parcelling copies
 * eight of the static ints, and unparcelling writes them straight back into the statics. Any
 * instance, including the lazily created singleton, therefore only carries that state across a
 * save and restore.
 */
package tw.com.ixvalin.candyqueen2013b;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Parcel;
import android.os.Parcelable;

public class CAllData implements Parcelable {
	private static CAllData instance = null;

	public static final int NETWORK_SUCCESS = 1;
	public static final int NETWORK_FAILED = 2;
	public static final int NETWORK_RUNNING = 3;

	public static final int TYPE_INFO = 201;
	public static final int TYPE_VIDEO = 202;
	public static final int TYPE_CAMERA = 203;

	public static Activity mActivity;

	public static ServiceConnection mServiceConnection;
	public static CandyService mMyService;
	public static boolean mIsImageLoaderInitialed = false;

	
	public static final String APP_VERSION = "1";
	
	
	public static int mNumSticker = 0;
	public static int mNumFrame = 0;
	public static int mSelectedSticker = -1;
	public static int mSelectedFrame = -1;
	public static int mStickerSize = 100;
	/**
	 * Stays 0 until a photo is loaded; the value 1 is what hides ButtonViewTriangle.
	 */
	public static int mIsPhotoLoaded = 0;
	public static int DEFAULT_STICKER_SIZE = 100;
	public static int DEFAULT_BUTTON_SIZE = 100;
	/**
	 * The true entries sit at indices 5, 8, 11, 14 and 17, which are the video levels in
	 * mLevelType.
	 */
	public static boolean[] mPassed = new boolean[] {
		false, false, false, false, false, true,
		false, false, true, false, false, true,
		false, false, true, false, false, true,
		false
	};

	/**
	 * Indexed by level number minus one, as the trailing comments show.
	 */
	public static final int[] mLevelType = new int[]{
		TYPE_INFO, //1
		TYPE_INFO, //2
		TYPE_INFO, //3
		TYPE_CAMERA, //4
		TYPE_CAMERA, //5
		TYPE_VIDEO, //6
		TYPE_CAMERA, //7
		TYPE_CAMERA, //8
		TYPE_VIDEO, //9
		TYPE_CAMERA, //10
		TYPE_CAMERA, //11
		TYPE_VIDEO, //12
		TYPE_CAMERA, //13
		TYPE_CAMERA, //14
		TYPE_VIDEO, //15
		TYPE_CAMERA, //16
		TYPE_CAMERA, //17
		TYPE_VIDEO, //18
	};
	
	public static CAllData getInstance() {
		if (instance == null) {
			instance = new CAllData();
		}

		return instance;
	}

	public CAllData() {

	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match readFromParcel exactly, because a Parcel is read back by
	 * position.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mNumSticker);
		out.writeInt(mNumFrame);
		out.writeInt(mSelectedSticker);
		out.writeInt(mSelectedFrame);
		out.writeInt(mStickerSize);
		out.writeInt(mIsPhotoLoaded);
		out.writeInt(DEFAULT_STICKER_SIZE);
		out.writeInt(DEFAULT_BUTTON_SIZE);

	}

	public static final Parcelable.Creator<CAllData> CREATOR = new Parcelable.Creator<CAllData>() {
		public CAllData createFromParcel(Parcel in) {
			return new CAllData(in);
		}

		public CAllData[] newArray(int size) {
			return new CAllData[size];
		}
	};

	/** 重建CAllData */
	public CAllData(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		// Cleared so that after a restore the image loader counts as not yet set up.
		mIsImageLoaderInitialed = false;
		mNumSticker = in.readInt();
		mNumFrame = in.readInt();
		mSelectedSticker = in.readInt();
		mSelectedFrame = in.readInt();
		mStickerSize = in.readInt();
		mIsPhotoLoaded = in.readInt();
		DEFAULT_STICKER_SIZE = in.readInt();
		DEFAULT_BUTTON_SIZE = in.readInt();
		
	}
}
