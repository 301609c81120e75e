/*
 * Builds a dialog body view, not a dialog, from an optional title and a content text. Set the
 * title and content first, then call createView, which reads them once; later setter calls do not
 * change a view already created.
 */
package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.R;

public class MiniDialogBuilder {

    Context mContext = null;

    String title = null;
    String content = null;

    public MiniDialogBuilder(Context context) {
        mContext = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public View createView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_mini_dialog, null);
        RelativeLayout titleContainer = view.findViewById(R.id.rl_mini_dialog_title_ctn);
        // A null or empty title hides the whole title container instead of leaving an empty row.
        if(StringUtils.isNullOrEmpty(title)) {
            titleContainer.setVisibility(View.GONE);
        } else {
            TextView titleTV = view.findViewById(R.id.tv_mini_dialog_title);
            titleTV.setText(title);
        }

        TextView tvContent = view.findViewById(R.id.tv_mini_dialog_content);
        tvContent.setText(content);
        return view;
    }
}
