/*
 * Shows the open-source licenses bundled as a text asset in a list, two views per item. The asset
 * is read on an IO thread, split on a dashed separator line into alternating project-name and
 * license-text chunks, and handed back on the main thread. There it replaces the entry array and
 * refreshes the adapter. The adapter reads that shared array, treating even indexes as names and
 * odd indexes as license texts.
 */
package com.draletro.beauty.basisplatform.appsetting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.basisplatform.R;
import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.draletro.beauty.uimodule.view.MaterialTilteBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OpenSourceActivity extends BaseActivity {

    static final String TAG = "OpenSourceActivity";
    RecyclerView recyclerView;
    LicenseAdapter adapter;
    /**
     * Alternates project names and their license texts; starts empty so the adapter reports zero
     * items until the background load completes.
     */
    String[] licenseEntries;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_open_source;
    }

    @Override
    protected void initContent(FrameLayout contentLayout, Bundle savedInstanceState) {
        MaterialTilteBar titleBar = (MaterialTilteBar) findViewById(R.id.title_bar);
        titleBar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View view) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {
                // nothing todo
            }
        });

        licenseEntries = new String[0];
        adapter = new LicenseAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.rv_open_source_license);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Observable.just with map moves the asset read onto an IO thread; the result is applied
        // on the main thread because the adapter and its array may only be touched there.
        Observable.just(1)
        .map(new Function<Integer, String[]>() {
            @Override
            public String[] apply(Integer integer) throws Exception {
                return loadLicenseEntries();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<String[]>() {
            @Override
            public void accept(String[] entries) throws Exception {
                licenseEntries = entries;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Java's split drops trailing empty strings, so a file ending in a separator gives no empty
     * last entry. For example, "A\n<sep>LA\n<sep>B\n<sep>LB\n" gives four chunks and therefore two
     * list items.
     */
    String[] loadLicenseEntries() {
        String licenses = readLicenseFile();
        if(StringUtils.isEmpty(licenses)) {
            return new String[0];
        } else {
            // Split per open source license.
            return licenses.split("----------------------------------------------------------------------\n");
        }
    }

    /**
     * Returns the whole asset with every line ending as "\n", because readLine strips the original
     * terminators; this lets the separator match even for CRLF files. Returns null if opening or
     * reading fails.
     */
    String readLicenseFile() {
        final String FILE_NAME = "open_source_license.txt";
        String licenses = null;

        BufferedReader bufferedReader = null;
        try {
            InputStream inputStream = getAssets().open(FILE_NAME);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            licenses = stringBuilder.toString();
        } catch (IOException e) {
            Logger.e(TAG, "read from asset failed, errMsg: " + e.getMessage());
        } finally {
            StringUtils.closeQuietly(bufferedReader);
        }
        return licenses;
    }


    @Override
    protected boolean isFullScreen() {
        return true;
    }

    class LicenseAdapter extends RecyclerView.Adapter<LicenseViewHolder> {

        @Override
        public LicenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(parent.getContext(), R.layout.layout_open_source_license_item, null);
            return new LicenseViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(LicenseViewHolder holder, int position) {
            String projectName = licenseEntries[position * 2];
            String licenseContent = licenseEntries[position * 2 + 1];
            holder.bind(projectName, licenseContent);
        }

        @Override
        public int getItemCount() {
            // Integer division pairs the chunks; with an odd count, such as five, the last
            // unpaired chunk is not shown (5 / 2 = 2 items).
            return licenseEntries.length / 2;
        }

    }

    static class LicenseViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView licenseView;


        public LicenseViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_project_name);
            licenseView = (TextView) itemView.findViewById(R.id.tv_project_license);
        }

        public void bind(String name, String license) {
            // Trimming removes the newlines left at the ends of each chunk by the split.
            nameView.setText(name.trim());
            licenseView.setText(license.trim());
        }

    }

}
