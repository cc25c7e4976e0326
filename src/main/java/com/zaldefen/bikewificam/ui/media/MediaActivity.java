package com.zaldefen.bikewificam.ui.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.model.medialist.MediaListModel;
import com.zaldefen.bikewificam.model.medialist.MediaListModelImpl;
import com.zaldefen.bikewificam.ui.media.video.VideoPlayActivity;
import com.zaldefen.bikewificam.ui.media.video.VideoPlayActivityCM;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.views.SettingCommonTitleBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The saved photos (EXTRA_MIDEA_TYPE 100) or recordings (101), newest first. Edit lets the user
 * choose files to delete; outside editing a tap on a recording plays it.
 */
public class MediaActivity extends BaseActivity implements SettingCommonTitleBar.OnTitleBarListener {
    public static final String EXTRA_MIDEA_TYPE = "EXTRA_MIDEA_TYPE";
    /**
     * Photos are decoded down to about this many pixels on their shorter side.
     */
    private static final int THUMB_SIZE = 160;

    private final MediaListModel mediaListModel = new MediaListModelImpl();
    private final List<MediaInfo> dataList = new ArrayList<MediaInfo>();
    private final Set<MediaInfo> chosen = new HashSet<MediaInfo>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final LruCache<String, Bitmap> thumbCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private SettingCommonTitleBar mTitleBar;
    private BaseAdapter mAdapter;
    private int mediaType;
    private boolean isSelecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        mediaType = getIntent().getIntExtra(EXTRA_MIDEA_TYPE, MediaInfo.TYPE_PICTURE);
        mTitleBar = (SettingCommonTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(mediaType == MediaInfo.TYPE_VIDEO ? R.string.media_videos : R.string.media_photos);
        mTitleBar.setOnTitleBarListener(this);

        ListView listView = (ListView) findViewById(R.id.lv_media);
        listView.setEmptyView(findViewById(R.id.tv_media_empty));
        mAdapter = new MediaAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaInfo mediaInfo = dataList.get(position);
                if (isSelecting) {
                    if (!chosen.remove(mediaInfo)) {
                        chosen.add(mediaInfo);
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (mediaInfo.type == MediaInfo.TYPE_VIDEO) {
                    Intent intent = new Intent(MediaActivity.this, VideoPlayActivityCM.class);
                    intent.putExtra(VideoPlayActivity.EXTRA_VIDEO_PATH, FileUtils.getRecordDir() + File.separator + mediaInfo.fileName);
                    startActivity(intent);
                }
            }
        });
        loadData();
    }

    /**
     * Lists the files again; any choices are dropped with the old list.
     */
    private void loadData() {
        MediaListModel.OnGetMediaDataListener listener = new MediaListModel.OnGetMediaDataListener() {
            @Override
            public void onGetMediaData(List<MediaInfo> list) {
                if (isFinishing()) {
                    return;
                }
                dataList.clear();
                if (list != null) {
                    dataList.addAll(list);
                }
                chosen.clear();
                thumbCache.evictAll();
                mAdapter.notifyDataSetChanged();
            }
        };
        if (mediaType == MediaInfo.TYPE_VIDEO) {
            mediaListModel.getVideoDataList(listener);
        } else {
            mediaListModel.getPicDataList(listener);
        }
    }

    private void setSelecting(boolean selecting) {
        isSelecting = selecting;
        chosen.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(int event) {
        if (SettingCommonTitleBar.EVENT_BACK == event) {
            finish();
        } else if (SettingCommonTitleBar.EVENT_RIGHT_EDIT_EDIT == event) {
            setSelecting(true);
        } else if (SettingCommonTitleBar.EVENT_RIGHT_EDIT_CANCEL == event) {
            setSelecting(false);
        } else if (SettingCommonTitleBar.EVENT_RIGHT_EDIT_DELETE == event) {
            // Collected in list order; nothing chosen leaves the screen selecting.
            List<MediaInfo> toDelete = new ArrayList<MediaInfo>();
            for (MediaInfo mediaInfo : dataList) {
                if (chosen.contains(mediaInfo)) {
                    toDelete.add(mediaInfo);
                }
            }
            if (toDelete.isEmpty()) {
                return;
            }
            mediaListModel.deleteFiles(toDelete, new MediaListModel.OnDeleteFilesListener() {
                @Override
                public void onDeleteFinished() {
                    if (isFinishing()) {
                        return;
                    }
                    mTitleBar.setEditing(false);
                    setSelecting(false);
                    loadData();
                }
            });
        }
    }

    @Override
    public void onSelectedAll(boolean isSelectedAll) {
        chosen.clear();
        if (isSelectedAll) {
            chosen.addAll(dataList);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The photo scaled down by a power of two, kept in a small cache; null when it can not be read.
     */
    private Bitmap getThumb(String fileName) {
        Bitmap bitmap = thumbCache.get(fileName);
        if (bitmap == null) {
            String path = FileUtils.getPicDir() + File.separator + fileName;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= THUMB_SIZE && options.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                thumbCache.put(fileName, bitmap);
            }
        }
        return bitmap;
    }

    private static class ViewHolder {
        ImageView ivThumb;
        TextView tvName;
        TextView tvTime;
        CheckBox cbChoose;
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_media, parent, false);
                holder = new ViewHolder();
                holder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_media_thumb);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_media_name);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_media_time);
                holder.cbChoose = (CheckBox) convertView.findViewById(R.id.cb_media_choose);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MediaInfo mediaInfo = dataList.get(position);
            Bitmap thumb = mediaInfo.type == MediaInfo.TYPE_PICTURE ? getThumb(mediaInfo.fileName) : null;
            if (thumb != null) {
                holder.ivThumb.setImageBitmap(thumb);
            } else {
                holder.ivThumb.setImageResource(R.drawable.ic_video_placeholder);
            }
            holder.tvName.setText(mediaInfo.fileName);
            holder.tvTime.setText(dateFormat.format(new Date(mediaInfo.lastModifyTime)));
            holder.cbChoose.setVisibility(isSelecting ? View.VISIBLE : View.GONE);
            holder.cbChoose.setChecked(chosen.contains(mediaInfo));
            return convertView;
        }
    }
}
