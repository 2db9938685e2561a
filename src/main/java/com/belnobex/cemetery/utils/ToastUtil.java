/*
 * Shows a short toast with a custom layout through one shared static Toast. The first call creates
 * and positions it, and later calls only inflate a fresh view carrying the new text and swap it in
 * before show(). Every call needs App.getInstance() to be ready.
 */
package com.belnobex.cemetery.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.belnobex.cemetery.R;
import com.belnobex.cemetery.component.App;

public class ToastUtil {
    public static TextView mTextView;

    public static Toast toast;

    public static void showToast(String content) {
        if (toast==null){
            View view = LayoutInflater.from(App.getInstance()).inflate(R.layout.toast_style,null);
            mTextView = view.findViewById(R.id.tvTextToast);
            mTextView.setText(content);
            toast = new Toast(App.getInstance());
            WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);

            // The y offset is counted from the top edge, so a display 1920 pixels high gives an
            // offset of 960 and the toast sits about mid-screen.
            toast.setGravity(Gravity.TOP, 0, wm.getDefaultDisplay().getHeight()/2);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
        }else {
            // The gravity, offset and duration set on the first call are kept, so only the view is
            // replaced here.
            View view = LayoutInflater.from(App.getInstance()).inflate(R.layout.toast_style, null);
            mTextView = view.findViewById(R.id.tvTextToast);
            mTextView.setText(content);
            toast.setView(view);
        }
        toast.show();
    }

}
