/*
 * Prepares SoLoader and the server, then runs App's own start-up.
 */
package com.obdeno.zgdt

import com.facebook.soloader.SoLoader
import server.Server
import java.net.URI

/** The host's part under Robolectric: SoLoader in test mode, and the server stand-in at the api_base setting. */
class TestApp : App() {
    override fun onCreate() {
        // Done before super.onCreate, whose Fresco.initialize loads native code through SoLoader.
        SoLoader.setInTestMode()
        Server.start(URI(getString(R.string.api_base)).port)
        super.onCreate()
    }
}
