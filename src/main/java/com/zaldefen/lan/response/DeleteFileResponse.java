/*
 * Asks the session to delete the file at filepath on the channel from checkPmChannel, passing the
 * path exactly as given, and reports the return under deleteFile.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class DeleteFileResponse extends BaseResponse<BaseResult> {
    private final String filepath;

    public DeleteFileResponse(LanSession session, String filepath) {
        super(session);
        this.filepath = filepath;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.deleteFile, session.NativeDeleteFile(session.checkPmChannel(), filepath)));
    }
}
