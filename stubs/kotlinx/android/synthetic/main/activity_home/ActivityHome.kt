// Stand-in for the view properties that the Kotlin Android Extensions plugin (Gradle only) makes from activity_home.xml.
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.obdeno.zgdt.R
import com.obdeno.zgdt.view.MyRecyclerView
import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * Each of these calls findViewById again on every access; the plugin caches the views it finds for
 * each activity.
 */
val Activity.ptrFrame: PtrFrameLayout get() = findViewById(R.id.ptrFrame)
val Activity.rv_data: MyRecyclerView get() = findViewById(R.id.rv_data)
val Activity.tv_count: TextView get() = findViewById(R.id.tv_count)
val Activity.ll_remain: View get() = findViewById(R.id.ll_remain)
val Activity.tv_remain: TextView get() = findViewById(R.id.tv_remain)
val Activity.tv_vip: TextView get() = findViewById(R.id.tv_vip)
