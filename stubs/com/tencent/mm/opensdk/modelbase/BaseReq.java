package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat SDK's request (sign-in and pay service). */
public abstract class BaseReq {
}
