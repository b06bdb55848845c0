package com.alsavo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Replacement of the forum's server (stubs/): one HTTP server on loopback that keeps sections,
 * members, posts, comments, replies, praises ("joints"), relate-me messages and uploaded images in
 * memory, and answers the forum's endpoints from what clients sent it. Sections and members come
 * from seed.json beside it. Every answer is {"code":..,"msg":..,"data":..}.
 */
public class SeekhelpServer {
    private static final int OK = 200;
    private static final int FAIL = 400;
    /** Comments and praises of one day that the timeline shows before "more". */
    private static final int TIMELINE_SHOWN = 3;

    private final HttpServer http;
    private final JsonArray members;
    private final JsonArray sections;
    private final List<JsonObject> posts = new ArrayList<JsonObject>();
    private final Map<String, JsonArray> relateMe = new HashMap<String, JsonArray>();
    private final List<byte[]> images = new ArrayList<byte[]>();
    private int lastId;

    private SeekhelpServer(int port) throws IOException {
        JsonObject seed = readSeed();
        members = seed.getAsJsonArray("members");
        sections = seed.getAsJsonArray("sections");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts a server on the port (0: any free one). */
    public static SeekhelpServer start(int port) throws IOException {
        return new SeekhelpServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Forum server on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8360).port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static JsonObject readSeed() {
        return JsonParser.parseReader(new InputStreamReader(
                SeekhelpServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String[] parts = path.split("/");
        byte[] answer;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (parts.length == 3 && parts[0].equals("seekhelp") && parts[1].equals("image")
                    && parts[2].matches("\\d+") && Integer.parseInt(parts[2]) < images.size()) {
                answer = images.get(Integer.parseInt(parts[2]));
                type = "application/octet-stream";
            } else {
                Request request = new Request(exchange, body);
                JsonObject result;
                try {
                    result = answer(parts, request);
                } catch (RuntimeException e) {
                    result = fail("请求有误: " + e.getMessage());
                }
                answer = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JsonObject answer(String[] parts, Request request) {
        String token = request.get("accessToken");
        JsonObject me = member("accessToken", token);
        if (parts.length < 2 || !parts[0].equals("seekhelp")) {
            return fail("没有这个接口");
        }
        String name = parts[1] + (parts.length > 2 ? "/" + parts[2] : "");
        if (parts.length == 4 && name.equals("section/list")) {
            JsonArray list = new JsonArray();
            for (JsonElement section : sections) {
                if (section.getAsJsonObject().get("sort_id").getAsString().equals(parts[3])) {
                    list.add(section);
                }
            }
            return ok(list);
        }
        if (parts.length == 4 && name.startsWith("delete/")) {
            me = member("accessToken", parts[3]);
        } else if (!token.isEmpty() && me == null) {
            return fail("NO_ACCESS_TOKEN");
        }
        if (name.endsWith("/latest_comment") || name.endsWith("/seekhelp")) {
            return ok(list(request, me, name.endsWith("/latest_comment")));
        }
        if (name.startsWith("detail/")) {
            JsonObject post = post(parts[2]);
            return post == null ? fail("帖子不存在") : ok(view(post, me));
        }
        if (name.equals("timeline") || name.equals("timeline/more")) {
            JsonObject owner = me != null ? me : member("memberId", request.get("memberId"));
            if (owner == null) {
                return fail("用户不存在");
            }
            return ok(name.equals("timeline") ? timeline(owner, me)
                    : page(dayList(owner, me, request.get("type"), request.get("time")), request));
        }
        if (me == null) {
            return fail("NO_ACCESS_TOKEN");
        }
        switch (name) {
            case "create":
                return publish(request, me);
            case "comment/create":
                return comment(request, me);
            case "joint/create":
            case "joint/delete":
                return joint(request.get("contentId"), me, name.equals("joint/create"));
            case "relateme":
                return ok(page(relateMe(me), request));
            case "relateme/clear":
                relateMe.remove(me.get("memberId").getAsString());
                return ok(JsonNull.INSTANCE);
            default:
                break;
        }
        if (name.startsWith("delete/")) {
            JsonObject post = post(parts[2]);
            if (post == null || !sameMember(post, me)) {
                return fail("不能删除这个帖子");
            }
            posts.remove(post);
            return ok(JsonNull.INSTANCE);
        }
        return fail("没有这个接口");
    }

    private JsonObject list(Request request, JsonObject me, final boolean byLatestComment) {
        String section = request.get("section_id");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject post : posts) {
            if (section.isEmpty() || post.get("sectionId").getAsString().equals(section)) {
                found.add(post);
            }
        }
        found.sort(Comparator.comparingInt((JsonObject post) ->
                post.get(byLatestComment ? "lastCommentId" : "id").getAsInt()).reversed());
        JsonArray content = new JsonArray();
        for (JsonObject post : found) {
            content.add(view(post, me));
        }
        JsonObject list = new JsonObject();
        list.add("content", page(content, request));
        return list;
    }

    private JsonObject publish(Request request, JsonObject me) {
        JsonObject section = null;
        for (JsonElement candidate : sections) {
            if (candidate.getAsJsonObject().get("id").getAsString().equals(request.get("section_id"))) {
                section = candidate.getAsJsonObject();
            }
        }
        if (section == null) {
            return fail("板块不存在");
        }
        if (request.get("content").trim().isEmpty()) {
            return fail("内容不能为空");
        }
        JsonObject post = written(me, request.get("content"));
        post.addProperty("lastCommentId", post.get("id").getAsInt());
        post.addProperty("sectionId", section.get("id").getAsString());
        post.addProperty("sectionName", section.get("name").getAsString());
        post.addProperty("sortId", section.get("sort_id").getAsString());
        JsonArray pictures = new JsonArray();
        for (byte[] file : request.files) {
            images.add(file);
            JsonObject image = new JsonObject();
            image.addProperty("url", request.host + "seekhelp/image/" + (images.size() - 1));
            pictures.add(image);
        }
        post.add("contentImage", pictures);
        for (String count : new String[] {"commentNum", "jointNum", "shareNum"}) {
            post.addProperty(count, 0);
        }
        post.add("comment", new JsonArray());
        post.add("joint", new JsonArray());
        posts.add(post);
        return ok(view(post, me));
    }

    /** A main comment on a post, or with commentFid a reply to one of its comments. */
    private JsonObject comment(Request request, JsonObject me) {
        JsonObject post = post(request.get("contentId"));
        if (post == null) {
            return fail("帖子不存在");
        }
        if (request.get("content").trim().isEmpty()) {
            return fail("内容不能为空");
        }
        JsonObject comment = written(me, request.get("content"));
        comment.addProperty("cid", post.get("id").getAsString());
        comment.addProperty("location", request.get("location"));
        comment.addProperty("commentType", request.get("commentType"));
        JsonObject answered = post;
        if (request.get("commentType").equals("vice")) {
            answered = null;
            for (JsonElement candidate : post.getAsJsonArray("comment")) {
                if (candidate.getAsJsonObject().get("id").getAsString().equals(request.get("commentFid"))) {
                    answered = candidate.getAsJsonObject();
                }
            }
            if (answered == null) {
                return fail("评论不存在");
            }
            comment.addProperty("commentFid", answered.get("id").getAsString());
            answered.getAsJsonArray("reply").add(comment);
        } else {
            comment.add("reply", new JsonArray());
            post.getAsJsonArray("comment").add(comment);
            post.addProperty("commentNum", post.get("commentNum").getAsInt() + 1);
        }
        post.addProperty("lastCommentId", comment.get("id").getAsInt());
        relate(answered, me, post, "comment", comment.get("content").getAsString());
        return ok(comment);
    }

    private JsonObject joint(String contentId, JsonObject me, boolean create) {
        JsonObject post = post(contentId);
        if (post == null) {
            return fail("帖子不存在");
        }
        JsonArray joints = post.getAsJsonArray("joint");
        JsonElement mine = null;
        for (JsonElement joint : joints) {
            if (sameMember(joint.getAsJsonObject(), me)) {
                mine = joint;
            }
        }
        if (create && mine == null) {
            JsonObject joint = written(me, "");
            joint.addProperty("cid", post.get("id").getAsString());
            joint.addProperty("jointType", "main");
            joints.add(joint);
            relate(post, me, post, "joint", "");
        } else if (!create && mine != null) {
            joints.remove(mine);
        }
        post.addProperty("jointNum", joints.size());
        return ok(JsonNull.INSTANCE);
    }

    /** The member's page: posts, comments and praises grouped by day, newest day first. */
    private JsonObject timeline(JsonObject owner, JsonObject viewer) {
        TreeMap<String, JsonObject> days = new TreeMap<String, JsonObject>(Comparator.reverseOrder());
        for (String type : new String[] {"seekhelp", "comment", "joint"}) {
            for (JsonObject item : activity(owner, viewer, type)) {
                String day = item.get("createTime").getAsString();
                JsonObject group = days.computeIfAbsent(day, key -> {
                    JsonObject created = new JsonObject();
                    String[] date = key.split("-");
                    JsonObject time = new JsonObject();
                    time.addProperty("year", date[0]);
                    time.addProperty("month", date[1]);
                    time.addProperty("day", date[2]);
                    created.add("formatTime", time);
                    created.add("data", new JsonObject());
                    return created;
                });
                JsonObject data = group.getAsJsonObject("data");
                if (!data.has(type)) {
                    JsonObject list = new JsonObject();
                    list.add("data", new JsonArray());
                    list.addProperty("more", 0);
                    data.add(type, list);
                }
                JsonObject list = data.getAsJsonObject(type);
                int total = list.get("more").getAsInt() + 1;
                list.addProperty("more", total);
                if (type.equals("seekhelp") || total <= TIMELINE_SHOWN) {
                    list.getAsJsonArray("data").add(item);
                }
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("memberId", owner.get("memberId").getAsString());
        page.addProperty("memberName", owner.get("memberName").getAsString());
        page.add("memberAvatar", owner.get("avatar"));
        page.add("background", owner.get("background"));
        page.addProperty("relatemeNum", relateMe(owner).size());
        page.addProperty("count", activity(owner, viewer, "seekhelp").size());
        JsonArray content = new JsonArray();
        days.values().forEach(content::add);
        page.add("content", content);
        return page;
    }

    private JsonArray dayList(JsonObject owner, JsonObject viewer, String type, String day) {
        JsonArray list = new JsonArray();
        for (JsonObject item : activity(owner, viewer, type)) {
            if (item.get("createTime").getAsString().equals(day)) {
                list.add(item);
            }
        }
        return list;
    }

    /** What the member wrote of one type, newest first, as the viewer sees it in the timeline. */
    private List<JsonObject> activity(JsonObject owner, JsonObject viewer, String type) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject post : posts) {
            List<JsonElement> items = new ArrayList<JsonElement>();
            if (type.equals("seekhelp")) {
                items.add(view(post, viewer));
            } else if (type.equals("joint")) {
                post.getAsJsonArray("joint").forEach(items::add);
            } else {
                for (JsonElement comment : post.getAsJsonArray("comment")) {
                    items.add(comment);
                    comment.getAsJsonObject().getAsJsonArray("reply").forEach(items::add);
                }
            }
            for (JsonElement element : items) {
                if (sameMember(element.getAsJsonObject(), owner)) {
                    JsonObject item = element.getAsJsonObject().deepCopy();
                    item.addProperty("seekhelpContent", post.get("content").getAsString());
                    found.add(item);
                }
            }
        }
        found.sort(Comparator.comparingInt((JsonObject item) -> item.get("id").getAsInt()).reversed());
        return found;
    }

    /** Tells the author of what was answered or praised, unless they did it themselves. */
    private void relate(JsonObject answered, JsonObject actor, JsonObject post, String type, String content) {
        if (sameMember(answered, actor)) {
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("cid", post.get("id").getAsString());
        message.addProperty("type", type);
        message.addProperty("memberId", actor.get("memberId").getAsString());
        message.addProperty("memberName", actor.get("memberName").getAsString());
        message.add("memberAvatar", actor.get("avatar"));
        message.addProperty("createTime", LocalDate.now().toString());
        message.add("contentImage", post.get("contentImage"));
        message.addProperty("content", content);
        message.addProperty("orgContent", post.get("content").getAsString());
        relateMe.computeIfAbsent(answered.get("memberId").getAsString(), key -> new JsonArray()).add(message);
    }

    private JsonArray relateMe(JsonObject member) {
        JsonArray messages = relateMe.getOrDefault(member.get("memberId").getAsString(), new JsonArray());
        JsonArray newestFirst = new JsonArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            newestFirst.add(messages.get(i));
        }
        return newestFirst;
    }

    /** Something the member writes now, with a new id. */
    private JsonObject written(JsonObject me, String content) {
        JsonObject item = new JsonObject();
        item.addProperty("id", ++lastId);
        item.addProperty("memberId", me.get("memberId").getAsString());
        item.addProperty("memberName", me.get("memberName").getAsString());
        item.add("memberAvatar", me.get("avatar"));
        item.addProperty("content", content);
        item.addProperty("createTime", LocalDate.now().toString());
        return item;
    }

    private JsonObject view(JsonObject post, JsonObject me) {
        JsonObject view = post.deepCopy();
        boolean praised = false;
        for (JsonElement joint : post.getAsJsonArray("joint")) {
            praised |= me != null && sameMember(joint.getAsJsonObject(), me);
        }
        view.addProperty("is_joint", praised);
        return view;
    }

    private JsonArray page(JsonArray all, Request request) {
        int start = request.number("start", 0);
        int count = request.number("count", all.size());
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + count); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private JsonObject post(String id) {
        for (JsonObject post : posts) {
            if (post.get("id").getAsString().equals(id)) {
                return post;
            }
        }
        return null;
    }

    private JsonObject member(String key, String value) {
        for (JsonElement member : members) {
            if (member.getAsJsonObject().get(key).getAsString().equals(value)) {
                return member.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean sameMember(JsonObject item, JsonObject member) {
        return item.get("memberId").getAsString().equals(member.get("memberId").getAsString());
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", OK);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject fail(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", FAIL);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** The fields of a request (query, form or multipart) and the files it sent. */
    private static class Request {
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        final List<byte[]> files = new ArrayList<byte[]>();
        final String host;

        Request(HttpExchange exchange, byte[] body) {
            host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            readForm(exchange.getRequestURI().getRawQuery());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                readMultipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else {
                readForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        String get(String key) {
            return fields.getOrDefault(key, "");
        }

        int number(String key, int otherwise) {
            return get(key).isEmpty() ? otherwise : Integer.parseInt(get(key));
        }

        private void readForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                String[] keyValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }

        private void readMultipart(byte[] body, String boundary) {
            byte[] separator = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = new byte[body.length + 2];
            data[0] = '\r';
            data[1] = '\n';
            System.arraycopy(body, 0, data, 2, body.length);
            int start = indexOf(data, separator, 0);
            while (start >= 0) {
                int headersStart = start + separator.length + 2;
                int next = indexOf(data, separator, headersStart);
                int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (next < 0 || headersEnd < 0) {
                    break;
                }
                String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] value = Arrays.copyOfRange(data, headersEnd + 4, next);
                String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=")) {
                    files.add(value);
                } else {
                    fields.put(name, new String(value, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = from; i <= data.length - part.length; i++) {
                for (int j = 0; j < part.length; j++) {
                    if (data[i + j] != part[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
