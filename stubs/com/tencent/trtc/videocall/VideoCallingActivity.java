// Stand-in for Tencent's TRTC video-call screen (com.tencent.trtc.videocall): a plain screen, no call; shows its room and user and the TrtcEventT types it receives.
package com.tencent.trtc.videocall;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the room_id and user_id extras, and on the main thread the type of each TrtcEventT posted
 * to the default EventBus between onCreate and onDestroy; it starts no call.
 */
public class VideoCallingActivity extends AppCompatActivity {
    private TextView typeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText("room: " + getIntent().getStringExtra("room_id") + "\nuser: " + getIntent().getStringExtra("user_id"));
        typeView = new TextView(this);
        layout.addView(info);
        layout.addView(typeView);
        setContentView(layout);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrtcEvent(TrtcEventT event) {
        typeView.setText(event.getType());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
