/*
 * Compares the running app's version name with the one in an appVMBean and, when they differ,
 * shows a DownloadDialog offering the update. Accepting it downloads the APK, shows progress in
 * both the dialog and a custom-layout notification, then launches the system package installer on
 * the file. isChecking must run first because it sets the context, bean and notification manager
 * that every later method reads. On Android Q and above the download goes through
 * ThinDownloadManager into the app-specific external downloads folder; below Q it goes through
 * OkDownload, keyed by the version string.
 */
package com.belnobex.cemetery.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.belnobex.cemetery.R;
import com.belnobex.cemetery.activity.MainActivity;
import com.belnobex.cemetery.bean.appVMBean;
import com.belnobex.cemetery.component.App;
import com.belnobex.cemetery.downloadmanager.DefaultRetryPolicy;
import com.belnobex.cemetery.downloadmanager.DownloadRequest;
import com.belnobex.cemetery.downloadmanager.DownloadStatusListener;
import com.belnobex.cemetery.downloadmanager.ThinDownloadManager;
import com.belnobex.cemetery.utils.ToastUtil;
import com.tencent.trtc.videocall.DeviceUtil;

import java.io.File;

public class VersionCheckingUtil {
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;
    /**
     * Fixed id shared by showNotification and cancelNotification, so every progress post replaces
     * the same entry and cancel removes it.
     */
    private int notification_id = 101;
    /**
     * Built once in initNotification; its contentView is swapped on every progress callback.
     */
    private Notification notification;
    private NotificationManager notificationManager;

    /**
     * Created lazily and never reset, so one instance shows the update dialog at most once.
     */
    private DownloadDialog downloadDialog;

    private appVMBean appVMBean;
    /**
     * When 2, an up-to-date result is reported with a toast; other values give no feedback in that
     * case.
     */
    private int mType;

    private long mkeyTime;
    private Context mContext;
    /**
     * Target of the Q+ download, read again in the completion callback to install.
     */
    private File apkFile;

    private ThinDownloadManager thinDownloadManager;


    /**
     * 检查版本，有新版本时弹出更新对话框
     */
   public  void isChecking(Context context, appVMBean versionBean, int type) {
        mContext = context;
        appVMBean = versionBean;
        mType = type;
        // Plain string inequality decides, e.g. installed "1.2.0" against server "1.2.1" shows the
        // dialog, as would any other differing string.
        if (!DeviceUtil.getVersionName(mContext).equals(versionBean.getVersion())) {
            //弹出dialog
            if (1 == versionBean.getUpdateLevel()) {
                myShowDialog(false);
            } else {
                myShowDialog(true);
            }

        } else if (mType == 2) {
            //提示是最新版本啦！
            ToastUtil.showToast("已是最新版本！");
        }
        // Set up after the dialog is shown but before any click can reach showNotification,
        // because the click handler runs on a later main-thread message.
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        initNotification();
    }


