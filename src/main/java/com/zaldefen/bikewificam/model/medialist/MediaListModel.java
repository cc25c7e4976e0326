package com.zaldefen.bikewificam.model.medialist;

import com.zaldefen.bikewificam.domain.MediaInfo;

import java.util.List;

/**
 * Lists and deletes the saved photos and recordings. Listeners are called on the UI thread.
 */
public interface MediaListModel {

    /**
     * Lists the saved photos, newest first.
     */
    void getPicDataList(OnGetMediaDataListener listener);

    /**
     * Lists the saved recordings, newest first.
     */
    void getVideoDataList(OnGetMediaDataListener listener);

    /**
     * Deletes the files of the given entries, then tells the listener.
     */
    void deleteFiles(List<MediaInfo> mediaInfoList, OnDeleteFilesListener listener);

    interface OnGetMediaDataListener {
        void onGetMediaData(List<MediaInfo> list);
    }

    interface OnDeleteFilesListener {
        void onDeleteFinished();
    }
}
