package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * Stand-in for the WeChat SDK (a sign-in and pay service, not rebuilt): its IWXAPI plays WeChat.
 * A sign-in request starts the app's .wxapi.WXEntryActivity with a successful response (a fresh
 * code, the request's state) in the intent's extras, which handleIntent hands to onResp.
 * A pay request answers unpaid (false) unless a test sets paid.
 */
public class WXAPIFactory {
    public static boolean paid;

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Always true, where the SDK returns false when registering fails.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Returns paid with no onResp; the SDK returns whether the request was sent and
                // reports payment through onResp.
                if (!(req instanceof SendAuth.Req)) return paid;
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("type", 1)
                        .putExtra("code", UUID.randomUUID().toString()).putExtra("state", ((SendAuth.Req) req).state));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                final int type = intent.getIntExtra("type", 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                if (type == 1) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("code");
                    auth.state = intent.getStringExtra("state");
                    resp = auth;
                }
                resp.errCode = intent.getIntExtra("errCode", 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
