/*
 * Static display helpers. They convert dp to pixels, hit-test a view, read status-bar and
 * action-bar heights and screen size, and paint a blurred copy of a bitmap into an ImageView. The
 * non-legacy variants take their resources and window manager from the HSingApplication singleton,
 * so they need no Context but depend on that instance existing.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

import java.lang.reflect.Field;

public class DensityUtils {

    @Deprecated
    public static int dpToPxLegacy(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel; for example,
        // 10dp at density 1.5 gives 15 + 0.5, which truncates to 15.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * This does the same rounding as the legacy version, but reads density from the application
     * instance instead of a caller-supplied Context.
     */
    public static int dpToPx(float dp) {
        final float scale = HSingApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Coordinates must be window coordinates, and the bounds are strict. For a view at (100,200)
     * with width 50, x=100 and x=150 both return false, while x=101 returns true.
     */
    public static boolean isPointInView(View v, int x, int y) {
        int[] arr = new int[2];
        v.getLocationInWindow(arr);
        if (x > arr[0] && x < arr[0] + v.getWidth()
                && y > arr[1] && y < arr[1] + v.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the platform's internal status_bar_height dimension through reflection. Any failure
     * along the way is logged and leaves the result at 0.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    public static int getActionBarSize(Context context) {
        final TypedValue tv = new TypedValue();
        // Returns 0 when the current theme does not define actionBarSize.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getActionBarHeight(Context context) {
        // Unlike getActionBarSize, this reads the app's own dimension and ignores the theme.
        return context.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
    }

    public static void setBlurredImage(Bitmap bkg, ImageView view) {

        // The view is downscaled by 8 before blurring, so a 400x240 view is blurred as a 50x30
        // bitmap. That is cheap, and the ImageView scales it back up.
        final float scaleFactor = 8f;
        final float radius = 2;

        Bitmap overlay = Bitmap.createBitmap(
                (int) (view.getMeasuredWidth() / scaleFactor),
                (int) (view.getMeasuredHeight() / scaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Translating by the view's scaled left/top offset, then scaling by 1/8, places the part
        // of bkg that lies under the view at the overlay's origin.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        // A recycled background changes nothing; the view keeps its previous image.
        if (!bkg.isRecycled()) {
            canvas.drawBitmap(bkg, 0, 0, paint);
            try {
                overlay = StackBlur.stackBlur(overlay, (int) radius, true);

                view.setImageBitmap(overlay);
            } catch (Exception e) {
                e.printStackTrace();
                // If the blur throws, the unblurred full-size background is shown instead.
                view.setImageBitmap(bkg);
            }

        }
    }

    @Deprecated
    public static int getScreenWidthLegacy(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        Display display = wm.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int width = display.getWidth();
        return width;
    }

    public static int getScreenWidth() {
        // Uses the deprecated Display.getWidth, which reports the display width in pixels.
        WindowManager wm = (WindowManager) HSingApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        Display display = wm.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int width = display.getWidth();
        return width;
    }

    @Deprecated
    public static int getScreenHeightLegacy(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        Display display = wm.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int height = display.getHeight();
        return height;
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) HSingApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        Display display = wm.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int width = display.getHeight();
        return width;
    }
}
