/*
 * Stand-in for the stock quote service the Stock watch window (app.StockWatchFrame) asks. It is a
 * tiny HTTP server that answers GET <any path>?s=SYM1+SYM2 with one line per symbol,
 * "SYM price change", e.g. "IBM 123.45 +1.20". Prices are computed from the symbol's letters, so
 * a symbol always gets the same quote; there is no list of known symbols.
 *
 * Run: java stubs/StockQuoteServer.java [port]      (port 8088 by default)
 * Then set the profile's stock server to http://127.0.0.1:8088/quote
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class StockQuoteServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StockQuoteServer::answer);
        server.start();
        System.out.println("Stock quote stand-in on http://127.0.0.1:" + port + "/quote?s=SYM1+SYM2");
    }

    static void answer(HttpExchange exchange) throws java.io.IOException {
        StringBuilder body = new StringBuilder();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String param : query.split("&")) {
                if (!param.startsWith("s="))
                    continue;
                for (String sym : param.substring(2).split("[+,]")) {
                    sym = URLDecoder.decode(sym, StandardCharsets.UTF_8).trim().toUpperCase();
                    if (sym.length() > 0)
                        body.append(quote(sym)).append('\n');
                }
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** "SYM price change": price 1.00 to 500.99, change -5.00 to +5.00, both from the symbol. */
    static String quote(String sym) {
        long h = 7;
        for (int i = 0; i < sym.length(); i++)
            h = h * 31 + sym.charAt(i);
        h = Math.abs(h);
        long cents = 100 + h % 50000;
        long change = (h / 50000) % 1001 - 500;
        return String.format("%s %d.%02d %s%d.%02d", sym, cents / 100, cents % 100,
                change < 0 ? "-" : "+", Math.abs(change) / 100, Math.abs(change) % 100);
    }
}
