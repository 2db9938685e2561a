// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer.video): a platform VideoView with a title bar, built in code.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

public class StandardGSYVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private final TextView title;
    private final TextView back;
    private final TextView fullscreen;
    private String url;
    private VideoAllCallBack callBack;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        GSYVideoManager.VIDEOS.add(videoView);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0x80000000);
        back = text(context, "<");
        title = text(context, "");
        bar.addView(back);
        bar.addView(title);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        fullscreen = text(context, "[ ]");
        addView(fullscreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    private static TextView text(Context context, String s) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 16, 24, 16);
        return view;
    }

    /** cacheWithPlay is not honoured: the stand-in streams without a cache. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.title.setText(title);
        return true;
    }

    public TextView getTitleTextView() {
        return title;
    }

    public View getBackButton() {
        return back;
    }

    public View getFullscreenButton() {
        return fullscreen;
    }

    /** Touching the video shows the platform's play/pause/seek controls. */
    public void setIsTouchWiget(boolean touch) {
        videoView.setMediaController(touch ? new MediaController(getContext()) : null);
    }

    /** The stand-in never rotates the screen itself. */
    public void setNeedOrientationUtils(boolean need) {
    }

    public void startPlayLogic() {
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    public void onVideoPause() {
        videoView.pause();
    }

    public void onVideoResume() {
        videoView.start();
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        // Stored but never called, whereas the library calls this callback on its player events.
        this.callBack = callBack;
    }

    /** The player's event callbacks; the app only clears them. */
    public interface VideoAllCallBack {
    }
}
