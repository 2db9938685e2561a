/*
 * Video playback screen. onCreate reads the "url" and "title" extras from the launching intent,
 * and init binds them to the layout's GSYVideoPlayer view and starts playback at once. The
 * lifecycle callbacks then pass pause and resume on to that view. onDestroy releases the shared
 * GSYVideoManager state and the orientation helper.
 */
package com.belnobex.cemetery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belnobex.cemetery.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class SimplePlayer extends AppCompatActivity {

    StandardGSYVideoPlayer videoPlayer;
    OrientationUtils orientationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_play);
        Intent data = getIntent();
        // init runs only when an intent is present, and videoPlayer is assigned only there; the
        // lifecycle methods below rely on it.
        if (null != data){init(data.getStringExtra("url"), data.getStringExtra("title") );}
    }


    private void init(String url ,String title ) {
        videoPlayer = findViewById(R.id.video_player);
        videoPlayer.setUp(url, true, title);
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);

        videoPlayer.getFullscreenButton().setVisibility(View.GONE);

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, videoPlayer);
        videoPlayer.setIsTouchWiget(true);

        videoPlayer.getBackButton().setOnClickListener(view -> onBackPressed());

        // The OrientationUtils built above is not given to the player for rotation; it is kept
        // only so onDestroy can release its listener.
        videoPlayer.setNeedOrientationUtils(false);
        videoPlayer.startPlayLogic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the player's callbacks before the activity finishes.
        videoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
    }

}
