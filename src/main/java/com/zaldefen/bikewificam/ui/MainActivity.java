/*
 * Main screen: it builds a MainVM over the video view and sends each of its seven buttons to the
 * matching MainVM action. It redraws the lock, connection, recording and battery state whenever
 * any of six observable fields on the model changes. Every change goes through one callback that
 * posts showState to the UI thread, and the model's own onDestroy runs when the screen is
 * destroyed.
 */
package com.zaldefen.bikewificam.ui;

import android.databinding.Observable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.viewmodel.MainVM;

/**
 * The screen of MainVM: its video, its actions on buttons, and its fields shown as text.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each id here gets this activity as its click listener, and onClick maps the same ids to
     * actions, so a new button needs an entry in both places.
     */
    private static final int[] BUTTONS = {R.id.btn_lock, R.id.btn_photo, R.id.btn_album, R.id.btn_record,
            R.id.btn_videos, R.id.btn_mirror, R.id.btn_setting};
    private MainVM mainVM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        // The model must exist before the loop below, which reads its fields to register on them.
        mainVM = new MainVM(this, findViewById(R.id.video_view));
        // The fields change on worker threads too; the screen follows them on the main thread.
        Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // runOnUiThread runs the task at once when already on the main thread and
                // otherwise posts it. showState rereads every field, so one callback serves all
                // six fields.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showState();
                    }
                });
            }
        };
        for (Observable field : new Observable[]{mainVM.isLock, mainVM.connected, mainVM.searchOver,
                mainVM.isRecording, mainVM.recordTime, mainVM.eletricity}) {
            field.addOnPropertyChangedCallback(callback);
        }
        // Draws the first state once, because property callbacks fire only on later changes.
        showState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes destruction on to the model after the activity's own teardown.
        mainVM.onDestroy();
    }

    /**
     * Media playback (album and videos) is open only while unlocked.
     */
    private void showState() {
        boolean locked = mainVM.isLock.get();
        ((Button) findViewById(R.id.btn_lock)).setText(locked ? R.string.locked : R.string.unlocked);
        findViewById(R.id.btn_album).setEnabled(!locked);
        findViewById(R.id.btn_videos).setEnabled(!locked);
        // Connected is shown only after the search is over; while searchOver is false the screen
        // says searching even if connected is true.
        boolean found = mainVM.searchOver.get() && mainVM.connected.get();
        ((TextView) findViewById(R.id.tv_state)).setText(found ? R.string.connected : R.string.searching);
        boolean recording = mainVM.isRecording.get();
        ((Button) findViewById(R.id.btn_record)).setText(recording ? R.string.stop : R.string.record);
        TextView recordTime = findViewById(R.id.tv_record_time);
        recordTime.setVisibility(recording ? View.VISIBLE : View.GONE);
        recordTime.setText(mainVM.recordTime.get());
        // A null battery value clears the text instead of being formatted into the string
        // resource.
        String battery = mainVM.eletricity.get();
        ((TextView) findViewById(R.id.tv_battery)).setText(battery == null ? "" : getString(R.string.battery, battery));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_lock) {
            mainVM.lockClick();
        } else if (id == R.id.btn_photo) {
            mainVM.takePhoto();
        } else if (id == R.id.btn_album) {
            mainVM.goAlbum();
        } else if (id == R.id.btn_record) {
            mainVM.takeVideo();
        } else if (id == R.id.btn_videos) {
            mainVM.goVideo();
        } else if (id == R.id.btn_mirror) {
            mainVM.mirror();
        } else if (id == R.id.btn_setting) {
            mainVM.goSetting();
        }
    }
}
