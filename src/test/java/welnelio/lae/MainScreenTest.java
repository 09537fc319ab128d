/*
 * Robolectric tests of CuponActivity and its expandable list of draws. Each test resets the
 * simulated process through Host, optionally seeds preferences or the draw store, opens the
 * activity and lets its downloads settle. It then drives the list's long-press dialog, double
 * taps, the options menu, and the for-result launches of the scanner and the text-to-speech check.
 * Rows are read straight from the adapter as CuponBean groups. store writes beans through
 * CuponDatabase before open so the activity finds them at start, and CuponActivity.mDbHelper,
 * which Host.startProcess nulls, is used afterward to change the store.
 */
package welnelio.lae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import welnelio.lae.data.CuponBean;
import welnelio.lae.util.CheckNewVersionAvalaibleTask;
import welnelio.lae.util.CuponUtil;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds and starts the activity, waits for its background work and drops the activities it
     * started while being created, so Host.started later sees only the test's own actions. A
     * second call opens another instance over the same preferences and store, as a second app
     * start would.
     */
    private CuponActivity open() throws Exception {
        CuponActivity activity = Robolectric.buildActivity(CuponActivity.class).setup().get();
        Host.settle();
        Host.forgetStarted();
        return activity;
    }

    private static ExpandableListView list(Activity activity) {
        return activity.findViewById(R.id.lvExp);
    }

    /**
     * Each group of the adapter is one draw, in list order; children are not read.
     */
    private static List<CuponBean> rows(Activity activity) {
        List<CuponBean> rows = new ArrayList<>();
        android.widget.ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            rows.add((CuponBean) adapter.getGroup(i));
        }
        return rows;
    }

    /**
     * Index of the first row whose tipo equals the name; the test fails if there is none.
     */
    private static int row(Activity activity, String tipo) {
        List<CuponBean> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            if (tipo.equals(rows.get(i).getTipo())) {
                return i;
            }
        }
        throw new AssertionError("no " + tipo + " row in " + rows.size() + " rows");
    }

    private static List<String> tipos(Activity activity) {
        List<String> tipos = new ArrayList<>();
        for (CuponBean row : rows(activity)) {
            tipos.add(row.getTipo());
        }
        return tipos;
    }

    /** Long press on a draw's row and the option picked in its dialog. */
    private static void longPress(Activity activity, int group, int option) throws Exception {
        ExpandableListView lv = list(activity);
        long packed = ExpandableListView.getPackedPositionForGroup(group);
        // Calls the list's long-click listener directly with the group's flat position, a null
        // view and the packed position as id. The option is then picked by index in the dialog it
        // shows. Indexes depend on the game: option 4 shows the breakdown for Bonoloto but opens
        // CheckCupon for Lot. Nacional.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, lv.getFlatListPosition(packed), packed);
        shadowOf(Host.dialog()).clickOnItem(option);
        Host.settle();
    }

    private static void doubleTap(Activity activity, int group) throws Exception {
        ExpandableListView lv = list(activity);
        // The group's flat position counts the children of expanded groups above it, so it still
        // finds the right header after an expansion.
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // Two item clicks on the same header in a row count as a double tap.
        lv.performItemClick(null, flat, group);
        lv.performItemClick(null, flat, group);
        Host.settle();
    }

    /**
     * Builds a bean for store. The title and date go through setTipoParser and setFechaParser, and
     * the tests later find such a row by tipo, e.g. Bonoloto.
     */
    private static CuponBean draw(String title, String date, String numero, String adic) {
        CuponBean bean = new CuponBean();
        bean.setTipoParser(title);
        bean.setFechaParser(date);
        bean.setNumero(numero);
        bean.setAdic(adic);
        return bean;
    }

    /**
     * Opens its own CuponDatabase, saves each bean and closes it, so the rows are there before the
     * activity reads the store.
     */
    private void store(CuponBean... beans) {
        welnelio.lae.data.CuponDatabase db = new welnelio.lae.data.CuponDatabase(context);
        db.open();
        for (CuponBean bean : beans) {
            db.saveSorteo(bean);
        }
        db.close();
    }


    // Results list

    @Test
    public void emptyStoreDownloadsTheResultsPageAndListsItsDraws() throws Exception {
        // returningUser records this version and the accepted terms, so the first-run dialogs and
        // history load, tested further down, do not apply.
        Host.returningUser();
        CuponActivity activity = open();

        List<String> tipos = tipos(activity);
        for (String game : new String[]{"Euromillones", "La Primitiva", "Bonoloto", "El Gordo", "Lot. Nacional", "La Quiniela", "Lototurf"}) {
            assertTrue(game + " in " + tipos, tipos.contains(game));
        }
        // The row count must match what CuponActivity.mDbHelper.getCupones(true, true) returns.
        assertEquals(tipos.size(), CuponActivity.mDbHelper.getCupones(true, true).size());
        List<CuponBean> rows = rows(activity);
        List<String> bonoloto = new ArrayList<>();
        for (CuponBean row : rows) {
            if (row.getTipo().equals("Bonoloto")) {
                // The first 17 characters are six two-digit numbers with five spaces (6*2+5 = 17),
                // leaving out the extra fields.
                bonoloto.add(row.getNumero().substring(0, 17));
            }
        }
        assertEquals("each draw of a game has its own numbers", java.util.Arrays.asList("06 15 23 31 40 48", "01 11 24 27 36 42"), bonoloto);
        // Ids serve as draw times (the first-run test formats them as dates), so strictly falling
        // ids mean the newest draw is on top.
        for (int i = 1; i < rows.size(); i++) {
            assertTrue("newest first", rows.get(i - 1).getId() > rows.get(i).getId());
        }
    }

    @Test
    public void staleStoreDownloadsAgainAndTheSettingsFilterTheList() throws Exception {
        Host.returningUser();
        // With the Lototurf and Quiniela preferences off, those games are left out of the list.
        Prefs.setLototurf(context, false);
        Prefs.setQuini(context, false);
        // An old stored draw does not stop the download, and as the oldest it stays as the last
        // row.
        store(draw("Bonoloto", "miércoles, 01/01/2020", "01 02 03 04 05 06 C07 R8", ""));
        CuponActivity activity = open();

        List<String> tipos = tipos(activity);
        assertTrue(tipos.contains("Euromillones"));
        assertFalse(tipos.contains("Lototurf"));
        assertFalse(tipos.contains("La Quiniela"));
        assertEquals("01 02 03 04 05 06 C07 R8", rows(activity).get(tipos.size() - 1).getNumero());
    }

    @Test
    public void whenTheResultsPageIsDownTheSearchPageFillsTheList() throws Exception {
        Host.returningUser();
        File draws = File.createTempFile("draws", ".txt");
        // Each line reads game | day | numbers | extras, the form the served data is written in
        // here.
        Files.write(draws.toPath(), String.join("\n",
                "Bonoloto | D-1 | 06 15 23 31 40 48 | c=19; r=2",
                "Euromillones | D-1 | 03 14 22 35 47 | stars=02 09; millon=QBV41872",
                "La Primitiva | D-1 | 04 09 17 26 38 45 | c=12; r=3; joker=1480256",
                "El Gordo | D-1 | 08 19 25 37 52 | r=6",
                "Lot. Nacional | D-1 | 48213 | r=3 7 0").getBytes(StandardCharsets.UTF_8));
        // stub.data points at this file and stub.down at the results page path, and
        // Host.startProcess restores both for the next test.
        System.setProperty("stub.data", draws.getPath());
        System.setProperty("stub.down", "/es/resultados");
        CuponActivity activity = open();

        List<String> games = new ArrayList<>();
        // The expected games are those CuponUtil.gamesByDayMaps lists for today's weekday, mapped
        // from their ids to list names. Any id other than 01, 02, 04 and 05 is taken as Lot.
        // Nacional.
        for (String id : CuponUtil.gamesByDayMaps.get(CuponUtil.getDayOfWeek())) {
            games.add(id.equals("01") ? "Bonoloto" : id.equals("02") ? "Euromillones" : id.equals("04") ? "La Primitiva"
                    : id.equals("05") ? "El Gordo" : "Lot. Nacional");
        }
        List<String> listed = tipos(activity);
        // Both lists are sorted, so the games and their counts are compared but not their order.
        java.util.Collections.sort(games);
        java.util.Collections.sort(listed);
        assertEquals(games, listed);
    }

    // Refresh

    @Test
    public void menuAndSwipeDownloadAgainAndOfflineShowsTheConnectionDialog() throws Exception {
        Host.returningUser();
        CuponActivity activity = open();
        int count = rows(activity).size();

        // After the deletion with a Long.MAX_VALUE cutoff, the refresh must bring the list back to
        // the row count it had before.
        CuponActivity.mDbHelper.eliminarRegistrosAntiguosAnterioresA(Long.MAX_VALUE);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Host.settle();
        assertEquals(count, rows(activity).size());

        CuponActivity.mDbHelper.eliminarRegistrosAntiguosAnterioresA(Long.MAX_VALUE);
        // onRefresh is the swipe callback, called here directly.
        activity.onRefresh();
        Host.settle();
        assertEquals(count, rows(activity).size());

        // Offline, both paths show the connection error dialog at once without settle, and the
        // swipe spinner must be stopped.
        Host.offline();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(context.getString(R.string.errorConexion), Host.message(Host.dialog()));
        activity.onRefresh();
        assertEquals(context.getString(R.string.errorConexion), Host.message(Host.dialog()));
        assertFalse("the spinner stops", ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
    }

    // First run

    @Test
    public void firstRunLoadsTheHistoryAndOffersItOnceTheTermsAreAccepted() throws Exception {
        // Without returningUser the first run is taken: the stored version becomes 1.3.21 and the
        // history, with its Christmas draws, is loaded.
        CuponActivity activity = open();

        assertEquals("1.3.21", Prefs.getMostrarNovedades(context));
        List<String> tipos = tipos(activity);
        assertTrue("history's Christmas draws: " + tipos, tipos.contains("Lot. Navidad"));
        ExpandableListView lv = list(activity);
        int christmas = row(activity, "Lot. Navidad");
        // The Christmas row holds several children and can be expanded.
        assertTrue(lv.getExpandableListAdapter().getChildrenCount(christmas) > 1);
        assertTrue(lv.expandGroup(christmas));

        // tipo plus the id formatted as dd/MM/yyyy must be unique, so the same draw never appears
        // twice in the list.
        java.util.Set<String> draws = new java.util.HashSet<>();
        for (CuponBean row : rows(activity)) {
            String day = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(row.getId()));
            assertTrue("listed once: " + row.getTipo() + " " + day, draws.add(row.getTipo() + " " + day));
        }

        // The terms dialog is the oldest one on screen. Its negative button leads to the
        // history-load dialog.
        AlertDialog terms = Host.dialogs().get(0);
        assertEquals(context.getString(R.string.terminosTitle), Host.title(terms));
        Host.press(terms, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(context.getString(R.string.cargarHistorico), Host.title(Host.dialog()));

        // A second open must add no dialog, since the first run is now recorded.
        int dialogs = Host.dialogs().size();
        open();
        assertEquals("the terms show once", dialogs, Host.dialogs().size());
    }

    @Test
    public void historyAcceptedWhileTheStartRefreshRunsLeavesNoProgressOnScreen() throws Exception {
        // A task blocking AsyncTask.SERIAL_EXECUTOR until the latch opens keeps any serial task
        // queued behind it. That way the history is accepted while the start refresh is still
        // pending.
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Built without settle, so the dialogs are answered while the blocker still holds the
        // executor.
        Robolectric.buildActivity(CuponActivity.class).setup();
        Host.press(Host.dialogs().get(0), DialogInterface.BUTTON_NEGATIVE);
        // Negative on the terms dialog, then positive on the newest dialog, which the first-run
        // test shows is the history prompt.
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        busy.countDown();
        Host.settle();

        // Once both tasks end, no progress dialog may still be showing.
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof android.app.ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void offlineFirstRunStoresOneChristmasDraw() throws Exception {
        // Offline on first run, exactly one row is expected, Lot. Navidad, with 12 children.
        Host.offline();
        CuponActivity activity = open();

        List<CuponBean> rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("Lot. Navidad", rows.get(0).getTipo());
        assertEquals(12, list(activity).getExpandableListAdapter().getChildrenCount(0));
    }

    // Share

    @Test
    public void shareSendsTheDrawToWhatsappOrToTheChooser() throws Exception {
        Host.returningUser();
        CuponActivity activity = open();
        int bonoloto = row(activity, "Bonoloto");

        // Option 0 shares the draw. By default the share intent targets one fixed messaging
        // package; with setCompartirWhatsapp false it is wrapped in a chooser instead.
        longPress(activity, bonoloto, 0);
        Intent whatsapp = Host.started();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).contains("BONOLOTO"));

        Prefs.setCompartirWhatsapp(context, false);
        longPress(activity, bonoloto, 0);
        Intent chooser = Host.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's inner intent must carry the row's full numbers line.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(rows(activity).get(bonoloto).getNumero()));
    }

    // Read aloud

    @Test
    public void readAloudSpeaksTheDrawOnceTheVoiceDataCheckPassed() throws Exception {
        Host.returningUser();
        CuponActivity activity = open();
        ShadowActivity screen = shadowOf(activity);
        // The activity launches the voice-data check for a result at start. Answering
        // CHECK_VOICE_DATA_PASS is what lets option 1 speak.
        ShadowActivity.IntentForResult check = Host.startedForResult(activity, i -> TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(i.getAction()));
        screen.receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        Host.settle();

        // Option 1 reads the draw aloud; ShadowTextToSpeech keeps the last engine and the text it
        // last spoke.
        longPress(activity, row(activity, "Euromillones"), 1);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().startsWith("La combinación ganadora del sorteo de EUROMILLONES"));

        longPress(activity, row(activity, "Lot. Nacional"), 1);
        String nacional = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        // For Lot. Nacional the spoken text must contain Segundo Premio el. and not the raw PREM.
        // text.
        assertTrue(nacional, nacional.contains("Segundo Premio el.") && !nacional.contains("PREM."));
    }

    // Prize breakdown

    @Test
    public void prizeBreakdownShowsTheFeedItemAndSharesIt() throws Exception {
        Host.returningUser();
        CuponActivity activity = open();

        // Option 4 on Bonoloto opens an ESCRUTINIO dialog whose WebView gets HTML containing
        // Reintegro. Its positive button shares the breakdown as text.
        longPress(activity, row(activity, "Bonoloto"), 4);
        AlertDialog escrutinio = Host.dialog();
        assertEquals("ESCRUTINIO", Host.title(escrutinio));
        WebView web = (WebView) shadowOf(escrutinio).getView();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Reintegro"));

        Host.press(escrutinio, DialogInterface.BUTTON_POSITIVE);
        Intent share = Host.started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Categoría"));

        // Quíntuple Plus gets its own content, which contains 1.240,50.
        longPress(activity, row(activity, "Quíntuple Plus"), 4);
        web = (WebView) shadowOf(Host.dialog()).getView();
        assertTrue("its own feed", shadowOf(web).getLastLoadDataWithBaseURL().data.contains("1.240,50"));
    }

    @Test
    public void doubleTapUnderAnExpandedRowOpensThatDrawsBreakdown() throws Exception {
        Host.returningUser();
        CuponActivity activity = open();
        // A Christmas draw stamped now sorts to the top. Expanding it puts its children above the
        // other rows, so the double tap must map positions through the expansion to reach
        // Bonoloto.
        CuponBean christmas = draw("Lotería Nacional - Navidad", "lunes, 22/12/2025", "72480", "2º Premio 05412/3º Premio 91380");
        christmas.setId(System.currentTimeMillis());
        store(christmas);
        activity.refreshList(null);
        assertTrue(list(activity).expandGroup(0));

        doubleTap(activity, row(activity, "Bonoloto"));
        assertEquals("ESCRUTINIO", Host.title(Host.dialog()));
    }

    @Test
    public void aDrawTheFeedAndTheDocumentsLackGivesTheErrorDialog() throws Exception {
        Host.returningUser();
        // An old draw stored before start ends up as the last row. Options 4 and 3 both give the
        // breakdown error message for it.
        store(draw("Bonoloto", "miércoles, 01/01/2020", "01 02 03 04 05 06 C07 R8", ""));
        CuponActivity activity = open();
        int old = rows(activity).size() - 1;

        longPress(activity, old, 4);
        assertEquals(context.getString(R.string.errorConexionEscrutinio), Host.message(Host.dialog()));
        longPress(activity, old, 3);
        assertEquals(context.getString(R.string.errorConexionEscrutinio), Host.message(Host.dialog()));
    }

    // Official PDF

    @Test
    public void officialPdfOpensTheFirstReachableDocument() throws Exception {
        Host.returningUser();
        CuponActivity activity = open();

        // Option 3 opens a viewer address whose url query parameter is the official document. That
        // parameter must point into the Quíntuple Plus documents folder.
        longPress(activity, row(activity, "Quíntuple Plus"), 3);
        Intent pdf = Host.started();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        String url = pdf.getData().toString();
        assertTrue(url, url.startsWith("https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fwww.loteriasyapuestas.es%2F"));
        assertTrue(url, pdf.getData().getQueryParameter("url").startsWith("https://www.loteriasyapuestas.es/f/welnelio/documentos/Quíntuple%20Plus/"));

        // A double tap on the Lot. Nacional row opens its document as well.
        doubleTap(activity, row(activity, "Lot. Nacional"));
        assertTrue(Host.started().getData().toString().contains("LOTERIA_NACIONAL_SABADO_"));
    }

    // Go check a ticket

    @Test
    public void checkOptionsOpenTheTicketScreens() throws Exception {
        Host.returningUser();
        CuponActivity activity = open();

        // Option 4 on Lot. Nacional and option 5 on Euromillones open the two check screens.
        longPress(activity, row(activity, "Lot. Nacional"), 4);
        assertEquals(CheckCupon.class.getName(), Host.started().getComponent().getClassName());
        longPress(activity, row(activity, "Euromillones"), 5);
        assertEquals(CheckEuromillones.class.getName(), Host.started().getComponent().getClassName());

        // Both menu items show a chooser dialog in which item 0 is CheckCupon and item 1 is
        // CheckEuromillones.
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        shadowOf(Host.dialog()).clickOnItem(0);
        assertEquals(CheckCupon.class.getName(), Host.started().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_check2);
        shadowOf(Host.dialog()).clickOnItem(1);
        assertEquals(CheckEuromillones.class.getName(), Host.started().getComponent().getClassName());
    }

    // Scan a ticket

    private static void scan(CuponActivity activity, String content) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_escaner);
        // The first for-result launch after the menu click is taken to be the scanner.
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(scanner);
        // The result carries the decoded text and an ITF format extra.
        Intent result = new Intent().putExtra("SCAN_RESULT", content).putExtra("SCAN_RESULT_FORMAT", "ITF");
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, result);
        Host.settle();
    }

    @Test
    public void scannedTicketOfAHeldDrawIsCheckedAndAnythingElseIsUnreadable() throws Exception {
        Host.returningUser();
        CuponActivity activity = open();

        scan(activity, "01023000000724800000");
        AlertDialog result = Host.dialog();
        assertEquals(context.getString(R.string.tituloPremiado), Host.title(result));
        assertTrue(Host.message(result), Host.message(result).contains("72480 ha sido premiado con 400.000 €"));
        // The result dialog's neutral button reads VOLVER, and its negative button shares the
        // prize text.
        assertEquals("VOLVER", result.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        Host.press(result, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Host.started().getStringExtra(Intent.EXTRA_TEXT).contains("400.000 €"));

        // ABC is not read as a ticket code and gets the unreadable-code message.
        scan(activity, "ABC");
        assertTrue(Host.message(Host.dialog()).contains(context.getString(R.string.codigoNoLegible)));
    }

    // Menu

    @Test
    public void menuOpensSettingsInfoNewsReportAndUpdate() throws Exception {
        Host.returningUser();
        CuponActivity activity = open();
        ShadowActivity screen = shadowOf(activity);

        screen.clickMenuItem(R.id.settings);
        assertEquals(Prefs.class.getName(), Host.started().getComponent().getClassName());
        screen.clickMenuItem(R.id.menu_info);
        assertEquals(Info.class.getName(), Host.started().getComponent().getClassName());
        screen.clickMenuItem(R.id.menu_novedades);
        assertEquals(context.getString(R.string.novedades), Host.title(Host.dialog()));
        screen.clickMenuItem(R.id.menu_reportarIncid);
        // Reporting an issue starts a chooser. Its inner mail intent's text includes the app
        // version v.1.3.21.
        Intent mail = Host.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("v.1.3.21"));
        screen.clickMenuItem(R.id.menu_actualizar);
        assertEquals(Prefs.getAppLink(context), Host.started().getDataString());
        // Exit starts no activity.
        screen.clickMenuItem(R.id.menu_exit);
        assertNull(Host.started());
    }

    // Remote settings

    @Test
    public void onTheirDayTheRemoteSettingsAreStored() throws Exception {
        Host.returningUser();
        // Storing today's weekday under dayOfWeekToRefreahAdsConfig makes today the refresh day,
        // so the start stores the remote settings read below.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dayOfWeekToRefreahAdsConfig", Calendar.getInstance().get(Calendar.DAY_OF_WEEK)).commit();
        open();

        assertEquals(600, Prefs.getAdInterval(context));
        assertEquals(4, Prefs.getNativeAdPosition(context));
        assertEquals("market://details?id=welnelio.cupon", Prefs.getAppCuponLink(context));
        assertTrue(Prefs.getGDPR(context));
        // The last-refresh time must be under a minute old.
        assertTrue(System.currentTimeMillis() - Prefs.getLastRefreshAdsConfig(context) < 60_000);
    }

    // New version prompt

    @Test
    public void aNewerPublishedVersionOpensTheUpdateDialog() throws Exception {
        Host.returningUser();
        // serveVersion publishes 1.3.22, newer than the installed 1.3.21, in a temporary copy of
        // the settings file.
        Host.serveVersion("1.3.22");
        CuponActivity activity = open();
        boolean promptedAtStart = !Host.dialogs().isEmpty() && "Atención!".equals(Host.title(Host.dialog()));
        // Whether onCreate prompted depends on checkPeriodNewVersionAvalaible for today, so the
        // assertion compares against that instead of a fixed value.
        assertEquals("started from onCreate on its days", CuponUtil.checkPeriodNewVersionAvalaible(), promptedAtStart);

        // Running the task directly always checks. Its negative button leads to the store link.
        new CheckNewVersionAvalaibleTask(activity).execute();
        Host.settle();
        AlertDialog update = Host.dialog();
        assertEquals("Atención!", Host.title(update));
        Host.press(update, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Prefs.getAppLink(context), Host.started().getDataString());

        int dialogs = Host.dialogs().size();
        // An equal version and 1.3.3 add no dialog. 1.3.3 shows the parts are compared as numbers,
        // since 3 < 21 even though 1.3.3 sorts after 1.3.21 as text.
        for (String older : new String[]{"1.3.21", "1.3.3"}) {
            Host.serveVersion(older);
            new CheckNewVersionAvalaibleTask(activity).execute();
            Host.settle();
            assertEquals(older, dialogs, Host.dialogs().size());
        }
    }

    // Rating prompt

    @Test
    public void ratingPromptOnTheFifteenthStart() throws Exception {
        Host.returningUser();
        SharedPreferences stars = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The counter lives in the preferences named after the package. From 13, the next start
        // brings no prompt and the one after it does, the fifteenth.
        stars.edit().putInt("numOfAccess", 13).commit();
        open();
        assertTrue(Host.dialogs().isEmpty());

        open();
        AlertDialog rating = Host.dialog();
        assertEquals("¿Te gusta? Puntuanos!", Host.title(rating));
        ((RatingBar) shadowOf(rating).getView().findViewById(R.id.ratingBar)).setRating(4);
        // Four stars open the store page and set the counter to -500.
        assertEquals("market://details?id=welnelio.lae", Host.started().getDataString());
        assertEquals(-500, stars.getInt("numOfAccess", 0));

        // From 14, the next start prompts again. Negative sets the counter to -45, while positive
        // sets disabled.
        stars.edit().putInt("numOfAccess", 14).commit();
        open();
        Host.press(Host.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(-45, stars.getInt("numOfAccess", 0));

        stars.edit().putInt("numOfAccess", 14).commit();
        open();
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(stars.getBoolean("disabled", false));
    }

    // Ads and the push token

    @Test
    public void adsThatAreNotFilledLeaveTheScreenWorking() throws Exception {
        Host.returningUser();
        CuponActivity activity = open();

        LinearLayout banner = activity.findViewById(R.id.bottom_banner);
        // With no ad filled, the bottom banner still gets more than one child, and no native-ad
        // placeholder row (tipo starting NATIVE_) stays in the list.
        assertTrue("the Facebook fallback banners were added", banner.getChildCount() > 1);
        assertFalse(rows(activity).isEmpty());
        for (CuponBean row : rows(activity)) {
            assertFalse(row.getTipo().startsWith("NATIVE_"));
        }
    }
}
