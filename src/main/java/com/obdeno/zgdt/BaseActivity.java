/*
 * Gives activities a by-id view lookup that here simply calls findViewById each time.
 */
package com.obdeno.zgdt;

import android.app.Activity;
import android.view.View;

/**
 * The app's activities. Subclasses may cache the views that _$_findCachedViewById looks up.
 */
public class BaseActivity extends Activity {
    public View _$_findCachedViewById(int id) {
        return findViewById(id);
    }
}
