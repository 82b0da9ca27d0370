package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.SkuCarVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24: the detail's inline video warns off Wi-Fi, then plays (player stand-in: prepared, then completion → replay); "more" lists the videos. */
@RunWith(RobolectricTestRunner.class)
public class J24CarVideosTest {
    @Test
    public void inlineVideoPlaysAndMoreListsVideos() throws Exception {
        NewCarDetailActivity d = J22CarDetailTest.openDetail("serialid=1101&carid=110101");
        playToTheEnd(d);

        SkuCarVideoActivity list = J22CarDetailTest.tap(d, R.id.tv_video_more);
        assertNotNull(list);
        String text = Screen.visibleText(list);
        assertTrue(text, text.contains("风驰F3静态体验") && text.contains("1024播放"));
    }

    @Test
    public void replayOffWifiPlaysAgain() throws Exception {
        // ViewVideoShow's no-wifi OK only resumed a finished video: after replay it never played again
        NewCarDetailActivity d = J22CarDetailTest.openDetail("serialid=1101&carid=110101");
        View video = playToTheEnd(d);
        View noWifi = video.findViewById(R.id.no_wifi), replay = video.findViewById(R.id.replay);

        video.requestRectangleOnScreen(new android.graphics.Rect(0, 0, video.getWidth(), video.getHeight()), true); // scrolls the page up to the video
        Screen.frames(d, 2);
        Thread.sleep(600);
        Screen.tap(d, replay); // replay withdraws the Wi-Fi OK, so the warning comes back
        assertTrue("Wi-Fi warning again", StandIns.waitFor(() -> noWifi.getVisibility() == View.VISIBLE));
        Thread.sleep(600);
        Screen.tap(d, noWifi);
        assertTrue("played to the end again", StandIns.waitFor(() -> replay.getVisibility() == View.VISIBLE));
    }

    /** Plays the detail's inline video off Wi-Fi to its end (its warning's OK, then completion shows replay); returns the video view. */
    private static View playToTheEnd(NewCarDetailActivity d) throws Exception {
        // the video row comes with the detail's second request (Video), which may answer after the car itself
        assertTrue("video row", StandIns.waitFor(() -> d.findViewById(R.id.item_cardetail_video_viewshow) != null));
        View video = d.findViewById(R.id.item_cardetail_video_viewshow);
        StandIns.waitFor(() -> false, 1);
        video.findViewById(R.id.play_icon).performClick();
        View noWifi = video.findViewById(R.id.no_wifi), replay = video.findViewById(R.id.replay);
        assertTrue("Wi-Fi warning", StandIns.waitFor(() -> noWifi.getVisibility() == View.VISIBLE));
        noWifi.performClick();
        assertTrue("played to the end", StandIns.waitFor(() -> replay.getVisibility() == View.VISIBLE));
        return video;
    }
}
