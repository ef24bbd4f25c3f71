/*
 * Screen that only shows the activity_share layout. Its cached view lookup keeps found views in a
 * map keyed by view id, created on first use; ids with no view are stored as null and searched
 * again on every call.
 */
package com.obdeno.zgdt.ui;

import android.os.Bundle;
import android.view.View;

import com.obdeno.zgdt.BaseActivity;
import com.obdeno.zgdt.R;

import java.util.HashMap;

public final class ShareUI extends BaseActivity {
    private HashMap _$_findViewCache;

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

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_share);
    }
}
