/*
 * Starts Fresco with buffer memory chunks and creates the WeChat API, registered under AppConfig's
 * app id, once per process.
 */
package com.obdeno.zgdt

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.obdeno.zgdt.d.AppConfig
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class App : Application() {
    lateinit var wxApi: IWXAPI

    override fun onCreate() {
        super.onCreate()
        // Set before anything else, so AppConfig and UserSession, which read instance, work from
        // here on.
        instance = this
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build())
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.getAppId(), true)
        wxApi.registerApp(AppConfig.getAppId())
    }

    companion object {
        lateinit var instance: App
    }
}
