// Stand-in for the app's cloud server and for the Wi-Fi device, which can't be had here: one small
// program (JDK HttpServer, fastjson) that keeps its state in memory and computes every answer from
// it. The packages on sale and the announcements come from stubs/server/catalog.json; the "SMS"
// with a verification code is printed on the console. Arguments, each optional, as key=value:
// port (18090), balance (a new account's balance, 1000 = one yuan; 100000), device (the device's
// code; empty for no device), oemname (MiFi), usage (the device's daily KB for the days ending
// today, comma-separated), catalog, crashes (the folder that keeps uploaded crash files).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StandInServer {
    private static final long DAY = 24L * 3600 * 1000;

    private final HttpServer server;
    private final Map<String, String> options = new HashMap<>();
    private final JSONObject catalog;
    private final Set<String> apps = new HashSet<>();
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, Long> sentTimes = new HashMap<>();
    private final JSONArray deviceMonth = new JSONArray();
    private final JSONArray deviceDay = new JSONArray();
    private final List<long[]> usage = new ArrayList<>();
    private final Random random = new Random();
    private int orders = 0;

    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args);
        System.out.println("stand-in server on http://127.0.0.1:" + standIn.server.getAddress().getPort());
    }

    public static StandInServer start(String... args) throws IOException {
        return new StandInServer(args);
    }

    private StandInServer(String[] args) throws IOException {
        options.put("port", "18090");
        options.put("balance", "100000");
        options.put("device", "");
        options.put("oemname", "MiFi");
        options.put("usage", "");
        options.put("catalog", "stubs/server/catalog.json");
        options.put("crashes", "target/stand-in-crashes");
        for (String arg : args) {
            int split = arg.indexOf('=');
            options.put(arg.substring(0, split), arg.substring(split + 1));
        }
        catalog = JSON.parseObject(new String(Files.readAllBytes(new File(options.get("catalog")).toPath()),
                StandardCharsets.UTF_8));
        String[] days = options.get("usage").isEmpty() ? new String[0] : options.get("usage").split(",");
        long today = startOfToday();
        for (int i = 0; i < days.length; i++) {
            usage.add(new long[]{today - (days.length - 1 - i) * DAY, Long.parseLong(days[i].trim())});
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(options.get("port"))), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verification code sent to this number (what the SMS said). */
    public synchronized String sentCode(int countryCode, String phone) {
        return sentCodes.get(countryCode + phone);
    }

    private static long startOfToday() {
        long now = System.currentTimeMillis();
        return now - (now + java.util.TimeZone.getDefault().getOffset(now)) % DAY;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange);
        String path = exchange.getRequestURI().getPath();
        Object answer;
        if (path.equals("/crash/upload")) {
            answer = crash(body, exchange.getRequestHeaders().getFirst("Content-Type"));
        } else if (path.equals("/")) {
            answer = null;
        } else {
            answer = route(path, form(new String(body, StandardCharsets.UTF_8)));
        }
        byte[] out;
        if (answer == null && path.equals("/")) {
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
            for (Object item : catalog.getJSONArray("dpList")) {
                page.append("<p>").append(((JSONObject) item).getString("name")).append("</p>");
            }
            out = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        } else {
            out = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = exchange.getRequestBody().read(buffer)) > 0) {
            bytes.write(buffer, 0, len);
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                params.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"),
                        URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static JSONObject code(int code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        if (msg != null) {
            answer.put("msg", msg);
        }
        return answer;
    }

    private JSONObject route(String path, Map<String, String> p) throws IOException {
        switch (path) {
            case "/app/create": {
                String appId = "app" + (apps.size() + 1);
                apps.add(appId);
                return code(0, null).fluentPut("appId", appId);
            }
            case "/sms/send":
                return sendCode(p.get("countryCode"), p.get("phone"));
            case "/account/register":
                return register(p);
            case "/account/login": {
                JSONObject account = accounts.get(p.get("uid"));
                if (!apps.contains(p.get("appId"))) {
                    return code(401, "app not created");
                } else if (account == null) {
                    return code(121, "no such account");
                } else if (!account.getString("password").equals(p.get("password"))) {
                    return code(122, "wrong password");
                }
                return code(0, null).fluentPut("uid", p.get("uid"));
            }
            case "/packages":
                return code(0, null).fluentPut("dpList", catalog.getJSONArray("dpList"));
            case "/announcements":
                return code(0, null).fluentPut("msgList", catalog.getJSONArray("msgList"));
            case "/account/month":
            case "/account/day": {
                JSONObject account = accounts.get(p.get("uid"));
                if (account == null) {
                    return code(121, "no such account");
                }
                return path.endsWith("month") ? code(0, null).fluentPut("pkgInfos", account.getJSONArray("month"))
                        : code(0, null).fluentPut("rentInfos", account.getJSONArray("day"));
            }
            case "/order/create":
                return order(p);
            case "/device/connect": {
                JSONObject answer = code(0, null);
                if (!options.get("device").isEmpty()) {
                    answer.put("data", new JSONObject().fluentPut("device", options.get("device"))
                            .fluentPut("oemname", options.get("oemname")));
                }
                return answer;
            }
            case "/device/info":
                if (options.get("device").isEmpty() || !options.get("device").equals(p.get("device"))) {
                    return code(404, "no such device");
                }
                for (Object day : deviceDay) {
                    ((JSONObject) day).put("todayUsage", usageOn(startOfToday()));
                }
                return code(0, null).fluentPut("pkgInfos", new JSONObject().fluentPut("d", deviceMonth))
                        .fluentPut("rentList", deviceDay);
            case "/device/usage": {
                if (options.get("device").isEmpty() || !options.get("device").equals(p.get("device"))) {
                    return code(404, "no such device");
                }
                long from = Long.parseLong(p.get("from"));
                int count = Integer.parseInt(p.get("count"));
                JSONArray list = new JSONArray();
                for (long[] day : usage) {
                    if (day[0] + DAY > from && list.size() < count) {
                        list.add(new JSONObject().fluentPut("date", day[0]).fluentPut("dataTT", day[1]));
                    }
                }
                return code(0, null).fluentPut("usageList", list);
            }
            default:
                return null;
        }
    }

    private long usageOn(long day) {
        for (long[] entry : usage) {
            if (entry[0] == day) {
                return entry[1];
            }
        }
        return 0;
    }

    private JSONObject sendCode(String countryCode, String phone) {
        boolean domestic = "86".equals(countryCode);
        if (phone == null || !phone.matches("\\d+") || (domestic ? phone.length() != 11 : phone.length() < 6)) {
            return code(130010, "invalid phone");
        }
        String uid = countryCode + phone;
        if (accounts.containsKey(uid)) {
            return code(130040, "account exists");
        }
        Long last = sentTimes.get(uid);
        if (last != null && System.currentTimeMillis() - last < 60000) {
            return code(130020, "code already sent");
        }
        String verifyCode = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(uid, verifyCode);
        sentTimes.put(uid, System.currentTimeMillis());
        System.out.println("SMS to +" + uid + ": verification code " + verifyCode);
        return code(0, null);
    }

    private JSONObject register(Map<String, String> p) {
        String uid = p.get("countryCode") + p.get("phone");
        if (accounts.containsKey(uid)) {
            return code(130040, "account exists");
        }
        if (sentCodes.get(uid) == null || !sentCodes.get(uid).equals(p.get("verifyCode"))) {
            return code(130030, "wrong verification code");
        }
        sentCodes.remove(uid);
        accounts.put(uid, new JSONObject().fluentPut("password", p.get("password"))
                .fluentPut("balance", Long.parseLong(options.get("balance")))
                .fluentPut("month", new JSONArray()).fluentPut("day", new JSONArray()));
        return code(0, null);
    }

    private JSONObject order(Map<String, String> p) throws IOException {
        JSONObject account = accounts.get(p.get("uid"));
        if (account == null) {
            return code(121, "no such account");
        }
        JSONObject pkg = null;
        for (Object item : catalog.getJSONArray("dpList")) {
            if (((JSONObject) item).getString("pkgId").equals(p.get("pkgId"))) {
                pkg = (JSONObject) item;
            }
        }
        if (pkg == null) {
            return code(404, "套餐不存在");
        }
        String orderId = "order" + (++orders);
        long price = pkg.getLongValue("price");
        switch (String.valueOf(p.get("payType"))) {
            case "PAY_ACCOUNT":
                if (account.getLongValue("balance") < price) {
                    return code(402, "余额不足");
                }
                account.put("balance", account.getLongValue("balance") - price);
                grant(account, pkg);
                return code(0, null).fluentPut("orderId", orderId).fluentPut("balance", account.getLongValue("balance"));
            case "PAY_ALI":
                String info = "out_trade_no=" + orderId + "&total_amount=" + price / 1000.0 + "&subject=" + pkg.getString("name");
                return code(0, null).fluentPut("orderId", orderId).fluentPut("orderInfo", URLEncoder.encode(info, "UTF-8"));
            case "PAY_WX":
                return code(0, null).fluentPut("orderId", orderId).fluentPut("prepayId", "wx" + orderId);
            default:
                return code(400, "不支持的支付方式");
        }
    }

    private void grant(JSONObject account, JSONObject pkg) {
        long now = System.currentTimeMillis();
        long end = now + pkg.getIntValue("days") * DAY;
        if ("ORDER_RENT".equals(pkg.getString("orderType"))) {
            account.getJSONArray("day").add(new JSONObject().fluentPut("pkgDesc", pkg.getString("name"))
                    .fluentPut("startDate", now).fluentPut("endDate", end).fluentPut("flow", pkg.getLongValue("flow")));
            deviceDay.add(new JSONObject().fluentPut("pkgDesc", pkg.getString("name")).fluentPut("crtTm", now)
                    .fluentPut("startDate", now).fluentPut("endDate", end));
        } else {
            account.getJSONArray("month").add(new JSONObject().fluentPut("desc", pkg.getString("name"))
                    .fluentPut("effectDate", now).fluentPut("invalidDate", end).fluentPut("flow", pkg.getLongValue("flow")));
            deviceMonth.add(new JSONObject().fluentPut("desc", pkg.getString("name")).fluentPut("effectDate", now)
                    .fluentPut("invalidDate", end).fluentPut("rest", pkg.getLongValue("flow")));
        }
    }

    private JSONObject crash(byte[] body, String contentType) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int name = text.indexOf("filename=\"");
        if (name < 0) {
            return code(400, "no file");
        }
        String fileName = new File(text.substring(name + 10, text.indexOf('"', name + 10))).getName();
        int start = text.indexOf("\r\n\r\n", name) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        File dir = new File(options.get("crashes"));
        dir.mkdirs();
        Files.write(new File(dir, fileName).toPath(), text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        System.out.println("crash report kept: " + new File(dir, fileName));
        return code(0, null);
    }
}
