/*
 * buildUrl joins api_base and path with no separator added, and reads api_base through
 * App.instance, so it needs App.onCreate to have run.
 */
package com.obdeno.zgdt.d

import com.obdeno.zgdt.App
import com.obdeno.zgdt.R

/** The server's address (the api_base setting) and the values that sign-in and signed requests use. */
object AppConfig {
    fun buildUrl(path: String) = App.instance.getString(R.string.api_base) + path

    fun getWxScope() = "snsapi_userinfo"

    fun getWxStateKey() = "zgdt_login"

    fun getSecretKey() = "zgdt-local-secret"

    fun getApiVersion() = "v1"

    fun getAppId() = "wx_zgdt_local"
}
