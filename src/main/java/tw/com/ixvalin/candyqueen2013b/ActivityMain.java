/*
 * Builds a list of missions in six zones plus one final row, styles each row by its flag in
 * CAllData.mPassed, and moves the user through dialogs, a QR scanner and other screens. A tapped
 * row stores its mission index in mMission, and the dialogs, the scan result and the saved
 * instance state all read that one field. A scan result is checked against the mission's expected
 * string in mLevelQR. A match, like the next button of an info dialog, writes "completed" under
 * the mission index into shared preferences, sets the passed flag and calls initUI to redraw.
 * initUI runs on every resume and after each pass, and it rebuilds every row, so the list follows
 * the current flags.
 */
package tw.com.ixvalin.candyqueen2013b;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;

import tw.com.ixvalin.zxing.client.android.CaptureActivity;

/**
 * Missions are numbered i * 3 + j for zone i and row j, so zone 0 holds 0 to 2 and zone k above 0
 * holds 3k and 3k + 1. Index 18 is the final row below the zones.
 */
public class ActivityMain extends ActivityBase {
	/**
	 * Request code for the scanner launch, matched again in onActivityResult.
	 */
	private static final int SCAN_QR_CODE = 200;
	/**
	 * This holds -1 until a row is tapped. It is the mission used by the dialogs and by the scan
	 * result, and it is kept in the saved state so a scan still finds it on a recreated screen.
	 */
	private int mMission = -1;
	/**
	 * Each dialog is kept in a field so its own button listeners can dismiss it. mTipDialog is
	 * reassigned by three different dialogs, so it always refers to the one created last.
	 */
	AlertDialog mInfoDialog = null;
	AlertDialog mCompleteDialog = null;
	AlertDialog mFrameDialog = null;
	AlertDialog mTipDialog = null;
	AlertDialog mNotThisLevelDialog = null;
	/**
	 * One title per zone, indexed by the zone loop counter i.
	 */
	int[] mZoneName = { R.string.zone_1, R.string.zone_2, R.string.zone_3,
			R.string.zone_4, R.string.zone_5, R.string.zone_6 };
	/**
	 * Indexed by mission number i * 3 + j. Indices 5, 8, 11, 14 and 17 are never reached by
	 * initUI, because zones after the first skip j == 2.
	 */
	int[] mLevelDetail = { R.string.detail_1, R.string.detail_2,
			R.string.detail_3, R.string.detail_4, R.string.detail_5,
			R.string.detail_6, R.string.detail_7, R.string.detail_8,
			R.string.detail_9, R.string.detail_10, R.string.detail_11,
			R.string.detail_12, R.string.detail_13, R.string.detail_14,
			R.string.detail_15, R.string.detail_16, R.string.detail_17,
			R.string.detail_18 };
	int[] mLevelTitle = { R.string.title_1, R.string.title_2, R.string.title_3,
			R.string.title_4, R.string.title_5, R.string.title_6,
			R.string.title_7, R.string.title_8, R.string.title_9,
			R.string.title_10, R.string.title_11, R.string.title_12,
			R.string.title_13, R.string.title_14, R.string.title_15,
			R.string.title_16, R.string.title_17, R.string.title_18 };
	/**
	 * Image for a mission that is not yet passed. It is the same drawable for every mission.
	 */
	int[] mLevelImage = { R.drawable.mission_un, R.drawable.mission_un,
			R.drawable.mission_un, R.drawable.mission_un,
			R.drawable.mission_un, R.drawable.mission_un,
			R.drawable.mission_un, R.drawable.mission_un,
			R.drawable.mission_un, R.drawable.mission_un,
			R.drawable.mission_un, R.drawable.mission_un,
			R.drawable.mission_un, R.drawable.mission_un,
			R.drawable.mission_un, R.drawable.mission_un,
			R.drawable.mission_un, R.drawable.mission_un };
	/**
	 * Image shown in place of mLevelImage once a mission's passed flag is set.
	 */
	int[] mLevelCompletedImage = { R.drawable.info1, R.drawable.info2,
			R.drawable.info3, R.drawable.mission1, R.drawable.mission2,
			R.drawable.mission3, R.drawable.mission4, R.drawable.mission5,
			R.drawable.mission6, R.drawable.mission7, R.drawable.mission8,
			R.drawable.mission9, R.drawable.mission10, R.drawable.mission11,
			R.drawable.mission12, R.drawable.mission13, R.drawable.mission14,
			R.drawable.mission15 };
	/**
	 * Holds 19 entries, one more than the other per-mission arrays. Entry 18 is the code expected
	 * for the final row.
	 */
	int[] mLevelQR = { R.string.qr_1, R.string.qr_2, R.string.qr_3,
			R.string.qr_4, R.string.qr_5, R.string.qr_6, R.string.qr_7,
			R.string.qr_8, R.string.qr_9, R.string.qr_10, R.string.qr_11,
			R.string.qr_12, R.string.qr_13, R.string.qr_14, R.string.qr_15,
			R.string.qr_16, R.string.qr_17, R.string.qr_18, R.string.qr_last };
	/**
	 * Gift name appended to the text of the complete dialog for the scanned mission.
	 */
	int[] mLevelGift = { R.string.gift_1, R.string.gift_2, R.string.gift_3,
			R.string.gift_4, R.string.gift_5, R.string.gift_6,
			R.string.gift_7, R.string.gift_8, R.string.gift_9,
			R.string.gift_10, R.string.gift_11, R.string.gift_12,
			R.string.gift_13, R.string.gift_14, R.string.gift_15,
			R.string.gift_16, R.string.gift_17, R.string.gift_18 };
	/**
	 * Frame image shown by show_frame_dialog for the current mission.
	 */
	int[] mLevelGiftImage = { R.drawable.border01, R.drawable.border01,
			R.drawable.border01, R.drawable.border01, R.drawable.border02,
			R.drawable.border01, R.drawable.border04, R.drawable.border05,
			R.drawable.border01, R.drawable.border07, R.drawable.border08,
			R.drawable.border01, R.drawable.border10, R.drawable.border11,
			R.drawable.border01, R.drawable.border13, R.drawable.border14,
			R.drawable.border01 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		RelativeLayout contentArea = (RelativeLayout) findViewById(R.id.contentArea);
		// The drawable is tiled in both directions, so it repeats to fill contentArea at any size.
		BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.bg);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		contentArea.setBackgroundDrawable(bg);
		