    /**
     * Later calls find downloadDialog non-null and return without building or showing anything.
     */
    private void myShowDialog(boolean isDismiss) {
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(mContext);
            downloadDialog.setTitle("测到新版本，是否安装？");
            downloadDialog.setIsDismiss(isDismiss);
            downloadDialog.setMessage(appVMBean.getVersionDoc());
            downloadDialog.setOnClickBottomListener(new DownloadDialog.OnClickBottomListener() {
                @Override
                public void onPositiveClick() {
                    downloadDialog.dismiss();
                    // Posts the notification with its initial 0% bar before the download starts.
                    showNotification();

                    //下载并安装 apk
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                        downLoadApkNew();
                    }else{
                        downloadApk();
                    }
                }

                @Override
                public void onNegtiveClick() {
                    // When dismissal is not allowed the negative click does nothing and the dialog
                    // stays up.
                    if (isDismiss){
                        downloadDialog.dismiss();
                    }
                }
            });
            downloadDialog.show();
        }
    }

    private void exit() {

    }

    /**
     * Android Q 及以上下载到应用专属外部目录
     */
    private void downLoadApkNew() {
        // Gives a path such as <app files>/Download/updateApk/, with the APK name fixed below.
        String dirPath =  mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/updateApk/";
        apkFile = new File(dirPath, "homelifemini.apk");
        // A new manager is made per download; both terminal callbacks release it.
        thinDownloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
        Uri downloadUri = Uri.parse(appVMBean.getAppApkUrl());
        Uri destinationUri = Uri.fromFile(apkFile);

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadContext(mContext)
                .setDeleteDestinationFileOnFailure(true)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        thinDownloadManager.release();
                        cancelNotification();
                        // Uses the application context from App; the install intent carries
                        // FLAG_ACTIVITY_NEW_TASK, which startActivity needs outside an activity.
                        install(App.getInstance(), apkFile);
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        thinDownloadManager.release();
                        cancelNotification();
                        ToastUtil.showToast("网络错误，下载失败！");
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                        Log.e("pwx", "id = " + id + " ;  total = " + totalBytes + " ;  downloaded = " + downloadedBytes + " ; progress = " + progress);
                        downloadDialog.setProgress(progress);
                        //更新通知里的进度条
                        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification);
                        contentView.setProgressBar(R.id.pb, 100, 0, false);
                        notification.contentView = contentView;
                        notification.contentView.setProgressBar(R.id.pb, 100, progress, false);
                        notification.contentView.setTextViewText(R.id.tv_progress, progress + "%");
                        showNotification();
                    }
                });
        thinDownloadManager.add(downloadRequest);
    }

    private void downloadApk() {
        GetRequest<File> request = OkGo.get(appVMBean.getAppApkUrl());
        // The version string is the OkDownload task tag and also the listener tag, tying the two
        // together; save() stores the task before start().
        OkDownload.request(appVMBean.getVersion(), request)
                .save()
                .register(new DownloadListener(appVMBean.getVersion()) {
                    @Override
                    public void onStart(Progress progress) {
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        // fraction runs 0.0 to 1.0; e.g. 0.427 becomes 42 because the int cast
                        // truncates.
                        int p = (int) (progress.fraction * 100.0);
                        downloadDialog.setProgress(p);
                        //更新通知里的进度条
                        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification);
                        contentView.setProgressBar(R.id.pb, 100, 0, false);
                        notification.contentView = contentView;
                        notification.contentView.setProgressBar(R.id.pb, 100, p, false);
                        notification.contentView.setTextViewText(R.id.tv_progress, p + "%");
                        showNotification();

                    }

                    @Override
                    public void onError(Progress progress) {
                        // Unlike the Q+ path, an error here does not cancel the notification.
                        ToastUtil.showToast("网络错误，下载失败！");
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        cancelNotification();
                        // Installs the file OkDownload reports, as this path never sets apkFile.
                        install(App.getInstance(), file);

                    }

                    @Override
                    public void onRemove(Progress progress) {
                    }

                })
                .start();
    }




    /**
     * 安装 apk
     */

    public void install(Context context, File file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.belnobex.cemetery.fileprovider", file);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }


    /**
     * 初始化通知
     */
    private void initNotification() {
        // The bar starts at 0 of 100 and is determinate.
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification);
        contentView.setProgressBar(R.id.pb, 100, 0, false);
        Intent intent1 = new Intent(mContext, MainActivity.class);

        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent1, 0);

        // The channel id is the package name, matching the channel created below on O and above;
        // the channel only has to exist by the time notify is called.
        notification = new NotificationCompat.Builder(mContext)
                .setChannelId(mContext.getPackageName())
                .setContentIntent(pendingIntent)
                .setContentTitle("应用更新")
                .setWhen(System.currentTimeMillis())
                .setContent(contentView)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOnlyAlertOnce(true)    //just alert once
                .build();

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // setOnlyAlertOnce above keeps the frequent progress re-posts from alerting each time
            // despite IMPORTANCE_HIGH.
            NotificationChannel notificationChannel = new NotificationChannel(mContext.getPackageName(), "robot", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public void showNotification() {
        notificationManager.notify(notification_id, notification);
    }

    public void cancelNotification() {
        notificationManager.cancel(notification_id);
    }


}
