package com.draletro.beauty.basic.filter.posture.widgets;

import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.download.DownloadCallback;
import com.lemon.faceu.common.http.HttpClientHolder;
import com.lemon.faceu.openglfilter.gpuimage.base.MResFileReaderBase;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.posture.PostureEvent;
import com.draletro.beauty.basic.filter.posture.PostureSelection;
import com.draletro.beauty.basic.filter.posture.Widget;
import com.draletro.beauty.basic.filter.posture.state.PostureReport;
import com.draletro.beauty.posture.Posture;
import com.draletro.beauty.posture.PostureCallback;
import com.draletro.beauty.posture.PostureCategory;
import com.draletro.beauty.posture.PostureInfo;
import com.draletro.beauty.posture.PostureItem;
import com.draletro.beauty.posture.PostureRepository;
import com.draletro.beauty.posture.PostureResource;
import com.draletro.beauty.posture.PostureResourceItem;
import com.draletro.beauty.posture.request.DaoPostureRequest;
import com.draletro.beauty.posture.request.NetPostureRequest;
import com.draletro.beauty.tab.posture.PostureTabData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The pose list of the pose panel: the categories of the pose library (PostureRepository) as tabs
 * over the poses of the chosen one, shown while the panel is (key_panel_show). The library is read
 * from posture_db, then asked of the server. A tap on a pose, or the pose a deep link selects
 * (key_deep_link_posture_select), fetches the pose's feature pack once and posts its picture as
 * the PostureInfo the ImageWidget shows (key_update_show_info); a tap on the chosen pose takes it
 * away again.
 */
public class ListWidget extends Widget implements Observer, PostureCallback {
    private static final String TAG = "ListWidget";

    /** Library results arrive on worker threads; the views are filled on the main thread. */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private LinearLayout categoryLayout;
    private final PoseAdapter adapter = new PoseAdapter();
    private PostureCategory category;
    private PostureResourceItem chosenPose;
    /** A deep-link selection that came before the library: applied when the library arrives. */
    private PostureSelection pendingSelection;

