/*
 * Shows gallery media as a three-column thumbnail grid where the user can switch folders, select,
 * share, delete, crop, preview or pick an item; the arguments read in initView choose the mode.
 * initView wires every view and listener, then initMedias asks the shared media manager for a
 * query and registers this fragment for query results and item add and remove events. Those
 * callbacks post their work to the gallery task runner, which replaces or edits the adapter's item
 * list and toggles the empty-state view. Select mode is a separate UI state, entered by a long
 * press or a pick-mode tap and left through setSelectMode(false); the title, footers and icons
 * follow it and the adapter's selection callbacks.
 */
package com.draletro.beauty.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.common.utils.FileTypeChecker;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;
import com.draletro.beauty.gallery.R;
import com.draletro.beauty.gallery.data.GalleryConstants;
import com.draletro.beauty.gallery.data.GalleryManager;
import com.draletro.beauty.gallery.data.GalleryMediaManager;
import com.draletro.beauty.gallery.data.MediaData;
import com.draletro.beauty.gallery.share.ShareIntentFactory;
import com.draletro.beauty.gallery.ui.recycler.animator.ThumbItemAnimator;
import com.draletro.beauty.gallery.ui.decoration.GridSpacingItemDecoration;
import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.draletro.beauty.uimodule.lazy.BaseFragment2;
import com.draletro.beauty.uimodule.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * initMedias registers this fragment for all three manager callbacks, so the grid follows query
 * results, additions and removals.
 */
