package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

/**
 * One request to the device. run() makes it of the session and hands what it gives to
 * onResponseResult, on the thread that runs it.
 */
public abstract class BaseResponse<T extends BaseResult> implements Runnable {
    protected final LanSession session;

    public BaseResponse(LanSession session) {
        this.session = session;
    }

    public abstract void onResponseResult(T result);
}
