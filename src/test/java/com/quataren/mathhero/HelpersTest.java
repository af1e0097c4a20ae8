/*
 * Checks the static helpers in Typefaces (font cache, tint, view teardown, icon copy,
 * orientation), ArcView's touch ring, CircleView2's sweep and spinner stop, and TrainerFragment's
 * sampled decode. NATIVE graphics mode makes drawing into a Bitmap produce real pixels, which the
 * ArcView test reads. A new activity is built for each test.
 */
package com.quataren.mathhero;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The helpers offered to callers (Typefaces, ArcView), and CircleView2's ring. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void typefacesAreCachedAndMissingOnesAreNull() {
        // The same path returns the same Typeface object, so it comes from a cache; a missing
        // asset returns null rather than throwing.
        assertNotNull(Typefaces.get(activity, "fonts/Arial.mp3"));
        assertSame(Typefaces.get(activity, "fonts/Arial.mp3"), Typefaces.get(activity, "fonts/Arial.mp3"));
        assertNull(Typefaces.get(activity, "fonts/Missing.mp3"));
    }

    @Test
    public void tintIsSetAndAPressTintsTheImageThroughItsParent() {
        FrameLayout parent = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        parent.addView(image);
        Typefaces.setTint(activity, image, R.drawable.star, R.color.button_color_easy, R.color.easy_color, R.color.easy_color3, true);
        assertNotNull(image.getDrawable());
        ColorFilter normal = image.getColorFilter();
        assertNotNull(normal);
        // A down event at (1,1) dispatched to the parent swaps the image's color filter for a
        // different one.
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNotSame(normal, image.getColorFilter());
    }

    @Test
    public void unbindDrawablesEmptiesEveryGroup() {
        LinearLayout root = new LinearLayout(activity);
        LinearLayout inner = new LinearLayout(activity);
        inner.addView(new View(activity));
        root.addView(inner);
        // Nested groups are emptied too, not just the root.
        Typefaces.unbindDrawables(root);
        assertEquals(0, root.getChildCount());
        assertEquals(0, inner.getChildCount());
    }

    @Test
    public void iconFileIsCopiedOnlyWhenStorageIsMounted() throws Exception {
        // Without mounted external storage no file is copied and null comes back.
        assertNull(Typefaces.getIconFile(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The copy goes into the external files dir with /files removed, named logo.png.
        File copy = new File(activity.getExternalFilesDir(null).getPath().replace("/files", ""), "logo.png");
        copy.getParentFile().mkdirs();
        // Writes a one-byte stale file first, so matching the asset's length shows the copy
        // overwrote it.
        try (FileOutputStream stale = new FileOutputStream(copy)) {
            stale.write(1);
        }
        Uri uri = Typefaces.getIconFile(activity);
        assertEquals(Uri.fromFile(copy), uri);
        assertEquals(activity.getAssets().openFd("ic_launcher.png").getLength(), copy.length());
    }

    @Test
    public void landscapeFollowsTheConfiguration() {
        // A null context returns false rather than throwing.
        assertFalse(Typefaces.isLandscape(null));
        assertFalse(Typefaces.isLandscape(activity));
        // The qualifier change reaches the application's resources, so the check reads them from
        // there.
        RuntimeEnvironment.setQualifiers("+land");
        assertTrue(Typefaces.isLandscape(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void arcViewDrawsItsRingOnlyWhileTouched() {
        ArcView arc = new ArcView(activity, null);
        arc.layout(0, 0, 200, 200);
        // The pixel at (190,100) lies near the right edge of the 200 by 200 view. It is
        // transparent before a touch, white while held down, and transparent again after the up
        // event.
        assertEquals(0, Color.alpha(drawn(arc).getPixel(190, 100)));
        arc.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(Color.WHITE, drawn(arc).getPixel(190, 100));
        arc.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(0, Color.alpha(drawn(arc).getPixel(190, 100)));
    }

    /**
     * Renders the view at its laid-out size into a fresh ARGB bitmap so single pixels can be read.
     */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void circleView2DrawsAFullRingForEqualAngles() {
        CircleView2 circle = new CircleView2(activity);
        circle.init(100, 100, 8, 3, R.color.easy_color, 270f, 270f);
        // Equal start and end of 270 give a sweep of 630, which is 270 plus a full 360; an end of
        // 90 gives a sweep of 90.
        assertEquals(630f, circle.getSweepAngle(), 0f);
        circle.init(100, 100, 8, 3, R.color.easy_color, 270f, 90f);
        assertEquals(90f, circle.getSweepAngle(), 0f);
    }

    @Test
    public void clearingTheSpinnerStopsItsPhases() {
        CircleView2 spinner = new CircleView2(activity);
        spinner.init(100, 100, 8, 3, R.color.easy_color, 270f, 90f);
        spinner.animateSpinner(270f, 400);
        spinner.clearArc();
        // After clearArc the main animator is no longer started, and the shrink phase is either
        // absent or stopped.
        assertFalse(spinner.anim.isStarted());
        assertTrue(spinner.shrinkAnim == null || !spinner.shrinkAnim.isStarted());
    }

    @Test
    public void sampledDecodeReturnsTheImage() {
        // Decoding the star for an 8 by 8 request still yields a bitmap.
        Bitmap star = new TrainerFragment().decodeSampledBitmapFromResource(activity.getResources(), R.drawable.star, 8, 8);
        assertNotNull(star);
    }
}
