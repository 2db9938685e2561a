// Stand-in for the app's backend: the version service, files from a data folder, and an echo for other POSTs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;

public class BackendServer {
    private final File dataDir;
    private HttpServer server;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** args: port, data folder. */
    public static void main(String[] args) throws IOException {
        System.out.println(new BackendServer(new File(args[1])).start(Integer.parseInt(args[0])));
    }

    /** Listens on 127.0.0.1 (port 0: any free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] in = ex.getRequestBody().readAllBytes(), out;
        String path = ex.getRequestURI().getPath(), type;
        int code = 200;
        if (ex.getRequestMethod().equals("GET")) {
            File file = new File(dataDir, path);
            type = URLConnection.guessContentTypeFromName(path);
            out = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            if (!file.isFile()) code = 404;
        } else if (path.equals("/api/appVM/fetch")) {
            type = "application/json; charset=utf-8";
            out = fetch(JsonParser.parseString(new String(in, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
        } else {
            type = ex.getRequestHeaders().getFirst("Content-Type");
            out = in;
        }
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** The records of appVM.json ordered and limited as the FetchUpBean query asks; a top-level object as it is. */
    private String fetch(JsonElement body) throws IOException {
        JsonElement records = JsonParser.parseString(Files.readString(new File(dataDir, "appVM.json").toPath()));
        if (!records.isJsonArray()) return records.toString();
        JsonObject query = body.getAsJsonObject().getAsJsonArray("querys").get(0).getAsJsonObject();
        JsonObject orderby = query.getAsJsonObject("orderby"), limit = query.getAsJsonObject("limit");
        Comparator<JsonElement> order = (a, b) -> 0;
        for (JsonElement column : orderby.getAsJsonArray("columns")) {
            String name = column.getAsString();
            order = order.thenComparing((a, b) -> compare(a.getAsJsonObject().getAsJsonPrimitive(name), b.getAsJsonObject().getAsJsonPrimitive(name)));
        }
        if ("DESC".equalsIgnoreCase(orderby.get("seq").getAsString())) order = order.reversed();
        JsonArray data = new JsonArray();
        records.getAsJsonArray().asList().stream().sorted(order)
                .skip(limit.get("start").getAsInt()).limit(limit.get("length").getAsInt()).forEach(data::add);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.add("data", data);
        return answer.toString();
    }

    /** Numbers by value, anything else as text. */
    private static int compare(JsonPrimitive a, JsonPrimitive b) {
        return a.isNumber() && b.isNumber() ? Double.compare(a.getAsDouble(), b.getAsDouble()) : a.getAsString().compareTo(b.getAsString());
    }
}
