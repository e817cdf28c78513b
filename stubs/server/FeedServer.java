package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's news feed server and the V-PAY server, JDK only. Each request reads the
 * data file again and renders it:
 *   /feed         the news page FetchUri parses (entries oldest first),
 *   /vpay         the account list Register checks a number and password against,
 *   /media/NAME   a file of the data file's folder (pictures, videos).
 * The data file holds blocks of "key: value" lines, a blank line between blocks; "#" starts a
 * comment. A block with "number" and "password" is a V-PAY account; any other is a news entry
 * with the keys version, status, profile, title, body, picture, video (optional) and action.
 * Run: java stubs/server/FeedServer.java [port] [data file]   (defaults 8080, stubs/server/feed.txt)
 */
public class FeedServer {
    // The markers of pelraro.survey.ntm_utm.Const (kept here so the file runs on its own).
    static final String SECTION = "VOTACPROJSECTION", PAY_SECTION = "VOTACPROJPAYSECTION";
    static final String DIV = "VLONNDENDIVINZXYZRTVLONN", CLASS = "VLONNDENCLASSINZXYZRTVLONN";
    static final String VIDEO_DIV = "VLONNDENVIDEOINZXYZRTVLONN";

    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange, data.getAbsoluteFile());
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/feed.txt");
        start(port, data);
        System.out.println("feed.url=http://127.0.0.1:" + port + "/feed  vpay.url=http://127.0.0.1:" + port + "/vpay");
    }

    static void serve(HttpExchange exchange, File data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/";
        File file = new File(data.getParentFile(), new File(path).getName());
        byte[] body;
        String type = "text/html; charset=utf-8";
        if (path.equals("/feed")) {
            body = newsPage(blocks(data), base).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/vpay")) {
            body = accountPage(blocks(data)).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/media/") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            type = URLConnection.guessContentTypeFromName(file.getName());
            type = type != null ? type : file.getName().endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static List<Map<String, String>> blocks(File data) throws IOException {
        List<Map<String, String>> blocks = new ArrayList<>();
        Map<String, String> block = new LinkedHashMap<>();
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() && !block.isEmpty()) {
                blocks.add(block);
                block = new LinkedHashMap<>();
            } else if (!line.startsWith("#") && line.contains(":")) {
                block.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
            }
        }
        if (!block.isEmpty()) blocks.add(block);
        return blocks;
    }

    /** One entry: version, status, profile, title, body, picture[VIDEO_DIV video], action (kind,button,link). */
    static String newsPage(List<Map<String, String>> blocks, String media) {
        List<String> entries = new ArrayList<>();
        for (Map<String, String> b : blocks) {
            if (b.containsKey("number")) continue;
            String picture = media + b.getOrDefault("picture", "");
            if (b.containsKey("video")) picture += VIDEO_DIV + media + b.get("video");
            entries.add(String.join(DIV, html(b.get("version")), html(b.get("status")), html(media + b.getOrDefault("profile", "")),
                    html(b.get("title")), html(b.get("body")), html(picture), html(b.get("action"))));
        }
        return "<html><body>" + SECTION + "\n" + String.join("\n" + CLASS + "\n", entries) + "\n</body></html>\n";
    }

    static String accountPage(List<Map<String, String>> blocks) {
        List<String> accounts = new ArrayList<>();
        for (Map<String, String> b : blocks) {
            if (b.containsKey("number")) {
                accounts.add("<br>Number: " + html(b.get("number")) + "<br>Password: " + html(b.get("password")) + "<br>");
            }
        }
        return "<html><body>" + PAY_SECTION + "\n" + String.join("\n" + DIV + "\n", accounts) + "\n</body></html>\n";
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
