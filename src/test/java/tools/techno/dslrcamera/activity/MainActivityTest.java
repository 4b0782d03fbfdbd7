/*
 * Drives MainActivity as a user would: it builds MotionEvents and sends them to the foreground
 * TouchImageView, clicks views, answers dialogs and slides seek bars. It then reads private state
 * such as paths, redoPaths, brushSizes and canvasMaster by reflection. Each test gets a fresh
 * activity from start, but static fields such as ivDraw, bm and file belong to the class and are
 * shared. Strokes are checked through ShadowPath points and the canvas's recorded paints rather
 * than through pixels.
 */
package tools.techno.dslrcamera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import tools.techno.dslrcamera.R;
import tools.techno.dslrcamera.other.FastBlur;
import tools.techno.dslrcamera.view.BrushImageView;
import tools.techno.dslrcamera.view.TouchImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing the picture, through MainActivity as Robolectric starts it. Canvas drawing paints nothing
 * in Robolectric's default graphics mode, so strokes are checked as the canvas recorded them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private TouchImageView foreground;
    private BrushImageView brush;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume. Idling then runs anything it
        // posted, so the views and fields below are settled.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        foreground = (TouchImageView) activity.findViewById(R.id.drawingImageView);
        brush = (BrushImageView) activity.findViewById(R.id.brushContainingView);
    }

    @Test
    public void startShowsTheSharpPictureUnderACopyBlurredAt20() {
        Bitmap car = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.car)).getBitmap();
        assertTrue(activity.backgroundLayer.sameAs(car));
        // doBlur with false returns a new bitmap, so the layers are compared by content with
        // sameAs and not by identity.
        assertTrue(((Bitmap) field("foregroundLayer")).sameAs(FastBlur.doBlur(car, 20, false)));
        Bitmap front = shown(foreground);
        Bitmap back = shown(MainActivity.ivDraw);
        assertEquals(320, front.getWidth());
        assertEquals(213, front.getHeight());
        assertEquals(front.getWidth(), back.getWidth());
        assertEquals(front.getHeight(), back.getHeight());
        assertEquals(foreground.getImageMatrix(), MainActivity.ivDraw.getImageMatrix());
        assertModes(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
        assertEquals(160, brush.centerx, 0);
        assertEquals(235, brush.centery, 0);
    }

    @Test
    public void aStrokeErasesAlongItsPath() {
        // stroke sends a down, moves at x 120, 140, 160, 180 and 200, then an up, so point 5 of
        // the path is the last move.
        stroke(100, 100, 200, 100);
        List<Path> paths = field("paths");
        assertEquals(1, paths.size());
        ShadowLegacyCanvas canvas = Shadow.extract(field("canvasMaster"));
        Paint paint = canvas.getDrawnPathPaint(canvas.getPathPaintHistoryCount() - 1);
        // A transparent colour drawn with SRC blending replaces the foreground's pixels with
        // transparency rather than blending onto them, which is what makes the stroke erase.
        assertEquals(Color.TRANSPARENT, paint.getColor());
        assertEquals(BlendMode.SRC, paint.getBlendMode());
        assertEquals(50, paint.getStrokeWidth(), 0);
        assertPoint(100, 100, points(paths.get(0)).get(0));
        assertPoint(200, 100, points(paths.get(0)).get(5));
        assertTrue(enabled(R.id.iv_undo));
    }

    @Test
    public void onlyStrokesThatReachTheBitmapAreKept() {
        // The shown picture is 213 pixels tall, so a stroke along y 300 is expected to leave
        // nothing to undo. The second stroke runs from y 300 up to 100 and so crosses the picture.
        stroke(100, 300, 200, 300);
        assertFalse(enabled(R.id.iv_undo));
        stroke(100, 300, 100, 100);
        assertTrue(enabled(R.id.iv_undo));
    }

    @Test
    public void aSecondFingerEarlyInAStrokeCancelsIt() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 120, 100);
        // The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so this is pointer 1 going down
        // while pointer 0 stays at (120, 100).
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 120, 100, 200, 150);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 120, 100, 200, 150);
        touch(MotionEvent.ACTION_MOVE, 150, 100);
        touch(MotionEvent.ACTION_UP, 150, 100);
        assertFalse(enabled(R.id.iv_undo));
    }

    @Test
    public void widthAndOffsetSetTheBrushAndTheDrawingPoint() {
        ((SeekBar) activity.findViewById(R.id.sb_width)).setProgress(100);
        ((SeekBar) activity.findViewById(R.id.sb_offset)).setProgress(80);
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 422, Bitmap.Config.ARGB_8888));
        brush.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // Offset progress 80 lifts the ring from the finger's y 200 to y 120, and width progress
        // 100 gives radius 60.
        assertEquals(120, drawn.getDrawnCircle(0).centerY, 0);
        assertEquals(60, drawn.getDrawnCircle(0).radius, 0);
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        touch(MotionEvent.ACTION_UP, 150, 150);
        // The path starts at the drawing point (150, 120) and not at the finger. The stored brush
        // size of 120 is twice the ring's radius.
        assertPoint(150, 120, points(this.<List<Path>>field("paths").get(0)).get(0));
        assertEquals(120, this.<List<Integer>>field("brushSizes").get(0).intValue());
    }

    @Test
    public void undoAndRedoMoveWholeStrokes() {
        stroke(50, 50, 100, 50);
        stroke(50, 100, 100, 100);
        List<Path> paths = field("paths");
        Path second = paths.get(1);
        click(R.id.iv_undo);
        assertEquals(1, paths.size());
        assertTrue(enabled(R.id.iv_redo));
        click(R.id.iv_redo);
        // Redo is expected to put back the very Path object that undo removed, and a new stroke
        // after an undo empties the redo list.
        assertSame(second, paths.get(1));
        assertFalse(enabled(R.id.iv_redo));
        click(R.id.iv_undo);
        stroke(50, 150, 100, 150);
        assertFalse(enabled(R.id.iv_redo));
        assertTrue(this.<List<Path>>field("redoPaths").isEmpty());
    }

    @Test
    public void pastFifteenStrokesTheOldestIsBurnedIn() {
        for (int i = 0; i < 16; i++) {
            // Sixteen vertical strokes, the i-th one at x 20 + 10 * i from y 50 to 150.
            stroke(20 + 10 * i, 50, 20 + 10 * i, 150);
        }
        assertEquals(15, this.<List<Path>>field("paths").size());
        ShadowLegacyBitmap picture = Shadow.extract(field("lastEditedBitmap"));
        // ShadowLegacyBitmap describes what was drawn into it. Only the oldest stroke, which
        // starts at (20, 50), is expected to have been drawn into lastEditedBitmap; the second, at
        // (30, 50), must still be in paths.
        assertTrue(picture.getDescription().contains("Point(20.0,50.0,MOVE_TO)"));
        assertFalse(picture.getDescription().contains("Point(30.0,50.0,MOVE_TO)"));
    }

    @Test
    public void panZoomsBothLayersAndStrokesStillFollowTheFinger() {
        click(R.id.ivPan);
        assertModes(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 100, 250, 100);
        touch(MotionEvent.ACTION_UP, 50, 100);
        // The fingers spread from 100 to 200 about midpoint (150, 100), giving scale 2 and x
        // translation 150 - 2 * 150 = -150, and y translation -100.
        assertEquals(2, foreground.getCurrentZoom(), 0.001);
        assertEquals(-150, foreground.getTransForm().x, 0.001);
        assertEquals(foreground.getImageMatrix(), MainActivity.ivDraw.getImageMatrix());
        assertFalse(enabled(R.id.iv_undo));
        stroke(100, 100, 200, 60);
        List<ShadowPath.Point> points = points(this.<List<Path>>field("paths").get(0));
        // Screen points map back through the matrix: (200 + 150) / 2 = 175 and (60 + 100) / 2 =
        // 80. The brush size of 25 is the default width 50 divided by zoom 2.
        assertPoint(175, 80, points.get(points.size() - 1));
        assertEquals(25, this.<List<Integer>>field("brushSizes").get(0).intValue());
    }

    @Test
    public void resetDropsEveryStroke() {
        stroke(100, 100, 200, 100);
        Bitmap before = shown(foreground);
        click(R.id.iv_reset);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(this.<List<Path>>field("paths").isEmpty());
        assertFalse(enabled(R.id.iv_undo));
        // Reset is expected to replace the foreground's bitmap with another object, not just clear
        // strokes on it.
        assertNotSame(before, shown(foreground));
    }

    @Test
    public void blurModeSwapsTheLayersAndClearModeSwapsThemBack() {
        Bitmap sharp = activity.sharpBitmap;
        Bitmap blurred = activity.blurredBitmap;
        click(R.id.ivBlur);
        // Declining the dialog keeps clear mode, the blurred foreground and blur level 20.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertModes(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
        assertSame(blurred, field("foregroundLayer"));
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.blurSeekBar)).getProgress());
        stroke(100, 100, 200, 100);
        click(R.id.ivBlur);
        // Confirming swaps the layers, so the sharp picture is in front and the blurred one
        // behind, and the stroke made just before is dropped.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertModes(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
        assertSame(sharp, field("foregroundLayer"));
        assertSame(blurred, activity.backgroundLayer);
        assertFalse(enabled(R.id.iv_undo));
        click(R.id.ivClear);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertModes(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
        assertSame(blurred, field("foregroundLayer"));
        assertSame(sharp, activity.backgroundLayer);
    }

    @Test
    public void letGoOfTheBlurBarReblursTheBlurredLayer() {
        SeekBar bar = (SeekBar) activity.findViewById(R.id.blurSeekBar);
        // Declining the dialog after a slide is expected to put the bar back to 20 and keep the
        // same blurred bitmap.
        slide(bar, 5);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(20, bar.getProgress());
        assertSame(activity.blurredBitmap, field("foregroundLayer"));
        slide(bar, 5);
        answer(DialogInterface.BUTTON_POSITIVE);
        // In clear mode the new radius reblurs the foreground; in blur mode below, the reblur goes
        // to the background while the sharp picture stays in front.
        assertTrue(((Bitmap) field("foregroundLayer")).sameAs(FastBlur.doBlur(activity.sharpBitmap, 5, false)));
        click(R.id.ivBlur);
        answer(DialogInterface.BUTTON_POSITIVE);
        slide(bar, 8);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertSame(activity.sharpBitmap, field("foregroundLayer"));
        assertTrue(activity.backgroundLayer.sameAs(FastBlur.doBlur(activity.sharpBitmap, 8, false)));
    }

    @Test
    public void aPickedPictureIsCroppedSquareAndBecomesTheNewLayers() throws Exception {
        File car = new File(activity.getCacheDir(), "car.png");
        try (InputStream in = activity.getResources().openRawResource(R.drawable.car)) {
            Files.copy(in, car.toPath());
        }
        stroke(100, 100, 200, 100);
        // The stroke, pan mode and bar value 7 set before the crop result arrives let the test
        // check that a new picture resets all three.
        pick(Uri.fromFile(car), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity crop = cropScreen();
        // The crop screen's result intent carries the path of the cropped file, decoded here to
        // check it is a 320-pixel square.
        Bitmap square = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getData().getPath());
        assertEquals(320, square.getWidth());
        assertEquals(320, square.getHeight());
        assertEquals(0xff87ceeb, square.getPixel(39, 160));
        assertEquals(0xffc62828, square.getPixel(40, 160));
        click(R.id.ivPan);
        ((SeekBar) activity.findViewById(R.id.blurSeekBar)).setProgress(7);
        // receiveResult delivers the crop screen's code and intent to MainActivity's
        // onActivityResult.
        shadowOf(activity).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The new picture is expected to be square and as wide as the display, to be the
        // background itself, and to have a radius-20 copy in front.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), activity.sharpBitmap.getWidth());
        assertEquals(activity.sharpBitmap.getWidth(), activity.sharpBitmap.getHeight());
        assertSame(activity.sharpBitmap, activity.backgroundLayer);
        assertTrue(((Bitmap) field("foregroundLayer")).sameAs(FastBlur.doBlur(activity.sharpBitmap, 20, false)));
        assertEquals(activity.sharpBitmap.getHeight(), shown(foreground).getHeight());
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.blurSeekBar)).getProgress());
        assertModes(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
        assertFalse(enabled(R.id.iv_undo));
    }

    @Test
    public void thePickerWaitsForTheCameraPermission() {
        click(R.id.iv_image);
        // Robolectric grants no permission by default, so tapping iv_image is expected to request
        // only CAMERA, with code 2011.
        assertOnlyAskedFor(Manifest.permission.CAMERA, 2011);
    }

    @Test
    public void croppingWaitsForTheReadPermission() {
        Uri picture = Uri.fromFile(new File(activity.getCacheDir(), "picked.png"));
        pick(picture, Manifest.permission.CAMERA);
        assertOnlyAskedFor(Manifest.permission.READ_EXTERNAL_STORAGE, 201);
        // Granting the read permission is expected to start the crop screen for the very uri that
        // was picked, even though no such file exists.
        activity.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(picture, shadowOf(activity).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void aFailedCropSaysSo() {
        pick(Uri.fromFile(new File(activity.getCacheDir(), "missing.png")),
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity crop = cropScreen();
        // The missing file makes the crop screen answer with code 204 instead of a picture.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(crop).getResultCode());
        Bitmap before = activity.sharpBitmap;
        shadowOf(activity).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The toast is expected to name the java.io exception, and the old picture stays in place.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cropping failed: java.io."));
        assertSame(before, activity.sharpBitmap);
    }

    @Test
    public void doneSavesWhatTheScreenShowsAndClosesOnceConfirmed() {
        click(R.id.iv_done);
        File saved = MainActivity.file;
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DSLRCamera2"), saved.getParentFile());
        // The name must be eight digits, an underscore, six digits and .png.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.png"));
        assertTrue(BitmapFactory.decodeFile(saved.getPath()).sameAs(MainActivity.bm));
        // The saved picture is expected to be as tall as the image container and equal to bm, and
        // the brush ring must be shown again afterwards.
        assertEquals(activity.findViewById(R.id.rl_image_view_container).getHeight(), MainActivity.bm.getHeight());
        assertEquals(View.VISIBLE, brush.getVisibility());
        ShadowActivity.IntentForResult save = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1020, save.requestCode);
        SaveActivity screen = Robolectric.buildActivity(SaveActivity.class, save.intent).setup().get();
        assertSame(MainActivity.bm, shown((ImageView) screen.findViewById(R.id.iv_saved)));
        screen.findViewById(R.id.bt_ok).performClick();
        assertTrue(screen.isFinishing());
        // Passing SaveActivity's RESULT_OK back for request 1020 is expected to finish
        // MainActivity with RESULT_OK as well.
        shadowOf(activity).receiveResult(save.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The permission was requested, and nothing else was started. */
    private void assertOnlyAskedFor(String permission, int requestCode) {
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records a permission request as an activity started for result with the
        // request's code. The next call must find nothing, so no picker or crop screen was
        // started.
        assertEquals(requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Taps iv_image with the given permissions and answers the picker with the picture. */
    private void pick(Uri picture, String... granted) {
        // Permissions not listed here stay denied.
        shadowOf(activity.getApplication()).grantPermissions(granted);
        click(R.id.iv_image);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Runs the crop screen that MainActivity started, with a fixed aspect ratio. */
    private Activity cropScreen() {
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // Running setup makes CropImageActivity do its work and set its result, which the tests
        // read through its shadow.
        return Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
    }

    private void slide(SeekBar bar, int progress) {
        // setProgress alone calls only onProgressChanged, so the listener's tracking callbacks are
        // called by hand, as a drag would call them.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private void stroke(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 5; i++) {
            // Five evenly spaced moves; for the coordinates used here the float arithmetic is
            // exact, so the tests can compare points with delta 0.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    /** Sends an event with one pointer per (x, y) pair to the foreground, as a finger would. */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // dispatchTouchEvent, not onTouchEvent, so a touch listener set on the view sees the event
        // first. Pointer ids equal their indices, and the times are 0.
        foreground.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs work that the dialog button posted, before the test checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    private void assertModes(int clear, int blur, int pan) {
        assertEquals(clear, activity.LLClear.getVisibility());
        assertEquals(blur, activity.LLBlur.getVisibility());
        assertEquals(pan, activity.LLpan.getVisibility());
    }

    private static Bitmap shown(ImageView view) {
        // Throws ClassCastException if the view's drawable is not a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static List<ShadowPath.Point> points(Path path) {
        return ((ShadowPath) Shadow.extract(path)).getPoints();
    }

    private static void assertPoint(float x, float y, ShadowPath.Point point) {
        assertEquals(x, point.getX(), 0);
        assertEquals(y, point.getY(), 0);
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) {
        try {
            // getDeclaredField looks only at MainActivity itself, not its superclasses. A missing
            // field becomes an AssertionError, so the test fails with the cause attached.
            Field field = MainActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
