/*
 * Stand-in for the servers the app calls, which can't be had here: the Directus CMS (material.example
 * and its sibling hosts), the file hosts (resources.example, cdn.example, assets.example), the GIPHY
 * API and the music catalogue. One JDK HTTP server on 127.0.0.1 answers for all of them: a request
 * for https://HOST/PATH arrives as /HOST/PATH (ServerHosts rewrites the code's addresses once the
 * system property it reads is set; start() sets it). It answers from the data it holds and what
 * clients write to it: Directus items (list with filter/sort/limit/offset, read, create, update,
 * delete), file upload and assets, login and refresh, static files, and GIPHY sticker search.
 */
package devserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class DevServer {

    /** The system property ServerHosts reads (mobi.alriro.collagequick.utils.ServerHosts.PROPERTY). */
    public static final String PROPERTY = "collagequick.server";

    private static HttpServer server;
    private static String baseUrl;

    /** Directus collections: name -> rows. */
    private static final Map<String, List<JsonObject>> items = new ConcurrentHashMap<>();
    /** Files by "/host/path"; uploads are kept under "/assets/<id>" for every CMS host. */
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Refresh token -> account e-mail. */
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> accounts = new ConcurrentHashMap<>();
    private static final Gson gson = new Gson();

    private DevServer() {
    }

    /**
     * Starts the stand-in (once) with its data, points the code's addresses at it and returns its
     * base URL, e.g. http://127.0.0.1:40123.
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                seed();
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", DevServer::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
                baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        System.setProperty(PROPERTY, baseUrl);
        return baseUrl;
    }

    /** Stops the stand-in; its data is dropped and the code's own addresses apply again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(PROPERTY);
    }

    /** The rows a collection holds now (copies), for checking what clients wrote. */
    public static List<JsonObject> rows(String collection) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(collection)) {
            out.add(row.deepCopy());
        }
        return out;
    }

    // ==================== requests ====================

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            String[] parts = raw.substring(1).split("/", 2);
            String host = parts[0];
            String path = parts.length > 1 ? parts[1] : "";
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (host.equals("api.giphy.com") && path.startsWith("v1/")) {
                giphy(ex, path, query);
            } else if (path.startsWith("items/")) {
                items(ex, method, path.substring("items/".length()), query);
            } else if (path.equals("files") && method.equals("POST")) {
                upload(ex);
            } else if (path.startsWith("auth/") && method.equals("POST")) {
                auth(ex, path.substring("auth/".length()));
            } else if (method.equals("GET")) {
                // Directus's /assets/<id> takes transformation parameters such as width, height
                // and fit, and sends the file's stored type. Here the query is ignored and the
                // uploaded bytes come back as kept, from any CMS host. Their type comes from
                // contentType on a path with no extension, so it is application/octet-stream.
                byte[] data = path.startsWith("assets/") ? files.get("/" + path) : files.get(raw);
                if (data == null && raw.matches("/resources\\.example/grid/magzines/[^/]+/[^/]+\\.(webp|jpg|png)")
                        && files.containsKey(raw.substring(0, raw.lastIndexOf('/')) + ".zip")) {
                    // A magazine template's folder also holds its cover picture (the templates' lists
                    // show it); the stand-in draws one under whatever name it is asked for.
                    data = png(new Color(0x8E, 0x44, 0xAD));
                }
                if (data == null && raw.equals("/resources.example/grid/posters/draft_frames/package.zip")) {
                    // Made when first asked, while the app runs: the materials it is built from
                    // need the graphics a test's class set-up hasn't loaded yet.
                    data = draftBuilderPackage();
                    files.put(raw, data);
                }
                if (data == null && raw.matches("/resources\\.example/grid/frame/[^/]+/(icon/[^/]+\\.webp|[^/]+\\.zip)")) {
                    // The online frames FrameImageManager lists: an icon, and a package holding
                    // <name>/01.webp .. 04.webp (the pieces the frame views read), drawn as asked.
                    data = raw.contains("/icon/") ? png(new Color(0x2E, 0x86, 0xC1)) : frame(raw.substring(raw.lastIndexOf('/') + 1, raw.length() - 4));
                }
                if (data == null) {
                    error(ex, 404, "Not found: " + raw);
                } else {
                    send(ex, 200, contentType(raw), data);
                }
            } else {
                error(ex, 405, "Method not allowed");
            }
        } catch (RuntimeException e) {
            error(ex, 400, String.valueOf(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private static void items(HttpExchange ex, String method, String path, Map<String, String> query)
            throws IOException {
        String[] parts = path.split("/", 2);
        String collection = decode(parts[0]);
        String id = parts.length > 1 ? decode(parts[1]) : null;
        List<JsonObject> rows = table(collection);
        synchronized (rows) {
            if (id == null && method.equals("GET")) {
                // Directus adds a meta object (total_count, filter_count) when asked with meta.
                // Here that parameter is ignored and a list answer carries only data.
                data(ex, 200, list(rows, query));
            } else if (id == null && method.equals("POST")) {
                JsonElement body = JsonParser.parseString(readBody(ex));
                if (body.isJsonArray()) {
                    JsonArray created = new JsonArray();
                    for (JsonElement e : body.getAsJsonArray()) {
                        created.add(create(rows, e.getAsJsonObject()));
                    }
                    data(ex, 200, created);
                } else {
                    data(ex, 200, create(rows, body.getAsJsonObject()));
                }
            } else if (id != null) {
                JsonObject row = find(rows, id);
                if (row == null) {
                    error(ex, method.equals("GET") ? 403 : 404, "Item " + id + " of " + collection + " not found");
                } else if (method.equals("GET")) {
                    data(ex, 200, project(row, query.get("fields")));
                } else if (method.equals("PATCH")) {
                    // Directus checks each key against the collection's fields and the caller's
                    // permissions. Here any key, even an unknown one, is written onto the row, and
                    // only id is kept unchanged. date_updated is stamped on every row, where
                    // Directus fills it only for a field set up as a date-updated field.
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(readBody(ex)).getAsJsonObject().entrySet()) {
                        if (!e.getKey().equals("id")) {
                            row.add(e.getKey(), e.getValue());
                        }
                    }
                    row.addProperty("date_updated", now());
                    data(ex, 200, row);
                } else if (method.equals("DELETE")) {
                    rows.remove(row);
                    send(ex, 204, null, null);
                } else {
                    error(ex, 405, "Method not allowed");
                }
            } else {
                error(ex, 405, "Method not allowed");
            }
        }
    }

    /** Adds a row; a missing id gets the next number (numeric collections) or a new UUID. */
    private static JsonObject create(List<JsonObject> rows, JsonObject row) {
        if (!row.has("id") || row.get("id").isJsonNull()) {
            boolean numeric = true;
            long max = 0;
            for (JsonObject r : rows) {
                JsonElement id = r.get("id");
                if (id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber()) {
                    max = Math.max(max, id.getAsLong());
                } else {
                    numeric = false;
                }
            }
            if (numeric) {
                row.addProperty("id", max + 1);
            } else {
                row.addProperty("id", UUID.randomUUID().toString());
            }
        } else if (find(rows, row.get("id").getAsString()) != null) {
            throw new IllegalArgumentException("Value for field \"id\" has to be unique");
        }
        row.addProperty("date_created", now());
        rows.add(row);
        return row;
    }

    /** Directus list semantics the app uses: filter[f][_eq|_neq|_in|_nin|_null|_nnull|_contains], search, sort, offset, limit. */
    private static JsonArray list(List<JsonObject> rows, Map<String, String> query) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (matches(row, query)) {
                out.add(row);
            }
        }
        String sort = query.get("sort");
        if (sort != null && !sort.isEmpty()) {
            Comparator<JsonObject> order = null;
            for (String key : sort.split(",")) {
                boolean desc = key.startsWith("-");
                String field = desc ? key.substring(1) : key;
                Comparator<JsonObject> c = (a, b) -> compare(a.get(field), b.get(field));
                if (desc) {
                    c = c.reversed();
                }
                order = order == null ? c : order.thenComparing(c);
            }
            out.sort(order);
        }
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 100;
        JsonArray result = new JsonArray();
        for (int i = offset; i < out.size() && (limit < 0 || i < offset + limit); i++) {
            result.add(project(out.get(i), query.get("fields")));
        }
        return result;
    }

    private static boolean matches(JsonObject row, Map<String, String> query) {
        for (Map.Entry<String, String> q : query.entrySet()) {
            String key = q.getKey();
            // Directus's search looks into the values of a row's text and number fields. Here the
            // row's whole JSON text is matched case-insensitively, keys and punctuation included,
            // so a term such as status matches every row that has that field.
            if (key.equals("search")) {
                if (!row.toString().toLowerCase(Locale.ROOT).contains(q.getValue().toLowerCase(Locale.ROOT))) {
                    return false;
                }
                continue;
            }
            if (!key.startsWith("filter[")) {
                continue;
            }
            // Directus also takes a filter as one JSON object, filters on related fields, _and/_or
            // groups and many more operators such as _gt or _starts_with. Here only the bracket
            // form filter[field][op] on a top-level field is read, and values are compared as
            // text. Any other operator throws, which handle turns into a 400.
            String[] f = key.substring("filter[".length(), key.length() - 1).split("\\]\\[");
            JsonElement v = row.get(f[0]);
            String value = v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
            String op = f.length > 1 ? f[1] : "_eq";
            List<String> set = Arrays.asList(q.getValue().split(","));
            boolean ok;
            switch (op) {
                case "_eq": ok = q.getValue().equals(value); break;
                case "_neq": ok = !q.getValue().equals(value); break;
                case "_in": ok = value != null && set.contains(value); break;
                case "_nin": ok = value == null || !set.contains(value); break;
                case "_null": ok = value == null; break;
                case "_nnull": ok = value != null; break;
                case "_contains": ok = value != null && value.contains(q.getValue()); break;
                default: throw new IllegalArgumentException("Unknown filter operator " + op);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static int compare(JsonElement a, JsonElement b) {
        boolean an = a == null || a.isJsonNull();
        boolean bn = b == null || b.isJsonNull();
        if (an || bn) {
            return an == bn ? 0 : an ? 1 : -1;
        }
        if (a.isJsonPrimitive() && b.isJsonPrimitive()
                && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }

    private static JsonElement project(JsonObject row, String fields) {
        // Directus expands dotted fields such as author.name into the related item. Here only the
        // part before the first dot is kept, and its value is returned as stored, an id or array
        // rather than the related row.
        if (fields == null || fields.isEmpty() || fields.contains("*")) {
            return row;
        }
        JsonObject out = new JsonObject();
        for (String f : fields.split(",")) {
            String top = f.split("\\.")[0];
            if (row.has(top)) {
                out.add(top, row.get(top));
            }
        }
        return out;
    }

    private static JsonObject find(List<JsonObject> rows, String id) {
        for (JsonObject r : rows) {
            JsonElement v = r.get("id");
            if (v != null && !v.isJsonNull() && v.getAsString().equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** multipart/form-data POST files: keeps the file part's bytes and answers a directus_files row. */
    private static void upload(HttpExchange ex) throws IOException {
        // Directus keeps a file's type, storage, title and other metadata. Here the row holds only
        // the id, the file part's filename_download and filesize, and each other form field as
        // text. The content is kept in memory under /assets/<id>.
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            error(ex, 400, "multipart body expected");
            return;
        }
        String boundary = "--" + type.substring(b + "boundary=".length()).replace("\"", "");
        byte[] body = readAll(ex.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JsonObject file = new JsonObject();
        String id = UUID.randomUUID().toString();
        file.addProperty("id", id);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            if (filename != null) {
                byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
                files.put("/assets/" + id, data);
                file.addProperty("filename_download", filename);
                file.addProperty("filesize", data.length);
            } else if (name != null) {
                file.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (!file.has("filesize")) {
            error(ex, 400, "No file in upload");
            return;
        }
        List<JsonObject> rows = table("directus_files");
        synchronized (rows) {
            rows.add(file);
        }
        data(ex, 200, file);
    }

    /** auth/login with a known account, auth/refresh with a refresh token handed out before. */
    private static void auth(HttpExchange ex, String what) throws IOException {
        JsonObject body = JsonParser.parseString(readBody(ex)).getAsJsonObject();
        String email;
        if (what.equals("login")) {
            email = str(body, "email");
            if (email == null || !String.valueOf(str(body, "password")).equals(accounts.get(email))) {
                error(ex, 401, "Invalid user credentials.");
                return;
            }
        } else if (what.equals("refresh")) {
            email = refreshTokens.remove(String.valueOf(str(body, "refresh_token")));
            if (email == null) {
                error(ex, 401, "Invalid refresh token.");
                return;
            }
        } else {
            error(ex, 404, "Not found");
            return;
        }
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, email);
        JsonObject out = new JsonObject();
        // Directus checks this access token on later requests and enforces permissions. Here no
        // request reads an Authorization header, so the token is never checked and every
        // collection can be read and written without logging in.
        out.addProperty("access_token", UUID.randomUUID().toString());
        out.addProperty("refresh_token", refresh);
        out.addProperty("expires", 900000);
        data(ex, 200, out);
    }

    /** GIPHY v1 search/trending over the stickers held in the "giphy" table. */
    private static void giphy(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        boolean search = path.endsWith("/search");
        if (!path.endsWith("/search") && !path.endsWith("/trending")) {
            error(ex, 404, "Not found");
            return;
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject gif : table("giphy")) {
            String words = (str(gif, "title") + " " + str(gif, "slug")).toLowerCase(Locale.ROOT);
            if (!search || (!q.isEmpty() && words.contains(q))) {
                hits.add(gif);
            }
        }
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 25;
        JsonArray data = new JsonArray();
        for (int i = offset; i < hits.size() && i < offset + limit; i++) {
            data.add(hits.get(i));
        }
        // GIPHY's answers also carry a meta object with a status, a message and a response id.
        // Here only data and pagination are sent, and each result is the row as seeded, without
        // the user and rating fields real results have.
        JsonObject out = new JsonObject();
        out.add("data", data);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_count", hits.size());
        pagination.addProperty("count", data.size());
        pagination.addProperty("offset", offset);
        out.add("pagination", pagination);
        send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ==================== data ====================

    private static List<JsonObject> table(String collection) {
        return items.computeIfAbsent(collection, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    private static void add(String collection, Object... keyValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        }
        table(collection).add(row);
    }

    /** The CMS content, files and catalogues the stand-in starts with. */
    private static void seed() throws IOException {
        items.clear();
        files.clear();
        accounts.put("admin@example.com", "admin");
        add("Status", "id", "published");
        add("Status", "id", "draft");
        add("Apps", "id", "quickgrid", "name", "QuickGrid");
        add("PosterCategories", "id", "Templates", "name", "Templates");
        add("Ratio", "id", "1:1", "name", "1:1");
        add("Ratio", "id", "3:4", "name", "3:4");
        add("Tags", "id", "Birthday", "name", "Birthday", "sort", 1);
        add("Tags", "id", "Travel", "name", "Travel", "sort", 2);
        add("HomePage", "id", "quick grid templates", "version", 3);
        add("HomePage", "id", "quick grid templates home", "version", 3);
        add("GridHomeSections", "id", "popular", "title", "Popular", "subtitle", "Most used",
                "tag", "Birthday", "enabled", true, "max_items", 6, "see_more_button", true,
                "poster_source", "tag", "sort", 1);
        add("GridHomeSections", "id", "travel", "title", "Travel", "tag", "Travel", "enabled", true,
                "max_items", 6, "sort", 2);
        // Posters: internal name poster_N picks the magazine template magzine_N (PosterConverter),
        // whose package is the served magzines/magzine_N.zip (two cells each).
        String[][] posters = {{"p1", "poster_50", "Birthday cake", "Birthday", "1:1"},
                {"p2", "poster_55", "Party time", "Birthday", "3:4"},
                {"p3", "poster_61", "Beach days", "Travel", "3:4"}};
        int sort = 1;
        for (String[] p : posters) {
            String cover = "https://resources.example/grid/posters/" + p[1] + "/cover.png";
            add("Posters", "id", p[0], "internal_name", p[1], "display_name", p[2], "status", "published",
                    "category", "Templates", "ratio", p[4], "width", 1000, "height", p[4].equals("1:1") ? 1000 : 1333,
                    "pages", 1, "input_media_count", 2, "cover_path", cover,
                    "zip_path", "https://resources.example/grid/magzines/magzine_" + p[1].substring(7) + ".zip",
                    "publish_time", "2024-0" + (sort + 1) + "-01T00:00:00Z",
                    "sort", sort, "is_pro", false, "download_count", 0, "tags", new String[]{p[3]});
            add("Posters_Tags", "id", sort, "Posters_id", p[0], "Tags_id", p[3]);
            add("GridHomeSections_Posters", "id", sort, "GridHomeSections_id",
                    p[3].equals("Travel") ? "travel" : "popular", "Posters_id", p[0]);
            putFile(cover, png(new Color(0xE9, 0x7A, 0x5B)));
            sort++;
        }
        // One poster of the Draft Builder category (the editor's poster page applies it through
        // DraftPosterTemplateLoader), with the package TemplatePackageManager reads (src/template).
        add("PosterCategories", "id", "Draft Builder", "name", "Draft Builder");
        add("Posters", "id", "p4", "internal_name", "draft_frames", "display_name", "Two frames", "status", "published",
                "category", "Draft Builder", "ratio", "1:1", "width", 1000, "height", 1000, "pages", 1,
                "input_media_count", 2, "cover_path", "https://resources.example/grid/posters/draft_frames/cover.png",
                "zip_path", "https://resources.example/grid/posters/draft_frames/package.zip",
                "publish_time", "2024-01-01T00:00:00Z", "sort", sort, "is_pro", false, "download_count", 0);
        putFile("https://resources.example/grid/posters/draft_frames/cover.png", png(new Color(0x48, 0xC9, 0xB0)));
        add("ResourceTypes", "id", 1, "key", "png", "name", "PNG", "extension", "png");
        add("ResourceTypes", "id", 2, "key", "webp", "name", "WEBP", "extension", "webp");
        add("ResourceTypes", "id", 3, "key", "zip", "name", "ZIP", "extension", "zip");
        add("MaterialTypes", "id", 1, "key", "sticker", "name", "Sticker");
        add("MaterialTypes", "id", 2, "key", "background", "name", "Background");
        add("Material_Versions", "id", "QuickGridSticker", "version", 2);
        add("Material_Versions", "id", "QuickGridBG", "version", 2);
        String[][] groups = {{"m1", "sticker", "emoji_faces", "Emoji faces", "1"},
                {"m2", "sticker", "party_hats", "Party hats", "1"},
                {"m3", "background", "soft_colors", "Soft colours", "2"}};
        for (String[] g : groups) {
            String root = "https://resources.example/grid/" + g[1] + "/" + g[2];
            add("Materials", "id", g[0], "internal_name", g[2], "display_name", g[3], "group_name", g[3],
                    "material_type", Integer.parseInt(g[4]), "item_count", 3, "item_icon_type", 1, "original_type", 1,
                    "is_zip_original", true, "is_group", true, "cover_path", root + "/icon.png",
                    "resource_path", root + "/", "status", "published", "version", 1, "sort", 1);
            putFile(root + "/icon.png", png(Color.ORANGE));
            // A sticker group's package unpacks into its group folder and holds original/NN.png (the
            // paths its items name); a background's unpacks into original/ itself.
            String in = g[1].equals("sticker") ? "original/" : "";
            putFile(root + "/original.zip", zip(in + "01.png", png(Color.RED), in + "02.png", png(Color.GREEN), in + "03.png", png(Color.BLUE)));
            for (int i = 1; i <= 3; i++) {
                putFile(root + "/original/0" + i + ".png", png(new Color(40 * i, 120, 200)));
                putFile(root + "/icon/0" + i + ".png", png(new Color(40 * i, 200, 120)));
            }
            if (g[1].equals("sticker")) {
                add("QuickGridSticker", "id", table("QuickGridSticker").size() + 1, "material", g[0],
                        "status", "published", "sort", table("QuickGridSticker").size() + 1,
                        "is_vip", false, "download_count", 0);
            } else {
                add("QuickGridBG", "id", 1, "material", g[0], "status", "published", "sort", 1,
                        "is_vip", false, "download_count", 0);
            }
        }
        // The magazine templates MagzineActivity downloads: magzines/magzine_N.zip holds the app's
        // assets folder magzines/magzine_N (its magzinedata.json) under magzine_N/.
        File[] magazines = new File("src/main/assets/magzines").listFiles(File::isDirectory);
        for (File dir : magazines == null ? new File[0] : magazines) {
            List<Object> entries = new ArrayList<>();
            for (File f : dir.listFiles(File::isFile)) {
                entries.add(dir.getName() + "/" + f.getName());
                entries.add(Files.readAllBytes(f.toPath()));
            }
            putFile("https://resources.example/grid/magzines/" + dir.getName() + ".zip", zip(entries.toArray()));
        }
        // The text texture group TextureGroupManager downloads: its images as original.zip.
        putFile("https://resources.example/grid/texture/text_textures/original.zip",
                zip("01.png", png(new Color(0xC0, 0x39, 0x2B)), "02.png", png(new Color(0x29, 0x80, 0xB9))));
        for (String t : new String[]{"cat_dance", "heart_love", "party_confetti"}) {
            String media = "https://api.giphy.com/media/" + t;
            JsonObject gif = new JsonObject();
            gif.addProperty("id", t);
            gif.addProperty("type", "sticker");
            gif.addProperty("slug", t.replace('_', '-'));
            gif.addProperty("title", t.replace('_', ' ') + " sticker");
            JsonObject images = new JsonObject();
            for (String kind : new String[]{"fixed_width_small_still", "downsized_medium", "downsized", "original"}) {
                JsonObject image = new JsonObject();
                image.addProperty("url", media + "/" + kind + ".gif");
                image.addProperty("width", "100");
                image.addProperty("height", "100");
                image.addProperty("mp4", media + "/" + kind + ".mp4");
                images.add(kind, image);
                putFile(media + "/" + kind + ".gif", gif(Color.MAGENTA));
                putFile(media + "/" + kind + ".mp4", "mp4".getBytes(StandardCharsets.US_ASCII));
            }
            gif.add("images", images);
            table("giphy").add(gif);
        }
        // Music catalogue: 24 groups (the banner shows four pages of six); page 0 of the items is
        // also the featured list, whose tracks are fetched from tracks/recom/.
        String[] musicGroups = {"Happy", "Calm", "Epic", "Funny", "Romantic", "Sad", "Travel", "Sport", "Party",
                "Kids", "Nature", "Piano", "Rock", "Pop", "Jazz", "Electronic", "Cinematic", "Ambient",
                "Holiday", "Vlog", "Dance", "Acoustic", "Retro", "Lo-fi"};
        JsonArray groupList = new JsonArray();
        for (int i = 0; i < musicGroups.length; i++) {
            JsonObject group = new JsonObject();
            group.addProperty("id", i);
            group.addProperty("name", musicGroups[i]);
            group.addProperty("icon", musicGroups[i].toLowerCase(Locale.ROOT) + ".png");
            groupList.add(group);
            putFile("https://music.example/music/icons/" + musicGroups[i].toLowerCase(Locale.ROOT) + ".png",
                    png(Color.getHSBColor(i / (float) musicGroups.length, 0.6f, 0.9f)));
        }
        JsonObject home = new JsonObject();
        home.addProperty("md5", "1");
        home.add("data", groupList);
        putFile("https://music.example/music/", home.toString().getBytes(StandardCharsets.UTF_8));
        String[][] tracks = {{"0", "sunny_day.mp3", "00:12"}, {"0", "good_mood.mp3", "00:09"},
                {"1", "slow_river.mp3", "00:15"}};
        Map<String, JsonArray> pages = new LinkedHashMap<>();
        int trackId = 1;
        for (String[] t : tracks) {
            JsonObject track = new JsonObject();
            track.addProperty("id", trackId++);
            track.addProperty("name", t[1]);
            track.addProperty("duration", t[2]);
            pages.computeIfAbsent(t[0], k -> new JsonArray()).add(track);
            byte[] audio = wav(trackId);
            putFile("https://music.example/music/tracks/" + musicGroups[Integer.parseInt(t[0])] + "/" + t[1], audio);
            if ("0".equals(t[0])) {
                putFile("https://music.example/music/tracks/recom/" + t[1], audio);
            }
        }
        for (Map.Entry<String, JsonArray> page : pages.entrySet()) {
            JsonObject body = new JsonObject();
            body.add("data", page.getValue());
            putFile("https://music.example/music/items/" + page.getKey(), body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The AI tools' models (app.segment.ModelRegistry): zero-filled, of the size the registry
        // checks a download against; the Interpreter stand-in reads no model. One array a size.
        Map<Integer, byte[]> models = new LinkedHashMap<>();
        String[][] modelFiles = {{"deeplab_mobilenet_1_0", "1429716"}, {"edsr_x2_1_0", "1233000"},
                {"edsr_1_0", "1233000"}, {"SRWNNdeBlur1", "1233000"}, {"SRWNNdeBlur2", "1233000"},
                {"SRWNNdeBlur3", "1233000"}, {"SRWNNdeNoise1", "1233000"}, {"SRWNNdeNoise2", "1233000"},
                {"SRWNNdeNoise3", "1233000"}, {"portrait_segmentation_1_0", "1460760"},
                {"whitebox_cartoon_gan_1_0", "2516000"}, {"predict_1_3", "18133050"}, {"predict_1_2", "9100050"},
                {"transform_1_2", "2097000"}, {"mirnet_1_0", "37748000"}, {"mirnet_1_1", "36748000"},
                {"model_deeplabv3_1_metadata_2", "2097000"}};
        for (String[] m : modelFiles) {
            putFile("https://cdn.example/grid/models/" + m[0] + ".tflite",
                    models.computeIfAbsent(Integer.parseInt(m[1]), byte[]::new));
        }
        // The art style pictures StylizeView lists (style1 ... style27): plain colours.
        for (int i = 1; i <= 27; i++) {
            putFile("https://assets.example/grid/ai_stylize_styles/style" + i + ".jpg",
                    image(Color.getHSBColor(i / 27f, 0.7f, 0.9f), "jpg"));
        }
    }

    private static void putFile(String url, byte[] data) {
        files.put("/" + url.substring(url.indexOf("://") + 3), data);
    }

    private static byte[] png(Color color) throws IOException {
        return image(color, "png");
    }

    private static byte[] gif(Color color) throws IOException {
        return image(color, "gif");
    }

    private static byte[] image(Color color, String format) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /**
     * A Draft Builder poster's package as TemplateMaker exports one, made with the app's own
     * classes: src/template holds the serialized project of a two-cell layout (the app's
     * templates/img_number_2/template1.json) whose cells hold placeholder pictures, which the
     * user's photos take the place of when DraftPosterTemplateLoader applies it.
     */
    private static byte[] draftBuilderPackage() throws IOException {
        biz.renvania.ffplayerlibx.materials.RootMaterial root = new biz.renvania.ffplayerlibx.materials.RootMaterial();
        biz.renvania.ffplayerlibx.materials.VideoLayerMaterial videoLayer = new biz.renvania.ffplayerlibx.materials.VideoLayerMaterial();
        root.addChild(videoLayer);
        mobi.alriro.collagequick.materials.MyLayoutMaterial layout = new mobi.alriro.collagequick.materials.MyLayoutMaterial();
        layout.setTemplate(new mobi.alriro.collagequick.materials.template.LayoutTemplate());
        videoLayer.addChild(layout);
        biz.renvania.ffplayerlibx.collage.LayoutMaterialBuilder builder = new biz.renvania.ffplayerlibx.collage.LayoutMaterialBuilder(layout) {
            @Override
            protected biz.renvania.ffplayerlibx.collage.SpaceMaterial createSpaceMaterial() {
                return new mobi.alriro.collagequick.materials.MySpaceMaterial();
            }
        };
        try {
            new mobi.alriro.lib.collage.create.LayoutFactory().buildLayouts(new org.json.JSONObject(new String(Files.readAllBytes(
                    new File("src/main/assets/templates/img_number_2/template1.json").toPath()), StandardCharsets.UTF_8)), builder);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        builder.terminate();
        for (int i = 0; i < layout.getChildSize(); i++) {
            mobi.alriro.collagequick.materials.CutImage placeholder = new mobi.alriro.collagequick.materials.CutImage();
            placeholder.setMediaPart(new biz.renvania.ffplayerlibx.medias.parts.TextureMediaPart(new biz.renvania.ffplayerlibx.medias.base.MediaPath(
                    "/sdcard/DCIM/placeholder" + i + ".jpg", biz.renvania.ffplayerlibx.medias.base.MediaPath.MediaType.IMAGE)));
            layout.getChild(i).addChild(placeholder);
        }
        biz.renvania.ffplayerlibx.collage.LaceMaterial lace = new biz.renvania.ffplayerlibx.collage.LaceMaterial();
        lace.setInfinite(true);
        root.addChild(lace);
        mobi.alriro.collagequick.mementos.MyProjectMeo project = new mobi.alriro.collagequick.mementos.MyProjectMeo();
        project.setAspectRatio(1f);
        project.setImageNumber(2);
        project.setRootMaterialMeo(root.createMemento());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(project);
        }
        return zip("src/template", bytes.toByteArray());
    }

    /** A frame's package: four pieces, each a coloured border round a see-through middle. */
    private static byte[] frame(String name) throws IOException {
        List<Object> entries = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    boolean edge = x < 8 || y < 8 || x >= 56 || y >= 56;
                    image.setRGB(x, y, edge ? Color.getHSBColor(i / 4f, 0.7f, 0.9f).getRGB() : 0);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            entries.add(name + "/0" + i + ".webp");
            entries.add(out.toByteArray());
        }
        return zip(entries.toArray());
    }

    /** A short silent 8 kHz mono WAV, a playable stand-in for a catalogue track. */
    private static byte[] wav(int seconds) {
        int samples = 8000 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) 128);
        }
        return b.array();
    }

    /** A zip of name/content pairs (content: String or byte[]). */
    private static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                Object c = entries[i + 1];
                zip.write(c instanceof byte[] ? (byte[]) c : ((String) c).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // ==================== helpers ====================

    private static String now() {
        return java.time.Instant.now().toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String headerParam(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".json") || p.endsWith("/music/") || p.contains("/music/items/")) return "application/json";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".jpg")) return "image/jpeg";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".zip")) return "application/zip";
        if (p.endsWith(".mp3") || p.endsWith(".wav")) return "audio/wav";
        if (p.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static String readBody(HttpExchange ex) throws IOException {
        return new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void data(HttpExchange ex, int code, JsonElement data) throws IOException {
        JsonObject out = new JsonObject();
        out.add("data", data == null ? JsonNull.INSTANCE : data);
        send(ex, code, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Directus puts an extensions.code, such as FORBIDDEN or INVALID_CREDENTIALS, beside each
     * error's message. Here only the message is sent, so clients can tell errors apart only by
     * status and text.
     */
    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject err = new JsonObject();
        err.add("message", new JsonPrimitive(message));
        JsonArray errors = new JsonArray();
        errors.add(err);
        JsonObject out = new JsonObject();
        out.add("errors", errors);
        send(ex, code, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