    @Override
    public void onChanged(@Nullable Object Object) {
        PostureEvent event = (PostureEvent) Object;
        if (!isActive() || event == null) {
            return;
        }

        switch (event.getKey()) {
            case "key_panel_show":
                boolean show = (Boolean) event.getValue();
                getContentView().setVisibility(show ? View.VISIBLE : View.GONE);
                // The server's answer may have renewed the library since it was last shown.
                if (show) {
                    refresh();
                }
                break;
            case "key_deep_link_posture_select":
                pendingSelection = (PostureSelection) event.getValue();
                refresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Posture posture) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void onFailure(int errorCode) {
        Logger.i(TAG, "posture library not loaded, code %d", errorCode);
    }

    /**
     * Shows the library's tabs and the current category's poses (the first category at first),
     * then applies a pending deep-link selection once its pose is in the library.
     */
    private void refresh() {
        if (!isActive()) {
            return;
        }
        List<PostureItem> categories = PostureRepository.getInstance().getCategories();
        PostureCategory shown = null;
        categoryLayout.removeAllViews();
        for (PostureItem item : categories) {
            final PostureCategory tab = (PostureCategory) item;
            if (shown == null || (category != null && category.getCategoryId() == tab.getCategoryId())) {
                shown = tab;
            }
            TextView tabView = (TextView) LayoutInflater.from(categoryLayout.getContext())
                    .inflate(R.layout.item_posture_category, categoryLayout, false);
            tabView.setText(tab.getDisplayName());
            tabView.setTag(tab);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostureReport.reportPoseCategory(tab.getRemarkName(), tab.getCategoryId() + "");
                    showCategory(tab);
                }
            });
            categoryLayout.addView(tabView);
        }
        if (shown != null) {
            showCategory(shown);
        }

        if (pendingSelection != null && pendingSelection.getPoseId() != 0) {
            for (PostureItem item : categories) {
                PostureCategory tab = (PostureCategory) item;
                if (pendingSelection.getCategoryId() != 0 && pendingSelection.getCategoryId() != tab.getCategoryId()) {
                    continue;
                }
                for (PostureResource pose : PostureRepository.getInstance().getResources(tab.getCategoryId())) {
                    if (pose.getId() == pendingSelection.getPoseId()) {
                        pendingSelection = null;
                        showCategory(tab);
                        choose((PostureResourceItem) pose);
                        return;
                    }
                }
            }
            Logger.i(TAG, "pose %d not in the library yet", pendingSelection.getPoseId());
        }
    }

    private void showCategory(PostureCategory tab) {
        category = tab;
        for (int i = 0; i < categoryLayout.getChildCount(); i++) {
            View tabView = categoryLayout.getChildAt(i);
            tabView.setSelected(((PostureCategory) tabView.getTag()).getCategoryId() == tab.getCategoryId());
        }
        adapter.setPoses(PostureRepository.getInstance().getResources(tab.getCategoryId()));
    }

    private void onPoseClick(PostureResourceItem pose) {
        // A second tap on the chosen pose takes it away, and the pose picture with it.
        if (chosenPose != null && chosenPose.getId() == pose.getId()) {
            PostureReport.reportPoseDblClickCancel(pose.getName(), pose.getId() + "");
            chosenPose = null;
            adapter.notifyDataSetChanged();
            PostureReport.applyPoseInfo(new PostureTabData.Item<PostureResource>(null, ""));
            getDataStore().post("key_hide_posture_image", true);
            return;
        }
        PostureReport.reportPoseSelect(pose.getName(), pose.getId() + "");
        choose(pose);
    }

    /**
     * Makes the pose the chosen one and shows its picture, fetching its feature pack first when
     * this version of it is not unpacked yet.
     */
    private void choose(final PostureResourceItem pose) {
        chosenPose = pose;
        adapter.notifyDataSetChanged();
        PostureReport.applyPoseInfo(new PostureTabData.Item<PostureResource>(pose,
                category == null ? "" : category.getRemarkName()));

        final File folder = new File(AppEnvironment.getInstance().getContext().getFilesDir(),
                "posture/" + pose.getId() + "_" + pose.getVersion());
        if (findPicture(folder) != null) {
            showPicture(pose, folder);
            return;
        }
        String zipPath = folder.getPath() + ".zip";
        HttpClientHolder.getInstance().download(pose.getFeaturePackUrl(), zipPath, new DownloadCallback() {
            @Override
            public void onSuccess(String url, String path) {
                final boolean unpacked = unzip(path, folder);
                new File(path).delete();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shown only if the pose is still the chosen one when its pack is ready.
                        if (unpacked && isActive() && chosenPose == pose) {
                            showPicture(pose, folder);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String url) {
                Logger.e(TAG, "feature pack of pose %d not downloaded: %s", pose.getId(), url);
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    /**
     * The pack holds one picture for every camera ratio, and no side for the thumbnail, which
     * keeps the left; the pose's icon is the thumbnail.
     */
    private void showPicture(PostureResourceItem pose, File folder) {
        File picture = findPicture(folder);
        if (picture == null) {
            Logger.e(TAG, "feature pack of pose %d has no picture", pose.getId());
            return;
        }
        String path = picture.getAbsolutePath();
        getDataStore().post("key_update_show_info", new PostureInfo(path, path, path, pose.getIconUrl(), true));
    }

    /**
     * The first file below the folder, null when there is none.
     */
    private static File findPicture(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            File picture = file.isDirectory() ? findPicture(file) : file;
            if (picture != null) {
                return picture;
            }
        }
        return null;
    }

    private static boolean unzip(String zipPath, File folder) {
        InputStream in = null;
        try {
            in = new FileInputStream(zipPath);
            Map<String, ArrayList<MResFileReaderBase.FileItem>> files = MResFileReaderBase.getFileListFromZip(in);
            in.close();
            in = new FileInputStream(zipPath);
            MResFileReaderBase.unzipToAFile(in, folder, files);
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "unzip " + zipPath + " failed: " + e.getMessage());
            return false;
        } finally {
            StringUtils.closeQuietly(in);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        categoryLayout = (LinearLayout) getContentView().findViewById(R.id.ll_posture_category);
        RecyclerView poseList = (RecyclerView) getContentView().findViewById(R.id.rv_posture_list);
        poseList.setLayoutManager(new LinearLayoutManager(poseList.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        poseList.setAdapter(adapter);

        getDataStore().observe("key_panel_show", this, true);
        getDataStore().observe("key_deep_link_posture_select", this, true);

        // The stored library answers first; the server's answer is written to posture_db.
        DaoPostureRequest daoRequest = new DaoPostureRequest();
        daoRequest.setNext(new NetPostureRequest(ApiEndpoints.postureUrl));
        daoRequest.attachCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDataStore().removeObserver(this, null);
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_posture_list;
    }

    /**
     * The poses of the shown category, each as its icon; the chosen one marked and showing its
     * selected icon.
     */
    class PoseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<PostureResource> poses = new ArrayList<>();

        void setPoses(List<PostureResource> poses) {
            this.poses = poses == null ? new ArrayList<PostureResource>() : poses;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_posture, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PostureResourceItem pose = (PostureResourceItem) poses.get(position);
            boolean chosen = chosenPose != null && chosenPose.getId() == pose.getId();
            holder.itemView.setSelected(chosen);
            com.bumptech.glide.Glide.with(AppEnvironment.getInstance().getContext())
                    .load(chosen ? pose.getIconSelectedUrl() : pose.getIconUrl())
                    .into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPoseClick(pose);
                }
            });
        }

        @Override
        public int getItemCount() {
            return poses.size();
        }
    }
}
