/*
 * Checks that SimplePlayer, started with url and title extras, hands the URL to the VideoView
 * inside its videoPlayer, starts playback, shows the title and hides the fullscreen button.
 */
package com.belnobex.cemetery.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** The video screen. */
@RunWith(RobolectricTestRunner.class)
public class SimplePlayerTest {

    @Test
    public void playsTheUrlWithItsTitleAndNoFullscreenButton() {
        // setup() takes the activity through create, start and resume, so everything the player
        // does in those steps is done before the asserts run.
        SimplePlayer player = Robolectric.buildActivity(SimplePlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), SimplePlayer.class)
                        .putExtra("url", "http://example.test/v.mp4").putExtra("title", "Clip")).setup().get();
        // The VideoView is expected as child 0 of videoPlayer, so a change in that order would
        // break this cast.
        VideoView video = (VideoView) player.videoPlayer.getChildAt(0);
        assertEquals("http://example.test/v.mp4", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals("Clip", player.videoPlayer.getTitleTextView().getText().toString());
        assertEquals(View.GONE, player.videoPlayer.getFullscreenButton().getVisibility());
    }
}
