/** Stand-in for the app server's API (https://api2.app.example/api/v1/): each endpoint the app calls, answered from the request and the stand-in's data. */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Api {

    static final String RES_PREFIX = "http://res.example/";
    static final String POSE_PREFIX = "http://resources.example/lens/";
    static final String UPLOAD_PREFIX = "https://upload.example/";
    static final String SHARE_PAGE = "http://share.example/video-share/home";
    static final int MUSIC_PAGE_SIZE = 14;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Users by uid: a few of the stand-in's own, joined by every uid that sets its profile.
     */
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final List<Map<String, Object>> complaints = new ArrayList<>();
    private int uploadCount;

    Api() {
        addUser("20001", "Mia", 2);
        addUser("20002", "Leo", 1);
        addUser("20003", "Ava", 2);
    }

    private Map<String, Object> addUser(String uid, String nickname, int sex) {
        Map<String, Object> user = map("uid", uid, "faceid", "", "nickname", nickname, "mark", "", "level", 1,
                "sendscore", 0, "revscore", 0, "figure", "", "sex", sex);
        users.put(uid, user);
        return user;
    }

    /**
     * The reply's data for endpoint (the path after /api/v1/), or null when there is no such
     * endpoint.
     */
    synchronized Object answer(String endpoint, Map<String, Object> req) {
        switch (endpoint) {
            case "globalconfig":
                return globalConfig(req);
            case "beautyfilter":
                return effectPackage();
            case "posture":
                return poses(req);
            case "onlineindex.php":
                return stickerStructure(req);
            case "getchangesticker.php":
                return stickers(req);
            case "musicv2.php":
                return songs(req);
            case "guest/uploadtoken":
                // the scene reads this data as JSON text and parses it again
                return gson.toJson(uploadInfo(str(req.get("type")), str(req.get("format")), "p/"));
            case "uploadvideo.php":
                Map<String, Object> info = uploadInfo("video", str(req.get("format")), "v/");
                info.put("extra", SHARE_PAGE);
                return info;
            case "abtestconfig":
                return abConfig(req);
            case "setuserinfov2.php":
                return setUserInfo(req);
            case "myfriend.php":
                return friends(req);
            case "complaint/inform":
                complaints.add(req);
                return map("inform_id", complaints.size());
            default:
                return null;
        }
    }

    /**
     * One section (cv, cd) for each requested config type ("cts": [{ct, cv}]) the stand-in has.
     */
    private Object globalConfig(Map<String, Object> req) {
        Map<String, Object> sections = map(
                "appcfg", map("share_url", SHARE_PAGE, "hq_takepicture_close_after_132", 0, "picture_yuv_open", 0,
                        "android_beauty_flag", "false", "disable_posture", false, "disable_auto_save", false,
                        "disable_delete_makeup", false, "disable_nv21_opt", false, "disable_block_monitor", false,
                        "block_monitor_thresholds", 2000),
                "config_switch", map("whatsapp", 1));
        Map<String, Object> configMap = new LinkedHashMap<>();
        for (Object ct : list(req.get("cts"))) {
            String name = str(((Map<?, ?>) ct).get("ct"));
            if (sections.containsKey(name)) {
                configMap.put(name, map("cv", 1, "cd", sections.get(name)));
            }
        }
        return map("config_map", configMap);
    }

    private Object effectPackage() {
        List<Object> groups = new ArrayList<>();
        for (Catalog.Group group : Catalog.EFFECT_GROUPS) {
            List<Object> items = new ArrayList<>();
            for (Catalog.Effect e : group.items) {
                items.add(map("id", e.id, "type", e.type, "version", 1, "name", e.name, "display_name", e.displayName,
                        "icon", e.id + "_icon.png", "zip", e.zip,
                        "extra", e.detailType == 0 ? "" : gson.toJson(map("detail_type", e.detailType))));
            }
            groups.add(map("key_id", group.keyId, "name", group.name, "default_id", group.defaultId,
                    "type", group.type, "items", items));
        }
        return map("url_prefix", RES_PREFIX + "lens/", "groups", groups);
    }

    /**
     * The whole pose library in the asker's language ("lan"), unless it already holds this
     * version ("config_version"): then the version alone.
     */
    private Object poses(Map<String, Object> req) {
        Map<String, Object> data = map("url_prefix", POSE_PREFIX, "checked_id", Catalog.POSE_CHECKED_ID,
                "config_version", Catalog.POSE_VERSION);
        if (num(req.get("config_version")) == Catalog.POSE_VERSION) {
            return data;
        }
        boolean zh = str(req.get("lan")).startsWith("zh");
        List<Object> categories = new ArrayList<>();
        for (Catalog.PoseCategory category : Catalog.POSE_CATEGORIES) {
            List<Object> resources = new ArrayList<>();
            for (int id : category.poseIds) {
                resources.add(map("resource_id", id, "remark_name", "pose_" + id, "icon", "pose/" + id + ".png",
                        "icon_selected", "pose/" + id + "_selected.png", "feature_pack", "pose/" + id + ".zip",
                        "version", 1));
            }
            categories.add(map("category_id", category.id, "display_name", zh ? category.nameZh : category.name,
                    "remark_name", category.name.toLowerCase(), "resource_list", resources));
        }
        data.put("category_list", categories);
        return data;
    }

    /**
     * The sticker flavors and their groups, unless the asker holds this version ("stickervr"):
     * then the version alone.
     */
    private Object stickerStructure(Map<String, Object> req) {
        Map<String, Object> sticker = map("stickervr", String.valueOf(Catalog.STICKER_VERSION));
        if (num(req.get("stickervr")) != Catalog.STICKER_VERSION) {
            List<Object> first = new ArrayList<>();
            List<Object> second = new ArrayList<>();
            for (Catalog.Flavor flavor : Catalog.FLAVORS) {
                first.add(map("i", String.valueOf(flavor.id), "n", flavor.name, "p", "flavor_" + flavor.id + ".png"));
                List<Object> groups = new ArrayList<>();
                for (Catalog.StickerGroup group : flavor.groups) {
                    groups.add(map("i", String.valueOf(group.id), "v", String.valueOf(group.version), "n", group.name,
                            "p", "group_" + group.id + ".png"));
                }
                second.add(groups);
            }
            sticker.put("urlpre", RES_PREFIX + "sticker/");
            sticker.put("background", Collections.singletonList("background.png"));
            sticker.put("first", first);
            sticker.put("second", second);
        }
        return map("sticker", sticker);
    }

    /**
     * The stickers of each group asked for ("second": [ids]), one list per id in the order asked;
     * an unknown group gets an empty list.
     */
    private Object stickers(Map<String, Object> req) {
        List<Object> lists = new ArrayList<>();
        for (Object id : list(req.get("second"))) {
            Catalog.StickerGroup group = Catalog.stickerGroup(num(id));
            List<Object> stickers = new ArrayList<>();
            if (group != null) {
                for (int i = 0; i < group.stickerIds.length; i++) {
                    int sticker = group.stickerIds[i];
                    stickers.add(map("i", String.valueOf(sticker), "b", sticker + ".png", "s", sticker + "_s.png",
                            "n", group.name + " " + (i + 1)));
                }
            }
            lists.add(stickers);
        }
        return map("stickers", lists);
    }

    /**
     * Page "page" (from 0, MUSIC_PAGE_SIZE songs a page) of the songs of category "type"; past the
     * last song the page is empty.
     */
    private Object songs(Map<String, Object> req) {
        int type = num(req.get("type"));
        int from = num(req.get("page")) * MUSIC_PAGE_SIZE;
        List<Object> music = new ArrayList<>();
        int index = 0;
        for (Catalog.Song song : Catalog.SONGS) {
            if (song.type == type && index++ >= from && music.size() < MUSIC_PAGE_SIZE) {
                music.add(map("i", String.valueOf(song.id), "n", song.name, "f", "music/" + song.id + ".wav"));
            }
        }
        return map("music", music);
    }

    /**
     * A new file name for an upload of this kind and format, the token to upload it with, and the
     * address the upload host will serve it at (kind "p/" pictures, "v/" videos).
     */
    private Map<String, Object> uploadInfo(String type, String format, String kind) {
        String filename = type + "_" + (++uploadCount) + "." + format;
        return map("filename", filename, "qiniutoken", UUID.randomUUID().toString(),
                "url", UPLOAD_PREFIX + kind + filename);
    }

    /**
     * The experiment group follows "user_type": "1" (a new user) is group B, anything else A.
     */
    private Object abConfig(Map<String, Object> req) {
        String group = "1".equals(str(req.get("user_type"))) ? "B" : "A";
        return map("clientABVid", "ab_" + group,
                "clientABParam", map(
                        "qingyan_client_abtest01", map("group", group),
                        "qingyan_android_intelligent_face_abtest_test",
                        map("group", group, "enable", "B".equals(group) ? 1 : 0)));
    }

    /**
     * Keeps the profile fields sent for the uid (a new uid becomes a user) and answers with the
     * stored profile; picture and video files ("picfile", "vfile") get their upload host
     * addresses.
     */
    private Object setUserInfo(Map<String, Object> req) {
        String uid = str(req.get("uid"));
        Map<String, Object> user = users.get(uid);
        if (user == null) {
            user = addUser(uid, "", 0);
        }
        for (String key : new String[]{"nickname", "figure", "sex", "picfile", "vfile"}) {
            if (req.containsKey(key)) {
                user.put(key, key.equals("sex") ? num(req.get(key)) : str(req.get(key)));
            }
        }
        String pic = str(user.get("picfile"));
        String video = str(user.get("vfile"));
        return map("uid", uid, "nickname", user.get("nickname"), "sex", user.get("sex"), "figure", user.get("figure"),
                "picurl", pic.isEmpty() ? "" : UPLOAD_PREFIX + "p/" + pic,
                "vurl", video.isEmpty() ? "" : UPLOAD_PREFIX + "v/" + video);
    }

    /**
     * Every user but the asker, as the JSON text of a list.
     */
    private Object friends(Map<String, Object> req) {
        List<Object> friends = new ArrayList<>();
        for (Map<String, Object> user : users.values()) {
            if (!user.get("uid").equals(str(req.get("uid")))) {
                Map<String, Object> friend = new LinkedHashMap<>(user);
                friend.remove("picfile");
                friend.remove("vfile");
                friends.add(friend);
            }
        }
        return gson.toJson(friends);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String str(Object value) {
        if (value instanceof Number) {
            return String.valueOf(((Number) value).longValue());
        }
        return value == null ? "" : value.toString();
    }

    private static int num(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? 0 : Integer.parseInt(value.toString());
    }

    private static List<?> list(Object value) {
        return value instanceof List ? (List<?>) value : Collections.emptyList();
    }
}
