/*
 * Runs MediaActivity under Robolectric against real files that each test puts in the app's picture
 * or recording directory. Each test builds the screen through open, with an extra naming the media
 * type. The test then waits until the list adapter holds the expected number of entries, because
 * the listing is not complete when setup returns. The photo test checks that entries are ordered
 * by modification time and that deleting in edit mode removes only the chosen file. The video test
 * checks that a tap starts the player with that file's path.
 */
package com.zaldefen.bikewificam.ui.media;

import android.content.Intent;
import android.widget.ListView;

import com.zaldefen.bikewificam.Host;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.ui.media.video.VideoPlayActivity;
import com.zaldefen.bikewificam.ui.media.video.VideoPlayActivityCM;
import com.zaldefen.bikewificam.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list of saved photos or videos.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    /**
     * The one-slot array hands the built activity back to the caller, since the method returns the
     * list; the wait ends only once the adapter count equals count exactly.
     */
    private static ListView open(MediaActivity[] activity, int type, int count) {
        activity[0] = Robolectric.buildActivity(MediaActivity.class, new Intent().putExtra("EXTRA_MIDEA_TYPE", type)).setup().get();
        ListView list = activity[0].findViewById(R.id.lv_media);
        Host.waitFor("listed", () -> list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Writes a 32 by 24 JPEG and sets its modification time, which the ordering test depends on.
     */
    private static File photo(String name, long time) throws Exception {
        File file = new File(FileUtils.getPicDir(), name);
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", file);
        file.setLastModified(time);
        return file;
    }

    @Test
    public void listsPhotosNewestFirstAndDeletesTheChosenOne() throws Exception {
        // The names sort opposite to the times ("080000" after "070000"), so newer at position 0
        // shows the list follows modification time and not file name.
        File older = photo("20260101-080000.jpg", 1_700_000_000_000L);
        File newer = photo("20260101-070000.jpg", 1_800_000_000_000L);
        MediaActivity[] activity = new MediaActivity[1];
        ListView list = open(activity, 100, 2);
        assertEquals(newer.getName(), ((MediaInfo) list.getAdapter().getItem(0)).fileName);

        // Edit mode comes first so the item click at position 0 marks the newest photo for
        // deletion instead of opening it.
        activity[0].findViewById(R.id.btn_title_bar_edit).performClick();
        shadowOf(list).performItemClick(0);
        activity[0].findViewById(R.id.btn_title_bar_delete).performClick();
        Host.waitFor("deleted", () -> list.getAdapter().getCount() == 1);
        assertFalse(newer.exists());
        assertTrue(older.exists());
    }

    @Test
    public void aTapOnAVideoOpensThePlayerWithThatFile() throws Exception {
        File video = new File(FileUtils.getRecordDir(), "20260101-080000.mp4");
        // createNewFile returns false if the file already exists, so the assertion guards the
        // expected count of one.
        assertTrue(video.createNewFile());
        MediaActivity[] activity = new MediaActivity[1];
        // Type 101 is used here with a file in the recording directory, and type 100 above with
        // files in the picture directory.
        shadowOf(open(activity, 101, 1)).performItemClick(0);
        Intent intent = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals(VideoPlayActivityCM.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getPath(), intent.getStringExtra(VideoPlayActivity.EXTRA_VIDEO_PATH));
    }
}
