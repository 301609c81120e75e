/*
 * Owns the app's shared OkHttp client and runs HTTP scenes on it, tracking which scenes are
 * running for each listener. The public calls only post messages; SceneHandler handles them on one
 * background thread, which records and starts scenes, cancels a listener's scenes, and drops
 * finished ones. Every change to runningScenes made here happens on that thread. Scenes report
 * back through sceneDispatcher, which posts the removal onto the same thread.
 */
package com.lemon.faceu.common.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SceneDispatchQueue {

	static final String TAG = "HttpSceneQueue";

	static final int MSG_START = 1;
	static final int MSG_CANCEL_CALLBACK = 2;
	static final int MSG_CANCEL_ALL = 3;
	static final int MSG_FINISH = 4;

	okhttp3.OkHttpClient httpClient;
	Scheduler scheduler;
	/**
	 * Running scenes per listener. A key stays present only while its set is non-empty: finishing
	 * removes empty sets, and cancelling removes the whole entry.
	 */
	Map<HttpScene.HttpSceneListener, Set<HttpScene>> runningScenes;
	Handler handler;

	public SceneDispatchQueue() {
		// No core threads, no upper bound, and a SynchronousQueue with a 60 second keep-alive, so
		// each call gets an idle or new thread and idle threads exit after a minute. The same
		// executor backs the OkHttp dispatcher and the RxJava scheduler, so both share one pool.
		ThreadPoolExecutor executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(), okhttp3.internal.Util.threadFactory("OkHttp Dispatcher", false));

		httpClient = new okhttp3.OkHttpClient.Builder()
				.dispatcher(new okhttp3.Dispatcher(executorService))
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(40, TimeUnit.SECONDS)
				.writeTimeout(40, TimeUnit.SECONDS)
				.retryOnConnectionFailure(true)
				.addInterceptor(new LoggingInterceptor())
				.build();

		// Publishes the client so that other code uses this same instance and its settings.
		HttpClientHolder.setHttpClient(httpClient);

		scheduler = Schedulers.from(executorService);

		runningScenes = new HashMap<HttpScene.HttpSceneListener, Set<HttpScene>>();

		HandlerThread thread = new HandlerThread("scenequeuethread");
		thread.start();

		this.handler = new SceneHandler(thread.getLooper(), this);
	}

	public okhttp3.OkHttpClient getHttpClient() {
		return this.httpClient;
	}

	public Scheduler getScheduler() {
		return this.scheduler;
	}

	public void execute(HttpScene scene, HttpScene.HttpSceneListener callback) {
		SceneRequest request = new SceneRequest();
		request.scene = scene;
		request.callback = callback;

		handler.sendMessage(handler.obtainMessage(MSG_START, request));
	}

	public void cancel(HttpScene.HttpSceneListener callback) {
		handler.sendMessage(handler.obtainMessage(MSG_CANCEL_CALLBACK, callback));
	}

	public void cancelAll() {
		handler.sendMessage(handler.obtainMessage(MSG_CANCEL_ALL));
	}

	void runScene(SceneRequest request) {
		Set<HttpScene> scenes = runningScenes.get(request.callback);
		if (scenes == null) {
			scenes = new HashSet<HttpScene>();
			runningScenes.put(request.callback, scenes);
		}

		// A scene may be recorded only once per listener; a repeat is ignored.
		if (scenes.contains(request.scene)) {
			return;
		}

		scenes.add(request.scene);

		// The listener is set before execute so the scene has someone to report to.
		// sceneDispatcher is handed over so a dispatch call comes back here as MSG_FINISH.
		request.scene.setListener(request.callback);
		request.scene.execute(httpClient, this.sceneDispatcher);
	}

	void cancelAllRequests() {
		// Cancels every call on the shared client's dispatcher, including calls made by other
		// users of the client.
		httpClient.dispatcher().cancelAll();
	}

	void cancelScenesOf(HttpScene.HttpSceneListener callback) {
		Set<HttpScene> scenes = runningScenes.get(callback);
		if (scenes == null) return;

		for (HttpScene s : scenes) {
			s.cancel();
		}

		runningScenes.remove(callback);
	}

	void removeRunningScene(SceneRequest request) {
		Set<HttpScene> scenes = runningScenes.get(request.callback);
		if (scenes == null) return;

		scenes.remove(request.scene);
		if (scenes.size() == 0) {
			runningScenes.remove(request.callback);
		}
	}

	public interface SceneDispatcher {
		void dispatch(HttpScene scene, HttpScene.HttpSceneListener callback);
	}

	SceneDispatcher sceneDispatcher = new SceneDispatcher() {
		@Override
		public void dispatch(final HttpScene scene, final HttpScene.HttpSceneListener callback) {
			SceneRequest request = new SceneRequest();
			request.scene = scene;
			request.callback = callback;

			handler.sendMessage(handler.obtainMessage(MSG_FINISH, request));
		}
	};

	static class SceneRequest {
		HttpScene scene;
		HttpScene.HttpSceneListener callback;
	}

	static class SceneHandler extends Handler {
		/**
		 * Held weakly so that queued messages do not keep the queue alive; once the queue has been
		 * collected, messages are ignored.
		 */
		WeakReference<SceneDispatchQueue> queueRef;

		public SceneHandler(Looper looper, SceneDispatchQueue queue) {
			super(looper);
			queueRef = new WeakReference<SceneDispatchQueue>(queue);
		}

		@Override
		public void handleMessage(Message msg) {
			SceneDispatchQueue queue = queueRef.get();
			if (queue == null) {
				return;
			}

			switch (msg.what) {
				case MSG_START: {
					queue.runScene((SceneRequest) msg.obj);
					break;
				}
				case MSG_CANCEL_CALLBACK: {
					queue.cancelScenesOf((HttpScene.HttpSceneListener) msg.obj);
					break;
				}
				case MSG_CANCEL_ALL: {
					queue.cancelAllRequests();
					break;
				}
				case MSG_FINISH: {
					queue.removeRunningScene((SceneRequest) msg.obj);
					break;
				}
			}
		}
	}
}
