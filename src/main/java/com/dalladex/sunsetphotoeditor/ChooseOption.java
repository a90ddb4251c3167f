/*
 * Runs the screen where the user picks a photo from the camera or the gallery, crops it, and
 * passes the saved crop to the CropView activity. A picked image is decoded in onActivityResult,
 * scaled to fit the screen and shown in an overlaid CropImageView. The Done button writes the crop
 * to one PNG and then either shows an interstitial ad or starts CropView right away. The adEnabled
 * and adClicked flags, together with croppedImageUri, decide whether the ad listener or onResume
 * makes that launch. In the background, a promotions XML file is downloaded and parsed into three
 * parallel arrays that fill the grid of app tiles.
 */
package com.dalladex.sunsetphotoeditor;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChooseOption extends AppCompatActivity {
	/**
	 * Full-size camera output file for API 20 and above, set in openCamera before the camera
	 * starts. It is saved and restored under "picUri" because the activity may be recreated while
	 * the camera app is in front.
	 */
	private Uri selectedImageUri = null;

	/**
	 * Read once when the activity is created. The value 19 splits the camera flow: at or below it
	 * the thumbnail or data Uri path is used, and above it the EXTRA_OUTPUT file path is used.
	 */
	int sdkVersion = Build.VERSION.SDK_INT;
	
	/**
	 * Request codes handed to startActivityForResult so that onActivityResult can tell a camera
	 * result from a gallery result.
	 */
	private static final int CAMERA_REQUEST = 1888; //constant
	static final private int IMAGE_GALLERY_REQUEST = 20;
	/**
	 * Added to 90 to give the angle passed to rotateImage on each Rotate tap.
	 */
	int rotation = 0;

	Context context = this;
	private static final String FOLDER_NAME = "photoedit/imageview/" ;
	Animation pulseAnimation;
	ImageButton cameraButton;
	ImageButton galleryButton;
	RelativeLayout cropLayout;
	CropImageView cropImageView;
	Button freeSizeButton;
	Button squareButton;
	Button rotateButton;
	Button doneButton;
	RelativeLayout noInternetLayout;
	GridView gridView;
	AdView bannerAd;
	private static final int CHECK_PERMISSION_REQUEST_WRITE_STORAGE = 51;
	public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
	boolean storagePermissionGranted = false;
	Snackbar snackbar;
	String category;
	Bitmap bitmap;
	TextView headerText;
	String manufacturer;

	/**
	 * The JVM system property "promotions.url" overrides the built-in address that DownloadurlTask
	 * fetches.
	 */
	String xmlUrl = System.getProperty("promotions.url", "http://203.0.113.10/promotions/startad_version1_new.xml");
	/**
	 * Parallel arrays: index i in all three describes the same <application> element. They stay
	 * null until ReadUrlTask parses a file, and the grid adapter and click handler index straight
	 * into them.
	 */
	String[] appIds = null;
	String[] appNames = null;
	String[] imageUrls = null;

	/**
	 * Created and loaded once in onCreate. Done shows it only when it reports isLoaded and
	 * adEnabled is true.
	 */
	InterstitialAd interstitialAd;
	/**
	 * Set by the Done handler. It is later read by the interstitial's onAdClosed and by onResume,
	 * so either can launch CropView after the ad.
	 */
	Uri croppedImageUri;

	/**
	 * Reset to true on every onResume. It is cleared when the ad fails to load or has been closed,
	 * so the next Done goes straight to CropView.
	 */
	boolean adEnabled = true;
	/**
	 * Set when the interstitial is clicked. onAdClosed then does nothing and onResume performs the
	 * CropView launch when the user comes back.
	 */
	boolean adClicked = false;
	/**
	 * Created in onResume only on API 27 and above, and cancelled in onPause.
	 */
	Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 16 the fullscreen flag is set before setContentView as well as after it.
		if (Build.VERSION.SDK_INT < 16) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.chooseoption);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
		cameraButton = findViewById(R.id.camera);
		galleryButton = findViewById(R.id.gallery);
		gridView =findViewById(R.id.gridView1);
		noInternetLayout = findViewById(R.id.rel_noInternet);
		freeSizeButton = findViewById(R.id.free_size);
		squareButton = findViewById(R.id.square);
		rotateButton = findViewById(R.id.rotate);
		doneButton = findViewById(R.id.done);
		headerText = findViewById(R.id.text2);
		manufacturer = android.os.Build.MANUFACTURER;
		System.out.println("manufacturer"+manufacturer);
		noInternetLayout.setVisibility(View.VISIBLE);
		// Starts the promotion download and parse only if some network is connected. Otherwise
		// noInternetLayout stays visible, because it was just made visible.
		parseUrl();
		// The interstitial starts loading at once, so it may be ready by the time the user taps
		// Done.
		loadAdmobFullScreenAd();
		// Read but not used anywhere else on this screen.
		category = getIntent().getStringExtra("cat");
		
		// A tile at position p opens the store page for appIds[p], which works only after
		// ReadUrlTask has filled the array.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// The market: scheme needs an installed store app. If no activity handles it,
				// ActivityNotFoundException leads to the https store page instead.
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ appIds[position])));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ appIds[position])));
				}	
				
			}
		});
		
		// One Animation instance is shared by both buttons, so they pulse in step.
		pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.heartpulseanimation);
		
		cameraButton.startAnimation(pulseAnimation);
		galleryButton.startAnimation(pulseAnimation);


		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks run before the camera opens. A check that has to request its
				// permission returns false, so the user must tap again after granting it.
				if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE)==true && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)==true) {
					StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
					StrictMode.setVmPolicy(builder.build());
					// At API 19 and below, the camera is started without an output file, and the
					// image comes back through the result Intent.
					if( sdkVersion <= 19){
						Camera(v);
					}
					else{
						openCamera(v);
					}
				}
			}
		});

		// The gallery button has the same gate, so the pick only starts once both storage
		// permissions are held.
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE)==true && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)==true) {
					openGallery(v);
				}
			}
		});
		
		// The crop overlay starts hidden. onActivityResult shows it once an image has been
		// decoded.
		cropLayout = findViewById(R.id.Crop_Activity);
		cropLayout.setVisibility(View.INVISIBLE);
		cropImageView = findViewById(R.id.CropImageView);
		
		// The highlight color marks the active crop mode, and free size is the default.
		freeSizeButton.setTextColor(Color.parseColor("#18FFFF"));
		findViewById(R.id.free_size).setOnClickListener(new
			                                                View.OnClickListener() {
				                                                @Override
				                                                public void onClick(View view) {
					                                                // Free size lets the crop window take any shape. The
					                                                // highlight moves from Square to this button.
					                                                cropImageView.setFixedAspectRatio(false);
					                                                squareButton.setTextColor(Color.WHITE);
					                                                freeSizeButton.setTextColor(Color.parseColor("#18FFFF"));
				                                                }
			                                                });
		findViewById(R.id.square).setOnClickListener(new
			                                             View.OnClickListener() {
				                                             @Override
				                                             public void onClick(View view) {
					                                             // Square fixes the crop window to the aspect ratio
					                                             // set in onActivityResult, which is 5:5, so the
					                                             // window is square.
					                                             cropImageView.setFixedAspectRatio(true);
					                                             squareButton.setTextColor(Color.parseColor("#18FFFF"));
					                                             freeSizeButton.setTextColor(Color.WHITE);
				                                             }
			                                             });

		findViewById(R.id.rotate).setOnClickListener(new
			                                             View.OnClickListener() {
				                                             @Override
				                                             public void onClick(View view) {
					                                             // Rotate has no selected state. Its text flashes the
					                                             // highlight color for 100 ms as feedback for the
					                                             // tap.
					                                             rotateButton.setTextColor(Color.parseColor("#18FFFF"));
					                                             new Handler().postDelayed(new Runnable() {
						                                             public void run() {
							                                             rotateButton.setTextColor(Color.WHITE);
						                                             }
					                                             }, 100);
					                                             // Since the rotate handler never assigns rotation,
					                                             // angle is computed as 0 + 90 = 90 on each tap.
					                                             int angle = rotation + 90;
					                                             if(rotation == 360){
						                                             rotation = 0;
					                                             }
					                                             cropImageView.rotateImage(angle);
				                                             }
			                                             });

		findViewById(R.id.done).setOnClickListener(new
			                                            View.OnClickListener() {
				                                            @Override
				                                            public void onClick(View view) {
					                                            // The highlight is set first, and the work is posted
					                                            // 150 ms later on the main thread. This lets the
					                                            // color change be drawn before the crop and PNG
					                                            // write run on the same thread.
					                                            doneButton.setTextColor(Color.parseColor("#18FFFF"));
					                                            new Handler().postDelayed(new Runnable() {
						                                            public void run() {
							                                            // The crop comes from whatever is shown in
							                                            // cropImageView, using the current window and
							                                            // rotation.
							                                            Bitmap croppedImage = cropImageView.getCroppedImage();
							                                            croppedImageUri = saveBitmap(croppedImage);
							                                            // A null Uri means saveBitmap had no bitmap or could
							                                            // not write the file. The overlay then stays open so
							                                            // the user can retry.
							                                            if (croppedImageUri == null) {
								                                            Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
								                                            doneButton.setTextColor(Color.WHITE);
								                                            return;
							                                            }
							                                            // When the ad is shown, CropView is launched later,
							                                            // by onAdClosed or by onResume after a click, and
							                                            // not here.
							                                            if(interstitialAd != null && interstitialAd.isLoaded()&& adEnabled){
								                                            if(!isApplicationSentToBackground(getApplicationContext())){
									                                            interstitialAd.show();
								                                            }
							                                            }
							                                            else{
								                                            // At or below API 19, CropView starts without the
								                                            // foreground check. Above that, it starts only while
								                                            // this app's activity is on top of the task.
								                                            if(sdkVersion <= 19) {
									                                            Intent intent = new Intent(ChooseOption.this, CropView.class);
									                                            intent.putExtra("image_Uri", croppedImageUri.toString());
									                                            startActivity(intent);
								                                            }
								                                            else if(!isApplicationSentToBackground(ChooseOption.this) ) {
									                                            // CropView receives the crop as a string form of its
									                                            // file Uri under the key "image_Uri".
									                                            Intent intent = new Intent(ChooseOption.this, CropView.class);
									                                            intent.putExtra("image_Uri", croppedImageUri.toString());
									                                            startActivity(intent);
								                                            }
							                                            }
							                                            // The overlay is hidden on every successful save,
							                                            // whichever branch ran.
							                                            cropLayout.setVisibility(View.INVISIBLE);
							                                            doneButton.setTextColor(Color.WHITE);
						                                            }
					                                            }, 150);
				                                            }
			                                            });

		// The banner loads once per activity instance. Only load failures are logged, and
		// onDestroy releases it.
		bannerAd = findViewById(R.id.bannerAd);
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);
		bannerAd.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				System.out.println("on adfailedtoload"+errorCode);
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {
			}
		});


	}

	/**
	 * Returns true only when READ_EXTERNAL_STORAGE is already held, or always below API 23, where
	 * install-time grants apply. Otherwise it starts the system request and returns false at once,
	 * without waiting for the answer.
	 */
	private boolean checkPermissionReadExtStorage(int permissionRequestId) {
		boolean permissionGranted = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// The answer arrives in onRequestPermissionsResult under permissionRequestId. Only
				// the write request code is handled there.
				requestPermissions(new String[]{
						Manifest.permission.READ_EXTERNAL_STORAGE,
				}, permissionRequestId);
			} else {
				permissionGranted = true;
			}
		}
		//Handle permission for lower SDK versions
		else {
			permissionGranted = true;
		}
		return permissionGranted;
	}

	/**
	 * Works like the read check, but for WRITE_EXTERNAL_STORAGE. A denial shows the settings
	 * snackbar in onRequestPermissionsResult.
	 */
	private boolean checkPermissionWriteExtStorage(int permissionRequestId) {
		boolean permissionGranted = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
				}, permissionRequestId);
			} else {
				permissionGranted = true;
			}
		}else {
			permissionGranted = true;
		}
		return permissionGranted;
	}

	/**
	 * Capture without EXTRA_OUTPUT, used at API 19 and below. The camera app returns a data Uri or
	 * a small "data" bitmap, and onActivityResult handles both.
	 */
	public void Camera(View v){
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, CAMERA_REQUEST);
	}

	/**
	 * Returns true only when the top activity of the most recent task belongs to another package.
	 * An empty task list, or any exception from the system service, yields false.
	 */
	public boolean isApplicationSentToBackground(final Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the most recent task is asked for, because only its top activity is compared.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (!topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		} catch (Exception exc) {
		}
		return false;
	}

	/**
	 * Returns true if any network in getAllNetworkInfo reports CONNECTED. A missing
	 * ConnectivityManager or a null array counts as offline.
	 */
	public Boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

  	/**
  	 * Downloads the promotions XML to a fixed file name in the app's internal files directory.
  	 * doInBackground always returns null, and the parse is left to ReadUrlTask.
  	 */
  	public class DownloadurlTask extends AsyncTask<String, Void, URLConnection> {

		@Override
		protected void onPreExecute() {
		}
		@Override
		protected URLConnection doInBackground(String... params) {

			try {
				// The task's params are ignored, and the address always comes from xmlUrl.
				URL url = new URL(xmlUrl);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				File file = null;

		    // getFilesDir is app-private storage, so the copy needs no storage permission.
		    File extStore = getFilesDir();
		    file = new File(extStore, "2131689512chooseOptad.xml");
		    // Any previous copy is deleted before the new download, so a failed request can leave
		    // the file missing or partly written.
		    if (file.exists()) {
		      boolean deleted = file.delete();		      
		      if (deleted) {
						System.out.println("file Deleted :");
		      } else {
						System.out.println("file not Deleted :");
		      }
		    }
		    // The file is recreated empty, so FileOutputStream can stream into it.
		    file.createNewFile();
				FileOutputStream fileOutput = new FileOutputStream(file);
				InputStream inputStream = null;
				try {
					inputStream = connection.getInputStream();
					connection.getContentLength();
					// Copies the body in 1 KB chunks until read returns -1 at end of stream.
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength);
					}
				} finally {
					// The finally block closes the file and the stream and drops the connection,
					// even when reading fails partway.
					fileOutput.close();
					if (inputStream != null) inputStream.close();
					connection.disconnect();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}


			// Malformed-URL and IO errors are only printed, so the caller cannot tell a failed
			// download from a good one.
			return null;
		}

		@Override
		protected void onPostExecute(URLConnection result) {
		}


	}
	

		   /**
		    * Builds a new InterstitialAd each call, starts loading it, and attaches the listener
		    * that drives the adEnabled and adClicked state and the CropView launch after the ad.
		    */
		   public void loadAdmobFullScreenAd(){
			   interstitialAd = new InterstitialAd(this);
			   interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			   AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
			   interstitialAd.loadAd(adRequest);


			   // The listener is attached after loadAd has been called. Both calls run on the main
			   // thread, so load callbacks are delivered after this registration.
			   interstitialAd.setAdListener(new AdListener(){
				   @Override
				   public void onAdClicked() {
					   // The click is only recorded here. When the user returns, onResume clears
					   // it and launches CropView.
					   adClicked = true;
					   super.onAdClicked();

				   }

				   @Override
				   public void onAdClosed() {
					   // When the ad was clicked, the launch is left to onResume, so CropView is
					   // not started twice.
					   if(adClicked)
					   return;
					   // This stops the ad from being offered again until the next onResume.
					   adEnabled = false;

					   // Uses croppedImageUri, which the Done handler stored before it called
					   // show().
					   if( !isApplicationSentToBackground(ChooseOption.this)) {
						   Intent intent = new Intent(ChooseOption.this, CropView.class);
						   intent.putExtra("image_Uri",croppedImageUri.toString());
						   startActivity(intent);
					   }

				   }

				   @Override
				   public void onAdFailedToLoad(int errorCode) {
					   // A failed load turns the ad off, so Done goes straight to CropView.
					   adEnabled = false;
					   super.onAdFailedToLoad(errorCode);
				   }

				   @Override
				   public void onAdLoaded() {
					   super.onAdLoaded();
				   }

				   @Override
				   public void onAdOpened() {
					   super.onAdOpened();
				   }
			   });
		   }


	/**
	 * Capture with EXTRA_OUTPUT, used above API 19, so the camera writes the full image to a file
	 * that onActivityResult reads back through selectedImageUri.
	 */
	public void openCamera(View view) {
		Intent intent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaStorageDir = null;
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED))
			mediaStorageDir = new File(
					Environment.getExternalStorageDirectory(), FOLDER_NAME
					+ File.separator + timeStamp + ".jpeg");
		else
			mediaStorageDir = new File(getCacheDir(), FOLDER_NAME
					+ File.separator + timeStamp + ".jpeg");

		// The output file sits at the root of external storage and is named by the current time in
		// milliseconds. For example, a millisecond value of 1500000000000 gives
		// 1500000000000.jpeg.
		File imagesFolder = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis()+".jpeg");

        /*
         * image oluşturacak dosya oluşturuldu, nereye kaydedileceği ve ismi
         * verildi. URI = Uniform Resource Identifier File ın URI ını verince
         * oluşturacağı dosyanın nerde olacağı ne isimde olacağı gibi tüm
         * bilgileri yakalayacaktır.
         */
		Uri uriSavedImage = Uri.fromFile(imagesFolder);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        /*
         * Oluşturduğumuz image yolunu(file path) EXTA_OUTPUT ile beraber intent e ekliyoruz ve
         * işlemi başlatıyoruz ve sonuçta bir Resim çektikten sonra onActivityResult ile yapılacak işlemleri
         * yapıyoruz.
         */
		selectedImageUri = Uri.fromFile(imagesFolder);
		// selectedImageUri must be set before this call, because the result Intent carries no Uri
		// when EXTRA_OUTPUT is given.
		startActivityForResult(intent, CAMERA_REQUEST);
	}
	/**
	 * Opens a chooser over apps that can return any image type. The picked content Uri arrives in
	 * onActivityResult under IMAGE_GALLERY_REQUEST.
	 */
	public void openGallery(View view) {

		Intent intent= new Intent();
		intent.setType("image/*");
		// ACTION_GET_CONTENT returns a Uri that is read once in onActivityResult through the
		// ContentResolver.
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				IMAGE_GALLERY_REQUEST);
	}

	/**
	 * Starts the promotion fetch if some network is connected. Otherwise it does nothing.
	 */
	public void parseUrl(){
		if(isConnectingToInternet()){
			System.out.println("++++++++Entered");
			// Since API 11, AsyncTask.execute runs tasks one at a time on a serial executor. So
			// ReadUrlTask starts only after DownloadurlTask has finished writing the file.
			new DownloadurlTask().execute();
			new ReadUrlTask().execute();
		
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*
         * requestCode : Constant cinindende yaptigimiz resultCode ile karşılaştırıyoruz ki ona
         * göre işlem yaptıralım b kameradan geliyor mu yoksa galeriden
         */

		if(snackbar != null){
			// Any permission snackbar is dismissed once a result comes back.
			snackbar.dismiss();
		}

		// resultCode: Yapılan işlem çalıştı mı? yoksa hata mı meydana geldi ?

		// sonucu aldık şimdi ise yapmamız gerekiyor, argument olarak gelen callback datasının uri bilgisini alıp onu BitMap Factory
		// ile resolve ediyoruz.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			// At API 19 and below, the image comes from the result Intent itself, because Camera()
			// gave no output file.
			if(sdkVersion <= 19){
				// Prefers a data Uri. Without one, it falls back to the "data" thumbnail bitmap,
				// and it returns when neither is present.
				Uri imageUri = data == null ? null : data.getData();
				// Without EXTRA_OUTPUT a camera app may return only a thumbnail, in the "data" extra.
				Bitmap thumbnail = data == null ? null : (Bitmap) data.getParcelableExtra("data");
				if (imageUri == null && thumbnail == null) {
					return;
				}
				try {
					InputStream inputStream = null;
					try {
						if (imageUri != null) inputStream = getContentResolver().openInputStream(imageUri);
					} catch (FileNotFoundException e1) {e1.printStackTrace();}
					// When the data Uri could not be opened, inputStream is null and decodeStream
					// returns null, which the size check then reports.
					bitmap = imageUri == null ? thumbnail : BitmapFactory.decodeStream(inputStream);
					if (inputStream != null) inputStream.close();

					// Each branch repeats the same steps: decode, reject tiny images, scale to fit
					// the screen less a bottom margin, size the crop view to the bitmap, and reset
					// to free-size mode.
					DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
					int screenWidth = displayMetrics.widthPixels;
					int screenHeight = displayMetrics.heightPixels;
					// The 50 dp bottom margin is converted to pixels. For example, at density 3.0
					// this is 150 px, so a 1080×1920 screen gives a 1080×1770 bounding box.
					int offset = (int) (50 * getResources().getDisplayMetrics().density);
					if (bitmap == null || (bitmap.getWidth() <= 10) || (bitmap.getHeight() <= 10)) {  // validate image before proceeding
						Toast.makeText(context, "Incompatible image", Toast.LENGTH_SHORT).show();
					}  else {
						// Scales to fit inside the box while keeping the aspect ratio. Small
						// images are scaled up as well.
						bitmap = resizeImageToNewSize(bitmap,screenWidth ,screenHeight-offset);
						cropLayout.setVisibility(View.VISIBLE);
						// The crop view's layout size is set to the scaled bitmap, so the image
						// fills the view exactly.
						cropImageView.getLayoutParams().width = bitmap.getWidth();
						cropImageView.getLayoutParams().height = bitmap.getHeight();
						System.out.println("###################" +bitmap.getWidth()+" ### "+bitmap.getHeight());
						cropImageView.setImageBitmap(bitmap);
						// Setting a 5:5 ratio only matters when Square turns the fixed ratio on.
						// The next line keeps free size as the starting mode.
						cropImageView.setAspectRatio(5, 5);
						cropImageView.setFixedAspectRatio(false);
						squareButton.setTextColor(Color.WHITE);
						freeSizeButton.setTextColor(Color.parseColor("#18FFFF"));
					}
				} catch (Exception e) {
					Toast.makeText(context, "Incompatible image", Toast.LENGTH_SHORT).show();
				}
			}
			else if(sdkVersion >= 20) {


				// Repeats the outer request and result check, which is already true inside this
				// branch.
				if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

					// A null value here means the camera was started without openCamera setting
					// the Uri, and it was not restored.
					if(selectedImageUri == null )  {
						return;
					}
					try {
						InputStream inputStream = null;
						try {
							inputStream = getContentResolver().openInputStream(selectedImageUri);
						} catch (FileNotFoundException e1) {e1.printStackTrace();}
						// Reads the full-size file that the camera wrote to the EXTRA_OUTPUT
						// location.
						bitmap = BitmapFactory.decodeStream(inputStream);
						if (inputStream != null) inputStream.close();

						DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
						int screenWidth = displayMetrics.widthPixels;
						int screenHeight = displayMetrics.heightPixels;
						int offset = (int) (50 * getResources().getDisplayMetrics().density);
						// Images 10 px or less on either side, or images that cannot be decoded,
						// are rejected with a toast.
						if (bitmap == null || (bitmap.getWidth() <= 10) || (bitmap.getHeight() <= 10)) {  // validate image before proceeding
							Toast.makeText(context, "Incompatible image", Toast.LENGTH_SHORT).show();
						}  else {
							bitmap = resizeImageToNewSize(bitmap, screenWidth, screenHeight - offset);
							cropLayout.setVisibility(View.VISIBLE);
							cropImageView.getLayoutParams().width = bitmap.getWidth();
							cropImageView.getLayoutParams().height = bitmap.getHeight();
							System.out.println("###################" + bitmap.getWidth() + " ### " + bitmap.getHeight());
							cropImageView.setImageBitmap(bitmap);
							cropImageView.setAspectRatio(5, 5);
							cropImageView.setFixedAspectRatio(false);
							squareButton.setTextColor(Color.WHITE);
							freeSizeButton.setTextColor(Color.parseColor("#18FFFF"));
						}
					} catch (Exception e) {
						Toast.makeText(context, "Incompatible image", Toast.LENGTH_SHORT).show();
					}
				}
			}

		}

		// The gallery result follows the same decode, scale and show steps, using the content Uri
		// returned by the picker.
		if (requestCode == IMAGE_GALLERY_REQUEST
								&& resultCode == RESULT_OK) {
					// A result without a Uri ends the method with nothing shown.
					Uri imageUri = data.getData();
					if (imageUri == null) {
						return;
					}
					try {
						InputStream inputStream = null;
						try {
							inputStream = getContentResolver().openInputStream(imageUri);
						} catch (FileNotFoundException e1) {e1.printStackTrace();}
						// A Uri that could not be opened leaves inputStream null. The null bitmap
						// that follows is reported as an incompatible image.
						bitmap = BitmapFactory.decodeStream(inputStream);
						if (inputStream != null) inputStream.close();

						DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
						int screenWidth = displayMetrics.widthPixels;
						int screenHeight = displayMetrics.heightPixels;
						int offset = (int) (50 * getResources().getDisplayMetrics().density);
						if (bitmap == null || (bitmap.getWidth() <= 10) || (bitmap.getHeight() <= 10)) {  // validate image before proceeding
							Toast.makeText(context, "Incompatible image", Toast.LENGTH_SHORT).show();
						}  else {
							bitmap = resizeImageToNewSize(bitmap,screenWidth ,screenHeight-offset);
							cropLayout.setVisibility(View.VISIBLE);
							cropImageView.getLayoutParams().width = bitmap.getWidth();
							cropImageView.getLayoutParams().height = bitmap.getHeight();
							System.out.println("###################" +bitmap.getWidth()+" ### "+bitmap.getHeight());
							cropImageView.setImageBitmap(bitmap);
							cropImageView.setAspectRatio(5, 5);
							cropImageView.setFixedAspectRatio(false);
							squareButton.setTextColor(Color.WHITE);
							freeSizeButton.setTextColor(Color.parseColor("#18FFFF"));
						}
					} catch (Exception e) {
						Toast.makeText(context, "Incompatible image", Toast.LENGTH_SHORT).show();
					}
				}
			}


	@Override
	public void onBackPressed() {
		// Back first closes the crop overlay. Only when it is already hidden does Back leave the
		// activity.
		if(cropLayout.getVisibility() == View.VISIBLE){
			cropLayout.setVisibility(View.INVISIBLE);
		}else{
			super.onBackPressed();
		}
	}

	
		
	/**
	 * Parses the file that DownloadurlTask saved. In the background it sizes the three parallel
	 * arrays, then fills them and shows the grid on the main thread.
	 */
	public class ReadUrlTask extends AsyncTask<String, Void, NodeList>{
		@Override
		protected void onPreExecute() {
		}	

		@Override
		protected NodeList doInBackground(String... params) {
			NodeList nodelist = null;
			try {
				// Uses the same directory and file name that DownloadurlTask writes to.
				File sd = getFilesDir();
				
				File chooseOptadXml = new File(sd, "2131689512chooseOptad.xml"); 
				FileInputStream fin = new FileInputStream(chooseOptadXml.getPath());
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// the downloaded file is untrusted, so entities must not be resolved
				try {
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource(fin);
				Document doc = db.parse(is);

				// Normalizing merges adjacent text nodes, so item(0) in onPostExecute holds the
				// whole text of each element.
				doc.getDocumentElement().normalize();
				// Each <application> element becomes one grid tile, whose index is its document
				// order.
				nodelist = doc.getElementsByTagName("application");
				System.out.println("Node"+nodelist.getLength());
				// All three arrays get the same length here, which keeps indices aligned. Any
				// leftover entries stay null.
				appIds = new String[nodelist.getLength()];
				appNames =  new String[nodelist.getLength()];
				imageUrls =  new String[nodelist.getLength()];
				}
			
			catch (Exception e) {
				// Any failure, such as a missing file or malformed XML, leaves nodelist null and
				// the arrays unchanged.
				System.out.println("XML Pasing Excpetion = " + e);
			}
			// The NodeList goes to onPostExecute, which runs on the main thread.
			return nodelist;
		}

		

		@Override
		protected void onPostExecute(NodeList result) {
			try {

				// A null result throws here. The catch at the end swallows it, so the grid is not
				// set and noInternetLayout keeps its current state.
				for (int i = 0; i < result.getLength(); i++) {
				
						Element e = (Element) result.item(i);
					NodeList childElems = e.getElementsByTagName("apkid");
					// Each application must have apkid, appname and imageurl children, each with a
					// text node. If any one is missing, the loop stops in the catch and no adapter
					// is set.
					Element el = (Element) childElems.item(0);
					NodeList value = el.getChildNodes();		
					// Only the first child node is taken, which after normalize is the element's
					// full text.
					String appId = value.item(0).getNodeValue();
					appIds[i] = appId;
					System.out.println("+++++value1"+appIds.length);
					
					childElems = e.getElementsByTagName("appname");
					el = (Element) childElems.item(0);
					value = el.getChildNodes();	
					String appName = value.item(0).getNodeValue();
					appNames[i] = appName;
				   System.out.println("++++++value2"+appNames.length);
					
					childElems = e.getElementsByTagName("imageurl");
					el = (Element) childElems.item(0);
					 value = el.getChildNodes();		
					 String imageUrl = value.item(0).getNodeValue();
					 imageUrls[i] = imageUrl;
					 System.out.println("+++++++++++value3"+imageUrls.length);
				
				}
				// The arrays are non-null after any successful parse. This includes a file with
				// zero applications, which hides the offline notice and shows an empty grid.
				if(appIds != null && imageUrls != null && appNames != null){	
					noInternetLayout.setVisibility(View.INVISIBLE);
					gridView.setAdapter(new ImageAdapter(ChooseOption.this));
					
				}
				else{
					// Reached only when no parse has assigned the arrays.
					noInternetLayout.setVisibility(View.VISIBLE);
				}
			}
		
		
		
			catch (Exception e) {
				
			}
		}
	}

	/**
	 * Supplies one tile per entry in appIds, showing appNames[i] with the image from imageUrls[i].
	 * It assumes all three arrays have the same length.
	 */
	public class ImageAdapter extends BaseAdapter {

		LayoutInflater inflater = null;

		private Context con;

		public class Holder {
			TextView textView;
			ImageView imageView;
			RelativeLayout layout;
		}

		public ImageAdapter(Context context) {
			con = context;
		}

		@Override
		public int getCount() {
			// Throws if appIds is null. This adapter is only set after ReadUrlTask has assigned
			// the arrays.
			return appIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			Holder mHolder;
			// A recycled view is reused as offered, and a new one is inflated only when none is
			// given.
			if (view == null) {
				inflater = (LayoutInflater) con
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.gridimagetextlist, null);

			}
			// A new Holder is filled on every call, so the child lookups are repeated each time.
			mHolder = new Holder();
			mHolder.layout = view.findViewById(R.id.layout_shape);
			mHolder.imageView = view.findViewById(R.id.imageView1);
			mHolder.textView = view.findViewById(R.id.textView1);
						
			mHolder.textView.setText(appNames[position]);
			// Picasso shows the placeholder drawable until the download finishes, then fits the
			// image inside the ImageView while keeping its aspect ratio.
			Picasso.with(con).load(imageUrls[position]).placeholder(R.drawable.ad_logo).fit().centerInside().into(mHolder.imageView);
			
			
			return view;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the banner's resources and dismisses any snackbar before the activity goes
		// away.
		if(bannerAd != null){
		bannerAd.destroy();
		}

		if(snackbar != null){
			snackbar.dismiss();
		}
		super.onDestroy();
	}


	@Override
	public void onRequestPermissionsResult(int permissionRequestId,
										   String[] permissions, int[] grantResults) {
		// Only the write request code is handled. Results for the read request code fall through
		// with no effect.
		switch (permissionRequestId) {
			case CHECK_PERMISSION_REQUEST_WRITE_STORAGE: {
				// An interrupted request returns empty arrays: it counts as cancelled.
				if (grantResults.length == 0) {
					break;
				}
				// Only the first result is checked, because the request asked for a single
				// permission.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					File file = Environment.getExternalStorageDirectory();
					file.canWrite();
					storagePermissionGranted = true;
				} else {
					// An indefinite snackbar stays until it is dismissed. This happens in
					// onActivityResult, in onDestroy, or when its action opens the settings.
					snackbar = Snackbar.make(findViewById(android.R.id.content),"App Requires Storage Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE)
							.setAction("ENABLE", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent i = new Intent();
									i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									i.addCategory(Intent.CATEGORY_DEFAULT);
									// The "package:" scheme with this app's name opens the app's
									// details page in system settings.
									i.setData(Uri.parse("package:" + getPackageName()));
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									startActivity(i);
								}
							});
					snackbar.setActionTextColor(Color.RED);
					View snackbarView = snackbar.getView();
					TextView textView = snackbarView.findViewById(R.id.snackbar_text);
					textView.setTextColor(Color.WHITE);
					snackbar.show();
				}
				break;
			}
		}

	}
	/**
	 * This method takes a bitmap and a new Size - it will create a new Bitmap
	 * based on that Size. This method should be used with caution to create
	 * bitmaps of good quality for the new Intent calls.
	 *
	 * @param originalSrcBitmap The bitmap to be turned into a new size
	 * @param newWidth          The Width of the new bitmap
	 * @param newHeight         The Height of the new bitmap
	 * @return A bitmap that represents the original bitmap meauring W X H
	 */
	@NonNull
	public Bitmap resizeImageToNewSize(Bitmap originalSrcBitmap, int newWidth, int newHeight) {
		// Get the Height and the Width of the original bitmap and
		// create float objects for them
		float originalWidth = originalSrcBitmap.getWidth();
		float originalHeight = originalSrcBitmap.getHeight();

		// get the height & width ratio
		float widthRatio, heightRatio, scaleBy;
		scaleBy = 1.0f;
		// When the size already matches, scaleBy stays 1. Otherwise the smaller ratio wins. For
		// example, 2000×1000 into 1080×1770 gives ratios 0.54 and 1.77, so 0.54 is used and the
		// result is 1080×540.
		if (originalHeight != newHeight || originalWidth != newWidth) {
			widthRatio = newWidth / originalWidth;
			heightRatio = newHeight / originalHeight;

			// Choose the ratio that will fit into the newWidth/newHeight window
			scaleBy = (widthRatio < heightRatio) ? widthRatio : heightRatio;

			// scale by each dimension
			originalWidth *= scaleBy;
			originalHeight *= scaleBy;
		}

		// The float sizes are cut to int, so a fractional result such as 540.6 becomes 540. The
		// final true enables bilinear filtering.
		return Bitmap.createScaledBitmap(originalSrcBitmap, (int) originalWidth, (int) originalHeight, true);
	}


	/**
	 * Saves a bitmap as the single file Temp/Temp_100.png under external storage, registers it in
	 * MediaStore, and returns its file Uri. It returns null for a null or recycled bitmap, or when
	 * the write fails.
	 */
	public Uri saveBitmap(Bitmap icon){
		File tempSaveLocation = new File(Environment.getExternalStorageDirectory()+ "/SunsetPhotoEditor/Temp");
		// Empties the Temp folder on every call, so only the newest crop is kept on disk.
		if (tempSaveLocation.isDirectory()) {
			String[] tempSaveFolder = tempSaveLocation.list();
			for (int i = 0; i < tempSaveFolder.length; i++) {
				new File(tempSaveLocation, tempSaveFolder[i]).delete();
			}
		}

		// The folder is deleted and then recreated below. This happens even when the bitmap turns
		// out to be unusable.
		tempSaveLocation.delete();
		// First save the bitmap to a path
		Uri uri = null;
		String name = "Temp";
		// Checked after the cleanup, so a null or recycled bitmap still clears the Temp folder
		// before returning null.
		if (icon == null || icon.isRecycled())
			return uri;

		// mkdirs also creates the parent SunsetPhotoEditor folder if it is missing.
		File savePath = new File(Environment.getExternalStorageDirectory() + "/SunsetPhotoEditor/Temp");
		if (!savePath.exists())
			savePath.mkdirs();

		// The format gives "Temp_100.png" every time, so each save overwrites the last one.
		File f = new File(savePath, String.format("%s_%d.png", name, 100));
		if (f.exists())
			if (f.delete())
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

		// compress returns false when encoding fails. Any exception, including a failure to open
		// the file, also counts as not written.
		boolean written;
		try {
			FileOutputStream outputStream = new FileOutputStream(f);
			written = icon.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.close();
		} catch (Exception ignored) {
			written = false;
		}
		// A file that was not written is neither recorded nor passed on.
		if (!written)
			return uri;

		// DATA holds the absolute path, which registers the existing file rather than letting
		// MediaStore create one.
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());

		// The caller receives the file Uri, not the MediaStore Uri that insert returns.
		uri = Uri.fromFile(f.getAbsoluteFile());
		ContentResolver contentResolver = getContentResolver();
		// The row returned by insert is not kept. Each save adds another MediaStore entry for the
		// same path.
		contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return uri;
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera output Uri under the key that onSaveInstanceState wrote.
		selectedImageUri = savedInstanceState.getParcelable("picUri");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Done is made clickable again each time the screen returns.
		doneButton.setClickable(true);
		// On API 27 and above, portrait orientation is requested every 200 ms, starting at once,
		// until onPause cancels the timer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// setRequestedOrientation is called on the Timer's own thread, not the main
					// thread.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			},0,200);
		}

		// Each return to the screen allows the interstitial to be offered again. A clicked ad
		// overrides this just below.
		adEnabled = true;
		// After an ad click the user came back from the ad's destination, so CropView is launched
		// here in place of onAdClosed.
		if(adClicked){
			adClicked = false;
			adEnabled = false;

			// croppedImageUri was set by the Done handler before the ad was shown.
			if( !isApplicationSentToBackground(this)) {
				Intent intent = new Intent(this, CropView.class);
				intent.putExtra("image_Uri",croppedImageUri.toString());
				startActivity(intent);
			}

		}

	}

	@Override
	protected void onPause() {
		// Stops the orientation timer while paused, and onResume schedules a new one.
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output Uri, so a recreated activity can still read the photo in
		// onActivityResult.
		outState.putParcelable("picUri", selectedImageUri);
	}

}
