/*
 * Singleton entry point that holds the current AB lab results keyed by entity class and lets code
 * read them and listen for changes. On construction it restores each registered lab class from
 * storage through its annotation symbol. requestConfig asks AbLibRequest for fresh results once
 * setEnabled(true) has been called and a device id exists; AbResponseCallback then rewrites
 * abEntityMap, the store and listeners through the package-private fields. getEntity and the
 * callback's update block share this object's monitor.
 */
package com.draletro.beauty.ablib;

import android.support.annotation.NonNull;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * AB方案调用入口
 */
public class AbManager {

    public static final String VID_KEY = "clientABVid";
    public static final String DATA_KEY = "data";
    public static final String PARAM_KEY = "clientABParam";
    public static final String EMPTY = "";
    /**
     * Id of the event that announces the device id; nothing in this build sends it yet.
     */
    public static final String DEVICE_ID_EVENT = "DeviceIdEvent";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile AbManager instance;

    //AB实验结果集：试验类 -> AbEntity
    Map<Class<?>, Object> abEntityMap = new HashMap<Class<?>, Object>();

    //待处理的试验集
    private List<Class<? extends AbEntity>> pendingEntityClasses = new ArrayList<>();

    //获取ab结果成功后，刷新后有效的试验集
    List<String> validLabNames = new ArrayList<>();

    //试验参数标识到试验类的映射 abLibName ->  AbEntity
    Map<String, Class<? extends AbEntity>> symbolToEntityClass = new HashMap<>();

    //页面试验监听器集合
    private Map<Class<?>, List<WeakReference<AbChangeListener>>> pageListenerMap = new HashMap<>();
    /**
     * Listeners told about every update; held weakly, so collected entries are dropped during
     * notification.
     */
    private List<WeakReference<AbChangeListener>> globalListeners = new ArrayList<>();

    //数据存储器
    AbStore store = new AbStore();
    //ab请求Json解析器
    AbEntityParser parser = new JsonAbParser();
    //请求策略类
    AbRequestPolicy policy = new AbRequestPolicy();
    //vid上报者
    AbReportListener reporter = new AbVidReporter();
    //ab配置请求
    AbLibRequest request = new AbLibRequest(ApiEndpoints.abTestConfigUrl);

    /**
     * event事件定义
     */
    private EventListener eventListener;

    /**
     * 框架是否已经初始化启动
     */
    private boolean initialized;

    /**
     * Runs loadTestEntity before the instance is published, so stored results are available to the
     * first getEntity call.
     */
    private AbManager() {
        //加载试验类
        loadTestEntity();
    }

    /**
     * 加载试验类
     */
    private void loadTestEntity() {
        //加载实验类
        for (Class<? extends AbEntity> clazz : pendingEntityClasses) {
            // Each lab class must carry AbLabEntitySymbol; its abLibName is both the key
            // JsonAbParser looks up in the server reply and the storage key.
            AbLabEntitySymbol annotation = clazz.getAnnotation(AbLabEntitySymbol.class);
            if (annotation == null) {
                throw new IllegalArgumentException("IAbEntity must have AbLabEntitySymbol!");
            }

            String symbol = annotation.abLibName();
            if (symbol == null) {
                throw new IllegalArgumentException("AbLabEntitySymbol abLibName can't be null");
            }

            // Registering the symbol lets JsonAbParser find this class when a reply arrives, even
            // if nothing was stored for it yet.
            symbolToEntityClass.put(symbol, clazz);

            //从存储区加载已存的试验类，保持试验结果在最后一次请求更新
            String value = AbStore.readStoredValue(symbol);
            if (AbLibUtils.isNotEmpty(value)) {
                AbEntity instance = AbLibUtils.parseEntity(clazz, value);
                // Only a parsed instance counts as valid; its symbol is recorded in validLabNames
                // so the next reply can blank its stored value.
                if (instance != null) {
                    abEntityMap.put(clazz, instance);
                    validLabNames.add(symbol);
                }
            }
            AbLog.info(" abEntityMap : " + abEntityMap);
        }
    }

