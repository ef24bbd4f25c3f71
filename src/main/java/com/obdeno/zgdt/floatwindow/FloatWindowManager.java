/*
 * Keeps a single floating window on screen and writes a question and its answer into it. show()
 * inflates the layout and builds the window through the FloatWindow library, but only when
 * isShown() reports none. showQuestionAndAnswer() then fetches that window with FloatWindow.get()
 * and sets its two TextViews. So show() has to run first, or the null checks there throw.
 */
package com.obdeno.zgdt.floatwindow;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.obdeno.zgdt.App;
import com.obdeno.zgdt.R;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;

public final class FloatWindowManager {
    public static final FloatWindowManager INSTANCE = new FloatWindowManager();
    /**
     * Only show() sets this. FloatWindow.destroy() drops the window, which show() then builds again.
     */
    private static boolean shown;

    private FloatWindowManager() {
    }

    public final boolean isShown() {
        // Both parts must hold: if the library's window is gone, this returns false even while the
        // flag is still true, so show() builds a new one.
        return shown && FloatWindow.get() != null;
    }

    @SuppressLint({"InflateParams"})
    public final void show() {
        if (!isShown()) {
            View view = LayoutInflater.from(App.Companion.getInstance()).inflate(R.layout.window_float, null, false);
            // Builds the floating window from the inflated layout, with its size, position and bounce animation.
            FloatWindow.with(App.Companion.getInstance()).setView(view).setWidth(0, 0.694f).setHeight(0, 0.2f).setX(0, 0.8f).setY(1, 0.3f).setMoveType(3).setMoveStyle(500, new BounceInterpolator()).setDesktopShow(true).build();
            // Set after building, so later show() calls do nothing while the window stands.
            shown = true;
        }
    }

    /**
     * Each lookup is checked by Intrinsics, so a missing window, or a layout without tv_question
     * or tv_answer, throws instead of silently doing nothing.
     */
    public final void showQuestionAndAnswer(String title, String content) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(content, "content");
        IFloatWindow questionWindow = FloatWindow.get();
        Intrinsics.checkNotNullExpressionValue(questionWindow, "FloatWindow.get()");
        View questionView = questionWindow.getView().findViewById(R.id.tv_question);
        Intrinsics.checkNotNullExpressionValue(questionView, "FloatWindow.get().view.f…xtView>(R.id.tv_question)");
        ((TextView) questionView).setText(title);
        IFloatWindow answerWindow = FloatWindow.get();
        Intrinsics.checkNotNullExpressionValue(answerWindow, "FloatWindow.get()");
        View answerView = answerWindow.getView().findViewById(R.id.tv_answer);
        Intrinsics.checkNotNullExpressionValue(answerView, "FloatWindow.get().view.f…TextView>(R.id.tv_answer)");
        ((TextView) answerView).setText(content);
    }
}
