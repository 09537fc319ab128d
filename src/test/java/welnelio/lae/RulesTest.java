/*
 * Robolectric tests fix exact outputs of CuponBean, CuponDatabase, CuponParser and CuponUtil for
 * given inputs. The draw helper builds a bean the way the parsers do, from a page title and a
 * "weekday, dd/MM/yyyy" date, so type, id and date fields are derived by the bean's own setters.
 * The storage test writes and reads through one open CuponDatabase and compares type lists sorted
 * by the tipos helper, so row order does not matter. The remaining tests feed fixed strings and
 * dates to the static helpers.
 */
package welnelio.lae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import welnelio.lae.data.CuponBean;
import welnelio.lae.data.CuponDatabase;
import welnelio.lae.data.CuponParser;
import welnelio.lae.util.CuponUtil;

/** The rules the screens rest on: draw types and ids, storage, the parsers' normalising, the check helpers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static CuponBean draw(String title, String date) {
        // setTipoParser turns the page title into the short type name, and setFechaParser derives
        // the id and the date fields from the date text.
        CuponBean bean = new CuponBean();
        bean.setTipoParser(title);
        bean.setFechaParser(date);
        bean.setNumero("01 02 03");
        return bean;
    }

    @Test
    public void drawTypesAndIdsOrderTheList() {
        assertEquals("Lot. Navidad", draw("Lotería Nacional - Navidad", "lunes, 22/12/2025").getTipo());
        assertEquals("El Gordo", draw("El Gordo de la Primitiva", "domingo, 14/12/2025").getTipo());
        assertEquals("Lot. Nacional", draw("Lotería Nacional", "jueves, 18/12/2025").getTipo());
        assertEquals("SUPERONCE", draw("SuperOnce", "jueves, 18/12/2025").getTipo());

        CuponBean primitiva = draw("La Primitiva", "jueves, 18/12/2025");
        CuponBean nacional = draw("Lotería Nacional", "jueves, 18/12/2025");
        CuponBean bonoloto = draw("Bonoloto", "jueves, 18/12/2025");
        // On one day the type alone decides the id order: Primitiva above Nacional above Bonoloto,
        // with SuperOnce exactly 90 below Primitiva.
        assertTrue(primitiva.getId() > nacional.getId() && nacional.getId() > bonoloto.getId());
        assertEquals(primitiva.getId() - 90, draw("SuperOnce", "jueves, 18/12/2025").getId());
        assertEquals("18 DIC", bonoloto.getDiaMes());
        // A date without the weekday part yields id 0.
        assertEquals(0, draw("Bonoloto", "18/12/2025").getId());

        CuponBean christmas = draw("Lotería Nacional - Navidad", "lunes, 22/12/2025");
        christmas.setAdic("2º Premio 05412/3º Premio 91380");
        // The "/"-separated extra prizes become two list entries only for the Christmas draw; the
        // same text on an ordinary Nacional yields none.
        assertEquals(2, christmas.getAdicionalesCBList().size());
        CuponBean thursday = draw("Lotería Nacional", "jueves, 18/12/2025");
        thursday.setAdic("2º Premio 05412/3º Premio 91380");
        assertTrue(thursday.getAdicionalesCBList().isEmpty());
        assertTrue(christmas.getTextToShare().startsWith("El número ganador de la Lot. Navidad del lunes, 22/12/2025"));
        assertEquals("22 DE DICIEMBRE DE 2025", christmas.getFechaEscrutinio());
    }

    @Test
    public void storageInsertsUpdatesAndFilters() {
        CuponDatabase db = new CuponDatabase(RuntimeEnvironment.getApplication());
        db.open();
        ArrayList<CuponBean> draws = new ArrayList<>();
        for (String game : new String[]{"Bonoloto", "Lototurf", "Quíntuple Plus", "La Quiniela", "Quinigol"}) {
            draws.add(draw(game, "jueves, 18/12/2025"));
        }
        // A bean with no date is not stored, so six beans give 5 new rows.
        CuponBean noDate = new CuponBean();
        noDate.setTipo("Bonoloto");
        noDate.setNumero("1");
        draws.add(noDate);
        assertEquals(5, db.saveCupones(draws));
        draws.get(0).setNumero("06 07 08");
        // Saving the same draws again adds no rows but replaces the stored number of the changed
        // draw.
        assertEquals(0, db.saveCupones(draws));
        assertEquals("06 07 08", db.getCupones(true, true).get(0).getNumero());

        assertEquals(5, db.getCupones(true, true).size());
        // The first flag false drops Lototurf and Quíntuple Plus; the second false drops La
        // Quiniela and Quinigol.
        assertEquals(Arrays.asList("Bonoloto", "La Quiniela", "Quinigol"), tipos(db.getCupones(false, true)));
        assertEquals(Arrays.asList("Bonoloto", "Lototurf", "Quíntuple Plus"), tipos(db.getCupones(true, false)));
        assertEquals(Arrays.asList("Bonoloto"), tipos(db.getCupones(false, false)));
        // All five share a date, so only their type order within the day decides what goes: rows
        // below Quinigol's id are deleted, leaving Bonoloto, La Quiniela and Quinigol, so
        // Quinigol's own row is kept.
        db.eliminarRegistrosAntiguosAnterioresA(draws.get(4).getId());
        assertEquals(Arrays.asList("Bonoloto", "La Quiniela", "Quinigol"), tipos(db.getCupones(true, true)));
        db.close();
    }

    private static List<String> tipos(List<CuponBean> rows) {
        List<String> tipos = new ArrayList<>();
        for (CuponBean row : rows) {
            tipos.add(row.getTipo());
        }
        // A null comparator sorts by natural String order.
        tipos.sort(null);
        return tipos;
    }

    @Test
    public void parsersNormaliseWhatThePagesSay() {
        // The reintegro list is uppercased behind an " R " marker; text without reintegros gives
        // an empty string.
        assertEquals(" R  3, 5 Y 8", CuponParser.normalizarReintegrosNacional("Reintegros: 3, 5 y 8"));
        assertEquals("", CuponParser.normalizarReintegrosNacional("Premio especial: 15.000.000"));
        assertEquals("BOTE: 5.000.000 €", CuponParser.normalizarBote("Bote: 5.000.000€"));
        // cleanPie keeps the jackpot amount and drops the surrounding words; a footer with no
        // amount gives "".
        assertEquals("BOTE    3.000.000 €", CuponParser.cleanPie("Más información Bote: 3.000.000 € Exportar"));
        assertEquals("", CuponParser.cleanPie("Sin bote"));
        // With the flag true, complementario becomes "C07", reintegro "R8", and the trailing seven
        // digits are marked as Joker with "J".
        assertEquals("01 02 03 04 05 06 C07 R8  J 1234567",
                CuponParser.cleanCuerpo("01 02 03 04 05 06 Complementario 07 Reintegro 8 1234567", true));
        assertEquals("1º Premio 12345 3º Premio", CuponParser.normalizaAdicionalesNavidad("primer premio 12345 tercer premio"));
    }

    @Test
    public void nationalPrizeListsTakeTheDrawsOwnNumberAndYear() {
        CuponBean february = draw("Lotería Nacional", "sábado, 03/02/2024");
        // The PDF name carries the draw's year and three-digit number: 03/02/2024 gives S010, and
        // 28/12/2023 gives S103 of 2023.
        assertTrue(february.getLinkEscrutinioNacionalPDF()[0].endsWith(".A2024.S010.pdf"));
        assertTrue(draw("Lotería Nacional", "jueves, 28/12/2023").getLinkEscrutinioNacionalPDF()[0].endsWith(".A2023.S103.pdf"));
        assertEquals("no draw number known", "", CuponUtil.getNumSorteoByFecha("17/12/26"));
        assertEquals("sábado, 03/02", february.getFechaDiaMes());
    }

    @Test
    public void interstitialsWaitTwoHoursAfterAnUpdate() {
        android.app.Activity activity = org.robolectric.Robolectric.setupActivity(android.app.Activity.class);
        android.content.pm.PackageInfo installed = org.robolectric.Shadows.shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        // Installed 30 × 86,400,000 ms ago. An update 3 hours ago allows the interstitial and one
        // a minute ago blocks it, so the cutoff lies between those two.
        installed.firstInstallTime = System.currentTimeMillis() - 30L * 86_400_000L;
        installed.lastUpdateTime = System.currentTimeMillis() - 3L * 3_600_000L;
        assertTrue(CuponUtil.checkShowInterstitialAd(activity));
        installed.lastUpdateTime = System.currentTimeMillis() - 60_000L;
        assertFalse(CuponUtil.checkShowInterstitialAd(activity));
    }

    @Test
    public void checkHelpersReadWhatTheUserEntered() {
        // Single digits are padded to two, and an empty entry stays empty.
        assertEquals("07", CuponUtil.transformarNumero2D("7"));
        assertEquals("", CuponUtil.transformarNumero2D(""));
        // Blank entries are not counted as duplicates, and contarRellenos counts only non-empty
        // entries.
        assertTrue(CuponUtil.isDuplicate(new String[]{"03", "", "03"}));
        assertFalse(CuponUtil.isDuplicate(new String[]{"", "", "05"}));
        assertEquals(2, CuponUtil.contarRellenos(new String[]{"", "01", "", "02"}));
        int minutes = CuponUtil.getRandomBetween(20, 25);
        // Both ends of the range are allowed.
        assertTrue(minutes >= 20 && minutes <= 25);
        // Spoken numbers before "SOLES" fill five slots, padded with empty strings; the suns are
        // read after "LLAS".
        assertEquals(Arrays.asList("3", "14", "", "", ""), CuponUtil.getNumerosEurojackpotFromTextVoice("3 14 SOLES 2 9"));
        assertEquals(Arrays.asList("2", "9"), CuponUtil.getSolesEurojackpotFromTextVoice("LLAS 2 9"));
        assertTrue(CuponUtil.checkSorteoCelebrado("22/12/40"));
        // Text that is not a date gives false.
        assertFalse(CuponUtil.checkSorteoCelebrado("no date"));
        // Draw key "1023" maps to a date that reformats to "20231222".
        assertEquals("20231222", CuponUtil.getFechaSorteoCheckFormat(CuponUtil.numSorteoFechaCheckMap.get("1023")));

        HashMap<String, String> sorteos = CuponUtil.getSorteos(null);
        for (String date : sorteos.values()) {
            int day = CuponUtil.getDayOfWeek(date, "yyyyMMdd");
            // Every draw date from getSorteos(null) falls on day 5 or 7 of getDayOfWeek, or on 22
            // December, 6 January or 1 May.
            assertTrue(date, day == 5 || day == 7 || date.endsWith("1222") || date.endsWith("0106") || date.endsWith("0501"));
        }
    }
}
