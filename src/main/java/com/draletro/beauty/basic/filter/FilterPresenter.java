/*
 * Keeps one shared presenter that loads a filter package through FilterStructHolder, tracks which
 * item is selected in each group, and starts downloads so that selected, delayed and required
 * items become available. Loading begins in bindPresenter. The loader's result is posted to the
 * main thread, where refreshFilterGroups rebuilds the group arrays and applySelectedFilters
 * recomputes the selections. The selections then drive loadDefaultFilters, which runs the download
 * passes on TaskExecutor threads. Finished downloads report through FilterDownloadCallback or
 * downloadListener, and matching items reach the EffectCallback set by setEffectListener, while
 * static maps and lists hold the shared selection, extra and delayed ids.
 */
package com.draletro.beauty.basic.filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.common.effect.EffectGroup;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.events.EffectUpdateEvent;
import com.lemon.faceu.common.effect.EffectUtils;
import com.lemon.faceu.common.statistics.StatisticsManager;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.beautyfilter.effects.EffectDataFactory;
import com.draletro.beauty.effect.BaseEffectFragment;
import com.draletro.beauty.effect2.EffectDownloadTask;
import com.draletro.beauty.effect2.EffectDownloader2;
import com.draletro.beauty.effect3.FilterStructHolder;
import com.draletro.beauty.effect3.StickerConfig;
import com.draletro.beauty.effect3.StickerLoader;
import com.draletro.beauty.smartbeauty.SmartBeautyFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Callers get the instance through getInstance. Methods that call filterDataSource throw
 * NullPointerException until setup or bindPresenter has created it.
 */
public class FilterPresenter {

    private static final String TAG = "FilterPresenter";
    /**
     * applySelectedFilters forces this id as group 1's selection, and ensureLocalFilters downloads
     * it when it is absent or its status is not 3.
     */
    public static long DEFAULT_FILTER_ID = 81001L;
    /**
     * Id given to the type-20 item that ensureLocalFilters downloads when no item with id -1 is
     * found at status 3.
     */
    public static long LOCAL_EFFECT_ID = 5002974L;

    private static final String RESOURCE_BASE_URL = "http://res.example/lens/";
    /**
     * Number of items in each priority group that prepareImportantDownloads starts at once; the
     * rest of the group waits in pendingFilters.
     */
    private static final int MAX_PRELOAD_PER_GROUP = 6;

    // 单例对象
    private static volatile FilterPresenter instance;

    // 滤镜包和风格包
    private EffectGroup filterPackage;
    /**
     * Groups of the current package, at the same indexes as groupFilterLists; empty until
     * refreshFilterGroups succeeds.
     */
    private EffectInfo[] filterGroups = new EffectInfo[0];
    /**
     * One item array for each entry of filterGroups at the same index, rebuilt by
     * refreshFilterGroups.
     */
    private List<EffectItem[]> groupFilterLists = new ArrayList<>();
    /**
     * Created lazily by loadFilterPackage or bindPresenter; it also stores the selected and
     * delayed ids.
     */
    private FilterStructHolder filterDataSource;
    /**
     * Receives items that are ready to apply. onDetach clears it, and every call site checks it
     * for null.
     */
    private BaseEffectFragment.EffectCallback effectListener;

    // 预加载相关
    private AtomicInteger missingFilterCount = new AtomicInteger(0);
    /**
     * Incremented once for each group with a selection in downloadSelectedFilters, and once more
     * when the style item needs a download.
     */
    private AtomicInteger downloadCount = new AtomicInteger(0);
    /**
     * Items left over by prepareImportantDownloads and drained by downloadDelayedBatch; both
     * methods are synchronized on this instance.
     */
    List<EffectItem> pendingFilters = new ArrayList<>();
    /**
     * Prefix passed to every EffectDownloadTask; it starts as RESOURCE_BASE_URL and is then
     * replaced by the package's own prefix.
     */
    private String urlPrefix;

