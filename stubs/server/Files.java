/** Stand-in for the app's file hosts (res.example, resources.example, cdn.example's splash ad, upload.example): the files the stand-in makes from its data, and the uploads it was sent. */
package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Files {

    /**
     * A file to send: its content type and bytes.
     */
    static final class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static final Pattern ICON = Pattern.compile("/lens/(\\d+)_icon\\.png");
    private static final Pattern SONG = Pattern.compile("/music/(\\d+)\\.wav");
    private static final Pattern POSE = Pattern.compile("/lens/pose/(\\d+)(_selected\\.png|\\.png|\\.zip)");
    private static final Pattern AD = Pattern.compile("/ad/(online|test)/(ad\\.json|splash\\.png|index\\.html)");
    private static final Pattern UPLOADED = Pattern.compile("/[pv]/(.+)");

    /**
     * Uploaded files by their key (the file name the API handed out).
     */
    private final Map<String, byte[]> uploads = new HashMap<>();

    /**
     * When the stand-in started, in seconds: the ad's times count from it, so every fetch gets the
     * same ad.
     */
    private final long started = System.currentTimeMillis() / 1000;

    /**
     * The file at host and path, or null when there is none. A POST to upload.example stores its
     * form's "file" part under its "key" part.
     */
    synchronized Reply answer(String host, String method, String path, String contentType, byte[] body)
            throws IOException {
        switch (host) {
            case "res.example":
                return resource(path);
            case "resources.example":
                return pose(path);
            case "cdn.example":
                return ad(path);
            case "upload.example":
                if ("POST".equals(method)) {
                    Map<String, byte[]> form = formParts(body, contentType);
                    String key = new String(form.get("key"), StandardCharsets.UTF_8);
                    uploads.put(key, form.get("file"));
                    return json(new Gson().toJson(Api.map("key", key, "size", form.get("file").length)));
                }
                Matcher uploaded = UPLOADED.matcher(path);
                if (uploaded.matches() && uploads.containsKey(uploaded.group(1))) {
                    return new Reply(typeOf(path), uploads.get(uploaded.group(1)));
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * Effect packages and icons (/lens/), sticker pictures (/sticker/) and songs (/music/). A
     * package holds one folder named after it, with the effect's params.txt and icon.
     */
    private Reply resource(String path) throws IOException {
        if (path.startsWith("/lens/") && path.endsWith(".zip")) {
            String zip = path.substring("/lens/".length());
            Catalog.Effect effect = Catalog.effectByZip(zip);
            if (effect == null) {
                return null;
            }
            String folder = zip.substring(0, zip.length() - ".zip".length()) + "/";
            Map<String, byte[]> files = new LinkedHashMap<>();
            String params = "id=" + effect.id + "\ntype=" + effect.type + "\nname=" + effect.name + "\n";
            files.put(folder + "params.txt", params.getBytes(StandardCharsets.UTF_8));
            files.put(folder + "icon.png", Media.png(64, 64, Media.colorOf(zip)));
            return new Reply("application/zip", Media.zip(files));
        }
        Matcher icon = ICON.matcher(path);
        Catalog.Effect iconOf = icon.matches() ? Catalog.effectById(Long.parseLong(icon.group(1))) : null;
        if (iconOf != null) {
            return new Reply("image/png", Media.png(64, 64, Media.colorOf(iconOf.zip)));
        }
        if (path.startsWith("/sticker/") && Catalog.stickerPictures().contains(path.substring("/sticker/".length()))) {
            int size = path.endsWith("_s.png") ? 48 : 160;
            return new Reply("image/png", Media.png(size, size, Media.colorOf(path.replace("_s.png", ".png"))));
        }
        Matcher song = SONG.matcher(path);
        if (song.matches() && Catalog.song(Integer.parseInt(song.group(1))) != null) {
            return new Reply("audio/wav", Media.wav(200 + Integer.parseInt(song.group(1)) % 100 * 20));
        }
        return null;
    }

    /**
     * A pose's icon, selected icon and feature pack (one folder named after the pose, with its
     * outline picture).
     */
    private Reply pose(String path) throws IOException {
        Matcher pose = POSE.matcher(path);
        if (!pose.matches() || !Catalog.isPose(Integer.parseInt(pose.group(1)))) {
            return null;
        }
        String id = pose.group(1);
        if (pose.group(2).equals(".zip")) {
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put(id + "/pose.png", Media.png(90, 160, Media.colorOf("pose" + id)));
            return new Reply("application/zip", Media.zip(files));
        }
        int color = Media.colorOf("pose" + id);
        boolean selected = pose.group(2).startsWith("_selected");
        return new Reply("image/png", Media.png(64, 64, selected ? color ^ 0xffffff : color));
    }

    /**
     * The splash ad (online or test), live from an hour before the stand-in started for a week, its
     * picture and the page a tap opens.
     */
    private Reply ad(String path) throws IOException {
        Matcher ad = AD.matcher(path);
        if (!ad.matches()) {
            return null;
        }
        String variant = ad.group(1);
        String name = variant.equals("online") ? "Spring looks" : "Test ad";
        String base = "https://cdn.example/ad/" + variant + "/";
        switch (ad.group(2)) {
            case "ad.json":
                return json(new Gson().toJson(Api.map("data", Api.map("name", name, "ads", Api.map(
                        "background_url", base + "splash.png", "times_one_day", 3, "starttime", started - 3600,
                        "endtime", started + 7 * 24 * 3600, "burntime", 3,
                        "play", Api.map("type", 1, "deeplink", base + "index.html"))))));
            case "splash.png":
                return new Reply("image/png", Media.png(180, 320, Media.colorOf(name)));
            default:
                return new Reply("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + name
                        + "</title></head><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The parts of a multipart/form-data body, by name.
     */
    private static Map<String, byte[]> formParts(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head > 0 && name > 0 && name < head) {
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static String typeOf(String path) {
        return path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png"
                : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    static Reply json(String text) {
        return new Reply("application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
