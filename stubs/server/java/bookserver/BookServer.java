/*
 * A stand-in for the app's book server, for tests and the start command (main). It serves the
 * JSON API the app calls (genres, books, audiobooks, authors, search, helps, feedback) and the
 * files behind the catalogue's URLs (covers, EPUB/PDF e-books, MP3 tracks), all computed from
 * bookserver/catalogue.json: ratings, counts, related lists and file sizes are worked out here,
 * and the files are generated in memory at start (BookFiles).
 *
 * Every API request needs an x-api-key header (any value; 403 without it); /files/ needs none.
 * Posted feedback and reviews are kept (see received) but change nothing that is served.
 * Uses only the JDK's com.sun.net.httpserver, Gson and epublib.
 */
package bookserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class BookServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern PART_NAME = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"");
    private static final Map<String, List<String>> FORMS = Map.of(
            "feedbacks", List.of("feedbacks[theme]", "feedbacks[name]", "feedbacks[email]", "feedbacks[message]"),
            "reviews/books", List.of("reviews[books_id]", "reviews[name]", "reviews[review]", "reviews[email]",
                    "reviews[rating]"));

    // ---- the catalogue, as read by Gson (field names are the JSON keys) ----
    static final class Catalogue {
        List<Genre> genres;
        List<Author> authors;
        List<Book> books;
        JsonArray helps, feedbackThemes, popularQueries;
    }

    static final class Genre {
        String id, name_uz, parent;
        transient List<Genre> children = new ArrayList<>();
    }

    static final class Author {
        String id, name_uz, lastName_uz, description_uz;
    }

    static final class Review {
        String name, review, created;
        int rating;
    }

    static final class Chapter {
        String title, text;
    }

    static final class Track {
        String chapter;
        int duration;
    }

    static final class Book {
        String id, type, format, name_uz, lang, pages, year, created, description_uz, work;
        List<String> genres = new ArrayList<>(), authors = new ArrayList<>();
        List<Chapter> chapters = new ArrayList<>();
        List<Review> reviews = new ArrayList<>();
        List<Track> tracks = new ArrayList<>();

        boolean isEBook() {
            return "books".equals(type);
        }
    }

    /** An answer other than 200, with a message for the JSON body. */
    @SuppressWarnings("serial")
    private static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Catalogue cat;
    private final Map<String, Genre> genres = new LinkedHashMap<>();
    private final Map<String, Author> authors = new LinkedHashMap<>();
    private final Map<String, Book> books = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<Map<String, String>>> posts = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;

    private BookServer(int port) throws IOException {
        try (InputStream in = BookServer.class.getResourceAsStream("/bookserver/catalogue.json")) {
            if (in == null) {
                throw new IOException("bookserver/catalogue.json is not on the class path");
            }
            cat = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Catalogue.class);
        }
        cat.genres.forEach(g -> genres.put(g.id, g));
        cat.genres.stream().filter(g -> g.parent != null).forEach(g -> genres.get(g.parent).children.add(g));
        cat.authors.forEach(a -> authors.put(a.id, a));
        cat.books.forEach(b -> books.put(b.id, b));
        makeFiles();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "bookserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Binds 127.0.0.1:port (0 = a free port) and starts serving. */
    public static BookServer start(int port) throws IOException {
        return new BookServer(port);
    }

    /** "http://127.0.0.1:PORT/": the app's base URL. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The kept POSTs for "feedbacks" or "reviews/books": part name -> value, in arrival order. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = posts.getOrDefault(trimSlashes(path), Collections.emptyList());
        synchronized (list) {
            return list.stream().map(m -> Collections.unmodifiableMap(new LinkedHashMap<>(m)))
                    .collect(Collectors.toList());
        }
    }

    /** Start command: optional port (default 8080); prints the URL and serves until killed. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    // ---- generated files ----

    private void makeFiles() throws IOException {
        int colour = 0;
        for (Book b : books.values()) {
            files.put("cover-book-" + b.id + ".png", BookFiles.png(colour++, 60, 90));
            List<String[]> chapters = b.chapters.stream().map(c -> new String[]{c.title, c.text})
                    .collect(Collectors.toList());
            Author a = authors.get(b.authors.get(0));
            if (!b.isEBook()) {
                for (int i = 0; i < b.tracks.size(); i++) {
                    files.put(trackFile(b, i), BookFiles.mp3(b.tracks.get(i).duration));
                }
            } else if ("pdf".equals(b.format)) {
                files.put("book-" + b.id + ".pdf", BookFiles.pdf(b.name_uz, chapters));
            } else {
                files.put("book-" + b.id + ".epub",
                        BookFiles.epub(b.id, b.name_uz, b.lang, a.name_uz, a.lastName_uz, chapters));
            }
        }
        for (Author a : authors.values()) {
            files.put("cover-author-" + a.id + ".png", BookFiles.png(colour++, 64, 64));
        }
        for (Genre g : genres.values()) {
            files.put("cover-genre-" + g.id + ".png", BookFiles.png(colour++, 64, 64));
        }
    }

    private static String trackFile(Book b, int i) {
        return "audio-" + b.id + "-" + (i + 1) + ".mp3";
    }

    private String fileUrl(String name) {
        return url() + "files/" + name;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = trimSlashes(ex.getRequestURI().getRawPath());
            String method = ex.getRequestMethod();
            if (path.startsWith("files/")) { // downloads and images carry no key
                byte[] data = files.get(path.substring("files/".length()));
                if (!"GET".equals(method) || data == null) {
                    throw new HttpError(404, "no such file: " + path);
                }
                send(ex, 200, contentType(path), data);
                return;
            }
            String key = ex.getRequestHeaders().getFirst("x-api-key");
            if (key == null || key.trim().isEmpty()) {
                throw new HttpError(403, "x-api-key header missing");
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                byte[] body = ex.getRequestBody().readAllBytes();
                sendJson(ex, 201, post(path, ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else {
                sendJson(ex, 200, get(path.split("/"), query));
            }
        } catch (HttpError e) {
            sendJson(ex, e.code, obj("status", e.code, "error", e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(ex, 500, obj("status", 500, "error", e.toString()));
        } finally {
            ex.close();
        }
    }

    private JsonElement get(String[] seg, Map<String, String> q) {
        String route = seg.length == 2 && Set.of("books", "audiobooks", "authors").contains(seg[0])
                ? seg[0] + "/{id}" : String.join("/", seg);
        switch (route) {
            case "genres":
                JsonArray tree = new JsonArray();
                genres.values().stream().filter(g -> g.parent == null).forEach(g -> tree.add(genreJson(g, true)));
                return tree;
            case "allbooks/count":
                return obj("count", obj("books", books.values().stream().filter(Book::isEBook).count(),
                        "audiobooks", books.values().stream().filter(b -> !b.isEBook()).count()));
            case "allbooks/top":
                List<Book> all = new ArrayList<>(books.values());
                all.sort(byRating());
                return bookArray(page(all, q));
            case "allbooks":
            case "books":
            case "audiobooks":
                return bookList(seg[0], q);
            case "books/{id}":
            case "audiobooks/{id}":
                Book b = books.get(seg[1]);
                if (b == null || !b.type.equals(seg[0])) {
                    throw new HttpError(404, "no such " + seg[0] + ": " + seg[1]);
                }
                return bookDetail(b, q);
            case "authors/{id}":
                Author a = authors.get(seg[1]);
                if (a == null) {
                    throw new HttpError(404, "no such author: " + seg[1]);
                }
                return authorDetail(a, q);
            case "search":
                return search(q);
            case "topSearch":
                return cat.popularQueries;
            case "helps":
                return cat.helps;
            case "feedbacks/themes":
                return cat.feedbackThemes;
            default:
                throw new HttpError(404, "no such endpoint: " + String.join("/", seg));
        }
    }

    /** allbooks/, books/ or audiobooks/ ?genres=ID[,ID][&sort=+rating]&limit&offset. */
    private JsonArray bookList(String kind, Map<String, String> q) {
        Set<String> ids = new HashSet<>();
        if (q.containsKey("genres")) {
            Arrays.stream(q.get("genres").split(",")).forEach(id -> ids.addAll(genreFamily(id.trim())));
        }
        List<Book> list = filter(b -> (kind.equals("allbooks") || b.type.equals(kind))
                && (!q.containsKey("genres") || b.genres.stream().anyMatch(ids::contains)));
        String sort = q.getOrDefault("sort", "").trim(); // "+rating" arrives as " rating" when decoded
        list.sort(sort.replaceFirst("^\\+", "").equals("rating") ? byRating()
                : Comparator.comparing((Book b) -> b.created).reversed().thenComparing(b -> Long.parseLong(b.id)));
        return bookArray(page(list, q));
    }

    private JsonObject bookDetail(Book b, Map<String, String> q) {
        Set<String> family = new HashSet<>();
        b.genres.forEach(g -> family.addAll(genreFamily(g)));
        Predicate<Book> sameKind = o -> o != b && o.type.equals(b.type);
        Predicate<Book> sameWork = o -> o != b && b.work != null && b.work.equals(o.work);
        Map<String, Supplier<JsonElement>> parts = new LinkedHashMap<>();
        parts.put("authors", () -> bookArray(page(filter(sameKind.and(o -> !Collections.disjoint(o.authors, b.authors))), q)));
        parts.put("genres", () -> bookArray(page(filter(sameKind.and(o -> !Collections.disjoint(o.genres, family))), q)));
        parts.put("otherLangs", () -> bookArray(page(filter(sameKind.and(sameWork).and(o -> !o.lang.equals(b.lang))), q)));
        parts.put("reviews", () -> {
            JsonArray reviews = new JsonArray();
            page(b.reviews, q).forEach(r -> reviews.add(obj("name", r.name, "rating", String.valueOf(r.rating),
                    "review", r.review, "created", r.created)));
            return reviews;
        });
        parts.put("otherFormat", () -> bookArray(page(filter(sameWork.and(o -> !o.type.equals(b.type))), q)));
        JsonObject json = bookJson(b);
        json.add("trailer", trailer(parts, q));
        return json;
    }

    private JsonObject authorDetail(Author a, Map<String, String> q) {
        Set<String> genreIds = genreIdsOf(a);
        Map<String, Supplier<JsonElement>> parts = new LinkedHashMap<>();
        parts.put("booksAuthors", () -> bookArray(page(filter(b -> b.authors.contains(a.id) && b.isEBook()), q)));
        parts.put("audiobooksAuthors", () -> bookArray(page(filter(b -> b.authors.contains(a.id) && !b.isEBook()), q)));
        parts.put("similarAuthors", () -> authorArray(page(authors.values().stream()
                .filter(o -> o != a && !Collections.disjoint(genreIdsOf(o), genreIds)).collect(Collectors.toList()), q)));
        JsonObject json = authorJson(a);
        json.add("trailer", trailer(parts, q));
        return json;
    }

    /** The trailer parts named in ?trailer=a,b,... (all of them without the parameter). */
    private static JsonObject trailer(Map<String, Supplier<JsonElement>> parts, Map<String, String> q) {
        Set<String> wanted = q.containsKey("trailer") ? new HashSet<>(Arrays.asList(q.get("trailer").split(","))) : parts.keySet();
        JsonObject trailer = new JsonObject();
        parts.forEach((name, part) -> {
            if (wanted.contains(name)) {
                trailer.add(name, part.get());
            }
        });
        return trailer;
    }

    /** search/?query=Q&objects=books,audiobooks,authors&limit&offset: substring, any case. */
    private JsonObject search(Map<String, String> q) {
        String needle = lower(q.getOrDefault("query", "").trim());
        List<String> objects = Arrays.asList(q.getOrDefault("objects", "books,audiobooks,authors").split(","));
        JsonObject result = new JsonObject();
        for (String kind : new String[]{"books", "audiobooks"}) {
            if (objects.contains(kind)) {
                result.add(kind, bookArray(page(filter(b -> b.type.equals(kind) && lower(b.name_uz).contains(needle)), q)));
            }
        }
        if (objects.contains("authors")) {
            result.add("authors", authorArray(page(authors.values().stream()
                    .filter(a -> lower(a.name_uz + " " + a.lastName_uz).contains(needle)).collect(Collectors.toList()), q)));
        }
        return result;
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    /** POST feedbacks / reviews/books: every part present and non-empty; kept, answered 201. */
    private JsonObject post(String path, String contentType, byte[] body) {
        List<String> required = FORMS.get(path);
        if (required == null) {
            throw new HttpError(404, "no such endpoint: " + path);
        }
        Map<String, String> parts = parseMultipart(contentType, body);
        for (String name : required) {
            if (parts.getOrDefault(name, "").trim().isEmpty()) {
                throw new HttpError(400, "part missing or empty: " + name);
            }
        }
        List<Map<String, String>> list = posts.computeIfAbsent(path, p -> new ArrayList<>());
        synchronized (list) {
            list.add(parts);
            return obj("id", String.valueOf(list.size()), "status", "created",
                    "message", "Qabul qilindi, moderator tekshiradi");
        }
    }

    // ---- catalogue computations ----

    private List<Book> filter(Predicate<Book> test) {
        return books.values().stream().filter(test).collect(Collectors.toList());
    }

    /** The genre and all its descendants' ids. */
    private Set<String> genreFamily(String id) {
        Set<String> ids = new HashSet<>();
        Genre g = genres.get(id);
        if (g != null) {
            ids.add(id);
            g.children.forEach(c -> ids.addAll(genreFamily(c.id)));
        }
        return ids;
    }

    private Set<String> genreIdsOf(Author a) {
        Set<String> ids = new HashSet<>();
        filter(b -> b.authors.contains(a.id)).forEach(b -> ids.addAll(b.genres));
        return ids;
    }

    /** The mean review rating, to one decimal (half up); 0.0 without reviews. */
    private static BigDecimal average(Book b) {
        if (b.reviews.isEmpty()) {
            return BigDecimal.ZERO.setScale(1);
        }
        int sum = b.reviews.stream().mapToInt(r -> r.rating).sum();
        return BigDecimal.valueOf(sum).divide(BigDecimal.valueOf(b.reviews.size()), 1, RoundingMode.HALF_UP);
    }

    private static Comparator<Book> byRating() {
        return Comparator.comparing(BookServer::average).reversed().thenComparing(b -> Long.parseLong(b.id));
    }

    // ---- JSON ----

    /** A JSON object from name, value pairs (a JsonElement, a Number, a String or null). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? GSON.toJsonTree(v) : GSON.toJsonTree(v.toString()));
        }
        return o;
    }

    private JsonObject genreJson(Genre g, boolean withChildren) {
        Set<String> ids = genreFamily(g.id);
        List<Book> list = filter(b -> !Collections.disjoint(b.genres, ids));
        JsonArray children = new JsonArray();
        if (withChildren) {
            g.children.forEach(c -> children.add(genreJson(c, true)));
        }
        return obj("id", g.id, "name_uz", g.name_uz, "parent", g.parent, "cover", fileUrl("cover-genre-" + g.id + ".png"),
                "booksCount", list.stream().filter(Book::isEBook).count(),
                "audiobooksCount", list.stream().filter(b -> !b.isEBook()).count(), "children", children);
    }

    private JsonObject authorJson(Author a) {
        return obj("id", a.id, "name_uz", a.name_uz, "lastName_uz", a.lastName_uz,
                "cover", fileUrl("cover-author-" + a.id + ".png"),
                "count", obj("total", filter(b -> b.authors.contains(a.id)).size()), "description_uz", a.description_uz);
    }

    private JsonArray authorArray(Collection<Author> list) {
        JsonArray array = new JsonArray();
        list.forEach(a -> array.add(authorJson(a)));
        return array;
    }

    private JsonObject bookJson(Book b) {
        JsonArray genreArray = new JsonArray();
        b.genres.forEach(id -> genreArray.add(genreJson(genres.get(id), false)));
        JsonArray fileArray = new JsonArray();
        if (b.isEBook()) {
            String ext = "pdf".equals(b.format) ? "pdf" : "epub";
            fileArray.add(obj("id", b.id + "01", "format", ext, "url", fileUrl("book-" + b.id + "." + ext)));
        }
        for (int i = 0; i < b.tracks.size(); i++) {
            Track t = b.tracks.get(i);
            fileArray.add(obj("id", b.id + String.format("%02d", i + 1), "format", "mp3", "chapter", t.chapter,
                    "url", fileUrl(trackFile(b, i)), "duration", String.valueOf(t.duration),
                    "size", String.valueOf(files.get(trackFile(b, i)).length)));
        }
        JsonObject o = obj("id", b.id, "name_uz", b.name_uz,
                "rating", obj("average", average(b).toPlainString(), "count", String.valueOf(b.reviews.size())),
                "cover", fileUrl("cover-book-" + b.id + ".png"), "lang", b.lang);
        if (b.pages != null) {
            o.addProperty("pages", b.pages);
        }
        JsonObject rest = obj("year", b.year, "type", b.type, "description_uz", b.description_uz, "genres", genreArray,
                "authors", authorArray(b.authors.stream().map(authors::get).collect(Collectors.toList())),
                "files", fileArray, "created", b.created);
        rest.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private JsonArray bookArray(List<Book> list) {
        JsonArray array = new JsonArray();
        list.forEach(b -> array.add(bookJson(b)));
        return array;
    }

    // ---- request parsing and answering ----

    private static String trimSlashes(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    /** Query parameters, URL-decoded ('+' becomes a space, so sort=+rating reads " rating"). */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The limit/offset window of a list (no limit: to the end). */
    private static <T> List<T> page(List<T> list, Map<String, String> q) {
        int offset = Integer.parseInt(q.getOrDefault("offset", "0").trim());
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit").trim()) : Integer.MAX_VALUE;
        int from = Math.min(offset, list.size());
        return list.subList(from, (int) Math.min((long) from + limit, list.size()));
    }

    /** The parts of a multipart/form-data body, name -> UTF-8 text. */
    private static Map<String, String> parseMultipart(String contentType, byte[] body) {
        Matcher b = Pattern.compile("(?i)^multipart/form-data;.*\\bboundary=\"?([^\";]+)\"?").matcher(
                contentType == null ? "" : contentType);
        if (!b.find()) {
            throw new HttpError(400, "a multipart/form-data body is expected");
        }
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String delimiter = "--" + b.group(1);
        Map<String, String> parts = new LinkedHashMap<>();
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
            int start = pos + delimiter.length();
            int end = text.indexOf("\r\n" + delimiter, start);
            int split = end < 0 ? -1 : text.indexOf("\r\n\r\n", start);
            if (split < 0 || split > end) {
                break;
            }
            Matcher m = PART_NAME.matcher(text.substring(start, split));
            if (m.find()) {
                byte[] value = text.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
                parts.put(m.group(1), new String(value, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
        return parts;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        return Map.of("png", "image/png", "epub", "application/epub+zip", "pdf", "application/pdf", "mp3", "audio/mpeg")
                .getOrDefault(ext, "application/octet-stream");
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
