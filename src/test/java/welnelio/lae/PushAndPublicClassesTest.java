/*
 * Robolectric tests cover push messages, coupon list rows, draw-date parsing, image download and
 * the AES helpers, each on a process prepared by Host.startProcess. The push test sends messages
 * to MyFirebaseMessagingService and polls WorkManager through work() until the queued work
 * finishes or a deadline passes. The other tests build their subject directly and check what it
 * produces: views from CuponItemAdapter, the date map from SorteosParser, the bitmap set by
 * DownloadImagesTask, and an encrypt/decrypt round trip.
 */
package welnelio.lae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import welnelio.lae.data.CuponBean;
import welnelio.lae.data.SorteosParser;
import welnelio.lae.expandable.ExpandableListAdapter;
import welnelio.lae.util.AESUtils;
import welnelio.lae.util.CuponItemAdapter;
import welnelio.lae.util.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class PushAndPublicClassesTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        context = RuntimeEnvironment.getApplication();
    }

    // Push messages

    private List<WorkInfo> work() throws Exception {
        // Reads only work tagged with MyWorker's class name, and get() blocks on the future until
        // WorkManager answers.
        return WorkManager.getInstance(context).getWorkInfosByTag(MyFirebaseMessagingService.MyWorker.class.getName()).get();
    }

    @Test
    public void aMessageWithDataRunsTheWorkerAndOneWithoutDoesNot() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token");

        // A message with no data queues no work.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").build());
        assertTrue(work().isEmpty());

        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("sorteo", "nuevo").build());
        // 20,000 ms deadline; the loop lets queued work run until the single entry succeeds or
        // time runs out, and the asserts below then report the state it reached.
        long end = System.currentTimeMillis() + 20_000;
        while ((work().isEmpty() || work().get(0).getState() != WorkInfo.State.SUCCEEDED) && System.currentTimeMillis() < end) {
            Host.settle();
        }
        assertEquals(1, work().size());
        assertEquals(WorkInfo.State.SUCCEEDED, work().get(0).getState());
    }

    // Coupon rows

    private static CuponBean cupon(String tipo, String adic) {
        // Fields are set directly; tipo chooses the row colour and adic is empty for every kind
        // except Sueldazo.
        CuponBean cupon = new CuponBean();
        cupon.tipo = tipo;
        cupon.numero = "12345";
        cupon.serie = "045";
        cupon.diaMes = "17 DIC";
        cupon.adic = adic;
        return cupon;
    }

    @Test
    public void couponRowsTakeTheirKindsColourAndFonts() {
        ArrayList<CuponBean> cupones = new ArrayList<>();
        Map<String, Integer> colours = new HashMap<>();
        colours.put("Cupón diario", R.color.green);
        colours.put("Fin de semana", R.color.blue);
        colours.put("Cuponazo", R.color.grana);
        colours.put("Cupón diario con la paga", R.color.yellowgreen);
        colours.put("Sueldazo", R.color.extra);
        // HashMap key order is arbitrary, but rows follow this list's order, so each colour is
        // looked up by kind, not by position.
        List<String> kinds = new ArrayList<>(colours.keySet());
        for (String kind : kinds) {
            cupones.add(cupon(kind, kind.equals("Sueldazo") ? "Serie 045" : ""));
        }
        CuponItemAdapter adapter = new CuponItemAdapter(context, R.layout.listitem, cupones);
        FrameLayout parent = new FrameLayout(context);

        for (int i = 0; i < kinds.size(); i++) {
            View row = adapter.getView(i, null, parent);
            TextView tipo = row.findViewById(R.id.tipo);
            assertEquals(kinds.get(i), tipo.getText().toString());
            assertEquals(context.getColor(colours.get(kinds.get(i))), tipo.getCurrentTextColor());
            assertEquals("12345", ((TextView) row.findViewById(R.id.numero)).getText().toString());
            String adic = ((TextView) row.findViewById(R.id.adic)).getText().toString();
            // With an empty adic, the adic view shows diaMes, numero and serie joined: "17 DIC" +
            // "12345" + "045". Sueldazo shows its own adic instead.
            assertEquals(kinds.get(i).equals("Sueldazo") ? "Serie 045" : "17 DIC12345045", adic);
        }
    }

    // Draw dates of a page

    @Test
    public void sorteosParserReadsTheDrawDatesAndAnUnreachablePageGivesNone() {
        HashMap<String, String> fechas = new SorteosParser().parse();
        assertTrue(fechas.size() > 5);
        for (Map.Entry<String, String> fecha : fechas.entrySet()) {
            String[] dmy = fecha.getKey().split("/");
            // Each key is a dd/MM/yyyy date and its value is the same date as yyyyMMdd; for
            // example "22/12/2025" maps to "20251222".
            assertEquals(dmy[2] + dmy[1] + dmy[0], fecha.getValue());
        }
        // A page that cannot be reached gives an empty map rather than an exception.
        assertTrue(new SorteosParser("https://unreachable.invalid/fechas").parse().isEmpty());
    }

    // Image download

    @Test
    public void downloadImagesTaskShowsTheImageAndClearsItOnFailure() throws Exception {
        ExpandableListAdapter adapter = new ExpandableListAdapter(context, new ArrayList<>(), new HashMap<>());
        ImageView image = new ImageView(context);

        adapter.new DownloadImagesTask(image).execute("https://www.loteriasyapuestas.es/img/logo.png");
        // Let the download task finish and post its result before the image is checked.
        Host.settle();
        assertNotNull(image.getDrawable());
        // The downloaded logo decodes to a bitmap 16 pixels wide.
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        adapter.new DownloadImagesTask(image).execute("https://www.loteriasyapuestas.es/es/no-existe");
        Host.settle();
        // After a failed download the view holds a BitmapDrawable whose bitmap is null.
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    // AESUtils

    @Test
    public void aesRoundTripsItsOwnText() {
        String encrypted = AESUtils.encrypt("Comprueba tu décimo 12345");
        assertNotNull(encrypted);
        // The ciphertext is uppercase hex, and decrypting it returns the text unchanged, including
        // the non-ASCII "é".
        assertTrue(encrypted.matches("[0-9A-F]+"));
        assertEquals("Comprueba tu décimo 12345", AESUtils.decrypt(encrypted));
    }
}
