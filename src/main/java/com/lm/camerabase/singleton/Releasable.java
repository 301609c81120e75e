/*
 * Objects that can be released, plus RefCounter, which pairs one of them with a reference count.
 */
package com.lm.camerabase.singleton;

public interface Releasable
{
    void release();

    class RefCounter
    {
        private Releasable instance;
        private volatile int refCount = 0;

        RefCounter(Releasable instance)
        {
            this.instance = instance;
        }

        Releasable getInstance()
        {
            return instance;
        }

        void retain()
        {
            ++refCount;
        }

        /**
         * Returns true once the count drops to zero or below, telling the caller to release the
         * wrapped object.
         */
        boolean release()
        {
            --refCount;
            if (refCount <= 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }
}
