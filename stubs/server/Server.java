package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's server (its API is in the README): on 127.0.0.1, with the games, their
 * questions and the latest version from data.json beside this file, and the users in memory. A game's
 * "start" is in minutes from the server's start; each question lasts questionSeconds.
 */
public class Server {
    static final Path DIR = Path.of("stubs/server");
    public static JSONObject data;
    /** Users by their WeChat code. */
    public static final Map<String, JSONObject> users = new HashMap<>();
    static long startedAt;
    static String base;

    public static synchronized void start(int port) throws IOException {
        if (data != null) return;
        data = JSON.parseObject(Files.readString(DIR.resolve("data.json")));
        startedAt = System.currentTimeMillis();
        base = "http://127.0.0.1:" + port + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Server::handle);
        server.start();
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] body;
        if (path.endsWith(".png")) {
            body = Files.readAllBytes(DIR.resolve(path));
        } else {
            Object reply;
            try {
                reply = answer(path, params);
            } catch (Exception e) {
                reply = reply(1, "请求有误:" + e.getMessage(), null);
            }
            body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static Object answer(String path, Map<String, String> params) throws Exception {
        switch (path) {
            case "index/list":
                JSONArray games = new JSONArray();
                for (Object o : data.getJSONArray("games")) {
                    JSONObject game = (JSONObject) o;
                    Date start = new Date(start(game));
                    games.add(new JSONObject().fluentPut("id", game.get("id")).fluentPut("name", game.get("name"))
                            .fluentPut("reward", game.get("reward")).fluentPut("logo", base + game.get("logo"))
                            .fluentPut("begin", new SimpleDateFormat("HH:mm").format(start))
                            .fluentPut("date", new SimpleDateFormat("MM月dd日").format(start))
                            .fluentPut("start", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start)));
                }
                return reply(0, "", games);
            case "users/count":
                return reply(0, "", new JSONObject().fluentPut("count", users.size()));
            case "versions/latest":
                return new JSONObject().fluentPut("version", data.get("version")).fluentPut("url", data.get("url"));
            case "users/loginapp":
                String code = params.getOrDefault("code", "");
                if (code.isEmpty()) return reply(0, "", new JSONObject().fluentPut("userid", -1));
                return reply(0, "", users.computeIfAbsent(code, c -> new JSONObject().fluentPut("userid", users.size() + 1)
                        .fluentPut("is_vip", 0).fluentPut("treasure", data.get("treasure"))));
            case "users/treasure":
                String sign = data.getString("secret") + data.getString("apiVersion") + path + params.get("appid") + params.get("time");
                String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(sign.getBytes(StandardCharsets.UTF_8))));
                if (!md5.equals(params.get("token"))) return reply(3, "签名错误", null);
                JSONObject user = user(params.get("user_id"));
                if (user.getIntValue("treasure") < 1) return reply(2, "锦囊已用完", null);
                user.put("treasure", user.getIntValue("treasure") - 1);
                return reply(0, "", null);
            case "question/list":
                JSONObject game = game(Integer.parseInt(params.get("id")));
                long elapsed = System.currentTimeMillis() - start(game);
                if (elapsed < 0) return reply(1, "比赛还没开始", null);
                JSONArray questions = game.getJSONArray("questions");
                int index = (int) Math.min(elapsed / 1000 / data.getIntValue("questionSeconds"), questions.size() - 1);
                return reply(0, "", new JSONObject().fluentPut("info", new JSONObject().fluentPut("is_end", index == questions.size() - 1))
                        .fluentPut("list", new JSONArray().fluentAdd(questions.get(index))));
            default:
                String[] parts = path.split("/");
                if (parts.length != 3 || !parts[2].equals("speed")) return reply(404, "没有这个接口:" + path, null);
                JSONObject speed = user(parts[1]);
                return reply(0, "", new JSONObject().fluentPut("treasure", speed.get("treasure")).fluentPut("is_vip", speed.get("is_vip")));
        }
    }

    static JSONObject reply(int code, String msg, Object data) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", data);
    }

    static long start(JSONObject game) {
        return startedAt + game.getLongValue("start") * 60_000;
    }

    static JSONObject game(int id) {
        for (Object game : data.getJSONArray("games")) if (((JSONObject) game).getIntValue("id") == id) return (JSONObject) game;
        throw new IllegalArgumentException("没有这场比赛");
    }

    static JSONObject user(String id) {
        for (JSONObject user : users.values()) if (user.getString("userid").equals(id)) return user;
        throw new IllegalArgumentException("没有这个用户");
    }

    static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }
}
