/*
 * Presents a list of labelled menu entries inside a PromptFragment and reports the chosen entry's
 * id as the result. The entries arrive as a Parcelable array under KEY_LIST in the fragment
 * arguments, such as the array PromptBuilder produces. initContent unpacks them into items, hands
 * them to MenuItemAdapter and wires the click listener. A tap returns RESULT_OK with the original
 * arguments plus KEY_RESULT, and the negative button returns RESULT_CANCELED.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.uimodule.R;

import java.security.InvalidParameterException;

public class MenuFragment extends PromptFragment {
    public static final String KEY_RESULT = "menufragment:result";
    public static final String KEY_LIST = "menufragment:list";
    /**
     * Filled by initContent; the click listener indexes it by list position, which matches adapter
     * positions because the adapter holds this same array.
     */
    MenuItem[] items;
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Copying all arguments keeps the caller's own extras in the result, and KEY_RESULT
            // carries the entry's id, not its position. For example with entries of ids 7 and 9,
            // tapping the second returns 9.
            final Bundle params = new Bundle();
            params.putAll(getArguments());
            params.putInt(KEY_RESULT, items[position].id);
            setResult(Activity.RESULT_OK, params);
            finish();
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_menu_fragment;
    }

    @Override
    protected void onPositiveClick() {

    }

    @Override
    protected void onNegativeClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Menu entry carried through the arguments Bundle; colorRes names a color state list resource
     * applied to the label text.
     */
    public static class MenuItem implements Parcelable {
        public int id;
        public String label;
        public int colorRes;

        public MenuItem(int id, String label, int colorRes) {
            this.id = id;
            this.label = label;
            this.colorRes = colorRes;
        }

        /**
         * Without a color the label uses R.color.text_color_selector.
         */
        public MenuItem(int id, String label) {
            this.id = id;
            this.label = label;
            this.colorRes = R.color.text_color_selector;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flag) {
            parcel.writeInt(id);
            parcel.writeString(label);
            parcel.writeInt(colorRes);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {
            @Override
            public MenuItem createFromParcel(Parcel parcel) {
                return newItem(parcel);
            }

            @Override
            public MenuItem[] newArray(int i) {
                return newItemArray(i);
            }

            public MenuItem newItem(Parcel parcel) {
                return new MenuItem(parcel);
            }

            public MenuItem[] newItemArray(int size) {
                return new MenuItem[size];
            }
        };

        private MenuItem(Parcel parcel) {
                id = parcel.readInt();
                label = parcel.readString();
                colorRes = parcel.readInt();
        }
    }


    @Override
    protected void initContent(FrameLayout contentView) {
        ListView contentList = (ListView) contentView.findViewById(R.id.lv_menu_fargment);
        final Bundle params = getArguments();
        if(params != null) {
            // Each element is cast to MenuItem, so any other Parcelable type in the array throws
            // ClassCastException.
            Parcelable[] list = params.getParcelableArray(KEY_LIST);
            if(list != null) {
                items = new MenuItem[list.length];
                for (int i = 0; i < list.length; i++) {
                    items[i] = (MenuItem) list[i];
                }
            }
        }

        // Missing arguments or a missing list stop creation with InvalidParameterException. An
        // empty array passes this check and shows an empty list.
        if(params == null || items == null) {
            throw new InvalidParameterException("no list parms for MenuFragment");
        }

        String[] nameItems = new String[items.length];
        for(int i = 0; i < nameItems.length; ++i) {
            nameItems[i] = items[i].label;
        }

        contentList.setAdapter(new MenuItemAdapter(getActivity(), items));
        contentList.setOnItemClickListener(itemClickListener);
        Logger.i("initView", "true");
    }

    class MenuItemAdapter extends BaseAdapter {
        final String TAG = "MenuItemAdapter";
        Context mContext;

        MenuItem[] items;

        public MenuItemAdapter(Context context, MenuItem[] items) {
            mContext = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range positions give null instead of throwing.
            if(i >= 0 && i < items.length) {
                return items[i];
            }

            return null;
        }

        @Override
        public long getItemId(int positon) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(position < 0 || position >= items.length) {
                return null;
            }

            MenuItem item = items[position];
            final ViewHolder holder;
            // Rows are recycled: a view is inflated only when none is offered, and its ViewHolder
            // is kept in the tag so reuse skips findViewById.
            if(convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_menu_fragment_item, parent, false);
                holder = new ViewHolder();
                holder.labelView = (TextView) convertView.findViewById(R.id.tv_menu_fragment_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.labelView.setText(item.label);
            // The color is set on every bind because a recycled row may still carry the previous
            // entry's color.
            ColorStateList colorStateList = getResources().getColorStateList(item.colorRes);
            if(colorStateList != null) {
                holder.labelView.setTextColor(colorStateList);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView labelView;
        }

    }

}
