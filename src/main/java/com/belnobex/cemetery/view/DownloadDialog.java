/*
 * Download prompt dialog: callers chain setters for title, message, button texts, image and
 * single-button mode, and show() applies these fields to the views. onCreate binds the views,
 * applies the fields and wires the clicks, in that order. It also creates a Handler, so
 * setProgress can hand a percentage to the thread the dialog was created on. A click goes to the
 * two-button listener if one is set, otherwise to the positive-only one, and dismissal can be
 * blocked with setIsDismiss(false).
 */
package com.belnobex.cemetery.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnobex.cemetery.R;

import java.lang.ref.WeakReference;

/**
 * 自定义dialog
 */
public class DownloadDialog extends Dialog {

    private String title;
    /**
     * 提示内容
     */
    private String message;
    /**
     * 提示图片
     */
    private int imageResId = -1;
    /**
     * 确定按钮内容
     */
    private String positive;
    /**
     * 取消按钮内容
     */
    private String negtive;
    /**
     * 标题view
     */
    private TextView titleTv;
    /**
     * 信息view
     */
    private TextView messageTv;
    /**
     * 图片view
     */
    private ImageView imageIv;
    /**
     * 按钮点击接口
     */
    public OnClickBottomListener onClickBottomListener;
    /**
     * Used only by the positive button, and only while onClickBottomListener is null.
     */
    public OnClickOkBottomListener onClickokBottomListener;
    /**
     * 确定按钮view
     */
    private Button positiveBn;
    /**
     * 取消按钮view
     */
    private Button negtiveBn;
    /**
     * 分离线view
     */
    private View columnLineView;
    /**
     * 是否显示两个按钮，否：两个按钮 是：一个按钮
     */
    private boolean isSingle = false;
    /**
     * 是否需要隐藏dialog或者取消按钮触发消失
     */
    private boolean isDismiss = true;

    /**
     * Hidden whenever setProgressBarVisibility is called, whatever visibility is passed in.
     */
    private LinearLayout lvDownLoad;
    private LinearLayout lvProgress;
    private int messageSize;