public class ThumbPreviewFragment extends BaseFragment2 implements
        GalleryMediaManager.ItemRemovedListener,
        GalleryMediaManager.ItemAddedListener,
        GalleryMediaManager.QueryResultListener {
    // UI log tag
    final static String TAG = "ThumbPreviewUI";

    // key of the saved query source
    final static String SAVE_STATE_QUERY_SOURCE_KEY = "save_state_query_source";

    /**
     * Divisor that turns the millisecond duration from MediaMetadataRetriever into seconds for the
     * video length checks in onItemClick.
     */
    private final static float MILLIS_PER_SECOND = 1000.0f;

    /**
     * Passed to DisplayUtils.vibrate when a long press starts or extends a selection.
     */
    final static long VIBRATE_DURATION = 100; // ms

    final static int MEDIA_TYPE_NONE = 0;
    final static int MEDIA_TYPE_PICTURE = 1;
    final static int MEDIA_TYPE_VIDEO = 2;


    public static final String VIDEO_SUFFIX = ".mp4";
    public static final String JPG_SUFFIX = ".jpg";
    public static final String PNG_SUFFIX = ".png";

    //点击关闭录制的查看目录的事件
    public static final String CLICK_ALBUM_QUIT_EVENT = "click_album_select_quit_option";

    ImageView deleteIcon;
    View cancelDeleteView;
    /**
     * Set by queryMedias from the arguments, and refreshed from the manager in onSaveInstanceState
     * before it is written to the saved state.
     */
    int querySource;
    /**
     * Read from the arguments with a default of 2, and isPickMode is true only when it equals 2,
     * so a caller that omits the key gets pick mode.
     */
    private int queryBizType;
    /**
     * Raised just before the share chooser is started with request code 1; onActivityResult or
     * onStop lowers it, and onStop also leaves select mode while it is raised.
     */
    private boolean awaitingShareResult;

    RecyclerView thumbList;

    /**
     * Holds the item list and the selection; several callbacks that can arrive before initView
     * check it for null.
     */
    ThumbAdapter thumbAdapter;

    ImageView folderArrow;
    StateView selectAllView;
    ImageView shareIcon;
    TextView headerView;
    MediaFolderListView folderListView;
    HostCallback host;

    View thumbFooter;
    FooterAnimator thumbFooterAnimator;

    View deleteConfirmFooter;
    FooterAnimator deleteFooterAnimator;
    TextView confirmDeleteView;
    View deleteMaskView;
    View noThumbContainer;
    String enterPage;

    TextView cancelView;
    /**
     * Mirrors the adapter's select mode; only setSelectMode writes it, and the rest of the class
     * reads it through isInSelectMode.
     */
    boolean inSelectMode;
    /**
     * initView fills it with one mode-dependent entry followed by an empty string, and initMedias
     * hands it to the media manager through setFilterNames.
     */
    ArrayList<String> folderNames;
    /**
     * Upper bound handed to the adapter; it is 100000 when the arguments omit it, and
     * onSelectionLimitReached shows this number in its toast.
     */
    int maxSelectCount;

    boolean sendRawImage = false;
    /**
     * True while the fragment is invisible; onFragmentInvisible sets it and onFragmentVisible
     * clears it.
     */
    boolean paused = false;
    // the folder we current displayed
    String currentFolderName;
    /**
     * Becomes true on the first query result; until then onResume reloads nothing, and only that
     * first result sets currentFolderName.
     */
    boolean folderLoaded = false;

    /**
     * initView sets it to neither crop mode nor path mode, then forces it true in pick mode; long
     * presses and pick-mode taps select only while it is true.
     */
    boolean selectable = true;

    //此模式为是否作为裁剪功能的入口
    boolean cropMode = false;

    //此模式下点击条目后按文件路径交给下一个页面
    boolean getPathMode = false;

    //表示是否第一次查看相册
    boolean firstAlbumClick = true;

    //表示是否发送到SnsDecorateActivity
    boolean sendToSns = false;

    /**
     * Suffixes kept by filterMediaFiles. They are compared with lower-cased display names, so
     * entries must stay lower case; any other suffix, .jpeg and .gif included, is dropped.
     */
    private List<String> mediaSuffixes = new ArrayList<String>(){
        {
            add(VIDEO_SUFFIX);
            add(JPG_SUFFIX);
            add(PNG_SUFFIX);
        }
    };

    //裁剪类型
    int clipType = 0;

    // the media type we displayed
    int folderType;


    /**
     * Path of the latest item passed to onItemAdded, so an immediate repeat of the same add can be
     * dropped.
     */
    String lastAddedPath;

    /**
     * The callback interface of thumb preview view.
     */
    public interface HostCallback {
        void onPreviewClosed();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host activity must implement HostCallback, or this cast throws ClassCastException
        // while the fragment attaches.
        host = (HostCallback) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.media_folder_preview;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {

        Bundle args = getArguments();
        // initView needs an arguments bundle, and each flag below falls back to its default when
        // its key is missing.
        maxSelectCount = args.getInt("max_select_count", 100000);
        enterPage = args.getString("enter_page");
        sendRawImage = args.getBoolean("send_raw_image", false);

        cropMode = args.getBoolean("crop_mode", false);

        getPathMode = args.getBoolean("get_path_mode", false);

        clipType = args.getInt("clipType", 0);

        sendToSns = args.getBoolean("send_to_sns_decorate");

        // Crop and path modes open or return the tapped item instead of selecting it, so both
        // start unselectable; pick mode overrides this below, e.g. path mode with query_biz_type 2
        // stays selectable.
        selectable = !cropMode && !getPathMode;

        queryBizType = getArguments().getInt("query_biz_type", 2);

        if (isPickMode()) {
            setSelectable(true);
        }

        // The first entry depends on the mode: the all-video label when sending to the decorate
        // page, "Camera" in path mode, otherwise the shared all-folder name.
        folderNames = new ArrayList<>();
        if (sendToSns) {
            folderNames.add(getString(R.string.gallery_all_video));
        } else if (getPathMode){
            folderNames.add("Camera");
        } else{
            folderNames.add(GalleryConstants.ALL_FOLDER_NAME);
        }

        // An empty current name means no folder is chosen yet, so updateTitle falls back to the
        // all-media title for the current media type.
        folderNames.add("");
        currentFolderName = "";

        folderListView = (MediaFolderListView) root.findViewById(R.id.media_folder_view);
        folderListView.init();
        folderListView.setListener(folderListListener);

        folderArrow = (ImageView)root.findViewById(R.id.iv_folder_name_arrow);
        headerView = (TextView) root.findViewById(R.id.tv_header);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataReporter.reportClick(CLICK_ALBUM_QUIT_EVENT);
                host.onPreviewClosed();
            }
        });

        titleView = (TextView) root.findViewById(R.id.tv_title);
        titleView.setOnClickListener(titleClickListener);

        thumbList = (RecyclerView) root.findViewById(R.id.thumb_preview_list_view);
        // The adapter reports every selection change through this listener, which keeps the share
        // and delete icons, the select-all control and the title in step with the selection.
        thumbAdapter = new ThumbAdapter(getActivity(), thumbList, new ThumbAdapter.ThumbSelectionListener() {

            @Override
            public void onSelectionChanged(int totalCount, int selectedCount, int mode) {
                shareIcon.setEnabled(totalCount > 0);
                deleteIcon.setEnabled(totalCount > 0);
                updateTitle();
                // With mode 1, the select-all control goes back to state 0 outside pick mode, and
                // in pick mode it becomes invisible but keeps its space; any other mode shows it
                // in the app color in pick mode.
                if (mode == 1) {
                    if (!isPickMode()) {
                        selectAllView.setState(0);
                    } else {
                        if (selectAllView != null) {
                            selectAllView.setClickable(true);
                            selectAllView.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    if (isPickMode()) {
                        if (selectAllView != null) {
                            selectAllView.setClickable(true);
                            selectAllView.setVisibility(View.VISIBLE);
                            selectAllView.setTextColor(getResources().getColor(R.color.app_color));
                        }
                    }
                }
            }

            @Override
            public void onSelectionLimitReached(int maxCount, int selectedCount) {
                // The plural resource follows the manager's media type: 2 gives the video text, 3
                // the picture-or-video text, anything else the picture text; maxCount is both the
                // quantity and the placeholder value.
                int limitString = R.plurals.gallery_pic_limit;

                if (GalleryManager.getMediaManager().getMediaType() == 2) {
                    limitString = R.plurals.gallery_video_limit;
                } else if (GalleryManager.getMediaManager().getMediaType() == 3) {
                    limitString = R.plurals.gallery_pic_or_video_limit;
                }

                String limitTip = getContext().getResources().getQuantityString(limitString,
                        maxCount,
                        maxCount);
                CustomToast.makeText(getContext(), limitTip, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAllSelected() {
                // In pick mode the select-all control carries the send label instead, so its state
                // is left alone.
                if (!isPickMode()) {
                    selectAllView.setState(1);
                }
                updateTitle();
                shareIcon.setEnabled(true);
                deleteIcon.setEnabled(true);
            }

            @Override
            public void onNoneSelected() {
                if (!isPickMode()) {
                    selectAllView.setState(0);
                }
                updateTitle();
                shareIcon.setEnabled(false);
                deleteIcon.setEnabled(false);
            }
        });

        thumbAdapter.setThumbClickListener(thumbClickListener);

        if (isPickMode()) {
            thumbAdapter.setPickMode(true);
        }

        // Three columns; the spacing decoration below uses the same span count with a 2 dp gap.
        thumbList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        thumbAdapter.setMediaType(GalleryManager.getMediaManager().getMediaType());
        thumbAdapter.setMaxSelectCount(maxSelectCount);
        Logger.i("ThumbPreviewUI", "limit count = " + maxSelectCount);

        thumbList.setAdapter(thumbAdapter);
        int margin = StringUtils.dip2px(getContext(), 2);
        thumbList.addItemDecoration(new GridSpacingItemDecoration(3, margin));

        // Add and remove animations run for 500 ms each whenever the adapter reports item changes.
        thumbList.setItemAnimator(new ThumbItemAnimator());
        thumbList.getItemAnimator().setAddDuration(500);
        thumbList.getItemAnimator().setRemoveDuration(500);

        cancelView = (TextView) root.findViewById(R.id.tv_header_cancel);
        cancelView.setVisibility(View.GONE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectMode(false);
            }
        });

        // Outside pick mode the control switches between select-all (state 0) and unselect-all
        // (state 1); in pick mode it shows the send label in state 2 and starts hidden. It is made
        // clickable after both branches.
        selectAllView= (StateView) root.findViewById(R.id.tv_select_all);
        if (!isPickMode()) {
            selectAllView.setLabel(0, getResources().getString(R.string.str_select_all));
            selectAllView.setLabel(1, getResources().getString(R.string.str_unselect_all));
            selectAllView.setState(0);
        } else {
            selectAllView.setLabel(2, getResources().getString(R.string.str_cstm_send_img_chatting));
            selectAllView.setVisibility(View.GONE);
            selectAllView.setState(2);
            selectAllView.setClickable(false);
        }
        selectAllView.setClickable(true);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In pick mode with a selection, a click returns the first selected path as
                // "file_path" with RESULT_OK and finishes the activity; otherwise state 0 selects
                // every item and any other state clears the selection.
                if (thumbAdapter != null) {
                    final ArrayList<String> selectedList = thumbAdapter.getSelectedPaths();

                    if (isPickMode() && selectedList.size() > 0) {
                        Intent pathIntent = new Intent();
                        pathIntent.putExtra("file_path", thumbAdapter.getSelectedPaths().get(0));
                        getActivity().setResult(android.app.Activity.RESULT_OK, pathIntent);
                        getActivity().finish();
                        return;
                    }

                    if (selectAllView.getState() == 0) {
                        thumbAdapter.selectAll();
                    } else{
                        thumbAdapter.clearSelection();
                    }
                }
            }
        });

        confirmDeleteView = (TextView) root.findViewById(R.id.tv_confirm_delete);
        cancelDeleteView = root.findViewById(R.id.tv_cancel_delete);
        cancelDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding runs onHideStart, which makes the footer buttons and the mask unclickable
                // again.
                deleteFooterAnimator.hide(true);
            }
        });
        confirmDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteSelectedItems also leaves select mode when the delete empties the grid,
                // before the footer starts to hide.
                DataReporter.report("delete_selected_gallery_pic_video");
                deleteSelectedItems();
                deleteFooterAnimator.hide(true);
            }
        });

        deleteConfirmFooter = root.findViewById(R.id.gallery_footer_delete_confirm);
        deleteConfirmFooter.setVisibility(View.GONE);

        deleteFooterAnimator = new FooterAnimator(deleteConfirmFooter,
                AnimationUtils.loadAnimation(getContext(), R.anim.anim_video_footer_show),
                AnimationUtils.loadAnimation(getContext(), R.anim.anim_video_footer_hide));
        deleteFooterAnimator.setListener(new FooterAnimator.FooterAnimationListener() {
            @Override
            public void onShowStart() {
                // Each selected item counts as a video when bit 2 of its type is set, otherwise as
                // a picture. Only pictures picks the picture plural and only videos the video
                // plural; anything else uses the combined text with the total, e.g. 2 pictures and
                // 1 video give 3, and an empty selection gives 0.
                String deleteText = "";
                if (thumbAdapter != null) {
                    List<MediaData.MediaItem> selectedList = thumbAdapter.getSelectedItems();
                    int imgCnt = 0;
                    int videoCnt = 0;
                    if (selectedList != null) {
                        for (MediaData.MediaItem item : selectedList) {
                            if ((item.getType() & 2) == 2) {
                                ++videoCnt;
                            } else {
                                ++imgCnt;
                            }
                        }
                    }
                    if (imgCnt != 0 && videoCnt == 0) {
                        deleteText = getResources().getQuantityString(
                                R.plurals.gallery_delete_pic, imgCnt, imgCnt);
                    } else if (imgCnt == 0 && videoCnt != 0) {
                        deleteText = getResources().getQuantityString(
                                R.plurals.gallery_delete_video, videoCnt, videoCnt);
                    } else {
                        deleteText =
                                getResources().getString(R.string.str_confirm_delete_pic_video,
                                        (imgCnt + videoCnt));
                    }
                }
                confirmDeleteView.setText(deleteText);

                // The footer, both buttons and the mask are clickable only while the footer is
                // shown, and a tap on the mask hides the footer again.
                deleteConfirmFooter.setVisibility(View.VISIBLE);
                deleteConfirmFooter.setClickable(true);
                confirmDeleteView.setClickable(true);
                cancelDeleteView.setClickable(true);

                deleteMaskView.setVisibility(View.VISIBLE);
                deleteMaskView.setClickable(true);
            }

            @Override
            public void onShowEnd() {
            }

            @Override
            public void onHideStart() {
                deleteConfirmFooter.setClickable(false);
                confirmDeleteView.setClickable(false);
                cancelDeleteView.setClickable(false);

                deleteMaskView.setClickable(false);
                deleteMaskView.setVisibility(View.GONE);
            }

            @Override
            public void onHideEnd() {
                deleteConfirmFooter.setVisibility(View.GONE);
            }
        });
        // This is assigned after the footer listener above is registered. That works because the
        // listener only reaches it when show or hide runs, on clicks after initView has finished.
        deleteMaskView = root.findViewById(R.id.media_delete_mask);
        // Starts hidden and unclickable; the delete footer listener reveals it on show and removes
        // it on hide, and a tap on it cancels the delete.
        deleteMaskView.setClickable(false);
        deleteMaskView.setVisibility(View.GONE);
        deleteMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFooterAnimator.hide(true);
            }
        });

        noThumbContainer = root.findViewById(R.id.no_thumb_photo_container);
        noThumbContainer.setVisibility(View.GONE);

        thumbFooter = root.findViewById(R.id.gallery_thumb_footer);
        thumbFooter.setVisibility(View.GONE);
        thumbFooter.setDrawingCacheEnabled(false);
        thumbFooterAnimator = new FooterAnimator(thumbFooter,
                AnimationUtils.loadAnimation(getContext(), R.anim.anim_video_footer_show),
                AnimationUtils.loadAnimation(getContext(), R.anim.anim_video_footer_hide));

        thumbFooterAnimator.setListener(new FooterAnimator.FooterAnimationListener() {
            @Override
            public void onShowStart() {
                thumbFooter.setVisibility(View.VISIBLE);
                thumbFooter.setClickable(true);
            }

            @Override
            public void onShowEnd() {
                // Once the footer has slid in, the list is laid out above it so the footer covers
                // no rows; onHideStart clears that rule (anchor 0) before the footer slides out.
                RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) thumbList.getLayoutParams();
                listParams.addRule(RelativeLayout.ABOVE, R.id.gallery_thumb_footer);
                thumbList.requestLayout();
            }

            @Override
            public void onHideStart() {
                RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) thumbList.getLayoutParams();
                listParams.addRule(RelativeLayout.ABOVE, 0);
                thumbList.requestLayout();
            }

            @Override
            public void onHideEnd() {
                thumbFooter.setVisibility(View.GONE);
                thumbFooter.setClickable(false);
            }
        });

        deleteIcon = (ImageView) root.findViewById(R.id.iv_delete);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirmation footer only; nothing is deleted until its confirm button
                // is tapped.
                deleteFooterAnimator.show(true);
            }
        });
        shareIcon = (ImageView) root.findViewById(R.id.iv_share);
        shareIcon.setVisibility(View.GONE);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataReporter.report("share_seleted_gallery_pic_video");
                // A share takes one to nine items: zero shows the not-enough toast, and ten or
                // more the too-many toast.
                if (thumbAdapter.getSelectedCount() <= 0) {
                    CustomToast.makeText(getContext(),
                            R.string.share_tip_no_enough_media, Toast.LENGTH_SHORT).show();
                    return;
                } else if (thumbAdapter.getSelectedCount() > 9) {
                    showToast(R.string.share_tip_too_many_media);
                    return;
                }
                Intent intent = null;
                List<MediaData.MediaItem> shareList = thumbAdapter.getSelectedItems();
                if (!StringUtils.isListEmpty(shareList)) {
                    ArrayList<String> paths = new ArrayList<>();
                    int imgCnt = 0;
                    int videoCnt = 0;
                    // Only type 2 counts as a video here, while the delete footer tests the bit. A
                    // mix of both kinds gives the mixed intent, otherwise the video or image
                    // intent, each titled with the send string.
                    for (MediaData.MediaItem item : shareList) {
                        paths.add(item.getPath());
                        if (item.getType() == 2) {
                            ++videoCnt;
                        } else {
                            ++imgCnt;
                        }
                    }
                    if (imgCnt > 0 && videoCnt > 0) {
                        intent = ShareIntentFactory.createMixedIntent(
                                getContext().getResources().getString(R.string.app_send), paths);
                    } else if (videoCnt > 0) {
                        intent = ShareIntentFactory.createVideoIntent(
                                getContext().getResources().getString(R.string.app_send), paths);
                    } else if (imgCnt > 0){
                        intent = ShareIntentFactory.createImageIntent(
                                getContext().getResources().getString(R.string.app_send), paths);
                    }
                    // Raised before the launch so that onStop and onActivityResult both know a
                    // share is in progress.
                    awaitingShareResult = true;
                    // request code 1: share
                    startActivityForResult(intent, 1);
                }
            }
        });

        // Both actions start disabled, and the selection callbacks enable them later.
        shareIcon.setEnabled(false);
        deleteIcon.setEnabled(false);

        updateTitle();

        // The query starts only after every view exists, because its results update the adapter
        // and the empty-state view.
        initMedias(savedInstanceState);
        setLoading(false);
    }

    /**
     * Returns null before initView has created the adapter.
     */
    public List<MediaData.MediaItem> getCurrentItems(){
        if(null != thumbAdapter){
            return thumbAdapter.getItems();
        }
        return null;
    }

    /**
     * Starts the media query and registers the media listeners.
     */
    void initMedias(Bundle savedInstanceState) {

        Logger.d(TAG, "initMedias");

        queryMedias(getArguments());

        // This registration is what lets onQueryMediaFinished fill the grid; onDestroy removes it.
        GalleryManager.getMediaManager().addQueryResultListener(this);

        GalleryManager.getMediaManager().setFilterNames(folderNames);
        GalleryManager.getMediaManager().addItemAddedListener(this);
        GalleryManager.getMediaManager().addItemRemovedListener(this);
    }

    void queryMedias(Bundle args) {
        // Both the source and the media type are 3 when the arguments lack them; the source is
        // kept in the field for onSaveInstanceState.
        int querySource = args.getInt("query_source_type", 3);
        int queryType = args.getInt("query_media_type", 3);

        Logger.i(TAG, "query souce: " + querySource + ", queryType: " + queryType);
        GalleryManager.getMediaManager().queryMedias(querySource, queryType);

        this.querySource = querySource;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        Logger.d(TAG, "on resume");
        paused = false;
    }

    @Override
    protected void onFragmentInvisible(BaseFragment fragment) {
        super.onFragmentInvisible(fragment);
        paused = true;
        // While the fragment is hidden, gallery tasks are paused and then cancelled, and an open
        // folder list is closed.
        GalleryManager.getTaskRunner().pauseTasks();
        GalleryManager.getTaskRunner().cancelTasks();
        if (folderListView.isShowing()) {
            folderListView.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");

        // destroy media list view.
        folderListView.detach();

        // The fragment stops listening for query and add events before the manager is released.
        GalleryManager.getMediaManager().removeQueryResultListener(this);
        GalleryManager.getMediaManager().removeItemAddedListener(this);
        GalleryManager.getMediaManager().release();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // The value comes from the manager, not from the field, so the saved source is the one the
        // manager last queried.
        querySource = GalleryManager.getMediaManager().getQuerySource();
        out.putInt(SAVE_STATE_QUERY_SOURCE_KEY, querySource);
    }

    void updateTitle() {
        String title;
        // In select mode the title counts the selection. With media type 3 it shows separate
        // picture (type 1) and video (type 2) counts, e.g. 2 and 1; otherwise type 1 uses the
        // picture text and any other type the video text, with the adapter's selected count.
        if (isInSelectMode() && thumbAdapter != null) {
            final String selectTitle;
            if (GalleryManager.getMediaManager().getMediaType() == 3) {
                int imgCnt = 0;
                int videoCnt = 0;
                for (MediaData.MediaItem item : thumbAdapter.getSelectedItems()) {
                    imgCnt += item.getType() == 1 ? 1 : 0;
                    videoCnt += item.getType() == 2 ? 1 : 0;
                }
                selectTitle = getContext().getResources().
                                    getString(R.string.gallery_pic_or_video_selected, imgCnt, videoCnt);
            } else {
                selectTitle = GalleryManager.getMediaManager().getMediaType() == 1 ?
                        getContext().getResources().getString(R.string.gallery_pic_selected, thumbAdapter.getSelectedCount()) :
                        getContext().getResources().getString(R.string.gallery_video_selected, thumbAdapter.getSelectedCount());
            }
            title = selectTitle;
        } else {
            // Outside select mode a folder name wins; an empty or null name falls back to an
            // all-media title chosen by media type 3, 1 or anything else.
            if (!StringUtils.isEmpty(currentFolderName)) {
                title = currentFolderName;
            } else {
                if (GalleryManager.getMediaManager().getMediaType() == 3) {
                    title = getResources().getString(R.string.gallery_all_pic_and_video);
                } else if (GalleryManager.getMediaManager().getMediaType() == 1) {
                    title = getResources().getString(R.string.gallery_all_pic);
                } else {
                    title = getResources().getString(R.string.gallery_all_video);
                }
            }
        }
        titleView.setText(title);
    }

    /**
     * The listener for folder view event.
     */
    MediaFolderListView.FolderListListener folderListListener = new MediaFolderListView.FolderListListener() {

        @Override
        public void onFolderSelected(MediaData.MediaFolder folder) {
            // The event is reported only when sending to the decorate page; the chosen folder then
            // loads unless it is already shown.
            reportPublishEvent("switch_publish_page_album");
            switchFolder(folder);
        }

        @Override
        public void onShowChanged(boolean show) {
            // The header and arrow follow the list: while it is open the header is hidden and the
            // up arrow is shown.
            updateTitle();
            if (show) {
                headerView.setVisibility(View.GONE);
                folderArrow.setImageResource(R.drawable.ic_up);
            } else {
                folderArrow.setImageResource(R.drawable.ic_down);
                headerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStateChanged(boolean changing) {
        }

        @Override
        public void onHidden(boolean cancelled) {
            // A cancelled hide leaves the grid as it is; any other hide refreshes it.
            if (null != thumbAdapter && !cancelled) {
                thumbAdapter.notifyDataSetChanged();
            }
        }
    };

    TextView titleView;
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Select mode is left first, so the folder list and the selection UI are never open at
            // the same time.
            setSelectMode(false);
            // A true result from toggle is treated as the list having opened: the folders are
            // reloaded, the header is hidden and the arrow points up; false restores the closed
            // look.
            if (folderListView.toggle()) {
                reportImportClick(enterPage, "select_album");
                reportPublishEvent("click_publish_page_album_list");
                // 加载相册目录
                GalleryManager.getFolderLoader().loadFolders();

                headerView.setVisibility(View.GONE);
                folderArrow.setImageResource(R.drawable.ic_up);

            } else {
                headerView.setVisibility(View.VISIBLE);
                folderArrow.setImageResource(R.drawable.ic_down);
            }

            // In path mode the album-switch action is reported once per fragment instance, on the
            // first title tap.
            if (getPathMode && firstAlbumClick){
                firstAlbumClick = false;
                Map<String, String> map = new HashMap<>();
                map.put("action", "选择其他相册");
                DataReporter.report("1202_album_import_select_preview", map);
            }
        }
    };

    void switchFolder(MediaData.MediaFolder folder) {
        if (folder == null) {
            return;
        }
        // A tap on the folder already shown does nothing; the name comparison is exact and
        // case-sensitive.
        String folderName = StringUtils.nullToEmpty(currentFolderName);
        if (folderName.equals(folder.name)) {
            Logger.w(TAG, "want to reset folder, same folder, return");
            return;
        }

        Logger.d(TAG, "reset folder[%s], path[%s]", folder.name, folder.getPath());
        currentFolderName = folder.name;

        folderType = folder.getFolderMeta().getType();
        folderType = GalleryManager.getMediaManager().getMediaType();

        // The grid is emptied at once, so thumbnails of the previous folder don't stay up while
        // the new one loads.
        thumbAdapter.clear();
        thumbAdapter.notifyDataSetChanged();

        String targetFolderName = currentFolderName;

        GalleryManager.getMediaManager().loadFolder(targetFolderName);
    }

    /**
     * The listener for thumb event.
     */
    ThumbAdapter.ThumbClickListener thumbClickListener = new ThumbAdapter.ThumbClickListener() {
        @Override
        public void onItemClick(int position, View thumb) {
            // In select mode a tap only toggles the selection of the tapped item.
            if (isInSelectMode() && thumbAdapter != null) {
                thumbAdapter.toggleItem(position, thumb);
                return;
            }

            // A position past the end of the current list is ignored.
            if (position >= thumbAdapter.getItems().size()) {
                return;
            }

            MediaData.MediaItem item = thumbAdapter.getItems().get(position);
            if (item == null) {
                return;
            }

            // Path mode checks the file before passing it on: the format checker must return 1,
            // and a video must also pass the length and size checks.
            if (getPathMode){
                int type = FileTypeChecker.checkFormat(item.getPath());
                boolean legalFormat = type == 1;
                if (!legalFormat) {
                    showToast(R.string.gallery_format_limit);
                    return;
                }
                else if (item.isVideo()) {
                    try{
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        String duration;
                        String videoWidth;
                        String videoHeight;
                        try {
                            mmr.setDataSource(item.getPath());
                            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            videoWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            videoHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        } finally {
                            mmr.release();
                        }
                        // Float.valueOf throws on a missing or non-numeric duration. The catch
                        // below logs it, shows a toast and stops, so the item goes no further.
                        float videoDuration = Float.valueOf(duration);
                        // The size value is width times height times 4, and the limit is 10 × 1024
                        // × 1024 = 10,485,760; e.g. 1920 × 1080 × 4 = 8,294,400 passes, while 2560
                        // × 1440 × 4 = 14,745,600 fails.
                        float videoFrames = StringUtils.parseFloatSafe(videoWidth) * StringUtils.parseFloatSafe(videoHeight) * 4;
                        float actualVideoDuration = videoDuration / MILLIS_PER_SECOND;
                        // The checks run in order: under 1 second, then the size limit, then over
                        // 1800 seconds. The first failure shows its toast and stops; e.g. 2500 ms
                        // becomes 2.5 s and passes both length checks.
                        if(actualVideoDuration < 1.0f) {
                            showToast(R.string.gallery_video_duration_limit);
                            return;
                        }
                        else if(videoFrames > 1024f * 1024f * 10f) {
                            showToast(R.string.gallery_video_frame_limit);
                            return;
                        }
                        else if(actualVideoDuration > 1800.0f){
                            showToast(R.string.gallery_video_time_limit);
                            return;
                        }
                        reportImportClick(enterPage, "select_video");
                    }catch (Exception ex){
                        Logger.d(TAG, ex.getMessage());
                        showToast(R.string.gallery_format_limit);
                        return;
                    }
                }

                // Only items that passed the checks get here; the select action is reported for
                // each of them, and the picture click only for non-videos, because videos were
                // reported above.
                Map<String, String> map = new HashMap<>();
                map.put("action", "选择内容");
                DataReporter.report("1202_album_import_select_preview", map);
                if (!item.isVideo()) {
                    reportImportClick(enterPage, "select_picture");
                }
            }

            // Path mode together with pick mode selects in place, entering select mode first if
            // needed; path mode alone opens the next activity with the path; every other mode
            // opens a crop or preview fragment.
            if (getPathMode && isPickMode()) {
                if (thumbAdapter != null && isSelectable()) {
                    if (!isInSelectMode()) {
                        setSelectMode(true);
                    }
                    thumbAdapter.toggleItem(position, thumb);
                }
            } else if (getPathMode) {
                Intent intent = new Intent();
                // The extra key depends on the target: the decorate page reads
                // sns_publish_file_path, and the import page reads file_path.
                if (sendToSns) {
                    intent.setClassName(getContext().getPackageName(), "com.lemon.faceu.sns.upload.SnsDecorateActivity");
                    intent.putExtra("sns_publish_file_path",item.getPath());
                }
                else{
                    intent.setClassName(getContext().getPackageName(), "com.draletro.beauty.albumimport.GalleryActivity");
                    intent.putExtra("file_path",item.getPath());
                }
                // request code 16: pass the picked file on
                startActivityForResult(intent, 16);
            } else {
                BaseFragment url;
                Bundle bundle = new Bundle();
                // Crop mode passes on the biz type (1 by default here), the save folder (the
                // volatile cache dir by default), the image path and the clip type; the preview
                // instead gets the folder name and the tapped position.
                if (cropMode) {
                    Bundle args = getArguments();
                    int bizType = args.getInt("query_biz_type", 1);
                    String folder = args.getString("crop_save_folder", AppConstants.VOLATILE_CACHE_DIR);
                    bundle.putInt("query_biz_type", bizType);
                    bundle.putString("crop_save_folder", folder);
                    bundle.putString("crop_image_path", item.getPath());
                    bundle.putInt("clipType", clipType);
                    url = new CropFragment();
                } else {
                    url = new MediaPreviewFragment();
                    bundle.putString("media_album_name", currentFolderName);
                    bundle.putInt("media_item_position", position);
                }

                // Both kinds of fragment use the same enter, exit and pop animations.
                bundle.putInt("fragment_transit_anim_enter", R.anim.fragment_left_in);
                bundle.putInt("fragment_transit_anim_exit", R.anim.fragment_right_out);
                bundle.putInt("fragment_transit_anim_pop_enter", R.anim.fragment_left_in);
                bundle.putInt("fragment_transit_anim_pop_exit", R.anim.fragment_right_out);
                url.setArguments(bundle);

                startFragment(url);
            }
        }

        @Override
        public void onItemLongClick(int position, View thumb) {
            // A long press does nothing in pick mode, where plain taps handle selection.
            if (isPickMode()) {
                return;
            }

            if (thumbAdapter != null && isSelectable()) {
                DataReporter.report("long_pressed_gallery_thumb");
                DisplayUtils.vibrate(getActivity(), VIBRATE_DURATION);
                // Select mode is switched on before the item is selected, so the adapter is
                // already in select mode when selectItem runs.
                if (!isInSelectMode()) {
                    setSelectMode(true);
                }
                thumbAdapter.selectItem(position, thumb);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key is handled here only when the base class left it unhandled.
        boolean ret = super.onKeyDown(keyCode, event);
        if (!ret) {
            // A first back press sets result -2, then closes the folder list or leaves select mode
            // and consumes the key; with neither open, ret stays false and the press passes on.
            // Path mode reports the back action in every case.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                setResult(-2);
                if (folderListView.isShowing()) {
                    folderListView.toggle();
                    folderArrow.setImageResource(R.drawable.ic_down);
                    headerView.setVisibility(View.VISIBLE);
                    ret = true;
                } else if (isInSelectMode()) {
                    setSelectMode(false);
                    ret = true;
                }

                if (getPathMode){
                    Map<String, String> map = new HashMap<>();
                    map.put("action", "back键返回");
                    DataReporter.report("1202_album_import_select_preview", map);
                    reportImportClick(enterPage, "cancel");
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                // Menu only toggles the list, without changing the arrow or the header.
                folderListView.toggle();
                ret = true;
            } else{
                // Any other key stays unhandled; in path mode it is still reported with the home
                // action label.
                if (getPathMode){
                    Map<String, String> map = new HashMap<>();
                    map.put("action", "Home返回");
                    DataReporter.report("1202_album_import_select_preview", map);
                    reportImportClick(enterPage, "cancel");
                }
            }
        }

        return ret;
    }

    @Override
    public void onQueryMediaFinished(final String folderName, final ArrayList<MediaData.MediaItem> items) {
        Logger.i(TAG, "onQueryMediaFinished count: " + ((items == null) ? 0 : items.size()));

        // 如果是选择图片（一张），则去除其中的gif文件
        if (isPickMode()) {
            // The list is filtered in place before the adapter gets it: pick mode drops GIFs, and
            // every mode drops names without a supported suffix.
            removeGifs(items);
        }
        //过滤不支持的后缀文件
        filterMediaFiles(items);
        // Only the first result sets the folder name and title, so later queries don't rename the
        // folder the user switched to.
        if (!folderLoaded) {
            folderLoaded = true;

            GalleryManager.getTaskRunner().post(new Runnable() {
                @Override
                public void run() {
                    currentFolderName = folderName;
                    updateTitle();
                }
            });
        }

        // The list swap runs on the task runner; the folder list marks the matching folder, and
        // the empty view shows when the filtered list is empty.
        if (thumbAdapter != null) {
            GalleryManager.getTaskRunner().post(new Runnable() {
                @Override
                public void run() {
                    if (folderListView.getAdaptor() != null) {
                        folderListView.getAdaptor().selectFolder(folderName);
                    }

                    thumbAdapter.setItems(items);
                    thumbAdapter.notifyDataSetChanged();
                    noThumbContainer.setVisibility(thumbAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // Without an adapter there is nothing to show, so the empty view appears at once.
            noThumbContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The closed-list header comes back unless the folder list or select mode is active.
        if (!folderListView.isShowing() && !isInSelectMode()){
            folderArrow.setImageResource(R.drawable.ic_down);
            headerView.setVisibility(View.VISIBLE);
        }

        // After the first result, each resume reloads the current folder.
        if (folderLoaded && thumbAdapter != null) {
            GalleryManager.getMediaManager().loadFolder(currentFolderName);
        }
    }

    /**
     * Uses thumbAdapter without a null check, so it must only be called after initView. The
     * footer and share icon appear only outside pick mode.
     */
    private void setSelectMode(boolean enable) {
        if (enable) {
            headerView.setVisibility(View.GONE);
            cancelView.setVisibility(View.VISIBLE);
            selectAllView.setVisibility(View.VISIBLE);
            folderArrow.setVisibility(View.GONE);
            titleView.setClickable(false);
            // In pick mode the share icon and the footer stay hidden, so only the send control
            // appears.
            if (!isPickMode()) {
                selectAllView.setState(0);
                shareIcon.setVisibility(View.VISIBLE);
                thumbFooterAnimator.show(true);
            }
        } else {
            headerView.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.GONE);
            selectAllView.setVisibility(View.GONE);
            shareIcon.setVisibility(View.GONE);
            folderArrow.setVisibility(View.VISIBLE);
            titleView.setClickable(true);
            titleView.setClickable(true);
            // Hiding runs onHideStart, which lets the list reach the bottom again.
            thumbFooterAnimator.hide(true);
        }
        thumbAdapter.setSelectMode(enable);
        // Share is enabled only if some selection carries over into the new mode.
        shareIcon.setEnabled(thumbAdapter.getSelectedCount() > 0);
        inSelectMode = enable;

        updateTitle();
    }

    private boolean isInSelectMode() {
        return inSelectMode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 (share) only lowers the pending flag and is not passed to super; every other
        // code, 16 included, goes to the base class first.
        if (requestCode == 1) {
            awaitingShareResult = false;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // A RESULT_OK from the page started with code 16 also finishes this activity with
        // RESULT_OK.
        if (requestCode == 16 && resultCode == android.app.Activity.RESULT_OK) {
            getActivity().setResult(android.app.Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private void deleteSelectedItems() {
        if (thumbAdapter != null) {
            // Each selected item is deleted through the manager under the current folder name,
            // then all of them leave the adapter in one call.
            List<MediaData.MediaItem> deleteItems = thumbAdapter.getSelectedItems();
            if (deleteItems != null) {
                for (MediaData.MediaItem item : deleteItems) {
                    // remove each item of the removed list from media manager
                    GalleryManager.getMediaManager().deleteItem(currentFolderName, item);
                }
            }
            thumbAdapter.removeItems(deleteItems);

            // With the selection gone both actions are disabled; an emptied grid shows the empty
            // view and leaves select mode.
            shareIcon.setEnabled(false);
            deleteIcon.setEnabled(false);
            updateTitle();

            noThumbContainer.setVisibility(thumbAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            if (thumbAdapter.getItemCount() <= 0) {
                setSelectMode(false);
            }
        }
    }

    @Override
    public void onItemRemoved(String path, final MediaData.MediaItem item) {
        // The change is applied on the task runner, and items are found with contains and remove,
        // so matching uses the item's equals.
        GalleryManager.getTaskRunner().post(new Runnable() {
            @Override
            public void run() {
                if (item != null && thumbAdapter != null) {
                    List<MediaData.MediaItem> old = thumbAdapter.getItems();
                    if (old != null && old.contains(item)) {
                        old.remove(item);
                        thumbAdapter.setItems(old);
                        thumbAdapter.notifyDataSetChanged();
                        noThumbContainer.setVisibility(thumbAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onItemAdded(final MediaData.MediaFolder folder, final MediaData.MediaItem item) {
        // this may be called more than once for one add event
        if (item.getPath().equals(lastAddedPath)) {
            Logger.d(TAG, "repeat add item " + item.getPath());
            return;
        }
        // Only the path just before is remembered, so adding A, B and then A again lets the third
        // add through.
        lastAddedPath = item.getPath();
        GalleryManager.getTaskRunner().post(new Runnable() {
            @Override
            public void run() {
                // Items for other folders are ignored; a matching item goes to the front of the
                // list.
                if (item != null && thumbAdapter != null
                    && folder.name.equals(currentFolderName)) {
                    List<MediaData.MediaItem> old = thumbAdapter.getItems();
                    if (old != null) {
                        old.add(0, item);
                        thumbAdapter.setItems(old);
                        thumbAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // When a share is pending, onStop lowers the flag and leaves select mode; if
        // onActivityResult lowered it first, select mode stays on.
        if (awaitingShareResult) {
            awaitingShareResult = false;
            if (isInSelectMode()) {
                // leave select mode after coming back from sharing
                setSelectMode(false);
            }
        }
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Reports only for the album-import enter page; an empty or different enterPage sends nothing.
     */
    public static void reportImportClick(String enterPage, String type) {
        if (TextUtils.isEmpty(enterPage)) {
            return;
        }
        if (TextUtils.equals(enterPage, "photo_album_import_enter_gallery_page")) {
            Map<String, String> map = new HashMap<>();
            map.put("click", type);
            DataReporter.report("click_import_album_action_option", map, ReportChannel.TOUTIAO);
        }
    }

    /**
     * Gives the same result as the pick-mode send button: the path under "file_path" with
     * RESULT_OK, then the activity finishes.
     */
    public void returnPickedItem(MediaData.MediaItem selectedItem) {
        Intent retData = new Intent();
        retData.putExtra("file_path", selectedItem.getPath());
        getActivity().setResult(android.app.Activity.RESULT_OK, retData);
        getActivity().finish();
    }

    /**
     * Because of the default in initView, this is true unless query_biz_type is set to something
     * other than 2.
     */
    private boolean isPickMode() {
        return queryBizType == 2;
    }

    /**
     * 去除Gif文件
     */
    public static void removeGifs(ArrayList<MediaData.MediaItem> items) {
        // Matches are collected first and removed after the loop, so the list isn't changed while
        // it is being indexed; the path is lower-cased, so ".GIF" goes too.
        ArrayList<MediaData.MediaItem> gifItems = new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            MediaData.MediaItem item = items.get(i);
            String path = item.getPath();
            if (path.toLowerCase().endsWith(".gif")) {
                gifItems.add(item);
            }
        }
        items.removeAll(gifItems);
    }

    /**
     * Events are reported only when sending to the decorate page.
     */
    void reportPublishEvent(String event) {
        if (sendToSns) {
            DataReporter.report(event, ReportChannel.TOUTIAO);
        }
    }

    private void filterMediaFiles(ArrayList<MediaData.MediaItem> items) {
        if (items == null) {
            return;
        }

        // Removing through the iterator lets items be dropped during the walk.
        Iterator<MediaData.MediaItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            MediaData.MediaItem item = iterator.next();
            if (!isSupportedSuffix(item.displayName)) {
                iterator.remove();
            }
        }
    }

    /**
     * E.g. "clip.MP4" lowers to "clip.mp4" and passes, while "photo.jpeg" and "anim.gif" match no
     * suffix and return false.
     */
    private boolean isSupportedSuffix(String displayName) {
        for (String suffix:mediaSuffixes) {
            if (displayName.toLowerCase().endsWith(suffix)){
                return true;
            }
        }
        return false;
    }
}
