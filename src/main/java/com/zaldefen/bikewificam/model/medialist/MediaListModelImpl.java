/*
 * Lists the pictures or recordings in the app's picture and record directories and deletes chosen
 * entries. Each public call does its file work on a new background thread and then posts the
 * listener callback through the shared main-looper handler. Listing filters by extension, stamps
 * each entry with a time taken from its name or from the file's mtime, and sorts the result by
 * MediaInfo's own ordering.
 */
package com.zaldefen.bikewificam.model.medialist;

import android.os.Handler;
import android.os.Looper;

import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Modeld的实现
 */
public class MediaListModelImpl implements MediaListModel {
	/**
	 * Bound to the main looper, so every listener callback posted through it runs on the UI
	 * thread, whichever thread called the public method.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void getPicDataList(final OnGetMediaDataListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; a missing or non-directory path gives an empty list,
				// because listFiles then returns null and the loop adds nothing.
				final List<MediaInfo> list = getMediaInfos(FileUtils.getPicDir(), false);

				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetMediaData(list);
					}
				});
			}
		}).start();
	}

	@Override
	public void getVideoDataList(final OnGetMediaDataListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<MediaInfo> list = getMediaInfos(FileUtils.getRecordDir(), true);

				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetMediaData(list);
					}
				});
			}
		}).start();
	}

	@Override
	public void deleteFiles(final List<MediaInfo> mediaInfoList, final OnDeleteFilesListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null list deletes nothing but still reports completion; the result of delete
				// is ignored, so a failed delete is not reported either.
				for (int i = 0; mediaInfoList != null && i < mediaInfoList.size(); i++) {
					MediaInfo mediaInfo = mediaInfoList.get(i);
					// Any type other than a picture or a video is skipped.
					if (mediaInfo.type == MediaInfo.TYPE_PICTURE) {
						// The path is rebuilt from the current directory and the file name alone,
						// so a file that is no longer there is skipped by the isFile check.
						String picPath = FileUtils.getPicDir() + File.separator + mediaInfo.fileName;
						File file = new File(picPath);
						if (file.isFile() && file.exists()) {
							file.delete();
						}
					} else if (mediaInfo.type == MediaInfo.TYPE_VIDEO) {
						String filePath = FileUtils.getRecordDir() + File.separator + mediaInfo.fileName;
						File file = new File(filePath);
						if (file.isFile() && file.exists()) {
							file.delete();
						}
					}
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Called once, after the whole list is processed, on the main thread.
						listener.onDeleteFinished();
					}
				});
			}
		}).start();
	}

	/**
	 * 获取指定文件下的文件列表
	 * 
	 * @param path
	 *            指定文件
	 * @param isVideo
	 *            是否为视频，true为视频
	 * @return
	 */
	private List<MediaInfo> getMediaInfos(String path, final boolean isVideo) {
		List<MediaInfo> mlist = new ArrayList<MediaInfo>();
		File dir = new File(path);
		// Read once per listing and shared by the filter and the time-stamping loop, so both
		// follow the same setting; 2 is used when none is stored.
		final int type = SharedPreferencesUtil.getInt(SharedPreferencesUtil.SpreContant.SP_SAVE_PATH_TYPE, 2);
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				String fileName = pathname.getName();
				// Pictures pass when the setting is 2 or the name is exactly 25 characters long;
				// videos pass on the .mp4 suffix alone, and both suffix tests are case-sensitive.
				if (fileName.endsWith(".jpg") && !isVideo) {
					if (type == 2) {
						return true;
					} else if (pathname.getName().length() == 25) { // 保存路径为默认路径的才被读取名字符合规则的文件
						return true;
					}
				} else if (fileName.endsWith(".mp4") && isVideo) {
					return true;
				}
				return false;
			}
		});
		
		// Created per call; SimpleDateFormat keeps mutable state, and picture and video listings
		// can run on two threads at once.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];

			MediaInfo mediaInfo = new MediaInfo();
			mediaInfo.fileName = file.getName();
			if (type == 2) {
				mediaInfo.lastModifyTime = file.lastModified();
			} else {
				// A name that does not start with the time (.mp4 names are not length-checked) is
				// dated by the file's mtime instead.
				try {
					// The first 14 name characters must match yyyyMMddHHmmss; a name shorter than
					// 14 characters makes substring throw, and a non-matching one makes parse
					// throw, and either case falls back to the mtime.
					mediaInfo.lastModifyTime = format.parse(mediaInfo.fileName.substring(0, 14)).getTime();
				} catch (Exception e) {
					mediaInfo.lastModifyTime = file.lastModified();
				}
			}
			mediaInfo.type = isVideo ? MediaInfo.TYPE_VIDEO : MediaInfo.TYPE_PICTURE;

			mlist.add(mediaInfo);
		}
		// Sorted in place with MediaInfo's natural ordering before being returned to the worker
		// thread.
		Collections.sort(mlist);

		return mlist;
	}

}
