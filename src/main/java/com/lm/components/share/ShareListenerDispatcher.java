/*
 * Process-wide singleton that relays share results to whichever listener was registered last.
 * ShareHandler registers its listener at the start of every share call, and handlers and Facebook
 * callbacks report through getInstance(). A callback is dropped silently when no listener is set,
 * it was cleared, or it was garbage-collected.
 */
package com.lm.components.share;

import java.lang.ref.WeakReference;

public class ShareListenerDispatcher implements ShareListener {

    private static volatile ShareListenerDispatcher instance;

    public static ShareListenerDispatcher getInstance(){
        if(instance == null){
            synchronized (ShareListenerDispatcher.class){
                if(instance == null){
                    instance = new ShareListenerDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Held weakly, so the dispatcher alone never keeps a listener alive; the ShareHandler's own
     * strong field does that.
     */
    private WeakReference<ShareListener> listenerRef;

    /**
     * Replaces any earlier listener, so results that arrive later go to the handler that most
     * recently started a share.
     */
    public void setListener(ShareListener listener){
        listenerRef = new WeakReference<ShareListener>(listener);
    }

    private ShareListenerDispatcher(){
    }

    @Override
    public void onSuccess() {
        ShareListener listener = getListener();
        if(listener != null){
            listener.onSuccess();
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        ShareListener listener = getListener();
        if(listener != null){
            listener.onError(errorCode,msg);
        }
    }

    @Override
    public void onCancel() {
        ShareListener listener = getListener();
        if(listener != null){
            listener.onCancel();
        }
    }

    @Override
    public void onNotInstalled() {
        ShareListener listener = getListener();
        if(listener != null){
            listener.onNotInstalled();
        }
    }

    private ShareListener getListener(){
        if(listenerRef != null){
            return listenerRef.get();
        }
        return null;
    }

    public void clearListener(){
        listenerRef = null;
    }
}
