// Stand-in for the Unsplash API, which can't be reached here; see README.
// A small HTTP server on 127.0.0.1 that answers what Utils asks for, computed from a data file
// (photos and collections), and serves the images its JSON names, generated in each photo's colour.
package unsplash;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Unlike the Unsplash API, which rejects requests without a valid access key, this stub ignores
 * client_id. It only ever answers 200, 400 or 404.
 */
public class UnsplashServer {
    public static final String DEFAULT_DATA = "stubs/api/unsplash-data.json";

    private final HttpServer server;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> photos = new HashMap<>();
    private final List<JsonObject> photoList = new ArrayList<>();
    private final List<JsonObject> collections = new ArrayList<>();

    public UnsplashServer(String dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile))) {
            JsonObject data = new Gson().fromJson(reader, JsonObject.class);
            for (JsonElement user : data.getAsJsonArray("users")) {
                users.put(string(user, "username"), user.getAsJsonObject());
            }
            for (JsonElement photo : data.getAsJsonArray("photos")) {
                photoList.add(photo.getAsJsonObject());
                photos.put(string(photo, "id"), photo.getAsJsonObject());
            }
            for (JsonElement collection : data.getAsJsonArray("collections")) {
                collections.add(collection.getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** The API root to give the app: the system property "unsplash.api". */
    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: the port (0 for any free one) and, optionally, the data file. */
    public static void main(String[] args) throws IOException {
        UnsplashServer server = new UnsplashServer(args.length > 1 ? args[1] : DEFAULT_DATA,
                args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Unsplash API stand-in at " + server.root());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String route = String.join("/", path);
            if (path[0].equals("img")) {
                sendImage(exchange, path);
            } else if (route.equals("photos")) {
                sendPhotos(exchange, page(sorted(photoList, query), query));
            } else if (route.equals("photos/random")) {
                send(exchange, photo(photoList.get(new java.util.Random().nextInt(photoList.size()))));
            } else if (route.equals("collections")) {
                send(exchange, page(collections, query).stream().map(this::collection).collect(toArray()));
            } else if (path.length == 3 && path[0].equals("collections") && path[2].equals("photos")) {
                JsonObject collection = collections.stream()
                        .filter(c -> string(c, "id").equals(path[1])).findFirst().orElse(null);
                if (collection == null) {
                    send(exchange, 404, error("Couldn't find Collection"));
                } else {
                    sendPhotos(exchange, page(sorted(photosOf(collection), query), query));
                }
            } else if (route.equals("search/photos")) {
                sendResults(exchange, photoList, query, p -> string(p, "description") + " "
                        + string(users.get(string(p, "user")), "name"), this::photo);
            } else if (route.equals("search/collections")) {
                sendResults(exchange, collections, query, c -> string(c, "title"), this::collection);
            } else {
                send(exchange, 404, error("Not found: " + route));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private List<JsonObject> photosOf(JsonObject collection) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : collection.getAsJsonArray("photos")) list.add(photos.get(id.getAsString()));
        return list;
    }

    /** order_by latest (the default): newest first; popular: most likes first. */
    private List<JsonObject> sorted(List<JsonObject> list, Map<String, String> query) {
        Comparator<JsonObject> order = "popular".equals(query.get("order_by"))
                ? Comparator.comparingInt(p -> -p.get("likes").getAsInt())
                : Comparator.comparing((JsonObject p) -> string(p, "created_at")).reversed();
        return list.stream().sorted(order).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> list, Map<String, String> query) {
        // The API caps per_page at 30; this stub takes any value, and a zero or unparsable value
        // turns into a 400 answer.
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
        int from = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * perPage;
        return list.subList(Math.min(Math.max(from, 0), list.size()), Math.min(Math.max(from + perPage, 0), list.size()));
    }

    private void sendPhotos(HttpExchange exchange, List<JsonObject> photoPage) throws IOException {
        send(exchange, photoPage.stream().map(this::photo).collect(toArray()));
    }

    /** Search: every word of "query" in the item's text; the page wrapped in an object. */
    private void sendResults(HttpExchange exchange, List<JsonObject> items, Map<String, String> query,
                             java.util.function.Function<JsonObject, String> text,
                             java.util.function.Function<JsonObject, JsonObject> render) throws IOException {
        // Items match when every word occurs as a substring, and they stay in data-file order,
        // unlike the API's relevance-ranked search.
        String[] words = query.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        Predicate<JsonObject> matches = item -> {
            String haystack = text.apply(item).toLowerCase(Locale.ROOT);
            for (String word : words) if (!haystack.contains(word)) return false;
            return true;
        };
        List<JsonObject> found = items.stream().filter(matches).collect(Collectors.toList());
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
        JsonObject result = new JsonObject();
        result.addProperty("total", found.size());
        result.addProperty("total_pages", (found.size() + perPage - 1) / perPage);
        result.add("results", page(found, query).stream().map(render).collect(toArray()));
        send(exchange, 200, result);
    }

    private JsonObject photo(JsonObject source) {
        JsonObject photo = source.deepCopy();
        String id = string(source, "id");
        JsonObject urls = new JsonObject();
        for (String size : new String[]{"small", "regular", "full"}) {
            urls.addProperty(size, root() + "/img/" + id + "/" + size + ".jpg");
        }
        photo.add("urls", urls);
        JsonObject links = new JsonObject();
        links.addProperty("html", "https://unsplash.com/photos/" + id);
        photo.add("links", links);
        photo.add("user", user(string(source, "user")));
        return photo;
    }

    /**
     * The API gives small, medium and large profile images; this stub gives only medium.
     */
    private JsonObject user(String username) {
        JsonObject user = users.get(username).deepCopy();
        JsonObject profile = new JsonObject();
        profile.addProperty("medium", root() + "/img/user/" + username + ".jpg");
        user.add("profile_image", profile);
        return user;
    }

    /**
     * A collection here carries only id, title, total_photos, cover_photo and user, far fewer
     * fields than an API collection.
     */
    private JsonObject collection(JsonObject source) {
        JsonObject collection = new JsonObject();
        collection.add("id", source.get("id"));
        collection.add("title", source.get("title"));
        List<JsonObject> list = photosOf(source);
        collection.addProperty("total_photos", list.size());
        if (!list.isEmpty()) collection.add("cover_photo", photo(list.get(0)));
        collection.add("user", user(string(source, "user")));
        return collection;
    }

    /** /img/{photo id}/{small|regular|full}.jpg in the photo's colour; /img/user/{name}.jpg grey. */
    private void sendImage(HttpExchange exchange, String[] path) throws IOException {
        JsonObject photo = path.length == 3 ? photos.get(path[1]) : null;
        if (path.length != 3 || (photo == null && !path[1].equals("user"))) {
            send(exchange, 404, error("No such image"));
            return;
        }
        int width = 64, height = 64;
        Color color = Color.GRAY;
        if (photo != null) {
            width = photo.get("width").getAsInt();
            height = photo.get("height").getAsInt();
            int scaled = path[2].startsWith("small") ? 400 : path[2].startsWith("regular") ? 1080 : width;
            height = Math.max(1, height * Math.min(scaled, width) / width);
            width = Math.min(scaled, width);
            color = Color.decode(string(photo, "color"));
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        write(exchange, 200, bytes.toByteArray());
    }

    private void send(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, body);
    }

    private void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        write(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void write(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        error.add("errors", errors);
        return error;
    }

    private static java.util.stream.Collector<JsonObject, JsonArray, JsonArray> toArray() {
        return java.util.stream.Collector.of(JsonArray::new, JsonArray::add, (a, b) -> {
            a.addAll(b);
            return a;
        });
    }

    private static String string(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
