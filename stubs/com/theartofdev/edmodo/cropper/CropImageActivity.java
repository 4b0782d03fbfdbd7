// Stand-in for the image-cropper library, which no registry here serves.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the image-cropper library's crop screen. It reads the picture that its intent
 * names, crops it (with a fixed aspect ratio the largest centred square, else the whole picture),
 * writes the result as PNG to the cache folder and finishes with RESULT_OK and its Uri. A picture
 * it cannot read finishes it with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error.
 */
public class CropImageActivity extends Activity {
    static final String EXTRA_FIX_ASPECT_RATIO = "fixAspectRatio";
    static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crops at once with no crop view, whereas the library's activity lets the user adjust the
        // crop window first.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            if (picture == null) {
                throw new IOException("Cannot read " + getIntent().getData());
            }
            if (getIntent().getBooleanExtra(EXTRA_FIX_ASPECT_RATIO, false)) {
                int side = Math.min(picture.getWidth(), picture.getHeight());
                picture = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                        (picture.getHeight() - side) / 2, side, side);
            }
            File cropped = new File(getCacheDir(), "cropped.png");
            try (FileOutputStream out = new FileOutputStream(cropped)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The library returns its result in an extra; this stub sets only the data Uri.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(EXTRA_ERROR, e));
        }
        finish();
    }
}
