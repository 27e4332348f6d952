package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for the push-services web service (not served here), under /push/&lt;endpoint&gt;: the
 * form posts of com.garvirio.corelib, answered with its JSON envelope
 * {"response_code":"200","response_data":{...}}. It registers devices (a stable id per udid),
 * records push information, device updates and opened notifications, answers the check for update
 * and the welcome message from its data, and resolves push references to URLs. Every request must
 * carry the hash the client computes: MD5 of the upper-cased parts and key joined by "||",
 * otherwise "403". A device id it does not know gets "401" (the client registers again).
 * Data: stubs/data/push-services.properties (another file with -Dpushservices.data=PATH), each key
 * overridable with -Dpushservices.KEY=VALUE; tests change data() and read what was recorded.
 */
public final class PushServices extends StandInServer.Part {

    private static final Properties DATA = new Properties();
    /** Registered devices by udid: the fields last sent, with mp_device_identifier. */
    private static final Map<String, Map<String, String>> DEVICES = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, String>>> REQUESTS = new LinkedHashMap<>();
    private static final List<String> OPENED = new ArrayList<>();

    static {
        reset();
    }

    /** Reloads the data and forgets what was recorded. */
    public static synchronized void reset() {
        DATA.clear();
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("pushservices.data",
                "stubs/data/push-services.properties")), StandardCharsets.UTF_8)) {
            DATA.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("pushservices.") && !name.equals("pushservices.data")) {
                DATA.setProperty(name.substring("pushservices.".length()), System.getProperty(name));
            }
        }
        DEVICES.clear();
        REQUESTS.clear();
        OPENED.clear();
    }

    /** The live data; tests may change it. */
    public static Properties data() {
        return DATA;
    }

    public static synchronized Map<String, Map<String, String>> devices() {
        return new LinkedHashMap<>(DEVICES);
    }

    /** Form fields of each request received on the endpoint, oldest first. */
    public static synchronized List<Map<String, String>> requests(String endpoint) {
        return new ArrayList<>(REQUESTS.getOrDefault(endpoint, new ArrayList<>()));
    }

    /** Campaign ids of the opened notifications recorded. */
    public static synchronized List<String> opened() {
        return new ArrayList<>(OPENED);
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/push/".length());
        Map<String, String> form = StandInServer.form(StandInServer.body(exchange));
        Map<String, Object> reply;
        synchronized (PushServices.class) {
            REQUESTS.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(form);
            reply = answer(endpoint, form);
        }
        StandInServer.reply(exchange, 200, "application/json", new Gson().toJson(reply));
    }

    private static Map<String, Object> answer(String endpoint, Map<String, String> f) {
        String mpId = f.getOrDefault("mp_device_identifier", "");
        Map<String, String> device = null;
        for (Map<String, String> d : DEVICES.values()) {
            if (d.get("mp_device_identifier").equals(mpId)) {
                device = d;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        switch (endpoint) {
            case "mpRegisterDevice": {
                String udid = f.getOrDefault("device_identifier", "");
                if (!hashOk(f, udid, f.get("app_identifier"))) {
                    return envelope("403", null);
                }
                Map<String, String> fields = fields(f);
                fields.put("mp_device_identifier", "MP-" + md5(udid).substring(0, 16));
                DEVICES.put(udid, fields);
                data.put("mp_device_identifier", fields.get("mp_device_identifier"));
                return envelope("200", data);
            }
            case "mpUpdateDeviceInformation":
            case "mpRegisterPushInformation":
            case "mpRegisterOpenedNotifications": {
                String push = endpoint.equals("mpUpdateDeviceInformation") ? null : f.get("push_identifier");
                if (!(push == null ? hashOk(f, mpId) : hashOk(f, mpId, push))) {
                    return envelope("403", null);
                }
                if (device == null) {
                    return envelope("401", null);
                }
                if (!endpoint.equals("mpRegisterOpenedNotifications")) {
                    device.putAll(fields(f));
                    return envelope("200", null);
                }
                Map<String, String> status = new LinkedHashMap<>();
                for (int i = 0; f.containsKey("campaigns[" + i + "][campaign_id]"); i++) {
                    String campaign = f.get("campaigns[" + i + "][campaign_id]");
                    OPENED.add(campaign);
                    status.put(campaign, "1");
                }
                data.put("notification_status_data", status);
                return envelope("200", data);
            }
            case "mpCheckForUpdate": {
                if (!hashOk(f, mpId)) {
                    return envelope("403", null);
                }
                String last = DATA.getProperty("cfu.last_version", "");
                boolean newer = compareVersions(last, f.getOrDefault("app_version", "")) > 0;
                data.put("has_update", newer ? "1" : "0");
                data.put("last_version", last);
                if (newer) {
                    data.put("last_version_url", DATA.getProperty("cfu.url", ""));
                    data.put("bloquant", DATA.getProperty("cfu.blocking", "0"));
                    data.put("cfu_title", DATA.getProperty("cfu.title", ""));
                    data.put("cfu_description", DATA.getProperty("cfu.description", ""));
                    data.put("accept_btn_text", DATA.getProperty("cfu.accept", ""));
                    data.put("cancel_btn_text", DATA.getProperty("cfu.cancel", ""));
                    data.put("display_launch", DATA.getProperty("cfu.display_launch", "0"));
                    data.put("display_every", DATA.getProperty("cfu.display_every", "0"));
                }
                return envelope("200", data);
            }
            case "mpGetWelcomeMessage": {
                if (!hashOk(f, mpId)) {
                    return envelope("403", null);
                }
                String id = DATA.getProperty("wm.id", "");
                data.put("has_wm", id.isEmpty() ? "0" : "1");
                if (!id.isEmpty()) {
                    data.put("wm_id", id);
                    data.put("wm_title", DATA.getProperty("wm.title", ""));
                    data.put("wm_message", DATA.getProperty("wm.message", ""));
                    data.put("dismiss_btn_text", DATA.getProperty("wm.button", ""));
                    data.put("wm_display_launch", DATA.getProperty("wm.display_launch", "0"));
                    data.put("wm_display_every", DATA.getProperty("wm.display_every", "0"));
                }
                return envelope("200", data);
            }
            case "mpGetUrl": {
                String reference = f.getOrDefault("reference", "");
                if (!hashOk(f, mpId, reference)) {
                    return envelope("403", null);
                }
                String url = DATA.getProperty("url." + reference);
                if (url == null) {
                    return envelope("404", null);
                }
                data.put("url", url);
                return envelope("200", data);
            }
            default:
                return envelope("404", null);
        }
    }

    private static Map<String, Object> envelope(String code, Map<String, Object> data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("response_code", code);
        if (data != null) {
            reply.put("response_data", data);
        }
        return reply;
    }

    /** The request fields other than the timestamp and hash. */
    private static Map<String, String> fields(Map<String, String> form) {
        Map<String, String> fields = new LinkedHashMap<>(form);
        fields.remove("timestamp");
        fields.remove("hash");
        return fields;
    }

    /** Checks hash = MD5(UPPER(part1||...||timestamp||key)). */
    private static boolean hashOk(Map<String, String> form, String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            text.append(part).append("||");
        }
        text.append(form.get("timestamp")).append("||").append(DATA.getProperty("auth_key"));
        return md5(text.toString().toUpperCase()).equalsIgnoreCase(form.getOrDefault("hash", ""));
    }


    /** Compares dotted versions number by number ("1.10" is newer than "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
