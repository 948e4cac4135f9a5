/*
 * Stand-in (stubs/) for the WeChat open SDK's request type com.tencent.mm.sdk.modelbase.BaseReq,
 * which is not a served package. Only what PhotoFragmet (an IWXAPIEventHandler) touches: a request
 * WeChat sends to the app, identified by its transaction.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public String openId;

    public abstract int getType();
}
