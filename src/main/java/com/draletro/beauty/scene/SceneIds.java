/*
 * Checks page ids against fixed sets to tell tracked, excluded and supported scenes apart; each
 * method compares against its own literal list.
 */
package com.draletro.beauty.scene;

/**
 * @brief 过滤场景Id, 方便代码识别.
 */
public class SceneIds {

    /**
     *
     * @param page_id  page_id标识了场景.
     * @return 返回当前场景是否被追踪的标识.
     */
    public static boolean isTrackedScene(Long page_id) {
        // page_id is unboxed, so a null argument throws NullPointerException; unlike
        // isExcludedScene, null is not handled.
        return (page_id.longValue() == 42000L) ||
                (page_id.longValue() == 40000L) ||
                (page_id.longValue() == 44000L) ||
                (page_id.longValue() == 46000L) ||
                (page_id.longValue() == 47000L) ||
                (page_id.longValue() == 48000L) ||
                (page_id.longValue() == 49000L);
    }

    /**
     *
     * @param page_id page_id标识了场景, 可为null.
     * @return 返回当前场景是否被拦截的标识.
     */
    public static boolean isExcludedScene(Long page_id) {
        // Null and negative ids count as excluded before the fixed ids are compared, so a null
        // argument returns true.
        return (page_id == null) ||
                (page_id < 0L) ||
                (page_id.longValue() == 40001L) ||
                (page_id.longValue() == 44001L) ||
                (page_id.longValue() == 42001L) ||
                (page_id.longValue() == 46001L) ||
                (page_id.longValue() == 47001L) ||
                (page_id.longValue() == 48001L) ||
                (page_id.longValue() == 49001L);
    }

    /**
     *
     * @param page_id page_id标识了场景.
     * @return 返回当前场景是否合法.
     */
    public static boolean isSupportedScene(long page_id) {
        // The id is cast to int before matching, so only its low 32 bits are compared; unlike
        // isTrackedScene, the value 1 is also accepted.
        switch ((int)page_id) {
            case 1:
            case 42000:
            case 40000:
            case 44000:
            case 46000:
            case 47000:
            case 48000:
            case 49000:
                return true;
            default:
                return false;
        }
    }
}
