package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the FloatWindow library (not served by Maven Central): one overlay window with the
 * builder's view, size and place; sizes and places are ratios of the screen's width (0) or height (1).
 * It does not move, so the move type, move style and desktop flag are taken and unused.
 */
public class FloatWindow {
    private static IFloatWindow window;

    public static B with(Context context) {
        return new B(context);
    }

    public static IFloatWindow get() {
        return window;
    }

    public static void destroy() {
        if (window != null) window.remove();
        window = null;
    }

    public static class B {
        private final Context context;
        private final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        private View view;

        B(Context context) {
            this.context = context;
            params.gravity = Gravity.TOP | Gravity.START;
        }

        private int size(int screenType, float ratio) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return (int) ((screenType == 0 ? metrics.widthPixels : metrics.heightPixels) * ratio);
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setWidth(int screenType, float ratio) {
            params.width = size(screenType, ratio);
            return this;
        }

        public B setHeight(int screenType, float ratio) {
            params.height = size(screenType, ratio);
            return this;
        }

        public B setX(int screenType, float ratio) {
            params.x = size(screenType, ratio);
            return this;
        }

        public B setY(int screenType, float ratio) {
            params.y = size(screenType, ratio);
            return this;
        }

        public B setMoveType(int moveType) {
            return this;
        }

        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            return this;
        }

        public B setDesktopShow(boolean show) {
            return this;
        }

        public void build() {
            // Each build replaces the single static window and leaves any overlay the earlier one
            // added in place. A missing view is accepted as is. The library throws on a second
            // build for a tag already in use, and on a build with no view set.
            window = new IFloatWindow(view, params, (WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        }
    }
}
