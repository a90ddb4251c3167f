/*
 * Lets the user trace a freehand outline over a picture and save either the traced region or
 * everything outside it. onCreate decodes the image named by the "image_Uri" extra into the static
 * sourceBitmap, scales it to the screen minus a 60 dp strip, sizes cropLayout to match and places
 * a FreeCropView on it. Rotate and reset rebuild that view. Done reads FreeCropView.points and
 * either forwards the original URI to Imageselection or masks the bitmap with FinalImage. It then
 * has saveImage capture the root layout, trim it, write it as a PNG and forward the saved file's
 * URI.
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
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CropView extends AppCompatActivity {
    Uri imageUri, savedImageUri;
    /**
     * Static, so it outlives this activity instance; rotate replaces it and onDestroy recycles it.
     */
    static Bitmap sourceBitmap;
    String manufacturer;
    RelativeLayout closeViewLayout, cropLayout;
    FreeCropView freeCropView;
    ImageButton resetButton, closeButton, rotateButton,doneButton;
    TextView resetText,rotateText,doneText;
    int screenWidth, screenHeight;
    ImageView imageView;
    int rotation = 0;
    ProgressDialog progressDialog;
    RelativeLayout rootLayout;
    int screenshotWidth, screenshotHeight;
    Bitmap screenshot;

    /**
     * Returns a new bitmap turned by angle degrees, clockwise on screen for positive angles
     * because the y axis points down; a 90 degree turn of a 400x300 bitmap gives 300x400.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Keeps the top part of the screenshot. The output is 0.9 of its width and 0.8 of its height,
     * but the screenshot is scaled into a rectangle 0.9 of its height. For a 1080x1920 capture,
     * the output is 972x1536 and the image is drawn into 972x1728, so its bottom 192 scaled rows
     * fall outside.
     */
    private Bitmap cropBitmap() {
        System.out.println();
        Bitmap output = Bitmap.createBitmap((int) (screenshotWidth*.9), (int) (screenshotHeight*.8),
                Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(output);
        Rect rect = new Rect(0, 0, (int) (screenshotWidth * .9), (int) (screenshotHeight * .9));
        canvas.drawBitmap(screenshot, null, rect, paint);
        return output;
    }

    /**
     * Fills the traced path with a 30 px normal blur so its edge fades, then draws sourceBitmap at
     * (0,0). SRC_IN keeps only pixels under the filled shape, and SRC_OUT keeps only those outside
     * it. Needs at least one point, which the done handler checks before calling.
     */
    public void FinalImage(boolean keepInside) {
        System.out.println("ImageCrop=-=-=-=-=-");
        Bitmap bmOverlay = Bitmap.createBitmap(screenWidth, screenHeight, sourceBitmap.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        paint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        Path path = new Path();
        // Start at the first traced point, so that the shape does not reach to (0,0).
        path.moveTo(FreeCropView.points.get(0).x, FreeCropView.points.get(0).y);
        // The default fill style closes the contour from the last point back to the first, so no
        // explicit close is needed; repeating point 0 adds only a zero-length segment.
        for (int i = 0; i < FreeCropView.points.size(); i++) {
            path.lineTo(FreeCropView.points.get(i).x, FreeCropView.points.get(i).y);
        }
        System.out.println("points" + FreeCropView.points.size());
        canvas.drawPath(path, paint);
        if (keepInside) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(sourceBitmap, 0, 0, paint);
            imageView.setImageBitmap(bmOverlay);
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            canvas.drawBitmap(sourceBitmap, 0, 0, paint);
            imageView.setImageBitmap(bmOverlay);
        }
    }

    /**
     * Clears the shown result and adds a fresh FreeCropView over sourceBitmap at its current size
     * and rotation.
     */
    public void Reset() {
        imageView.setImageBitmap(null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
        layoutParams.height = sourceBitmap.getHeight();
        layoutParams.width = sourceBitmap.getWidth();
        cropLayout.setLayoutParams(layoutParams);
        freeCropView = new FreeCropView(CropView.this, sourceBitmap);
        cropLayout.addView(freeCropView);
    }

    /**
     * Draws the root layout into an ARGB bitmap of its measured size, after making the root's own
     * background transparent. Returns null if anything throws, for example a zero measured size.
     */
    public Bitmap getScreenShot() {
        Bitmap bitmap = null;
        try {
            View view = findViewById(R.id.rootRelative);
            view.setBackgroundColor(0);
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

        } catch (Exception exception) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + exception.getMessage());
        }
        return bitmap;
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package. A
     * different package gives true; an empty list or any exception gives false.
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
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before API 16 the flag is set with setFlags; the addFlags calls below set the same flag
        // on every version.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_crop_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        manufacturer = android.os.Build.MANUFACTURER;
        System.out.println("manufacturer"+manufacturer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        cropLayout = findViewById(R.id.crop_it);
        resetButton = findViewById(R.id.reset);
        doneButton=findViewById(R.id.done);
        closeViewLayout = findViewById(R.id.closeView);
        closeButton = findViewById(R.id.CloseView);
        imageView = findViewById(R.id.our_image);
        rotateButton = findViewById(R.id.rotate);
        resetText=findViewById(R.id.reset_text);
        rotateText=findViewById(R.id.rotate_text);
        doneText=findViewById(R.id.done_text);
        rootLayout = findViewById(R.id.rootRelative);
        rootLayout.setVisibility(View.INVISIBLE);
        // Uri.parse throws on a null string, so callers must supply the image_Uri extra.
        imageUri = Uri.parse(getIntent().getStringExtra("image_Uri"));
        InputStream initialStream = null;
        try {
            initialStream = getContentResolver().openInputStream(imageUri);
            sourceBitmap = BitmapFactory.decodeStream(initialStream);
            initialStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            sourceBitmap = null;
        }
        // decodeStream returns null for data it cannot decode, so both that case and an
        // IOException end the activity before any size is read.
        if (sourceBitmap == null) {
            Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
            if (manufacturer.equals("samsung") || manufacturer.equals("Sony"))
            {
                Toast.makeText(this,"Check now Rotation Required or not",Toast.LENGTH_SHORT).show();
            }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density=getResources().getDisplayMetrics().density;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels ;
        // Subtracts 60 dp; at density 3.0 a 1920 px height becomes 1740.
        screenHeight=(int) (screenHeight-(60*density));
        sourceBitmap = resizeImageToNewSize(sourceBitmap,screenWidth, screenHeight);
        // cropLayout takes the scaled bitmap's exact size, which FinalImage relies on when it
        // draws sourceBitmap at (0,0) under points traced in this layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
        layoutParams.height = sourceBitmap.getHeight();
        layoutParams.width = sourceBitmap.getWidth();
        cropLayout.setLayoutParams(layoutParams);
        freeCropView = new FreeCropView(CropView.this, sourceBitmap);
        cropLayout.addView(freeCropView);


        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tints the button at once and does the rotation 150 ms later, so the tint shows
                // before the bitmap work; the runnable restores white at its end.
                rotateButton.setColorFilter(Color.parseColor("#18FFFF"), PorterDuff.Mode.MULTIPLY);
                rotateText.setTextColor(Color.parseColor("#18ffff"));
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        int angle = rotation + 90;
                        // Rotates, then refits to the screen area, so a 1080x810 picture becomes
                        // 810x1080 before being scaled to fit screenWidth by screenHeight.
                        sourceBitmap = resizeImageToNewSize(RotateBitmap(sourceBitmap, angle), screenWidth, screenHeight);
                        imageView.setImageBitmap(null);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
                        layoutParams.height = sourceBitmap.getHeight();
                        layoutParams.width = sourceBitmap.getWidth();
                        cropLayout.setLayoutParams(layoutParams);
                        freeCropView = new FreeCropView(CropView.this, sourceBitmap);
                        cropLayout.addView(freeCropView);
                        if (rotation == 360) {
                            rotation = 0;
                        }
                        rotateButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        rotateText.setTextColor(Color.WHITE);

                    }
                }, 150);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetButton.setColorFilter(Color.parseColor("#18FFFF"), PorterDuff.Mode.MULTIPLY);
                resetText.setTextColor(Color.parseColor("#18ffff"));
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        resetButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        resetText.setTextColor(Color.WHITE);
                    }
                }, 150);
                // Reset runs at once; only restoring the tint waits 150 ms.
                Reset();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeViewLayout.setVisibility(View.INVISIBLE);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneButton.setColorFilter(Color.parseColor("#18FFFF"), PorterDuff.Mode.MULTIPLY);
                doneText.setTextColor(Color.parseColor("#18ffff"));
                // This tint stays 1500 ms, outlasting the 1000 ms delay inside saveImage.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        doneButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        doneText.setTextColor(Color.WHITE);
                    }
                }, 1500);
               // With no traced points, the picture goes on unchanged under its original URI.
               if(FreeCropView.points.size()==0){
                   Intent intent = new Intent(CropView.this, Imageselection.class);
                   intent.putExtra("image_Uri", imageUri.toString());
                   startActivity(intent);
               }
                else{
                   // The returned flag picks SRC_IN or SRC_OUT in FinalImage, and saveImage later
                   // captures whatever the screen then shows.
                   boolean keepInside = FreeCropView.GetValue();
                   System.out.println("keepInside" + keepInside);
                   FinalImage(keepInside);
                   saveImage();
                }
            }
        });
        findViewById(R.id.drawOnImage).setOnClickListener
                ( new View.OnClickListener() {
                    public void onClick(View v) {
                        Toast.makeText(CropView.this,"Draw On Image",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        if (screenshot != null) {
            screenshot.recycle();
        }
        Runtime.getRuntime().gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Scales both sides by the smaller of the width and height ratios, so the result fits inside
     * newWidth by newHeight; it enlarges small images as well as shrinking large ones. For
     * 2000x1500 into 1080x1740, the ratios are 0.54 and 1.16, so 0.54 is used and the result is
     * 1080x810.
     */
    public Bitmap resizeImageToNewSize(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth;
        float scaleHeight;
        float newwidth = newWidth;
        float newheight = newHeight;
        if (height != newheight || width != newwidth) {
            scaleWidth = (newwidth / width);
            scaleHeight = (newheight / height);
            if (scaleWidth < scaleHeight) {
                scaleHeight = scaleWidth;
            } else {
                scaleWidth = scaleHeight;
            }
            newwidth = width * scaleWidth;
            newheight = height * scaleHeight;
        }
        // The float sizes are truncated, so 1079.9 becomes 1079.
        bm = Bitmap.createScaledBitmap(bm, (int) newwidth, (int) newheight, true);
        return bm;
    }

    /**
     * Writes the bitmap as a quality-100 PNG under a fixed name in SunsetPhotoEditor/Temp on
     * external storage, so each save overwrites the last, then registers the path with MediaStore.
     * savedImageUri becomes the file's URI on success and null when writing or closing fails. A
     * null or recycled bitmap returns before savedImageUri is touched, leaving any earlier value.
     */
    public void saveBitmap(Bitmap temp) {
        if (temp == null || temp.isRecycled()) {
            return;
        } else {
            File dir = new File(Environment.getExternalStorageDirectory() + "/SunsetPhotoEditor/Temp");
            dir.mkdirs();
            String fname = String.format("%s_%d.png", "/Temp", 100);
            File file = new File(dir, fname);
            FileOutputStream stream = null;
            boolean written = false;
            try {
                stream = new FileOutputStream(file);
                // compress returns false when encoding fails, and an exception leaves written
                // false as well.
                written = temp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                        written = false;
                    }
                }
            }
            // A file that was not written is neither recorded nor passed on.
            if (!written) {
                savedImageUri = null;
                return;
            }
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, "Temp");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
            savedImageUri = Uri.fromFile(file.getAbsoluteFile());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Shows a progress dialog, then after 1000 ms on the main thread captures, trims and saves the
     * screen; the delay lets the result set by FinalImage be laid out and drawn first.
     */
    public void saveImage() {
        progressDialog = ProgressDialog.show(CropView.this, "Please Wait", "Image is processing");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                screenshot = getScreenShot();
                screenshotWidth=screenshot.getWidth();
                screenshotHeight=screenshot.getHeight();
                // cropBitmap reads screenshotWidth and screenshotHeight, so they are taken from
                // the full capture before it is replaced.
                screenshot = cropBitmap();
                saveBitmap(screenshot);
             // Opens the next screen only for a saved file, and only while the app is in front.
             if (savedImageUri == null) {
                    Toast.makeText(CropView.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
             } else if(!isApplicationSentToBackground(getApplicationContext()))
               {
                    Intent i = new Intent(CropView.this, Imageselection.class);
                    i.putExtra("image_Uri", savedImageUri.toString());
                    startActivity(i);
                }
                // Runs whether or not saving worked, clearing the masked result and closing the
                // dialog.
                imageView.setImageBitmap(null);
                progressDialog.dismiss();
            }
        }, 1000);
    }
}
