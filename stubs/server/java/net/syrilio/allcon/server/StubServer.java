// Stand-in for the app's server, for runs and tests: answers the app's Socket.IO events from data.json.
package net.syrilio.allcon.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    private static final Pattern CODE = Pattern.compile("code:(\\d+)");
    private static final String EXPIRED = "Сессия устарела, войдите снова";

    private final SocketIOServer server;
    private final JSONObject data;
    // token -> "+digits"; numbers below are keyed by digits only
    private final Map<String, String> logins = new ConcurrentHashMap<>();
    private final Map<String, List<Integer>> rates = new ConcurrentHashMap<>();
    private final Map<String, Set<Integer>> tags = new ConcurrentHashMap<>();

    private interface Handler {
        JSONObject answer(JSONObject req) throws JSONException;
    }

    private StubServer(int port) throws IOException, JSONException {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        on("Single", this::single);
        on("SearchNumber", this::search);
        on("OtherInfo", this::otherInfo);
        on("Tags", this::tags);
        on("Other", this::other);
        on("Payment", this::payment);
    }

    /** Starts the server on 127.0.0.1:port and returns once it listens. */
    public static StubServer start(int port) {
        try {
            StubServer stub = new StubServer(port);
            stub.server.start();
            return stub;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop();
    }

    // Payloads and replies are JSON strings on the same event; a null answer sends nothing.
    private void on(String event, Handler handler) {
        server.addEventListener(event, String.class, (client, payload, ack) -> {
            JSONObject reply = handler.answer(new JSONObject(payload));
            if (reply != null) client.sendEvent(event, reply.toString());
        });
    }

    private static JSONObject error(Integer code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    private static String digits(String number) {
        return number.replaceAll("\\D", "");
    }

    /** The "+digits" number of a valid login in req.access, else null. */
    private String login(JSONObject req) {
        JSONObject access = req.optJSONObject("access");
        String number = access == null ? null : logins.get(access.optString("token"));
        return number != null && number.equals(access.optString("number")) ? number : null;
    }

    private JSONObject single(JSONObject req) throws JSONException {
        String number, token;
        if (req.has("authorization_code")) {
            Matcher m = CODE.matcher(req.getString("authorization_code"));
            if (!m.matches()) return error(null, "Неверный код авторизации");
            number = "+" + m.group(1);
            token = UUID.randomUUID().toString();
            logins.put(token, number);
        } else {
            token = req.optString("access_token");
            number = logins.get(token);
            if (number == null || !number.equals(req.optString("number"))) return error(null, EXPIRED);
        }
        return new JSONObject().put("phone", new JSONObject().put("number", number).put("access_token", token));
    }

    private JSONObject search(JSONObject req) throws JSONException {
        if (login(req) == null) return error(null, EXPIRED);
        String digits = digits(req.getJSONObject("request").getString("number"));
        JSONObject entry = data.getJSONObject("numbers").optJSONObject(digits);
        if (entry == null) return error(null, "Номер не найден");
        JSONObject reply = new JSONObject().put("number", "+" + digits);
        if (entry.has("signature"))
            reply.put("search_people", new JSONObject().put("signature", entry.getString("signature")));
        if (entry.has("firm")) reply.put("search_firm", new JSONObject().put("title", entry.getString("firm")));
        if (entry.has("operator"))
            reply.put("location", new JSONObject().put("operator", entry.getString("operator"))
                    .put("region", entry.getString("region")));
        // Mean of the recorded ratings and those sent so far; 0 when there are none.
        int sum = 0, count = 0;
        JSONArray stored = entry.optJSONArray("ratings");
        for (int i = 0; stored != null && i < stored.length(); i++, count++) sum += stored.getInt(i);
        for (int rate : rates.getOrDefault(digits, List.of())) {
            sum += rate;
            count++;
        }
        reply.put("rate", count > 0 ? Math.round((float) sum / count) : 0);
        return reply;
    }

    private JSONObject otherInfo(JSONObject req) throws JSONException {
        if (login(req) == null) return error(401, EXPIRED);
        // This stand-in is also the licence server and grants no licence, so the full list stays closed.
        return error(510, "Полный список имен доступен только в платной версии");
    }

    private JSONObject tags(JSONObject req) throws JSONException {
        if (login(req) == null) return error(null, EXPIRED);
        JSONObject request = req.getJSONObject("request");
        String digits = digits(request.getString("number"));
        if (request.getString("go").equals("set")) {
            Set<Integer> ids = new HashSet<>();
            JSONArray sent = request.getJSONArray("tags");
            for (int i = 0; i < sent.length(); i++) {
                if (sent.getJSONObject(i).getBoolean("selected")) ids.add(sent.getJSONObject(i).getInt("id"));
            }
            tags.put(digits, ids);
            return new JSONObject().put("go", "set").put("message", "Метки сохранены");
        }
        Set<Integer> ids = tags.getOrDefault(digits, Set.of());
        JSONArray all = data.getJSONArray("tags"), list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            int id = all.getJSONObject(i).getInt("id");
            list.put(new JSONObject().put("id", id).put("name", all.getJSONObject(i).getString("name"))
                    .put("selected", ids.contains(id)));
        }
        return new JSONObject().put("go", "get").put("tags", list);
    }

    private JSONObject other(JSONObject req) throws JSONException {
        JSONObject request = req.getJSONObject("request");
        int rate = request.optInt("rate_value");
        if (login(req) != null && request.optString("go").equals("sendRate") && rate >= 1 && rate <= 5)
            rates.computeIfAbsent(digits(request.getString("number")), k -> new CopyOnWriteArrayList<>()).add(rate);
        return null;
    }

    private JSONObject payment(JSONObject req) throws JSONException {
        if (login(req) == null) return error(null, EXPIRED);
        JSONObject request = req.getJSONObject("request");
        // Never a "license": this stand-in grants none and confirms no purchase.
        if (request.optBoolean("onLoader"))
            return new JSONObject().put("info", new JSONObject()).put("licenseDesc", data.getString("licenseDesc"))
                    .put("products", data.getJSONArray("products"));
        if (request.has("purchaseToken")) return error(null, "Покупка не подтверждена сервером");
        return null;
    }
}