    public static AbManager getInstance() {
        if (instance == null) {
            synchronized (AbManager.class) {
                if (instance == null) {
                    instance = new AbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks for results only when the last request is over an hour old, and does nothing unless
     * setEnabled(true) came first.
     */
    public void init() {
        requestConfig(false);
    }

    /**
     * Marks the framework as switched on (or off) for this run.
     */
    public void setEnabled(boolean enabled) {
        initialized = enabled;
    }

    /**
     * 获取模块数据实体
     */
    public synchronized <T> T getEntity(Class<T> clazz) {
        Object value = abEntityMap.get(clazz);
        // Returns null when no result exists for the class; the cast keeps the call site typed.
        return clazz.cast(value);
    }

    /**
     * 添加监听器
     */
    public void addListener(@NonNull AbChangeListener AbChangeListener) {
        // Duplicates are not checked, so adding the same listener twice notifies it twice.
        globalListeners.add(new WeakReference<>(AbChangeListener));
    }

    /**
     * 通知试验监听回调
     */
    final void notifyEntityUpdated(Class<? extends AbEntity> clazz) {
        //全局监听回调
        notifyListeners(globalListeners);

        //试验监听回调
        List<WeakReference<AbChangeListener>> changeListeners = pageListenerMap.get(clazz);
        // Page listeners are told after the global ones, and only those registered for the class
        // that changed.
        if (changeListeners != null) {
            notifyListeners(changeListeners);
        }
    }

    /**
     * 请求完成，通知监听器
     */
    private void notifyListeners(List<WeakReference<AbChangeListener>> globalListeners) {
        Iterator<WeakReference<AbChangeListener>> iterator = globalListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<AbChangeListener> listenerWeakReference = iterator.next();
            AbChangeListener listener = listenerWeakReference.get();

            if (listener != null) {
                listener.onAbUpdated();
            } else {
                // A collected listener is removed through the iterator, which avoids a
                // ConcurrentModificationException while walking the list.
                iterator.remove();
            }
        }
    }

    /**
     * 移除监听器
     */
    public void removeListener(@NonNull AbChangeListener AbChangeListener) {
        Iterator<WeakReference<AbChangeListener>> iterator = globalListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<AbChangeListener> listenerWeakReference = iterator.next();
            AbChangeListener listener = listenerWeakReference.get();

            // Only the first matching entry is removed; equals decides the match.
            if (listener != null && listener.equals(AbChangeListener)) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * 添加页面监听器
     */
    public void addEntityListener(Class<? extends AbEntity> clazz, @NonNull AbChangeListener AbChangeListener) {
        List<WeakReference<AbChangeListener>> changeListeners = pageListenerMap.get(clazz);
        // The per-class list is created on the first listener added for that class.
        if (changeListeners == null) {
            changeListeners = new ArrayList<>();
            pageListenerMap.put(clazz, changeListeners);
        }
        changeListeners.add(new WeakReference<>(AbChangeListener));
    }

    /**
     * 移除页面监听器
     */
    public void removeEntityListener(Class<? extends AbEntity> clazz, @NonNull AbChangeListener AbChangeListener) {
        List<WeakReference<AbChangeListener>> changeListeners = pageListenerMap.get(clazz);
        if (changeListeners == null) {
            return;
        }

        Iterator<WeakReference<AbChangeListener>> iterator = changeListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<AbChangeListener> listenerWeakReference = iterator.next();
            AbChangeListener listener = listenerWeakReference.get();

            if (listener != null && listener.equals(AbChangeListener)) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Requests the lab results once the framework is switched on: forced, or when the last
     * request is over an hour old. Without a device id it waits for the device id event.
     */
    public void requestConfig(boolean forceRequest) {
        // initialized is set only by setEnabled, so without it neither a request nor a device-id
        // wait happens.
        if (!initialized) {
            return;
        }
        if (!policy.hasDeviceId()) {
            // The device id listener is registered at most once; when its event arrives with an id
            // present it calls requestConfig(true) to force the request.
            if (eventListener == null) {
                eventListener = new DeviceIdEventListener(this);
                EventBus.getInstance().addListener(DEVICE_ID_EVENT, eventListener);
            }
            return;
        }
        // Example: with ONE_HOUR at 3,600,000 ms, a last request 1,800,000 ms ago skips the call
        // unless forceRequest is true.
        if (forceRequest || policy.isConfigExpired()) {
            // user_type follows the preload flag: "1" for a preloaded install, "0" otherwise
            request.requestAbConfig("1".equals(AppEnvironment.getInstance().getPreloadFlag()), new AbResponseCallback(this));
        }
    }
}
