/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent pass the intent to the shared
 * IWXAPI, which calls onResp. Type 2 responses just close the activity. Type 1 responses are
 * handled as SendAuth: errCode 0 posts them on the default EventBus, -2 shows a toast, and the
 * activity closes in every case.
 */
package com.obdeno.zgdt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.TextView;

import com.common.util.toast.ToastUtil;
import com.obdeno.zgdt.App;
import com.obdeno.zgdt.b.AuthResponse;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Read from App.instance when the activity is constructed, so the application object and its
     * wxApi must be set up before WeChat opens this screen.
     */
    private IWXAPI wxApi = App.instance.wxApi;

    private void handleAuthResp(BaseResp baseResp) {
        // Any code other than 0 or -2 shows nothing, but the activity still finishes below.
        if (baseResp.errCode == 0) {
            EventBus.getDefault().post(new AuthResponse((SendAuth.Resp) baseResp));
        } else if (-2 == baseResp.errCode) {
            ToastUtil.show("取消登录");
        }
        new TextView(App.instance).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        finish();
    }

    private void handleShowMessageResp(BaseResp baseResp) {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest intent rather than the one that started
        // the activity.
        setIntent(intent);
        this.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of any other type are neither handled nor finish the activity.
        if (2 == baseResp.getType()) {
            handleShowMessageResp(baseResp);
        } else if (1 == baseResp.getType()) {
            handleAuthResp(baseResp);
        }
    }
}
