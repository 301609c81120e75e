/*
 * Shares one Releasable per host key: the first reference to a host creates it through create(),
 * later references to the same host reuse it and raise its count, and release lowers the count,
 * releasing and removing the object at zero. The map is static, so subclasses given an equal host
 * share one entry.
 */
package com.lm.camerabase.singleton;

import com.lm.camerabase.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class SingletonReference<T extends Releasable>
{
    private static final String TAG = "SingletonReference";

    private static Map<Object, Releasable.RefCounter> instances = new HashMap<Object, Releasable.RefCounter>();
    private Object host = null;
    private boolean alive = true;


    public SingletonReference(Object host)
    {
        this.host = host;
        Releasable.RefCounter instance = instances.get(this.host);
        if (instance == null)
        {
            // create() runs only for a host with no entry yet, and its result is stored before
            // being counted.
            instance = new Releasable.RefCounter(create());
            instances.put(this.host, instance);
        }
        instance.retain();
    }

    public T get()
    {
        if (!alive)
        {
            LogUtils.e(TAG, "call get on a released object in host:" + host);
            return null;
        }
        Releasable.RefCounter instance = instances.get(host);
        if (instance == null)
        {
            LogUtils.e(TAG, "error: get can not find instance on host:" + host);
            return null;
        }
        else
        {
            return (T) instance.getInstance();
        }
    }

    public void release()
    {
        if (!alive)
        {
            LogUtils.e(TAG, "call release again on object:" + this);
            return;
        }
        // Cleared before the lookup, so a second release on this reference is logged and ignored
        // rather than lowering the shared count twice.
        alive = false;

        Releasable.RefCounter instance = instances.get(host);
        if (instance == null)
        {
            LogUtils.e(TAG, "error: release can not find instance on host:" + host);
        }
        else
        {
            if (instance.release())
            {
                instance.getInstance().release();
                instances.remove(host);
            }
        }
    }

    abstract public Releasable create();

}
