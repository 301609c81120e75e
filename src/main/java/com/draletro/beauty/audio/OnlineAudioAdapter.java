/*
 * Shows a paged list of online audio items followed by one footer row, and handles downloading and
 * choosing items from that list. Pages come from HttpSceneGetAudioListInfoV2, which reports back
 * through loadCallback; items whose names already appear in localAudioMap are dropped, and each
 * remaining item's download state is kept in downloadStates, keyed by audio id. Network and
 * download callbacks post to mainHandler, so adapter fields change and rows refresh on the main
 * thread. loadData must run first to fetch page 0, and loadMore then requests later pages using
 * pageIndex and footerState. Tapping a row sets playingAudioId and playState, downloads the file
 * if it is not yet local, and calls AudioAdapterListener.onPlayStart once the file is stored.
 */
package com.draletro.beauty.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.http.HttpClientHolder;
import com.lemon.faceu.common.http.HttpSceneGetAudioListInfoV2;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.common.storage.AudioItem;
import com.draletro.beauty.R;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineAudioAdapter extends RecyclerView.Adapter {
	
	static final String TAG = "OnlineAudioAdapter";

	/**
	 * The footer is always the last position: getItemViewType picks it by position, not from any
	 * data.
	 */
	static final int VIEW_TYPE_ITEM = 0;
	static final int VIEW_TYPE_FOOT = 1;
	
	/**
	 * These are the values stored in downloadStates. An id with no entry in the map is ignored by
	 * the click handlers, markDownloaded and resetDownloadState.
	 */
	static final int STATE_NOT_DOWNLOADED = 0;
	static final int STATE_DOWNLOADING = 1;
	static final int STATE_DOWNLOADED = 2;
	static final int STATE_DOWNLOAD_FAILED = 3;
	
	/**
	 * A play state applies only to the row whose id equals playingAudioId. PLAYING is used while
	 * the file is still downloading and shows the tryLoading spinner; PAUSED is used once the file
	 * is local and shows the pause button.
	 */
	static final int PLAY_STATE_IDLE = 0;
	static final int PLAY_STATE_PAUSED = 1;
	static final int PLAY_STATE_PLAYING = 2;
	
	Context mContext;
	
	DownloadCallback downloadListener;
	AudioAdapterListener listener;
	HashMap<Integer, Integer> downloadStates;
	/**
	 * Keyed by audio name. Online items whose name is a key here are removed from every loaded
	 * page.
	 */
	HashMap<String, AudioItem> localAudioMap;
	List<AudioItem> audioList;
	
	int categoryId;
	String typeName;
	int typeId;
	String urlPrefix;
	/**
	 * Stays 0 until the first page arrives, so not even the footer is shown before then;
	 * afterwards it equals audioList.size() plus one for the footer.
	 */
	int itemCount = 0;
	
	/**
	 * HTTP and download callbacks may arrive on other threads, so field writes and notify calls
	 * are posted here to run on the main thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	
	// footer state: 0 loading, 1 no more, 2 network error, 3 pull to load
	int footerState;
	/**
	 * Set by updateDownloadStates and used to show or hide the footer content.
	 */
	boolean canLoadMore = false;
	/**
	 * Index of the next page to request. It advances only when a page comes back non-empty.
	 */
	int pageIndex;
	
	int textHintColor;
	int colorAccent;
	int colorText;
	int colorWhite;
	
	/**
	 * -1 means no row is marked as the playing one.
	 */
	int playingAudioId = -1;
	int playState = PLAY_STATE_IDLE;
	String playingUrl = "";
	/**
	 * Checked only by loadData; loadCallback clears it for every result, including a failure.
	 */
	boolean isLoading = false;
	
	public static final int CLICK_ACTION_NONE = 0;
	public static final int CLICK_ACTION_PLAY = 1;
	public static final int CLICK_ACTION_PAUSE = 2;
	public static final int CLICK_ACTION_DOWNLOAD = 3;
	
	public OnlineAudioAdapter(Context context, DownloadCallback downloadCallback, int categoryId,
			AudioType audioType, HashMap<String, AudioItem> localAudioMap) {
		mContext = context;
		downloadStates = new HashMap<Integer, Integer>();
		this.downloadListener = downloadCallback;
		textHintColor = mContext.getResources().getColor(R.color.app_text_hint);
		colorWhite = mContext.getResources().getColor(R.color.white);
		audioList = new ArrayList<AudioItem>();
		this.categoryId = categoryId;
		this.localAudioMap = localAudioMap;
		typeId = audioType.getId();
		urlPrefix = audioType.getPrefix();
		typeName = audioType.getName();
		
		pageIndex = 0;
		
		colorAccent = mContext.getResources().getColor(R.color.app_color);
		colorText = mContext.getResources().getColor(R.color.app_text);
	}
	
	public void setListener(AudioAdapterListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Clearing playingAudioId means no row matches it, so every row falls back to the play button
	 * whatever state is passed in; all rows are then rebound.
	 */
	public void setPlayState(int state) {
		playingAudioId = -1;
		playState = state;
		notifyDataSetChanged();
	}
	
	public int getPlayState() {
		return playState;
	}
	
	public int getPlayingAudioId() {
		return playingAudioId;
	}
	
	/**
	 * Only fetches when the list is empty, and always page 0. Once rows exist this does nothing,
	 * and later pages come only through loadMore.
	 */
	public void loadData() {
		if (isLoading) {
			return;
		}
		if (audioList.size() == 0) {
			pageIndex = 0;
			isLoading = true;
			new HttpSceneGetAudioListInfoV2(urlPrefix, typeName, typeId, pageIndex,
					loadCallback).start();
		}
	}
	
	/**
	 * Ids that updateDownloadStates never registered are ignored. The map write and the refresh
	 * are posted to the main thread.
	 */
	public void markDownloaded(final int audioId) {
		if (downloadStates.get(audioId) == null) {
			return;
		}
		
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				downloadStates.put(audioId, STATE_DOWNLOADED);
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * A null result means the request failed. With rows already shown, the footer switches to the
	 * network error state so loadMore can retry; with no rows, the listener gets onLoadFailed and
	 * nothing is displayed.
	 */
	HttpSceneGetAudioListInfoV2.AudioListV2Callback loadCallback = new HttpSceneGetAudioListInfoV2.AudioListV2Callback() {
		
		@Override
		public void onAudioList(final List<AudioItem> loaded) {
			
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					isLoading = false;
					
					if (loaded == null) {
						if (audioList.size() > 0) {
							footerState = 2;
						} else {
							if (listener != null) {
								listener.onLoadFailed(categoryId);
							}
						}
						notifyDataSetChanged();
						return;
					}
					
					if (listener != null) {
						listener.onLoadSuccess(categoryId);
					}
					
					// Emptiness is checked before local items are filtered out. A page whose items
					// are all already local still advances pageIndex and keeps the footer in the
					// pull-to-load state.
					if (loaded.size() == 0) {
						// entire loading completed
						footerState = 1;
					} else {
						pageIndex ++;
						footerState = 3;
					}
					
					// Matches are collected first and removed afterwards, because removing from
					// loaded inside its own for-each loop would throw
					// ConcurrentModificationException.
					List<AudioItem> willRemoved = new ArrayList<AudioItem>();
					for (AudioItem audioItem : loaded) {
						if (localAudioMap.get(audioItem.getAudioName()) != null) {
							willRemoved.add(audioItem);
						}
					}
					for (AudioItem audioItem : willRemoved) {
						loaded.remove(audioItem);
					}
					
					for (int i = 0; i < loaded.size(); ++i) {
						audioList.add(loaded.get(i));
					}
					itemCount = audioList.size() + 1;
					updateDownloadStates();
					notifyDataSetChanged();
				}
			});
		}
	};
	
	/**
	 * Queries storage for every listed item by id. A stored item becomes DOWNLOADED and its local
	 * path is copied over. An unstored item with no entry becomes NOT_DOWNLOADED. An unstored item
	 * that already has an entry, such as DOWNLOADING or FAILED, keeps it.
	 */
	void updateDownloadStates() {
		for (int i = 0; i < audioList.size(); ++i) {
			AudioItem audioItem = audioList.get(i);
			
			AudioItem localItem = AppEnvironment.getInstance().getAudioStorage().queryAudio(audioItem.getId());
			if (localItem == null) {
				if (downloadStates.get(audioItem.getId()) == null) {
					downloadStates.put(audioItem.getId(), STATE_NOT_DOWNLOADED);
				}
			} else {
				downloadStates.put(audioItem.getId(), STATE_DOWNLOADED);
				audioItem.setLocalPath(localItem.getLocalPath());
			}
		}
		
		// Example: a first page that leaves 10 items after filtering sets this to false, so the
		// footer is hidden. It becomes true once 14 or more items have accumulated.
		if (audioList.size() < 14) {
			canLoadMore = false;
		} else {
			canLoadMore = true;
		}
	}
	
	/**
	 * Reverts to NOT_DOWNLOADED only if storage no longer holds the item. An item still stored
	 * keeps its current state.
	 */
	public void resetDownloadState(int audioId) {
		if (downloadStates.get(audioId) == null) {
			return;
		}
		
		AudioItem localItem = AppEnvironment.getInstance().getAudioStorage().queryAudio(audioId);
		if (localItem == null) {
			downloadStates.put(audioId, STATE_NOT_DOWNLOADED);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Views are inflated without a parent, so the 45dp row layout params are set explicitly. Any
	 * other view type returns null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		if (viewType == VIEW_TYPE_ITEM) {
			View view = View.inflate(mContext, R.layout.online_audio_item, null);
			view.setLayoutParams(new RecyclerView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45)));
			return new ItemViewHolder(view);
		} else if (viewType == VIEW_TYPE_FOOT) {
			View view = View.inflate(mContext, R.layout.online_audio_footview_item, null);
			view.setLayoutParams(new RecyclerView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45)));
			return new FootViewHolder(view);
		} else {
			return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == VIEW_TYPE_ITEM) {
			ItemViewHolder itemHolder = (ItemViewHolder) holder;
			// Positions map straight into audioList, since the footer is only ever at the last
			// position.
			final AudioItem audio = audioList.get(position);
			
			// Only the matching row shows playState. Example: with playState PLAYING and
			// playingAudioId 7, row 7 shows the spinner and ignores taps, while every other row
			// shows the play button.
			if (playingAudioId == audio.getId()) {
				switch (playState) {
				case PLAY_STATE_IDLE:
					itemHolder.showPlayButton();
					itemHolder.contentView.setOnClickListener(new PlayClickListener(
							itemHolder.downloadProgress, itemHolder.statusView,
							position, audio));
					break;
				// Tapping a paused row goes to SelectClickListener, which resets the play state to
				// idle.
				case PLAY_STATE_PAUSED:
					itemHolder.showPauseButton();
					itemHolder.contentView.setOnClickListener(new SelectClickListener(audio, position));
					break;
				case PLAY_STATE_PLAYING:
					itemHolder.showTryLoading();
					itemHolder.contentView.setOnClickListener(null);
					break;

				default:
					break;
				}
			} else {
				itemHolder.showPlayButton();
				itemHolder.contentView.setOnClickListener(new PlayClickListener(
						itemHolder.downloadProgress, itemHolder.statusView, position, audio));
			}
			
			itemHolder.nameView.setText(audio.getAudioName());
			// Tags the progress bar with the bound audio id so that DownloadProgressListener can
			// detect when the holder has been recycled for another item.
			itemHolder.downloadProgress.setTag(R.id.audio_pb_key, audio.getId());
			
			// The last item's divider spans the full width; the others are inset by 10dp.
			if (position == audioList.size() - 1) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) itemHolder.bottomDivider.getLayoutParams();
				lp.leftMargin = DisplayUtils.dpToPx(0);
				itemHolder.bottomDivider.setLayoutParams(lp);
			} else {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) itemHolder.bottomDivider.getLayoutParams();
				lp.leftMargin = DisplayUtils.dpToPx(10);
				itemHolder.bottomDivider.setLayoutParams(lp);
			}
			
			// clickView handles downloads only, while contentView handles play and select.
			itemHolder.clickView.setOnClickListener(new DownloadClickListener(
					itemHolder.downloadProgress, itemHolder.statusView, position, audio));
			
			// If the id has no state entry, the status views keep whatever a recycled holder last
			// showed.
			if (downloadStates.get(audio.getId()) != null) {
				switch (downloadStates.get(audio.getId())) {
				case STATE_NOT_DOWNLOADED:
					itemHolder.showDownloadButton();
					break;
				case STATE_DOWNLOADING:
					itemHolder.showDownloading();
					break;
				case STATE_DOWNLOADED:
					itemHolder.showDownloaded();
					break;
				case STATE_DOWNLOAD_FAILED:
					itemHolder.showDownloadFailed();
					break;

				default:
					break;
				}
			}
		} else {
			switch (footerState) {
			case 0:
				((FootViewHolder) holder).showLoading();
				break;
			case 2:
				((FootViewHolder) holder).showNetworkError();
				break;
			case 3:
				((FootViewHolder) holder).showPullToLoad();
				break;
			case 1:
				((FootViewHolder) holder).showNoMore();
				break;

			default:
				break;
			}
			((FootViewHolder) holder).contentView.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}
	
	/**
	 * Ignored while a page is loading (0) or after the end (1). From the error (2) or pull (3)
	 * states it shows loading, refreshes only the footer row and requests pageIndex; the result
	 * returns through loadCallback.
	 */
	public void loadMore() {
		if ((footerState == 1)
				|| footerState == 0) {
			return;
		}
		
		if ((footerState == 2)
				|| (footerState == 3)) {
			footerState = 0;
			notifyItemChanged(itemCount - 1);
			new HttpSceneGetAudioListInfoV2(urlPrefix, typeName, typeId, pageIndex,
					loadCallback).start();
		}
	}
	
	class ItemViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout contentView;
		RelativeLayout clickView;
		ImageView failedIcon;
		TextView nameView;
		TextView statusView;
		ProgressBar downloadProgress;
		ImageView bottomDivider;
		Button playButton;
		Button pauseButton;
		ProgressBar tryLoading;
		
		public ItemViewHolder(View view) {
			super(view);
			contentView = (RelativeLayout) view.findViewById(R.id.rl_online_audio_item);
			clickView = (RelativeLayout) view.findViewById(R.id.rl_online_audio_item_click_content);
			failedIcon = (ImageView) view.findViewById(R.id.iv_online_audio_item_download_failed);
			nameView = (TextView) view.findViewById(R.id.tv_online_audio_item_name);
			statusView = (TextView) view.findViewById(R.id.tv_online_audio_item_download_status);
			downloadProgress = (ProgressBar) view.findViewById(R.id.pb_online_audio_item_loading);
			bottomDivider = (ImageView) view.findViewById(R.id.iv_online_audio_item_bottom_divider);
			playButton = (Button) view.findViewById(R.id.btn_online_audio_item_play);
			pauseButton = (Button) view.findViewById(R.id.btn_online_audio_item_pause);
			tryLoading = (ProgressBar) view.findViewById(R.id.pb_online_audio_item_try_loading);
		}
		
		void showDownloadButton() {
			statusView.setText("下载");
			statusView.setTextColor(colorWhite);
			statusView.setVisibility(View.VISIBLE);
			// Filling the bar to 100 gives the label a full background.
			downloadProgress.setProgress(100);
			downloadProgress.setVisibility(View.VISIBLE);
			failedIcon.setVisibility(View.GONE);
		}
		
		/**
		 * Leaves the text unchanged; the percentage is written by downloadAudio and onProgress.
		 */
		void showDownloading() {
			statusView.setTextColor(colorWhite);
			statusView.setVisibility(View.VISIBLE);
			downloadProgress.setVisibility(View.VISIBLE);
			failedIcon.setVisibility(View.GONE);
		}
		
		void showDownloaded() {
			statusView.setText("已下载");
			statusView.setTextColor(textHintColor);
			statusView.setVisibility(View.VISIBLE);
			downloadProgress.setVisibility(View.GONE);
			failedIcon.setVisibility(View.GONE);
		}
		
		void showDownloadFailed() {
			statusView.setVisibility(View.GONE);
			downloadProgress.setVisibility(View.GONE);
			failedIcon.setVisibility(View.VISIBLE);
		}
		
		void showPlayButton() {
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			tryLoading.setVisibility(View.GONE);
			nameView.setTextColor(colorText);
		}
		
		void showPauseButton() {
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
			tryLoading.setVisibility(View.GONE);
			nameView.setTextColor(colorAccent);
		}
		
		void showTryLoading() {
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			tryLoading.setVisibility(View.VISIBLE);
			nameView.setTextColor(colorAccent);
		}
	}
	
	class FootViewHolder extends RecyclerView.ViewHolder {
		
		RelativeLayout contentView;
		RelativeLayout loadingView;
		TextView statusView;
		
		public FootViewHolder(View view) {
			super(view);
			contentView = (RelativeLayout) view.findViewById(R.id.rl_online_audio_footview_item_content);
			loadingView = (RelativeLayout) view.findViewById(R.id.rl_online_audio_footview_item_loading);
			statusView = (TextView) view.findViewById(R.id.tv_online_audio_footview_item_status);
		}
		
		void showLoading() {
			loadingView.setVisibility(View.VISIBLE);
			statusView.setVisibility(View.GONE);
		}
		
		void showNoMore() {
			loadingView.setVisibility(View.GONE);
			statusView.setVisibility(View.VISIBLE);
			statusView.setText("亲，没有更多咯！");
		}
		
		void showNetworkError() {
			loadingView.setVisibility(View.GONE);
			statusView.setVisibility(View.VISIBLE);
			statusView.setText("网络异常，请重试！");
		}
		
		void showPullToLoad() {
			loadingView.setVisibility(View.GONE);
			statusView.setVisibility(View.VISIBLE);
			statusView.setText("上拉加载更多");
		}
	}
	
	/**
	 * Starts a download only from NOT_DOWNLOADED or DOWNLOAD_FAILED. Taps during a download or
	 * after it are ignored.
	 */
	class DownloadClickListener implements View.OnClickListener {
		
		int position;
		AudioItem audio;
		ProgressBar progressBar;
		TextView percentView;
		
		DownloadClickListener(ProgressBar progressBar, TextView percentView,
				int position, AudioItem audio) {
			this.position = position;
			this.audio = audio;
			this.progressBar = progressBar;
			this.percentView = percentView;
		}

		@Override
		public void onClick(View v) {
			if (downloadStates.get(audio.getId()) == null) {
				return;
			}
			switch (downloadStates.get(audio.getId())) {
			case STATE_NOT_DOWNLOADED:
				downloadAudio(position, audio, progressBar, percentView);
				break;
			case STATE_DOWNLOAD_FAILED:
				downloadAudio(position, audio, progressBar, percentView);
				break;
			}
		}
		
	}
	
	/**
	 * The target is AUDIO_DIR plus the file name taken from the item's URL path. Any file already
	 * there is deleted so the download starts fresh. The state is set to DOWNLOADING before the
	 * row refresh so the rebind shows the progress view at 0%. Callers here ignore the returned
	 * path.
	 */
	String downloadAudio(int position, final AudioItem audio, final ProgressBar progressBar,
			final TextView percentView) {
		final String path = AppConstants.AUDIO_DIR + "/" + DisplayUtils.getFileNameFromUrl(audio.getUrlPath());
		if (FileUtils.exists(path)) {
			FileUtils.deleteFile(path);
		}
		downloadStates.put(audio.getId(), STATE_DOWNLOADING);
		
		progressBar.setProgress(0);
		percentView.setTextColor(colorWhite);
		percentView.setText("0%");
		notifyItemChanged(position);
		// The remote address is urlPrefix followed by the item's URL path.
		HttpClientHolder.getInstance().download(urlPrefix + audio.getUrlPath(), path,
				new DownloadProgressListener(progressBar, percentView, position, audio));
		
		reportEvent(audio.getTypeName(), audio.getAudioName(), "download_song_bgm_page");
		return path;
	}
	
	/**
	 * Holds the views of the row that started the download. Because holders are recycled,
	 * onProgress checks the bar's tag before writing to them.
	 */
	class DownloadProgressListener implements com.lemon.faceu.common.download.DownloadCallback {
		ProgressBar progressBar;
		TextView percentView;
		int position;
		AudioItem audio;
		
		DownloadProgressListener(ProgressBar progressBar, TextView percentView,
				int position, AudioItem audio) {
			this.progressBar = progressBar;
			this.percentView = percentView;
			this.position = position;
			this.audio = audio;
		}
		
		@Override
		public void onSuccess(String url, String filePath) {
			final String localPath = AppConstants.AUDIO_DIR + "/" + DisplayUtils.getFileNameFromUrl(audio.getUrlPath());
			audio.setStatus(0);
			audio.setLocalPath(localPath);
			AppEnvironment.getInstance().getAudioStorage().saveAudio(audio);
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					downloadStates.put(audio.getId(), STATE_DOWNLOADED);
					if (downloadListener != null) {
						downloadListener.onDownloadSuccess(position, audio.getId(), categoryId);
					}
					if (audio.getId() == playingAudioId) {
						playState = PLAY_STATE_PAUSED;
						if (listener != null) {
							listener.onPlayStart(categoryId, audio.getId(), localPath);
						}
					}
					notifyItemChanged(position);
				}
			});
		}

		@Override
		public void onProgress(final float progress) {
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// The tag holds the id last bound to this bar. If the holder now shows another
					// item, the ids differ and the update is skipped. Example: progress 0.42
					// becomes 42 and is shown as "42%".
					if (progressBar.getTag(R.id.audio_pb_key) == null) {
						return;
					}
					int intProgress = (int) (progress * 100);
					if (audio.getId() == (Integer) progressBar.getTag(R.id.audio_pb_key)) {
						progressBar.setProgress(intProgress);
						percentView.setTextColor(colorWhite);
						percentView.setText(intProgress + "%");
					}
				}
			});
		}

		@Override
		public void onFailed(String url) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					if (audio.getId() == playingAudioId) {
						// 当前播放的bgm下载失败，播放按钮就得重置
						playState = PLAY_STATE_IDLE;
						if (listener != null) {
							listener.onPlayFinished(categoryId, audio.getId());
						}
						playingAudioId = -1;
					}
					
					downloadStates.put(audio.getId(), STATE_DOWNLOAD_FAILED);
					notifyItemChanged(position);
				}
			});
		}
		
	}
	
	/**
	 * Used only on the paused row. A tap sets playState to idle and rebinds the row, so it shows
	 * the play button again.
	 */
	class SelectClickListener implements View.OnClickListener {
		
		AudioItem audio;
		int position;
		
		public SelectClickListener(AudioItem audio, int position) {
			this.audio = audio;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			playState = PLAY_STATE_IDLE;
			notifyItemChanged(position);
			
			if (listener != null) {
				listener.onItemClick();
			}
		}
		
	}
	
	class PlayClickListener implements View.OnClickListener {
		
		ProgressBar progressBar;
		TextView percentView;
		int position;
		AudioItem audio;
		
		public PlayClickListener(ProgressBar progressBar, TextView percentView,
				int position, AudioItem audio) {
			this.progressBar = progressBar;
			this.percentView = percentView;
			this.position = position;
			this.audio = audio;
		}
		
		/**
		 * onItemClick fires even for ids without a state entry. playingAudioId is set before the
		 * state switch so that notifyDataSetChanged draws this row as the active one. A downloaded
		 * item goes straight to PAUSED and onPlayStart gets its stored local path; any other state
		 * becomes PLAYING and waits for DownloadProgressListener.onSuccess.
		 */
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onItemClick();
			}
			
			if (downloadStates.get(audio.getId()) == null) {
				return;
			}
			
			if (listener != null) {
				listener.onSongSelected(categoryId, audio.getId(), audio.getAudioName(), audio.getTypeName());
				reportEvent(audio.getTypeName(), audio.getAudioName(), "play_song_bgm_page");
			}
			
			String localPath = audio.getLocalPath();
			playingAudioId = audio.getId();
			playingUrl = urlPrefix + audio.getUrlPath();
			
			switch (downloadStates.get(audio.getId())) {
			case STATE_NOT_DOWNLOADED:
				// play after download
				playState = PLAY_STATE_PLAYING;
				downloadAudio(position, audio, progressBar, percentView);
				break;
			case STATE_DOWNLOADING:
				// play after download
				playState = PLAY_STATE_PLAYING;
				break;
			case STATE_DOWNLOADED:
				playState = PLAY_STATE_PAUSED;
				break;
			case STATE_DOWNLOAD_FAILED:
				// play after download
				playState = PLAY_STATE_PLAYING;
				downloadAudio(position, audio, progressBar, percentView);
				break;
			}
			notifyDataSetChanged();
			
			if ((listener != null) && (playState == PLAY_STATE_PAUSED)) {
				listener.onPlayStart(categoryId, audio.getId(), localPath);
			}
		}
		
	}
	
	/**
	 * Called on the main thread after a file has downloaded and been saved.
	 */
	interface DownloadCallback {
		void onDownloadSuccess(int position, int audioId, int categoryId);
	}
	
	/**
	 * Every call from this adapter runs on the main thread, either from a click handler or through
	 * mainHandler.
	 */
	interface AudioAdapterListener {
		void onLoadSuccess(int categoryId);
		void onLoadFailed(int categoryId);
		void onItemClick();
		void onPlayStart(int categoryId, int audioId, String audioPath);
		void onSongSelected(int categoryId, int audioId, String audioName, String typeName);
		void onPlayFinished(int categoryId, int audioId);
	}
	
	/**
	 * Sends the event with the song name under "song" and the type name under "tag", through a
	 * single report channel.
	 */
	void reportEvent(String tagName, String songName, String event) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("song", songName);
        hashMap.put("tag", tagName);
        DataReporter.report(
                event,
                hashMap,
                new ReportChannel[]{ReportChannel.TOUTIAO});
    }

	@Override
	public int getItemViewType(int position) {
		if (position == getItemCount() - 1) {
			return VIEW_TYPE_FOOT;
		} else {
			return VIEW_TYPE_ITEM;
		}
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so an item's id changes if the rows before it shift.
		return position;
	}
	
}
