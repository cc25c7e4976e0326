/*
 * Lists the saved photos or recordings, with a thumbnail for each photo and a placeholder for
 * videos, and lets the user choose entries and delete them. The media type comes from the intent.
 * Loading and deleting go through MediaListModelImpl, whose answers come back in onGetMediaData
 * and onDeleteFinished. Chosen entries live in a set that the adapter reads on every redraw. The
 * title bar's Edit, Cancel, All and Delete events switch choosing on and off and start deletion,
 * after which the list is loaded again.
 */
package com.zaldefen.bikewificam.ui.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.model.medialist.MediaListModel;
import com.zaldefen.bikewificam.model.medialist.MediaListModelImpl;
import com.zaldefen.bikewificam.ui.media.video.VideoPlayActivityCM;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.views.SettingCommonTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Saved photos (EXTRA_MIDEA_TYPE 100) or videos (101), newest first. */
public class MediaActivity extends BaseActivity implements SettingCommonTitleBar.OnTitleBarListener,
        AdapterView.OnItemClickListener, MediaListModel.OnGetMediaDataListener, MediaListModel.OnDeleteFilesListener {
    public static final String EXTRA_MIDEA_TYPE = "EXTRA_MIDEA_TYPE";

    private final MediaListModel mediaListModel = new MediaListModelImpl();
    private final List<MediaInfo> dataList = new ArrayList<>();
    /**
     * MediaInfo defines no equals, so this set matches entries by object identity. Entries from a
     * new load never match old ones, which is why each load clears it.
     */
    private final Set<MediaInfo> chosen = new HashSet<>();
    private SettingCommonTitleBar mTitleBar;
    private ArrayAdapter<MediaInfo> mAdapter;
    private int mediaType;
    private boolean isSelecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        // Any value other than TYPE_VIDEO, including a missing extra, is treated as photos, both
        // for the title and in loadData.
        mediaType = getIntent().getIntExtra(EXTRA_MIDEA_TYPE, MediaInfo.TYPE_PICTURE);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setTitle(mediaType == MediaInfo.TYPE_VIDEO ? R.string.videos : R.string.photos);
        mTitleBar.setOnTitleBarListener(this);
        // The adapter wraps dataList itself, so clearing and refilling that list and then calling
        // notifyDataSetChanged updates the rows.
        mAdapter = new ArrayAdapter<MediaInfo>(this, R.layout.item_media, R.id.tv_media_name, dataList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                MediaInfo info = getItem(position);
                // Only photos are decoded; videos, and photos that fail to decode, get the
                // placeholder. The decode is repeated each time a row is bound.
                Bitmap bitmap = info.type == MediaInfo.TYPE_PICTURE ? decodeThumb(info.fileName) : null;
                ImageView thumb = view.findViewById(R.id.iv_media_thumb);
                if (bitmap != null) {
                    thumb.setImageBitmap(bitmap);
                } else {
                    thumb.setImageResource(R.drawable.ic_video_placeholder);
                }
                TextView name = view.findViewById(R.id.tv_media_name);
                name.setText(info.fileName);
                TextView time = view.findViewById(R.id.tv_media_time);
                // lastModifyTime is read as epoch milliseconds by DateFormat.format.
                time.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", info.lastModifyTime));
                CheckBox box = view.findViewById(R.id.cb_media_choose);
                // The box shows only while choosing, and its tick is set from chosen on every
                // bind, so a recycled row never keeps another entry's tick.
                box.setVisibility(isSelecting ? View.VISIBLE : View.GONE);
                box.setChecked(chosen.contains(info));
                return view;
            }
        };
        ListView listView = findViewById(R.id.lv_media);
        listView.setEmptyView(findViewById(R.id.tv_media_empty));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaInfo info = dataList.get(position);
        if (isSelecting) {
            // Set.remove returns false when the entry was not chosen, so this one test toggles the
            // entry: it is removed if present and added otherwise.
            if (!chosen.remove(info)) {
                chosen.add(info);
            }
            mAdapter.notifyDataSetChanged();
        } else if (info.type == MediaInfo.TYPE_VIDEO) {
            startActivity(new Intent(this, VideoPlayActivityCM.class)
                    .putExtra(VideoPlayActivityCM.EXTRA_VIDEO_PATH, FileUtils.getRecordDir() + File.separator + info.fileName));
        }
    }

    /** Lists the files again, dropping any choices. */
    private void loadData() {
        if (mediaType == MediaInfo.TYPE_VIDEO) {
            mediaListModel.getVideoDataList(this);
        } else {
            mediaListModel.getPicDataList(this);
        }
    }

    @Override
    public void onGetMediaData(List<MediaInfo> list) {
        dataList.clear();
        dataList.addAll(list);
        // Keeps the current mode but drops the old choices, which point at replaced objects, and
        // redraws.
        setSelecting(isSelecting);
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
        } else if (SettingCommonTitleBar.EVENT_RIGHT_EDIT_DELETE == event && !chosen.isEmpty()) {
            // Copying dataList and then keeping only the chosen entries gives the delete list in
            // display order, newest first. Delete with nothing chosen is ignored.
            List<MediaInfo> toDelete = new ArrayList<>(dataList);
            toDelete.retainAll(chosen);
            mediaListModel.deleteFiles(toDelete, this);
        }
    }

    @Override
    public void onDeleteFinished() {
        // Puts the title bar back to Edit before choosing mode ends and the list reloads, so the
        // bar and the list agree.
        mTitleBar.setEditing(false);
        setSelecting(false);
        loadData();
    }

    @Override
    public void onSelectedAll(boolean isSelectedAll) {
        // All replaces the choices rather than adding to them: ticking chooses every listed entry,
        // unticking clears them.
        chosen.clear();
        if (isSelectedAll) {
            chosen.addAll(dataList);
        }
        mAdapter.notifyDataSetChanged();
    }

    /** The photo subsampled to about 160 px on its shorter side, or null. */
    private static Bitmap decodeThumb(String fileName) {
        String path = FileUtils.getPicDir() + File.separator + fileName;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills in the image size in options, with no pixels allocated.
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Shorter side divided by 160. A 4000x3000 photo gives 18, which the decoder rounds down
        // to the power of two 16, so it decodes at 250x187. Values of 1 or less, including the 0
        // from a small or unreadable file, mean no subsampling.
        options.inSampleSize = Math.min(options.outWidth, options.outHeight) / 160;
        return BitmapFactory.decodeFile(path, options);
    }
}
