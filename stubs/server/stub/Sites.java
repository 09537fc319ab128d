/*
 * Replacement for the web sites the app reads (see README), which can't be had here. One HTTPS
 * server (port 443) and one HTTP server (port 80) on 127.0.0.1 answer for every name; the JVM that
 * runs the app reaches them through -Djdk.net.hosts.file=stubs/hosts and trusts their certificate
 * through -Djavax.net.ssl.trustStore (README). Every page is computed from the draws of Draws;
 * the path named by -Dstub.down, if any, answers 503, as a site that is down.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stub.Draws.Draw;

public final class Sites {

    private static final DateTimeFormatter ONCE = DateTimeFormatter.ofPattern("EEEE, dd/MM/yyyy", Draws.ES);
    private static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("EEEE d 'de' MMMM 'de' yyyy", Draws.ES);
    private static final DateTimeFormatter RSS = DateTimeFormatter.ofPattern("dd 'de' MMMM 'de' yyyy", Draws.ES);
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** Slug of each game in the results page's class names, and its id there. */
    private static final Map<String, String[]> RESULTS = new HashMap<>();
    /** Each game's results feed, as CuponBean.getLinkEscrutinio names it. */
    private static final Map<String, String> FEEDS = new HashMap<>();
    /** Each game's folder of documents, as CuponBean's PDF links name it. */
    private static final Map<String, String> FOLDERS = new HashMap<>();
    /** The search page's game ids, as CuponUtil.gamesByDayMaps names them. */
    private static final Map<String, String> SEARCH = new HashMap<>();

    static {
        RESULTS.put("Euromillones", new String[]{"euromillones", "EMIL"});
        RESULTS.put("EuroDreams", new String[]{"eurodreams", "EDMS"});
        RESULTS.put("La Primitiva", new String[]{"primitiva", "LAPR"});
        RESULTS.put("Bonoloto", new String[]{"bonoloto", "BONO"});
        RESULTS.put("El Gordo", new String[]{"elgordo", "ELGR"});
        RESULTS.put("Lototurf", new String[]{"lototurf", "LOTU"});
        RESULTS.put("Quíntuple Plus", new String[]{"quintuple", "QUPL"});
        RESULTS.put("La Quiniela", new String[]{"quiniela", "LAQU"});
        RESULTS.put("Quinigol", new String[]{"quinigol", "QGOL"});
        FEEDS.put("bonoloto", "Bonoloto");
        FEEDS.put("la-primitiva", "La Primitiva");
        FEEDS.put("euromillones", "Euromillones");
        FEEDS.put("eurodreams", "EuroDreams");
        FEEDS.put("gordo-primitiva", "El Gordo");
        FEEDS.put("la-quiniela", "La Quiniela");
        FEEDS.put("el-quinigol", "Quinigol");
        FEEDS.put("lototurf", "Lototurf");
        FEEDS.put("quintuple-plus", "Quíntuple Plus");
        FOLDERS.put("Bonoloto", "Bonoloto");
        FOLDERS.put("El Gordo", "El Gordo");
        FOLDERS.put("El Quinigol", "Quinigol");
        FOLDERS.put("EuroDrems", "EuroDreams");
        FOLDERS.put("Euromillones", "Euromillones");
        FOLDERS.put("La Primitiva", "La Primitiva");
        FOLDERS.put("Lotería Nacional", "Lot. Nacional");
        FOLDERS.put("Lototurf", "Lototurf");
        FOLDERS.put("Quiniela", "La Quiniela");
        FOLDERS.put("Quíntuple Plus", "Quíntuple Plus");
        SEARCH.put("01", "Bonoloto");
        SEARCH.put("02", "Euromillones");
        SEARCH.put("04", "La Primitiva");
        SEARCH.put("05", "El Gordo");
        SEARCH.put("09", "Lot. Nacional");
    }

    private static boolean started;

    private Sites() {
    }

    /** Starts both servers once per JVM. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", Sites::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-sites");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        started = true;
        // one request now sets up the JDK's TLS classes, before a sandbox installs its own provider
        java.net.HttpURLConnection warmUp = (java.net.HttpURLConnection) new java.net.URL("https://www.juegosonce.es/").openConnection();
        warmUp.getResponseCode();
        warmUp.disconnect();
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "text/html; charset=utf-8";
        byte[] body = null;
        try {
            String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            // the request line is read as Latin-1; a raw "í" in a path arrives as its UTF-8 bytes
            String path = URLDecoder.decode(new String(ex.getRequestURI().getRawPath().getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> params = params(query);
            List<Draw> draws = Draws.load();
            String page;
            if (!System.getProperty("stub.down", "").isEmpty() && path.equals(System.getProperty("stub.down"))) {
                status = 503;
                page = "<html><body>Servicio no disponible</body></html>";
            } else if (host.equals("www.loteriasyapuestas.es") && path.equals("/es/resultados")) {
                page = results(draws);
            } else if (host.equals("www.loteriasyapuestas.es") && path.equals("/es/buscador")) {
                page = search(draws, params);
            } else if (host.equals("www.loteriasyapuestas.es") && path.startsWith("/es/loteria-nacional/sorteos/")) {
                page = drawPage(draws, path.substring("/es/loteria-nacional/sorteos/".length()));
            } else if (host.equals("www.loteriasyapuestas.es") && path.endsWith(".formatoRSS")) {
                type = "application/rss+xml; charset=utf-8";
                page = feed(draws, path.split("/")[2]);
            } else if (host.equals("www.loteriasyapuestas.es") && path.endsWith(".pdf")) {
                type = "application/pdf";
                page = document(draws, path);
            } else if (path.endsWith(".png")) {
                type = "image/png";
                page = null;
                body = png();
            } else if (host.matches("goo\\.gl|docs\\.google\\.com|onedrive\\.live\\.com|www\\.dropbox\\.com")) {
                if ((path + "?" + query).toUpperCase().contains("HISTORICO")) {
                    page = history(draws);
                } else {
                    type = "application/xml; charset=utf-8";
                    page = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.settings", "stubs/data/settings.xml"))), StandardCharsets.UTF_8);
                }
            } else if (host.equals("elpais.com")) {
                Matcher m = Pattern.compile("/numeros/(\\d+)/").matcher(path);
                page = special(draws, path.contains("navidad") ? 12 : 1, m.find() ? m.group(1) : params.get("numero"));
            } else if (host.equals("www.nacionalloteria.es")) {
                page = nacional(draws, params.get("numero"), LocalDate.parse(params.get("del-dia")));
            } else if (host.equals("www.comprobareuromillones.com")) {
                page = euromillones(draws, params);
            } else if (host.equals("www.juegosonce.es")) {
                page = fechas(draws);
            } else {
                page = null;
            }
            if (body != null) {
                // already the image
            } else if (page == null) {
                status = 404;
                body = "<html><body>No encontrado</body></html>".getBytes(StandardCharsets.UTF_8);
            } else {
                body = page.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    params.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String lis(String cls, String values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values.split(" ")) {
            if (!v.isEmpty()) {
                sb.append("<li class=\"").append(cls).append("\">").append(v).append("</li>");
            }
        }
        return sb.toString();
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** /es/resultados: the latest draw of each game, and of each kind of Lotería Nacional draw. */
    static String results(List<Draw> draws) {
        StringBuilder sb = new StringBuilder("<html><body><h1>Últimos resultados</h1>");
        List<String> shown = new ArrayList<>();
        for (Draw d : draws) {
            boolean nacional = d.game.equals("Lot. Nacional");
            DayOfWeek day = d.date.getDayOfWeek();
            String id = !nacional ? null : day == DayOfWeek.THURSDAY ? "LNACJ" : "LNACS";
            // an extraordinary draw shares the Saturday ids: it shows only while it is the newest;
            // every other game shows its latest draw and the one before
            boolean extra = nacional && day != DayOfWeek.THURSDAY && day != DayOfWeek.SATURDAY;
            if ((extra && (shown.contains("LNACJ") || shown.contains("LNACS")))
                    || java.util.Collections.frequency(shown, nacional ? id : d.game) == (nacional ? 1 : 2)) {
                continue;
            }
            shown.add(nacional ? id : d.game);
            String title = nacional ? "Lotería Nacional" : d.game;
            sb.append("<div class=\"c-ultimo-resultado\"><p class=\"c-ultimo-resultado__titulo\">").append(title)
                    .append("<span> resultados</span></p><p class=\"c-ultimo-resultado__fecha\">")
                    .append(d.date.format(Draws.DMY)).append("</p>");
            if (nacional) {
                sb.append("<a id=\"qa_resultadoSorteo-premio-").append(id).append("-G1\">").append(d.numbers).append("</a><ul>");
                String[] r = d.get("r").split(" ");
                for (int i = 0; i < r.length; i++) {
                    sb.append("<li id=\"qa_resultadoSorteo-reintegro-").append(id).append("-").append(i + 1).append("\">R").append(r[i]).append("</li>");
                }
                if (!d.get("frac").isEmpty()) {
                    sb.append("<li id=\"qa_resultadoSorteo-fraccion-").append(id).append("\">").append(d.get("frac")).append("</li>");
                    sb.append("<li id=\"qa_resultadoSorteo-serie-").append(id).append("\">").append(d.get("serie")).append("</li>");
                }
                sb.append("</ul><a id=\"qa_resultadoSorteo-premio-").append(id).append("-Z2\">").append(d.get("second")).append("</a>");
            } else {
                String[] game = RESULTS.get(d.game);
                String slug = game[0];
                if (slug.startsWith("quin")) {
                    sb.append("<div class=\"c-ultimo-resultado--").append(slug).append("\"><table><tbody>");
                    String cell = slug.equals("quintuple") ? "resultado" : "simbolo";
                    for (String v : d.numbers.split(" ")) {
                        sb.append("<tr><td class=\"c-ultimo-resultado__tabla-td-").append(cell).append("\">").append(v).append("</td></tr>");
                    }
                    sb.append("</tbody></table></div>");
                } else {
                    sb.append("<div class=\"c-ultimo-resultado__combinacion--").append(slug)
                            .append("\"><ul class=\"c-ultimo-resultado__combinacion-ul\">")
                            .append(lis("c-ultimo-resultado__combinacion-li--" + slug, d.numbers)).append("</ul></div><ul>")
                            .append(lis("c-ultimo-resultado__estrellas-li", d.get("stars")))
                            .append(lis("c-ultimo-resultado__complementario-li--" + slug, d.get("c")))
                            .append(lis("c-ultimo-resultado__reintegro-li--" + slug, d.get("r"))).append("</ul>");
                    if (!d.get("millon").isEmpty()) {
                        sb.append("<p class=\"c-ultimo-resultado__desplegable-titulo\">").append(d.get("millon")).append("</p>");
                    }
                    if (!d.get("joker").isEmpty()) {
                        sb.append("<p class=\"c-ultimo-resultado__joker-ganador\">").append(d.get("joker")).append("</p>");
                    }
                }
                sb.append("<table><tr><td id=\"qa_ultResult-").append(game[1]).append("-recaudacion4\">")
                        .append(d.get("bote").isEmpty() ? "-" : d.get("bote")).append("</td></tr></table>");
            }
            sb.append("</div>");
        }
        return sb.append("</body></html>").toString();
    }

    /** /es/buscador: one game's draws between two dates, as the search page lists them. */
    static String search(List<Draw> draws, Map<String, String> params) {
        String game = SEARCH.get(params.get("gameId"));
        LocalDate from = LocalDate.parse(params.get("startDate"), Draws.DMY);
        LocalDate to = LocalDate.parse(params.get("endDate"), Draws.DMY);
        StringBuilder sb = new StringBuilder("<html><body><div id=\"drawsList\">");
        for (Draw d : draws) {
            if (!d.game.equals(game) || d.date.isBefore(from) || d.date.isAfter(to)) {
                continue;
            }
            boolean euro = game.equals("Euromillones");
            sb.append("<div class=\"").append(euro ? "codigosPremiados" : "celebrado").append("\">Resultado del ")
                    .append(d.date.format(LONG)).append(" Sorteo celebrado ");
            if (game.equals("Lot. Nacional")) {
                sb.append("Primer premio: ").append(d.numbers);
            } else {
                sb.append("Combinación ganadora ").append(d.numbers);
                if (euro) {
                    sb.append(" Estrellas: ").append(d.get("stars"));
                } else if (game.equals("El Gordo")) {
                    sb.append(" Nº Clave (reintegro) ").append(d.get("r"));
                } else {
                    sb.append(" Complementario ").append(d.get("c")).append(" Reintegro ").append(d.get("r"));
                }
            }
            sb.append(" Más info <a href=\"/es/sorteos/").append(d.date.format(YMD)).append("\">Exportar</a>");
            sb.append(euro ? (d.date.getDayOfWeek() == DayOfWeek.FRIDAY ? " " + d.get("millon") : "") : " " + d.get("joker"));
            sb.append("</div>");
        }
        return sb.append("</div></body></html>").toString();
    }

    /** /es/loteria-nacional/sorteos/ID: the prizes of the Lotería Nacional draw with that id. */
    static String drawPage(List<Draw> draws, String id) {
        for (Draw d : draws) {
            if (id.equals(d.get("id"))) {
                StringBuilder sb = new StringBuilder("<html><body>");
                for (String r : d.get("r").split(" ")) {
                    if (!r.isEmpty()) {
                        sb.append("<span class=\"cuadrado\">").append(r).append("</span>");
                    }
                }
                for (Map.Entry<String, Integer> n : d.nacionalNumbers().entrySet()) {
                    sb.append("<span class=\"numeroLoteria\">").append(n.getKey()).append("</span>");
                }
                sb.append("<div class=\"cuerpoRegionSupIzq\">1º Premio ").append(d.numbers).append(" / ")
                        .append(esc(d.get("prizes"))).append("</div></body></html>");
                return sb.toString();
            }
        }
        return null;
    }

    /** A game's results feed: a "premios y ganadores" item for each of its draws. */
    static String feed(List<Draw> draws, String slug) {
        String games = FEEDS.get(slug);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Resultados</title>");
        for (Draw d : draws) {
            if (games == null || !games.contains(d.game)) {
                continue;
            }
            StringBuilder table = new StringBuilder("<p>Combinación ganadora: ").append(d.numbers).append(" ")
                    .append(d.get("stars")).append("</p><table><tr><th>Categoría</th><th>Premio</th></tr>");
            for (String p : d.get("premios").split("/")) {
                int sp = p.indexOf(' ');
                if (sp > 0) {
                    table.append("<tr><td>").append(p, 0, sp).append("</td><td>").append(p.substring(sp + 1)).append("</td></tr>");
                }
            }
            table.append("</table>");
            sb.append("<item><title>Premios y ganadores ").append(d.game).append(" ").append(d.date.format(RSS))
                    .append("</title><description>").append(esc(table.toString())).append("</description></item>");
        }
        return sb.append("</channel></rss>").toString();
    }

    /** A document of the game that its folder names, for a date of the file name that has a draw. */
    static String document(List<Draw> draws, String path) {
        String[] parts = path.split("/");
        String game = parts.length > 4 ? FOLDERS.get(parts[4]) : null;
        Matcher m = Pattern.compile("_(\\d{1,2})_(\\d{1,2})_(\\d{2})\\.pdf$").matcher(path);
        if (game == null || !m.find()) {
            return null;
        }
        LocalDate date = LocalDate.of(2000 + Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
        // The PDF answered holds only a version header, a comment line naming the game and date,
        // and an end marker, with no pages, unlike a real results document; its existence still
        // follows the data, since a date without a draw of that game gives 404.
        return Draws.find(draws, game, date) == null ? null : "%PDF-1.4\n% " + game + " " + date + "\n%%EOF\n";
    }

    /** The history file: every draw in the layout of the app's parseLink. */
    static String history(List<Draw> draws) {
        StringBuilder sb = new StringBuilder("<div class=\"content\"><ul>");
        for (Draw d : draws) {
            String title = d.isChristmas() ? "Lotería Nacional - Navidad" : d.isNino() ? "Lotería Nacional - El Niño"
                    : d.game.equals("Lot. Nacional") ? "Lotería Nacional" : d.game;
            String numbers = d.numbers;
            if (!d.get("stars").isEmpty()) {
                numbers += " E: " + d.get("stars");
            }
            if (!d.get("c").isEmpty()) {
                numbers += " C" + d.get("c");
            }
            if (!d.get("r").isEmpty() && !d.game.equals("Lot. Nacional")) {
                numbers += " R" + d.get("r");
            }
            if (!d.get("joker").isEmpty()) {
                numbers += " J " + d.get("joker");
            }
            String adic;
            if (d.isChristmas() || d.isNino()) {
                adic = d.get("prizes");
            } else if (d.game.equals("Lot. Nacional")) {
                adic = "Reintegros: " + String.join(", ", d.get("r").split(" ")) + " Segundo premio: " + d.get("second");
            } else {
                adic = d.get("bote").isEmpty() ? "" : "Bote: " + d.get("bote").replace(" ", "");
            }
            sb.append("<li><h3>").append(title).append("</h3><small>").append(d.date.format(ONCE)).append("</small><p><strong>")
                    .append(numbers).append("</strong></p><div class=\"contenedorIzq\"><small>").append(esc(adic)).append("</small></div></li>");
        }
        return sb.append("</ul></div>").toString();
    }

    /** elpais.com's checker for the Christmas (month 12) or Niño (month 1) draw held last. */
    static String special(List<Draw> draws, int month, String numero) {
        for (Draw d : draws) {
            if (month == 12 ? d.isChristmas() : d.isNino()) {
                String prize = Draws.nacionalPrize(d, numero);
                return prize == null
                        ? "<p class=\"np_p\">El número " + numero + " no ha sido premiado</p>"
                        : "<p class=\"np_p_c\">El número " + numero + " ha sido premiado con " + prize + " al décimo</p>";
            }
        }
        return "<p class=\"np_p\">Sorteo no celebrado</p>";
    }

    /** www.nacionalloteria.es's checker for the Lotería Nacional draw of a date. */
    static String nacional(List<Draw> draws, String numero, LocalDate date) {
        Draw d = Draws.find(draws, "Lot. Nacional", date);
        String prize = d == null ? null : Draws.nacionalPrize(d, numero);
        String text = d == null ? "No hay resultados del sorteo del día " + date.format(Draws.DMY)
                : prize == null ? "El número " + numero + " no tiene premio"
                : "Premio al décimo: " + prize;
        return "<html><body><span class=\"text-premio\">" + text + "</span></body></html>";
    }

    /** www.comprobareuromillones.com's checker for the Euromillones draw of a date. */
    static String euromillones(List<Draw> draws, Map<String, String> p) {
        LocalDate date = LocalDate.parse(p.get("del-dia"));
        Draw d = Draws.find(draws, "Euromillones", date);
        String text;
        if (d == null) {
            text = "No hay resultados del sorteo del día " + date.format(Draws.DMY);
        } else {
            List<String> numbers = Arrays.asList(p.get("n1"), p.get("n2"), p.get("n3"), p.get("n4"), p.get("n5"));
            String category = Draws.euromillonesCategory(d, numbers, Arrays.asList(p.get("e1"), p.get("e2")));
            text = category == null ? "Combinación sin premio" : "Premio de " + category + " categoría: " + d.premio(category);
        }
        return "<html><body><span class=\"text-premio\">" + text + "</span></body></html>";
    }

    /** www.juegosonce.es: the dates with draws, for its select#fechas. */
    static String fechas(List<Draw> draws) {
        StringBuilder sb = new StringBuilder("<html><body><select id=\"fechas\">");
        java.util.Set<LocalDate> dates = new java.util.LinkedHashSet<>();
        for (Draw d : draws) {
            dates.add(d.date);
        }
        for (LocalDate date : dates) {
            sb.append("<option value=\"").append(date.format(DateTimeFormatter.BASIC_ISO_DATE)).append("\">")
                    .append(date.format(Draws.DMY)).append("</option>");
        }
        return sb.append("</select></body></html>").toString();
    }

    /** A small logo, for the app's image downloads. */
    static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xC9A000));
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
