/*
 * Lets the user blur part of a photo by erasing through one of two stacked copies of it.
 * touchImageView shows the top layer in bitmapMaster and ivDraw shows the bottom layer beneath it.
 * Each finger stroke paints transparent pixels into bitmapMaster, so the bottom layer shows
 * through. Finished strokes are kept with their widths in paths and brushSizes, so undo and redo
 * can replay them on canvasMaster from the lastEditedBitmap baseline. One confirmation dialog is
 * shared by every action that discards strokes; DiFlag tells its Continue button which action to
 * carry out, and each one ends in setBitMap.
 */
package tools.techno.dslrcamera.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import tools.techno.dslrcamera.R;
import tools.techno.dslrcamera.other.FastBlur;
import tools.techno.dslrcamera.view.BrushImageView;
import tools.techno.dslrcamera.view.TouchImageView;

public class MainActivity extends AppCompatActivity {
    /**
     * Mode indicators; the handlers shown make exactly one of the three visible, matching
     * editMode.
     */
    LinearLayout LLClear, LLBlur, LLpan;
    ImageView ivClear, ivBlur, ivPan;
    /**
     * 1 means clear mode (blurred layer on top, sharp below), 2 means blur mode (sharp on top,
     * blurred below), and 3 means pan mode.
     */
    int editMode = 1;
    ImageView iv_image;
    AlertDialog.Builder alertDialog;
    /**
     * Says which action the shared dialog confirms: 1 switch to clear mode, 2 switch to blur mode,
     * 3 apply a new blur strength, 4 reset the strokes.
     */
    int DiFlag = 0;
    Bitmap bp;
    /**
     * Snapshot of the whole image container, taken when Done is pressed and then written to disk.
     */
    public static Bitmap bm;
    /**
     * Brush width in screen pixels. The width seek bar maps its progress of 0 to 150 onto 20 to
     * 170.
     */
    private float brushSize = 50;
    /**
     * Parallel to paths: entry i is the stroke width, in bitmap pixels, of paths[i].
     * redoBrushSizes is parallel to redoPaths in the same way.
     */
    private Vector<Integer> brushSizes = new Vector<>();
    private Vector<Integer> redoBrushSizes = new Vector<>();
    private Uri mCropImageUri;
    private BrushImageView brushImageView;
    private ImageView ivUndo;
    private ImageView iv_reset;
    private ImageView ivRedo;
    private ImageView ivDone;
    /**
     * Shows the bottom layer beneath the drawing view.
     */
    public static ImageView ivDraw;
    private TouchImageView touchImageView;
    /**
     * Draws into bitmapMaster; setBitMap replaces it whenever the layers are rebuilt.
     */
    private Canvas canvasMaster;
    private float currentx, currenty;
    /**
     * Holds the stroke in progress, in bitmap coordinates rather than screen coordinates.
     */
    private Path drawingPath;
    /**
     * The brush width divided by the zoom when the stroke began, so the stroke looks brushSize
     * wide on screen. For example, 50 at zoom 2 stores 25.
     */
    private int updatedBrushSize;
    private ArrayList<Path> paths = new ArrayList<>();
    private ArrayList<Path> redoPaths = new ArrayList<>();
    /**
     * 0 means idle, 1 means a single-finger stroke is being drawn, and 2 means a multi-finger pan
     * has taken over the gesture.
     */
    private int MODE = 0;
    /**
     * Counts the move events of the current stroke up to initialDrawingCountLimit. Once it reaches
     * the limit, isMultipleTouchErasing is set, and a second finger no longer cancels the stroke.
     */
    private int initialDrawingCount;
    private int initialDrawingCountLimit = 20;
    /**
     * Vertical gap in screen pixels between the finger and the point that is erased. The offset
     * seek bar sets it from 0 to 350.
     */
    private int offset = 0;
    /**
     * Maximum number of strokes kept for undo. Older strokes are baked into lastEditedBitmap and
     * can no longer be undone.
     */
    private int undoLimit = 15;
    private Point mainViewSize;
    private FrameLayout rlImageViewContainer;
    private LinearLayout llTopBar;
    private SeekBar sbOffset;
    private SeekBar sbWidth;
    /**
     * Mutable fitted copy of the top layer, plus any strokes pushed out of the undo list.
     * UpdateCanvas starts every redraw from it.
     */
    private Bitmap lastEditedBitmap;
    /**
     * Becomes true once any point of the current stroke lands strictly inside the bitmap. Only
     * such strokes are saved on finger up.
     */
    private boolean isTouchOnBitmap;
    private boolean isMultipleTouchErasing;
    private int imageViewHeight;
    private int imageViewWidth;
    private Bitmap bitmapMaster;
    private Bitmap highResolutionOutput;
    private Bitmap resizedBitmap;
    private boolean isImageResized;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * sharpBitmap is the unblurred image and blurredBitmap is a copy blurred at strength 20.
     * foregroundLayer and backgroundLayer are assigned from these according to the mode.
     */
    Bitmap blurredBitmap, sharpBitmap, backgroundLayer;
    private Bitmap foregroundLayer;
    SeekBar blurSeekBar;
    public static File file;
    private MediaScannerConnection msConn;
    /**
     * progresss is the latest blur seek bar value. oldprogresss is the value when the user started
     * dragging, restored if the dialog is cancelled.
     */
    private int progresss = 20, oldprogresss;

