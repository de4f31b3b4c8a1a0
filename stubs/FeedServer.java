/*
 * Stand-in for the outside results feed that LotoMidlet.url names, which can't be reached here.
 * A small HTTP server on 127.0.0.1 that renders the draws of a draws file as the RSS items that
 * LotoMidlet.processXML reads, oldest draw first, with a Content-Length. The file is read again on
 * each request. The app reaches it as its HTTP proxy, so it answers the feed's path whatever host
 * the request line names.
 *
 * Run: java stubs/FeedServer.java PORT DRAWS_FILE
 *
 * Draws file: one draw a line, fields split by blanks; empty lines and lines starting with # are
 * skipped:
 *   yyyy-mm-dd n1 n2 n3 n4 n5 n6 complementary refund prize1 prize2 prize3 prize4 prize5
 * Prizes in euros with a "." before the decimals, e.g. 1234567.89.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class FeedServer {
    static final String PATH = "/rss/primitiva/es-ES/sorteosDelAnioPrimitiva.xml";
    static final String[] DAYS = {"Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"};
    static final String[] MONTHS = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio",
        "agosto", "septiembre", "octubre", "noviembre", "diciembre"};

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path draws = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> answer(exchange, draws));
        server.start();
        System.out.println("Feed stand-in on 127.0.0.1:" + port + PATH + " from " + draws);
    }

    static void answer(HttpExchange exchange, Path draws) throws IOException {
        byte[] body;
        int status = 200;
        try {
            body = render(Files.readAllLines(draws, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = ("Bad draws file: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String render(List<String> lines) {
        List<String[]> rows = new ArrayList<>();
        for (String line : lines) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.trim().split("\\s+"));
        }
        rows.sort((a, b) -> a[0].compareTo(b[0]));
        DecimalFormatSymbols spanish = new DecimalFormatSymbols();
        spanish.setGroupingSeparator('.');
        spanish.setDecimalSeparator(',');
        DecimalFormat euros = new DecimalFormat("#,##0.00", spanish);
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<rss version=\"2.0\"><channel>\n<title>Sorteos del año de la Primitiva</title>\n");
        for (String[] f : rows) {
            LocalDate date = LocalDate.parse(f[0]);
            rss.append("<item>\n<title>").append(DAYS[date.getDayOfWeek().getValue() - 1])
                .append(String.format(", %02d de %s de %d", date.getDayOfMonth(), MONTHS[date.getMonthValue() - 1], date.getYear()))
                .append("</title>\n<description>Resultados: ").append(String.join(", ", List.of(f).subList(1, 7)))
                .append(". Complementario: ").append(f[7]).append(". Reintegro: ").append(f[8]).append(". Premios:");
            for (int cat = 1; cat <= 5; cat++) {
                rss.append(" Categoria ").append(cat).append(": euros ").append(euros.format(new BigDecimal(f[8 + cat]))).append('.');
            }
            rss.append(" Categoria Especial: sin datos.</description>\n</item>\n");
        }
        return rss.append("</channel></rss>\n").toString();
    }
}
