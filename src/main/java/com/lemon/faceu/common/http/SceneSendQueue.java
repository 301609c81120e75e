/*
 * Runs HTTP scenes strictly one at a time, in the order they were added, on top of the app's scene
 * queue. Public calls only post messages to a background handler thread, and that thread updates
 * pending, sceneMap and running. Each result goes through this object, which forwards it to the
 * caller's listener and then posts MSG_FINISH so the next scene starts. For example, after adding
 * A and then B, A runs while B waits, and B starts only once A's finish message is handled.
 */
package com.lemon.faceu.common.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SceneSendQueue implements HttpScene.HttpSceneListener {

	static final String TAG = "HttpSceneSendMsgQueue";

	static final int MSG_ADD = 0;
	static final int MSG_FINISH = 1;
	static final int MSG_CANCEL_CALLBACK = 2;
	static final int MSG_CANCEL_ALL = 3;

	/**
	 * Scenes waiting to run, head first. sceneMap holds the request for each pending or running
	 * scene, keyed by the scene itself.
	 */
	List<HttpScene> pending = new LinkedList<HttpScene>();
	Map<HttpScene, QueuedSceneRequest> sceneMap = new HashMap<HttpScene, QueuedSceneRequest>();
	/**
	 * The one scene currently executing, or null; startNext starts another only while this is
	 * null.
	 */
	HttpScene running = null;

	Handler handler;

	public SceneSendQueue() {
		HandlerThread handlerThread = new HandlerThread("scenequeuethread");
		handlerThread.start();

		this.handler = new QueueHandler(handlerThread.getLooper(), this);
	}

	public void enqueue(HttpScene scene, String name, HttpScene.HttpSceneListener callback,
			Looper callbackLooper) {
		QueuedSceneRequest request = new QueuedSceneRequest();
		request.scene = scene;
		request.name = name;
		request.callback = callback;
		request.looper = callbackLooper;

		Message.obtain(handler, MSG_ADD, request).sendToTarget();
	}

	public void cancelForCallback(HttpScene.HttpSceneListener callback) {
		Message.obtain(handler, MSG_CANCEL_CALLBACK, callback).sendToTarget();
	}

	public void cancelAll() {
		Message.obtain(handler, MSG_CANCEL_ALL).sendToTarget();
	}

	void enqueueRequest(QueuedSceneRequest request) {
		// A scene already pending or running is not added again. A request without a callback is
		// dropped, because results are forwarded only to that callback.
		if (sceneMap.containsKey(request.scene)) {
			Logger.e(TAG, "scene already in queue");
			return;
		}

		if (null == request.callback) {
			Logger.e(TAG, "callback is null");
			return;
		}

		pending.add(request.scene);
		sceneMap.put(request.scene, request);

		Logger.i(TAG, "add scene to queue, scene: %s, callback: %s, count: %d, mapCnt: %d",
				request.name, request.callback, pending.size(), sceneMap.size());

		startNext();
	}

	void startNext() {
		if (running != null) {
			Logger.d(TAG, "already scene running, wait a minute");
			return;
		}

		if (pending.size() == 0) {
			Logger.i(TAG, "no more scene need to do");
			return;
		}

		HttpScene e = pending.get(0);
		QueuedSceneRequest item = sceneMap.get(e);

		// running is set and the head removed before execution, so a second startNext returns
		// early instead of starting a parallel scene.
		running = e;
		pending.remove(0);

		// This queue, not the caller's listener, receives the result; the caller is reached
		// through the stored request.
		e.setListener(this);

		AppEnvironment.getInstance().getSceneQueue().execute(item.scene, this);
		Logger.i(TAG, "scene (%s) start do", item.name);
	}

	void removeCallbackScenes(HttpScene.HttpSceneListener callback) {
		// Removes one matching request per pass and then rescans, because sceneMap cannot be
		// changed while its values are being iterated. Removing the running scene clears running,
		// so the next pending scene can start.
		while (true) {
			QueuedSceneRequest found = null;
			for (QueuedSceneRequest e: sceneMap.values()) {
				if (callback == e.callback) {
					found = e;
					break;
				}
			}

			if (null == found) {
				Logger.i(TAG, "can't find item, callback: %s", callback);
				break;
			}

			QueuedSceneRequest item = sceneMap.get(found.scene);
			if (null == item) {
				Logger.i(TAG, "can't find scene item for scene name: " + found.scene);
				break;
			}

			Logger.i(TAG, "scene name(%s) finish", item.name);

			pending.remove(found.scene);
			if (running == found.scene) {
				running = null;
			}
			sceneMap.remove(found.scene);
		}

		startNext();
	}

	void onSceneFinished(HttpScene scene) {
		QueuedSceneRequest item = sceneMap.get(scene);
		if (null == item) {
			Logger.i(TAG, "can't find scene item for scene name: " + scene);
			return;
		}

		Logger.i(TAG, "scene name(%s) finish", item.name);

		pending.remove(scene);
		running = null;
		sceneMap.remove(scene);

		startNext();
	}

	void cancelAllInWorker() {
		Logger.i(TAG, "cancelAllInWorkThread");

		// Drops all bookkeeping without cancelling anything. A scene still executing later finds
		// no entry in onSceneSuccess or onSceneFailed, so its caller gets no callback and no
		// finish message is posted.
		sceneMap.clear();
		running = null;
		pending.clear();
	}

	static class QueueHandler extends Handler {

		WeakReference<SceneSendQueue> queueRef;

		public QueueHandler(Looper looper, SceneSendQueue queue) {
			super(looper);
			queueRef = new WeakReference<SceneSendQueue>(queue);
		}

		@Override
		public void handleMessage(Message msg) {
			if (queueRef.get() == null) {
				return;
			}

			switch (msg.what) {
				case MSG_ADD: {
					queueRef.get().enqueueRequest((QueuedSceneRequest)msg.obj);
					break;
				}
				case MSG_CANCEL_CALLBACK: {
					queueRef.get().removeCallbackScenes((HttpScene.HttpSceneListener)msg.obj);
					break;
				}
				case MSG_CANCEL_ALL: {
					queueRef.get().cancelAllInWorker();
					break;
				}
				case MSG_FINISH: {
					queueRef.get().onSceneFinished((HttpScene)msg.obj);
					break;
				}
			}
		}
	}

	/**
	 * callback is the caller's listener. looper, when set, is where that listener is called;
	 * otherwise the listener is called directly.
	 */
	class QueuedSceneRequest {
		HttpScene scene;
		String name;
		HttpScene.HttpSceneListener listener;
		Looper looper;
		HttpScene.HttpSceneListener callback;
	}

	@Override
	public void onSceneSuccess(final HttpScene scene, final JSONObject data) {
		// A scene missing from sceneMap was cancelled or never queued here, so its result is
		// dropped.
		final QueuedSceneRequest item = sceneMap.get(scene);
		if (null == item) return;

		if (item.looper != null) {
			Handler handler = new Handler(item.looper);
			handler.post(new Runnable() {
				@Override
				public void run() {
					item.callback.onSceneSuccess(scene, data);
				}
			});
		} else {
			item.callback.onSceneSuccess(scene, data);
		}

		// The finish step goes through the handler so queue state changes on its own thread. When
		// a looper is set, the caller's callback may run after the next scene has already started.
		postFinish(scene);
	}

	@Override
	public void onSceneFailed(final HttpScene scene, final JSONObject data) {
		final QueuedSceneRequest item = sceneMap.get(scene);
		if (null == item) return;

		if (item.looper != null) {
			Handler handler = new Handler(item.looper);
			handler.post(new Runnable() {
				@Override
				public void run() {
					item.callback.onSceneFailed(scene, data);
				}
			});
		} else {
			item.callback.onSceneFailed(scene, data);
		}

		postFinish(scene);
	}

	void postFinish(HttpScene scene) {
		Message.obtain(handler, MSG_FINISH, scene).sendToTarget();
	}
}