    /**
     * The views and the handler exist only after onCreate, so setGone, progress,
     * setProgressBarVisibility and setProgress need the dialog to have been created first.
     */
    public DownloadDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_download_dialog);
        setCanceledOnTouchOutside(false);

        // initView must run first because refreshView and initEvent both use the views it binds.
        initView();
        refreshView();
        initEvent();
    }

    private ProgressBar progressBar;
    private TextView tvProgress;

    /**
     * 初始化View
     * findviewbyId...
     */
    private void initView() {
        // The handler is bound to the looper of the thread running onCreate, so the messages from
        // setProgress are handled on that thread.
        uiHandler = new UIHandler(this);
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        titleTv = findViewById(R.id.title);
        messageTv = findViewById(R.id.message);
        imageIv = findViewById(R.id.image);
        columnLineView = findViewById(R.id.column_line);
        lvProgress = findViewById(R.id.lv_progress);
        lvDownLoad = findViewById(R.id.lv_down_load);
        progressBar = findViewById(R.id.progress_bar);
        tvProgress = findViewById(R.id.tv_progress);

        // With a max of 100, values passed to progress are percentages; progress(45) fills the bar
        // to 45/100 and shows "45%".
        progressBar.setMax(100);
    }

    @Override
    public void show() {
        // On the first show, super.show() triggers onCreate, so refreshView runs twice then; on
        // later shows it reapplies any fields changed since creation.
        super.show();
        refreshView();
    }

    private void refreshView() {
        //标题是否显示
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        //显示内容
        if (!TextUtils.isEmpty(message)) {
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText(message);
        }
        //确定按钮内容
        if (!TextUtils.isEmpty(positive)) {
            positiveBn.setText(positive);
        } else {
            // A null or empty button text falls back to these defaults.
            positiveBn.setText("确定");
        }
        //取消按钮内容
        if (!TextUtils.isEmpty(negtive)) {
            negtiveBn.setText(negtive);
        } else {
            negtiveBn.setText("取消");
        }
        //显示图片
        if (imageResId != -1) {
            imageIv.setImageResource(imageResId);
            imageIv.setVisibility(View.VISIBLE);
        } else {
            imageIv.setVisibility(View.GONE);
        }
        //单个按钮还是两个按钮
        if (isSingle) {
            columnLineView.setVisibility(View.GONE);
            negtiveBn.setVisibility(View.GONE);
        } else {
            negtiveBn.setVisibility(View.VISIBLE);
            columnLineView.setVisibility(View.VISIBLE);
        }
        // A back-key cancel still goes through the overridden dismiss, so it is blocked while
        // isDismiss is false.
        setCancelable(true);

    }

    private void initEvent() {
        positiveBn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When both listener kinds are set, the two-button listener wins and the
                // positive-only one is never called.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                } else if (onClickokBottomListener != null) {
                    onClickokBottomListener.onPositiveClick();
                }

            }
        });
        negtiveBn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != onClickBottomListener) {
                    onClickBottomListener.onNegtiveClick();
                } else {
                    // Without a two-button listener, the negative button only dismisses, which
                    // does nothing while isDismiss is false.
                    dismiss();
                }
            }
        });
    }

    public DownloadDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * This overload is chosen by the parameter type and fills a separate field, so it does not
     * clear a listener set through the other overload.
     */
    public DownloadDialog setOnClickBottomListener(OnClickOkBottomListener onClickBottomListener) {
        this.onClickokBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * 设置取消按钮隐藏
     */
    public void setGone() {
        // Only the button is hidden, not the column line. A later show() calls refreshView, which
        // makes the button visible again when isSingle is false.
        negtiveBn.setVisibility(View.GONE);
    }

    public interface OnClickOkBottomListener {
        void onPositiveClick();
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    public String getMessage() {
        return message;
    }

    public DownloadDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public void setMessageSize(int size) {
        this.messageSize = size;
    }

    public String getTitle() {
        return title;
    }

    public DownloadDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getPositive() {
        return positive;
    }

    public DownloadDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public String getNegtive() {
        return negtive;
    }

    public DownloadDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean isSingle() {
        return isSingle;
    }

    /**
     * 设置按钮是否是单个还是两个
     */
    public DownloadDialog setSingle(boolean isSingle) {
        this.isSingle = isSingle;
        return this;
    }

    /**
     * 设置图片，传入图片id
     */
    public DownloadDialog setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public void setIsDismiss(boolean isDismiss) {
        this.isDismiss = isDismiss;
    }

    @Override
    public void dismiss() {
        // With isDismiss false, every dismissal path, including the negative button fallback,
        // leaves the dialog open.
        if (!isDismiss) {
            return;
        }
        super.dismiss();
    }

    /**
     * Must run on the dialog's UI thread; setProgress routes here through the handler. The text
     * shows the raw value, so 120 reads "120%", while the ProgressBar clamps the bar to its max.
     */
    public void progress(int pos) {
        tvProgress.setText(pos + "%");
        progressBar.setProgress(pos);
    }

    public void setProgressBarVisibility(int visibility) {
        lvDownLoad.setVisibility(View.GONE);
        lvProgress.setVisibility(visibility);
    }


    /**
     * Static with a weak reference, so messages still queued do not keep a closed dialog alive; a
     * message that arrives after the dialog has been collected is dropped.
     */
    static private class UIHandler extends Handler {
        private final WeakReference<DownloadDialog> mDialog;

        public UIHandler(DownloadDialog dialog) {
            mDialog = new WeakReference<DownloadDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadDialog dialog = mDialog.get();
            if (dialog != null) {
                // What code 1 is the progress message built by setProgress; any other code is
                // ignored.
                if (msg.what == 1) {
                    dialog.progress(msg.arg1);
                }
            }
        }
    }

    /**
     * Can be called from a worker thread. For example, setProgress(37) queues what=1 and arg1=37,
     * and handleMessage then calls progress(37), which shows "37%".
     */
    public void setProgress(final int progress) {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = progress;
        uiHandler.sendMessage(msg);
    }

    /**
     * This stays null until onCreate, so calling setProgress earlier throws a
     * NullPointerException.
     */
    private UIHandler uiHandler;

}
