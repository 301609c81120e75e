/*
 * Maps raw device orientation degrees into one of four direction codes, 0 to 3, and keeps a
 * separate tick-driven "stable" direction. start() resets the direction to 1 and enables the inner
 * listener, and stop() disables it. On each sensor event, onOrientationChanged forwards the raw
 * degree to the callback, corrects it with adjustAngle, and writes both the shared direction field
 * and the static lastDegree. getStableDirection and advanceTick form a second cycle: a tick count
 * running 0 to 11 rotates stableDirection one step every three ticks, and a change reporting the
 * exact opposite of the stable direction locks onto the sensor direction.
 */
package com.lm.camerabase.detect;

import android.content.Context;
import android.view.OrientationEventListener;

import com.lemon.faceu.openglfilter.common.FilterCompat;

/**
 * 方向传感器
 * */
public class DirectionDetector {
    static final String TAG = "DirectionDetector";
    /**
     * 是否固定竖屏预览
     */
    private boolean fixed = false;
    private boolean running = false;
    OrientationListener orientationListener;
    /**
     * Starts at 1. This is the same code used for unknown orientation and for fixed portrait
     * preview.
     */
    private int direction = 1;

    /**
     * Direction callback
     */
    public interface DirectionCallback {
        /**
         * raw orientation degree
         */
        void onOrientation(int orientation);
    }

    DirectionDetector.DirectionCallback listener;

    /**
     * Direction detector constructor
     */
    public DirectionDetector(boolean fixedPortraitPreview, Context ctx) {
        orientationListener = new OrientationListener(ctx);
        fixed = fixedPortraitPreview;
    }

    /**
     * 开启监听
     * start
     */
    public void start() {
        // Repeated start calls are ignored, so the listener is enabled only once per run. Each new
        // run resets the direction to 1 until the first sensor event arrives.
        if (running) {
            return;
        } else {
            running = true;
            direction = 1;
            orientationListener.enable();
        }
    }

    /**
     * 停止
     * stop
     */
    public void stop() {
        if (!running) {
            return;
        } else {
            running = false;
            orientationListener.disable();
        }
    }

    /**
     * setListener
     *
     * @param listenr DirectionCallback
     */
    public void setListener(DirectionDetector.DirectionCallback listenr) {
        listener = listenr;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * getDirection
     *
     * @return int
     */
    public int getDirection() {
        // When fixed, this overwrites the shared field itself, not just the return value. A later
        // getStableDirection at tick 0 therefore also sees 1, until the listener writes again.
        if (fixed) {
            direction = 1;
        }
        return direction;
    }

    private int baseDirection;
    private int stableDirection;
    private int tick;
    private boolean locked;
    static final int STEPS_PER_DIRECTION = 3;
    private int lockedDirection = -1;

    /**
     * 获得稳定的方向
     *
     * @return int
     */
    public int getStableDirection() {
        // At tick 0, both the base and the stable direction are resampled from the latest
        // direction. At any other tick, the value advanced by advanceTick is returned unchanged.
        if (tick == 0) {
            baseDirection = direction;
            stableDirection = direction;
        }

        return stableDirection;
    }

    /**
     * advanceTick
     *
     * @param changed if changed
     */
    public void advanceTick(boolean changed) {
        if (!changed) {
            /* no change */
            tick++;
            // Example with baseDirection 1: ticks 1 and 2 give 1, ticks 3 to 5 give 2, ticks 6 to
            // 8 give 3, and ticks 9 to 11 give 0. Tick 12 wraps to 0, and the next
            // getStableDirection resamples.
            tick %= 12;
            stableDirection = (baseDirection + tick / STEPS_PER_DIRECTION) % 4;
            // Outside a lock, each unchanged tick clears lockedDirection, so a later opposite
            // change can lock again.
            if (!locked) {
                lockedDirection = -1;
            }
        } else {
            // Locks only when stable is exactly opposite the sensor direction, e.g. stable 3 with
            // direction 1, since (1+2)%4 is 3. Locking sets base and stable to direction and
            // restarts the tick cycle from 0.
            if (stableDirection == (direction + 2) % 4) {
                if (lockedDirection != direction) {
                    /* locked */
                    lockedDirection = direction;
                    locked = true;
                    stableDirection = direction;
                    baseDirection = direction;
                    tick = 0;
                } else {
                    // A repeated opposite change toward the direction already locked releases the
                    // lock instead of locking again.
                    locked = false;
                }
            } else {
                locked = false;
            }
        }
    }

    /**
     * Static, so it is shared by every detector instance. It holds the corrected angle, or the raw
     * negative value when orientation is unknown.
     */
    private static int lastDegree;

    public int getLastDegree() {
        return lastDegree;
    }

    /**
     * 监听传感器变化
     **/
    class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        /**
         * 角度为负时方向视为竖屏，否则校正后映射为四个方向
         *
         * @param degree degree
         */
        @Override
        public void onOrientationChanged(int degree) {

            if (listener != null) {
                listener.onOrientation(degree);
            }

            // Negative degrees mean the sensor reports unknown orientation. These map to 1 and
            // skip angle correction.
            if (degree < 0) {
                direction = 1;
            } else {
                degree = adjustAngle(degree, FilterCompat.getTwelveDegree(), FilterCompat.isDirectionCW());
                // The ranges overlap at their edges, and the first match wins. So 45 gives 1, 135
                // gives 2 and 225 gives 3, while 226 to 314 fall through to 0.
                if (degree >= 0 && degree <= 45 || 315 <= degree && degree < 360) {
                    direction = 1;
                } else if (45 <= degree && degree <= 135) {
                    direction = 2;
                } else if (135 <= degree && degree <= 225) {
                    direction = 3;
                } else {
                    direction = 0;
                }
            }
            lastDegree = degree;
        }
    }

    /**
     * adjustAngle
     *
     * @param angle  angle
     * @param offset offset
     * @param dir    dir
     * @return int
     */
    int adjustAngle(int angle, int offset, boolean dir) {
        // For input 0 to 359, one added 360 keeps the value non-negative before the modulo.
        // Example: angle 30, offset 90, dir true gives 30-90 = -60, then 300. With dir false it
        // gives 360-(-60) = 420, then 780 % 360 = 60.
        angle -= (offset % 360);
        if (!dir) {
            angle = 360 - angle;
        }
        angle += 360;
        angle %= 360;

        return angle;
    }
}
