/*
 * Decodes the photo whose Uri arrives in the "image_Uri" intent extra, fits it to the screen,
 * fades its edges with a mask drawable and shows it in a top ImageView above a bottom ImageView
 * that holds a background frame. Touches on the top image go to scale, rotate and move detectors.
 * Their shared state (mScaleFactor, mRotationDegrees, mFocusX, mFocusY) is turned by onTouch into
 * a fresh image matrix on each event. Buttons switch the frame, load a landscape gallery photo as
 * the background, change opacity and mirror the masked image. They can also capture the top view
 * or the whole composition to one temporary PNG, which goes to EraseImage (whose result replaces
 * the top image) or to StickerAndTextViewActivity. Storage permissions are requested in onCreate,
 * and interstitial ads are kept in a field shared through MyApplicationClass.
 */
package com.dalladex.sunsetphotoeditor;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Imageselection extends AppCompatActivity  implements View.OnTouchListener  ,View.OnClickListener {

    ImageView bottomImage,topImage;
    ImageButton selectSuitButton,eraseButton,galleryButton;
    HorizontalScrollView imagesScrollView;
    TextView bgText,fadeText,flipText,saveText,eraseText,galleryText,appNameText;
    private static final String FOLDER_NAME = "photoeffect/Image/";
    int screenWidth,screenHeight;
    private InterstitialAd mInterstitialAd;
    public static int IMAGE_PICKER = 1;

    /**
     * Request code for the read-storage prompt; onRequestPermissionsResult has no case for it, so
     * its answer is not acted on.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Last bitmap decoded from an erase result or a gallery pick; recycled in onDestroy.
     */
    Bitmap pickedBitmap;
    /**
     * Photo from the launching intent; after onCreate it is already resized to fit the screen and
     * is the bitmap checkImageRotation masks.
     */
    Bitmap originalBitmap = null;
    /**
     * Request code for EraseImage; onActivityResult also expects that activity to answer with
     * result code 3.
     */
    public static  int Request_Code = 3;

    /**
     * Set by showFullscreenAd to whether its last call showed an interstitial.
     */
    boolean adDisplayed = false;

    /**
     * Unmirrored bitmap for the top image; flip mirrors this rather than the current drawable, and
     * an erase result replaces it without re-masking.
     */
    Bitmap maskedBitmap;
    /**
     * Pinch handling for the background frame, fed only from the activity's onTouchEvent, which
     * receives touches that no view consumed.
     */
    ScaleGestureDetector secondScaleDetector;
    Matrix scaleMatrix;
    /**
     * True while the top image shows maskedBitmap unmirrored; each flip press toggles it.
     */
    Boolean flipped = true;

    private ScaleGestureDetector mScaleDetector; // For interpreting pinch and stretch motion events on the top image
    private RotateGestureDetector mRotateDetector; // For interpreting rotate motion events on the top image
    private MoveGestureDetector mMoveDetector; // For interpreting move motion events on the top image

    // These variables are used to track the position, scale, and rotation of the top image.
    private Matrix mMatrix = new Matrix();
    /**
     * Starts below 1, so the photo first appears at 60% of its bitmap size; ScaleListener keeps it
     * within 0.1 to 10.
     */
    private float mScaleFactor = 0.6f;
    private float mRotationDegrees = 0.f;
    /**
     * onCreate replaces these start values with the on-screen pixel position of the image centre
     * before any touch can arrive.
     */
    private float mFocusX = 0.5f;
    private float mFocusY = 0.5f;
    /**
     * Opacity from 0 to 255 taken from the seek bar and applied again on each touch.
     */
    private int mAlpha = 255;
    // The width, in pixels, of the image whose matrix we are modifying.
    private int mImageWidth;
    // The height, in pixels, of the image whose matrix we are modifying.
    private int mImageHeight;


    /**
     * Request code for the write-storage prompt, the only request onRequestPermissionsResult acts
     * on.
     */
    private static final int CHECK_PERMISSION_REQUEST_WRITE_STORAGE = 51;

    /**
     * File Uri of the last successful saveBitmap, or null after a failed write; returned unchanged
     * for a null or recycled bitmap.
     */
    Uri savedUri;
    private static final int IMAGE_GALLERY_REQUEST = 20;

    ImageButton selectedFrameButton,shareButton,flipButton,opacityButton;
    SeekBar opacitySeekBar;
    /**
     * Shared by eraseImage and saveImage; each dismisses it at the end of its delayed task.
     */
    ProgressDialog progressDialog;
    String manufacturer;

    /**
     * On API 23 and up, an ungranted permission triggers the system prompt and returns false at
     * once, and the answer arrives later in onRequestPermissionsResult. Older versions grant
     * storage at install, so true is returned.
     */
    private boolean checkPermissionReadExtStorage(int permissionRequestId) {
        int currentAPIVersion = android.os.Build.VERSION.SDK_INT;
        boolean isPermit = false;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                isPermit = true;
            } else {
                requestPermissions(new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestId);
            }
        } else {
            isPermit = true;
        }
        return isPermit;
    }

    /**
     * Same flow as the read check, for write access; saveBitmap writes to external storage.
     */
    private boolean checkPermissionWriteExtStorage(int permissionRequestId) {
        int currentAPIVersion = android.os.Build.VERSION.SDK_INT;
        boolean isPermit = false;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                isPermit = true;
            } else {
                requestPermissions(new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestId);
            }
        } else {
            isPermit = true;
        }
        return isPermit;
    }

    /**
     * Type 1 mirrors top to bottom, type 2 mirrors left to right, and any other value returns
     * null. The negative scale maps pixels to negative coordinates, and createBitmap shifts the
     * result back, so the new bitmap has the same width and height as src.
     */
    public static Bitmap flip(Bitmap src, int type) {
        Matrix matrix = new Matrix();

        if(type == 1) {
            matrix.preScale(1.0f, -1.0f);    // vertical flip
        }
        else if(type == 2) {
            matrix.preScale(-1.0f, 1.0f);  // horizontal flip
        } else {
            return null;
        }
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    Uri imageUri = null;
    // Reads the stored orientation of the image at the given Uri, or -1 if it is not known
    private int getOrientation(Imageselection context, Uri photoUri) {

        // Reads the single ORIENTATION column; any row count other than exactly one yields -1,
        // which scaleImage treats as no rotation.
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    /**
     * Decodes the photo no larger than maxImageSize needs, applies the stored orientation, then
     * round-trips the result through PNG or JPEG bytes. The Uri is opened twice because a stream
     * can be read only once: the first pass, with inJustDecodeBounds, reads only the size and
     * returns a null bitmap, and the second pass decodes the pixels.
     */
    private Bitmap scaleImage(Imageselection context, Uri photoUri) throws IOException {

        InputStream is = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();

        dbo.inJustDecodeBounds = true;
        Bitmap rotatedBitmap = BitmapFactory.decodeStream(is, null, dbo);
        is.close();

        int rotatedWidth, rotatedHeight;
        int orientation = getOrientation(context, photoUri);

        // Width and height are swapped for quarter turns, so the size limit is checked against the
        // image as it will appear after rotation.
        if (orientation == 90 || orientation == 270) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        InputStream newstream = context.getContentResolver().openInputStream(photoUri);
        if (rotatedWidth > maxImageSize || rotatedHeight > maxImageSize) {
            float widthRatio = ((float) rotatedWidth) / ((float) maxImageSize);
            float heightRatio = ((float) rotatedHeight) / ((float) maxImageSize);
            float maxRatio = Math.max(widthRatio, heightRatio);

            BitmapFactory.Options bo = new BitmapFactory.Options();
            // Example: 4000 x 3000 with maxImageSize 1000 gives ratios 4 and 3, so inSampleSize is
            // 4 and the decode is 1000 x 750. The cast truncates and the decoder rounds down to a
            // power of two, so a ratio of 3.7 becomes 3 and then 2, and the result can exceed
            // maxImageSize.
            bo.inSampleSize = (int) maxRatio;
            rotatedBitmap = BitmapFactory.decodeStream(newstream, null, bo);
        } else {
            rotatedBitmap = BitmapFactory.decodeStream(newstream);
        }
        newstream.close();

        // Positive stored angles rotate the pixels; 0 and the -1 unknown value leave them as
        // decoded.
        if (orientation > 0) {

            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(),
                    rotatedBitmap.getHeight(), matrix, true);
        }

        String filetype = context.getContentResolver().getType(photoUri);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Only PNG and JPEG types are re-encoded; for any other type nothing is written, the byte
        // array stays empty and decodeByteArray returns null.
        if (filetype.equals("image/png")) {
            rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        } else if (filetype.equals("image/jpg") || filetype.equals("image/jpeg")) {
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }

        byte[] bitmapdata = baos.toByteArray();
        baos.close();

        return BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
    }

    /**
     * Static, so every instance shares it; onCreate sets it to the screen width only after its
     * first checkImageRotation call, so that call sees the value left by an earlier instance, or
     * 0.
     */
    static int maxImageSize;

    /**
     * Scales the image and keeps its aspect ratio.
     *
     * @param bitmap source bitmap
     * @param newWidth target width, used when the image is not taller than wide
     * @param newHeight target height, used when the image is taller than wide
     * @return scaled bitmap (keep aspect ratio)
     */
    public static Bitmap scaleToFitWidth(Bitmap bitmap, int newWidth, int newHeight)
    {
        // Portrait bitmaps are fitted to newHeight and landscape or square ones to newWidth, and
        // the other argument is ignored. Example: 1000 x 2000 with newHeight 1600 gives ratio 0.8
        // and an 800 x 1600 result. The result can exceed newWidth x newHeight when its aspect
        // differs from the target's.
        if(bitmap.getHeight() > bitmap.getWidth()) {
            float ratio = ((float)newHeight) / bitmap.getHeight();
            newWidth = (int)(bitmap.getWidth() * ratio);
        } else {
            float ratio = ((float)newWidth) / bitmap.getWidth();
            newHeight = (int)(bitmap.getHeight() * ratio);
        }

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Shown in place of the default back action: yes finishes this activity, no only closes the
     * dialog.
     */
    public void DialogBoxClass_Back(){

        final Dialog dialog = new Dialog(activityContext, R.style.Theme_DialogCustom);

        dialog.setContentView(R.layout.dialogbox_back);

        final Button yesbtn=dialog.findViewById(R.id.dialogButtonyes);
        final Button nobtn=dialog.findViewById(R.id.dialogButton_no);

        yesbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

               finish();
            }
        });

        nobtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    // Blends the image with the fade mask and shows the result on the top image.
    public void MaskImage(Bitmap original) {
        // Records the masked bitmap's size as the image size onTouch uses, so the touch matrix
        // centres on whatever was masked last.
        topImage = findViewById(R.id.top);
        int width = original.getWidth();
        mImageWidth = width;
        int height = original.getHeight();
        mImageHeight = height;
        System.out.println("Imagewidth : " + width + "  Imageheight : " + height);

        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.fade_2);
        // The mask is stretched to the photo's exact size, so each photo pixel pairs with one mask
        // pixel.
        Bitmap scaledMask = Bitmap.createScaledBitmap(mask, width, height, true);
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        System.out.println("widthmask : " + maskWidth + "  heightmask : " + maskHeight);

        maskedBitmap = Bitmap.createBitmap(scaledMask.getWidth(), scaledMask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the photo already on the canvas and multiplies its alpha by the mask's
        // alpha, so transparent parts of the mask make the photo transparent while its colours
        // stay unchanged. The photo must be drawn first with no paint, because the mask only
        // modifies what is already there.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(original, 0.0f, 0.0f, null);
        canvas.drawBitmap(scaledMask, 0.0f, 0.0f, paint);
        paint.setXfermode(null);
        topImage.setImageBitmap(maskedBitmap);
    }

    /**
     * The bitmap from scaleImage supplies only a size, and MaskImage then overwrites that size
     * with the size of the resized originalBitmap it masks. Any exception, including a null from
     * scaleImage or a failed query, switches to scaleToFitWidth against the display size instead.
     */
    public void checkImageRotation() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        System.out.println("Imagewidth_D : " + width + "  Imageheight_D : " + height);
        try {
            Bitmap rotatedBitmap = scaleImage(this, imageUri);
            mImageWidth = rotatedBitmap.getWidth();
            mImageHeight = rotatedBitmap.getHeight();
            MaskImage(resizeImageToNewSize(originalBitmap, screenWidth, screenHeight));
        } catch (Exception e) {
            mImageWidth = originalBitmap.getWidth();
            mImageHeight = originalBitmap.getHeight();
            System.out.println("Imagewidth" + mImageWidth + "Imageheight" + mImageHeight);
            MaskImage(scaleToFitWidth(originalBitmap, width, height));
        }
    }

    /**
     * Captures this activity at construction; dialogs and toasts use it, including from delayed
     * runnables.
     */
    final Context activityContext = this;

    /**
     * Order matters here. The photo must decode before checkImageRotation masks it, the image size
     * must be known before the focus and initial matrix are derived, and the detectors must exist
     * before the first touch reaches onTouch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 16 the fullscreen flag is set before the layout is inflated; the addFlags call
        // after setContentView sets it on every version.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.imageselection);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both checks return immediately, so on first run the prompts appear while setup
        // continues.
        checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE);
        checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

        bottomImage = findViewById(R.id.bottom);
        this.topImage = findViewById(R.id.top);
        selectSuitButton = findViewById(R.id.selectsuitbutton);
        shareButton = findViewById(R.id.shareimagebutton);
        opacitySeekBar = findViewById(R.id.opacity);
        opacityButton = findViewById(R.id.opacitybutton);
        flipButton = findViewById(R.id.flipview);
        galleryButton = findViewById(R.id.Gallery_ImageSe);
        eraseButton = findViewById(R.id.erase);
        eraseText = findViewById(R.id.erase_text);
        fadeText = findViewById(R.id.fade_text);
        saveText = findViewById(R.id.save_text);
        bgText = findViewById(R.id.bg_text);
        flipText = findViewById(R.id.flip_text);
        galleryText = findViewById(R.id.gallery_text);
        appNameText = findViewById(R.id.appname);

        Typeface tfs = Typeface.createFromAsset(getAssets(), "fonts/brushsci.TTF");
        appNameText.setTypeface(tfs);

        imagesScrollView = findViewById(R.id.scrollViewImages);

        // The second frame button is highlighted to match frame2, which is shown as the default
        // background below.
        selectedFrameButton = findViewById(R.id.imgButton2);
        selectedFrameButton.setBackgroundResource(R.drawable.transparent_bg);

        bottomImage.setImageResource(R.drawable.frame2);

        if (Build.VERSION.SDK_INT >= 16) {
            topImage.setScrollBarFadeDuration(10);
        }

        // setImageAlpha exists only from API 16, so older devices start at full opacity instead of
        // the seek bar's initial progress.
        int opacityValue = opacitySeekBar.getProgress();
        if (Build.VERSION.SDK_INT >= 16) {
            topImage.setImageAlpha(opacityValue);
        }

        manufacturer = Build.MANUFACTURER;
        System.out.println("manufacturer"+manufacturer);

        opacitySeekBar.setOnSeekBarChangeListener(opacityChangeListener);
        opacitySeekBar.setVisibility(View.INVISIBLE);

        DisplayMetrics screenMetrics = getResources().getDisplayMetrics();
        screenWidth = screenMetrics.widthPixels;
        screenHeight = screenMetrics.heightPixels;
        imageUri = Uri.parse(getIntent().getStringExtra("image_Uri"));


        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(imageUri);
            originalBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The return is needed because finish only schedules the close, and the rest of onCreate
        // would dereference the null bitmap.
        if (originalBitmap == null) {
            Toast.makeText(activityContext, "InCompatible image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Fitting to the screen first keeps every later size, the mask and the matrix in
        // screen-scale pixels.
        originalBitmap= resizeImageToNewSize(originalBitmap,screenWidth,screenHeight);
        mImageWidth = originalBitmap.getWidth();
        mImageHeight = originalBitmap.getHeight();

        checkImageRotation();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Initially set the focus to the center of the image.
        mFocusX = mImageWidth / 2.0f;
        mFocusY = mImageHeight / 2.0f;

        System.out.println(" X "+mFocusX+ " Y "+mFocusY);

        // Set up an OnTouchListener on the top image to call the appropriate Detector OnTouch methods.
        topImage.setOnTouchListener(this);

        // Set the initial transform matrix of the top image.
        float initialTranslateX = mFocusX - ((mImageWidth * mScaleFactor) / 2.0f);
        // Uses the same centring rule as onTouch, without rotation: the scaled image's centre
        // lands on the focus.
        float initialTranslateY = mFocusY - ((mImageHeight * mScaleFactor) / 2.0f);

        System.out.println(" newX "+initialTranslateX+ " newY "+initialTranslateY);

        if (initialTranslateX < 0 || initialTranslateX > width) {
            initialTranslateX = width / 2.0f;
            initialTranslateY = height / 2.0f;
            // Fall back to the center of the screen.
            mFocusX = initialTranslateX;
            mFocusY = initialTranslateY;

        }

        // Scaling comes before translation, so the translation is in screen pixels and is not
        // itself scaled.
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postTranslate(initialTranslateX, initialTranslateY);
        topImage.setImageMatrix(mMatrix);

        // Create our ScaleGestureDetector
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());

        // Create our RotateGestureDetector
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());

        // Create our MoveGestureDetector
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());

        scaleMatrix = new Matrix();
        secondScaleDetector = new ScaleGestureDetector(this, new ScaleLitener());

        // Set only after checkImageRotation has already used it.
        maxImageSize = width;

        // Startup opens the frame strip with its button highlighted.
        imagesScrollView.setVisibility(View.VISIBLE);
        bgText.setTextColor(Color.parseColor("#18FFFF"));
        selectSuitButton.setColorFilter(Color.parseColor("#18FFFF"), PorterDuff.Mode.MULTIPLY);

        opacityButton.setOnClickListener(new OnClickListener()

        {
            @Override
            public void onClick(View v) {

                // changeColor clears every highlight first; the opacity highlight is set only when
                // the bar opens, so closing it leaves the button plain.
                changeColor();
                imagesScrollView.setVisibility(View.INVISIBLE);

                if (opacitySeekBar.getVisibility() == View.INVISIBLE) {
                    opacitySeekBar.setVisibility(View.VISIBLE);
                    opacityButton.setColorFilter(Color.parseColor("#18FFFF"),PorterDuff.Mode.MULTIPLY);
                    fadeText.setTextColor(Color.parseColor("#18FFFF"));
                } else if (opacitySeekBar.getVisibility() == View.VISIBLE) {
                    opacitySeekBar.setVisibility(View.INVISIBLE);
                }
            }
        });


        galleryButton.setOnClickListener(new OnClickListener()

        {
            @Override
            public void onClick(View v) {
                openGallery(v);
            }
        });

        // Toggles the frame strip and closes the opacity bar; as with opacity, the highlight is
        // set only when the strip opens.
        selectSuitButton.setOnClickListener(new OnClickListener()

        {
            @Override
            public void onClick(View v) {

                changeColor();
                opacitySeekBar.setVisibility(View.INVISIBLE);

                if (imagesScrollView.getVisibility() == View.VISIBLE) {

                    imagesScrollView.setVisibility(View.INVISIBLE);

                } else {

                    imagesScrollView.setVisibility(View.VISIBLE);

                    bgText.setTextColor(Color.parseColor("#18FFFF"));
                    selectSuitButton.setColorFilter(Color.parseColor("#18FFFF"),PorterDuff.Mode.MULTIPLY);

                }

            }
        });

        // The save highlight stays on until saveImage's delayed task resets it.
        shareButton.setOnClickListener(new OnClickListener()

        {
            @Override
            public void onClick(View v) {
                changeColor();
                imagesScrollView.setVisibility(View.INVISIBLE);
                opacitySeekBar.setVisibility(View.INVISIBLE);

                saveText.setTextColor(Color.parseColor("#18FFFF"));
                shareButton.setColorFilter(Color.parseColor("#18FFFF"),PorterDuff.Mode.MULTIPLY);

                saveImage(v);

            }
        });

        // The highlight lasts 150 ms. Each press alternates between a new left-right mirror of
        // maskedBitmap and maskedBitmap itself; the image matrix and alpha live on the view, so
        // they are kept.
        flipButton.setOnClickListener(new OnClickListener()

        {
            @Override
            public void onClick(View v) {

                flipText.setTextColor(Color.parseColor("#18FFFF"));
                flipButton.setColorFilter(Color.parseColor("#18FFFF"),PorterDuff.Mode.MULTIPLY);

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipText.setTextColor(Color.parseColor("#FFFFFF"));
                        flipButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
                    }
                }, 150);

                // A top view with no drawable has nothing to mirror.
                if (topImage.getDrawable() == null) {

                    return;

                } else {

                    if (flipped) {

                        flipped = false;
                        topImage.setImageBitmap(flip(maskedBitmap, 2));

                        flipButton.setImageResource(R.drawable.flip_1);

                    } else {

                        flipped = true;
                        topImage.setImageBitmap(maskedBitmap);
                        flipButton.setImageResource(R.drawable.flip);

                    }
                }
            }
        }
        );
    }
    /**
     * Applies the seek bar value as the alpha of the top image.
     */
    SeekBar.OnSeekBarChangeListener opacityChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // This equals progress; it is also stored in mAlpha so that onTouch applies it again.
            int progressValue =opacitySeekBar.getProgress();
            mAlpha = progressValue;
            if (Build.VERSION.SDK_INT >= 16) {
                topImage.setImageAlpha(progressValue);
            }
        }
    };

    /**
     * Listens for gesture motion events. Scales the ImageView based on the gesture type.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The scale is cumulative because each callback's factor is the change since the last
            // one. Example: 0.6 after a 1.5x spread becomes 0.9, and the clamp keeps it between
            // 0.1 and 10.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            return true;
        }
    }

    /**
     * Listens for gesture motion events. Rotates the ImageView based on the gesture type.
     */
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {

            // Only the angle is accumulated here; onTouch rebuilds the matrix from it.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    /**
     * Listens for gesture motion events. Moves the ImageView based on the gesture type.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {

            // The delta is the movement of the gesture's focal point since the previous event and
            // is added to the image centre position.
            PointF d = detector.getFocusDelta();

            mFocusX += d.x;
            mFocusY += d.y;

            // Out-of-range focus coordinates are pulled back to the screen edges, testing one
            // bound per event in the order shown.
            if (mFocusX <= 0)
                mFocusX = 0;
            else if (mFocusY <= 0)
                mFocusY = 0;
            else if (mFocusX > screenWidth)
                mFocusX = screenWidth;
            else if (mFocusY > screenHeight)
                mFocusY = screenHeight;

            return true;
        }
    }

    /**
     * Responds to touch events of the ImageView. Passes the MotionEvent to all
     * three gesture detectors and applies the resulting transform.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Every event goes to all three detectors so that one two-finger gesture can scale, rotate
        // and move at once; each detector only updates fields.
        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);

        float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
        float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

        // The matrix is rebuilt from reset, so it depends only on the accumulated fields. Example:
        // a 1080 x 540 image at scale 0.6 has a scaled centre of (324, 162); with focus (540, 270)
        // and no rotation, the translation is (216, 108).
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        // Rotation pivots on the scaled image's centre, which the translation then moves onto the
        // focus, so rotating does not shift the image.
        mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);
        mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);

        ImageView view1 = (ImageView) view;
        view1.setImageMatrix(mMatrix);
        view1.setAlpha(mAlpha);
        // Returning true consumes the touch, so these events never reach the activity's
        // onTouchEvent or the frame pinch detector.
        return true;
    }

    // Selects a background frame from the frame buttons.
    @Override
    public void onClick(View v) {
        // Each frame case sets the frame drawable and clears the old highlight; after the switch,
        // the new button is looked up and highlighted, so selectedFrameButton names the
        // highlighted button. Any other view re-highlights the current button and changes nothing
        // else.
        int selectedId;
        switch (v.getId()) {
            case R.id.imgButton1:
                bottomImage.setImageResource(R.drawable.frame1);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton1;
                break;
            case R.id.imgButton2:
                bottomImage.setImageResource(R.drawable.frame2);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton2;
                break;
            case R.id.imgButton3:
                bottomImage.setImageResource(R.drawable.frame3);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton3;
                break;
            case R.id.imgButton4:
                bottomImage.setImageResource(R.drawable.frame4);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton4;
                break;
            case R.id.imgButton5:
                bottomImage.setImageResource(R.drawable.frame5);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton5;
                break;
            case R.id.imgButton6:
                bottomImage.setImageResource(R.drawable.frame6);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton6;
                break;
            case R.id.imgButton7:
                bottomImage.setImageResource(R.drawable.frame7);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton7;
                break;
            case R.id.imgButton8:
                bottomImage.setImageResource(R.drawable.frame8);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton8;
                break;
            case R.id.imgButton9:
                bottomImage.setImageResource(R.drawable.frame9);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton9;
                break;
            case R.id.imgButton10:
                bottomImage.setImageResource(R.drawable.frame10);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton10;
                break;
            case R.id.imgButton11:
                bottomImage.setImageResource(R.drawable.frame11);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton11;
                break;
            case R.id.imgButton12:
                bottomImage.setImageResource(R.drawable.frame12);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton12;
                break;
            case R.id.imgButton13:
                bottomImage.setImageResource(R.drawable.frame13);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton13;
                break;
            case R.id.imgButton14:
                bottomImage.setImageResource(R.drawable.frame14);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton14;
                break;
            case R.id.imgButton15:
                bottomImage.setImageResource(R.drawable.frame15);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton15;
                break;
            case R.id.imgButton16:
                bottomImage.setImageResource(R.drawable.frame16);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton16;
                break;
            case R.id.imgButton17:
                bottomImage.setImageResource(R.drawable.frame17);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton17;
                break;
            case R.id.imgButton18:
                bottomImage.setImageResource(R.drawable.frame18);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton18;
                break;
            case R.id.imgButton19:
                bottomImage.setImageResource(R.drawable.frame19);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton19;
                break;
            case R.id.imgButton20:
                bottomImage.setImageResource(R.drawable.frame20);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton20;
                break;
            case R.id.imgButton21:
                bottomImage.setImageResource(R.drawable.frame21);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton21;
                break;
            case R.id.imgButton22:
                bottomImage.setImageResource(R.drawable.frame22);
                selectedFrameButton.setBackgroundResource(0);
                selectedId = R.id.imgButton22;
                break;
            default:
                selectedFrameButton.setBackgroundResource(R.drawable.transparent_bg);
                return;
        }
        selectedFrameButton = findViewById(selectedId);
        selectedFrameButton.setBackgroundResource(R.drawable.transparent_bg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        InputStream inputStream = null;

        // EraseImage answers with result code 3 and the edited file's Uri in "image_Uri"; any
        // other result code, such as a cancel, changes nothing.
        if (requestCode == Request_Code) {
            switch (resultCode) {
                case 3:

                    imageUri = Uri.parse(data.getStringExtra("image_Uri"));

                    try {
                        inputStream = getContentResolver().openInputStream(imageUri);
                        pickedBitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        pickedBitmap = null;
                    }

                    // Bitmaps of 10 pixels or less in either direction are rejected in the same
                    // way as decode failures.
                    if (pickedBitmap != null && pickedBitmap.getWidth() > 10 && pickedBitmap.getHeight() > 10) {

                        pickedBitmap = resizeImageToNewSize(pickedBitmap,screenWidth,screenHeight);
                        topImage.setImageBitmap(pickedBitmap);
                        mImageWidth = pickedBitmap.getWidth();
                        mImageHeight = pickedBitmap.getHeight();

                        // maskedBitmap takes the erased image as it is, without the fade mask, so
                        // flip mirrors this result. The focus and scale stay, so after the next
                        // touch the new image is centred on the same point.
                        maskedBitmap = pickedBitmap;
                    } else {
                        Toast.makeText(activityContext, "InCompatible image", Toast.LENGTH_SHORT).show();
                    }
            }
        } else if (requestCode == IMAGE_GALLERY_REQUEST) {
            if (resultCode == RESULT_OK) {
                // This local Uri shadows the field, so the top image's source Uri is unchanged.
                Uri imageUri = data.getData();

                InputStream inputStream1 = null;
                try {
                    inputStream1 = getContentResolver().openInputStream(imageUri);
                    pickedBitmap = BitmapFactory.decodeStream(inputStream1);
                    inputStream1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    pickedBitmap = null;
                }
                if (pickedBitmap != null && pickedBitmap.getWidth() > 10 && pickedBitmap.getHeight() > 10) {
                    // Only landscape or square photos are accepted as background; the gallery
                    // button then takes the selection highlight from the frame strip.
                    if (pickedBitmap.getWidth() >= pickedBitmap.getHeight()) {
                        bottomImage.setImageBitmap(pickedBitmap);
                        selectedFrameButton.setBackgroundResource(0);
                        selectedFrameButton = findViewById(R.id.Gallery_ImageSe);
                        selectedFrameButton.setBackgroundResource(R.drawable.transparent_bg);
                    } else {
                        Toast.makeText(activityContext, "Width of image should be greater than height", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activityContext, "InCompatible image", Toast.LENGTH_SHORT).show();
                }

            }
        }

    }
    @Override
    public void onBackPressed() {

        DialogBoxClass_Back();
    }

    @Override
    protected void onDestroy() {
        // recycle frees the pixel memory at once rather than at collection; the gc call is only a
        // hint.
        if (pickedBitmap != null) {
            pickedBitmap.recycle();
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
        }

        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Only the write request is handled; the read request's answer falls through the switch.
        switch (requestCode) {
            case CHECK_PERMISSION_REQUEST_WRITE_STORAGE: {
                // An interrupted request returns empty arrays: it counts as cancelled.
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Environment.getExternalStorageDirectory().canWrite();
                } else {
                    // A denial shows an indefinite snackbar whose ENABLE action opens this app's
                    // system settings page, addressed by a package: Uri.
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "App Requires Storage Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE)
                            .setAction("ENABLE", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent();
                                    i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.addCategory(Intent.CATEGORY_DEFAULT);
                                    i.setData(Uri.parse("package:" + getPackageName()));
                                    // The settings screen runs as its own task and is kept out of
                                    // history and recents.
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
            }
            break;
        }
    }
    int sdkVersion   = Build.VERSION.SDK_INT;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives only touches that no view consumed and passes them to the frame pinch detector.
        secondScaleDetector.onTouchEvent(event);

        return true;
    }

    public void openGallery(View view) {

        String path= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getPath();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(Uri.parse(path), "image/*");
        startActivityForResult(intent, IMAGE_GALLERY_REQUEST);
    }

    /**
     * Scales by the smaller of the two ratios, so the result fits inside width x height with its
     * aspect kept, and small images are enlarged too. Example: 2000 x 1000 into 1080 x 1920 gives
     * ratios 0.54 and 1.92, so 0.54 is used and the result is 1080 x 540; a 500 x 250 image gives
     * 2.16 and the same size.
     */
    public Bitmap resizeImageToNewSize(Bitmap pickedBitmap,int width,int height){

        int pickedBitmapWidth = pickedBitmap.getWidth();
        int pickedBitmapHeight = pickedBitmap.getHeight();

        float resizedWidth = width;
        float resizedHeight = height;
        if (pickedBitmapHeight !=height || pickedBitmapWidth!=width){
            float scale_w = resizedWidth /pickedBitmapWidth;
            float scale_h = resizedHeight / pickedBitmapHeight;
            if (scale_w<scale_h){
                // scale_h ends up holding the smaller ratio, which is then used for both axes.
                scale_h = scale_w;
            }
            resizedHeight = (pickedBitmapHeight*scale_h);
            resizedWidth  = (pickedBitmapWidth*scale_h);

        }
        // The casts truncate, so a dimension can come out one pixel short; for example, 1919.9
        // becomes 1919.
        pickedBitmap = Bitmap.createScaledBitmap(pickedBitmap,(int)resizedWidth,(int)resizedHeight,true);
        return pickedBitmap;
    }


    /**
     * Returns every toolbar button and label to the plain colour; callers then highlight the one
     * that is active.
     */
    public void changeColor(){

        selectSuitButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
        flipButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
        shareButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
        eraseButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
        opacityButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);

        bgText.setTextColor(Color.parseColor("#FFFFFF"));
        fadeText.setTextColor(Color.parseColor("#FFFFFF"));
        flipText.setTextColor(Color.parseColor("#FFFFFF"));
        saveText.setTextColor(Color.parseColor("#FFFFFF"));
        eraseText.setTextColor(Color.parseColor("#FFFFFF"));

    }

    public class ScaleLitener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // This local starts at 1 on every event, so the frame's scale is only the current
            // event's step factor, clamped to 0.1 to 0.5. setScale replaces the whole matrix.
            float mScaleFactor = 1f;
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 0.5f));

            scaleMatrix.setScale(mScaleFactor, mScaleFactor);
            bottomImage.setImageMatrix(scaleMatrix);
            return true;
        }
    }

    /**
     * Shows a progress dialog and highlights erase. After 1500 ms it captures the top view, saves
     * it to the temp PNG and starts EraseImage for a result. The work is posted through a Handler
     * on this thread, so the dialog is drawn before the capture blocks it.
     */
    public void eraseImage(View view){

        progressDialog = ProgressDialog.show(this, "Please wait","image is processing");

        changeColor();
        eraseText.setTextColor(Color.parseColor("#18FFFF"));
        eraseButton.setColorFilter(Color.parseColor("#18FFFF"), PorterDuff.Mode.MULTIPLY);

        opacitySeekBar.setVisibility(View.INVISIBLE);
        imagesScrollView.setVisibility(View.INVISIBLE);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The capture is the top view as drawn, with its matrix, mirror, alpha and view
                // size, rather than the source bitmap.
                Bitmap bitmapImage = getTopImageScreenShot();
                Uri imageUri = saveBitmap(bitmapImage);

                // The next screen is launched only for a saved file, and only when this app's task
                // is still on top.
                if (imageUri == null) {
                    Toast.makeText(activityContext, "Image could not be saved", Toast.LENGTH_SHORT).show();
                } else if (!isApplicationSentToBackground(getApplicationContext())) {
                    Intent intent = new Intent(Imageselection.this, EraseImage.class);
                    intent.putExtra("image_Uri", imageUri.toString());
                    startActivityForResult(intent, Request_Code);
                }

                eraseText.setTextColor(Color.parseColor("#FFFFFF"));
                eraseButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);

                progressDialog.dismiss();

            }
        }, 1500);
    }


    /**
     * The drawing-cache copy only supplies the size; the returned bitmap comes from drawing the
     * rootRelative view and its children afresh onto an ARGB_8888 canvas, in their current
     * on-screen state.
     */
    public Bitmap getScreenShot() {
        View v = findViewById(R.id.rootRelative);

        v.setDrawingCacheEnabled(true);

        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap screenshot =
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas cvs = new Canvas(screenshot);
        v.draw(cvs);

        return screenshot;
    }

    /**
     * Same capture as getScreenShot, limited to the top image view.
     */
    public Bitmap getTopImageScreenShot() {
        View v = findViewById(R.id.top);

        v.setDrawingCacheEnabled(true);

        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap screenshot =
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas cvs = new Canvas(screenshot);
        v.draw(cvs);

        return screenshot;
    }


    /**
     * Every call writes the same file in SunsetPhotoEditor/Temp on external storage, so each save
     * replaces the one before.
     */
    public Uri saveBitmap(Bitmap bm) {

        // A null or recycled bitmap returns the previous savedUri, which is null unless the last
        // save succeeded.
        if (bm == null || bm.isRecycled()) {
            return savedUri;
        }

        File aDirectory = new File(Environment.getExternalStorageDirectory()  + "/SunsetPhotoEditor/Temp");

        // have the object build the directory structure, if needed.
        if (!aDirectory.exists()) {
            aDirectory.mkdirs();
        }

        // The format yields Temp_100.png; deleting and recreating empties an existing file before
        // the write.
        File file = new File(aDirectory, String.format("%s_%d.png" , "Temp",100));
        if (file.exists()){
            if (file.delete()){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        boolean written;
        try {
            FileOutputStream fout = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect; compress returns false if
            // encoding fails.
            written = bm.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.close();
        } catch (Exception e) {
            written = false;
        }
        // A file that was not written is neither recorded nor passed on.
        if (!written) {
            savedUri = null;
            return savedUri;
        }
        // The media store row points at the file path, while the method returns a file Uri for the
        // file itself rather than the content Uri that insert returns.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.TITLE, "Temp");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        savedUri = Uri.fromFile(file.getAbsoluteFile());
        System.out.println("##############"+savedUri);
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        return savedUri;

    }


    /**
     * Same delayed pattern as eraseImage, with a 1000 ms delay, but it captures the whole
     * composition and starts StickerAndTextViewActivity without waiting for a result. savedUri
     * equals imageUri at that point because saveBitmap has just set it.
     */
    public void saveImage(View view){

        progressDialog = ProgressDialog.show(this, "Please Wait","Image is Processing");

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Bitmap bitmapImage = getScreenShot();
                Uri imageUri = saveBitmap(bitmapImage);

                if (imageUri == null) {
                    Toast.makeText(activityContext, "Image could not be saved", Toast.LENGTH_SHORT).show();
                } else if (!isApplicationSentToBackground(Imageselection.this)) {
                    Intent intent = new Intent(Imageselection.this, StickerAndTextViewActivity.class);
                    intent.putExtra("imageToShare-uri", savedUri.toString());
                    startActivity(intent);
                }

                progressDialog.dismiss();
                shareButton.setColorFilter(Color.parseColor("#FFFFFF"),PorterDuff.Mode.MULTIPLY);
                saveText.setTextColor(Color.parseColor("#FFFFFF"));

            }
        }, 1000);
    }

    /**
     * Looks at the top activity of the most recent task and returns true only when it belongs to
     * another package. An empty list or any exception, such as one from a null system service,
     * gives false, so callers go ahead with the launch.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }catch (Exception e){}
        return false;
    }


    /**
     * When MyApplicationClass holds no interstitial, a load is started, but the local copy is
     * still null, so this call shows nothing; a later call can show the loaded ad.
     */
    public  void showFullscreenAd() {
        InterstitialAd interstitialAd_admob = MyApplicationClass.interstitialAd_admob;

        if(interstitialAd_admob == null){
            loadAdmobFullScreenAd();
        }

        if (interstitialAd_admob!=null && interstitialAd_admob.isLoaded()){
            adDisplayed = true;
            interstitialAd_admob.show();
        } else {
            adDisplayed = false;
            System.out.println("######################################");
        }
    }

    /**
     * Creates a new interstitial, starts loading it and stores it in MyApplicationClass at once,
     * before loading finishes; showFullscreenAd therefore also checks isLoaded.
     */
    public void loadAdmobFullScreenAd(){

        mInterstitialAd = new InterstitialAd(Imageselection.this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
        // After an ad is closed, the same object loads the next one, and onAdLoaded stores it in
        // the shared field again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();
                // Load ads into Interstitial Ads
                mInterstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println("Ad loaded admob !!!!!!!!!!!!!!");
                MyApplicationClass.interstitialAd_admob = mInterstitialAd;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        MyApplicationClass.interstitialAd_admob = mInterstitialAd;
    }

}
