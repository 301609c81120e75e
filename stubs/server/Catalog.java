/** Stand-in backend's data (stubs/server): the few effects, poses, stickers and songs of its own making that the stand-in serves. */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Catalog {

    private Catalog() {
    }

    /**
     * One effect of the package: detailType is the beauty list's sub-kind (4 thin face, 6 lipstick,
     * 7 eyebrow, 8 contour, 9 blush; 0 none) and zip its package's file name.
     */
    static final class Effect {
        final long id;
        final int type;
        final String name;
        final String displayName;
        final int detailType;
        final String zip;

        Effect(long id, int type, String name, String displayName, int detailType, String zip) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.displayName = displayName;
            this.detailType = detailType;
            this.zip = zip;
        }

        Effect(long id, int type, String name, String displayName, int detailType) {
            this(id, type, name, displayName, detailType, id + ".zip");
        }
    }

    /**
     * A group (panel tab) of the package: its key id, its kind (1 beauty, 2 makeup), the item used
     * until the user chose one, and its items.
     */
    static final class Group {
        final long keyId;
        final String name;
        final int type;
        final long defaultId;
        final List<Effect> items;

        Group(long keyId, String name, int type, long defaultId, Effect... items) {
            this.keyId = keyId;
            this.name = name;
            this.type = type;
            this.defaultId = defaultId;
            this.items = Arrays.asList(items);
        }
    }

    /**
     * Group 1 holds the beauty base (type 20, package 500003.zip), the default beauty 81001 and
     * the thin-face items (60006 first); group 3 the filters with 10026 as default; group 10 the
     * styles. These are the ids FilterPresenter fetches on its own when they are missing.
     */
    static final List<Group> EFFECT_GROUPS = Arrays.asList(
            new Group(1, "Beauty", 1, 81001,
                    new Effect(5002974, 20, "base", "Base", 0, "500003.zip"),
                    new Effect(81001, 3, "smooth", "Smooth", 0),
                    new Effect(81002, 3, "whiten", "Whiten", 0),
                    new Effect(90004, 4, "big_eyes", "Big eyes", 0),
                    new Effect(60006, 4, "thin_face", "Thin face", 4),
                    new Effect(60007, 4, "v_face", "V face", 4)),
            new Group(2, "Makeup", 2, 20101,
                    new Effect(20101, 6, "lip_coral", "Coral", 6),
                    new Effect(20102, 6, "lip_rose", "Rose", 6),
                    new Effect(20301, 7, "brow_natural", "Natural brow", 7),
                    new Effect(20302, 7, "brow_arched", "Arched brow", 7),
                    new Effect(20201, 9, "blush_peach", "Peach", 9),
                    new Effect(20202, 9, "blush_pink", "Pink", 9),
                    new Effect(20401, 8, "contour_soft", "Soft contour", 8)),
            new Group(3, "Filters", 3, 10026,
                    new Effect(10021, 5, "fresh", "Fresh", 0),
                    new Effect(10022, 5, "warm", "Warm", 0),
                    new Effect(10023, 5, "cool", "Cool", 0),
                    new Effect(10024, 5, "film", "Film", 0),
                    new Effect(10025, 5, "mono", "Mono", 0),
                    new Effect(10026, 5, "natural", "Natural", 0)),
            new Group(10, "Styles", 10, 500001,
                    new Effect(500001, 15, "charisma", "Charisma", 0),
                    new Effect(500002, 15, "soft_light", "Soft light", 0)));

    static Effect effectByZip(String zip) {
        for (Group group : EFFECT_GROUPS) {
            for (Effect effect : group.items) {
                if (effect.zip.equals(zip)) {
                    return effect;
                }
            }
        }
        return null;
    }

    static Effect effectById(long id) {
        for (Group group : EFFECT_GROUPS) {
            for (Effect effect : group.items) {
                if (effect.id == id) {
                    return effect;
                }
            }
        }
        return null;
    }

    /**
     * A pose category with its names in English and Chinese and its pose ids.
     */
    static final class PoseCategory {
        final int id;
        final String name;
        final String nameZh;
        final int[] poseIds;

        PoseCategory(int id, String name, String nameZh, int... poseIds) {
            this.id = id;
            this.name = name;
            this.nameZh = nameZh;
            this.poseIds = poseIds;
        }
    }

    /**
     * The pose library's version: a client that holds it gets no list.
     */
    static final int POSE_VERSION = 3;
    static final int POSE_CHECKED_ID = 1001;
    static final List<PoseCategory> POSE_CATEGORIES = Arrays.asList(
            new PoseCategory(1, "Solo", "单人", 1001, 1002, 1003),
            new PoseCategory(2, "Friends", "合照", 1011, 1012));

    static boolean isPose(int id) {
        for (PoseCategory category : POSE_CATEGORIES) {
            for (int poseId : category.poseIds) {
                if (poseId == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A sticker group: its version (a new one makes clients fetch its stickers again) and its
     * sticker ids.
     */
    static final class StickerGroup {
        final int id;
        final int version;
        final String name;
        final int[] stickerIds;

        StickerGroup(int id, int version, String name, int... stickerIds) {
            this.id = id;
            this.version = version;
            this.name = name;
            this.stickerIds = stickerIds;
        }
    }

    static final class Flavor {
        final int id;
        final String name;
        final List<StickerGroup> groups;

        Flavor(int id, String name, StickerGroup... groups) {
            this.id = id;
            this.name = name;
            this.groups = Arrays.asList(groups);
        }
    }

    /**
     * The sticker structure's version: a client that holds it gets only the version back.
     */
    static final int STICKER_VERSION = 5;
    static final List<Flavor> FLAVORS = Arrays.asList(
            new Flavor(1, "Cute",
                    new StickerGroup(11, 1, "Cats", 1101, 1102, 1103),
                    new StickerGroup(12, 1, "Dogs", 1201, 1202)),
            new Flavor(2, "Words",
                    new StickerGroup(21, 2, "Hello", 2101, 2102)));

    static StickerGroup stickerGroup(int id) {
        for (Flavor flavor : FLAVORS) {
            for (StickerGroup group : flavor.groups) {
                if (group.id == id) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * The sticker picture names the stand-in serves: the background, the flavor and group
     * previews, and each sticker's big and small picture.
     */
    static List<String> stickerPictures() {
        List<String> names = new ArrayList<>();
        names.add("background.png");
        for (Flavor flavor : FLAVORS) {
            names.add("flavor_" + flavor.id + ".png");
            for (StickerGroup group : flavor.groups) {
                names.add("group_" + group.id + ".png");
                for (int id : group.stickerIds) {
                    names.add(id + ".png");
                    names.add(id + "_s.png");
                }
            }
        }
        return names;
    }

    /**
     * A background song of a music category (type).
     */
    static final class Song {
        final int id;
        final int type;
        final String name;

        Song(int id, int type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }
    }

    /**
     * Category 1 runs over two pages, category 2 fits in one.
     */
    static final List<Song> SONGS = new ArrayList<>();

    static {
        for (int i = 1; i <= 16; i++) {
            SONGS.add(new Song(100 + i, 1, "Pop tune " + i));
        }
        for (int i = 1; i <= 5; i++) {
            SONGS.add(new Song(200 + i, 2, "Calm tune " + i));
        }
    }

    static Song song(int id) {
        for (Song song : SONGS) {
            if (song.id == id) {
                return song;
            }
        }
        return null;
    }
}
