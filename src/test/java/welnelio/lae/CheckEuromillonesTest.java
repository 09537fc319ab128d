/*
 * Robolectric tests of the CheckEuromillones screen, where five number fields and two star fields
 * hold a combination. Each test resets the simulated process through Host and builds the screen
 * with open. It then fills fields, selects the last Tuesday's draw, clicks send and reads the
 * newest dialog. Calling open again shows what a new screen restores from an earlier check, and
 * voice input is answered through the activity's shadow.
 */
package welnelio.lae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CheckEuromillonesTest {

    /**
     * Order matters: indexes 0 to 4 are the numbers and 5 and 6 the stars, and field, values and
     * send all rely on this.
     */
    private static final int[] FIELDS = {R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.es1, R.id.es2};

    private Context context;
    private CheckEuromillones screen;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        context = RuntimeEnvironment.getApplication();
        screen = open();
    }

    /**
     * Static so a test can rebuild the screen. Like setUp, it drains the start-up work and forgets
     * the activities started during creation.
     */
    private static CheckEuromillones open() throws Exception {
        CheckEuromillones screen = Robolectric.buildActivity(CheckEuromillones.class).setup().get();
        Host.settle();
        Host.forgetStarted();
        return screen;
    }

    private EditText field(int i) {
        return screen.findViewById(FIELDS[i]);
    }

    private String[] values() {
        String[] values = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = field(i).getText().toString();
        }
        return values;
    }

    private AlertDialog send(String... values) throws Exception {
        // The Tuesday strictly before today, so on a Tuesday itself it is the one a week back.
        LocalDate tuesday = LocalDate.now().with(TemporalAdjusters.previous(DayOfWeek.TUESDAY));
        // The long Spanish format, upper-cased to match the spinner text, e.g. MARTES, dd DE month
        // DE yyyy.
        String label = tuesday.format(DateTimeFormatter.ofPattern("EEEE',' dd 'de' MMMM 'de' yyyy", new Locale("es", "ES"))).toUpperCase();
        Spinner spinner = screen.findViewById(R.id.selectSorteo);
        // The loop does not stop at a match. The assertion after it fails the test when no item
        // equals the label.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        assertEquals(label, spinner.getSelectedItem());
        // values needs at least seven entries, one per field in FIELDS order, and an empty string
        // leaves a field blank.
        for (int i = 0; i < FIELDS.length; i++) {
            field(i).setText(values[i]);
        }
        screen.findViewById(R.id.send_button).performClick();
        Host.settle();
        return Host.dialog();
    }

    // Check a combination

    @Test
    public void fieldsFilterTheirRangeAndMoveOnAfterTwoDigits() {
        // The assertions pin the bounds. In a number field 0 and 51 are rejected and 50 accepted;
        // in a star field 16 is rejected and 15 accepted. A rejected value leaves the field empty.
        field(0).setText("51");
        assertEquals("", field(0).getText().toString());
        field(0).setText("0");
        assertEquals("", field(0).getText().toString());
        field(5).setText("16");
        assertEquals("", field(5).getText().toString());
        field(2).setText("1");
        // Inserting 9 ahead of 1 would make 91, which is out of range, so the insertion is dropped
        // and the field stays 1.
        field(2).getText().insert(0, "9");
        assertEquals("a 9 typed before the 1 gives 91", "1", field(2).getText().toString());

        // A second digit that completes a valid value moves the focus on: from the first number to
        // the second, and from the first star to the second.
        field(0).setText("50");
        assertTrue(field(1).hasFocus());
        field(5).setText("15");
        assertTrue(field(6).hasFocus());
    }

    @Test
    public void aCombinationOfTheDrawPickedGetsItsPrizeAndIsRememberedSorted() throws Exception {
        // Expected to win 412.390,21 € in the selected Tuesday draw.
        AlertDialog prize = send("47", "14", "22", "35", "03", "05", "02");
        assertEquals(context.getString(R.string.tituloPremiado), Host.title(prize));
        assertTrue(Host.message(prize), Host.message(prize).contains("premiada: 412.390,21 €"));

        AlertDialog none = send("01", "02", "04", "05", "06", "10", "11");
        assertEquals(context.getString(R.string.tituloNoPremiado), Host.title(none));

        // A new screen comes back with the last combination sent, the losing one, not the winning
        // one sent before it.
        screen = open();
        assertEquals("[01, 02, 04, 05, 06, 10, 11]", java.util.Arrays.toString(values()));
    }

    @Test
    public void repeatedValuesMissingFieldsAndNoConnectionGetTheirDialogs() throws Exception {
        // A repeated number (03 twice) and a blank fifth number each get their own validation
        // message.
        assertTrue(Host.message(send("03", "03", "22", "35", "47", "02", "09")).contains("valores repetidos"));
        assertTrue(Host.message(send("03", "14", "22", "35", "", "02", "09")).contains("Debe rellenar"));
        // Only once the network is cleared does a complete combination reach the connection error.
        Host.offline();
        assertTrue(Host.message(send("03", "14", "22", "35", "47", "02", "09")).startsWith(context.getString(R.string.errorConexion)));
    }

    // Voice input

    @Test
    public void spokenNumbersAndStarsFillTheFields() {
        screen.findViewById(R.id.btnSpeak).performClick();
        ShadowActivity.IntentForResult speech = Host.startedForResult(screen, i -> RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(i.getAction()));
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList("3 14 22 35 47 estrellas 2 9")));
        // Spoken text is split into five numbers and, after the word estrellas, two stars. Values
        // are placed as spoken, without zero padding, so 3 stays 3.
        shadowOf(screen).receiveResult(speech.intent, Activity.RESULT_OK, heard);

        assertEquals("[3, 14, 22, 35, 47, 2, 9]", java.util.Arrays.toString(values()));
    }

    // Clear and menu

    @Test
    public void clearButtonAndMenu() {
        field(0).setText("12");
        field(6).setText("03");
        // The clear button blanks all seven fields.
        screen.findViewById(R.id.clear_button).performClick();
        assertEquals("[, , , , , , ]", java.util.Arrays.toString(values()));

        ShadowActivity menu = shadowOf(screen);
        field(2).setText("40");
        // menu_limpiar does the same from the options menu.
        menu.clickMenuItem(R.id.menu_limpiar);
        assertEquals("", field(2).getText().toString());
        // Each menu item is checked against the next started intent, the store link by its data
        // string.
        menu.clickMenuItem(R.id.menu_info);
        assertEquals(Info.class.getName(), Host.started().getComponent().getClassName());
        menu.clickMenuItem(R.id.menu_vota);
        assertEquals(Prefs.getAppLink(context), Host.started().getDataString());
        menu.clickMenuItem(R.id.menu_nacional);
        assertEquals(CheckCupon.class.getName(), Host.started().getComponent().getClassName());
        menu.clickMenuItem(R.id.menu_inicio);
        assertEquals(CuponActivity.class.getName(), Host.started().getComponent().getClassName());
    }
}
