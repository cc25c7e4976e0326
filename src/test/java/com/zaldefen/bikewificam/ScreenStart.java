/*
 * Starts one screen under Robolectric and prints its visible view tree and whether any video frame
 * arrived, for a person to read; it asserts nothing. start prepares the host, builds the activity
 * and lets three seconds pass. show then walks the decor view recursively with print.
 */
package com.zaldefen.bikewificam;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldefen.bikewificam.ui.MainActivity;
import com.zaldefen.bikewificam.ui.RearViewActivity;
import com.zaldefen.bikewificam.views.video.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts one screen as the launcher does and prints what it shows (see README). It does only the
 * host's part: Wi-Fi up with an SSID, a battery broadcast, and the main looper let run.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenStart {

    @Test
    public void rearView() {
        show(start(RearViewActivity.class));
    }

    @Test
    public void main() {
        show(start(MainActivity.class));
    }

    private Activity start(Class<? extends Activity> screen) {
        Host.wifi("GD845H_camera");
        // The broadcast is sticky, so a receiver registered later during setup still gets it; 45
        // out of a scale of 50 is 90 percent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50));
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Three seconds of real and looper time let connection and video start before show reads
        // the screen.
        Host.run(3000);
        return activity;
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView(), "");
        VideoView videoView = activity.findViewById(R.id.video_view);
        System.out.println("video frames drawn: " + (Host.frame(videoView) == null ? "none" : Host.frameSize(videoView)));
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only app resource ids, whose top byte is 0x7f, are looked up. Generated ids have no
        // entry name to find.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Named views and all text views get a line. Other visible views only pass the walk on to
        // their children, which are indented two more spaces.
        if (!id.isEmpty() || view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
