package example.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CipherUtil;

/**
 * Stands in for the app's servers (all hosts *.example): the portal
 * (battery.vendor.example/view/portal/api.php and battery-analysis.vendor.example), the configuration
 * server (parameter.vendor.example/return.php), the device-facts and telemetry collectors
 * (analysis.example, analysis.stats.example, collector.example /api.php) and the update server
 * (update.example/api/check_update), plus the skin and charging-animation files under /files/.
 * It answers from what it is sent and from the data files in its folder (stubs/server): it keeps
 * the charge speeds it receives and ranks a new one among them, averages them per phone model,
 * orders skins and marks the "hot" animation by how often their files were fetched, records the
 * password mail it would send and the telemetry it receives.
 *
 * HTTPS on 127.0.0.1:443 with the certificate in server.p12; clients reach it through
 * -Djdk.net.hosts.file=stubs/server/hosts and -Djavax.net.ssl.trustStore=stubs/server/truststore.p12.
 * Run alone: main(); in tests: StubServer.start().
 */
public final class StubServer {

    /** A mail the portal would have sent for retrive_password. */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }
    }

    private static StubServer running;

    private final File dir;
    private final HttpsServer server;
    private final List<Double> speeds = new ArrayList<Double>();
    private final List<String> speedDevices = new ArrayList<String>();
    private final Map<String, String> deviceModels = new HashMap<String, String>();
    private final Map<String, Integer> downloads = new HashMap<String, Integer>();
    private final List<Mail> outbox = new ArrayList<Mail>();
    private final List<JSONObject> telemetry = new ArrayList<JSONObject>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on https://127.0.0.1:" + running.server.getAddress().getPort()
                + " serving " + running.dir.getAbsolutePath());
    }

    /** Starts the server once per class loader; later calls return the running one. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            running = new StubServer(new File(System.getProperty("stub.server.dir", "stubs/server")),
                    Integer.getInteger("stub.server.port", 443));
        }
        return running;
    }

    private StubServer(File dir, int port) throws Exception {
        this.dir = dir;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        InputStream in = new FileInputStream(new File(dir, "server.p12"));
        keyStore.load(in, password);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Another test run may still hold the port for a moment: wait for it.
        HttpsServer bound = null;
        for (int attempt = 0; bound == null; attempt++) {
            try {
                bound = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            } catch (BindException e) {
                if (attempt >= 60) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        server = bound;
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public synchronized List<Mail> outbox() {
        return new ArrayList<Mail>(outbox);
    }

    public synchronized List<JSONObject> telemetry() {
        return new ArrayList<JSONObject>(telemetry);
    }

    /** Forgets what earlier requests left, as a freshly started server would (for tests sharing one run). */
    public static synchronized void reset() {
        if (running == null) {
            return;
        }
        synchronized (running) {
            running.speeds.clear();
            running.speedDevices.clear();
            running.deviceModels.clear();
            running.downloads.clear();
            running.outbox.clear();
            running.telemetry.clear();
            running.saveTimes.clear();
            running.rankProfiles.clear();
            running.communityDevices.clear();
            running.dailyData.clear();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json; charset=UTF-8";
        int status = 200;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                body = file(path.substring("/files/".length()));
                type = "application/octet-stream";
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else {
                Map<String, String> form = readForm(exchange);
                String answer;
                synchronized (this) {
                    answer = answer(host, path, form);
                }
                if (answer == null) {
                    status = 404;
                    answer = "";
                }
                body = answer.getBytes("UTF-8");
                if (!answer.startsWith("{")) {
                    type = "text/plain; charset=UTF-8";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(String host, String path, Map<String, String> form) throws Exception {
        JSONObject data = new JSONObject(form.containsKey("data") ? form.get("data") : "{}");
        if (path.equals("/view/portal/api.php")
                && (host.equals("battery.vendor.example") || host.equals("battery-analysis.vendor.example"))) {
            return portal(host, data).toString();
        }
        if (path.equals("/return.php") && host.equals("parameter.vendor.example")) {
            return config(data).toString();
        }
        if (path.equals("/api/check_update") && host.equals("update.example")) {
            return checkUpdate(data).toString();
        }
        if (path.equals("/api.php") && (host.equals("analysis.example") || host.equals("analysis.stats.example")
                || host.equals("collector.example"))) {
            return collect(host, data);
        }
        return null;
    }

    // ---- portal: battery.vendor.example/view/portal/api.php ----

    private JSONObject portal(String host, JSONObject request) throws Exception {
        String action = request.optString("action");
        String device = request.optString("android_id");
        if (request.has("model_code")) {
            deviceModels.put(device, request.getString("model_code"));
        }
        if (action.equals("get_charging_rank")) {
            double speed = request.getDouble("speed");
            speeds.add(speed);
            speedDevices.add(device);
            int faster = 0;
            for (double s : speeds) {
                if (s > speed) {
                    faster++;
                }
            }
            return ok(new JSONObject().put("rank", faster + 1).put("total", speeds.size()));
        }
        if (action.equals("get_charging_speed")) {
            String model = request.optString("model_code");
            double sum = 0;
            int count = 0;
            for (int i = 0; i < speeds.size(); i++) {
                if (model.equals(deviceModels.get(speedDevices.get(i)))) {
                    sum += speeds.get(i);
                    count++;
                }
            }
            return ok(new JSONObject().put("model_code", model).put("count", count)
                    .put("speed", count == 0 ? "0" : String.valueOf(Math.round(sum / count * 100) / 100.0)));
        }
        if (action.equals("skin_list")) {
            return ok(skinList(host));
        }
        if (action.equals("get_charging_skin")) {
            return ok(chargingSkins(host));
        }
        if (action.equals("get_charging_skin_version")) {
            return ok(new JSONObject().put("version", readJson("animations.json").getInt("version")));
        }
        if (action.equals("retrive_password")) {
            String email = request.optString("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return status(1, "invalid email");
            }
            String password = CipherUtil.decrypt(request.getString("password"));
            // password_type 1 is a PIN, 2 a pattern (its cells as digits), as LockerServerApi sends them.
            String kind = request.optInt("password_type") == 1 ? "PIN" : "pattern";
            outbox.add(new Mail(email, "Your app lock password",
                    "The " + kind + " of your app lock is: " + password));
            return status(0, "mail sent");
        }
        if (action.equals("get_saver_rank") || action.equals("upload_fb_user_info")) {
            return saverRank(action, device, request);
        }
        if (action.equals("upload_fb_id") || action.equals("get_friends_device_data")
                || action.equals("upload_device_data") || action.equals("get_week_friends_rank")
                || action.equals("get_user_detail_info")) {
            return community(action, device, request);
        }
        if (action.equals("upload_user_path") || action.equals("upload_scan_status")
                || action.equals("notification_static") || action.equals("upload_screen_lock_status")) {
            telemetry.add(new JSONObject().put("host", host).put("request", request));
            return status(0, "ok");
        }
        return status(1, "unknown action " + action);
    }

    // ---- saver ranking (portal actions of the older screens) ----

    private final Map<String, Long> saveTimes = new HashMap<String, Long>();
    private final Map<String, JSONObject> rankProfiles = new HashMap<String, JSONObject>();

    /**
     * get_saver_rank keeps the total saved time a device sends and ranks the devices by it (most
     * saved first): the top ten, the device's own row (none while it has saved nothing) and the
     * rows just above and below it. upload_fb_user_info keeps the name shown in those rows.
     */
    private JSONObject saverRank(String action, String device, JSONObject request) throws Exception {
        if (action.equals("upload_fb_user_info")) {
            rankProfiles.put(device, new JSONObject().put("fb_id", request.optString("fb_id"))
                    .put("name", request.optString("name")));
            return status(0, "ok");
        }
        long saveTime = request.optLong("save_time");
        if (saveTime > 0) {
            saveTimes.put(device, saveTime);
        }
        final List<String> order = new ArrayList<String>(saveTimes.keySet());
        Collections.sort(order, (a, b) -> Long.compare(saveTimes.get(b), saveTimes.get(a)));
        JSONArray top = new JSONArray();
        for (int i = 0; i < order.size() && i < 10; i++) {
            top.put(rankRow(order, i));
        }
        JSONObject data = new JSONObject().put("rank_list", top).put("total_count", order.size());
        int mine = order.indexOf(device);
        if (mine >= 0) {
            data.put("user_info", rankRow(order, mine));
            if (mine > 10) {
                data.put("nearby_item", rankRow(order, mine - 1));
            }
            if (mine >= 10 && mine + 1 < order.size()) {
                data.put("bottom_item", rankRow(order, mine + 1));
            }
        }
        return ok(data);
    }

    private JSONObject rankRow(List<String> order, int index) throws Exception {
        String device = order.get(index);
        JSONObject profile = rankProfiles.get(device);
        return new JSONObject().put("rank", index + 1).put("android_id", device)
                .put("save_time", saveTimes.get(device))
                .put("fb_id", profile == null ? "" : profile.optString("fb_id"))
                .put("name", profile == null ? "" : profile.optString("name"));
    }

    // ---- community center (friends, daily data and weekly friend rankings of the older screens) ----

    private final Map<String, JSONObject> communityDevices = new HashMap<String, JSONObject>();
    private final Map<String, Map<String, JSONObject>> dailyData = new HashMap<String, Map<String, JSONObject>>();

    /**
     * upload_fb_id keeps a device's profile (Facebook id, nickname, model, battery capacity);
     * get_friends_device_data answers the profiles of the devices whose Facebook id is in fb_ids;
     * upload_device_data keeps a device's data of one day (usage mAh, save_time s, cers g);
     * get_week_friends_rank sums, for the devices in device_ids and the asking one, the days of
     * the 7 up to the newest date sent, and ranks them by type 1 save_time, 2 cers or 3 usage,
     * the largest first.
     */
    private JSONObject community(String action, String device, JSONObject request) throws Exception {
        if (action.equals("upload_fb_id")) {
            JSONObject profile = new JSONObject();
            for (String key : new String[]{"fb_id", "nickname", "model_code", "battery", "avg_power", "cumulative_save_time"}) {
                profile.put(key, request.opt(key));
            }
            communityDevices.put(device, profile.put("android_id", device));
            return status(0, "ok");
        }
        if (action.equals("get_friends_device_data")) {
            List<String> ids = Arrays.asList(request.optString("fb_ids").split(","));
            JSONArray devices = new JSONArray();
            for (JSONObject profile : communityDevices.values()) {
                if (ids.contains(profile.optString("fb_id"))) {
                    devices.put(profile);
                }
            }
            return ok(devices);
        }
        if (action.equals("upload_device_data")) {
            Map<String, JSONObject> days = dailyData.get(device);
            if (days == null) {
                days = new HashMap<String, JSONObject>();
                dailyData.put(device, days);
            }
            days.put(request.getString("date"), new JSONObject().put("usage", request.optDouble("usage"))
                    .put("save_time", request.optLong("save_time")).put("cers", request.optDouble("cers")));
            return status(0, "ok");
        }
        if (action.equals("get_user_detail_info")) {
            // The device's own totals, those of the user's other devices (same Facebook id) as
            // extra_*, its profile and the days it sent since the first.
            String asked = request.optString("device_id");
            JSONObject profile = communityDevices.get(asked);
            JSONObject stats = new JSONObject(profile == null ? "{}" : profile.toString());
            String fbId = stats.optString("fb_id");
            String first = "";
            double[] own = new double[3];
            double[] extra = new double[3];
            for (Map.Entry<String, Map<String, JSONObject>> entry : dailyData.entrySet()) {
                JSONObject owner = communityDevices.get(entry.getKey());
                boolean mine = entry.getKey().equals(asked);
                if (!mine && (fbId.length() == 0 || owner == null || !fbId.equals(owner.optString("fb_id")))) {
                    continue;
                }
                double[] sums = mine ? own : extra;
                for (Map.Entry<String, JSONObject> day : entry.getValue().entrySet()) {
                    sums[0] += day.getValue().optDouble("usage");
                    sums[1] += day.getValue().optLong("save_time");
                    sums[2] += day.getValue().optDouble("cers");
                    if (mine && (first.length() == 0 || day.getKey().compareTo(first) < 0)) {
                        first = day.getKey();
                    }
                }
            }
            stats.put("usage", own[0]).put("save_time", (long) own[1]).put("cers", own[2])
                    .put("extra_usage", extra[0]).put("extra_save_time", (long) extra[1]).put("extra_cers", extra[2])
                    .put("first_use_time", first.length() == 0 ? "0" : first)
                    .put("pk_total", 0).put("pk_win", 0).put("pk_draw", 0).put("pk_lose", 0);
            return ok(stats);
        }
        String key = new String[]{"", "save_time", "cers", "usage"}[request.getInt("type")];
        List<String> devices = new ArrayList<String>();
        for (String id : request.optString("device_ids").split(",")) {
            if (id.length() > 0 && !devices.contains(id)) {
                devices.add(id);
            }
        }
        if (!devices.contains(device)) {
            devices.add(device);
        }
        String newest = "";
        for (Map<String, JSONObject> days : dailyData.values()) {
            for (String date : days.keySet()) {
                if (date.compareTo(newest) > 0) {
                    newest = date;
                }
            }
        }
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
        final Map<String, Double> sums = new HashMap<String, Double>();
        for (String id : devices) {
            double sum = 0;
            Map<String, JSONObject> days = dailyData.get(id);
            if (days != null && newest.length() > 0) {
                long end = format.parse(newest).getTime();
                for (Map.Entry<String, JSONObject> day : days.entrySet()) {
                    long age = (end - format.parse(day.getKey()).getTime()) / 86400000L;
                    if (age >= 0 && age < 7) {
                        sum += day.getValue().optDouble(key);
                    }
                }
            }
            sums.put(id, sum);
        }
        Collections.sort(devices, (a, b) -> Double.compare(sums.get(b), sums.get(a)));
        JSONArray rows = new JSONArray();
        for (int i = 0; i < devices.size(); i++) {
            JSONObject profile = communityDevices.get(devices.get(i));
            double sum = sums.get(devices.get(i));
            rows.put(new JSONObject().put("rank", i + 1).put("android_id", devices.get(i))
                    .put("fb_id", profile == null ? "" : profile.optString("fb_id"))
                    .put("nickname", profile == null ? "" : profile.optString("nickname"))
                    .put("value", key.equals("save_time") ? String.valueOf((long) sum) : String.valueOf(Math.round(sum * 100) / 100.0)));
        }
        return ok(rows);
    }

    private JSONArray skinList(String host) throws Exception {
        JSONArray skins = readJson("skins.json").getJSONArray("skins");
        List<JSONObject> list = new ArrayList<JSONObject>();
        final Map<JSONObject, Integer> popularity = new HashMap<JSONObject, Integer>();
        String[] fileKeys = {"list_icon", "detail_icon", "charging_skin", "charging_bg", "main_skin", "main_bg", "main_bottom"};
        for (int i = 0; i < skins.length(); i++) {
            JSONObject skin = skins.getJSONObject(i);
            int fetched = 0;
            for (String key : fileKeys) {
                String path = "skins/" + skin.getString(key);
                skin.put(key + "_url", "https://" + host + "/files/" + path);
                fetched += count(path);
            }
            popularity.put(skin, fetched);
            list.add(skin);
        }
        // Most fetched first; the data file's order breaks ties (the sort is stable).
        Collections.sort(list, (a, b) -> popularity.get(b) - popularity.get(a));
        return new JSONArray(list);
    }

    private JSONObject chargingSkins(String host) throws Exception {
        JSONObject data = readJson("animations.json");
        JSONArray list = data.getJSONArray("skin_list");
        int most = 0;
        for (int i = 0; i < list.length(); i++) {
            most = Math.max(most, count("animations/" + list.getJSONObject(i).getInt("id") + "/source.zip"));
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            String base = "animations/" + item.getInt("id") + "/";
            String url = "https://" + host + "/files/" + base;
            item.put("source", url + "source.zip");
            item.put("bg", url + "bg.png");
            item.put("preview_list", new JSONArray().put(url + "preview.png"));
            JSONArray names = new JSONArray();
            for (String name : frames(base)) {
                names.put(name);
            }
            item.put("name_list", names);
            // The most downloaded animation is the hot one.
            item.put("is_hot", most > 0 && count(base + "source.zip") == most);
        }
        return data;
    }

    // ---- configuration: parameter.vendor.example/return.php ----

    private JSONObject config(JSONObject request) throws Exception {
        if (!"get_config".equals(request.optString("action"))) {
            return status(1, "unknown action");
        }
        if (request.has("aid") && request.has("model_code")) {
            deviceModels.put(request.getString("aid"), request.getString("model_code"));
        }
        String config = new String(Files.readAllBytes(new File(dir, "data/config.json").toPath()), "UTF-8");
        JSONObject answer = status(0, "ok");
        answer.getJSONObject("status").put("millisecond", System.currentTimeMillis());
        return answer.put("data", CipherUtil.encrypt(config));
    }

    // ---- update.example/api/check_update ----

    private JSONObject checkUpdate(JSONObject request) throws Exception {
        JSONObject update = readJson("update.json");
        int version = request.optInt("ver");
        int newest = update.getInt("newestVersion");
        String language = request.optString("language").startsWith("zh") ? "zh" : "en";
        boolean googlePlay = "googleplay".equals(request.optString("ch"));
        JSONObject data = new JSONObject()
                .put("newestVersion", newest)
                .put("updatable", version < newest)
                .put("forceUpdate", version < update.getInt("minVersion"))
                .put("isGooglePlay", googlePlay)
                .put("url", googlePlay ? "market://details?id=" + request.optString("pkg_name")
                        : update.getString("apkUrl"))
                .put("title", update.getJSONObject("title").getString(language))
                .put("description", update.getJSONObject("description").getString(language))
                // "What's new" is for those already on the newest version.
                .put("isShowUpdateInfo", version >= newest);
        return new JSONObject().put("code", 0).put("data", data);
    }

    // ---- analysis.example, analysis.stats.example, collector.example /api.php ----

    private String collect(String host, JSONObject request) throws Exception {
        String type = request.optString("type");
        if (type.equals("device_info") && request.has("battery")) {
            // the remote service's upload of its own facts (cpu, battery, memory, screen): kept
            telemetry.add(new JSONObject().put("host", host).put("request", request));
            return new JSONObject().put("code", 0).toString();
        }
        if (request.has("aid") && request.has("model")) {
            deviceModels.put(request.getString("aid"), request.getString("model"));
        }
        if (type.equals("device_info")) {
            JSONObject model = readJson("models.json").optJSONObject(request.optString("model"));
            if (model == null) {
                return new JSONObject().put("code", 1).put("msg", "unknown model").toString();
            }
            return new JSONObject().put("code", 0).put("data", new JSONObject()
                    .put("modelName", model.getString("name"))
                    .put("battery", String.valueOf(model.getInt("battery")))).toString();
        }
        if (type.startsWith("aid_sig")) {
            telemetry.add(new JSONObject().put("host", host).put("request", request));
            return "0";
        }
        return "1";
    }

    // ---- helpers ----

    private static JSONObject status(int code, String msg) throws Exception {
        return new JSONObject().put("status", new JSONObject().put("code", code).put("msg", msg).put("redirect_url", ""));
    }

    private static JSONObject ok(Object data) throws Exception {
        return status(0, "ok").put("data", data);
    }

    private JSONObject readJson(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(dir, "data/" + name).toPath()), "UTF-8"));
    }

    private int count(String path) {
        Integer n = downloads.get(path);
        return n == null ? 0 : n;
    }

    private List<String> frames(String animation) {
        String[] names = new File(dir, "files/" + animation + "frames").list();
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** A file under files/, or an animation's frames zipped as its source.zip; null when absent. */
    private byte[] file(String path) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        byte[] bytes = null;
        if (path.startsWith("animations/") && path.endsWith("/source.zip")) {
            String animation = path.substring(0, path.length() - "source.zip".length());
            List<String> names = frames(animation);
            if (!names.isEmpty()) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(zipped);
                for (String name : names) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(new File(dir, "files/" + animation + "frames/" + name).toPath()));
                    zip.closeEntry();
                }
                zip.close();
                bytes = zipped.toByteArray();
            }
        } else {
            File file = new File(dir, "files/" + path);
            if (file.isFile()) {
                bytes = Files.readAllBytes(file.toPath());
            }
        }
        if (bytes != null) {
            synchronized (this) {
                downloads.put(path, count(path) + 1);
            }
        }
        return bytes;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        String text = new String(bytes.toByteArray(), "UTF-8");
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            text = text.isEmpty() ? query : text + "&" + query;
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
