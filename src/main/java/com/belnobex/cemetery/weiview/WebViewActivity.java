/*
 * Serves one web page for its whole life. It registers with EventBus and creates a ToneGenerator
 * in onCreate and releases both in onDestroy, so events reach it only while it exists. Events are
 * handled on the main thread and either start CamActivity or play a tone. A scan result with
 * request code 200 is handed to the page by calling its JavaScript function QRCode.
 */
package com.belnobex.cemetery.weiview;

import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.belnobex.cemetery.R;
import com.belnobex.cemetery.activity.CamActivity;
import com.belnobex.cemetery.event.EventData;
import com.belnobex.cemetery.event.EventMp3;
import com.belnobex.cemetery.zxing.activity.CaptureActivity;
import com.just.agentweb.AgentWeb;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the "url" extra in AgentWeb with the bridge object `android`, and does what the bridge asks
 * through EventBus (camera, sounds) and through activity results (QR code).
 */
public class WebViewActivity extends AppCompatActivity {
    private AgentWeb agentWeb;
    private ToneGenerator toneGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Registered before the page loads, so events the page posts find a subscriber.
        EventBus.getDefault().register(this);
        // Plays on the music stream at full volume; released in onDestroy.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(findViewById(R.id.container), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .createAgentWeb()
                .ready()
                .go(getIntent().getStringExtra("url"));
        // Added after go() starts loading; page scripts reach the object by the name android.
        agentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(agentWeb, this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventData(EventData event) {
        // Other types are ignored here.
        if (event.getType() == 3) {
            startActivity(new Intent(this, CamActivity.class));
        }
    }

    // No sound files ship with the app: the code is the number of a platform tone (ToneGenerator.TONE_*).
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMp3(EventMp3 event) {
        // Plays the tone for 500 ms.
        toneGenerator.startTone(event.getCode(), 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan started with request code 200 counts; a cancelled scan returns nothing to
        // the page.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            agentWeb.getJsAccessEntrace().quickCallJs("QRCode", data.getStringExtra(CaptureActivity.RESULT));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus holds no reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
        toneGenerator.release();
    }
}
