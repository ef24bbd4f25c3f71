// Stand-in for the view property that the Kotlin Android Extensions plugin (Gradle only) makes from activity_login.xml.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.TextView
import com.obdeno.zgdt.R

/**
 * This looks the view up on every access, unlike the plugin, which caches it.
 */
val Activity.tv_login: TextView get() = findViewById(R.id.tv_login)