		// Restores the tapped mission, so a scan result arriving after the screen was recreated
		// still knows which mission it belongs to.
		if (savedInstanceState != null)
			mMission = savedInstanceState.getInt("mission", -1);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate.
		outState.putInt("mission", mMission);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the info and complete dialogs are dismissed here, and each only if it was ever
		// created.
		if (mInfoDialog != null)
			mInfoDialog.dismiss();
		if (mCompleteDialog != null)
			mCompleteDialog.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so passes recorded while another screen was open
		// show up.
		initUI();
	}

	void initUI() {
		RelativeLayout scroll = (RelativeLayout) findViewById(R.id.scroll);
		// Clearing first keeps repeated calls from stacking a second copy of every zone.
		scroll.removeAllViews();
		for (int i = 0; i < 6; i++) {
			RelativeLayout zone = new RelativeLayout(this);
			TextView zoneName = new TextView(this);
			ImageView candy = new ImageView(this);
			// Each zone owns a block of 40 ids starting at i * 40. For example, zone 2 gets 81 for
			// its container, 82 for its name and 119 for its candy. The row ids set below fall
			// between these values.
			zone.setId(i * 40 + 1);
			zoneName.setId(i * 40 + 2);
			candy.setId(i * 40 + 39);
			RelativeLayout.LayoutParams paraZone = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams paraZoneName = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams paraCandy = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The first zone is pinned to the top with a 10 dp margin. Each later zone sits below
			// the previous zone's container id, (i - 1) * 40 + 1.
			if (i == 0) {
				paraZone.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paraZone.topMargin = (int) (10 * Utility.getScreenDensity());
			} else {
				paraZone.addRule(RelativeLayout.BELOW, (i - 1) * 40 + 1);
			}
			paraZoneName.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			paraZoneName.leftMargin = (int) (10 * Utility.getScreenDensity());
			paraZoneName.bottomMargin = (int) (5 * Utility.getScreenDensity());
			zone.setLayoutParams(paraZone);
			zone.addView(zoneName);
			zone.addView(candy);
			paraCandy.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// The candy is aligned to the zone's top and bottom, and FIT_XY lets it stretch to
			// that height.
			paraCandy.addRule(RelativeLayout.ALIGN_BOTTOM, zone.getId());
			paraCandy.addRule(RelativeLayout.ALIGN_TOP, zone.getId());
			candy.setLayoutParams(paraCandy);
			candy.setScaleType(ImageView.ScaleType.FIT_XY);
			zoneName.setLayoutParams(paraZoneName);
			zoneName.setGravity(Gravity.CENTER_VERTICAL);
			// The 75 dp left padding starts the zone name text well right of the left edge, where
			// the candy is aligned.
			zoneName.setPadding((int) (75 * Utility.getScreenDensity()), 0, 0,
					0);
			zoneName.setTextColor(Color.WHITE);
			zoneName.setText(getResources().getString(mZoneName[i]));
			zoneName.setBackgroundResource(R.drawable.main_list_title);

			// The first zone uses a different candy drawable from the other five.
			if (i == 0)
				candy.setImageResource(R.drawable.candy);
			else
				candy.setImageResource(R.drawable.candy_s);

			for (int j = 0; j < 3; j++) {
				// Zones after the first build only rows j = 0 and 1.
				if (i > 0 && j == 2)
					continue;
				RelativeLayout level = new RelativeLayout(this);
				RelativeLayout text = new RelativeLayout(this);
				TextView levelTitle = new TextView(this);
				TextView levelDetail = new TextView(this);
				ImageView levelImage = new ImageView(this);
				// Row ids are i * 40 + 3 + j * 6 up to + 7. For zone 2, row 1, the container gets
				// 89, and the click handler maps it back as (89 % 40 - 3) / 6 + 89 / 40 * 3 = 1 +
				// 6 = 7, which is 2 * 3 + 1.
				level.setId(i * 40 + 3 + j * 6);
				levelTitle.setId(i * 40 + 4 + j * 6);
				levelDetail.setId(i * 40 + 5 + j * 6);
				levelImage.setId(i * 40 + 6 + j * 6);
				text.setId(i * 40 + 7 + j * 6);
				RelativeLayout.LayoutParams paraLevel = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams paraTitle = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams paraDetail = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams paraText = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Each row icon is a 60 dp square. At density 2.0 that is 120 px.
				int size = (int) (60 * Utility.getScreenDensity());
				RelativeLayout.LayoutParams paraImage = new RelativeLayout.LayoutParams(
						size, size);
				// Row 0 sits below the zone name (id i * 40 + 2). Later rows sit below the
				// previous row's container.
				if (j == 0)
					paraLevel.addRule(RelativeLayout.BELOW, i * 40 + 2);
				else
					paraLevel.addRule(RelativeLayout.BELOW, i * 40 + 3 + (j - 1)
							* 6);
				paraLevel.leftMargin = (int) (5 * Utility.getScreenDensity());
				paraLevel.bottomMargin = (int) (3 * Utility.getScreenDensity());
				paraImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				paraImage.addRule(RelativeLayout.CENTER_VERTICAL);
				paraImage.leftMargin = (int) (20 * Utility.getScreenDensity());
				paraText.addRule(RelativeLayout.RIGHT_OF, levelImage.getId());
				paraText.addRule(RelativeLayout.CENTER_VERTICAL);
				paraDetail.addRule(RelativeLayout.BELOW, levelTitle.getId());
				level.setLayoutParams(paraLevel);
				text.setLayoutParams(paraText);
				text.setPadding(0, 0, 0, (int)(5 * Utility.getScreenDensity()));
				levelImage.setPadding(0, 0, 0, (int)(5 * Utility.getScreenDensity()));
				levelImage.setLayoutParams(paraImage);
				levelTitle.setLayoutParams(paraTitle);
				levelDetail.setLayoutParams(paraDetail);
				level.addView(levelImage);
				level.addView(text);
				text.addView(levelTitle);
				text.addView(levelDetail);
				zone.addView(level);
				// Unpassed rows get white text and the placeholder image. Passed rows get a
				// colored title, black detail text and the completed image for that mission index.
				if (CAllData.mPassed[i * 3 + j] == false) {
					levelTitle.setTextColor(Color.WHITE);
					levelDetail.setTextColor(Color.WHITE);
					level.setBackgroundResource(R.drawable.main_list_u_select);
					levelImage.setImageResource(mLevelImage[i * 3 + j]);
				} else {
					levelTitle.setTextColor(0xffb0145b);
					levelDetail.setTextColor(Color.BLACK);
					level.setBackgroundResource(R.drawable.main_list_select);
					levelImage.setImageResource(mLevelCompletedImage[i * 3 + j]);
				}
				// Rows of the first zone show only their detail text.
				if (i == 0)
					levelTitle.setVisibility(View.GONE);
				else
					levelTitle.setVisibility(View.VISIBLE);

				levelTitle.setText(getResources().getString(
						mLevelTitle[i * 3 + j]));
				levelTitle.setTypeface(null, Typeface.BOLD);
				levelDetail.setText(getResources().getString(
						mLevelDetail[i * 3 + j]));
				// Each listener works out its mission from the clicked view's id instead of
				// capturing i and j, and it writes that index into mMission before branching.
				level.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Recover the mission index from the view id
						mMission = (v.getId() % 40 - 3) / 6 + v.getId() / 40
								* 3;
						// TYPE_INFO rows are passed by reading the info page, not by scanning.
						// Passed TYPE_VIDEO rows open the video, and other passed rows show the
						// gift frame. Unpassed rows lead to the scanner.
						if (CAllData.mLevelType[mMission] == CAllData.TYPE_INFO) {
							// The info dialog's next button later marks mMission as passed, so the
							// field must already hold this row's index.
							show_info_dialog(mMission);
						} else {
							if (CAllData.mPassed[mMission]) {
								if (CAllData.mLevelType[mMission] == CAllData.TYPE_VIDEO) {
									Intent intent = new Intent();
									intent.setClass(v.getContext(),
											ActivityVideo.class);
									Bundle bundle = new Bundle();
									// ActivityVideo receives the mission index under the extra key
									// "mission".
									bundle.putInt("mission", mMission);
									intent.putExtras(bundle);
									startActivity(intent);
								} else {
									show_frame_dialog();
								}
							} else {
								// The tip dialog's button opens the scanner, and its result is
								// checked against mLevelQR[mMission].
								show_tip_dialog();
							}
						}
					}
				});
			}
			// The candy is added before the level rows, so it is brought to the front afterwards
			// to draw above them.
			candy.bringToFront();
			scroll.addView(zone);
		}

		// The final row, mission 18, is built outside the zone loop and has a title only.
		RelativeLayout level = new RelativeLayout(this);
		TextView levelTitle = new TextView(this);
		RelativeLayout.LayoutParams paraLevel = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams paraTitle = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 201 is the container id of the last zone (5 * 40 + 1), so the final row sits below all
		// six zones.
		paraLevel.addRule(RelativeLayout.BELOW, 201);
		paraLevel.leftMargin = (int) (5 * Utility.getScreenDensity());
		paraLevel.bottomMargin = (int) (3 * Utility.getScreenDensity());
		paraTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		level.setLayoutParams(paraLevel);
		levelTitle.setLayoutParams(paraTitle);
		levelTitle.setTextSize(20);
		level.addView(levelTitle);
		scroll.addView(level);
		// The final row's title and background switch on mission 18's passed flag.
		if (CAllData.mPassed[18] == false) {
			levelTitle.setTextColor(Color.WHITE);
			levelTitle.setText(getResources().getString(R.string.title_last));
			level.setBackgroundResource(R.drawable.main_list_u_select);
		} else {
			levelTitle.setTextColor(0xffb0145b);
			levelTitle.setText(getResources().getString(
					R.string.title_last_done));
			level.setBackgroundResource(R.drawable.main_list_select);
		}
		levelTitle.setTypeface(null, Typeface.BOLD);

		level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMission = 18;
				// Once mission 18 is passed, tapping the row does nothing.
				if (CAllData.mPassed[mMission] == false) {
					// Every entry of CAllData.mPassed except the last must be true. If any is
					// false, the click returns with no message.
					for (int i = 0; i < CAllData.mPassed.length - 1; i++) {
						if (CAllData.mPassed[i] == false)
							return;
					}
					// This builder gets CAllData.mActivity as its context, while the other dialogs
					// here use this activity.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CAllData.mActivity);
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.dialog_tip, null);
					TextView title = (TextView) layout.findViewById(R.id.title);
					TextView tip = (TextView) layout.findViewById(R.id.tip);
					Button nextBtn = (Button) layout.findViewById(R.id.nextBtn);
					title.setText(getResources().getString(R.string.title_last));
					tip.setText(getResources().getString(R.string.detail_last));
					nextBtn.setText(getResources().getString(R.string.ok));
					nextBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// mMission is already 18, so the scanner result is checked against the
							// final entry of mLevelQR.
							mTipDialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(v.getContext(),
									CaptureActivity.class);
							Bundle bundle = new Bundle();
							// Asks the scanner to show its result for zero milliseconds before
							// returning.
							bundle.putLong("RESULT_DISPLAY_DURATION_MS", 0L);
							intent.putExtras(bundle);
							startActivityForResult(intent, SCAN_QR_CODE);
						}
					});
					builder.setView(layout);
					mTipDialog = builder.create();
					mTipDialog.show();
				}
			}
		});
		// Requests a redraw of the rebuilt list.
		scroll.invalidate();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCAN_QR_CODE:
			// A cancelled or failed scan leaves mMission and the flags unchanged.
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();

				// 取得解析結果
				String qr = extras.getString("SCAN_RESULT");
				// The scanned text must equal the expected string exactly. Any other code, even
				// one belonging to another mission, leads to the not-this-level hint.
				if (getResources().getString(mLevelQR[mMission]).equals(qr)) {
					// 密碼正確
					SharedPreferences settings = getSharedPreferences(
							getResources().getString(R.string.setting_name), MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// The key is the mission index as text, for example "7", and the value is
					// "completed".
					editor.putString(Integer.toString(mMission), "completed");
					editor.commit();
					CAllData.mPassed[mMission] = true;
					// The list is redrawn before the dialog opens, so the row already looks passed
					// behind it.
					initUI();
					// The final mission gets a congratulation dialog that only closes. Other
					// missions get the complete dialog, which leads to the gift.
					if (mMission == 18) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater
								.inflate(R.layout.dialog_tip, null);
						TextView title = (TextView) layout
								.findViewById(R.id.title);
						TextView tip = (TextView) layout.findViewById(R.id.tip);
						Button nextBtn = (Button) layout
								.findViewById(R.id.nextBtn);
						title.setText(getResources().getString(
								R.string.title_last));
						tip.setText(getResources().getString(
								R.string.congratulation));
						nextBtn.setText(getResources().getString(R.string.ok));
						nextBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mTipDialog.dismiss();
							}
						});
						builder.setView(layout);
						mTipDialog = builder.create();
						mTipDialog.show();
					} else {
						show_complete_dialog();
					}
				} else {
					// 密碼錯誤
					show_not_this_level_dialog();
				}
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The camera menu item opens ActivityPhoto. FLAG_ACTIVITY_REORDER_TO_FRONT brings an
		// existing instance forward instead of stacking a new one.
		case R.id.camera: {
			Intent intent = new Intent();
			intent.setClass(this, ActivityPhoto.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			return true;
		}
		default:
			// Returning false leaves other items unhandled here.
			return false;
		}
	}

	void show_info_dialog(int info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_info, null);
		WebView webView = (WebView) layout.findViewById(R.id.webView);
		Utility.initWebView(webView);
		TextView title = (TextView) layout.findViewById(R.id.title);
		// A default language of "zh" loads the plain asset pages. Every other language loads the
		// "-en" variants.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			switch (info) {
			case 0:
				webView.loadUrl("file:///android_asset/01transport.html");
				title.setText(getResources().getString(R.string.detail_1));
				break;
			case 1:
				webView.loadUrl("file:///android_asset/02intro.html");
				title.setText(getResources().getString(R.string.detail_2));
				break;
			// Any index other than 0 or 1 falls through to the third page and title.
			default:
				webView.loadUrl("file:///android_asset/03jackie.html");
				title.setText(getResources().getString(R.string.detail_3));
				break;
			}
		} else {
			switch (info) {
			case 0:
				webView.loadUrl("file:///android_asset/01transport-en.html");
				title.setText(getResources().getString(R.string.detail_1));
				break;
			case 1:
				webView.loadUrl("file:///android_asset/02intro-en.html");
				title.setText(getResources().getString(R.string.detail_2));
				break;
			default:
				webView.loadUrl("file:///android_asset/03jackie-en.html");
				title.setText(getResources().getString(R.string.detail_3));
				break;
			}
		}
		Button nextBtn = (Button) layout.findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next button marks mMission as passed, not the info argument. The two match
				// when the dialog is opened from a row click.
				SharedPreferences settings = getSharedPreferences(
						getResources().getString(R.string.setting_name), MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(Integer.toString(mMission), "completed");
				editor.commit();
				CAllData.mPassed[mMission] = true;
				initUI();
				mInfoDialog.dismiss();
			}
		});
		builder.setView(layout);
		mInfoDialog = builder.create();
		mInfoDialog.show();
		// This runs after show() and sizes the window to the full screen width and 80% of the
		// screen height. For example, 720 x 1280 gives 720 x 1024.
		mInfoDialog.getWindow().setLayout(Utility.getScreenX(),
				(int) (Utility.getScreenY() * 0.8));
	}

	void show_frame_dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_frame, null);
		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.gift));
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		// The image is a square of 75% of the screen width. On a 720 px wide screen, 720 * 0.75
		// gives 540 x 540.
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
				(int) (Utility.getScreenX() * 0.75),
				(int) (Utility.getScreenX() * 0.75));
		para.addRule(RelativeLayout.BELOW, title.getId());
		para.addRule(RelativeLayout.CENTER_HORIZONTAL);
		para.topMargin = (int) (15 * Utility.getScreenDensity());
		image.setLayoutParams(para);
		// mMission chooses the frame, so this dialog always shows the gift of the last tapped or
		// scanned mission.
		image.setImageResource(mLevelGiftImage[mMission]);
		Button nextBtn = (Button) layout.findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFrameDialog.dismiss();
			}
		});
		Button cameraBtn = (Button) layout.findViewById(R.id.cameraBtn);
		cameraBtn.setText(getResources().getString(R.string.take_photo));
		// The camera button closes the dialog first, then brings ActivityPhoto forward with the
		// same reorder flag as the menu item.
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFrameDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(v.getContext(), ActivityPhoto.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		builder.setView(layout);
		mFrameDialog = builder.create();
		mFrameDialog.show();
	}

	/**
	 * Only informs the user after a wrong code. It changes no mission state.
	 */
	void show_not_this_level_dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_tip, null);
		TextView title = (TextView) layout.findViewById(R.id.title);
		TextView tip = (TextView) layout.findViewById(R.id.tip);
		Button nextBtn = (Button) layout.findViewById(R.id.nextBtn);
		title.setText(getResources().getString(R.string.hint));
		tip.setText(getResources().getString(R.string.not_this_level));
		nextBtn.setText(getResources().getString(R.string.ok2));
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNotThisLevelDialog.dismiss();
			}
		});
		builder.setView(layout);
		mNotThisLevelDialog = builder.create();
		mNotThisLevelDialog.show();
	}

	/**
	 * Shown for an unpassed row. Its button closes the dialog and starts the scanner for the
	 * mission in mMission.
	 */
	void show_tip_dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_tip, null);
		TextView title = (TextView) layout.findViewById(R.id.title);
		TextView tip = (TextView) layout.findViewById(R.id.tip);
		Button nextBtn = (Button) layout.findViewById(R.id.nextBtn);
		title.setText(getResources().getString(R.string.hint));
		tip.setText(getResources().getString(R.string.msg_default_status));
		nextBtn.setText(getResources().getString(R.string.ok2));
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTipDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(v.getContext(), CaptureActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("RESULT_DISPLAY_DURATION_MS", 0L);
				intent.putExtras(bundle);
				startActivityForResult(intent, SCAN_QR_CODE);
			}
		});
		builder.setView(layout);
		mTipDialog = builder.create();
		mTipDialog.show();
	}

	/**
	 * Shown after a correct scan for any mission but 18. Its button leads on to the mission's
	 * gift.
	 */
	void show_complete_dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_tip, null);
		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.congratulation));
		TextView tip = (TextView) layout.findViewById(R.id.tip);
		Button nextBtn = (Button) layout.findViewById(R.id.nextBtn);
		// The message is the "got" string followed directly by the mission's gift name, with
		// nothing inserted between them.
		tip.setText(getResources().getString(R.string.got)
				+ getResources().getString(mLevelGift[mMission]));
		// TYPE_CAMERA changes only the button label. The click still opens the video for TYPE_VIDEO
		// and the frame for everything else.
		if (CAllData.mLevelType[mMission] == CAllData.TYPE_CAMERA)
			nextBtn.setText(getResources().getString(R.string.receive));
		else
			nextBtn.setText(getResources().getString(R.string.open));
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCompleteDialog.dismiss();
				// The dialog is dismissed first, then the video screen or the frame dialog opens,
				// whichever matches the mission type.
				if (CAllData.mLevelType[mMission] == CAllData.TYPE_VIDEO) {
					Intent intent = new Intent();
					intent.setClass(v.getContext(), ActivityVideo.class);
					Bundle bundle = new Bundle();
					bundle.putInt("mission", mMission);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					show_frame_dialog();
				}
			}
		});
		builder.setView(layout);
		mCompleteDialog = builder.create();
		mCompleteDialog.show();
	}

}
