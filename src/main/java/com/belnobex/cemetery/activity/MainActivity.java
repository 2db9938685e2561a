/*
 * Entry screen that requests storage and camera permissions and, once all are granted, queries a
 * version endpoint. At the same time it either opens WebViewActivity with the saved "webUrl" or
 * reveals an input field so the user can enter one. The entered text is saved under "webUrl", so
 * later launches skip the input. The version reply decides whether VersionCheckingUtil handles an
 * app update or a zipped web bundle is downloaded. The bundle is unzipped under the external
 * "fshome" folder, the ServerManager is started, and the bundle is opened through a loopback
 * address on port 8080. onServerStart, onServerError and onServerStop keep mRootUrl set while a
 * server is reported running.
 */
package com.belnobex.cemetery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.belnobex.cemetery.R;
import com.belnobex.cemetery.bean.ExpandsBean;
import com.belnobex.cemetery.bean.FetchUpBean;
import com.belnobex.cemetery.bean.ItemCommonList;
import com.belnobex.cemetery.bean.appVMBean;
import com.belnobex.cemetery.component.ServerManager;
import com.belnobex.cemetery.data.JsonCallBack;
import com.belnobex.cemetery.data.Url;
import com.belnobex.cemetery.utils.CompressUtil;
import com.belnobex.cemetery.utils.SharedPreferenceUtil;
import com.belnobex.cemetery.utils.ToastUtil;
import com.belnobex.cemetery.view.VersionCheckingUtil;
import com.belnobex.cemetery.weiview.WebViewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * editText and start are made visible only when no URL has been saved, and the click handler
     * reads editText for the URL to open.
     */
    private EditText editText;
    /**
     * Set to the loopback root by onServerStart when it gets a non-empty address, and cleared by
     * every other server callback.
     */
    private String mRootUrl;
    private ServerManager mServerManager;
    private TextView start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.start = findViewById(R.id.start);
        this.editText = findViewById(R.id.ed_text);
        // Created before the permission flow so that the download's finish callback can start the
        // server.
        this.mServerManager = new ServerManager(this);
        initPermission();
        this.start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved before launching; saving an empty string means the next launch
                // shows the input again.
                SharedPreferenceUtil.put(MainActivity.this, "webUrl", MainActivity.this.editText.getText().toString());
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("url", MainActivity.this.editText.getText().toString());
                MainActivity.this.startActivity(intent);
            }
        });
    }

    private void initPermission() {
        // All three permissions are requested together, and onGranted's all flag tells a full
        // grant from a partial one.
        XXPermissions.with(this).permission(Permission.WRITE_EXTERNAL_STORAGE).permission(Permission.READ_EXTERNAL_STORAGE).permission(Permission.CAMERA).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    // The version query runs on every full grant, independently of whether a saved
                    // URL is opened below.
                    MainActivity.this.getVM();
                    // The default "" means a first launch, or an empty saved value, shows the
                    // input instead of opening the web view.
                    String url = (String) SharedPreferenceUtil.get(MainActivity.this, "webUrl", "");
                    if (TextUtils.isEmpty(url)) {
                        MainActivity.this.editText.setVisibility(View.VISIBLE);
                        MainActivity.this.start.setVisibility(View.VISIBLE);
                        return;
                    }
                    Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtra("url", (String) SharedPreferenceUtil.get(MainActivity.this, "webUrl", ""));
                    MainActivity.this.startActivity(intent);
                    return;
                }
                // A partial grant re-requests immediately, so the dialog keeps returning until
                // every permission is granted or denied.
                MainActivity.this.initPermission();
                ToastUtil.showToast("获取部分权限成功，但部分权限未正常授予");
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (never) {
                    ToastUtil.showToast("被永久拒绝授权，请手动授予录音和日历权限");
                    // Permanent denial sends the user to the app's permission settings; the return
                    // from there is checked in onActivityResult.
                    XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                    return;
                }
                ToastUtil.showToast("获取录音和日历权限失败");
            }
        });
    }

    /**
     * type 1 forces a fresh download even when index.html exists, while any other value downloads
     * only when it is missing; getVM always passes 1.
     */
    private void initApp(String url, int type) {
        OkDownload.getInstance().setFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/fshome/");
        File appIndex = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/fshome/friday/fsmobile/index.html");
        final File friday = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/fshome/friday.zip");
        // Download the web bundle when it is missing or an update is forced
        if (!appIndex.exists() || type == 1) {
            if (friday.exists()) {
                // An older zip is deleted before a new download starts.
                friday.delete();
            }
            // The dialog opens at 0 progress, and onProgress updates it with the fraction from 0
            // to 1.
            WaitDialog.show("正在进行第一次加载...", 0.0f);
            // The URL serves both as the download task's tag and as the source.
            OkDownload.request(url, OkGo.get(url)).save().register(new DownloadListener(url) {
                @Override
                public void onStart(Progress progress) {
                }

                @Override
                public void onProgress(Progress progress) {
                    WaitDialog.show("正在进行第一次加载...", progress.fraction);
                }

                @Override
                public void onError(Progress progress) {
                    ToastUtil.showToast("下载错误" + progress.exception.toString());
                    Log.e("pwx", "onError: " + progress.exception.toString());
                    // After an error the dialog is closed and nothing else is launched.
                    WaitDialog.dismiss();
                }

                @Override
                public void onFinish(File file, Progress progress) {
                    // Unzipping into fshome means an archive that contains
                    // friday/fsmobile/index.html ends up at the path appIndex checks.
                    CompressUtil.unzip(file, Environment.getExternalStorageDirectory().getAbsolutePath() + "/fshome/");
                    // The server is started before the web view loads the loopback address that it
                    // serves.
                    MainActivity.this.mServerManager.startServer();
                    Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "http://127.0.0.1:8080/friday/fsmobile");
                    MainActivity.this.startActivity(intent);
                    WaitDialog.dismiss();
                }

                @Override
                public void onRemove(Progress progress) {
                }
            }).start();
        }
    }

    private void getVM() {
        // The text in this file is compared with the server's webVersion to decide whether to
        // download again.
        final File versionFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/fshome/fsmobile/version");
        FetchUpBean fetchUpBean = new FetchUpBean();
        List<FetchUpBean.QuerysBean> querys = new ArrayList<>();
        FetchUpBean.QuerysBean query = new FetchUpBean.QuerysBean();
        FetchUpBean.QuerysBean.OrderbyBean orderby = new FetchUpBean.QuerysBean.OrderbyBean();
        List<String> columns = new ArrayList<>();
        columns.add("createTime");
        orderby.setColumns(columns);
        orderby.setSeq("DESC");
        query.setOrderby(orderby);
        FetchUpBean.QuerysBean.LimitBean limit = new FetchUpBean.QuerysBean.LimitBean();
        // Start 0, length 1, ordered by createTime descending, asks for only the newest version
        // record.
        limit.setStart(0);
        limit.setLength(1);
        query.setLimit(limit);
        query.setOrderby(orderby);
        querys.add(query);
        fetchUpBean.setQuerys(querys);
        ((PostRequest) OkGo.post(Url.URL_VERSION).upJson(new Gson().toJson(fetchUpBean)))
                .execute(new JsonCallBack<ItemCommonList<appVMBean, ExpandsBean>>() {
                    @Override
                    public void onSuccess(Response<ItemCommonList<appVMBean, ExpandsBean>> response) {
                        super.onSuccess(response);
                        ItemCommonList<appVMBean, ExpandsBean> body = response.body();
                        // A reply with code 200 and empty data does nothing; a reply with any
                        // other code shows a failure toast.
                        if (body.getCode() == 200) {
                            if (body.getData() != null && body.getData().size() > 0) {
                                // updateType 2 hands the record to VersionCheckingUtil, 1 checks
                                // the web bundle, and any other value is ignored.
                                if (body.getData().get(0).getUpdateType() == 2) {
                                    new VersionCheckingUtil().isChecking(MainActivity.this, body.getData().get(0), 0);
                                } else if (body.getData().get(0).getUpdateType() == 1) {
                                    if (versionFile.exists()) {
                                        String content = MainActivity.readFileContent(versionFile);
                                        // The comparison is an exact string match, so any
                                        // difference, even a trailing newline in the file, forces
                                        // a download.
                                        if (!content.equals(body.getData().get(0).getWebVersion())) {
                                            MainActivity.this.initApp(body.getData().get(0).getAppWebUrl(), 1);
                                            return;
                                        }
                                        return;
                                    }
                                    // No version file on disk also forces a download.
                                    MainActivity.this.initApp(body.getData().get(0).getAppWebUrl(), 1);
                                }
                            }
                        } else {
                            ToastUtil.showToast("加载失败");
                        }
                    }

                    @Override
                    public void onError(Response<ItemCommonList<appVMBean, ExpandsBean>> response) {
                        // Failures get no handling here beyond the parent callback.
                        super.onError(response);
                    }
                });
    }

    /**
     * Any non-empty address sets the same fixed loopback root; the list built here is local to
     * this call.
     */
    public void onServerStart(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            List<String> urls = new LinkedList<>();
            this.mRootUrl = "http://127.0.0.1:8080/";
            urls.add(this.mRootUrl);
            return;
        }
        this.mRootUrl = null;
    }

    /**
     * Reads the whole file in 32 KB chunks, decoding each chunk with the platform default charset.
     * It returns null when external storage is not mounted, and "" when any exception occurs, for
     * example when the file is missing.
     */
    public static String readFileContent(File file) {
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }
            byte[] bytes = new byte[32768];
            int len;
            FileInputStream inputStream = new FileInputStream(file);
            StringBuffer sb = new StringBuffer("");
            while ((len = inputStream.read(bytes)) > 0) {
                sb.append(new String(bytes, 0, len));
            }
            inputStream.close();
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public void onServerError(String errorMsg) {
        this.mRootUrl = null;
    }

    public void onServerStop() {
        this.mRootUrl = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1025 is treated as the return from the settings screen; if any of the three
        // permissions is still missing, a toast is shown and the request starts again.
        if (requestCode == 1025 && (!XXPermissions.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE) || !XXPermissions.isGranted(this, Permission.READ_EXTERNAL_STORAGE) || !XXPermissions.isGranted(this, Permission.CAMERA))) {
            ToastUtil.showToast("权限未正常获取");
            initPermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mServerManager is always assigned in onCreate, so the null check only matters if
        // onCreate failed before that point.
        if (this.mServerManager != null) {
            this.mServerManager.unRegister();
        }
    }
}
