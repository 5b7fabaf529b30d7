// A stand-in for reddit's and imgur's web APIs, for tests only: a JDK HttpServer on 127.0.0.1 (random port)
// that answers from a data folder a test writes. Every answer is computed from the files on each request,
// nothing is canned. With StandinHosts.redirectTo(port) (or redirectHosts()) the app's own https URLs for
// www.reddit.com, api.imgur.com, i.imgur.com and the other media hosts reach this server.
//
// Data folder:
//   posts/*.json             one post or an array of posts: the fields of a reddit "t3" data object (title,
//                            author, subreddit, created_utc, score, url, selftext, over_18, link_flair_text ...).
//                            A post may hold "comments": [comment, ...]; a comment holds the fields of a reddit
//                            "t1" data object (body or body_html, author, score, score_hidden, gilded,
//                            created_utc ...) and "replies": [comment, ...].
//                            Filled in like reddit when absent: id (from the permalink or the file name), name,
//                            permalink, url (the permalink: a self post), is_self, domain, num_comments,
//                            selftext, selftext_html (null without text), link_flair_text (null), over_18;
//                            on comments id, name, parent_id, link_id, depth, permalink, body_html (from body).
//   imgur/albums/ID.json     an album: ["imageId", ...] or {"title": ..., "description": ..., "images": [...]}
//   media/HOST/PATH, media/PATH   picture and video files, served for https://HOST/PATH; an imgur image ID
//                            is a file ID.EXT in media/i.imgur.com/ or media/.
//
// Answers:
//   /.json, /SORT/.json, /r/NAME/.json, /r/NAME/SORT/.json (NAME may be a+b or all; SORT hot, new, top,
//     rising, controversial, best; ?limit=N (default 25, at most 100) &after=FULLNAME) -> a Listing of t3,
//     "after" the last post's name while more follow, else null. new: newest first; top: highest score first;
//     the others keep file order (files by name, then array order).
//   PERMALINK.json (/r/NAME/comments/ID/...) or /comments/ID.json -> [post Listing, comment Listing];
//     replies are "" or a Listing; ?sort=top|new|old orders comments; ?limit=N caps the comments given, the
//     rest of a level becomes one "more" entry.
//   api.imgur.com /3/image/ID, /3/album/ID, /3/album/ID/images, /3/gallery/[album/|image/]...ID
//     -> {"data":...,"success":true,"status":200} with "link" fields as imgur writes them ("\/" escaped);
//     unknown ids answer imgur's 404.
//   any other path -> the file under media/, else 404.
// requests() lists what was asked ("host/path?query"), so a test can check what was (not) fetched.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RedditStandin implements Closeable {
    /** Header StandinHosts adds: the host the app asked for. */
    static final String HOST_HEADER = "X-Standin-Host";

    private static final List<String> SORTS = Arrays.asList("hot", "new", "top", "rising", "controversial", "best");
    private static final List<String> PICTURE_ENDINGS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO_ENDINGS = Arrays.asList("mp4", "webm");

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private RedditStandin(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "reddit-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 at a free port, answering from dataDir (read anew on each request). */
    public static RedditStandin start(File dataDir) throws IOException {
        return new RedditStandin(dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public File dataDir() {
        return dataDir;
    }

    /** Points the JVM's requests for the reddit, imgur and media hosts at this server (StandinHosts). */
    public RedditStandin redirectHosts() {
        StandinHosts.redirectTo(port());
        return this;
    }

    /** What was asked so far, in order: "host/path?query" (host as the app named it, empty when asked directly). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Stops the server; requests for the redirected hosts then fail until another server is redirected to. */
    @Override
    public void close() {
        StandinHosts.release(port());
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- HTTP ----

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final File file;

        Answer(int status, String type, byte[] body, File file) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.file = file;
        }

        static Answer json(int status, Object value, boolean escapeSlash) {
            return new Answer(status, "application/json; charset=UTF-8",
                    Json.write(value, escapeSlash).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            String query = uri.getRawQuery();
            String host = ex.getRequestHeaders().getFirst(HOST_HEADER);
            host = host == null ? null : host.toLowerCase(Locale.ROOT);
            // Recorded before answering, 404s and 500s included.
            requests.add((host == null ? "" : host) + path + (query == null ? "" : "?" + query));
            Answer a;
            try {
                a = answer(host, path, parseQuery(query));
            } catch (RuntimeException e) {
                // A runtime failure while answering, such as a malformed data file, becomes a 500
                // with the exception text, a body neither reddit nor imgur sends.
                a = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
            }
            long length = a.file != null ? a.file.length() : a.body.length;
            ex.getResponseHeaders().set("Content-Type", a.type);
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(a.status, head ? -1 : (length == 0 ? -1 : length));
            if (!head && length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    if (a.file != null) {
                        Files.copy(a.file.toPath(), out);
                    } else {
                        out.write(a.body);
                    }
                }
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private Answer answer(String host, String path, Map<String, String> q) throws IOException {
        // Without the X-Standin-Host header the path decides: /3/... goes to the imgur API, other
        // .json paths are tried as reddit, then anything as a media file.
        boolean imgurApi = host == null ? path.startsWith("/3/") : host.equals("api.imgur.com");
        if (imgurApi) {
            return imgur(path);
        }
        boolean redditHost = host == null || host.equals("reddit.com") || host.endsWith(".reddit.com");
        if (redditHost && path.endsWith(".json")) {
            Object json = reddit(path, q);
            if (json != null) {
                return Answer.json(200, json, false);
            }
            // Only direct requests fall through to media after a reddit miss; a named reddit host
            // gets the 404.
            if (host != null) {
                return notFound();
            }
        }
        File media = mediaFile(host, path);
        if (media != null) {
            return new Answer(200, contentType(media.getName()), null, media);
        }
        return notFound();
    }

    private static Answer notFound() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", "Not Found");
        m.put("error", 404L);
        return Answer.json(404, m, false);
    }

    private static String contentType(String name) {
        switch (ending(name)) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "webp": return "image/webp";
            case "mp4": return "video/mp4";
            case "webm": return "video/webm";
            case "json": return "application/json; charset=UTF-8";
            case "html": case "htm": return "text/html; charset=UTF-8";
            default: return "application/octet-stream";
        }
    }

    private static String ending(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private File mediaFile(String host, String path) {
        if (Arrays.asList(path.split("/")).contains("..")) {
            return null;
        }
        File media = new File(dataDir, "media");
        List<File> candidates = new ArrayList<>();
        if (host != null) {
            candidates.add(new File(new File(media, host), path));
        }
        candidates.add(new File(media, path));
        // A direct request also searches every host folder in name order after media/PATH: /a.jpg
        // finds media/a.jpg before media/i.imgur.com/a.jpg.
        if (host == null) {
            File[] hosts = media.listFiles(File::isDirectory);
            if (hosts != null) {
                Arrays.sort(hosts);
                for (File h : hosts) {
                    candidates.add(new File(h, path));
                }
            }
        }
        for (File f : candidates) {
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    // ---- reddit ----

    private static final class Post {
        final Map<String, Object> data;
        final List<Object> comments;

        Post(Map<String, Object> data, List<Object> comments) {
            this.data = data;
            this.comments = comments;
        }

        String id() {
            return String.valueOf(data.get("id"));
        }

        String name() {
            return String.valueOf(data.get("name"));
        }
    }

    private Object reddit(String path, Map<String, String> q) throws IOException {
        String p = path.substring(0, path.length() - ".json".length());
        List<String> segs = new ArrayList<>();
        for (String s : p.split("/")) {
            if (!s.isEmpty()) {
                segs.add(s);
            }
        }
        if (segs.isEmpty()) {
            return listing(null, "hot", q);
        }
        String first = segs.get(0).toLowerCase(Locale.ROOT);
        if (segs.size() == 1 && SORTS.contains(first)) {
            return listing(null, first, q);
        }
        if (first.equals("r") && segs.size() >= 2) {
            if (segs.size() == 2) {
                return listing(segs.get(1), "hot", q);
            }
            String third = segs.get(2).toLowerCase(Locale.ROOT);
            if (segs.size() == 3 && SORTS.contains(third)) {
                return listing(segs.get(1), third, q);
            }
            if (third.equals("comments") && segs.size() >= 4) {
                return comments(segs.get(3), q);
            }
        }
        if (first.equals("comments") && segs.size() >= 2) {
            return comments(segs.get(1), q);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Post> loadPosts() throws IOException {
        List<Post> posts = new ArrayList<>();
        File[] files = new File(dataDir, "posts").listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            return posts;
        }
        Arrays.sort(files);
        for (File f : files) {
            Object v = Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            String base = baseName(f.getName());
            if (v instanceof List) {
                List<Object> list = (List<Object>) v;
                for (int i = 0; i < list.size(); i++) {
                    posts.add(normalize((Map<String, Object>) list.get(i), base + "_" + i));
                }
            } else {
                posts.add(normalize((Map<String, Object>) v, base));
            }
        }
        return posts;
    }

    @SuppressWarnings("unchecked")
    private static Post normalize(Map<String, Object> raw, String fallbackId) {
        Map<String, Object> d = new LinkedHashMap<>(raw);
        Object c = d.remove("comments");
        List<Object> comments = c instanceof List ? (List<Object>) c : new ArrayList<>();
        String sub = d.get("subreddit") == null ? null : String.valueOf(d.get("subreddit"));
        String id = d.get("id") == null ? null : String.valueOf(d.get("id"));
        if (id == null && d.get("permalink") != null) {
            String[] parts = String.valueOf(d.get("permalink")).split("/");
            for (int i = 0; i + 1 < parts.length; i++) {
                if (parts[i].equals("comments")) {
                    id = parts[i + 1];
                }
            }
        }
        if (id == null) {
            id = fallbackId.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        }
        d.putIfAbsent("id", id);
        d.putIfAbsent("name", "t3_" + id);
        if (!d.containsKey("permalink")) {
            String title = d.get("title") == null ? "" : String.valueOf(d.get("title"));
            // The slug is the lower-cased title with runs of other characters as _, trimmed of _
            // and cut to 50: "Hello, World!" gives hello_world.
            String slug = title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
            if (slug.length() > 50) {
                slug = slug.substring(0, 50);
            }
            d.put("permalink", (sub != null ? "/r/" + sub : "") + "/comments/" + id + "/" + slug + "/");
        }
        boolean self = !d.containsKey("url");
        d.putIfAbsent("url", "https://www.reddit.com" + d.get("permalink"));
        d.putIfAbsent("is_self", self);
        if (!d.containsKey("domain")) {
            String host = "";
            try {
                host = URI.create(String.valueOf(d.get("url"))).getHost();
            } catch (IllegalArgumentException e) {
                // no host
            }
            host = host == null ? "" : host.replaceFirst("^www\\.", "");
            d.put("domain", Boolean.TRUE.equals(d.get("is_self")) ? "self." + sub : host);
        }
        // Counts the whole tree, replies included: two comments with one reply each give 4.
        d.putIfAbsent("num_comments", (long) countTree(comments));
        d.putIfAbsent("selftext", "");
        if (!d.containsKey("selftext_html")) {
            String text = String.valueOf(d.get("selftext"));
            d.put("selftext_html", text.isEmpty() ? null : html(text));
        }
        d.putIfAbsent("link_flair_text", null);
        d.putIfAbsent("over_18", false);
        return new Post(d, comments);
    }

    @SuppressWarnings("unchecked")
    private static int countTree(List<Object> comments) {
        int n = 0;
        for (Object o : comments) {
            n++;
            Object r = ((Map<String, Object>) o).get("replies");
            if (r instanceof List) {
                n += countTree((List<Object>) r);
            }
        }
        return n;
    }

    /** Reddit's *_html: the text as <div class="md"><p>..</p></div>, that HTML escaped once more. */
    private static String html(String text) {
        StringBuilder b = new StringBuilder("<div class=\"md\">");
        // Paragraphs split only on blank lines; no other markdown is rendered, unlike reddit, and
        // single newlines stay inside the paragraph.
        for (String para : text.trim().split("\\n\\s*\\n")) {
            b.append("<p>").append(escape(para.trim())).append("</p>\n");
        }
        b.append("</div>");
        // So a < in the text arrives as &amp;lt; after the two escapes.
        return escape(b.toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static double number(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        try {
            return q.containsKey(name) ? Integer.parseInt(q.get(name).trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> listingOf(List<Object> children, Object after) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("after", after);
        data.put("dist", (long) children.size());
        data.put("modhash", "");
        data.put("children", children);
        data.put("before", null);
        Map<String, Object> listing = new LinkedHashMap<>();
        listing.put("kind", "Listing");
        listing.put("data", data);
        return listing;
    }

    private static Map<String, Object> thing(String kind, Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("kind", kind);
        m.put("data", data);
        return m;
    }

    private Object listing(String names, String sort, Map<String, String> q) throws IOException {
        List<Post> posts = new ArrayList<>();
        List<String> wanted = names == null ? null : Arrays.asList(names.toLowerCase(Locale.ROOT).split("\\+"));
        for (Post p : loadPosts()) {
            Object sub = p.data.get("subreddit");
            if (wanted == null || wanted.contains("all")
                    || (sub != null && wanted.contains(sub.toString().toLowerCase(Locale.ROOT)))) {
                posts.add(p);
            }
        }
        if (sort.equals("new")) {
            posts.sort(Comparator.comparingDouble((Post p) -> number(p.data.get("created_utc"))).reversed());
        } else if (sort.equals("top")) {
            posts.sort(Comparator.comparingDouble((Post p) -> number(p.data.get("score"))).reversed());
        }
        int limit = intParam(q, "limit", 25);
        // A limit of 0, below 0 or not a number gives 25; 500 gives 100.
        limit = limit <= 0 ? 25 : Math.min(limit, 100);
        int start = 0;
        String after = q.get("after");
        if (after != null && !after.isEmpty()) {
            // An after name not found starts past the end: an empty page whose after is null.
            start = posts.size();
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).name().equals(after)) {
                    start = i + 1;
                }
            }
        }
        int end = Math.min(start + limit, posts.size());
        List<Object> children = new ArrayList<>();
        for (Post p : posts.subList(start, end)) {
            children.add(thing("t3", p.data));
        }
        // after is set only while posts remain: 30 posts at limit 25 give the 25th post's name,
        // and the next page 5 posts with after null.
        return listingOf(children, end < posts.size() && end > start ? posts.get(end - 1).name() : null);
    }

    @SuppressWarnings("unchecked")
    private Object comments(String id, Map<String, String> q) throws IOException {
        Post post = null;
        for (Post p : loadPosts()) {
            if (p.id().equals(id)) {
                post = p;
            }
        }
        if (post == null) {
            return null;
        }
        List<Object> postChildren = new ArrayList<>();
        postChildren.add(thing("t3", post.data));
        int limit = intParam(q, "limit", 200);
        // One budget is shared through the whole recursion, so the limit counts comments
        // depth-first across all levels: limit 2 with comments A (reply A1) and B gives A and A1,
        // and B becomes a more entry with count 1.
        int[] budget = {limit <= 0 ? 200 : Math.min(limit, 500)};
        List<Object> children = commentNodes(post.comments, post, post.name(), 0, q.get("sort"), budget);
        List<Object> page = new ArrayList<>();
        page.add(listingOf(postChildren, null));
        Map<String, Object> commentListing = listingOf(children, null);
        ((Map<String, Object>) commentListing.get("data")).put("dist", null);
        page.add(commentListing);
        return page;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> commentNodes(List<Object> raw, Post post, String parentName, int depth,
                                             String sort, int[] budget) {
        String parentId = parentName.substring(3);
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < raw.size(); i++) {
            Map<String, Object> d = new LinkedHashMap<>((Map<String, Object>) raw.get(i));
            // Missing ids come from the parent's id and the file index, before sorting: post abc's
            // first comment is abc_0, and that comment's second reply abc_0_1.
            d.putIfAbsent("id", parentId + "_" + i);
            items.add(d);
        }
        if ("top".equals(sort)) {
            items.sort(Comparator.comparingDouble((Map<String, Object> d) -> number(d.get("score"))).reversed());
        } else if ("new".equals(sort)) {
            items.sort(Comparator.comparingDouble((Map<String, Object> d) -> number(d.get("created_utc"))).reversed());
        } else if ("old".equals(sort)) {
            items.sort(Comparator.comparingDouble((Map<String, Object> d) -> number(d.get("created_utc"))));
        }
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < items.size(); k++) {
            if (budget[0] <= 0) {
                List<Object> rest = new ArrayList<>();
                List<Object> ids = new ArrayList<>();
                for (Map<String, Object> d : items.subList(k, items.size())) {
                    rest.add(d);
                    ids.add(d.get("id"));
                }
                Map<String, Object> more = new LinkedHashMap<>();
                more.put("count", (long) countTree(rest));
                more.put("name", "t1__");
                more.put("id", "_");
                more.put("parent_id", parentName);
                more.put("depth", (long) depth);
                more.put("children", ids);
                out.add(thing("more", more));
                break;
            }
            budget[0]--;
            Map<String, Object> d = items.get(k);
            Object r = d.remove("replies");
            List<Object> replies = r instanceof List ? (List<Object>) r : new ArrayList<>();
            String id = String.valueOf(d.get("id"));
            d.putIfAbsent("name", "t1_" + id);
            d.putIfAbsent("parent_id", parentName);
            d.putIfAbsent("link_id", post.name());
            d.putIfAbsent("subreddit", post.data.get("subreddit"));
            d.putIfAbsent("permalink", post.data.get("permalink") + id + "/");
            d.putIfAbsent("depth", (long) depth);
            if (d.containsKey("body") && !d.containsKey("body_html")) {
                d.put("body_html", html(String.valueOf(d.get("body"))));
            }
            List<Object> children = commentNodes(replies, post, String.valueOf(d.get("name")), depth + 1, sort, budget);
            d.put("replies", children.isEmpty() ? "" : listingOf(children, null));
            out.add(thing("t1", d));
        }
        return out;
    }

    // ---- imgur ----

    private Answer imgur(String path) throws IOException {
        List<String> segs = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segs.add(s);
            }
        }
        Object data = null;
        if (segs.size() >= 3 && segs.get(0).equals("3")) {
            String kind = segs.get(1);
            // /3/album/ID/images answers the bare images array; otherwise the last segment holds
            // the id.
            boolean imagesOnly = segs.get(segs.size() - 1).equals("images") && segs.size() >= 4;
            String id = imgurId(segs.get(imagesOnly ? segs.size() - 2 : segs.size() - 1));
            if (kind.equals("image")) {
                data = imageJson(id);
            } else if (kind.equals("album")) {
                Map<String, Object> album = albumJson(id);
                data = album != null && imagesOnly ? album.get("images") : album;
            } else if (kind.equals("gallery")) {
                String sub = segs.get(2);
                // gallery/album/ID looks only for an album, gallery/image/ID only for an image,
                // and any other gallery path tries an album first, then an image.
                Map<String, Object> m = sub.equals("image") ? null : albumJson(id);
                if (m == null && !sub.equals("album")) {
                    m = imageJson(id);
                }
                if (m != null) {
                    m.put("is_album", m.containsKey("images"));
                }
                data = m;
            }
        }
        Map<String, Object> env = new LinkedHashMap<>();
        if (data == null) {
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("error", "Unable to find an image with the id, " + (segs.isEmpty() ? "" : segs.get(segs.size() - 1)));
            err.put("request", path);
            err.put("method", "GET");
            env.put("data", err);
            env.put("success", false);
            env.put("status", 404L);
            return Answer.json(404, env, true);
        }
        env.put("data", data);
        env.put("success", true);
        env.put("status", 200L);
        return Answer.json(200, env, true);
    }

    private static String imgurId(String seg) {
        // Cuts at the first dot or other non-alphanumeric: abc.jpg and abc_x both give abc.
        return seg.replaceAll("\\..*$", "").replaceAll("[^A-Za-z0-9].*$", "");
    }

    /** The files of imgur image ID: media/i.imgur.com/ID.EXT, else media/ID.EXT. */
    private List<File> imageFiles(String id) {
        File media = new File(dataDir, "media");
        for (File dir : new File[]{new File(media, "i.imgur.com"), media}) {
            File[] files = dir.listFiles((d, n) -> baseName(n).equals(id)
                    && (PICTURE_ENDINGS.contains(ending(n)) || VIDEO_ENDINGS.contains(ending(n))));
            if (files != null && files.length > 0) {
                List<File> list = new ArrayList<>(Arrays.asList(files));
                // pictures first, in the order of PICTURE_ENDINGS, then videos
                list.sort(Comparator.comparingInt((File f) -> PICTURE_ENDINGS.contains(ending(f.getName()))
                        ? PICTURE_ENDINGS.indexOf(ending(f.getName()))
                        : 100 + VIDEO_ENDINGS.indexOf(ending(f.getName()))));
                return list;
            }
        }
        return Collections.emptyList();
    }

    private Map<String, Object> imageJson(String id) {
        List<File> files = imageFiles(id);
        if (files.isEmpty()) {
            return null;
        }
        File main = files.get(0);
        File mp4 = null;
        for (File f : files) {
            if (ending(f.getName()).equals("mp4")) {
                mp4 = f;
            }
        }
        String end = ending(main.getName());
        boolean animated = end.equals("gif") || VIDEO_ENDINGS.contains(end);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("title", null);
        m.put("description", null);
        // The file's last-modified time in seconds, where imgur gives the upload time.
        m.put("datetime", main.lastModified() / 1000);
        m.put("type", contentType(main.getName()));
        m.put("animated", animated);
        m.put("size", main.length());
        m.put("link", "https://i.imgur.com/" + main.getName());
        // gifv and mp4 appear only for an animated main file with an mp4 of the same id: abc.gif
        // plus abc.mp4 give link abc.gif and mp4 abc.mp4.
        if (animated && mp4 != null) {
            m.put("gifv", "https://i.imgur.com/" + id + ".gifv");
            m.put("mp4", "https://i.imgur.com/" + mp4.getName());
            m.put("mp4_size", mp4.length());
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> albumJson(String id) throws IOException {
        File f = new File(new File(new File(dataDir, "imgur"), "albums"), id + ".json");
        if (!f.isFile()) {
            return null;
        }
        Object v = Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        Map<String, Object> meta = v instanceof Map ? (Map<String, Object>) v : new HashMap<>();
        Object ids = v instanceof List ? v : meta.get("images");
        List<Object> images = new ArrayList<>();
        if (ids instanceof List) {
            for (Object imageId : (List<Object>) ids) {
                Map<String, Object> image = imageJson(String.valueOf(imageId));
                // Listed ids with no media file are dropped, so images_count can be below the ids
                // listed.
                if (image != null) {
                    images.add(image);
                }
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("title", meta.get("title"));
        m.put("description", meta.get("description"));
        m.put("datetime", f.lastModified() / 1000);
        m.put("cover", images.isEmpty() ? null : ((Map<String, Object>) images.get(0)).get("id"));
        m.put("link", "https://imgur.com/a/" + id);
        m.put("images_count", (long) images.size());
        m.put("images", images);
        return m;
    }
}
