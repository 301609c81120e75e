/*
 * An abstract fragment for applying style, filter, beauty and makeup effects to a picture drawn in
 * a GLSurfaceView, with four tabs that each show one horizontal effect list. Each tab callback
 * sets currentTab, picks the visible list and level bar, and points swipe gestures at that list.
 * Choosing a list item sends the EffectItem to cameraController and records it in selectedEffects
 * or effectCache; moving a level bar writes levelStore or beautyDataManager and then pushes the
 * stored level to the renderer. hasUnsavedEdits compares these stores and drives both the save
 * button and the exit prompt. Subclasses provide onSaveRequested, which must end in
 * onSaveSucceeded or onSaveFailed, and releaseResource.
 */
package com.draletro.beauty.albumimport;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectUtils;
import com.lemon.faceu.common.events.FilterChangeEvent;
import com.lemon.faceu.common.effect.EffectBase;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.storage.EffectEventBus;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionFilter;
import com.lemon.faceu.openglfilter.gpuimage.filtergroup.GPUImageFilterGroup;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineController;
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.albumimport.callback.EffectCallback;
import com.draletro.beauty.albumimport.callback.EffectCallbackImpl;
import com.draletro.beauty.albumimport.callback.EffectCallbackListener;
import com.draletro.beauty.albumimport.controller.BeautyListController;
import com.draletro.beauty.albumimport.controller.EffectListRegistry;
import com.draletro.beauty.albumimport.controller.FilterListController;
import com.draletro.beauty.albumimport.controller.MakeupListController;
import com.draletro.beauty.albumimport.stats.IStatsReporter;
import com.draletro.beauty.albumimport.stats.StatsEvents;
import com.draletro.beauty.albumimport.stats.StatsReporterImpl;
import com.draletro.beauty.basic.filter.FilterAvailability;
import com.draletro.beauty.basic.filter.FilterStyleItem;
import com.draletro.beauty.basic.filter.FilterPanel;
import com.draletro.beauty.basic.filter.FilterSelectListener;
import com.draletro.beauty.basic.filter.adapter.BaseFilterAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.BeautyAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.EffectAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.MakeupAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.effects.EffectDataFactory;
import com.draletro.beauty.basic.filter.beautyfilter.effects.SelectableItem;
import com.draletro.beauty.basic.filter.list.DefaultFilterSession;
import com.draletro.beauty.basic.filter.list.FilterListAdapter;
import com.draletro.beauty.basic.filter.list.FilterSession;
import com.draletro.beauty.effect.FilterTextView;
import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.draletro.beauty.uimodule.lazy.BaseFragment2;
import com.draletro.beauty.uimodule.dialog.CommonDialog;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;
import com.draletro.beauty.uimodule.widget.CustomToast;
import com.draletro.beauty.view.TextCheckView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the tab callbacks, the fragment is passed as a callback object to EffectListRegistry, to
 * BeautyListController and to the makeup adapter's setHost, so those objects call back into it.
 */
