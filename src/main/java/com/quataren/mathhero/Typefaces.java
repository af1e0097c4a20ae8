/*
 * Static UI helpers for the fragments. They provide a synchronized cache that loads each asset
 * font once, an orientation check, and recursive teardown of a view tree. A further helper copies
 * the launcher icon to app-specific external storage and returns its Uri. Two setTint overloads
 * color an ImageView: on Lollipop and later they use color filters, with optional press feedback
 * driven by touch listeners on the image and its parent, while older versions tint a mutated copy
 * of the drawable through DrawableCompat.
 */
package com.quataren.mathhero;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Helpers for cached typefaces, drawable tinting and view cleanup.
 */
public class Typefaces {
  /** Log tag. */
  private static final String TAG = "Typefaces";
  /** Type cache map with assetName, typeface */
  private static final Hashtable<String, Typeface> cache = new Hashtable<>();

  /**
   * Returns a {@link Typeface} for the given asset name.
   *
   * @param assetName Asset name
   * @return Typeface
   */
  public static Typeface get(Context context, String assetName) {
    // Locking the cache makes the check and the insert one step, so concurrent callers create each
    // typeface at most once.
    synchronized (cache) {
      // A failed load is not cached, so the next call for the same name tries again.
      if (!cache.containsKey(assetName)) {
        try {
          Typeface t = Typeface.createFromAsset(context.getAssets(), assetName);
          cache.put(assetName, t);
        } catch (Exception e) {
          Log.i(TAG, "Could not get typeface '" + assetName + "' because " + e.getMessage());
          return null;
        }
      }

      return cache.get(assetName);
    }
  }

  public static boolean isLandscape(Context context) {
    // A null context counts as not landscape, as does any orientation other than landscape.
    if (context == null)
      return false;
    int orientation = context.getResources().getConfiguration().orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
      return true;
    return false;
  }

  public static void unbindDrawables(View view) {
    if (view == null) return;
    try {
      if (view.getBackground() != null) {
        // Clearing the callback stops the background drawable from referring back to its view.
        view.getBackground().setCallback(null);
      }
      // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException;
      // children are unbound before removal because afterwards the loop would find none.
      if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
          unbindDrawables(((ViewGroup) view).getChildAt(i));
        }

        ((ViewGroup) view).removeAllViews();
      }
    } catch (Exception e) {
    }

  }

  public static Uri getIconFile(Context context) {
    AssetManager am = context.getAssets();
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      try {
        String rpath = Environment.getExternalStorageDirectory()
                + "/Android/data/" + context.getPackageName();
        // On API 8 and later the base is the app's external files dir with "/files" removed, so
        // .../Android/data/pkg/files becomes .../Android/data/pkg; replace removes every
        // occurrence.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          rpath = context.getExternalFilesDir(null).getPath().replace("/files", "");
        AssetFileDescriptor fd = am.openFd("ic_launcher.png");
        // The asset's length is the freshness check: an existing logo.png of a different size is
        // deleted and copied again, and one of equal size is reused.
        long size = fd.getLength();
        fd.close();
        File f = new File(rpath + "/logo.png");
        if (f.exists() && f.length() != size)
          f.delete();
        if (!f.exists()) {
          f.getParentFile().mkdir();
          try (InputStream fileIn = am.open("ic_launcher.png");
               OutputStream fileOut = new FileOutputStream(f)) {
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read signals end of stream with -1.
            while ((len = fileIn.read(buffer)) != -1) {
              fileOut.write(buffer, 0, len);
            }
            fileOut.flush();
          } catch (Exception ecp) {
            ecp.printStackTrace();
            return null;
          }
        }
        return Uri.fromFile(f);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Also null when external storage is not mounted or any step throws.
    return null;
  }

  /**
   * The image view must already have a parent, because the click branch casts it and installs a
   * listener on it.
   */
  public static void setTint(final Context context, final ImageView imageView, Drawable drawable, int color_list, final int normal_color, final int click_color, final boolean click) {
    // On Lollipop and later, tinting is a color filter on the view, and color_list is used only on
    // older versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      imageView.setImageDrawable(drawable);
      if (click) {
        // SRC_IN keeps the drawable's shape and paints it solid in the given color.
        imageView.setColorFilter(context.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
        imageView.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            // Any action other than up or cancel, such as down or move, shows click_color;
            // returning false leaves the event for other handlers.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
              ((ImageView) v).clearColorFilter();
              ((ImageView) v).setColorFilter(context.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
            } else {
              ((ImageView) v).clearColorFilter();
              ((ImageView) v).setColorFilter(context.getResources().getColor(click_color), PorterDuff.Mode.SRC_IN);
            }
            return false;
          }
        });
        ((View) imageView.getParent()).setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            // Touches on the parent are forwarded, so pressing anywhere in it also recolors the
            // image.
            imageView.dispatchTouchEvent(event);
            return false;
          }
        });
      } else {
        imageView.clearColorFilter();
        // The one-argument setColorFilter uses SRC_ATOP mode.
        imageView.setColorFilter(context.getResources().getColor(normal_color));
      }
    } else {
      try {
        // The constant-state copy is mutated so the tint does not spread to other users of the
        // same drawable.
        Drawable tmp = drawable.getConstantState().newDrawable().mutate();
        Drawable target = DrawableCompat.wrap(tmp);
        if (click)
          DrawableCompat.setTintList(target, context.getResources().getColorStateList(color_list));
        else
          DrawableCompat.setTint(target, context.getResources().getColor(normal_color));
        imageView.setImageDrawable(target);
      } catch (Exception ecp) {
        // If copying or tinting throws, the untinted drawable is shown.
        imageView.setImageDrawable(drawable);
      }
    }
  }

  /**
   * Works like the Drawable overload but loads image_res itself, giving the view a mutated copy on
   * Lollipop and later; MainFragment uses this form with click false.
   */
  public static void setTint(final Context context, final ImageView imageView, int image_res, int color_list, final int normal_color, final int click_color, final boolean click) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      imageView.setImageDrawable(ContextCompat.getDrawable(context, image_res).getConstantState().newDrawable().mutate());
      imageView.clearColorFilter();
      if (click) {
        imageView.setColorFilter(context.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
        imageView.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
              ((ImageView) v).clearColorFilter();
              ((ImageView) v).setColorFilter(context.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
            } else {
              ((ImageView) v).clearColorFilter();
              ((ImageView) v).setColorFilter(context.getResources().getColor(click_color), PorterDuff.Mode.SRC_IN);
            }
            return false;
          }
        });
        ((View) imageView.getParent()).setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            imageView.dispatchTouchEvent(event);
            return false;
          }
        });
      } else {
        imageView.setColorFilter(context.getResources().getColor(normal_color));
      }
    } else {
      Drawable tmp = null;
      try {
        // If ContextCompat throws, AppCompatDrawableManager loads the resource instead.
        tmp = ContextCompat.getDrawable(context, image_res);
      } catch (Exception e) {
        tmp = AppCompatDrawableManager.get().getDrawable(context, image_res);
      }
      try {
        tmp = tmp.getConstantState().newDrawable().mutate();
        Drawable target = DrawableCompat.wrap(tmp);
        if (click)
          DrawableCompat.setTintList(target, context.getResources().getColorStateList(color_list));
        else
          DrawableCompat.setTint(target, context.getResources().getColor(normal_color));
        imageView.setImageDrawable(target);
      } catch (Exception ecp) {
        // If copying or tinting fails, the plain resource is shown untinted.
        imageView.setImageResource(image_res);
      }
    }
  }
}
