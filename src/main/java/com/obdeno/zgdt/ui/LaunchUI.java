/*
 * Start-up screen that sets up the analytics SDK and sends the user straight on. A stored user id
 * of -1 leads to LoginUI and any other id to HomeUI; the activity then finishes, so Back does not
 * return to it. home() and login() open the same two screens from clicked views.
 */
package com.obdeno.zgdt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.obdeno.zgdt.BaseActivity;
import com.obdeno.zgdt.d.UserSession;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public final class LaunchUI extends BaseActivity {
    private HashMap _$_findViewCache;

    /**
     * The map is created on first use. An id with no view is stored as null, and a null lookup
     * falls through to findViewById, so such ids are searched again on every call.
     */
    @Override
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this._$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    public final void home(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        startActivity(new Intent(this, HomeUI.class));
    }

    public final void login(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        startActivity(new Intent(this, LoginUI.class));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UMConfigure.setLogEnabled(true);
        // Device type 1, no push secret.
        UMConfigure.init(this, 1, null);
        // -1 is taken to mean no signed-in user.
        if (UserSession.INSTANCE.getUser().userid == -1) {
            startActivity(new Intent(this, LoginUI.class));
        } else {
            startActivity(new Intent(this, HomeUI.class));
        }
        finish();
    }
}
