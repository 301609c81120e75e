/*
 * Builds the beauty-effect menu from grouped effect data and keeps, in one lazily created holder,
 * the default effect chosen for each detail type. load flattens the items of groups with type 1 or
 * 2 and sorts them by the "detail_type" number in each item's JSON extra. It puts all type-4 items
 * under one synthetic thin-face entry, and turns the defaults of types 6, 7, 9 and 8 into a map
 * and a semicolon-joined id string, which it saves in settings and hands to the detect-flag and
 * report managers. loadEffects returns either the flat list or four category entries, and
 * reorderEffects splices local props into a group before loading.
 */
package com.draletro.beauty.basic.filter.beautyfilter.effects;

import android.content.Context;
import android.text.TextUtils;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.plugin.camera.helper.DetectDeviceChecker;
import com.lemon.faceu.plugin.camera.helper.DetectFlagManager;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.beautyfilter.LocalEffectSource;
import com.draletro.beauty.datareport.camera.CameraReportManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EffectDataFactory {
    private static final String TAG = "EffectDataFactory";
    public static final int DEFAULT_TYPE = 2;

    /**
     * Contract between the factory and its holder: load must run before findEffect, because
     * findEffect reads the per-type lists that load builds.
     */
    interface EffectDataSource {
        SelectableItem findEffect(Context context, int effectId);

        void load(Context context, List<com.lemon.faceu.common.effect.EffectInfo> rawList, long boxMode);
    }

    /**
     * Process-wide store for the loaded effect data; every static getter of the factory reads this
     * one instance.
     */
    static class EffectDataHolder implements EffectDataSource {
        private static volatile EffectDataHolder instance;

        /**
         * Detail type (6, 7, 8 or 9) to the items of that type, in input order; findEffect uses
         * these lists as the children of a category entry.
         */
        private Map<Integer, List<com.lemon.faceu.common.effect.EffectItem>> typeIdMap;
        /**
         * Detail type to the id of the first item of that type, or -1 when the list is too short;
         * the report listener and getSelectedIdMap read this same map object.
         */
        private Map<Integer, Integer> selectedIdMap;
        /**
         * Top-level entries returned when box mode is 1: plain items, items of unknown detail
         * type, and the synthetic thin-face entry.
         */
        private List<SelectableItem> allEffects;
        /**
         * Decimal id of the first type-4 item, not of the synthetic entry; stays null when there
         * are no type-4 items.
         */
        private String thinFaceId;
        /**
         * Ids in the fixed slot order 6, 7, 9, 8, thin face, each followed by ";", with -1 for an
         * empty slot; load may replace it with a rebuilt copy of the saved value.
         */
        private String selectedIdsString;

        private EffectDataHolder() {
        }

        /**
         * Double-checked locking; the field is volatile so another thread never sees a half-built
         * holder.
         */
        static EffectDataHolder getInstance() {
            if (instance == null) {
                synchronized (EffectDataHolder.class) {
                    if (instance == null) {
                        instance = new EffectDataHolder();
                    }
                }
            }
            return instance;
        }

        @Override
        public SelectableItem findEffect(Context context, int effectId) {
            SelectableEffect selectableEffect = null;
            List<com.lemon.faceu.common.effect.EffectItem> infoList = LocalEffectSource.getBeautyCategories(context);
            for (com.lemon.faceu.common.effect.EffectItem info : infoList) {
                if (effectId == info.effectId) {
                    selectableEffect = new SelectableEffect(info, typeIdMap.get(mapToType(effectId)));
                }
            }
            return selectableEffect;
        }

        /**
         * 配置 id 关联关系
         * 将所有二级子分类一维化（type=1,2）
         * 各分类仅取默认项，拼接 id
         */
        @Override
        public void load(Context context, List<com.lemon.faceu.common.effect.EffectInfo> rawList, long boxMode) {
            // Once a load has reached the map-building step, typeIdMap holds four entries, so
            // every later call returns here and the first result stays.
            if (typeIdMap != null && typeIdMap.size() > 0) {
                return;
            }

            if (allEffects != null && allEffects.size() > 0) {
                return;
            }

            List<com.lemon.faceu.common.effect.EffectItem> rawData = new ArrayList<>();
            for (com.lemon.faceu.common.effect.EffectInfo info : rawList) {
                // Only groups of type 1 and 2 add items; all other groups are ignored.
                if (info.groupType == 1 || info.groupType == 2) {
                    rawData.addAll(info.items);
                }
            }
            allEffects = new ArrayList<>();
            List<com.lemon.faceu.common.effect.EffectItem> type6List = new ArrayList<>();
            List<com.lemon.faceu.common.effect.EffectItem> type9List = new ArrayList<>();
            List<com.lemon.faceu.common.effect.EffectItem> type7List = new ArrayList<>();
            List<com.lemon.faceu.common.effect.EffectItem> type8List = new ArrayList<>();
            List<com.lemon.faceu.common.effect.EffectItem> thinFaceList = new ArrayList<>();

            try {
                for (com.lemon.faceu.common.effect.EffectItem info : rawData) {
                    // An item with no extra JSON cannot be sorted by detail type, so it goes to
                    // the top level with no children.
                    if (TextUtils.isEmpty(info.getExtra())) {
                        allEffects.add(EffectDataFactory.wrapWithChildren(info, null));
                        continue;
                    }
                    JSONObject extra;
                    try {
                        extra = new JSONObject(info.getExtra());
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                        allEffects.add(EffectDataFactory.wrapWithChildren(info, null));
                        continue;
                    }
                    // optInt gives 0 when "detail_type" is missing, and 0 falls to the default
                    // branch.
                    int type = extra.optInt("detail_type");
                    switch (type) {
                        case 6:
                            type6List.add(info);
                            break;
                        case 9:
                            type9List.add(info);
                            break;
                        case 7:
                            type7List.add(info);
                            break;
                        case 8:
                            type8List.add(info);
                            break;
                        case 4:
                            thinFaceList.add(info);
                            break;
                        default:
                            allEffects.add(EffectDataFactory.wrapWithChildren(info, null));
                            break;
                    }
                }

                if (thinFaceList.size() > 0) {
                    // Synthetic parent for all type-4 items; status and enabled are set here
                    // because this item does not come from the input.
                    com.lemon.faceu.common.effect.EffectItem thinFaceItem = new com.lemon.faceu.common.effect.EffectItem();
                    thinFaceItem.setEffectId(90001L);
                    thinFaceItem.setDisplayName(context.getString(R.string.str_local_filter_thin_face));
                    thinFaceItem.enabled = true;
                    thinFaceItem.setStatus(3);
                    // Inserted at index 2, or at the end when fewer than two top-level entries exist.
                    allEffects.add(Math.min(2, allEffects.size()), EffectDataFactory.wrapWithChildren(thinFaceItem, thinFaceList));
                    thinFaceId = thinFaceList.get(0).getEffectId() + "";
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }

            if (typeIdMap == null) {
                typeIdMap = new HashMap<>();
            }
            typeIdMap.put(6, type6List);
            typeIdMap.put(7, type7List);
            typeIdMap.put(9, type9List);
            typeIdMap.put(8, type8List);

            StringBuilder build = new StringBuilder();
            if (selectedIdMap == null) {
                selectedIdMap = new HashMap<>();
            }
            // 不匹配时默认取第二项，否则取第一项
            int idEntryIndex = 0;
            // idEntryIndex only changes which entry goes into the id string. selectedIdMap always
            // takes the first entry.
            if (!DetectDeviceChecker.getInstance().isDeviceIdMatch()) {
                idEntryIndex = 1;
            }

            // Types 6, 7 and 9 need at least two entries so that index idEntryIndex = 1 exists. A
            // list with exactly one entry is treated like an empty one.
            if (type6List.size() > 1) {
                // Example: type6List holds ids 11 and 12. On a matching device the map gets 6 to
                // 11 and the string gets "11;". On a non-matching device the map still gets 11,
                // but the string gets "12;".
                com.lemon.faceu.common.effect.EffectItem c6 = type6List.get(0);
                if (c6 != null) {
                    // The long id is narrowed to int for the map.
                    selectedIdMap.put(6, (int) c6.getEffectId());
                }
                com.lemon.faceu.common.effect.EffectItem c6d = type6List.get(idEntryIndex);
                if (c6d != null) {
                    build.append(c6d.getEffectId());
                    build.append(";");
                }
            } else {
                build.append("-1");
                build.append(";");
                selectedIdMap.put(6, -1);
            }
            if (type7List.size() > 1) {
                com.lemon.faceu.common.effect.EffectItem c7 = type7List.get(0);
                if (c7 != null) {
                    selectedIdMap.put(7, (int) c7.getEffectId());
                }
                com.lemon.faceu.common.effect.EffectItem c7d = type7List.get(idEntryIndex);
                if (c7d != null) {
                    build.append(c7d.getEffectId());
                    build.append(";");
                }
            } else {
                build.append("-1");
                build.append(";");
                selectedIdMap.put(7, -1);
            }

            if (type9List.size() > 1) {
                com.lemon.faceu.common.effect.EffectItem c9 = type9List.get(0);
                if (c9 != null) {
                    selectedIdMap.put(9, (int) c9.getEffectId());
                }
                com.lemon.faceu.common.effect.EffectItem c9d = type9List.get(idEntryIndex);
                if (c9d != null) {
                    build.append(c9d.getEffectId());
                    build.append(";");
                }
            } else {
                build.append("-1");
                build.append(";");
                selectedIdMap.put(9, -1);
            }

            // Type 8 needs one entry and always uses the first, whatever idEntryIndex is.
            if (type8List.size() > 0) {
                com.lemon.faceu.common.effect.EffectItem c8 = type8List.get(0);
                if (c8 != null) {
                    build.append(c8.getEffectId());
                    build.append(";");
                    selectedIdMap.put(8, (int) c8.getEffectId());
                }
            } else {
                build.append("-1");
                build.append(";");
                selectedIdMap.put(8, -1);
            }

            // The map is handed over before the thin-face slot is added; thin face never appears
            // in the map.
            DetectFlagManager.getInstance().setEffectTypeIds(selectedIdMap);

            if (TextUtils.isEmpty(thinFaceId)) {
                build.append("-1");
                build.append(";");
            } else {
                build.append(thinFaceId);
                build.append(";");
            }
            // Example result: "11;21;31;41;51;" for types 6, 7, 9, 8 and thin face.
            selectedIdsString = build.toString();

            String selectIds = AppEnvironment.getInstance().getSettings().getString("user_makeups_select_id");
            String hasSelectMakeups = AppEnvironment.getInstance().getSettings().getString("user_has_select_makeups");
            // With no saved ids yet, the freshly built string is stored as is.
            if (selectIds == null) {
                AppEnvironment.getInstance().getSettings().setString("user_makeups_select_id", selectedIdsString);
            } else {
                if (hasSelectMakeups == null) {
                    // Saved ids exist but the flag is unset, so only slot 3 (type 8) is
                    // overwritten with the current type-8 default. For example, a saved
                    // "11;21;31;40;51;" becomes "11;21;31;41;51;" when the first type-8 id is 41.
                    String[] selectIdArray = selectIds.split(";");
                    selectIdArray[3] = type8List.isEmpty() ? "-1" : type8List.get(0).getEffectId() + "";
                    StringBuilder buildSelectIds = new StringBuilder();
                    for (String id : selectIdArray) {
                        buildSelectIds.append(id);
                        buildSelectIds.append(";");
                    }
                    selectedIdsString = buildSelectIds.toString();
                    AppEnvironment.getInstance().getSettings().setString("user_makeups_select_id", selectedIdsString);
                }
            }
            // Setting the flag stops the slot-3 rewrite on later loads that read these settings.
            if (hasSelectMakeups == null) {
                AppEnvironment.getInstance().getSettings().setString("user_has_select_makeups", "selected");
            }

            // Registers a listener that answers, for each of the four types, whether an effect id
            // equals the default stored in selectedIdMap.
            CameraReportManager.setReportListener(new com.draletro.beauty.datareport.manager.ReportListener() {
                @Override
                public boolean matchesType9(int effectId) {
                    return selectedIdMap.get(9) == effectId;
                }

                @Override
                public boolean matchesType6(int effectId) {
                    return selectedIdMap.get(6) == effectId;
                }

                @Override
                public boolean matchesType7(int effectId) {
                    return selectedIdMap.get(7) == effectId;
                }

                @Override
                public boolean matchesType8(int effectId) {
                    return selectedIdMap.get(8) == effectId;
                }
            });
        }

        /**
         * 201 maps to 6, 202 to 9, 203 to 7 and 204 to 8; any other id gives -1, which typeIdMap
         * has no list for.
         */
        private int mapToType(int id) {
            int type = -1;
            switch (id) {
                case 201:
                    type = 6;
                    break;
                case 202:
                    type = 9;
                    break;
                case 203:
                    type = 7;
                    break;
                case 204:
                    type = 8;
                    break;
            }
            return type;
        }
    }

    /**
     * Wraps the item without copying it, so later changes to the item show through the wrapper.
     */
    public static EffectEntry toEffectItem(com.lemon.faceu.common.effect.EffectItem effectItem) {
        return new EffectInfoWrapper(effectItem);
    }

    public static SelectableItem wrapWithChildren(com.lemon.faceu.common.effect.EffectItem effectItem, List<com.lemon.faceu.common.effect.EffectItem> children) {
        return new SelectableEffect(effectItem, children);
    }

    /**
     * Box mode 1 returns the holder's own list object. Any other mode returns a new list of four
     * category entries in type order 6, 7, 9, 8, and an entry is null when findEffect finds no
     * match.
     */
    public static List<SelectableItem> loadEffects(Context context, List<com.lemon.faceu.common.effect.EffectInfo> effectItems, long boxMode) {
        List<SelectableItem> list = new ArrayList<>();
        EffectDataHolder holder = EffectDataHolder.getInstance();
        holder.load(context, effectItems, boxMode);
        if (boxMode == 1L) {
            return holder.allEffects;
        } else {
            list.add(holder.findEffect(context, 201));
            list.add(holder.findEffect(context, 203));
            list.add(holder.findEffect(context, 202));
            list.add(holder.findEffect(context, 204));
            return list;
        }

    }

    /**
     * Returns the live map, or null before any load.
     */
    public static Map<Integer, Integer> getSelectedIdMap() {
        return EffectDataHolder.getInstance().selectedIdMap;
    }

    /**
     * Works on the first group of type 1. The local props go right after the last item of type 4,
     * or at the end when there is none. For example, item types 1,4,5,4,7 give index 3, so the
     * props land between the second 4 and the 7. An empty group ends up holding just the props.
     * Then the first type-20 item is removed and the groups are loaded in mode 1. That load
     * returns early if the holder was already built.
     */
    public static void reorderEffects(Context context, com.lemon.faceu.common.effect.EffectGroup data) {
        List<com.lemon.faceu.common.effect.EffectItem> localPropList = LocalEffectSource.getLocalProps(context);
        com.lemon.faceu.common.effect.EffectInfo effect = null;
        for (com.lemon.faceu.common.effect.EffectInfo e : data.getEffectInfos()) {
            if (e.groupType == 1) {
                effect = e;
                break;
            }
        }
        if (effect != null) {
            List<com.lemon.faceu.common.effect.EffectItem> oldList = effect.items;
            int index = oldList.size() - 1;
            for (int i = 0; i < oldList.size(); i++) {
                if (oldList.get(i).type == 4) {
                    index = i;
                }
            }
            List<com.lemon.faceu.common.effect.EffectItem> newList = new ArrayList<>();
            for (int i = 0; i <= index; i++) {
                newList.add(oldList.get(i));
            }
            newList.addAll(localPropList);
            for (int i = index + 1; i < oldList.size(); i++) {
                newList.add(oldList.get(i));
            }
            for (int x = 0; x < newList.size(); x++) {
                com.lemon.faceu.common.effect.EffectItem item = newList.get(x);
                if (item.type == 20) {
                    newList.remove(item);
                    break;
                }
            }
            effect.items = newList;
        }
        loadEffects(context, data.getEffectInfos(), 1L);
    }

    /**
     * Null until load has built the string.
     */
    public static String getSelectedIds() {
        return EffectDataHolder.getInstance().selectedIdsString;
    }

    /**
     * Null before load and when no type-4 items were found.
     */
    public static String getThinFaceId() {
        return EffectDataHolder.getInstance().thinFaceId;
    }
}
