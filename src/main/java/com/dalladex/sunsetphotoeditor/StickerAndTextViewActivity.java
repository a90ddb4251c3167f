/*
 * Reads the picture from the Uri string in the intent extra into one mutable ARGB_8888 bitmap that
 * both buttons work on. Adding text draws onto its pixels in place, and the image view is then
 * redrawn. Sharing writes the bitmap as a PNG under external storage, records it in MediaStore,
 * and sends the file Uri through a chooser. Each added text is drawn onto the same pixels, so
 * texts pile up in the picture.
 */
package com.dalladex.sunsetphotoeditor;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Last screen: shows the picture that Imageselection saved ("imageToShare-uri"), puts typed text
 * on it and shares it.
 */
public class StickerAndTextViewActivity extends AppCompatActivity {
    ImageView pictureView;
    EditText textInput;
    /**
     * The image view shows this same object, so drawing on it and invalidating the view is enough
     * to update the screen.
     */
    Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_text_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pictureView = findViewById(R.id.picture);
        textInput = findViewById(R.id.text_input);

        Uri imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Bitmaps decoded by BitmapFactory are immutable by default, and a Canvas needs a mutable
        // one, hence the copy.
        picture = BitmapFactory.decodeStream(inputStream).copy(Bitmap.Config.ARGB_8888, true);
        pictureView.setImageBitmap(picture);

        findViewById(R.id.add_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so text made only of spaces counts as empty.
                addText(textInput.getText().toString().trim());
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /** Draws the text, centred near the bottom of the picture. */
    public void addText(String text) {
        if (text.isEmpty()) {
            Toast.makeText(this, "Type a text first", Toast.LENGTH_SHORT).show();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The text size is a tenth of the width, and the baseline is at 90% of the height. For an
        // 800x600 picture, that is 80-pixel text centred at (400, 540).
        paint.setTextSize(picture.getWidth() / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(4, 2, 2, Color.BLACK);
        new Canvas(picture).drawText(text, picture.getWidth() / 2f, picture.getHeight() * 0.9f, paint);
        pictureView.invalidate();
    }

    public void share() {
        File folder = new File(Environment.getExternalStorageDirectory() + "/SunsetPhotoEditor");
        folder.mkdirs();
        // Names are unique only to the second, so two shares within the same second write the same
        // file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(folder, "Image_" + timeStamp + ".png");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (Exception e) {
            Toast.makeText(this, "Image could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // Recording the path in the DATA column makes the saved file appear in the media store.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // The file Uri leaves the app, as ChooseOption lets it.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(shareIntent, "Share image"));
    }
}
