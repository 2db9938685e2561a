/*
 * Exposes methods to JavaScript in an AgentWeb page. Each receives a string, usually JSON, on a
 * WebView binder thread and posts its work to the main looper through the deliver Handler, where
 * it touches the activity, SharedPreferences or EventBus. GetData answers asynchronously by
 * calling the page's own GetData function, and the other calls start the QR scanner or a TRTC call
 * or post events to subscribers. Malformed JSON or a missing field ends in a toast instead of an
 * exception.
 */
package com.belnobex.cemetery.weiview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;
import com.belnobex.cemetery.event.EventData;
import com.belnobex.cemetery.event.EventMp3;
import com.belnobex.cemetery.utils.SharedPreferenceUtil;
import com.belnobex.cemetery.utils.ToastUtil;
import com.belnobex.cemetery.zxing.activity.CaptureActivity;
import com.tencent.trtc.videocall.TrtcEventT;
import com.tencent.trtc.videocall.VideoCallingActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidInterface {

    /**
     * JavascriptInterface methods run off the main thread, so every activity or UI call is posted
     * here.
     */
    private Handler deliver = new Handler(Looper.getMainLooper());
    /**
     * Needed only by GetData to call back into the page.
     */
    private AgentWeb mAgentWeb;

    private Activity activity;


    public AndroidInterface(AgentWeb agentWeb, Activity activity) {
        this.mAgentWeb = agentWeb;
        this.activity = activity;

    }

    //存储
    @JavascriptInterface
    public void SetData(final String data) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                //存储参数
                try {
                    // Expects e.g. {"key":"token","value":"abc"}; a missing field throws
                    // JSONException, which shows the toast and stores nothing.
                    JSONObject jsonObject = new JSONObject(data);
                    String key = jsonObject.getString("key");
                    String value = jsonObject.getString("value");

                    SharedPreferenceUtil.put(activity,key,value);

                } catch (JSONException e) {

                    ToastUtil.showToast("存储参数报错");
                }

            }
        });

    }
    //读取
    @JavascriptInterface
    public void GetData(final String data) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The result is not returned to the caller but passed to the page function
                    // GetData, with "" when the key is absent; the String cast holds for keys
                    // written by SetData.
                    String key = jsonObject.getString("key");
                    //传递参数内容
                    mAgentWeb.getJsAccessEntrace().quickCallJs("GetData", (String)SharedPreferenceUtil.get(activity, key, ""));

                } catch (JSONException e) {

                    ToastUtil.showToast("读取参数报错");
                }

            }
        });

    }

    //扫码
    @JavascriptInterface
    public void QRCode(String data) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                //扫一扫

                Intent intent = new Intent(activity, CaptureActivity.class);
                // Request code 200 identifies this scan when the result returns to the activity's
                // onActivityResult.
                activity.startActivityForResult(intent, 200);


            }
        });

    }


    @JavascriptInterface
    public void Camera(String data) {
        deliver.post(new Runnable() {
            @Override
            public void run() {

                //拍照
               EventBus.getDefault().post(new EventData(3));

            }
        });

    }


    //trtc
    @JavascriptInterface
    public void TRtc(String data) {
        deliver.post(new Runnable() {
            @Override
            public void run() {

                try {
                    // All seven fields are required; a missing one throws before the activity
                    // starts, so no call is launched with partial data.
                    JSONObject jsonObject = new JSONObject(data);
                    String userId = jsonObject.getString("userId");
                    String roomId = jsonObject.getString("roomId");
                    String streamId = jsonObject.getString("streamId");
                    String userSig = jsonObject.getString("userSig");
                    String sdkAppId = jsonObject.getString("sdkAppId");
                    String privateMapKey = jsonObject.getString("privateMapKey");
                    String isVideo = jsonObject.getString("isVideo");

                    Intent intent = new Intent(activity, VideoCallingActivity.class);
                    intent.putExtra("room_id", roomId);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("streamId", streamId);
                    intent.putExtra("userSig", userSig);
                    intent.putExtra("sdkAppId", sdkAppId);
                    intent.putExtra("privateMapKey", privateMapKey);
                    // Every value, isVideo included, is put as a String extra.
                    intent.putExtra("is_video", isVideo);
                    activity.startActivity(intent);

                } catch (JSONException e) {
                  ToastUtil.showToast("参数错误");
                }

            }
        });

    }

    //返回trtc类别
    @JavascriptInterface
    public void TRtcTtype(String data) {
        deliver.post(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");

                    // Hands the type string to EventBus subscribers of TrtcEventT.
                    EventBus.getDefault().post(new TrtcEventT(1,type));

                } catch (JSONException e) {
                    ToastUtil.showToast("参数错误");
                }

            }
        });

    }



    //播放声音
    @JavascriptInterface
    public void PlayVoice(String data) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // getInt accepts a number or numeric string; anything else throws and shows
                    // the toast.
                    int code = jsonObject.getInt("code");
                    EventBus.getDefault().post(new EventMp3(code));

                } catch (JSONException e) {
                    ToastUtil.showToast("参数错误");
                }
            }
        });
    }

}
