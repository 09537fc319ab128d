/*
 * Robolectric tests of the CheckCupon screen. Each test resets the simulated process through
 * Host.startProcess and builds the activity. It then drains the looper and background tasks with
 * Host.settle and drops the activities started during creation, so later Host.started calls see
 * only what the test triggers. A number is typed and sent, and the newest alert dialog is read
 * back through Host. Voice and scanner input are answered by feeding results to the activity's
 * shadow, and the assertions check dialog titles, messages and the intents started from dialog
 * buttons and menu items.
 */
package welnelio.lae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CheckCuponTest {

    private Context context;
    private CheckCupon screen;

    @Before
    public void setUp() throws Exception {
        // The reset must come before the activity is built, so the app's statics and content
        // providers are fresh when CheckCupon is created.
        Host.startProcess();
        context = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(CheckCupon.class).setup().get();
        // settle waits out what creation started. forgetStarted then empties the started-activity
        // queue, so Host.started later returns only activities the test itself caused.
        Host.settle();
        Host.forgetStarted();
    }

    private EditText numero() {
        return screen.findViewById(R.id.inputNumero);
    }

    /** Picks the spinner's entry for the last Thursday before today, a draw the sites hold. */
    private void pickLastThursday() {
        // previous() is strictly before today. Run on a Thursday, it picks the Thursday seven days
        // earlier; run on a Friday, the day before.
        LocalDate thursday = LocalDate.now().with(TemporalAdjusters.previous(DayOfWeek.THURSDAY));
        // The label must equal the spinner item text exactly: the Spanish weekday name, a comma,
        // then dd/MM/yy, upper-cased, so it reads like JUEVES, dd/MM/yy.
        String label = thursday.format(DateTimeFormatter.ofPattern("EEEE',' dd/MM/yy", new Locale("es", "ES"))).toUpperCase();
        Spinner spinner = screen.findViewById(R.id.selectSorteo);
        // Items are compared with equals against the label, so only String items can match, and
        // the first match is selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        // Fails the test rather than checking against whatever draw stays selected.
        throw new AssertionError(label + " not offered");
    }

    /**
     * Types the number, clicks send and waits for the check's background work. It returns the
     * newest alert dialog; Host.dialog throws an AssertionError when none is showing.
     */
    private AlertDialog send(String number) throws Exception {
        numero().setText(number);
        screen.findViewById(R.id.send_button).performClick();
        Host.settle();
        return Host.dialog();
    }

    // Check a number

    @Test
    public void aWinningNumberOfTheDrawPickedGetsItsPrizeVoteAndShare() throws Exception {
        pickLastThursday();
        // The assertions expect 48213 to have won 30.000 € in the picked draw.
        AlertDialog result = send("48213");

        assertEquals(context.getString(R.string.tituloPremiado), Host.title(result));
        assertTrue(Host.message(result), Host.message(result).contains("premiada: 30.000 €"));
        // The positive button opens the Prefs.getAppLink address, and the negative one starts a
        // share intent carrying the prize. Each press runs its handler on the main looper before
        // Host.started reads the queue.
        Host.press(result, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Prefs.getAppLink(context), Host.started().getDataString());
        Host.press(result, DialogInterface.BUTTON_NEGATIVE);
        Intent share = Host.started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("30.000 €"));

        // A four-digit entry is checked as well. The field ends up holding 05917, left-padded to
        // five digits, and the prize found is 6.000 €.
        assertTrue(Host.message(send("5917")).contains("premiada: 6.000 €"));
        assertEquals("05917", numero().getText().toString());
    }

    @Test
    public void aLosingNumberAnEmptyNumberASiteDownAndNoConnectionGetTheirDialogs() throws Exception {
        pickLastThursday();
        AlertDialog result = send("11111");
        assertEquals(context.getString(R.string.tituloNoPremiado), Host.title(result));
        assertTrue(Host.message(result).contains("el número 11111 no tiene premio"));

        // An empty field gives the validation error as the first line of the message.
        assertEquals(context.getString(R.string.errorValidacion), Host.message(send("")).split("\n")[0]);

        // stub.down names the Thursday results path, and Host.startProcess clears it again before
        // the next test. While it is set, the check is expected to end in the could-not-check
        // message instead of a result.
        System.setProperty("stub.down", "/Loteria-Nacional-Jueves.php");
        assertTrue(Host.message(send("48213")).startsWith("No ha sido posible comprobrar el décimo"));

        // Host.offline clears the active network, so the message must start with the connection
        // error text.
        Host.offline();
        assertTrue(Host.message(send("48213")).startsWith(context.getString(R.string.errorConexion)));
    }

    // Voice input

    @Test
    public void theFirstRecognizedTextFillsTheNumber() {
        screen.findViewById(R.id.btnSpeak).performClick();
        // startedForResult skips other for-result launches until it reaches one with the
        // recognize-speech action.
        ShadowActivity.IntentForResult speech = Host.startedForResult(screen, i -> RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(i.getAction()));
        // Two alternatives are returned. Only the first, 61872, is expected in the field, not the
        // spaced 61 872.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("61872", "61 872")));
        shadowOf(screen).receiveResult(speech.intent, Activity.RESULT_OK, heard);

        assertEquals("61872", numero().getText().toString());
    }

    // Scan

    private void scan(int button, String content) throws Exception {
        // The scanner is reached either through the options menu item or by clicking a view with
        // the given id. The test passes clear_button for the view path, so that button launches
        // the scanner on this screen.
        if (button == R.id.menu_escaner) {
            shadowOf(screen).clickMenuItem(button);
        } else {
            screen.findViewById(button).performClick();
        }
        ShadowActivity.IntentForResult scanner = Host.startedForResult(screen,
                i -> i.getComponent().getClassName().contains("zxing") || i.getComponent().getClassName().contains("barcodescanner"));
        // The decoded text goes under the SCAN_RESULT key, and settle lets the check it triggers
        // finish.
        shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", content));
        Host.settle();
    }

    @Test
    public void aScannedTicketFillsTheNumberAndChecksItsDraw() throws Exception {
        // A 20-digit code is expected to fill the field with 72480 and to be checked at once,
        // winning 400.000 €.
        scan(R.id.clear_button, "01023000000724800000");
        assertEquals("72480", numero().getText().toString());
        assertTrue(Host.message(Host.dialog()).contains("72480 ha sido premiado con 400.000 €"));

        scan(R.id.menu_escaner, "01023000000111110000");
        assertEquals("11111", numero().getText().toString());
        assertEquals(context.getString(R.string.tituloNoPremiado), Host.title(Host.dialog()));

        // 1234 is not read as a ticket, and the dialog carries the unreadable-code text.
        scan(R.id.menu_escaner, "1234");
        assertTrue(Host.message(Host.dialog()).contains(context.getString(R.string.codigoNoLegible)));
    }

    // Menu

    @Test
    public void menuClearsAndOpensTheOtherScreens() {
        ShadowActivity menu = shadowOf(screen);
        numero().setText("12345");
        // menu_limpiar empties the number field.
        menu.clickMenuItem(R.id.menu_limpiar);
        assertEquals("", numero().getText().toString());

        // Each menu item is checked against the next started intent: the store link by its data
        // string, the screens by their component class.
        menu.clickMenuItem(R.id.menu_info);
        assertEquals(Info.class.getName(), Host.started().getComponent().getClassName());
        menu.clickMenuItem(R.id.menu_vota);
        assertEquals(Prefs.getAppLink(context), Host.started().getDataString());
        menu.clickMenuItem(R.id.menu_euro);
        assertEquals(CheckEuromillones.class.getName(), Host.started().getComponent().getClassName());
        menu.clickMenuItem(R.id.menu_inicio);
        assertEquals(CuponActivity.class.getName(), Host.started().getComponent().getClassName());
    }
}
