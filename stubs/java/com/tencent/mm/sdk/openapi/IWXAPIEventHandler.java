/*
 * Stand-in (stubs/) for the WeChat open SDK's callback interface
 * com.tencent.mm.sdk.openapi.IWXAPIEventHandler, which is not a served package: WeChat hands the
 * app its requests (onReq) and the results of what the app sent (onResp).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