    /**
     * Handles three request codes. 1020 (SaveActivity returned OK) finishes this activity with OK.
     * 200 (image picked) either asks for read permission with code 201, keeping the URI, or opens
     * the cropper. 203 (crop result) loads the cropped image as a new pair of layers.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1020 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        // 203 is the cropper's result code. Any other code is handled only when it is 200 with
        // RESULT_OK.
        if (requestCode != 203) {
            if (requestCode == 200 && resultCode == RESULT_OK) {
                Uri url = CropImage.getPickImageResultUri(this, data);
                if (CropImage.isReadExternalStoragePermissionsRequired(this, url)) {
                    mCropImageUri = url;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                    return;
                } else {
                    startCropImageActivity(url);
                }
                // Reached only when the cropper was started, because the permission branch returns
                // first.
                Log.e("url", url + "");
            }
        } else {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    // A new image resets both layers to "clear" mode. sharpBitmap and
                    // backgroundLayer hold the sharp picture and foregroundLayer holds a copy
                    // blurred at 20, which matches the seek bar reset below.
                    Bitmap picked = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());

                    // Scales the picture to fit the display before it is blurred, so the blur runs
                    // on the smaller bitmap.
                    picked = compressBitmap(picked);

                    sharpBitmap = picked;
                    backgroundLayer = picked;

                    foregroundLayer = FastBlur.doBlur(picked, 20, false);
                    blurredBitmap = foregroundLayer;
                    blurSeekBar.setProgress(20);
                    LLClear.setVisibility(View.VISIBLE);
                    LLBlur.setVisibility(View.INVISIBLE);
                    LLpan.setVisibility(View.INVISIBLE);
                    editMode = 1;
                    // Uses the measured height of ivDraw as the height to fit to, instead of the
                    // container height set in initViews.
                    imageViewHeight = ivDraw.getMeasuredHeight();
                    imageViewWidth = mainViewSize.x;
                    Log.e("HWooo", "h=" + imageViewHeight + "w=" + imageViewWidth);
                    // Rebuilds both views from the new layers and clears all stroke history.
                    setBitMap();

                } catch (IOException e) {
                    Log.e("IO", e + "");
                    Toast.makeText(this, "Image Not Loaded!", Toast.LENGTH_LONG).show();

                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because each request asks for a single permission.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // The picked picture waits in mCropImageUri until read permission is granted.
        if (requestCode == 201 && granted) {
            startCropImageActivity(mCropImageUri);
        }
        // The picker opens once the camera permission asked for by iv_image is granted.
        if (requestCode == 2011 && granted) {
            CropImage.startPickImageActivity(this);
        }
    }

    /**
     * Builds the shared dialog, wires the mode, pan and picker buttons, and lays out the views. It
     * then loads the bundled drawable as the default sharp layer with a copy blurred at 20, so the
     * screen starts in clear mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        alertDialog = new AlertDialog.Builder(MainActivity.this);

        alertDialog.setTitle("Warning!");
        alertDialog.setMessage("Changing this  will lose your current drawing progress!");

        // Cancel leaves layers and strokes untouched.
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel after a blur change puts the seek bar back to the value saved in
                // onStartTrackingTouch.
                if (DiFlag == 3) {
                    blurSeekBar.setProgress(oldprogresss);
                }
                dialog.cancel();
            }
        });

        // Setting the seek bar fires OnBlurSeekbarChangeListner, so the setProgress(20) calls
        // below also reset progresss to 20.
        alertDialog.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                blurSeekBar.setProgress(progresss);

                // Clear mode: the blurred copy goes on top and the sharp image below, so erasing
                // reveals sharp areas.
                if (DiFlag == 1) {
                    blurSeekBar.setProgress(20);
                    LLClear.setVisibility(View.VISIBLE);
                    LLBlur.setVisibility(View.INVISIBLE);
                    LLpan.setVisibility(View.INVISIBLE);
                    editMode = 1;
                    foregroundLayer = blurredBitmap;
                    backgroundLayer = sharpBitmap;
                } else if (DiFlag == 2) {
                    blurSeekBar.setProgress(20);
                    LLClear.setVisibility(View.INVISIBLE);
                    LLBlur.setVisibility(View.VISIBLE);
                    LLpan.setVisibility(View.INVISIBLE);
                    editMode = 2;
                    foregroundLayer = sharpBitmap;
                    backgroundLayer = blurredBitmap;
                } else if (DiFlag == 3) {
                    // The new strength re-blurs whichever layer is blurred in the current mode. In
                    // pan mode (editMode == 3) both layers are left as they are.
                    if (editMode == 1) {
                        foregroundLayer = FastBlur.doBlur(sharpBitmap, progresss, false);
                    } else if (editMode == 2) {
                        backgroundLayer = FastBlur.doBlur(sharpBitmap, progresss, false);
                    } else {
                        return;
                    }

                } else if (DiFlag != 4) {
                    return;
                }
                // Rebuilding discards every stroke, which is what the dialog warns about.
                setBitMap();

            }
        });


        ivClear = (ImageView) findViewById(R.id.ivClear);
        ivBlur = (ImageView) findViewById(R.id.ivBlur);
        ivPan = (ImageView) findViewById(R.id.ivPan);
        ivDraw = (ImageView) findViewById(R.id.ivDraw);
        LLClear = (LinearLayout) findViewById(R.id.LLClear);
        LLBlur = (LinearLayout) findViewById(R.id.LLBlur);
        LLpan = (LinearLayout) findViewById(R.id.LLPan);
        LLBlur.setVisibility(View.INVISIBLE);
        LLpan.setVisibility(View.INVISIBLE);
        blurSeekBar = (SeekBar) findViewById(R.id.blurSeekBar);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        blurSeekBar.setOnSeekBarChangeListener(new OnBlurSeekbarChangeListner());

        // Switching modes only takes effect on Continue, so the strokes can still be kept by
        // cancelling.
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiFlag = 1;
                alertDialog.show();


            }
        });

        ivBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                DiFlag = 2;
                alertDialog.show();
            }
        });

        // Pan mode switches at once, without the dialog, and keeps the strokes. setBitMap turns
        // panning off again.
        ivPan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = 3;
                blurSeekBar.setProgress(20);
                LLClear.setVisibility(View.INVISIBLE);
                LLBlur.setVisibility(View.INVISIBLE);
                LLpan.setVisibility(View.VISIBLE);
                touchImageView.setPan(true);
            }
        });

        // Asks for the camera permission first when the cropper library says it is needed;
        // onRequestPermissionsResult opens the picker once it is granted.
        iv_image.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                if (CropImage.isExplicitCameraPermissionRequired(MainActivity.this)) {

                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
                } else {
                    CropImage.startPickImageActivity(MainActivity.this);
                }
            }
        });
        drawingPath = new Path();
        // The screen size is used for the container height, the width to fit to and the starting
        // brush position.
        Display display = getWindowManager().getDefaultDisplay();
        mainViewSize = new Point();
        display.getSize(mainViewSize);
        // Must run before setBitMap, because it looks up touchImageView and brushImageView and
        // sets the view size that fitting uses.
        initViews();
        sharpBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.car);
        backgroundLayer = sharpBitmap;

        // Decoded a second time so the blurred copy comes from its own bitmap rather than from
        // sharpBitmap.
        blurredBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.car);

        blurredBitmap = FastBlur.doBlur(blurredBitmap, 20, false);
        foregroundLayer = blurredBitmap;

        setBitMap();
        // Places the brush indicator in the middle of the screen.
        updateBrush(mainViewSize.x / 2, mainViewSize.y / 2);
    }

    /**
     * Finds the editing views, sizes the image container, and wires undo, redo, done, reset, touch
     * and the width and offset seek bars.
     */
    public void initViews() {
        touchImageView = (TouchImageView) findViewById(R.id.drawingImageView);

        brushImageView = (BrushImageView) findViewById(R.id.brushContainingView);
        llTopBar = (LinearLayout) findViewById(R.id.ll_top_bar);
        rlImageViewContainer = (FrameLayout) findViewById(R.id.rl_image_view_container);
        ivUndo = (ImageView) findViewById(R.id.iv_undo);
        iv_reset = (ImageView) findViewById(R.id.iv_reset);
        ivRedo = (ImageView) findViewById(R.id.iv_redo);
        ivDone = (ImageView) findViewById(R.id.iv_done);
        sbOffset = (SeekBar) findViewById(R.id.sb_offset);
        sbWidth = (SeekBar) findViewById(R.id.sb_width);
        // The container gets the screen height minus the top bar height. For example, 1920 - 150 =
        // 1770, which then becomes imageViewHeight.
        rlImageViewContainer.getLayoutParams().height = mainViewSize.y - llTopBar.getLayoutParams().height;
        imageViewWidth = mainViewSize.x;
        imageViewHeight = rlImageViewContainer.getLayoutParams().height;
        ivUndo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                undo();
            }
        });
        ivRedo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                redo();
            }
        });
        // Hides the brush indicator so it is not captured, snapshots the container, saves it, then
        // opens SaveActivity. Request code 1020 lets an OK result finish this activity.
        ivDone.setOnClickListener(new View.OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {


                brushImageView.setVisibility(View.GONE);
                bm = getMainFrameBitmap(rlImageViewContainer);
                storePhotoOnDisk(bm);
                Intent i1 = new Intent(MainActivity.this, SaveActivity.class);
                i1.putExtra("BitmapFilter", "bitmap");
                startActivityForResult(i1, 1020);

            }
        });
        iv_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DiFlag = 4;
                alertDialog.show();
            }
        });
        touchImageView.setOnTouchListener(new OnTouchListner());
        // Progress 0 to 150 plus 20 gives a width of 20 to 170. The starting progress is 50 - 20 =
        // 30.
        sbWidth.setMax(150);
        sbWidth.setProgress((int) (brushSize - 20));
        sbWidth.setOnSeekBarChangeListener(new OnWidthSeekbarChangeListner());
        sbOffset.setMax(350);
        sbOffset.setProgress(offset);
        sbOffset.setOnSeekBarChangeListener(new OnOffsetSeekbarChangeListner());
    }

    /**
     * Restores bitmapMaster to the baseline, then replays every stored stroke with its own width.
     * Undo, redo and a cancelled partial stroke all depend on this.
     */
    public void UpdateCanvas() {
        canvasMaster.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // CLEARING THE CANVAS
        canvasMaster.drawBitmap(lastEditedBitmap, 0, 0, null);
        for (int i = 0; i < paths.size(); i++) {
            int brushSizeLocal = brushSizes.get(i);
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // SRC mode with a transparent color replaces pixels instead of blending, so each
            // stroke cuts a hole that shows ivDraw below.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            paint.setStrokeWidth(brushSizeLocal);
            canvasMaster.drawPath(paths.get(i), paint); // DRAWING ALL PATHS IN ARRAYLIST
        }
        touchImageView.invalidate();
    }

    /**
     * Bakes the oldest stroke, at index 0, into lastEditedBitmap so it stays visible after the
     * list drops it. It must run before paths.remove(0).
     */
    public void UpdateLastEiditedBitmapForUndoLimit() {
        Canvas c = new Canvas(lastEditedBitmap);
        for (int i = 0; i < 1; i++) {
            int brushSizeLocal = brushSizes.get(i);
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            paint.setStrokeWidth(brushSizeLocal);
            c.drawPath(paths.get(i), paint);
        }
    }

    /**
     * Moves the indicator to the finger. Its width is set to half of brushSize.
     */
    public void updateBrush(float x, float y) {
        brushImageView.offset = offset;
        brushImageView.centerx = x;
        brushImageView.centery = y;
        brushImageView.width = brushSize / 2;
        brushImageView.invalidate();
    }

    /**
     * The pan offset of the drawing view, used to map screen points to bitmap points.
     */
    public PointF getImageViewTranslation() {
        return touchImageView.getTransForm();
    }

    public float getImageViewZoom() {
        return touchImageView.getCurrentZoom();
    }

    /**
     * Starts a stroke by removing the offset and the pan, then dividing by the zoom. For example,
     * a touch at (500, 800) with offset 100, translation (50, 20) and zoom 2 maps to (225, 340).
     */
    private void moveTopoint(float x, float y) {
        float imageViewZoom = getImageViewZoom();
        y = y - offset;
        // A new stroke makes the redo history invalid, so it is dropped.
        if (redoPaths.size() > 0) {
            resetRedoPathArrays();
        }
        PointF translation = getImageViewTranslation();
        x = (x - translation.x) / imageViewZoom;
        y = (y - translation.y) / imageViewZoom;
        drawingPath.moveTo((int) x, (int) y);
        updatedBrushSize = (int) (brushSize / imageViewZoom);
    }

    /**
     * Empties only the redo stacks, leaving the undo history in place.
     */
    public void resetRedoPathArrays() {
        ivRedo.setEnabled(false);
        redoPaths.clear();
        redoBrushSizes.clear();
    }

    /**
     * Extends the current stroke using the same screen-to-bitmap mapping as moveTopoint. It also
     * counts moves and records whether any point has touched the bitmap.
     */
    private void lineTopoint(Bitmap sourceBitmap, float x, float y) {
        if (initialDrawingCount < initialDrawingCountLimit) {
            initialDrawingCount++;
            if (initialDrawingCount == initialDrawingCountLimit) {
                isMultipleTouchErasing = true;
            }
        }
        float imageViewZoom = getImageViewZoom();
        y = y - offset;
        PointF translation = getImageViewTranslation();
        int bitmapX = (int) ((x - translation.x) / imageViewZoom);
        int bitmapY = (int) ((y - translation.y) / imageViewZoom);
        if (!isTouchOnBitmap) {
            // The comparisons are strict, so a point on row 0 or column 0 does not count.
            if (bitmapX > 0 && bitmapX < sourceBitmap.getWidth() && bitmapY > 0 && bitmapY < sourceBitmap.getHeight()) {
                isTouchOnBitmap = true;
            }
        }
        drawingPath.lineTo(bitmapX, bitmapY);
    }

    /**
     * Redraws the whole current path on every move. Because each pass writes transparent pixels
     * with SRC, repeating earlier segments changes nothing.
     */
    private void drawOnTouchMove() {
        Paint paint = new Paint();
        paint.setStrokeWidth(updatedBrushSize);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvasMaster.drawPath(drawingPath, paint);
        touchImageView.invalidate();
    }

    /**
     * Stores the finished stroke for undo. When 15 are already kept, the oldest is baked into the
     * baseline and removed first.
     */
    private void addDrawingPathToArrayList() {
        if (paths.size() >= undoLimit) {
            UpdateLastEiditedBitmapForUndoLimit();
            paths.remove(0);
            brushSizes.remove(0);
        }
        // The list was empty, so undo becomes possible. Redo stays off because starting the stroke
        // cleared it.
        if (paths.size() == 0) {
            ivUndo.setEnabled(true);
            ivRedo.setEnabled(false);
        }
        brushSizes.add(updatedBrushSize);
        paths.add(drawingPath);
        // A fresh Path keeps the stored stroke from being extended by the next touch.
        drawingPath = new Path();
    }

    /**
     * Shifts the indicator centre by the change in offset. For example, going from 0 to 100 moves
     * centery down by 100.
     */
    public void updateBrushOffset() {
        float diff = offset - brushImageView.offset;
        brushImageView.centery = brushImageView.centery + diff;
        brushImageView.offset = offset;
        brushImageView.invalidate();
    }

    public void updateBrushWidth() {
        brushImageView.width = brushSize / 2;
        brushImageView.invalidate();
    }

    /**
     * Clears the undo and redo history and disables both buttons. The baseline bitmap is left as
     * it is.
     */
    public void resetPathArrays() {
        ivUndo.setEnabled(false);
        ivRedo.setEnabled(false);
        paths.clear();
        brushSizes.clear();

        redoPaths.clear();
        redoBrushSizes.clear();
    }

    /**
     * Fits foregroundLayer to the view while keeping its aspect ratio. A landscape image takes
     * imageViewWidth, anything else takes imageViewHeight. For example, 2000x1000 with width 1080
     * becomes 1080x540 at scale 0.54. If fitting would enlarge either side, the layer itself is
     * returned unscaled.
     */
    public Bitmap resizeBitmapByCanvas() {

        float w1 = foregroundLayer.getWidth(), w3 = 1;
        float h1 = foregroundLayer.getHeight(), h3 = 1;
        if (w1 > h1) {
            w3 = imageViewWidth;
            h3 = w3 * h1 / w1;
            Log.e("HWI", "h=" + h3 + "w=" + w3);
        } else {
            h3 = imageViewHeight;
            w3 = h3 * w1 / h1;
            Log.e("HWE", "h=" + h3 + "w=" + w3);
        }
        if (w3 > w1 || h3 > h1) {
            return foregroundLayer;
        } else {
            Bitmap resizedBitmap = Bitmap.createBitmap((int) w3, (int) h3, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resizedBitmap);
            float scale = w3 / w1;
            float hs = h1 * scale;
            float translateX = 0;
            // Scale is w3 / w1 in both branches, so hs equals h3 and the shift is zero apart from
            // float rounding.
            float translateY = (h3 - hs) / 2.0f;
            Matrix transformation = new Matrix();
            transformation.postTranslate(translateX, translateY);
            // preScale on a translation matrix applies the scale first and the translation second.
            transformation.preScale(scale, scale);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(foregroundLayer, transformation, paint);
            isImageResized = true;
            return resizedBitmap;
        }
    }

    /**
     * Same fit as resizeBitmapByCanvas, applied to backgroundLayer.
     */
    public Bitmap resizeBitmapByCanvas2() {

        // Fitted from backgroundLayer's own dimensions, separately from the top layer.
        float w1 = backgroundLayer.getWidth(), w3 = 1;
        float h1 = backgroundLayer.getHeight(), h3 = 1;
        if (w1 > h1) {
            w3 = imageViewWidth;
            h3 = w3 * h1 / w1;
            Log.e("HWI", "h=" + h3 + "w=" + w3);
        } else {
            h3 = imageViewHeight;
            w3 = h3 * w1 / h1;
            Log.e("HWE", "h=" + h3 + "w=" + w3);
        }
        if (w3 > w1 || h3 > h1) {
            return backgroundLayer;
        } else {
            Bitmap resizedBitmap = Bitmap.createBitmap((int) w3, (int) h3, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resizedBitmap);
            float scale = w3 / w1;
            float hs = h1 * scale;
            float translateX = 0;
            float translateY = (h3 - hs) / 2.0f;
            Matrix transformation = new Matrix();
            transformation.postTranslate(translateX, translateY);
            transformation.preScale(scale, scale);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(backgroundLayer, transformation, paint);
            isImageResized = true;
            return resizedBitmap;
        }
    }

    /**
     * Rebuilds both views from the current layers. The fitted bitmaps are copied because fitting
     * can return the layer itself, and the baseline copy is later drawn into when strokes are
     * baked. bitmapMaster starts as the baseline and receives the strokes, while the bottom layer
     * gets its own bitmap for ivDraw. History is then cleared and panning turned off.
     */
    public void setBitMap() {
        isImageResized = false;
        canvasMaster = null;
        resizedBitmap = resizeBitmapByCanvas();
        Bitmap resize2 = resizeBitmapByCanvas2();
        lastEditedBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap lastEditedBitmap2 = resize2.copy(Bitmap.Config.ARGB_8888, true);
        bitmapMaster = Bitmap.createBitmap(lastEditedBitmap.getWidth(), lastEditedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap backgroundBitmap = Bitmap.createBitmap(lastEditedBitmap2.getWidth(), lastEditedBitmap2.getHeight(), Bitmap.Config.ARGB_8888);
        canvasMaster = new Canvas(bitmapMaster);
        Canvas c2 = new Canvas(backgroundBitmap);
        canvasMaster.drawBitmap(lastEditedBitmap, 0, 0, null);
        c2.drawBitmap(lastEditedBitmap2, 0, 0, null);
        touchImageView.setImageBitmap(bitmapMaster);
        ivDraw.setImageBitmap(backgroundBitmap);
        resetPathArrays();
        touchImageView.setPan(false);
        brushImageView.invalidate();
    }

    /**
     * Moves the last stroke onto the redo stacks and redraws. When only one stroke was left, undo
     * is disabled because the list is now empty.
     */
    public void undo() {

        int i = paths.size();
        if (i == 0)
            return;
        if (i == 1) {
            ivUndo.setEnabled(false);
        }
        redoPaths.add(paths.remove(i - 1));
        redoBrushSizes.add(brushSizes.remove(i - 1));
        if (!ivRedo.isEnabled()) {
            ivRedo.setEnabled(true);
        }
        UpdateCanvas();
    }

    /**
     * Moves the most recently undone stroke back onto the undo list and redraws. It disables redo
     * when it takes the last entry.
     */
    public void redo() {

        int i = redoPaths.size();
        if (i == 0)
            return;
        if (i == 1) {
            ivRedo.setEnabled(false);
        }
        paths.add(redoPaths.remove(i - 1));
        brushSizes.add(redoBrushSizes.remove(i - 1));
        if (!ivUndo.isEnabled()) {
            ivUndo.setEnabled(true);
        }
        UpdateCanvas();
    }

    /**
     * Renders the frame and everything visible in it, which is both stacked images, into a new
     * bitmap of the frame's size. The frame must be laid out, since createBitmap rejects a width
     * or height of 0.
     */
    private Bitmap getMainFrameBitmap(FrameLayout LLframe) {
        Bitmap bitmap = Bitmap.createBitmap(
                LLframe.getWidth(), LLframe.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        LLframe.draw(canvas);
        return bitmap;
    }

    /**
     * Opens the cropper with a fixed aspect ratio. Its result comes back to onActivityResult with
     * code 203.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setFixAspectRatio(true)
                .start(this);
    }

    /**
     * Writes the bitmap as a PNG named after the current time to the second, then asks the media
     * scanner to index it. The finally block shows the brush indicator again whether or not saving
     * worked.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void storePhotoOnDisk(Bitmap bitmap) {

        String url2;
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath()
                + "/DSLRCamera2");
        dir.mkdirs();


        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                + ".png";

        file = new File(dir, fileName);
        file.renameTo(file);
        String[] tempFile = {file.getPath()};

        // The same path as file, written as a file URI for the scan broadcast.
        url2 = "file://" + sdCard.getAbsolutePath() + "/DSLRCamera2/" + fileName;

        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();

            fos.close();
            MediaScannerConnection.scanFile(this, tempFile, null, null);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(url2))));

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PictureDemo", "Exception in photoCallback", e);
            Toast.makeText(this, "Image Not Saved!", Toast.LENGTH_LONG).show();
        } finally {
            brushImageView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Scales the image so its longer side fits the matching display side. Portrait uses the
     * display height, everything else uses the display width. For example, 3000x4000 on a
     * 1080x1920 screen becomes 1440x1920. Multiplying before dividing keeps the integer result
     * accurate.
     */
    private Bitmap compressBitmap(Bitmap realImage) {

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // Fit the image to the screen, keeping its aspect ratio
        if (realImage.getHeight() > realImage.getWidth()) {
            width = realImage.getWidth() * height / realImage.getHeight();
        } else {
            height = realImage.getHeight() * width / realImage.getWidth();
        }
        realImage = Bitmap.createScaledBitmap(realImage, width, height, false);
        return realImage;

    }

    /**
     * Turns single-finger gestures into erase strokes and multi-finger gestures into pan or zoom.
     * It always consumes the event.
     */
    private class OnTouchListner implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x, y;
            int actionID = event.getActionMasked();

            // A second finger early in a stroke (fewer than 20 moves) discards the partial stroke.
            // UpdateCanvas redraws the stored strokes and drawingPath is reset. Pan/zoom input is
            // only passed on in pan mode (editMode == 3).
            if (event.getPointerCount() != 1 && !isMultipleTouchErasing) {
                if (initialDrawingCount > 0) {
                    UpdateCanvas();
                    drawingPath.reset();
                    initialDrawingCount = 0;
                }
                if (editMode == 3) {
                    touchImageView.onTouchEvent(event);
                    MODE = 2;

                }

            } else {


                // The down event is also passed to the drawing view so its own gesture tracking
                // starts from this point.
                if (actionID == MotionEvent.ACTION_DOWN) {
                    isTouchOnBitmap = false;
                    touchImageView.onTouchEvent(event);

                    MODE = 1;
                    initialDrawingCount = 0;
                    isMultipleTouchErasing = false;
                    x = event.getX();
                    y = event.getY();
                    moveTopoint(x, y);
                    updateBrush(x, y);

                } else if (actionID == MotionEvent.ACTION_MOVE) {
                    // Moves count only while a stroke is active. After a multi-finger pan MODE is
                    // 2, so further moves are ignored until the next down.
                    if (MODE == 1) {
                        currentx = event.getX();
                        currenty = event.getY();
                        updateBrush(currentx, currenty);
                        lineTopoint(bitmapMaster, currentx, currenty);
                        drawOnTouchMove();
                    }
                } else if (actionID == MotionEvent.ACTION_UP || actionID == MotionEvent.ACTION_POINTER_UP) {
                    // A stroke that never touched the bitmap is not added to the undo list.
                    if (MODE == 1 && isTouchOnBitmap) {
                        addDrawingPathToArrayList();
                    }
                    isMultipleTouchErasing = false;
                    initialDrawingCount = 0;
                    MODE = 0;
                }
            }
            // Lifting either finger ends the gesture.
            if (actionID == MotionEvent.ACTION_UP || actionID == MotionEvent.ACTION_POINTER_UP) {
                MODE = 0;
            }
            return true;
        }
    }

    /**
     * The new offset applies to points mapped after this change, and the indicator moves with it.
     */
    private class OnOffsetSeekbarChangeListner implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            offset = i;
            updateBrushOffset();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * The width applies from the next stroke on, because moveTopoint reads brushSize when a stroke
     * starts.
     */
    private class OnWidthSeekbarChangeListner implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            brushSize = i + 20;
            updateBrushWidth();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }


        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Dragging only records the value. The re-blur runs only if the dialog opened on release is
     * confirmed, and Cancel restores the value saved when the drag began.
     */
    private class OnBlurSeekbarChangeListner implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            progresss = i;

            Log.e("progress", i + "");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            oldprogresss = blurSeekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            DiFlag = 3;
            alertDialog.show();
        }
    }





}
