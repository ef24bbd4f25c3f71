package com.yhao.floatwindow;

import android.view.View;
import android.view.WindowManager;

/** Stand-in for the FloatWindow library's window: show adds the view as an overlay and makes it visible. */
public class IFloatWindow {
    private final View view;
    private final WindowManager.LayoutParams params;
    private final WindowManager windowManager;

    IFloatWindow(View view, WindowManager.LayoutParams params, WindowManager windowManager) {
        this.view = view;
        this.params = params;
        this.windowManager = windowManager;
    }

    public void show() {
        if (view.getParent() == null) windowManager.addView(view, params);
        view.setVisibility(View.VISIBLE);
    }

    public View getView() {
        return view;
    }

    void remove() {
        if (view.getParent() != null) windowManager.removeView(view);
    }
}
