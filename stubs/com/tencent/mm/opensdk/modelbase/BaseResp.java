package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat SDK's response: errCode 0 is success, -2 cancelled; type 1 sign-in, 2 share. */
public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
