/*
 * WordPressStub: a small stand-in for the site's WordPress server, for tests and the start command.
 *
 * It serves the routes the app calls (see WordPressApiInterface) under http://127.0.0.1:PORT/wp-json/,
 * from sample data loaded once from a JSON file (stubs/wordpress-data.json). Posted comments, ratings
 * and user changes are kept in memory only; the file is never written.
 */
package wordpress.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WordPressStub {

    private static final DateTimeFormatter DATE_TEXT = DateTimeFormatter.ofPattern("d MMMM yyyy, HH:mm", Locale.ENGLISH);
    private static final Pattern ID_ROUTE = Pattern.compile("(wp/v2/users|app/v1/comments)/(\\d{1,9})(/rating)?");
    private static final String[] LISTS = {"posts", "comments", "users", "ads", "bullion", "currencies", "shares"};

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private WordPressStub(JsonObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Loads the data file and serves it on 127.0.0.1:port (0 = a free port). */
    public static WordPressStub start(Path dataFile, int port) {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            JsonObject data = GSON.fromJson(reader, JsonObject.class);
            for (String key : LISTS) if (!data.has(key)) data.add(key, new JsonArray());
            return new WordPressStub(data, port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the WordPress stub from " + dataFile, e);
        }
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** The wp-json root, e.g. http://127.0.0.1:8080/wp-json/ (the app's wordpress.url). */
    public String getUrl() { return "http://127.0.0.1:" + getPort() + "/wp-json/"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/wordpress-data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        System.out.println(start(file, port).getUrl()); // the server's threads keep the JVM alive
    }

    // ---- plumbing ----

    private record Reply(int status, JsonElement body) {}
    private static Reply ok(JsonElement body) { return new Reply(200, body); }

    /** A refusal, answered as WordPress does: {"code", "message", "data": {"status"}}. */
    private static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    private static ApiError notFound(String code, String msg) { return new ApiError(404, code, msg); }
    private static ApiError badRequest(String code, String msg) { return new ApiError(400, code, msg); }

    private static ApiError noRoute() {
        return notFound("rest_no_route", "No route was found matching the URL and request method.");
    }

    /** Builds a JSON object from key/value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? ((JsonElement) v).deepCopy() : GSON.toJsonTree(v));
        }
        return o;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            Map<String, String> form = method.equals("POST")
                    ? parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : Map.of();
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/wp-json/")) throw noRoute();
            String route = path.substring("/wp-json/".length()).replaceAll("/+$", "");
            synchronized (data) {
                reply = route(method, route, query, form, ex);
            }
        } catch (ApiError e) {
            reply = new Reply(e.status, obj("code", e.code, "message", e.getMessage(), "data", obj("status", e.status)));
        }
        byte[] bytes = GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private Reply route(String method, String route, Map<String, String> q, Map<String, String> f, HttpExchange ex) {
        boolean get = method.equals("GET"), post = method.equals("POST");
        switch (route) {
            case "wp/v2/posts": if (get) return ok(posts(q, ex)); break;
            case "wp/v2/comments":
                if (get) return ok(comments(q));
                if (post) return postComment(f);
                break;
            case "app/v1/login": if (post) return ok(login(f)); break;
            case "app/v1/register": if (post) return register(f); break;
            case "app/v1/google-user": if (post) return googleUser(f); break;
            case "app/v1/ads": case "app/v1/bullion": case "app/v1/currencies": case "app/v1/shares":
                if (get) return ok(data.get(route.substring("app/v1/".length())));
                break;
            default:
                Matcher m = ID_ROUTE.matcher(route);
                if (!m.matches()) break;
                int id = Integer.parseInt(m.group(2));
                if (m.group(1).equals("app/v1/comments")) {
                    if (post && m.group(3) != null) return ok(rate(id, f));
                } else if (m.group(3) == null) {
                    if (get) return ok(userJson(user(id)));
                    if (post) return ok(updateUser(id, f));
                }
        }
        throw noRoute();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** An optional integer parameter; a present but non-numeric value is a 400. */
    private static Integer intParam(Map<String, String> p, String name, Integer fallback) {
        String v = str(p, name);
        if (v.isEmpty()) return fallback;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw badRequest("rest_invalid_param", "Invalid parameter: " + name);
        }
    }

    private static String str(Map<String, String> p, String name) { return p.getOrDefault(name, "").trim(); }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String key, int id) {
        for (JsonObject o : list(key)) if (num(o, "id") == id) return o;
        return null;
    }

    private int nextId(String key) {
        return list(key).stream().mapToInt(o -> num(o, "id")).max().orElse(0) + 1;
    }

    private static int perPage(Map<String, String> q) {
        int perPage = intParam(q, "per_page", 10);
        if (perPage < 1 || perPage > 100) throw badRequest("rest_invalid_param", "Invalid parameter: per_page");
        return perPage;
    }

    // ---- posts and comments ----

    private JsonArray posts(Map<String, String> q, HttpExchange ex) {
        // Both categories and exclude take a single integer here, so a comma-separated list gets a
        // 400, whereas WordPress accepts a list of IDs for either one. The page parameter is
        // ignored, so offset is the only way to move through results.
        Integer category = intParam(q, "categories", null), exclude = intParam(q, "exclude", null);
        int perPage = perPage(q), offset = intParam(q, "offset", 0);
        if (offset < 0) throw badRequest("rest_invalid_param", "Invalid parameter: offset");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : list("posts")) {
            boolean inCategory = category == null || p.getAsJsonArray("categories").contains(new JsonPrimitive(category));
            if (inCategory && (exclude == null || num(p, "id") != exclude)) found.add(p);
        }
        found.sort(Comparator.comparing((JsonObject p) -> str(p, "date")).thenComparingInt(p -> num(p, "id")).reversed());
        ex.getResponseHeaders().set("X-WP-Total", String.valueOf(found.size()));
        ex.getResponseHeaders().set("X-WP-TotalPages", String.valueOf((found.size() + perPage - 1) / perPage));
        JsonArray out = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + perPage; i++) out.add(postJson(found.get(i)));
        return out;
    }

    private JsonObject postJson(JsonObject p) {
        int id = num(p, "id");
        JsonObject author = find("users", num(p, "author"));
        long commentCount = list("comments").stream().filter(c -> num(c, "post") == id).count();
        return obj("id", id, "date", str(p, "date"), "date_text", str(p, "date_text"),
                "title", obj("rendered", str(p, "title")), "content", obj("rendered", str(p, "content")),
                "featured_media", num(p, "featured_media"), "featured_image_url", str(p, "featured_image_url"),
                "author", num(p, "author"), "author_name", author == null ? "" : str(author, "name"),
                "comment_count", commentCount, "categories", p.get("categories"));
    }

    private JsonArray comments(Map<String, String> q) {
        Integer post = intParam(q, "post", null);
        int perPage = perPage(q);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : list("comments")) if (post == null || num(c, "post") == post) found.add(c);
        // Comments come back oldest first and with every status, including hold. The WordPress
        // comments route defaults to newest first and, for a request without a login, returns only
        // approved comments.
        found.sort(Comparator.comparing((JsonObject c) -> str(c, "date")).thenComparingInt(c -> num(c, "id")));
        JsonArray out = new JsonArray();
        // Only the first per_page matches are ever returned: there is no page or offset and no
        // X-WP-Total headers, whereas WordPress supports all three on this route.
        for (int i = 0; i < found.size() && i < perPage; i++) out.add(commentJson(found.get(i)));
        return out;
    }

    private static JsonObject commentJson(JsonObject c) {
        return obj("id", num(c, "id"), "post", num(c, "post"), "parent", num(c, "parent"),
                "author", num(c, "author"), "author_name", str(c, "author_name"), "date", str(c, "date"),
                "date_text", str(c, "date_text"), "content", obj("rendered", str(c, "content")),
                "status", str(c, "status"), "like_count", num(c, "like_count"),
                "dislike_count", num(c, "dislike_count"));
    }

    private Reply postComment(Map<String, String> f) {
        Integer postId = intParam(f, "post", null);
        if (postId == null) throw badRequest("rest_comment_invalid_post_id", "A post is required.");
        if (find("posts", postId) == null) throw notFound("rest_post_invalid_id", "Invalid post ID.");
        String content = str(f, "content");
        if (content.isEmpty()) throw badRequest("rest_comment_content_invalid", "Invalid comment content.");
        int parent = intParam(f, "parent", 0);
        JsonObject parentComment = find("comments", parent);
        if (parent != 0 && (parentComment == null || num(parentComment, "post") != postId)) {
            throw badRequest("rest_comment_invalid_parent", "Parent comment is not a comment of this post.");
        }
        // Author and status are taken from the form with no login. In WordPress only an
        // authenticated user can set the author, and only one allowed to moderate can set the
        // status.
        int authorId = intParam(f, "author", 0);
        JsonObject user = authorId == 0 ? null : find("users", authorId);
        String status = str(f, "status");
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        JsonObject c = obj("id", nextId("comments"), "post", postId, "parent", parent,
                "author", user == null ? 0 : authorId,
                "author_name", user == null ? str(f, "author_name") : str(user, "name"),
                "date", now.toString(), "date_text", now.format(DATE_TEXT), "content", content,
                "status", status.equals("1") || status.equals("approved") ? "approved" : "hold",
                "like_count", 0, "dislike_count", 0);
        data.getAsJsonArray("comments").add(c);
        return new Reply(201, commentJson(c));
    }

    private JsonObject rate(int id, Map<String, String> f) {
        JsonObject c = find("comments", id);
        if (c == null) throw notFound("rest_comment_invalid_id", "Invalid comment ID.");
        String value = str(f, "meta_value");
        String key = value.equals("1") ? "like_count" : value.equals("-1") ? "dislike_count" : null;
        if (key == null) throw badRequest("invalid_rating", "meta_value must be 1 (like) or -1 (dislike).");
        c.addProperty(key, num(c, key) + 1);
        return commentJson(c);
    }

    // ---- users ----

    private JsonObject user(int id) {
        JsonObject u = find("users", id);
        if (u == null) throw notFound("rest_user_invalid_id", "Invalid user ID.");
        return u;
    }

    private JsonObject userBy(String field, String value) {
        for (JsonObject u : list("users")) if (!value.isEmpty() && str(u, field).equalsIgnoreCase(value)) return u;
        return null;
    }

    /** The public view of a user: never the password or google_id. */
    private static JsonObject userJson(JsonObject u) {
        int id = num(u, "id");
        String avatar = "http://127.0.0.1/avatar/" + id + "-";
        // Every user view here includes the email. WordPress shows email only in the edit context,
        // to a user allowed to edit. The avatar URLs are fixed local addresses rather than
        // Gravatar ones.
        return obj("id", id, "name", str(u, "name"), "email", str(u, "email"), "url", str(u, "url"), "avatar_urls",
                obj("24", avatar + "24.png", "48", avatar + "48.png", "96", avatar + "96.png"));
    }

    private JsonObject updateUser(int id, Map<String, String> f) {
        // Any request may change any user here, while WordPress requires an authenticated user
        // with permission to edit that user.
        JsonObject u = user(id);
        if (f.containsKey("email")) {
            String email = str(f, "email");
            if (!email.contains("@")) throw badRequest("rest_invalid_param", "Invalid email address.");
            JsonObject other = userBy("email", email);
            if (other != null && other != u) throw badRequest("existing_user_email", "Email already registered.");
            u.addProperty("email", email);
        }
        if (f.containsKey("name")) u.addProperty("name", str(f, "name"));
        if (f.containsKey("url")) u.addProperty("url", str(f, "url"));
        return userJson(u);
    }

    private JsonObject login(Map<String, String> f) {
        JsonObject u = userBy("email", str(f, "email"));
        String password = f.get("password");
        if (u == null || password == null || !u.has("password") || !str(u, "password").equals(password)) {
            throw new ApiError(403, "invalid_login", "Wrong email or password.");
        }
        return userJson(u);
    }

    private JsonObject createUser(String username, String email, String password, String name) {
        JsonObject u = obj("id", nextId("users"), "username", username, "name", name.isEmpty() ? username : name,
                "email", email, "url", "");
        if (!password.isEmpty()) u.addProperty("password", password);
        data.getAsJsonArray("users").add(u);
        return u;
    }

    private Reply register(Map<String, String> f) {
        String username = str(f, "username"), email = str(f, "email"), password = f.getOrDefault("password", "");
        if (username.isEmpty() || email.isEmpty() || password.isEmpty()) {
            throw badRequest("missing_fields", "Username, email and password are required.");
        }
        if (userBy("username", username) != null) throw badRequest("existing_user_login", "Username already exists.");
        if (userBy("email", email) != null) throw badRequest("existing_user_email", "Email already registered.");
        return new Reply(201, userJson(createUser(username, email, password, str(f, "name"))));
    }

    /** Finds the user by google_id, else by email (linking the google_id), else creates one. */
    private Reply googleUser(Map<String, String> f) {
        String googleId = str(f, "google_id"), email = str(f, "email");
        JsonObject u = userBy("google_id", googleId);
        if (u != null) return ok(userJson(u));
        if (email.isEmpty()) throw badRequest("missing_fields", "An email is required.");
        u = userBy("email", email);
        int status = 200;
        if (u == null) {
            String base = str(f, "username");
            if (base.isEmpty()) base = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
            String username = base;
            for (int n = 2; userBy("username", username) != null; n++) username = base + n;
            String name = str(f, "name");
            if (name.isEmpty()) name = (str(f, "first_name") + " " + str(f, "last_name")).trim();
            if (name.isEmpty()) name = str(f, "nickname");
            u = createUser(username, email, f.getOrDefault("password", ""), name);
            status = 201;
        }
        if (!googleId.isEmpty()) u.addProperty("google_id", googleId);
        return new Reply(status, userJson(u));
    }
}
