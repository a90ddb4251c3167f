/*
 * Loads the image named by the "image_Uri" string extra, scales it to fit the screen above a 130dp
 * band, and hands it to an EraserView, which the toolbar then drives. Each tool button sets the
 * static mode flags, calls setMode and UpdateCategoryBrush on the view and shows only the seek
 * bars that tool uses; the seek bars pass brush width, offset, threshold and smoothness straight
 * to the view. The done button reads the view's bitmap back, writes it as a PNG, registers it with
 * MediaStore and returns its file URI with result code 3. Native and interstitial ads load
 * alongside, and onDestroy releases the bitmap, the undo/redo lists and the cache directory.
 */
package com.dalladex.sunsetphotoeditor;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class EraseImage extends AppCompatActivity{

	ImageButton autoEraserButton,eraserButton,zoomButton,undoButton,redoButton,repairButton,bgColorButton,adToggleButton,doneEraserButton;
	TextView autoEraseText,eraserText,repairText,zoomText,undoText,redoText,bgColorText,adText,doneEraserText;
	EraserView eraserView;
	/**
	 * Both are set in onCreate. canvasHeight is the display height minus 130dp, so a 1920px-tall
	 * screen at density 3 gives 1920 - 390 = 1530.
	 */
	int screenWidth,canvasHeight;
	RelativeLayout exitLayout;
	Button noButton,yesButton;
	public LinearLayout brush_offset_layout;
	public RelativeLayout threshold_layout,smoothness_layout;
	public SeekBar seek_brush,seek_offset,seek_threshold,seek_smooth;
	/**
	 * Flipped by bgColorButton. False pairs the transparent background with trans_icon2, and true
	 * pairs transparent_2 with trans_icon1.
	 */
	boolean bgTransparent=false;
	ProgressDialog progressDialog;
	/**
	 * The mode flags are static, so they outlive a single instance; EraserView reads them. onCreate
	 * resets them each time.
	 */
	public static boolean EraserEnabled=true;
	public static boolean RepairEnabled=false;
	public static boolean ZoomEnabled=false;
	public static boolean AutoEraser=false;
	public RelativeLayout mainLayout,rootLayout;
	/**
	 * Set to false just before the done flow finishes the activity, and again in onDestroy.
	 */
	boolean running = true;
	/**
	 * Starts as the input URI from the intent. saveBitmap replaces it with the saved file's URI,
	 * or with null when writing fails, and the done handler branches on which of these it holds.
	 */
	Uri imageUri = null;

	public RelativeLayout admobNativeShow;

	ImageButton closeAdButton,adButton;
	/**
	 * Records whether the last showFullscreenAd_Share call found a loaded interstitial and showed
	 * it.
	 */
	boolean adShown = false;

	private static final String ADMOB_AD_UNIT_ID = "YOUR_NATIVE_AD_UNIT_ID";
	private static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

	/**
	 * Any exception from the recursive delete is swallowed, so a failed cache clear is silent.
	 */
	public static void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			deleteDir(dir);
		} catch (Exception e) {}
	}

	/**
	 * Depth-first delete that stops at the first child it cannot remove and returns false, leaving
	 * the remaining entries in place. A null path, or one that is neither a file nor a directory,
	 * also gives false.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
			// A directory can only be removed once it is empty, which is why its children are
			// deleted first.
			return dir.delete();
		} else if (dir != null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}
	/**
	 * The native ad now bound into fl_adplaceholder. The load callback destroys it before storing
	 * a new one.
	 */
	UnifiedNativeAd nativeAd;

	/**
	 * True after a successful native load and false after a failed one. The ad button reads it to
	 * choose between showing the panel and requesting a new ad.
	 */
	boolean nativeAdLoaded;
	/**
	 * Each call starts a new request. On success it inflates ad_app_install, binds the ad with
	 * PopulateUnifiedNativeAdViewIcon along with adButton, and replaces whatever fl_adplaceholder
	 * held. On failure it hides admobNativeShow. It never makes the panel visible itself; a later
	 * tap on the ad button does that.
	 */
	public void AdmobNativeAddLoad() {

		MobileAds.initialize(this,ADMOB_APP_ID);
		AdLoader.Builder builder = new AdLoader.Builder(EraseImage.this, ADMOB_AD_UNIT_ID);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_NATIVE_TEST_DEVICE_ID").build();


		builder.forUnifiedNativeAd(
				new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
					@Override
					public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

						// Destroy the previously loaded ad before replacing it.
						if (nativeAd != null) {
							nativeAd.destroy();
						}
						nativeAd = unifiedNativeAd;
						FrameLayout frameLayout =
								findViewById(R.id.fl_adplaceholder);
						UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
								.inflate(R.layout.ad_app_install, null);
						// nativeAd was just assigned the callback argument, so this branch is
						// skipped only when the loader delivers null.
						if (nativeAd != null) {

							nativeAdLoaded=true;

							new PopulateUnifiedNativeAdViewIcon(unifiedNativeAd, adView, adButton);
							frameLayout.removeAllViews();
							frameLayout.addView(adView);
						}
					}
				});
		// Video inside native ads starts muted.
		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(true)
				.build();
		NativeAdOptions adOptions = new NativeAdOptions.Builder()
				.setVideoOptions(videoOptions)
				.build();
		builder.withNativeAdOptions(adOptions);
		AdLoader adLoader = builder.withAdListener(new AdListener() {

					@Override
					public void onAdFailedToLoad(int errorCode) {
						admobNativeShow.setVisibility(View.INVISIBLE);
						nativeAdLoaded=false;

					}
				}).build();
		adLoader.loadAd(adRequest);
	}
	/**
	 * Asks ActivityManager for the single top task and returns true only when that task's top
	 * activity belongs to another package. An empty list or any exception gives false, so callers
	 * treat an unknown state as the foreground.
	 */
	public boolean isApplicationSentToBackground(final Context context) {
		try {
			final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (!topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * True as soon as any network reports CONNECTED. It is false when there is no connectivity
	 * service or no network entries.
	 */
	public boolean isConnectingToInternet(){

		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}

		}
		return false;
	}

	InterstitialAd interstitialAd;

	/**
	 * Stores the new interstitial in MyApplicationClass.interstitialAd_admob right away, before
	 * loading finishes. Later calls to showFullscreenAd_Share therefore find a non-null ad and
	 * fall back to its isLoaded check.
	 */
	public void loadAdmobFullScreenAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_INTERSTITIAL_TEST_DEVICE_ID").build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();

				// After an ad is closed, the same object loads again so the shared reference holds
				// a fresh ad for its next show.
				AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_INTERSTITIAL_TEST_DEVICE_ID").build();
				interstitialAd.loadAd(adRequest);
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);

			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				System.out.println("Ad loaded admob !!!!!!!!!!!!!!");

				MyApplicationClass.interstitialAd_admob = interstitialAd;

			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		});


		MyApplicationClass.interstitialAd_admob = interstitialAd;

	}




	/**
	 * Back only reveals the exit confirmation. Leaving happens through yesButton, which calls the
	 * superclass back behaviour.
	 */
	@Override
	public void onBackPressed() {
		exitLayout.setVisibility(View.VISIBLE);
	}

	final Context context = this;
	/**
	 * Created while the activity is constructed on the main thread, so every postDelayed runnable
	 * below runs on the UI thread.
	 */
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 16 the fullscreen flag is set before the layout is inflated. The addFlags call
		// after setContentView applies it on every version.
		if(Build.VERSION.SDK_INT < 16){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_erase_image);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The interstitial is tried only while this app's task is on top.
		if(!(isApplicationSentToBackground(this)))
		{
			showFullscreenAd_Share();
		}

		mainLayout=findViewById(R.id.main_layout);
		rootLayout=findViewById(R.id.rootLayout);
		autoEraserButton=findViewById(R.id.auto_eraser);
		eraserButton=findViewById(R.id.eraser);
		repairButton=findViewById(R.id.repair);
		zoomButton=findViewById(R.id.zoom);
		bgColorButton=findViewById(R.id.bg_color);
		adToggleButton=findViewById(R.id.ad);
		undoButton=findViewById(R.id.undo);
		redoButton=findViewById(R.id.redo);
		doneEraserButton=findViewById(R.id.done_eraser);

		autoEraseText=findViewById(R.id.auto_erase_text);
		eraserText=findViewById(R.id.eraser_text);
		zoomText=findViewById(R.id.zoom_text);
		repairText=findViewById(R.id.repair_text);
		bgColorText=findViewById(R.id.bg_color_text);
		undoText=findViewById(R.id.undo_text);
		redoText=findViewById(R.id.redo_text);
		adText=findViewById(R.id.ad_text);
		doneEraserText=findViewById(R.id.done_eraser_text);

		brush_offset_layout=findViewById(R.id.brush_offset_layout);
		threshold_layout=findViewById(R.id.threshold_layout);
		smoothness_layout=findViewById(R.id.smoothness_layout);
		seek_brush=findViewById(R.id.seek_brush);
		seek_offset=findViewById(R.id.seek_offset);
		seek_threshold=findViewById(R.id.seek_threshold);
		seek_smooth=findViewById(R.id.seek_smoothness);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth= metrics.widthPixels;
		canvasHeight =metrics.heightPixels;
		float density=getResources().getDisplayMetrics().density;
		canvasHeight-=(int)(130*density);

		// The caller must supply "image_Uri" as a string extra.
		imageUri = Uri.parse(getIntent().getStringExtra("image_Uri"));
		InputStream inputStream = null;

		// openInputStream throws FileNotFoundException, an IOException, for an unreadable URI, and
		// decodeStream returns null for data it cannot decode. Both cases leave bitmap null, so
		// the check below closes the screen.
		try {
			inputStream = getContentResolver().openInputStream(imageUri);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

		if (bitmap == null) {
			Toast.makeText(EraseImage.this, "Incompatible image", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// If scaling throws, the bitmap keeps its decoded size.
		try {
			bitmap = resizeImageToNewSize(bitmap, screenWidth, canvasHeight);
		}
		catch (Exception e) {
		}

		// The scaled bitmap goes to the view and stays referenced by the bitmap field until the
		// done flow swaps in the view's result.
		eraserView=new EraserView(this, bitmap);
		rootLayout.addView(eraserView);

		// The flags are static, so each launch resets them to start in zoom with no brush.
		EraserEnabled = false;
		RepairEnabled = false;
		AutoEraser = false;
		ZoomEnabled = true;
		// Zoom and done make this same (false, false) call. Erase and repair pass (true, false),
		// and auto-erase passes (false, true).
		eraserView.UpdateCategoryBrush(false,false);
		zoomButton.setColorFilter(getResources().getColor(R.color.selected));
		zoomText.setTextColor(getResources().getColor(R.color.selected));


		// Undo and redo tint their button for 300 ms as press feedback, then a posted runnable
		// restores the unselected colour.
		undoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				undoButton.setColorFilter(getResources().getColor(R.color.selected));
				undoText.setTextColor(getResources().getColor(R.color.selected));
				eraserView.undo();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						undoButton.setColorFilter(getResources().getColor(R.color.unselected));
						undoText.setTextColor(getResources().getColor(R.color.unselected));

					}
				}, 300);


			}
		});


		redoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				redoButton.setColorFilter(getResources().getColor(R.color.selected));
				redoText.setTextColor(getResources().getColor(R.color.selected));

				eraserView.redo();

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						redoButton.setColorFilter(getResources().getColor(R.color.unselected));
						redoText.setTextColor(getResources().getColor(R.color.unselected));

					}
				}, 300);



			}
		});

		doneEraserButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog appears first, and the read and write are posted 500 ms later.
				// Because that runnable also runs on the main thread, the delay lets the dialog
				// draw before the work blocks. ZoomEnabled is left as it was.
				progressDialog=ProgressDialog.show(EraseImage.this, "Please Wait", "Image is processing");

				resetColor();
				doneEraserButton.setColorFilter(getResources().getColor(R.color.selected));
				doneEraserText.setTextColor(getResources().getColor(R.color.selected));
				AutoEraser = false;
				EraserEnabled = false;
				RepairEnabled = false;
				eraserView.UpdateCategoryBrush(false,false);

				threshold_layout.setVisibility(View.INVISIBLE);
				brush_offset_layout.setVisibility(View.INVISIBLE);
				smoothness_layout.setVisibility(View.INVISIBLE);

				handler.postDelayed(new Runnable() {
					public void run() {
						// From here the bitmap field points at the view's result, which is the
						// bitmap onDestroy recycles.
						bitmap = eraserView.getBitmap();
						saveBitmap(bitmap);
						// Result code 3 is set only while the app is in the foreground. Otherwise
						// the activity finishes with the default result. When nothing was saved
						// the screen stays, with its edits.
						if(imageUri == null){
							Toast.makeText(EraseImage.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
						}else if(!(isApplicationSentToBackground(EraseImage.this))){

							Intent intent=new Intent();
							intent.putExtra("image_Uri",imageUri.toString());
							setResult(3,intent);
						}

						doneEraserButton.setColorFilter(getResources().getColor(R.color.unselected));
						doneEraserText.setTextColor(getResources().getColor(R.color.unselected));
						progressDialog.dismiss();

						// Only a successful save closes the screen. After a failed save the user
						// stays, with the edits and the dialog gone.
						if(imageUri != null){
							running = false;
							finish();
						}
					}
				},500);

			}
		});

		// Auto-erase uses mode 2 and shows the threshold and offset bars but not smoothness.
		autoEraserButton.setOnClickListener(new OnClickListener() {@Override
			public void onClick(View v) {
			resetColor();
			autoEraserButton.setColorFilter(getResources().getColor(R.color.selected));
			autoEraseText.setTextColor(getResources().getColor(R.color.selected));

			AutoEraser = true;
			EraserEnabled = false;
			RepairEnabled = false;
			ZoomEnabled=false;
			eraserView.setMode(2);
			eraserView.UpdateCategoryBrush(false,true);

			threshold_layout.setVisibility(View.VISIBLE);
			brush_offset_layout.setVisibility(View.VISIBLE);
			smoothness_layout.setVisibility(View.INVISIBLE);

		}
		});

		// Manual erase uses mode 0 and shows the offset and smoothness bars.
		eraserButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				resetColor();
				eraserButton.setColorFilter(getResources().getColor(R.color.selected));
				eraserText.setTextColor(getResources().getColor(R.color.selected));

				AutoEraser = false;
				EraserEnabled = true;
				RepairEnabled = false;
				ZoomEnabled=false;
				eraserView.setMode(0);
				eraserView.UpdateCategoryBrush(true,false);

				threshold_layout.setVisibility(View.INVISIBLE);
				brush_offset_layout.setVisibility(View.VISIBLE);
				smoothness_layout.setVisibility(View.VISIBLE);
			}
		});

		// Repair uses mode 1 and shows only the brush/offset bars.
		repairButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				resetColor();
				repairButton.setColorFilter(getResources().getColor(R.color.selected));
				repairText.setTextColor(getResources().getColor(R.color.selected));

				AutoEraser = false;
				EraserEnabled = false;
				RepairEnabled = true;
				ZoomEnabled=false;
				eraserView.setMode(1);
				eraserView.UpdateCategoryBrush(true,false);

				threshold_layout.setVisibility(View.INVISIBLE);
				brush_offset_layout.setVisibility(View.VISIBLE);
				smoothness_layout.setVisibility(View.INVISIBLE);
			}
		});

		// Zoom never calls setMode, so the view keeps the last mode it was given. Only the flags
		// and the brush update mark zoom.
		zoomButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetColor();
				zoomButton.setColorFilter(getResources().getColor(R.color.selected));
				zoomText.setTextColor(getResources().getColor(R.color.selected));
				AutoEraser = false;
				EraserEnabled = false;
				RepairEnabled = false;
				ZoomEnabled=true;
				eraserView.UpdateCategoryBrush(false,false);
				threshold_layout.setVisibility(View.INVISIBLE);
				brush_offset_layout.setVisibility(View.INVISIBLE);
				smoothness_layout.setVisibility(View.INVISIBLE);

			}
		});


		// Only the label flashes here. The icon swap below is the lasting state change.
		bgColorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bgColorText.setTextColor(getResources().getColor(R.color.selected));

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						bgColorText.setTextColor(getResources().getColor(R.color.unselected));

					}
				}, 300);


				if(!bgTransparent){
					bgTransparent=true;
					bgColorButton.setImageResource(R.drawable.trans_icon1);
					mainLayout.setBackgroundResource(R.drawable.transparent_2);
				}else{
					bgTransparent=false;
					bgColorButton.setImageResource(R.drawable.trans_icon2);
					mainLayout.setBackgroundResource(R.drawable.transparent);
				}

			}
		});

		// All slider groups stay hidden until a tool that needs them is chosen.
		brush_offset_layout.setVisibility(View.INVISIBLE);
		threshold_layout.setVisibility(View.INVISIBLE);
		smoothness_layout.setVisibility(View.INVISIBLE);

		// setProgress runs before the listener is attached, so the initial value is not forwarded
		// and the view keeps its own starting width until the bar moves. Width is progress + 8, so
		// 8 to 108; dragging to 30 gives 38.
		seek_brush.setMax(100);
		seek_brush.setProgress(30);
		seek_brush.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				eraserView.setPaintStrokeWidth(progress+8);
			}
		});

		// Offset is passed raw, from 0 to 200, with 100 shown initially.
		seek_offset.setMax(200);
		seek_offset.setProgress(100);
		seek_offset.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				eraserView.OffsetDistance(progress);
			}
		});

		// Threshold is passed raw, from 0 to 50, with 20 shown initially.
		seek_threshold.setMax(50);
		seek_threshold.setProgress(20);
		seek_threshold.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				eraserView.sethresoldSize(progress);

			}
		});

		// Smoothness is progress + 2, so 2 to 42; dragging to 15 sends 17.
		seek_smooth.setMax(40);
		seek_smooth.setProgress(15);
		seek_smooth.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				eraserView.setSmoothness(progress + 2);

			}
		});

		noButton = findViewById(R.id.no);
		yesButton = findViewById(R.id.yes);
		exitLayout=findViewById(R.id.exit_layout);
		exitLayout.setVisibility(View.INVISIBLE);


		noButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {


				exitLayout.setVisibility(View.INVISIBLE);


			}
		});

		// Confirming exit finishes through the default back behaviour, with no result set.
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				exitLayout.setVisibility(View.INVISIBLE);
				EraseImage.super.onBackPressed();

			}
		});


		// R.id.ad is the same view already held as adToggleButton, so both fields refer to one
		// button.
		adButton=findViewById(R.id.ad);

		admobNativeShow=findViewById(R.id.ad_layout);
		admobNativeShow.setVisibility(RelativeLayout.INVISIBLE);

		closeAdButton=findViewById(R.id.close_ad);

		// When online, a tap shows the panel only if an ad has loaded and the panel is hidden. Any
		// other tap hides the panel and requests a new ad, so tapping while the panel is visible
		// swaps in a fresh one.
		adButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(isConnectingToInternet()){

					if(nativeAdLoaded && admobNativeShow.getVisibility()==View.INVISIBLE){
						admobNativeShow.setVisibility(View.VISIBLE);

					}else{

						admobNativeShow.setVisibility(View.INVISIBLE);
						AdmobNativeAddLoad();
					}

				}else{
					Toast.makeText(EraseImage.this, "Please connect to internet", Toast.LENGTH_SHORT).show();
				}



			}
		});


		// Closing the panel also starts loading the next native ad.
		closeAdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				admobNativeShow.setVisibility(View.INVISIBLE);
				AdmobNativeAddLoad();

			}
		});



		Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
		adButton.startAnimation(anim);

		// The first native ad is requested only when a network reports connected.
		if(isConnectingToInternet()){
			AdmobNativeAddLoad();
		}




	}

	/**
	 * Recycles the bitmap, removes the views under main_rel and empties the view's UndoArray and
	 * RedoArray so their bitmaps can be collected, then deletes the cache directory before the
	 * superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		Runtime.getRuntime().gc();

		running = false;
		if(bitmap!=null){
		bitmap.recycle();
		bitmap=null;
		}
		RelativeLayout mainlayout=findViewById(R.id.main_rel);
		mainlayout.removeAllViews();

		if (eraserView != null) {
			eraserView.UndoArray.clear();
			eraserView.RedoArray.clear();
		}

		deleteCache(this);
		Runtime.getRuntime().runFinalization();
		Runtime.getRuntime().gc();



		super.onDestroy();
	}


	/**
	 * Resets only the four tool buttons. Undo, redo, done and background restore themselves
	 * through their own timers or the done flow.
	 */
	public void resetColor() {
		autoEraserButton.setColorFilter(getResources().getColor(R.color.unselected));
		autoEraseText.setTextColor(getResources().getColor(R.color.unselected));

		eraserButton.setColorFilter(getResources().getColor(R.color.unselected));
		eraserText.setTextColor(getResources().getColor(R.color.unselected));

		repairButton.setColorFilter(getResources().getColor(R.color.unselected));
		repairText.setTextColor(getResources().getColor(R.color.unselected));

		zoomButton.setColorFilter(getResources().getColor(R.color.unselected));
		zoomText.setTextColor(getResources().getColor(R.color.unselected));
	}
	Bitmap bitmap;

	/**
	 * Scales to fit inside the given box while keeping the aspect ratio, and enlarges small images
	 * as well. For example, 1000x2000 into 1080x1530 gives factors 1.08 and 0.765, so the result
	 * is 765x1530. A 500x500 image gives factors 2.16 and 3.06, so it becomes 1080x1080.
	 */
	public Bitmap resizeImageToNewSize(Bitmap bitmap, int screenWidth, int screenHeight) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float [] scaleFactor	=	{screenWidth/(float)width,screenHeight/(float)height};
		int rWidth = screenWidth;
		int rHeight = screenHeight;
		if(height!=screenHeight || width!=screenWidth){

			float minScale = (scaleFactor[0]<scaleFactor[1]) ? scaleFactor[0] : scaleFactor[1];
			rWidth = (int)(width*minScale);
			rHeight= (int)(height*minScale);
		}

		return Bitmap.createScaledBitmap(bitmap, rWidth, rHeight, true);



	}

	/**
	 * A null or recycled bitmap is ignored. No file is written and imageUri is left unchanged. When
	 * the file can't be written, imageUri becomes null.
	 */
	public void saveBitmap(Bitmap bitmap) {

		if(bitmap==null || bitmap.isRecycled())
		{

			return;
		}

		// Every save goes to the same Temp_100.png under SunsetPhotoEditor/Temp on external
		// storage, so each save overwrites the previous one.
		File folder = new File(Environment.getExternalStorageDirectory() + "/SunsetPhotoEditor/Temp");
		folder.mkdirs();
		File imageFile = new File(folder,String.format("%s_%d.png", "Temp", 100));

		FileOutputStream fos = null;
		boolean written;
		try {
			fos = new FileOutputStream(imageFile);

			// PNG is lossless, so the quality argument of 100 has no effect. A false return means
			// the encoder could not write the stream.
			written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();

		} catch (Exception e) {
			written = false;
		}
		// A file that was not written is neither recorded nor passed on.
		if (!written) {
			imageUri = null;
			return;
		}
		// Add the image to the system gallery

		ContentValues values = new ContentValues(3 );
		values.put(MediaStore.Images.Media.TITLE, "Temp" );
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png" );
		values.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
		// imageUri becomes the file: URI. The content URI returned by the MediaStore insert below
		// is not kept.
		imageUri=Uri.fromFile(imageFile.getAbsoluteFile());
		EraseImage.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
	}

	/**
	 * Shows the shared interstitial only if it has already loaded. When none exists yet, a load
	 * starts, but the local copy stays null, so nothing can show on this call.
	 */
	public void showFullscreenAd_Share() {

		System.out.println("isadshowvalue................................................"+ adShown);

		InterstitialAd new_admob_interstitialAd = MyApplicationClass.interstitialAd_admob;

		if(new_admob_interstitialAd==null){
			loadAdmobFullScreenAd();
		}

		 if(new_admob_interstitialAd!=null && new_admob_interstitialAd.isLoaded()){

			adShown = true;
			new_admob_interstitialAd.show();

		 } else {

			adShown = false;

			System.out.println("######################################");

		}

	}


}
