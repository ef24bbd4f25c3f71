/*
 * Signs the user in through WeChat: tapping the login button sends an authorization request, and
 * the reply arrives as an AuthResponse on the default EventBus. The reply's code goes to the
 * backend's users/loginapp endpoint. If a valid user comes back, it is stored and the home screen
 * opens.
 */
package com.obdeno.zgdt.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle

import com.alibaba.fastjson.JSON
import com.obdeno.zgdt.App
import com.obdeno.zgdt.BaseActivity
import com.obdeno.zgdt.R
import com.obdeno.zgdt.b.AuthResponse
import com.obdeno.zgdt.bean.Resp
import com.obdeno.zgdt.bean.User
import com.obdeno.zgdt.c.a.JsonResponseCallback
import com.obdeno.zgdt.d.ActivityHelper
import com.obdeno.zgdt.d.AppConfig
import com.obdeno.zgdt.d.LogUtil
import com.obdeno.zgdt.d.UserSession
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zhy.http.okhttp.OkHttpUtils

import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_login.*

class LoginUI : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Without this registration onEvent never receives the WeChat reply; onDestroy undoes it.
        EventBus.getDefault().register(this)
        ActivityHelper.goFullScreen(this)
        (tv_login.background as GradientDrawable).setColor(Color.parseColor("#65C454"))
        tv_login.setOnClickListener { login() }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 登录
     */
    private fun login() {
        val req = SendAuth.Req()
        req.scope = AppConfig.getWxScope()
        // onEvent checks for this same state key before using a reply.
        req.state = AppConfig.getWxStateKey()
        App.instance.wxApi.sendReq(req)
    }

    // EventBus finds this handler by its name onEvent and its AuthResponse parameter, so renaming
    // it stops delivery.
    fun onEvent(event: AuthResponse) {
        // A response that does not carry the state sent in login is not this sign-in's.
        if (event.resp.state != AppConfig.getWxStateKey()) return
        val params = HashMap<String, String>()
        val code: String = event.resp.code
        params["code"] = code
        LogUtil.logError("CODE:${event.resp.code}")
        OkHttpUtils
                .get()
                .url(AppConfig.buildUrl("users/loginapp"))
                .params(params)
                .build()
                .execute(object : JsonResponseCallback() {
                    override fun parseResponse(response: Resp, id: Int) {
                        val user = JSON.parseObject(response.data, User::class.java)
                        // A userid of -1 marks a failed login; nothing else happens and the user
                        // stays on this screen.
                        if (user.userid != -1) {
                            UserSession.upgradeAccountInfo(user)
                            startActivity(Intent(this@LoginUI, HomeUI::class.java))
                            // Finishing after starting HomeUI keeps the login screen off the back
                            // stack.
                            finish()
                        }
                    }
                })
    }
}
