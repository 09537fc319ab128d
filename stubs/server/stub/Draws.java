/*
 * Replacement for the lottery web sites the app reads (see README): the draws they publish, read
 * from the data file stubs/data/draws.txt (or the file named by -Dstub.data), again on each request.
 */
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Draws {

    static final Locale ES = new Locale("es", "ES");
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static final class Draw {
        String game;
        LocalDate date;
        String numbers;
        final Map<String, String> extras = new LinkedHashMap<>();

        String get(String key) {
            return extras.getOrDefault(key, "");
        }

        boolean isChristmas() {
            return "Lot. Nacional".equals(game) && date.getMonthValue() == 12 && date.getDayOfMonth() == 22;
        }

        boolean isNino() {
            return "Lot. Nacional".equals(game) && date.getMonthValue() == 1 && date.getDayOfMonth() == 6;
        }

        /** Categories of a Lotería Nacional draw: 1 the first prize, 2 the second, then "prizes". */
        Map<String, Integer> nacionalNumbers() {
            Map<String, Integer> byNumber = new LinkedHashMap<>();
            byNumber.put(numbers, 1);
            if (!get("second").isEmpty()) {
                byNumber.putIfAbsent(get("second"), 2);
            }
            Matcher m = Pattern.compile("(\\d)º Prem\\S* (\\d{5})").matcher(get("prizes"));
            while (m.find()) {
                byNumber.putIfAbsent(m.group(2), Integer.parseInt(m.group(1)));
            }
            return byNumber;
        }

        /** "premios": the prize of category "Nª". */
        String premio(String category) {
            for (String p : get("premios").split("/")) {
                if (p.startsWith(category + " ")) {
                    return p.substring(category.length() + 1);
                }
            }
            return "";
        }
    }

    private Draws() {
    }

    /** All draws held before or on today, newest first. */
    static List<Draw> load() throws IOException {
        String file = System.getProperty("stub.data", "stubs/data/draws.txt");
        LocalDate today = LocalDate.now();
        List<Draw> draws = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            Draw d = new Draw();
            d.game = f[0].trim();
            d.date = date(f[1].trim(), today);
            d.numbers = f[2].trim();
            if (f.length > 3) {
                for (String kv : f[3].split(";")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) {
                        d.extras.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
                    }
                }
            }
            if (!d.date.isAfter(today)) {
                draws.add(d);
            }
        }
        draws.sort(Comparator.comparing((Draw d) -> d.date).reversed());
        return draws;
    }

    static LocalDate date(String spec, LocalDate today) {
        if (spec.matches("\\d{2}/\\d{2}/\\d{4}")) {
            return LocalDate.parse(spec, DMY);
        }
        if (spec.matches("\\d{2}/\\d{2}")) {
            MonthDay md = MonthDay.of(Integer.parseInt(spec.substring(3)), Integer.parseInt(spec.substring(0, 2)));
            LocalDate d = md.atYear(today.getYear());
            return d.isBefore(today) ? d : d.minusYears(1);
        }
        if (spec.startsWith("D-")) {
            return today.minusDays(Integer.parseInt(spec.substring(2)));
        }
        String[] w = spec.split("-");
        DayOfWeek day = null;
        for (DayOfWeek candidate : DayOfWeek.values()) {
            if (candidate.name().startsWith(w[0])) {
                day = candidate;
            }
        }
        LocalDate d = today.with(TemporalAdjusters.previous(day));
        return w.length > 1 ? d.minusWeeks(Integer.parseInt(w[1])) : d;
    }

    static Draw find(List<Draw> draws, String game, LocalDate date) {
        for (Draw d : draws) {
            if (d.game.equals(game) && d.date.equals(date)) {
                return d;
            }
        }
        return null;
    }

    /** Prize of a Lotería Nacional ticket number for one décimo, or null when it has none. */
    static String nacionalPrize(Draw d, String numero) {
        String[] amounts;
        String reintegro;
        // The amount for each prize category is picked from one fixed table per kind of draw
        // (Christmas, Niño, Saturday or any other day) and never read from the draw's data, so
        // every draw of one kind pays the same amounts, whereas each real Lotería Nacional draw
        // pays what is published for that draw.
        if (d.isChristmas()) {
            amounts = new String[]{"400.000 €", "125.000 €", "50.000 €", "20.000 €", "6.000 €"};
            reintegro = "20 €";
        } else if (d.isNino()) {
            amounts = new String[]{"200.000 €", "75.000 €", "25.000 €"};
            reintegro = "20 €";
        } else if (d.date.getDayOfWeek() == DayOfWeek.SATURDAY) {
            amounts = new String[]{"60.000 €", "12.000 €"};
            reintegro = "6 €";
        } else {
            amounts = new String[]{"30.000 €", "6.000 €"};
            reintegro = "3 €";
        }
        Integer category = d.nacionalNumbers().get(numero);
        if (category != null && category <= amounts.length) {
            return amounts[category - 1];
        }
        String last = numero.isEmpty() ? "" : numero.substring(numero.length() - 1);
        String reintegros = d.get("r").isEmpty() ? d.numbers.substring(d.numbers.length() - 1) : d.get("r");
        return !last.isEmpty() && reintegros.contains(last) ? reintegro : null;
    }

    /** Euromillones category ("Nª") of a combination's hits, or null when it wins nothing. */
    static String euromillonesCategory(Draw d, List<String> numbers, List<String> stars) {
        int hits = 0;
        int starHits = 0;
        for (String n : d.numbers.split(" ")) {
            hits += numbers.contains(n) ? 1 : 0;
        }
        for (String s : d.get("stars").split(" ")) {
            starHits += stars.contains(s) ? 1 : 0;
        }
        int[][] categories = {{5, 2}, {5, 1}, {5, 0}, {4, 2}, {4, 1}, {3, 2}, {4, 0}, {2, 2}, {3, 1}, {3, 0}, {1, 2}, {2, 1}, {2, 0}};
        for (int i = 0; i < categories.length; i++) {
            if (categories[i][0] == hits && categories[i][1] == starHits) {
                return (i + 1) + "ª";
            }
        }
        return null;
    }
}