public abstract class GalleryFragment extends BaseFragment2
		implements EffectCallback, GalleryFilterHost, GalleryToggleListener, TabSwitcher, FilterAvailability {
	/**
	 * Log tag used by smoothScrollTo and applyLevelToRenderer.
	 */
	private static final String TAG = "GalleryFragment";

	/**
	 * Initial size of beautyViews, which holds the four effect lists.
	 */
	public static final int DEFAULT_VIEW_CAPACITY = 4;
	/**
	 * Initial size of filterViews, levelBarViews and loadingViews, which hold two views each.
	 */
	public static final int PANEL_CAPACITY = 2;
	public static final int TAB_CAPACITY = 2;
	/**
	 * Request code for the exit dialog; onActivityResult acts only on results that carry this
	 * code.
	 */
	public static final int EXIT_CONFIRM_REQUEST = 1024;
	/**
	 * Initial capacity of styleKeys.
	 */
	public static final int EFFECT_CACHE_CAPACITY = 10;

	/**
	 * Initial capacity of selectedEffects, one slot per tab.
	 */
	public static final int SELECTED_CAPACITY = 4;
	/**
	 * Starting value of styleTabIndex.
	 */
	public static final int DEFAULT_TAB_INDEX = 1;

	/**
	 * These values are also the keys of selectedEffects. The list listeners put under FILTER_TAB,
	 * BEAUTY_TAB and MAKEUP_TAB, and the level listener reads selectedEffects.get(currentTab).
	 * STYLE_TAB is never stored there, so on the style tab that lookup finds nothing.
	 */
	public static final int STYLE_TAB = 1;
	public static final int MAKEUP_TAB = 3;
	public static final int BEAUTY_TAB = 2;
	public static final int FILTER_TAB = 0;

	/**
	 * The content view is set to intercept touches when save is tapped, and only onSaveSucceeded
	 * or onSaveFailed turn that off again.
	 */
	private InterceptionRelativeLayout interceptLayout;
	private ImageView saveButton;
	protected GLSurfaceView decoratePictureView;
	private View adjustBarContainer;
	private View effectBar;
	/**
	 * Read from the "file_path" argument in initView; protected so subclasses can load and save
	 * that file.
	 */
	protected String filePath;
	private ImageView backButton;
	private TextCheckView styleTab;
	private TextCheckView filterTab;
	private TextCheckView beautyTab;
	private TextCheckView makeupTab;
	private RecyclerView styleRecycler;
	private RecyclerView filterRecycler;
	private RecyclerView beautyRecycler;
	private RecyclerView makeupRecycler;
	private EffectPresenter presenter;
	private TabClickListener tabClickListener;
	private RadioGroup styleRadioGroup;
	private BaseFilterAdapter filterAdapter;
	private BaseFilterAdapter styleAdapter;
	private FilterTextView filterNameView;
	private FaceModeLevelAdjustBar filterLevelBar;
	private FaceModeLevelAdjustBar faceModelLevelBar;
	private BeautyAdapter beautyAdapter;
	private EffectAdapter makeupAdapter;
	private FilterListController filterController;
	private FilterListController styleFilterController;
	private BeautyListController beautyStyleController;
	private MakeupListController makeupController;
	private TextView beautyMakeupTip;
	private GestureBgLayout gestureLayout;
	/**
	 * Swipe targets: currentCallbacks is switched to one of these by the tab callbacks, and the
	 * beauty and makeup tabs share makeupCallbacks.
	 */
	private FilterCallbackDelegate filterCallbacks;
	private FilterCallbackDelegate styleCallbacks;
	private EffectCallbackListener currentCallbacks;
	private EffectCallbackImpl makeupCallbacks;
	/**
	 * Holds the item last chosen in the beauty list, because only beautyItemListener assigns it;
	 * the level listener and updateLevelBar test its deformItem flag and its type 4 before falling
	 * back to selectedEffects.
	 */
	private EffectItem selectedMakeupEffect;
	/**
	 * Set through setDistortionListener and may still be null, so every use checks it first.
	 */
	private DistortionFilter distortionFilter;
	private TextView retryView;
	private IStatsReporter statsReporter = new StatsReporterImpl();
	private int currentTab;
	/**
	 * True after a style is picked and false after the original style entry or a filter item is
	 * chosen; it decides whether selectedId counts as an edit.
	 */
	private boolean hasEdited;
	/**
	 * Set by the toggle callbacks of both effect adapters; while true, a chosen item scrolls its
	 * list to center and group selection skips the delayed scroll.
	 */
	private boolean beautyInProgress;
	private String currentFilterType;
	/**
	 * Starts at -413 until a style is chosen; the style item listener compares incoming ids to it
	 * to ignore a repeat tap on the current style.
	 */
	protected long selectedId = -413;
	/**
	 * Stays -1 until a style is applied; it is the numeric suffix of style level keys, and the
	 * radio listener skips refreshing the bar while it is -1.
	 */
	public int selectedIndex = -1;
	/**
	 * Shared by the filter and style adapters; selectStyle or selectFilter marks which list is
	 * active, and isAvailable reads that back.
	 */
	private FilterSession filterSession = new DefaultFilterSession();
	protected int styleTabIndex = DEFAULT_TAB_INDEX;
	/**
	 * Beauty and deform levels keyed by effect id, as opposed to levelStore, which is keyed by
	 * string.
	 */
	private BeautyValueStore beautyDataManager = new BeautyValueStore();
	protected GPUImageFilterGroupBase filterGroup = new GPUImageFilterGroup();
	/**
	 * The four effect lists; showOnly makes exactly one of them visible per tab.
	 */
	private List<View> beautyViews = new ArrayList<>(DEFAULT_VIEW_CAPACITY);
	/**
	 * filterLevelBar and adjustBarContainer; the style tab shows the container while the other
	 * tabs show the bar.
	 */
	private List<View> filterViews = new ArrayList<>(PANEL_CAPACITY);
	/**
	 * filterLevelBar and the tip shown on the makeup tab while a style is active.
	 */
	private List<View> levelBarViews = new ArrayList<>(PANEL_CAPACITY);
	/**
	 * effectBar and retryView, switched by setToggled.
	 */
	private List<View> loadingViews = new ArrayList<>(PANEL_CAPACITY);

	/**
	 * Cleared only in onStyleSelected; while true, onStart asks the presenter to select the style
	 * tab.
	 */
	private boolean firstEnter = true;
	private SparseArray<EffectUtils.StyleKey> styleKeys = new SparseArray<>(EFFECT_CACHE_CAPACITY);
	/**
	 * Per-tab chosen effect, keyed by FILTER_TAB, BEAUTY_TAB or MAKEUP_TAB; the level listener and
	 * updateLevelBar read the entry for the current tab.
	 */
	private SparseArray<EffectItem> selectedEffects = new SparseArray<>(SELECTED_CAPACITY);
	/**
	 * Levels keyed by a string (an effect id, or a style prefix plus selectedIndex) together with
	 * an effect type; getDefault gives the reset value shown on the bar.
	 */
	private EffectParamStore levelStore = new EffectParamStore();
	/**
	 * Effects sent through applyEffect, one per category index, so a newer pick in the same
	 * category replaces the older one; hasUnsavedEdits compares this map.
	 */
	private SparseArray<EffectItem> effectCache = new SparseArray<>();

	/**
	 * Adapter position of the last style pick; a new pick at or to the right of it posts its name
	 * event with showUp true, e.g. 3 then 5 gives true and 5 then 2 gives false.
	 */
	public int lastIndex = 0;

	/**
	 * Source-only marker annotation with no members.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface LevelMode {

	}

	/**
	 * {@link EffectEventBus} 美妆/美颜监听
	 */
	private EffectEventBus.EffectChangeListener makeupSelectListener = new EffectEventBus.EffectChangeListener() {
		@Override
		public void onEffectChanged(int detailType, final long selectedId, long newSelectedId) {
			GalleryFragment.this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// The lookup uses the first id argument; an id the makeup storage does not
					// know leaves the lists untouched.
					EffectItem item = AppEnvironment.getInstance().getMakeupStorage().getEffectItem(selectedId);
					if (item == null) {
						return;
					}
					// Items of types 6 to 9 update only the makeup list; every other type
					// reselects in the filter list and updates the beauty list.
					if (isMakeupType(item)) {
						makeupAdapter.updateEffect(item, makeupRecycler.getLayoutManager());
					} else {
						if (filterAdapter != null) {
							filterAdapter.selectById(selectedId);
							filterAdapter.notifyDataSetChanged();
						}
						beautyAdapter.updateEffect(item, beautyRecycler.getLayoutManager());
					}
				}
			});
		}
	};

	/**
	 * {@link EffectEventBus} 分镜监听
	 */
	private EffectEventBus.EffectChangeListener styleSelectListener = new EffectEventBus.EffectChangeListener() {
		// Redraws the style list and selects the reported id, on the main thread for the same
		// reason as the makeup listener.
		@Override
		public void onEffectChanged(int detailType, final long selectedId, long newSelectedId) {
			GalleryFragment.this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (styleAdapter != null) {
						styleAdapter.notifyDataSetChanged();
						styleAdapter.selectById(selectedId);
					}
				}
			});
		}
	};
	/**
	 * {@link FilterSelectListener.Callback} 风格监听
	 */
	private FilterSelectListener.Callback styleItemListener = new FilterSelectListener.Callback() {
		@Override
		public void onItemSelected(int position, long id, EffectItem item) {
			// A repeat tap on the active style does nothing, so no duplicate name event, scroll or
			// level change.
			if (selectedId == item.effectId) {
				return;
			}
			// Adds the adapter's item offset to the list position so scrolling and lastIndex use
			// adapter positions; e.g. position 2 with an offset of 1 gives 3.
			int select_psi = position + styleAdapter.getItemOffset();
			selectedId = item.effectId;
			// Marks the style list as active, then redraws the filter list so it shows the change.
			filterSession.selectStyle();
			filterAdapter.notifyDataSetChanged();
			makeupAdapter.clearSelection();
			hasEdited = true;
			postFilterEvent(item.getDisplayName(), AppEnvironment
					.getInstance().getContext().getString(R.string.style_title), select_psi >= lastIndex);
			// Must run before faceModelLevelBar is read further down, because it sets
			// selectedIndex, which getCurrentLevelKey appends to the key prefix.
			applyFilterLevel(item.getEffectId());
			scrollToCenter(styleRecycler, select_psi);
			adjustBarContainer.setVisibility(View.VISIBLE);
			// Drops any makeup pick and its MAKEUP_TAB entry, so no makeup stays chosen while a
			// style is on.
			clearMakeupSelection();
			// Goes straight to the renderer without touching effectCache; the style counts as an
			// edit through hasEdited and selectedId instead.
			applyEffectToRenderer(item);
			onSelectedIdChanged(item.getEffectId());
			faceModelLevelBar.setDefaultLevel(true, levelStore.getDefault(String.valueOf(item.getEffectId()), 15));
			updateSaveButton();
			// Updated last so the showUp test above compares against the previous pick.
			lastIndex = select_psi;
		}

		// Casts the style id to int for selectedIndex, then shows the stored level for type 15
		// under the current key, e.g. id 12 with the filter radio checked reads "Sytle_Filter12".
		private void applyFilterLevel(long selectedId) {
			selectedIndex = (int) selectedId;
			String levelKey = getStyleKeyPrefix() + selectedIndex;
			faceModelLevelBar.setFaceModelLevel(levelStore.get(getCurrentLevelKey(), 15));
		}

		@Override
		public void onCategorySelected(final long selectedId, final int pos) {
			GalleryFragment.this.filterAdapter.notifyDataSetChanged();
			GalleryFragment.this.selectedId = selectedId;
			if (makeupAdapter.getItemCount() != 0) {
				makeupAdapter.clearSelection();
			}
			scrollToCenter(styleRecycler, pos);
			if (pos != 0) {
				filterSession.selectStyle();
				postFilterEvent(((FilterStyleItem) styleAdapter.getCategories().get(pos)).getName(), AppEnvironment.getInstance().getContext().
						getString(R.string.style_title), pos >= lastIndex);
				clearMakeupSelection();
				adjustBarContainer.setVisibility(View.VISIBLE);
				hasEdited = true;
				statsReporter.reportStyleClick(((FilterStyleItem) styleAdapter.getCategories().get(pos)).getName(), selectedId);
				EffectItem item = AppEnvironment.getInstance().getStyleStorage().getEffectItem(selectedId);
				applyEffectToRenderer(item);
				applyFilterLevel(selectedId);
			} else {
				adjustBarContainer.setVisibility(View.GONE);
				hasEdited = false;
				cameraController.unapplyEffect(15);
			}
			// Runs for both branches, so the bar's reset value always follows the id just passed
			// in.
			faceModelLevelBar.setDefaultLevel(true, levelStore.getDefault(String.valueOf(selectedId), 15));
			onSelectedIdChanged(selectedId);
			updateSaveButton();
			lastIndex = pos;
		}

		@Override
		public void onPositionSelected(final int pos) {
		}

		@Override
		public void reportClick(EffectItem item) {
			statsReporter.reportStyleClick(item.getDisplayName(), item.getEffectId());
		}
	};

	/**
	 * {@link FilterSelectListener.Callback} filter effect 列表点击事件
	 */
	private int lastFilterIndex = 0;
	private FilterSelectListener.Callback filterItemListener = new FilterSelectListener.Callback() {

		@Override
		public void onCategorySelected(long selectedId, int pos) {
		}

		// Picking a filter switches the session to the filter list and redraws the style list so
		// the style selection appears cleared.
		@Override
		public void onItemSelected(int position, long id, EffectItem item) {
			if (beautyInProgress) {
				scrollToCenter(makeupRecycler, position);
			}
			// Filter levels are one-way, unlike beauty and makeup items, which ask EffectUtils per
			// effect id.
			filterLevelBar.setIsTwoWayMode(false);
			filterSession.selectFilter();
			styleAdapter.notifyDataSetChanged();
			makeupAdapter.clearSelection();
			setFilterType(item.getType());
			scrollToCenter(filterRecycler, position);
			// A real filter removes the type 15 style effect, the same call the style list uses
			// for its position 0, and shows the level bar; position 0 only hides the bar.
			if (position != 0) {
				cameraController.unapplyEffect(15);
				filterLevelBar.setVisibility(View.VISIBLE);
			} else {
				filterLevelBar.setVisibility(View.GONE);
			}
			postFilterEvent(item.getDisplayName(), AppEnvironment.getInstance().getContext().getString(R.string.str_filter), position >= lastFilterIndex);
			// Filter levels are stored under the effect id string with type 5, e.g. id 301 reads
			// key "301".
			filterLevelBar.setDefaultLevel(true, levelStore.getDefault(String.valueOf(item.getEffectId()), 5));
			filterLevelBar.setFaceModelLevel(levelStore.get(String.valueOf(item.getEffectId()), 5));
			// Goes through applyEffect so the filter lands in effectCache and counts for
			// hasUnsavedEdits.
			applyEffect(item);
			selectedEffects.put(FILTER_TAB, item);
			currentFilterType = "Internal_Filter";
			// With hasEdited false, hasUnsavedEdits and onSaveSucceeded pass -1 in place of
			// selectedId, so the earlier style no longer counts as a change.
			hasEdited = false;
			updateSaveButton();
			lastFilterIndex = position;
		}

		@Override
		public void onPositionSelected(int position) {

		}

		@Override
		public void reportClick(EffectItem item) {
			statsReporter.reportFilterClick(item.getEffectId(), item.getDisplayName());
		}
	};

	/**
	 * 美妆里的子项
	 */
	private EffectAdapter.Listener makeupItemListener = new EffectAdapter.Listener() {
		@Override
		public void onEffectSelected(int position, long selectedId, EffectItem item, long selectableItemId) {
			if (beautyInProgress) {
				scrollToCenter(makeupRecycler, position);
			}
			// The bar's range mode, reset value and current value are all set before the effect is
			// applied, so the bar matches the new item before any drag.
			filterLevelBar.setIsTwoWayMode(EffectUtils.isTwoWayMode((int) item.getEffectId()));
			filterLevelBar.setDefaultLevel(true, levelStore.getDefault(String.valueOf(item.getEffectId()), getType(item.getType())));
			filterLevelBar.setFaceModelLevel(levelStore.get(String.valueOf(item.getEffectId()), getType(item.getType())));
			applyEffect(item);
			// Effects in the unadjustable set get no level bar. The same check runs again in
			// onMakeupsSelected.
			if (EffectDataFactory.getSelectedIdMap().containsValue((int) item.getEffectId())) {
				filterLevelBar.setVisibility(View.GONE);
			} else {
				filterLevelBar.setVisibility(View.VISIBLE);
			}
			updateSaveButton();
			selectedEffects.put(MAKEUP_TAB, item);
			setFilterType(item.getType());
		}

		@Override
		public void onGroupSelected(int position, long selectableItemId, EffectBase item) {
			// Groups are collapsed even while a toggle is in progress; only the delayed scroll is
			// skipped then.
			makeupAdapter.collapseGroups();
			if (beautyInProgress) {
				return;
			}
			scheduleScrollToItem(position, selectableItemId, (SelectableItem) item, GalleryFragment.this.makeupRecycler);
		}

		@Override
		public void onToggleChanged(boolean toggle) {
			beautyInProgress = toggle;
		}

		@Override
		public void onSelectionUpdated(long selectedId, EffectItem item) {
			// The chosen effect's download ended: it is applied as a tap on a downloaded one is.
			// A style clears the makeup selection, so none is chosen while a style is on.
			if (item != null && item.getStatus() == 3) {
				// Passes NO_POSITION because no list position is known, and that value reaches
				// scrollToCenter only while beautyInProgress is set.
				onEffectSelected(RecyclerView.NO_POSITION, selectedId, item, selectedId);
			}
		}


		@Override
		public void reportClick(EffectItem item) {
			statsReporter.reportMakeupClick(item.getEffectId(), item.getDisplayName());
		}

		@Override
		public void onPositionSelected(int position) {

		}

		@Override
		public void onPositionClicked(int adapterPosition) {

		}
	};

	/**
	 * 美颜里的子项
	 */
	private EffectAdapter.Listener beautyItemListener = new EffectAdapter.Listener() {
		@Override
		public void onEffectSelected(int position, long selectedId, EffectItem item, long selectableItemId) {
			getMakeupEffectId();
			if (beautyInProgress) {
				scrollToCenter(beautyRecycler, position);
			}
			filterLevelBar.setVisibility(View.VISIBLE);
			// Stored before the checks below, which read this field rather than the parameter.
			selectedMakeupEffect = item;
			filterLevelBar.setIsTwoWayMode(EffectUtils.isTwoWayMode((int) item.getEffectId()));

			// Deform items are not applied here; their level reaches the renderer only when the
			// bar moves, through applyBeautyLevel.
			if (currentTab == BEAUTY_TAB && selectedMakeupEffect != null && selectedMakeupEffect.deformItem) {
				filterLevelBar.setDefaultLevel(true, beautyDataManager.getDefaultValue((int) item.getEffectId()));
				filterLevelBar.setFaceModelLevel(beautyDataManager.getValue((int) item.getEffectId()));
			} else if (selectedMakeupEffect != null && selectedMakeupEffect.type == 4) { // distortion
				filterLevelBar.setDefaultLevel(true, EffectUtils.getDefaultLevel(90001));
				filterLevelBar.setFaceModelLevel(beautyDataManager.getValue((int) item.getEffectId()));
				applyEffect(item);
			} else if (item != null) {
				filterLevelBar.setDefaultLevel(true, levelStore.getDefault(String.valueOf(item.getEffectId()), getType(item.getType())));
				filterLevelBar.setFaceModelLevel(levelStore.get(String.valueOf(item.getEffectId()), getType(item.getType())));
				applyEffect(item);
			}
			setFilterType(item.getType());
			selectedEffects.put(BEAUTY_TAB, item);
		}

		@Override
		public void onGroupSelected(int index, long id, EffectBase item) {
			if (beautyInProgress) {
				return;
			}
			scheduleScrollToItem(index, id, (SelectableItem) item, beautyRecycler);
		}

		@Override
		public void onToggleChanged(boolean toggle) {
			beautyInProgress = toggle;
		}

		@Override
		public void onSelectionUpdated(long selectedId, EffectItem item) {
		}

		@Override
		public void reportClick(EffectItem item) {
			statsReporter.reportBeautyClick(EffectKeys.reportName(item), String.valueOf(item.getEffectId()), item.getEffectId());
		}

		@Override
		public void onPositionSelected(int position) {

		}

		@Override
		public void onPositionClicked(int adapterPosition) {

		}
	};

	/**
	 * Both level callbacks run the same three-way dispatch; only onLevelChanged also refreshes the
	 * save button.
	 */
	private FaceModeLevelAdjustBar.OnLevelChangeListener filterLevelListener = new FaceModeLevelAdjustBar.OnLevelChangeListener() {

		@Override
		public void onLevelChanging(int offset) {
			// Deform item on the beauty tab: the deform filter is updated, the value is stored per
			// effect id, and applyBeautyLevel maps the id to its key, e.g. id 90004 at 40 sets
			// "Internal_Deform_Eye" to 40.
			if (GalleryFragment.this.currentTab == BEAUTY_TAB && selectedMakeupEffect != null && selectedMakeupEffect.deformItem) {
				if (null != GalleryFragment.this.distortionFilter) {
					GalleryFragment.this.distortionFilter.setDeformLevel((int) selectedMakeupEffect.getEffectId(), offset);
				}
				beautyDataManager.setValue((int) selectedMakeupEffect.getEffectId(), offset);
				applyBeautyLevel((int) selectedMakeupEffect.getEffectId(), offset);
			} else if (GalleryFragment.this.currentTab == BEAUTY_TAB && selectedMakeupEffect != null && selectedMakeupEffect.type == 4) { // Distortion
				if (null != GalleryFragment.this.distortionFilter) {
					GalleryFragment.this.distortionFilter.setDeformLevel(90001, offset);
				}
				beautyDataManager.setValue((int) selectedMakeupEffect.getEffectId(), offset);
				applyLevelToRenderer(4, (int) getMakeupEffectId());
			} else {
				EffectItem item = selectedEffects.get(GalleryFragment.this.currentTab);
				if (null != item) {
					levelStore.setValue(String.valueOf(item.getEffectId()), item.getType(), offset);
					applyLevelToRenderer(item.getType(), (int) item.getEffectId());
				}
			}
			filterLevelBar.setTextVisible(View.VISIBLE);
		}

		@Override
		public void onLevelChanged(int value) {
			if (GalleryFragment.this.currentTab == BEAUTY_TAB && selectedMakeupEffect != null && selectedMakeupEffect.deformItem) {
				if (null != GalleryFragment.this.distortionFilter) {
					GalleryFragment.this.distortionFilter.setDeformLevel((int) selectedMakeupEffect.getEffectId(), value);
				}
				beautyDataManager.setValue((int) selectedMakeupEffect.getEffectId(), value);
				applyBeautyLevel((int) selectedMakeupEffect.getEffectId(), value);
			} else if (GalleryFragment.this.currentTab == BEAUTY_TAB && selectedMakeupEffect != null && selectedMakeupEffect.type == 4) { // Distortion
				if (null != GalleryFragment.this.distortionFilter) {
					GalleryFragment.this.distortionFilter.setDeformLevel(90001, value);
				}
				beautyDataManager.setValue((int) selectedMakeupEffect.getEffectId(), value);
				applyLevelToRenderer(4, (int) getMakeupEffectId());
			} else {
				EffectItem item = selectedEffects.get(GalleryFragment.this.currentTab);
				if (null != item) {
					levelStore.setValue(String.valueOf(item.getEffectId()), item.getType(), value);
					applyLevelToRenderer(item.getType(), (int) item.getEffectId());
				}
			}
			filterLevelBar.setTextVisible(View.VISIBLE);
			updateSaveButton();
		}

		@Override
		public void onLevelReset() {

		}

	};

	/**
	 * Controls style strength: the value is stored under the style key chosen by the radio group,
	 * then both style percentages for selectedIndex are pushed. E.g. beauty radio checked,
	 * selectedIndex 12, value 70 stores "Sytle_Makeup12" = 70 and also resends "Sytle_Filter12".
	 */
	private FaceModeLevelAdjustBar.OnLevelChangeListener faceModelLevelListener = new FaceModeLevelAdjustBar.OnLevelChangeListener() {
		@Override
		public void onLevelChanging(int value) {
			levelStore.setValue(getCurrentLevelKey(), 15, value);
			applyLevelToRenderer(15, selectedIndex);
			faceModelLevelBar.setTextVisible(View.VISIBLE);
		}

		@Override
		public void onLevelChanged(int value) {
			levelStore.setValue(getCurrentLevelKey(), 15, value);
			applyLevelToRenderer(15, selectedIndex);
			faceModelLevelBar.setTextVisible(View.VISIBLE);
			updateSaveButton();
		}

		@Override
		public void onLevelReset() {

		}
	};

	/**
	 * Swipes step through the list of the current tab; this depends on a tab callback having set
	 * currentCallbacks first.
	 */
	private GestureBgLayout.GestureListener gestureListener = new GestureListenerAdapter() {
		@Override
		public void onNextGesture() {
			currentCallbacks.next();
		}

		@Override
		public void onPreviousGesture() {
			currentCallbacks.previous();
		}
	};

	/**
	 * Listens for "FilterSwitchEvent" on the global EventBus and shows the name and category in
	 * filterNameView on the main thread; the view may be null, so it is checked first.
	 */
	EventListener filterSwitchListener = new EventListener() {
		@Override
		public boolean onEvent(Event event) {
			final FilterChangeEvent filterEvent = (FilterChangeEvent) event;
			GalleryFragment.this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (null != GalleryFragment.this.filterNameView) {
						GalleryFragment.this.filterNameView.showTextWithSubtitle(filterEvent.filterName, filterEvent.categoryName, filterEvent.showUp);
					}
				}
			});
			return false;
		}
	};

	/**
	 * Built at field initialization with the application context, so every method can use it from
	 * the start.
	 */
	protected EffectEngineController cameraController = new EffectEngineController(AppEnvironment.getInstance()
			.getContext());

	@Override
	protected int getLayoutId() {
		return R.layout.frag_gallery;
	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		bindViews(rootView);

		filterViews.add(filterLevelBar);
		filterViews.add(adjustBarContainer);
		// Save stays disabled until updateSaveButton finds a change.
		saveButton.setEnabled(false);
		levelBarViews.add(filterLevelBar);
		levelBarViews.add(beautyMakeupTip);

		// Requires arguments to be set; if the key is absent, filePath is null.
		filePath = getArguments().getString("file_path");

		beautyViews.add(filterRecycler);
		beautyViews.add(styleRecycler);
		beautyViews.add(beautyRecycler);
		beautyViews.add(makeupRecycler);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBackPressed();
			}
		});

		loadingViews.add(retryView);
		loadingViews.add(effectBar);
		EffectListRegistry.getInstance().load();

		setupFilterList();
		setupStyleList();
		setupBeautyList();
		setupMakeupList();
		filterLevelBar.setOnLevelChangeListener(filterLevelListener);
		faceModelLevelBar.setOnLevelChangeListener(faceModelLevelListener);
		gestureLayout.setGestureLsn(gestureListener);

		filterCallbacks = new FilterCallbackDelegate(filterAdapter);
		styleCallbacks = new FilterCallbackDelegate(styleAdapter);
		makeupCallbacks = new EffectCallbackImpl();

		tabClickListener = new TabClickListener(this);
		presenter = new EffectPresenter(tabClickListener);
		// Tabs are added in the order style, filter, beauty, makeup.
		presenter.addTab(styleTab);
		presenter.addTab(filterTab);
		presenter.addTab(beautyTab);
		presenter.addTab(makeupTab);

		// Switching the radio group recolors the style bar's dot and, once a style is applied,
		// shows the level stored under the other key prefix, e.g. "Sytle_Makeup12" instead of
		// "Sytle_Filter12".
		styleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean isBeauty = R.id.radio_beauty == checkedId;
				int c = ContextCompat.getColor(AppEnvironment.getInstance().getContext(),
						isBeauty ? R.color.app_color : R.color.filter_color);
				faceModelLevelBar.setCircleDotColor(c);
				if (selectedIndex != -1 && faceModelLevelBar != null) {
					String cur_sub_key = getCurrentLevelKey();
					int level = levelStore.get(cur_sub_key, 15);
					faceModelLevelBar.setFaceModelLevel(level);
				}
			}
		});

		EventBus.getInstance().addListener("FilterSwitchEvent", filterSwitchListener);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Touches stay blocked until the subclass reports the save result.
				interceptLayout.setIntercept(true);
				onSaveRequested();
			}
		});
		retryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EffectListRegistry.getInstance().reload();
			}
		});
		statsReporter = new StatsReporterImpl();
		EffectListRegistry.getInstance().setCallback(GalleryFragment.this);
	}

	/**
	 * The content view is cast to InterceptionRelativeLayout, so the layout's root must be that
	 * type.
	 */
	private void bindViews(View rootView) {
		interceptLayout = ((InterceptionRelativeLayout) getContentView());
		decoratePictureView = (GLSurfaceView) rootView.findViewById(R.id.gl_decorate_picture);
		styleTab = ((TextCheckView) rootView.findViewById(R.id.tv_style));
		filterTab = ((TextCheckView) rootView.findViewById(R.id.tv_filter));
		beautyTab = ((TextCheckView) rootView.findViewById(R.id.tv_beauty));
		makeupTab = ((TextCheckView) rootView.findViewById(R.id.tv_makeups));
		backButton = ((ImageView) rootView.findViewById(R.id.iv_back));
		saveButton = ((ImageView) rootView.findViewById(R.id.btn_save));
		filterLevelBar =
				((FaceModeLevelAdjustBar) rootView.findViewById(R.id.gallery_facemodeleveladjustbar));
		adjustBarContainer = rootView.findViewById(R.id.adjust_bar_container);
		filterNameView =
				(FilterTextView) rootView.findViewById(R.id.tv_choose_filter_filter_name);
		faceModelLevelBar =
				((FaceModeLevelAdjustBar) rootView.findViewById(R.id.lv_face_model_adjustor_bar));
		filterRecycler = ((RecyclerView) rootView.findViewById(R.id.recycler_filter));
		styleRecycler = ((RecyclerView) rootView.findViewById(R.id.recycler_style));
		beautyRecycler = ((RecyclerView) rootView.findViewById(R.id.recycler_beauty));
		makeupRecycler = ((RecyclerView) rootView.findViewById(R.id.recycler_makeup));
		styleRadioGroup = ((RadioGroup) rootView.findViewById(R.id.style_radio_group));
		gestureLayout =
				((GestureBgLayout) rootView.findViewById(R.id.gallery_gesturebglayout));
		beautyMakeupTip = ((TextView) rootView.findViewById(R.id.tip_beautymakeups_disable));
		retryView = ((TextView) rootView.findViewById(R.id.tv_net_retry));
		effectBar = rootView.findViewById(R.id.flayout_effect_bar);
	}

	@Override
	protected void onFragmentVisible() {
		super.onFragmentVisible();
		Activity activity = getActivity();
		if (activity != null) {
			BaseActivity.refresh((BaseActivity) activity);
		}
	}

	/*
	click Exit(back) Button
	 */
	private void handleBackPressed() {
		if (hasUnsavedEdits()) {
			CommonDialog dialog = new CommonDialog();
			dialog.setContent(getString(R.string.str_tips_edit_exit));
			dialog.setConfirmText(getString(R.string.str_conform_sure));
			dialog.setCancelText(getString(R.string.str_cancel));
			dialog.setCancelable(false);
			showDialogForResult(EXIT_CONFIRM_REQUEST, dialog);
		} else {
			onFinish();
			statsReporter.reportEvent(StatsEvents.create("return").build());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Bundle bundle, Bundle options) {
		super.onActivityResult(requestCode, resultCode, bundle, options);
		if (EXIT_CONFIRM_REQUEST == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				onFinish();
				statsReporter.reportEvent(StatsEvents.create("return").build());
				statsReporter.reportExitConfirm(true);
			} else {
				statsReporter.reportExitConfirm(false);
			}
		}
	}

	/**
	 * Called after touches are intercepted; the subclass must end with onSaveSucceeded or
	 * onSaveFailed, since only those lift the interception.
	 */
	protected abstract void onSaveRequested();

	protected void onFinish() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * Reports the saved state, passing selectedId only while hasEdited is true and -1 otherwise,
	 * then shows a toast and finishes if an activity is attached. Touch interception is lifted in
	 * every case.
	 */
	protected void onSaveSucceeded() {
		statsReporter.reportEvent(StatsEvents.forSave(selectedEffects, beautyDataManager, levelStore, hasEdited ? selectedId : -1L));
		Activity activity = getActivity();
		if (activity != null) {
			CustomToast.makeText(activity,
					AppEnvironment.getInstance().getContext().getString(R.string.str_save_file_success),
					1).show();
			onFinish();
		}
		interceptLayout.setIntercept(false);
	}

	protected void onSaveFailed() {
		Activity activity = getActivity();
		if (activity != null) {
			CustomToast.makeText(activity,
					AppEnvironment.getInstance().getContext().getString(R.string.str_save_failed),
					1).show();
		}
		interceptLayout.setIntercept(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getInstance().removeListener("FilterSwitchEvent", filterSwitchListener);
		releaseResource();
	}

	protected abstract void releaseResource();

	@Override
	public void onStart() {
		super.onStart();
		if (firstEnter) {
			presenter.init(R.id.tv_style);
		}
		afterStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		makeupController.release();
		beautyStyleController.release();
		styleFilterController.release();
		filterController.release();
	}

	/**
	 * Needs filterAdapter to exist already, because it sets that adapter's item style.
	 */
	private void setupMakeupList() {
		makeupRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		makeupAdapter = createMakeupAdapter();
		makeupAdapter.setPageType(1);
		makeupRecycler.setAdapter(makeupAdapter);
		makeupRecycler.setAnimation(null);
		// With no item animator, list updates redraw without change animations.
		makeupRecycler.setItemAnimator(null);
		makeupAdapter.setHost(this);
		filterAdapter.setItemStyle(1);
		// The controller fills the adapter it is given; init is called right after construction.
		makeupController = new MakeupListController(2, this.makeupAdapter, getActivity());
		makeupController.init();
	}

	private void setupBeautyList() {
		beautyRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

		beautyAdapter = createBeautyAdapter();
		// Beauty groups are not expandable, while the makeup list collapses its groups on
		// selection.
		beautyAdapter.setExpandable(false);
		beautyAdapter.setPageType(1);
		beautyRecycler.setAdapter(beautyAdapter);
		beautyRecycler.setAnimation(null);
		beautyRecycler.setItemAnimator(null);
		beautyStyleController = new BeautyListController(1, this.beautyAdapter, getActivity(), this);
		beautyStyleController.init();
	}

	@Override
	public void onApplyEffect(EffectItem item) {
		applyEffect(item);
	}

	/**
	 * The style list shows an original entry at position 0 and selects it by default; both style
	 * listener methods treat position 0 as no style.
	 */
	private void setupStyleList() {
		styleRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

		styleAdapter = createStyleAdapter();
		styleAdapter.setShowOriginal(true);
		styleAdapter.setPageType(1);
		styleRecycler.setAdapter(styleAdapter);
		styleRecycler.setAnimation(null);
		styleAdapter.setSelectable(true);
		styleAdapter.setDefaultPosition(0);
		styleAdapter.setFilterSession(filterSession);

		styleFilterController = new FilterListController(10, this.styleAdapter);
		styleFilterController.init();
	}

	/**
	 * Shares filterSession with the style list, so a pick in either list switches which one is
	 * marked active.
	 */
	private void setupFilterList() {
		filterRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		filterAdapter = createFilterAdapter();
		filterAdapter.setShowOriginal(true);
		filterAdapter.setPageType(1);
		filterRecycler.setAdapter(filterAdapter);
		filterRecycler.setAnimation(null);
		filterAdapter.setFilterSession(filterSession);
		filterAdapter.setSelectable(true);

		filterController = new FilterListController(3, this.filterAdapter);
		filterController.init();
	}

	private EffectAdapter createMakeupAdapter() {
		return new MakeupAdapter(getContext(), makeupItemListener);
	}

	@NonNull
	private BeautyAdapter createBeautyAdapter() {
		return new BeautyAdapter(getContext(), beautyItemListener);
	}

	private BaseFilterAdapter createFilterAdapter() {
		return new FilterListAdapter(getContext(), filterItemListener, null);
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		AppEnvironment.getInstance().getMakeupStorage().addListener(2, makeupSelectListener);
		AppEnvironment.getInstance().getStyleStorage().addListener(2, styleSelectListener);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppEnvironment.getInstance().getMakeupStorage().removeListener(2, makeupSelectListener);
		AppEnvironment.getInstance().getStyleStorage().removeListener(2, styleSelectListener);
	}

	/**
	 * Types 6 to 9 are the ones applyLevelToRenderer maps to lips, blusher, brow and features.
	 */
	private boolean isMakeupType(EffectItem item) {
		int type = item.type;
		return type == 6 || type == 7 | type == 8 || type == 9;
	}

	private BaseFilterAdapter createStyleAdapter() {
		return new BaseFilterAdapter(getContext(), styleItemListener, FilterStyleItem.buildDefaultStyles());
	}

	@Override
	public void onStyleSelected() {
		if (firstEnter || !hasEdited) {
			firstEnter = false;
			styleAdapter.setSelectedPosition(0);
		} else {
			statsReporter.reportStyleTab();
		}
		currentCallbacks = styleCallbacks;
		showOnly(beautyViews, styleRecycler);
		showOnly(levelBarViews, filterLevelBar);
		showOnly(filterViews, adjustBarContainer);
		currentTab = STYLE_TAB;
		if (styleAdapter.isEmpty() || styleAdapter.getSelectedPosition() == 0 || !hasEdited) {
			adjustBarContainer.setVisibility(View.GONE);
		} else {
			adjustBarContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFilterSelected() {
		currentCallbacks = filterCallbacks;
		showOnly(beautyViews, filterRecycler);
		showOnly(levelBarViews, filterLevelBar);
		showOnly(filterViews, filterLevelBar);
		currentTab = FILTER_TAB;
		if (filterAdapter.isEmpty() || filterAdapter.getSelectedPosition() == 0 || !filterAdapter.isSelectedAdjustable()) {
			filterLevelBar.setVisibility(View.GONE);
		} else {
			filterLevelBar.setVisibility(View.VISIBLE);
		}
		statsReporter.reportFilterTab();
		updateLevelBar(FILTER_TAB);
	}

	/**
	 * When none of the three cases matches, the bar keeps whatever values it showed before.
	 */
	private void updateLevelBar(int type) {
		EffectItem item = selectedEffects.get(type);
		// Priority order: a deform item on the beauty tab, then a type-4 item on the beauty tab, then
		// the effect stored for this tab. currentFilterType is updated only when a stored effect exists.
		if (type == BEAUTY_TAB && selectedMakeupEffect != null && selectedMakeupEffect.deformItem) {
			filterLevelBar.setDefaultLevel(true, beautyDataManager.getDefaultValue((int) selectedMakeupEffect.getEffectId()));
			filterLevelBar.setFaceModelLevel(beautyDataManager.getValue((int) selectedMakeupEffect.getEffectId()));
			filterLevelBar.setIsTwoWayMode(EffectUtils.isTwoWayMode((int) selectedMakeupEffect.getEffectId()));
		} else if (type == BEAUTY_TAB && selectedMakeupEffect != null && selectedMakeupEffect.type == 4) { // Distortion
			filterLevelBar.setDefaultLevel(true, EffectUtils.getDefaultLevel(90001));
			filterLevelBar.setFaceModelLevel(beautyDataManager.getValue((int) selectedMakeupEffect.getEffectId()));
			filterLevelBar.setIsTwoWayMode(EffectUtils.isTwoWayMode((int) selectedMakeupEffect.getEffectId()));
		} else if (item != null) {
			filterLevelBar.setDefaultLevel(true, levelStore.getDefault(String.valueOf(item.getEffectId()), getType(item.getType())));
			filterLevelBar.setFaceModelLevel(levelStore.get(String.valueOf(item.getEffectId()), getType(item.getType())));
			filterLevelBar.setIsTwoWayMode(EffectUtils.isTwoWayMode((int) item.getEffectId()));
		}
		if (item != null) {
			currentFilterType = getFilterTypeName(item.getType());
		}
	}

	@Override
	public void onBeautySelected() {
		currentCallbacks = makeupCallbacks;
		showOnly(beautyViews, beautyRecycler);
		showOnly(levelBarViews, filterLevelBar);
		showOnly(filterViews, filterLevelBar);
		currentTab = BEAUTY_TAB;
		if (selectedMakeupEffect == null) {
			filterLevelBar.setVisibility(View.GONE);
		} else {
			filterLevelBar.setVisibility(View.VISIBLE);
		}
		statsReporter.reportBeautyTab();
		updateLevelBar(BEAUTY_TAB);
	}


	@Override
	public void onMakeupsSelected() {
		currentCallbacks = makeupCallbacks;
		showOnly(beautyViews, makeupRecycler);
		showOnly(filterViews, filterLevelBar);
		if (isAvailable()) {
			showOnly(levelBarViews, beautyMakeupTip);
		}
		currentTab = MAKEUP_TAB;
		statsReporter.reportMakeupTab();
		updateLevelBar(MAKEUP_TAB);

		EffectItem item = selectedEffects.get(MAKEUP_TAB);
		if (item == null || EffectDataFactory.getSelectedIdMap().containsValue((int) item.getEffectId())) {
			filterLevelBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Visibility changes must happen on the main thread, so the task runs at once there and is
	 * posted to mainHandler from any other thread. Views are matched by identity.
	 */
	private void showOnly(final List<View> targets, final View shown) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				for (View child : targets) {
					if (child == shown) {
						child.setVisibility(View.VISIBLE);
					} else {
						child.setVisibility(View.GONE);
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mainHandler.post(task);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keyed by the effect's category index, so the cache keeps one effect per category for
	 * hasUnsavedEdits.
	 */
	public void applyEffect(EffectItem effect) {
		effectCache.put(EffectKeys.categoryIndex(effect.getCategory()), effect);
		cameraController.applyEffect(effect);
	}

	public void applyEffectToRenderer(EffectItem effect) {
		cameraController.applyEffect(effect);
	}

	/**
	 * Assumes every item is as wide as the first child. E.g. items 100 wide, list 1000 wide, first
	 * visible item 2 at left -30: the scrolled distance is 230, so position 7 has its center at
	 * 700 + 50 - 230 = 520 and the list scrolls by 520 - 500 = 20.
	 */
	public void scrollToCenter(RecyclerView recyclerView, int position) {
		if (recyclerView == null) {
			return;
		}
		View mComponentView = recyclerView.getChildAt(0);
		if (mComponentView == null) {
			return;
		}
		int mComponentViewWidth = mComponentView.getWidth();
		int mComponentRecyclerViewWidth = recyclerView.getWidth();
		int scrollToLeftOffset = position * mComponentViewWidth + mComponentViewWidth / 2 - getCenterOffset((LinearLayoutManager) recyclerView.getLayoutManager());
		int currentScrollDistance = mComponentRecyclerViewWidth / 2;
		int offset = scrollToLeftOffset - currentScrollDistance;
		if (offset != 0) {
			recyclerView.smoothScrollBy(offset, 0);
		}

	}

	/**
	 * 已经滑动的Item的长度加最左侧的Item滑动出屏幕的距离
	 */
	public int getCenterOffset(LinearLayoutManager manager) {
		int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
		View firstVisibleComponentView = manager.findViewByPosition(firstVisibleItemPosition);
		int firstVisibleComponentViewWidth = firstVisibleComponentView.getWidth();
		int firstVisibleComponentViewLeftOff = firstVisibleComponentView.getLeft();
		return firstVisibleItemPosition * firstVisibleComponentViewWidth - firstVisibleComponentViewLeftOff;
	}

	/**
	 * 用户是否有编辑行为
	 *
	 * @return {@code true} 说明有编辑行为;否则说明无编辑行为
	 */
	public boolean hasUnsavedEdits() {
		return StatsEvents.hasChanges(effectCache, beautyDataManager, levelStore, hasEdited ? selectedId : -1);
	}

	/**
	 * Does nothing when the makeup list is empty; otherwise it clears the selected id and every
	 * selectable item's flag, then drops the MAKEUP_TAB entry so level changes no longer reach a
	 * makeup effect.
	 */
	private void clearMakeupSelection() {
		if (makeupAdapter.getItemCount() != 0) {

			makeupAdapter.setSelectedId(-1L);
			for (EffectBase child : makeupAdapter.getItems()) {
				if (child instanceof SelectableItem) {
					SelectableItem filter = (SelectableItem) child;
					filter.setSelected(false);
				}
				makeupAdapter.setItems(makeupAdapter.getItems());
			}
			makeupAdapter.notifyDataSetChanged();
			selectedEffects.remove(MAKEUP_TAB);
		}
	}

	@Override
	public void setToggled(boolean toggled) {
		if (toggled) {
			showOnly(loadingViews, effectBar);
		} else {
			showOnly(loadingViews, retryView);
		}
	}

	private void updateSaveButton() {
		saveButton.setEnabled(hasUnsavedEdits());
	}

	/**
	 * Callers compute showUp from whether the new position is at or after the previous one.
	 */
	private void postFilterEvent(String title, String subtitle, boolean showUp) {
		EventBus.getInstance().dispatchEvent(new FilterChangeEvent(subtitle, title, showUp));
	}

	private void setFilterType(int filterType) {
		currentFilterType = getFilterTypeName(filterType);
	}

	/**
	 * Depends on the radio group's current state, so the same selectedIndex yields different keys
	 * for the beauty and filter radios.
	 */
	private String getStyleKeyPrefix() {
		return styleRadioGroup.getCheckedRadioButtonId() == R.id.radio_beauty ?
				"Sytle_Makeup" : "Sytle_Filter";
	}

	@Override
	public boolean isAvailable() {
		return filterSession.isStyleSelected() && styleAdapter.getSelectedPosition() != 0;
	}

	@NonNull
	public String getCurrentLevelKey() {
		String keyPrefix = getStyleKeyPrefix();
		return keyPrefix + selectedIndex;
	}

	private String getFilterLevelKey() {
		String keyPrefix = "Sytle_Filter";
		return keyPrefix + selectedIndex;
	}

	private String getMakeupLevelKey() {
		String keyPrefix = "Sytle_Makeup";
		return keyPrefix + selectedIndex;
	}

	@Override
	public boolean hasDistortion() {
		return false;
	}

	@Override
	public void setDistortionEnabled(boolean enabled) {

	}

	@Override
	public void setDistortionListener(DistortionFilter filter) {
		distortionFilter = filter;
	}


	/**
	 * Hook run after each style change with the new id; empty here, so subclasses may override it.
	 */
	public void onSelectedIdChanged(long selectedId) {
	}

	/**
	 * Scrolls only when the chosen id is the group's first child, posting a scroll to position - 1
	 * after 60 ms on mainHandler. The group must have at least one child.
	 */
	private void scheduleScrollToItem(final int position, final long itemId,
									  SelectableItem item, final RecyclerView recycler) {
		List<EffectItem> data = item.getChildren();
		data.size();
		long firstItemId = data.get(0).effectId;
		if (itemId == firstItemId) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(recycler, position - 1);
				}
			}, 60L);
		}
	}

	/**
	 * Returns the type unchanged; the level lookups pass item types through it.
	 */
	int getType(int itemType) {
		return itemType;
	}


	/**
	 * Returns 0 when the controller has no detail map; when the map exists it must hold key 90001,
	 * because the value is unboxed.
	 */
	private long getMakeupEffectId() {
		return beautyStyleController.getDetailIdMap() != null ?
				beautyStyleController.getDetailIdMap().get(90001L).longValue() : 0L;
	}

	/**
	 * A target at or before the first visible item, or past the last, uses smoothScrollToPosition.
	 * A visible target is scrolled by its left edge so it becomes the leftmost item; e.g. first 3,
	 * last 8, target 5 scrolls by child 2's left.
	 */
	public void smoothScrollTo(RecyclerView list, int position) {
		LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
		int firstItem = layout.findFirstVisibleItemPosition();
		int lastItem = layout.findLastVisibleItemPosition();
		Logger.i(TAG, "firstItem lastItem " + firstItem + "  " + lastItem);
		if (position <= firstItem) {
			list.smoothScrollToPosition(position);
		} else if (position <= lastItem) {
			int o = list.getChildAt(position - firstItem).getLeft();
			list.smoothScrollBy(o, 0);
		} else {
			list.smoothScrollToPosition(position);
		}
	}

	/**
	 * Type -1 is logged and ignored. Type 15 pushes both style levels for the id, type 4 pushes
	 * every deform level, and the other listed types push the level stored under the id string.
	 * E.g. type 6 with id 42 reads "42" and sets "Internal_Lips". Unlisted types do nothing.
	 */
	protected void applyLevelToRenderer(int detailType, int detailId) {
		if (detailType == -1) {
			Logger.e(TAG, "EffectInfo can't obtainDetailId!!");
			return;
		}
		if (detailType == 15) {
			String levelKey = "Sytle_Makeup" + detailId;
			int level = levelStore.get(levelKey, detailType);
			cameraController.setPercentage("Sytle_Makeup", level);
			levelKey = "Sytle_Filter" + detailId;
			level = levelStore.get(levelKey, detailType);
			cameraController.setPercentage("Sytle_Filter", level);
		} else if (detailType == 4) {
			applyDeformLevels(detailId);
		} else {
			String typeKey = null;
			switch (detailType) {
				case 6:
					typeKey = "Internal_Lips";
					break;
				case 7:
					typeKey = "Internal_Blusher";
					break;
				case 8:
					typeKey = "Internal_Brow";
					break;
				case 9:
					typeKey = "Internal_Features";
					break;
				case 5:
					typeKey = "Internal_Filter";
					break;
				case 3:
					typeKey = "Internal_Beauty";
					break;
				case 14:
					typeKey = "Internal_LegDistortion";
					break;
				case 13:
					typeKey = "Internal_Complexion";
					break;
				case 18:
					typeKey = "Internal_WhiteningFilter";
					break;
			}
			if (!StringUtils.isNullOrEmpty(typeKey)) {
				int level = levelStore.get(detailId + "", detailType);
				cameraController.setPercentage(typeKey, level);
			}
		}
	}

	/**
	 * Resends every deform and improve-looks level in one pass; only "Internal_Deform_Face" uses
	 * detailId, and each other key takes the beautyDataManager getter paired with it here.
	 */
	private void applyDeformLevels(long detailId) {
		// 大眼
		cameraController.setPercentage("Internal_Deform_Eye", beautyDataManager.getSmoothness());
		cameraController.setPercentage("Internal_Deform_Face", beautyDataManager.getValue((int) detailId));
		// 下巴
		cameraController.setPercentage("Internal_Deform_Chin", beautyDataManager.getIntensity());
		cameraController.setPercentage("Internal_Deform_Nose", beautyDataManager.getSkinTone());
		// 缩额头
		cameraController.setPercentage("Internal_Deform_Forehead", beautyDataManager.getSharpness());
		cameraController.setPercentage("Internal_Deform_CutFace", beautyDataManager.getWhitening());
		// 小脸
		cameraController.setPercentage("Internal_Deform_SmallFace", beautyDataManager.getRuddiness());
		// 鼻子
		cameraController.setPercentage("Internal_Deform_MovNose", beautyDataManager.getEyeSize());
		cameraController.setPercentage("Internal_Deform_ZoomMouth", beautyDataManager.getFaceSlim());
		cameraController.setPercentage("Internal_Deform_CornerEye", beautyDataManager.getChinSize());
		cameraController.setPercentage("Internal_Deform_MouthCorner", beautyDataManager.getNoseSize());
		cameraController.setPercentage("Internal_Deform_Zoom_Cheekbone", beautyDataManager.getForeheadSize());
		cameraController.setPercentage("Internal_Deform_Zoom_Jawbone", beautyDataManager.getMouthSize());
		// 嘴型
		cameraController.setPercentage("Internal_Deform_MovMouth", beautyDataManager.getEyeBrightness());
		// 亮眼
		cameraController.setPercentage("Internal_ImproveLooks_BrightenEye", beautyDataManager.getEyeLift());
		// 美牙
		cameraController.setPercentage("Internal_ImproveLooks_BrightenTeeth", beautyDataManager.getJawSize());
		// 祛眼袋
		cameraController.setPercentage("Internal_ImproveLooks_RemovePouch", beautyDataManager.getNeckSlim());
		// 祛法令纹
		cameraController.setPercentage("Internal_ImproveLooks_RemoveNasolabialFolds", beautyDataManager.getShoulderSlim());
	}

	/**
	 * Maps deform ids 90001 to 90018 to renderer keys, and any other id is ignored; e.g. 90006 at
	 * 30 sets "Internal_Deform_Chin" to 30.
	 */
	protected void applyBeautyLevel(int sub_type, int value) {
		String sub_key = null;
		switch (sub_type) {
			case 90004:// 大眼
				sub_key = "Internal_Deform_Eye";
				break;
			case 90001:
				sub_key = "Internal_Deform_Face";
				break;
			case 90006:// 下巴
				sub_key = "Internal_Deform_Chin";
				break;
			case 90005:
				sub_key = "Internal_Deform_Nose";
				break;
			case 90007:// 缩额头
				sub_key = "Internal_Deform_Forehead";
				break;
			case 90002:
				sub_key = "Internal_Deform_CutFace";
				break;
			case 90003:// 小脸
				sub_key = "Internal_Deform_SmallFace";
				break;
			case 90008:// 鼻子
				sub_key = "Internal_Deform_MovNose";
				break;
			case 90009:
				sub_key = "Internal_Deform_ZoomMouth";
				break;
			case 90011:
				sub_key = "Internal_Deform_CornerEye";
				break;
			case 90010:
				sub_key = "Internal_Deform_MouthCorner";
				break;
			case 90012:
				sub_key = "Internal_Deform_Zoom_Cheekbone";
				break;
			case 90013:
				sub_key = "Internal_Deform_Zoom_Jawbone";
				break;
			case 90014:// 嘴型
				sub_key = "Internal_Deform_MovMouth";
				break;
			case 90015:// 亮眼
				sub_key = "Internal_ImproveLooks_BrightenEye";
				break;
			case 90016:// 美牙
				sub_key = "Internal_ImproveLooks_BrightenTeeth";
				break;
			case 90017:// 祛眼袋
				sub_key = "Internal_ImproveLooks_RemovePouch";
				break;
			case 90018:// 祛法令纹
				sub_key = "Internal_ImproveLooks_RemoveNasolabialFolds";
				break;
			default:
				break;
		}
		if (!TextUtils.isEmpty(sub_key)) {
			cameraController.setPercentage(sub_key, value);
		}
	}

	/**
	 * Returns "Internal_Filter" for every type.
	 */
	private String getFilterTypeName(int type) {
		return "Internal_Filter";
	}

	/**
	 * 把手势回调转交给对应的滤镜列表
	 */
	private static class FilterCallbackDelegate implements EffectCallbackListener {

		/**
		 * The filter or style adapter passed in as a FilterPanel, which receives the swipe steps.
		 */
		private FilterPanel filterPanel;

		public FilterCallbackDelegate(FilterPanel filterPanel) {
			this.filterPanel = filterPanel;
		}

		@Override
		public void next() {
			filterPanel.next();
		}

		@Override
		public void previous() {
			filterPanel.previous();
		}
	}

}
