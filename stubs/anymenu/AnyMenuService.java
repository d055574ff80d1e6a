/*
 * Stand-in for the online-menu service (anymenu) that sample.Interfaces.SyncDB calls, which these
 * machines cannot reach. It receives the two calls the program makes and keeps what it received:
 *   POST   /transfer              a JSON body {localeId, sector, table, newSector, newTable}:
 *                                 kept as pending for its locale id
 *   DELETE /requests?localeId=X   clears what is pending for locale X
 *   GET    /requests              what is pending now, one call a line
 *   GET    /received              every call received so far, one a line
 * Every call is also appended to anymenu-journal.txt in the working directory.
 * Start: java stubs/anymenu/AnyMenuService.java [port, default 8089]   (listens on 127.0.0.1)
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AnyMenuService {
    static final List<String> received = new ArrayList<>();
    static final List<String[]> pending = new ArrayList<>(); // {localeId, call}

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AnyMenuService::handle);
        server.start();
        System.out.println("anymenu stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer = "";
        int status = 200;
        if (method.equals("GET") && path.equals("/received")) {
            answer = String.join("\n", received);
        } else if (method.equals("GET") && path.equals("/requests")) {
            StringBuilder out = new StringBuilder();
            for (String[] p : pending) out.append(p[1]).append('\n');
            answer = out.toString();
        } else {
            String call = method + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
            received.add(call);
            Files.writeString(Paths.get("anymenu-journal.txt"), call + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            if (method.equals("POST") && path.equals("/transfer")) {
                Matcher m = Pattern.compile("\"localeId\"\\s*:\\s*\"?([^\",}]*)").matcher(body);
                pending.add(new String[]{m.find() ? m.group(1) : "null", call});
            } else if (method.equals("DELETE") && path.equals("/requests")) {
                String locale = query != null && query.startsWith("localeId=") ? query.substring(9) : "null";
                pending.removeIf(p -> p[0].equals(locale));
            } else {
                status = 404;
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