    // 已选中的特效集合
    private static HashMap<Long, Long> selectedFilters = new HashMap<>();
    /**
     * cacheExtraFilters fills this with delay ids under fixed keys, and ensureLocalFilters reads
     * key 90001.
     */
    private static HashMap<Long, Long> extraFilters = new HashMap<>();  // 附加特效

    // 延迟下载的滤镜ID列表
    private static List<Long> delayFilterIds = new ArrayList<>();

    /**
     * 本地滤镜下载结果回调
     */
    private EffectDownloader2.DownloadCallback downloadListener = new EffectDownloader2.DownloadCallback() {
        @Override
        public void onDownloadResult(EffectItem item, boolean success) {
            // Only successful, non-null results reach effectListener; a failed result is dropped
            // and nothing retries it.
            if (success && item != null && effectListener != null) {
                effectListener.onEffectSelected(item);
            }
        }
    };


    /**
     * 加载滤镜监听器
     */
    StickerLoader.LoadCallback presenterCallback;     // 回调给外部
    /**
     * bindPresenter installs this on filterDataSource; it handles each loader result first and
     * then relays it to presenterCallback.
     */
    private StickerLoader.LoadCallback filterListener = new StickerLoader.LoadCallback() {
        @Override
        public void onLoaded(final EffectGroup group) {
            // Posting moves every field update and the selection rebuild onto the main thread,
            // whatever thread the loader calls from. mainHandler is read only when this runs,
            // after construction has initialized it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null group, or one with no infos, is reported as a failure with reason -1
                    // and does not replace the current package.
                    if (group != null && group.getEffectInfos().size() != 0) {
                        filterPackage = group;

                        refreshFilterGroups();
                        // Uses the application context in async mode, so selections are recomputed
                        // and downloads are queued for the new package.
                        applySelectedFilters(AppEnvironment.getInstance().getContext(), true);
                        if (presenterCallback != null) {
                            presenterCallback.onLoaded(group);
                        }
                        // Listeners hear of success only after the groups and selections have been
                        // rebuilt.
                        EventBus.getInstance().dispatchEvent(new EffectUpdateEvent(true));
                    } else {
                        onFailed(-1);
                    }
                }
            });
        }

        @Override
        public void onFailed(int reason) {
            // Called either by the loader directly or from the posted runnable above, so it runs
            // on whichever thread that is.
            if (presenterCallback != null) {
                presenterCallback.onFailed(reason);
            }
            EventBus.getInstance().dispatchEvent(new EffectUpdateEvent(false, reason));
        }
    };

    // UI主线程Handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * 返回单例对象
     */
    public static FilterPresenter getInstance() {
        // Double-checked locking: the volatile field lets later calls skip the lock once the
        // instance exists, and the second check stops two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (FilterPresenter.class) {
                if (instance == null) {
                    instance = new FilterPresenter();
                }
            }
        }
        return instance;
    }


    //---------------------------------------------------------------------------------------------
    // 常规方法
    //---------------------------------------------------------------------------------------------

    private FilterPresenter() {
        // urlPrefix is always null at this point, so the base prefix is used until a package
        // supplies its own.
        if (urlPrefix == null) {
            urlPrefix = RESOURCE_BASE_URL;
        }
        StickerConfig.setUrlPrefix(urlPrefix);
    }


    /**
     * 加载滤镜包(一般在初始化时调用)
     */
    private void loadFilterPackage() {
        // A package already held is kept, and a second call neither fetches again nor rebinds.
        if (filterPackage != null) {
            return;
        }

        if (filterDataSource == null) {
            filterDataSource = new FilterStructHolder();
        }
        // Takes whatever the data source holds now, possibly null. attachDefaultCallback then
        // starts a load whose result replaces it through filterListener.
        filterPackage = filterDataSource.fetchFilterPackage();
        attachDefaultCallback();
    }


    /**
     * 资源初始化
     */
    public void setup(Context context, boolean isUseAsync) {
        // Order matters: the package must exist before the groups are rebuilt, and the groups
        // before the selections are computed.
        loadFilterPackage();
        refreshFilterGroups();
        applySelectedFilters(context, isUseAsync);

        // 通知美颜参数
        EffectUtils.applyBeautyParams(SmartBeautyFacade.getInstance().getBeautyParams());
    }


    /**
     * 刷新滤镜包组结构
     */
    private void refreshFilterGroups() {
        // With no package, the groups, item arrays and prefix keep their previous values.
        if (filterPackage == null) {
            return;
        }

        // Reset before the empty check, so a package with no groups leaves no stale item arrays
        // behind.
        groupFilterLists = new ArrayList<>();
        // Replaces the prefix set in the constructor, here and in StickerConfig.
        urlPrefix = filterPackage.getUrlPrefix();
        StickerConfig.setUrlPrefix(urlPrefix);

        filterGroups = filterPackage.getEffectInfos().toArray(new EffectInfo[filterPackage.getEffectInfos().size()]);
        if (filterGroups.length == 0) {
            Logger.e(TAG, "filter groups info size is 0");
            return;
        }

        // Holds one default id per group, in group order, and is handed to the data source below.
        List<Long> defaultFiltersId = new ArrayList<>();
        for (EffectInfo group : filterGroups) {
            groupFilterLists.add(group.getItemList().toArray(new EffectItem[group.getItemList().size()]));
            defaultFiltersId.add(group.getDefaultFilterId());
        }

        reportFilterTypes();
        filterDataSource.setFilterGroupIds(defaultFiltersId);
    }


    /**
     * 下载被选中的滤镜
     */
    public void updateSelectedFilters(List<Long> updateFilters) {
        // Maps each item id to its group id across all current groups; an id that appears in
        // several groups keeps the last group.
        HashMap<Long, Long> map = new HashMap<>();
        for (int i = 0; i < groupFilterLists.size(); i++) {
            for (int j = 0; j < groupFilterLists.get(i).length; j++) {
                map.put(groupFilterLists.get(i)[j].getId(), filterGroups[i].groupId);
            }
        }
        // Ids not found in any group are ignored, and when two ids belong to the same group the
        // later one wins. Example: group 1 holds {11, 12}; input [11, 12] records 1→12.
        for (int i = 0; i < updateFilters.size(); i++) {
            Long filterId = map.get(updateFilters.get(i));
            if (filterId != null) {
                putSelectedFilter(filterId, updateFilters.get(i));
            }
        }


        // The caller's list is cleared and refilled with the selected id of every group except key
        // 10, then stored. With no selections the list is left as given and nothing is stored.
        if (selectedFilters != null && !selectedFilters.isEmpty()) {
            updateFilters.clear();
            for (Long key : selectedFilters.keySet()) {
                if (key != null && key != 10L) {
                    updateFilters.add(selectedFilters.get(key));
                }
            }
            filterDataSource.updateSelectedIds(updateFilters);
        }
    }

    /**
     * Drops these filter ids from the groups' choices and stores the choices left.
     */
    public void removeFilterIds(List<Long> filterIds) {
        // Removes every group whose selected id is in the list, so those groups end up with no
        // entry at all rather than a default.
        selectedFilters.values().removeAll(filterIds);
        filterDataSource.updateSelectedIds(new ArrayList<>(selectedFilters.values()));
    }

    /**
     * key is a group id and value is the item chosen in it; an existing entry is overwritten.
     */
    public void putSelectedFilter(long key, long value) {
        selectedFilters.put(key, value);
    }

    public void setCurrentStyle(long style) {
        StickerConfig.getInstance().setStyleId(style);
    }

    /**
     * 更新延迟下载滤镜
     */
    public void updateDelayFilters(List<Long> updateFilters) {
        filterDataSource.updateDelayIds(updateFilters);
    }


    /**
     * 应用被选择的滤镜
     */
    private void applySelectedFilters(Context context, boolean isAsyncExecute) {
        // When loaded groups are empty, the selections are not rebuilt and only the required local
        // items are checked.
        if (filterGroups != null && filterGroups.length == 0) {
            ensureLocalFilters();
            return;
        }

        // Replaces the shared map instead of clearing it, so code that still holds the old
        // reference keeps the old selections.
        selectedFilters = new HashMap<>();
        HashMap<Long, Long> map = new HashMap<>();
        // Bounded by the shorter of the two lists so the index is valid in both.
        int size = groupFilterLists.size() >= filterGroups.length ? filterGroups.length : groupFilterLists.size();
        for (int i = 0; i < size; i++) {
            int groupSize = groupFilterLists.get(i).length;
            for (int j = 0; j < groupSize; j++) {
                map.put(groupFilterLists.get(i)[j].getId(), filterGroups[i].groupId);
            }
        }
        // Restores cached item ids to their groups; ids that are no longer in any group are
        // dropped.
        List<Long> filterIds = filterDataSource.getCachedFilterIds();
        for (int i = 0; i < filterIds.size(); i++) {
            Long filterId = map.get(filterIds.get(i));
            if (filterId != null) {
                selectedFilters.put(filterId, filterIds.get(i));
            }
        }
        // Written after the cached ids, so group 1 is always DEFAULT_FILTER_ID here, whatever was
        // cached for it.
        selectedFilters.put(1L, DEFAULT_FILTER_ID);

        EffectDataFactory.reorderEffects(AppEnvironment.getInstance().getContext(), filterPackage);
        delayFilterIds = filterDataSource.getDelayFilterIds();

        if (selectedFilters.size() == 0) {
            for (EffectInfo info : filterGroups) {
                selectedFilters.put(info.getKeyId(), info.getDefaultFilterId());
            }
        }
        // Any group whose selection is missing or not among its items falls back to its default
        // id. Example: a cached id 1234 that no longer belongs to the group is replaced by
        // getDefaultFilterId().
        for (EffectInfo group : filterGroups) {
            if (!group.getItems().contains(selectedFilters.get(group.getKeyId()))) {
                selectedFilters.put(group.getKeyId(), group.getDefaultFilterId());
            }
        }

        // Written last, so the StickerConfig style value overrides whatever the steps above chose
        // for that key.
        selectedFilters.put(StickerConfig.getInstance().getDefaultStyleKey(), StickerConfig.getInstance().getDefaultStyleValue());

        // Downloads start only after the full selection map is built.
        loadDefaultFilters();
    }


    /**
     * 异步加载并应用默认滤镜，同时预下载重要滤镜
     */
    public void loadDefaultFilters() {
        // The three steps run in order within one task: ensureLocalFilters reads the extra id that
        // cacheExtraFilters stores, and downloadSelectedFilters reads the finished selections.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cacheExtraFilters();
                ensureLocalFilters();
                downloadSelectedFilters();
            }
        }, "loadAndApplyDefaultFilter", ThreadPriority.NORMAL);
        // Queued at once as a separate low-priority task; it does not wait for the task above.
        downloadImportantFilters();
    }


    /**
     * 缓存附加特效ID
     */
    public void cacheExtraFilters() {
        // Positions map to fixed keys in the order 201, 203, 202, 204, 90001. Example: [a, b, c]
        // gives 201→a, 203→b, 202→c. A shorter list leaves keys from earlier calls in place, and a
        // null or empty list changes nothing.
        List<Long> list = filterDataSource.getDelayFilterIds();
        if (list != null && list.size() > 0) {
            extraFilters.put(201L, list.get(0));
            if (list.size() > 1) extraFilters.put(203L, list.get(1));
            if (list.size() > 2) extraFilters.put(202L, list.get(2));
            if (list.size() > 3) extraFilters.put(204L, list.get(3));
            if (list.size() > 4) extraFilters.put(90001L, list.get(4));
        }
    }


    /**
     * 下载已选择的滤镜(如果本地那个已选择的滤镜不存在则会下载)
     */
    private void downloadSelectedFilters() {
        // Takes one reference to the shared map, so the whole pass reads the same map even if
        // applySelectedFilters replaces the field in the meantime.
        HashMap<Long, Long> selectedFilters = FilterPresenter.selectedFilters;
        EffectItem styleItem = null;
        if (selectedFilters.size() > 0) {
            for (EffectInfo group : filterGroups) {
                // Group 10's item is not searched within the group. It is looked up in the effect
                // manager and handled after the other passes.
                if (group.groupId == 10L) {
                    if (selectedFilters.containsKey(group.groupId)) {
                        long filterId = selectedFilters.get(Long.valueOf(group.groupId)).longValue();
                        Logger.e(TAG, "Style filterId: " + filterId + "  group.groupId: " + group.groupId);
                        styleItem = AppEnvironment.getInstance().getEffectManager().getEffectItem(filterId);
                    }
                } else if (selectedFilters.get(Long.valueOf(group.groupId)) != null) {
                    long filterId = selectedFilters.get(Long.valueOf(group.groupId)).longValue();
                    EffectItem effectItem = null;
                    // A selected id that is not found among the group's items starts no download,
                    // but the group still counts in downloadCount.
                    if (group.items != null) {
                        Iterator<EffectItem> filters = group.items.iterator();
                        while (true) {
                            if (!filters.hasNext()) {
                                break;
                            }
                            EffectItem item = filters.next();
                            if (item.getId() == filterId) {
                                effectItem = item;
                                break;
                            }
                        }
                    }

                    Logger.i(TAG, "filterId: " + filterId + "  group.groupId: " + group.groupId);
                    if (effectItem != null) {
                        // At status 3 nothing is downloaded, and the listener is notified only if
                        // the filter cache also holds the item. Any other status starts a download
                        // whose callback notifies on completion.
                        if (effectItem.getStatus() == 3) {
                            Logger.i(TAG, "filterId: " + filterId + "  status: " + effectItem.getStatus());
                            if (AppEnvironment.getInstance().getFilterCache().getEffectItem(effectItem.getId()) != null
                                    && effectListener != null) {
                                effectListener.onEffectSelected(effectItem);
                            }
                        } else {
                            new EffectDownloadTask(new FilterDownloadCallback(false, effectItem)).start(urlPrefix, effectItem, effectItem.getType());
                        }
                    }
                    downloadCount.incrementAndGet();
                }
            }
        }

        // 下载延迟滤镜
        if (delayFilterIds != null && delayFilterIds.size() > 0) {
            // Each delay id is searched in every group. The inner break leaves only one group's
            // list, so a later group that holds the same id wins.
            for (Long delayFilterId : delayFilterIds) {
                EffectItem delayFilter = null;
                for (EffectInfo group : filterGroups) {
                    if (group.items != null) {
                        Iterator<EffectItem> it = group.items.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            EffectItem item = it.next();
                            if (item.getId() == delayFilterId) {
                                delayFilter = item;
                                break;
                            }
                        }
                    }
                }

                if (delayFilter != null) {
                    // Unlike the selected pass, status 3 notifies without checking the filter
                    // cache. If the status is 3 but no listener is set, a download is started
                    // instead.
                    if (delayFilter.getStatus() == 3 && effectListener != null) {
                        effectListener.onEffectSelected(delayFilter);
                    } else {
                        new EffectDownloadTask(new FilterDownloadCallback(false, delayFilter)).start(urlPrefix, delayFilter, delayFilter.getType());
                    }
                }
            }
        }

        // In group 1, the first item of type 20 is applied or downloaded. If that group has no
        // items, the method returns here and the style item below is never handled.
        for (EffectInfo group : filterGroups) {
            if (group.groupId == 1L) {
                if (group.items == null) {
                    return;
                }

                EffectItem specialItem = null;
                for (EffectItem item : group.items) {
                    if (item.getType() == 20) {
                        specialItem = item;
                        break;
                    }
                }

                if (specialItem != null) {
                    if (specialItem.getStatus() == 3 && effectListener != null) {
                        effectListener.onEffectSelected(specialItem);
                    } else {
                        new EffectDownloadTask(new FilterDownloadCallback(false, specialItem)).start(urlPrefix, specialItem, specialItem.getType());
                    }
                }
            }
        }


        // Handled last, so it is applied after the other groups' items.
        if (styleItem != null) {
            if (styleItem.getStatus() == 3) {
                if (effectListener != null) {
                    effectListener.onEffectSelected(styleItem);
                }
            } else {
                new EffectDownloadTask(new FilterDownloadCallback(false, styleItem)).start(urlPrefix, styleItem, styleItem.getType());
                downloadCount.incrementAndGet();
            }
        }
    }


    /**
     * 处理下载成功后的回调函数
     */
    class FilterDownloadCallback implements EffectDownloadTask.Callback {

        boolean fromCache;
        /**
         * The item this task downloads; it is compared against the selections when the download
         * finishes.
         */
        EffectItem filter;

        FilterDownloadCallback(boolean fromCache, EffectItem filter) {
            this.fromCache = fromCache;
            this.filter = filter;
        }

        @Override
        public void onDownloadFinished() {
            // 判断当前资源是否为选中资源
            HashMap<Long, Long> selectedFilters = FilterPresenter.selectedFilters;
            // Selections are read when the download finishes, not when it started. The item goes
            // to the listener once for each condition it matches, so an item that is selected,
            // delayed or of type 20 can be delivered more than once.
            for (EffectInfo group : filterGroups) {
                // The Long from the map is unboxed against the long id, so values are compared,
                // not references.
                if (selectedFilters.get(group.groupId) != null &&
                        selectedFilters.get(group.groupId) == filter.getId()) {
                    if (effectListener != null) {
                        effectListener.onEffectSelected(filter);
                    }
                }
            }

            // Reads the static list at finish time, so it reflects the most recent
            // applySelectedFilters.
            for (Long delayId : delayFilterIds) {
                if (filter != null && effectListener != null && delayId == filter.getId()) {
                    effectListener.onEffectSelected(filter);
                }
            }

            if (filter.getType() == 20 && effectListener != null) {
                effectListener.onEffectSelected(filter);
            }
        }

        @Override
        public void onDownloadFailed() {
        }
    }


    /**
     * 保证必选的特效存在
     */
    private void ensureLocalFilters() {
        HashMap<Long, Long> selectedFilters = FilterPresenter.selectedFilters;

        long defaultFilterId = DEFAULT_FILTER_ID;
        // The style id comes from group key 3 and the extra id from extraFilters key 90001; each
        // is -1 when absent.
        long styleId = selectedFilters.size() != 0 && selectedFilters.get(Long.valueOf(3L)) != null ?
                selectedFilters.get(Long.valueOf(3L)).longValue() : -1L;
        long extraId = extraFilters != null && extraFilters.get(Long.valueOf(90001L)) != null ?
                extraFilters.get(Long.valueOf(90001L)).longValue() : -1L;
        EffectItem styleItem = null;
        EffectItem extraItem = null;
        EffectItem defaultFilterItem = null;
        EffectItem localFilterItem = null;

        // Because of the else-if chain, an item that matches an earlier id is not tested against
        // the later ones.
        for (EffectInfo filterGroup : filterGroups) {
            if (filterGroup.items != null) {
                for (EffectItem filterItem : filterGroup.items) {
                    if (filterItem.getId() == styleId) {
                        styleItem = filterItem;
                    } else if (filterItem.getId() == defaultFilterId) {
                        defaultFilterItem = filterItem;
                    } else if (filterItem.getId() == extraId) {
                        extraItem = filterItem;
                    } else if (filterItem.getId() == -1L) {
                        localFilterItem = filterItem;
                    }
                }
            }
        }

        // If the item is missing or its status is not 3, a fixed item is built and handed to
        // EffectDownloader2, whose result goes through downloadListener to effectListener. Each of
        // the four checks follows this pattern and increments missingFilterCount.
        if (styleItem == null || styleItem.getStatus() != 3) {
            missingFilterCount.incrementAndGet();
            EffectItem item = new EffectItem();
            item.setId(10026L);
            item.setZipName("10026.zip");
            item.setVersion(-1);
            item.setType(5);
            new EffectDownloader2().download(item, downloadListener);
            Logger.i(TAG, "local filter");
        }

        // 下载附加特效
        if (extraItem == null || extraItem.getStatus() != 3) {
            missingFilterCount.incrementAndGet();
            EffectItem item = new EffectItem();
            item.setId(60006L);
            item.setVersion(-1);
            item.setZipName("60006.zip");
            item.setType(4);
            new EffectDownloader2().download(item, downloadListener);
            Logger.i(TAG, "local beauty");
        }

        // Same pattern for DEFAULT_FILTER_ID, but with version 1 where the other checks use -1.
        if (defaultFilterItem == null || defaultFilterItem.getStatus() != 3) {
            missingFilterCount.incrementAndGet();
            EffectItem item = new EffectItem();
            item.setId(DEFAULT_FILTER_ID);
            item.setZipName("81001.zip");
            item.setVersion(1);
            item.setType(3);
            new EffectDownloader2().download(item, downloadListener);
            Logger.i(TAG, "local beauty");
        }

        // Looked up as id -1 but downloaded under LOCAL_EFFECT_ID.
        if (localFilterItem == null || localFilterItem.getStatus() != 3) {
            missingFilterCount.incrementAndGet();
            EffectItem item = new EffectItem();
            item.setId(LOCAL_EFFECT_ID);
            item.setZipName("500003.zip");
            item.setVersion(-1);
            item.setType(20);
            new EffectDownloader2().download(item, downloadListener);
            Logger.i(TAG, "local beauty");
        }
    }

    public void setEffectListener(BaseEffectFragment.EffectCallback effectCallback) {
        this.effectListener = effectCallback;
    }

    // 对外接口
    public String getPrefix() {
        return urlPrefix;
    }

    /**
     * Returns the shared static map itself, so changes made by callers affect later
     * ensureLocalFilters runs.
     */
    public HashMap<Long, Long> getExtraFilters() {
        return extraFilters;
    }

    /**
     * 返回全部滤镜包
     */
    public EffectGroup getFilterPackage() {
        return filterPackage;
    }


    /**
     * 根据组ID数组返回对应的组信息
     */
    public EffectInfo[] getGroupsByIds(long[] ids) {
        // The result keeps the length and order of ids, and an id with no group leaves null at its
        // index. Example: ids {1, 99} with no group 99 gives [group 1, null].
        EffectInfo[] effectInfos = new EffectInfo[ids.length];
        for (int i = 0; i < ids.length; i++) {
            for (EffectInfo group : filterGroups) {
                if (group.groupId == ids[i]) {
                    effectInfos[i] = group;
                    break;
                }
            }
        }
        return effectInfos;
    }


    /**
     * 根据组ID数组返回各组选中的滤镜ID
     */
    public HashMap<Long, Long> getSelectedFiltersByIds(long[] ids) {
        HashMap<Long, Long> filterIds = new HashMap<>();
        for (int i = 0; i < ids.length; i++) {
            // Group ids with no selection still get an entry, with a null value.
            filterIds.put(ids[i], selectedFilters.get(ids[i]));
        }
        return filterIds;
    }


    /**
     * 根据组ID数组返回对应的滤镜包
     */
    public EffectGroup getFilterPackageByIds(long[] ids) {
        // Throws NullPointerException while no package is loaded.
        return filterPackage.filterByIds(ids);
    }


    /**
     * 根据组信息返回该组下的滤镜数组
     */
    public List<EffectItem[]> getFilterArrays(EffectInfo[] filterGroup) {
        // Builds one array per given group, in the given order; it does not depend on
        // filterGroups.
        List<EffectItem[]> filterArrays = new ArrayList<>();
        for (EffectInfo group : filterGroup) {
            filterArrays.add(group.getItemList().toArray(new EffectItem[group.getItemList().size()]));
        }
        return filterArrays;
    }


    /**
     * 绑定回调函数
     */
    public void bindPresenter(StickerLoader.LoadCallback presenterCallback) {
        // Replacing presenterCallback drops any earlier callback, and only the latest one receives
        // results.
        if (filterDataSource == null) {
            filterDataSource = new FilterStructHolder();
        }
        // The data source always reports to filterListener, which updates this presenter first and
        // then relays to presenterCallback.
        this.filterDataSource.setLoadCallback(this.filterListener);
        this.presenterCallback = presenterCallback;
        this.filterDataSource.startLoading();
    }


    /**
     * 绑定默认的回调函数
     */
    public void attachDefaultCallback() {
        // Starts a load with no external listener, so results only update this presenter and the
        // event bus.
        bindPresenter(null);
    }

    /**
     * Checks only the first group's item list.
     */
    public boolean hasFilterGroups() {
        return getFilterPackage() != null && filterGroups != null && filterGroups.length > 0
                && filterGroups[0].getItemList() != null;
    }


    //---------------------------------------------------------------------------------------------
    // 预加载相关方法
    //---------------------------------------------------------------------------------------------

    /**
     * 异步预下载重要滤镜
     */
    private void downloadImportantFilters() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                prepareImportantDownloads();
            }
        }, "try down load important filter", ThreadPriority.LOW);
    }


    /**
     * Does nothing if it runs before prepareImportantDownloads has filled pendingFilters; both
     * methods share this instance's lock.
     */
    public void downloadDelayFilters() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadDelayedBatch();
            }
        }, "try down load delay filter", ThreadPriority.LOW);
    }


    /**
     * 优先组的前几个滤镜立即下载，其余滤镜留待延迟下载
     */
    private synchronized void prepareImportantDownloads() {
        if (filterGroups.length == 0) {
            return;
        }

        // Cleared first, so running this again does not add items twice.
        pendingFilters.clear();
        List<EffectItem> effectsToDownload = new ArrayList<>();

        for (EffectInfo group : filterGroups) {
            int count = 0;
            // Example: a priority group of 10 items sends its first 6 to download and its other 4
            // to pending; a non-priority group sends all of its items to pending.
            for (EffectItem filter : group.getItemList()) {
                boolean isValidPriority = isPriorityGroup(group.groupId);
                if (isValidPriority && count < MAX_PRELOAD_PER_GROUP) {
                    effectsToDownload.add(filter);
                    count++;
                } else {
                    pendingFilters.add(filter);
                }
            }
        }

        downloadFilters(effectsToDownload);
    }


    /**
     * 下载延迟的滤镜列表
     */
    private synchronized void downloadDelayedBatch() {
        if (pendingFilters.size() == 0) {
            return;
        }
        // Cleared only after the downloads are started, while the lock still stops
        // prepareImportantDownloads from refilling the list.
        downloadFilters(pendingFilters);
        pendingFilters.clear();
    }


    /**
     * 下载指定的滤镜列表
     */
    private void downloadFilters(List<EffectItem> filters) {
        for (EffectItem filter : filters) {
            // Only statuses 0, 1, 2 and 4 start a download; null items and any other status, 3
            // included, are skipped.
            boolean meetCondition = filter != null && (filter.getStatus() == 0 ||
                    filter.getStatus() == 2 ||
                    filter.getStatus() == 4 ||
                    filter.getStatus() == 1);
            if (meetCondition) {
                new EffectDownloadTask(new FilterDownloadCallback(false, filter))
                        .start(urlPrefix, filter, filter.getType());
            }
        }
    }


    /**
     * Groups whose leading items prepareImportantDownloads downloads right away.
     */
    private boolean isPriorityGroup(long groupId) {
        return groupId == 3L ||
                groupId == 2L ||
                groupId == 1L ||
                groupId == 10L;
    }

    private void reportFilterTypes() {
        HashMap<Integer, Integer> map = new HashMap<>();

        for (EffectInfo ginfo : filterGroups) {
            if (ginfo.groupId == 1L) {
                // Group 1's items are handed to EffectUtils.cacheItems before the type report.
                EffectUtils.cacheItems(ginfo.items);
            }
            // Group 3 is left out of the report. The int cast keeps only the low 32 bits of each
            // id, so ids beyond int range are truncated.
            if (ginfo.groupId != 3L) {
                for (EffectItem filterInfo : ginfo.items) {
                    map.put((int) filterInfo.getId(), filterInfo.getType());
                }
            }
        }

        StatisticsManager.getInstance().report(map);
        StickerConfig.persistStyles();
    }




    public void onDetach() {
        // After this, finished downloads find no listener and skip notifying.
        if (effectListener != null) {
            effectListener = null;
        }
    }
}
