package com.obdeno.zgdt.b

import com.tencent.mm.opensdk.modelmsg.SendAuth

/** A WeChat sign-in that succeeded, posted on the EventBus for LoginUI. */
class AuthResponse(val resp: SendAuth.Resp)
