package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draletro.beauty.uimodule.R;

/**
 * The app's toast: a text in the app's toast box, in the middle of the screen. Callers may also
 * give it a view of their own.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    public static CustomToast makeText(Context context, String text, int duration) {
        CustomToast toast = new CustomToast(context);
        View view = View.inflate(context, R.layout.toast_share, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_toast);
        textView.setText(text);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static CustomToast makeText(Context context, int textRes, int duration) {
        return makeText(context, context.getString(textRes), duration);
    }
}
