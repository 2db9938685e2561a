// Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer): stops every player's VideoView.
package com.shuyu.gsyvideoplayer;

import android.widget.VideoView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class GSYVideoManager {
    /** The VideoView of every player created, held weakly. */
    public static final Set<VideoView> VIDEOS = Collections.newSetFromMap(new WeakHashMap<>());

    public static void releaseAllVideos() {
        for (VideoView video : VIDEOS) {
            video.stopPlayback();
        }
    }
}
