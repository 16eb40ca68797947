package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Stand-in for the social site's mobile pages: a small HTTP server on 127.0.0.1 that serves the
 * pages the app parses from a plain data file, read afresh on each request. Sign-in is not
 * rebuilt: it asks no password and checks no cookie.
 *
 * The data file (a sample is people.txt beside this file): text from # on is skipped; the first
 * line is the user, uid|name; every other line is a person, uid|name|friend|blocks, the last two
 * yes or no. Someone who blocks the user is on no friends list and has no profile page.
 */
public class SiteServer implements HttpHandler {

    /** Friends on one page of the friends list. */
    static final int PAGE = 3;

    private final Path data;

    private SiteServer(Path data) {
        this.data = data;
    }

    /** Serves the data file on 127.0.0.1 and the port, a free one for 0. */
    public static HttpServer start(Path data, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new SiteServer(data));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        List<String[]> people = new ArrayList<>();
        for (String line : Files.readAllLines(data)) {
            line = line.replaceAll("#.*", "").trim();
            if (!line.isEmpty()) {
                people.add(line.split("\\s*\\|\\s*"));
            }
        }
        String[] me = people.remove(0);
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String pictures = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/pic/";
        int status = 200;
        String body;
        if (path.equals("/me")) {
            body = page(me[1], "<div id=\"m-timeline-cover-section\"><a href=\"/photo.php?fbid=" + me[0] + "\"><img src=\""
                    + pictures + me[0] + ".png\"></a><strong>" + me[1] + "</strong></div>");
        } else if (path.equals("/friends/center/friends")) {
            List<String[]> friends = new ArrayList<>();
            for (String[] person : people) {
                if (person[2].equals("yes") && !person[3].equals("yes")) {
                    friends.add(person);
                }
            }
            int first = query.startsWith("page=") ? Integer.parseInt(query.substring(5)) * PAGE : 0;
            StringBuilder rows = new StringBuilder();
            for (String[] friend : friends.subList(Math.min(first, friends.size()), Math.min(first + PAGE, friends.size()))) {
                rows.append("<div><img src=\"").append(pictures).append(friend[0]).append(".png\" alt=\"").append(friend[1])
                        .append("\"><a href=\"/friends/hovercard/mbasic/?uid=").append(friend[0]).append("&amp;redirect=1\">")
                        .append(friend[1]).append("</a></div>");
            }
            String more = first + PAGE < friends.size()
                    ? "<div id=\"u_0_0\"><a href=\"/friends/center/friends?page=" + (first / PAGE + 1) + "\">See more</a></div>" : "";
            body = page("Friends", "<div id=\"friends_center_main\"><h3>Friends</h3><div>" + friends.size()
                    + " friends</div><div>" + rows + "</div></div>" + more);
        } else if (path.startsWith("/pic/")) {
            BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[64 * 64];
            Arrays.fill(pixels, Color.HSBtoRGB(path.hashCode() % 360 / 360f, 0.5f, 0.8f));
            picture.setRGB(0, 0, 64, 64, pixels, 0, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        } else {
            body = null;
            for (String[] person : people) {
                if (path.equals("/" + person[0]) && !person[3].equals("yes")) {
                    body = page(person[1], "<strong>" + person[1] + "</strong>");
                }
            }
            if (body == null) {
                status = 404;
                body = page("Page Not Found", "The page you requested cannot be displayed right now.");
            }
        }
        send(exchange, status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
