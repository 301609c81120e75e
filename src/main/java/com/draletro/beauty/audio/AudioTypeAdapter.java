/*
 * Shows music type tabs, each fixed at 58 dp wide, and highlights one of them. setAudioTypes posts
 * the new list to the main thread, so it can be called from any thread, and getItemCount reads the
 * count cached there. setSelectedIndex picks which position shows the corner mark and the darker
 * text. Tapping a tab's name only reports its position through TypeSelectListener; the adapter
 * does not move the highlight itself, so the listener's owner has to call setSelectedIndex.
 */
package com.draletro.beauty.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.utils.DisplayUtils;
import com.draletro.beauty.R;

import java.util.List;

/**
 * 音乐类型的RecyclerView适配器
 */

public class AudioTypeAdapter extends RecyclerView.Adapter {

    /** 每一项的固定宽度 */
    public static final int ITEM_WIDTH = DisplayUtils.dpToPx(58.0f);

    /** Adapter中的项数 */
    int itemCount = 0;
    /** 已选中的项的索引 */
    int selectedIndex = 0;

    /** 展示的音乐类型数据 */
    List<AudioType> audioTypes;

    Context mContext;
    /** 主线程的Handler，用于在主线程更新数据 */
    Handler mainHandler;
    /** 类型选中回调 */
    TypeSelectListener listener;

    /**
     * 标签选择时的回调
     */
    interface TypeSelectListener {
        /**
         * Receives the tapped tab's position as it was at bind time.
         */
        public void onTypeSelected(int index);
    }

    public AudioTypeAdapter(Context context, TypeSelectListener listener) {
        // The Handler is tied to the main looper, not the caller's thread, so the constructor may
        // run on any thread.
        mainHandler = new Handler(Looper.getMainLooper());
        mContext = context;

        this.listener = listener;
    }

    /**
     * 设置展示的数据
     * @param types 数据
     */
    public void setAudioTypes(final List<AudioType> types) {
        // The list and the count are swapped inside a posted Runnable so the data only changes on
        // the main thread, where RecyclerView reads it. A call therefore takes effect on a later
        // main-loop pass, not right away.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                audioTypes = types;
                // A null list throws here, on the main thread, when the Runnable runs.
                itemCount = audioTypes.size();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 设置已选项的索引
     * @param index 索引
     */
    public void setSelectedIndex(int index) {
        // There is no bounds check: an index outside 0 to itemCount-1 leaves every tab
        // unhighlighted.
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.choose_audio_type_item,
                null);
        // The view is inflated without a parent, so the fixed width and full-height params must be
        // set here.
        view.setLayoutParams(new RecyclerView.LayoutParams(ITEM_WIDTH,
                RecyclerView.LayoutParams.MATCH_PARENT));

        return new TypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This relies on itemCount matching the list size, which setAudioTypes keeps by setting
        // both together.
        AudioType type = audioTypes.get(position);
        TypeViewHolder typeViewHolder = (TypeViewHolder)holder;

        typeViewHolder.nameView.setText(type.getName());
        // A new listener is made on each bind to capture this position; only the name text is
        // clickable, not the whole item.
        typeViewHolder.nameView.setOnClickListener(new TypeClickListener(position));

        // The selected tab shows its corner mark and app_text colour; every other tab hides the
        // mark and uses the hint colour.
        if (position == selectedIndex) {
            typeViewHolder.indexView.setVisibility(View.VISIBLE);
            typeViewHolder.nameView.setTextColor(mContext.getResources()
                    .getColor(R.color.app_text));
        }
        else {
            typeViewHolder.indexView.setVisibility(View.GONE);
            typeViewHolder.nameView.setTextColor(mContext.getResources()
                    .getColor(R.color.app_text_hint));
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 until the first posted setAudioTypes has run, so nothing is bound before then.
        return itemCount;
    }

    /**
     * 类型Item的ViewHolder
     */
    class TypeViewHolder extends RecyclerView.ViewHolder {
        /** 标签名 */
        TextView nameView;
        /** 标签的角标，目前只在已选中时显示 */
        ImageView indexView;
        /** 标签的一些提示性图片，目前没有用到 */
        ImageView tipView;
        /** 整个项的容器 */
        RelativeLayout itemLayout;

        public TypeViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView)itemView.findViewById(R.id.tv_choose_audio_type_item_name);
            tipView = (ImageView)itemView.findViewById(R.id.iv_choose_audio_type_item_tip);
            indexView = (ImageView)itemView.findViewById(R.id.iv_choose_audio_type_item_index);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.rl_choose_audio_type_item);
        }
    }

    /**
     * 类型点击监听
     */
    class TypeClickListener implements View.OnClickListener {

        int index;

        TypeClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            // With a null listener a tap does nothing.
            if (listener != null) {
                listener.onTypeSelected(index);
            }
        }
    }
}
