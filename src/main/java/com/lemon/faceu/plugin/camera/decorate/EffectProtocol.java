/*
 * Defines the msgpack description of downloadable effects: a list holds packages, and each package
 * holds item entries. mapEffectType maps source type codes onto another numbering. @Index fixes
 * each field's position in the packed array, so positions must not be reused or reordered.
 * @Optional fields may be absent from the data and then keep their declared default.
 */
package com.lemon.faceu.plugin.camera.decorate;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;
import org.msgpack.annotation.Optional;

public class EffectProtocol {

    /**
     * Type codes accepted by mapEffectType; the MODE_ values are used for the package type field.
     */
    public static final int TYPE_STICKER     = 0;
    public static final int TYPE_FILTER      = 1;
    public static final int MODE_NORMAL      = 0;
    public static final int MODE_SPECIAL     = 1;

    public static class EffectBounds {
        public int offsetX;
        public int offsetY;
        public int scaleX;
        public int scaleY;
        public int rotation;
        public int alpha;
    }

    @Message
    public static class EffectList {
        @Index(0) public String packageId;
        @Index(1) public int version;
        @Index(2) public int count;
        @Index(3) public EffectPackage[] packages;
    }

    @Message
    public static class EffectPackage {
        @Index(0) public int id;
        @Index(1) public String title;
        @Index(2) public String iconUrl;
        @Index(3) public String md5;
        @Index(4) public int version;
        @Index(5) public int itemCount;
        @Index(6) public int category;
        @Index(7) public EffectInfo[] items;
        /**
         * Stays MODE_NORMAL when the packed package has no entry at index 8.
         */
        @Optional @Index(8) public int type = MODE_NORMAL;
    }

    @Message
    public static class EffectInfo {
        @Index(0) public int id;
        @Index(1) public String name;
        @Index(2) public String fileName;
        @Index(3) public int version;
        @Index(4) public String iconUrl;
        @Index(5) public String md5;
        @Index(6) public int type;
        @Index(7) public int minVersion;
        @Index(8) public int category;
        @Index(9) public String packageName;
        /**
         * Entries 10 to 12 may be missing; extra then stays 0, and flagA and flagB keep the int
         * default of 0.
         */
        @Optional @Index(10) public int extra = 0;
        @Optional @Index(11) public int flagA;
        @Optional @Index(12) public int flagB;
    }

    /**
     * Translates a type code by a fixed table. For example, TYPE_FILTER (1) gives 2 and 8 gives
     * 12, while any code outside 0 to 9 gives 0.
     */
    public static int mapEffectType(int source) {
        int type;
        switch (source) {
            case TYPE_STICKER:
                type = 1;
                break;

            case TYPE_FILTER:
                type = 2;
                break;

            case 2:
                type = 4;
                break;

            case 3:
                type = 5;
                break;

            case 4:
                type = 6;
                break;

            case 5:
                type = 7;
                break;

            case 6:
                type = 8;
                break;

            case 7:
                type = 9;
                break;

            case 8:
                type = 12;
                break;

            case 9:
                type = 13;
                break;

            default:
                type = 0;
                break;
        }

        return type;
    }
}
