/*
 * Turns each reply body into a Resp and passes it on through parseResponse, so subclasses receive
 * non-zero codes too and must check isSuccess themselves; a failed call is only logged and reaches
 * no subclass.
 */
package com.obdeno.zgdt.c.a;

import com.alibaba.fastjson.JSON;
import com.obdeno.zgdt.bean.Resp;
import com.obdeno.zgdt.d.LogUtil;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Parses a reply's body into a Resp and hands it to parseResponse. A failed request is logged.
 */
public abstract class JsonResponseCallback extends Callback<Resp> {
    @Override
    public Resp parseNetworkResponse(Response response, int id) throws Exception {
        return JSON.parseObject(response.body().string(), Resp.class);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtil.INSTANCE.logError("请求失败:" + e);
    }

    @Override
    public void onResponse(Resp response, int id) {
        parseResponse(response, id);
    }

    public abstract void parseResponse(Resp response, int id);
}
