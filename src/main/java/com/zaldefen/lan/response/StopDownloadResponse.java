/*
 * Stops the download that a DownloadInfo describes, over the session's PM channel, and reports the
 * native return code as a stopDownload result through onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.entity.DownloadInfo;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class StopDownloadResponse extends BaseResponse<BaseResult> {
    /**
     * Handed to the native call as given, with no null check in run.
     */
    private final DownloadInfo downloadInfo;

    public StopDownloadResponse(LanSession session, DownloadInfo downloadInfo) {
        super(session);
        this.downloadInfo = downloadInfo;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.stopDownload, session.NativeStopDownload(session.checkPmChannel(), downloadInfo)));
    }
}
