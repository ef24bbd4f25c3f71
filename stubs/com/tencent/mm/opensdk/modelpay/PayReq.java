package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK's pay request. */
public class PayReq extends BaseReq {
    public String appId;
    public String extData;
}
