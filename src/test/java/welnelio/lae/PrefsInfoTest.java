/*
 * Robolectric tests drive the Prefs settings screen and the Info screen, then check stored
 * settings, dialogs, stored draw rows and the intents each action starts. setUp prepares the
 * process through Host and builds Prefs before each test. The click and toggle helpers call a
 * preference's own listeners by key instead of tapping views. stored reads every row through
 * CuponDatabase, and tipos maps rows to their type names. Steps inside a test depend on their
 * order, since later checks read settings and rows that earlier steps wrote.
 */
package welnelio.lae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import welnelio.lae.data.CuponBean;
import welnelio.lae.data.CuponDatabase;

@RunWith(RobolectricTestRunner.class)
public class PrefsInfoTest {

    private Context context;
    /**
     * The settings activity under test, rebuilt in setUp so no test sees another's screen.
     */
    private Prefs prefs;

    @Before
    public void setUp() throws Exception {
        // Host's process set-up runs before any activity is built, so Prefs is created against
        // that state.
        Host.startProcess();
        Host.returningUser();
        context = RuntimeEnvironment.getApplication();
        // the user's taps put the window in touch mode
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup() takes the activity through create, start and resume, so its preferences and
        // listeners exist before the first click.
        prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        // Clears what Host has recorded while Prefs was being built, so each Host.started() check
        // below concerns an intent from the test's own steps.
        Host.forgetStarted();
    }

    private void click(String key) throws Exception {
        // A key with no preference, or a preference with no click listener, makes this throw
        // NullPointerException and fails the test.
        Preference preference = prefs.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // Lets queued work finish before the caller asserts on dialogs, rows or started intents.
        Host.settle();
    }

    /** A tap on a checkbox: the listener first, then the stored value, as the framework does. */
    private void toggle(String key) {
        // The new value is the opposite of the current state. It is only stored when the change
        // listener returns true, so a listener that vetoes the change leaves the box as it was.
        CheckBoxPreference box = (CheckBoxPreference) prefs.findPreference(key);
        boolean value = !box.isChecked();
        if (box.getOnPreferenceChangeListener().onPreferenceChange(box, value)) {
            box.setChecked(value);
        }
    }

    private List<CuponBean> stored() {
        // Opens and closes its own handle on each call, so reads see what the screens wrote in
        // between.
        CuponDatabase db = new CuponDatabase(context);
        db.open();
        // Both flags true return every type; RulesTest shows the first flag gates Lototurf and
        // Quíntuple Plus and the second La Quiniela and Quinigol.
        List<CuponBean> rows = db.getCupones(true, true);
        db.close();
        return rows;
    }

    private List<String> tipos(List<CuponBean> rows) {
        // Keeps the rows' order, unlike the sorting helper of the same name in RulesTest.
        List<String> tipos = new ArrayList<>();
        for (CuponBean row : rows) {
            tipos.add(row.getTipo());
        }
        return tipos;
    }

    // Lototurf and Quiniela

    @Test
    public void togglesStoreTheirValueRestartTheScreenAndBackRelaunchesTheFilteredList() throws Exception {
        // Switching Lototurf off stores false, finishes this screen and starts Prefs again in its
        // place.
        toggle("settings_lototurf");
        assertFalse(Prefs.getLototurf(context));
        assertTrue(prefs.isFinishing());
        assertEquals(Prefs.class.getName(), Host.started().getComponent().getClassName());
        toggle("settings_quini");
        assertFalse(Prefs.getQuini(context));

        // Back must start the list screen; it is built from that very intent so it reads the
        // filters just stored.
        prefs.onBackPressed();
        Intent main = Host.started();
        assertEquals(CuponActivity.class.getName(), main.getComponent().getClassName());
        CuponActivity list = Robolectric.buildActivity(CuponActivity.class, main).setup().get();
        Host.settle();
        android.widget.ExpandableListAdapter adapter = ((android.widget.ExpandableListView) list.findViewById(R.id.lvExp)).getExpandableListAdapter();
        List<CuponBean> rows = new ArrayList<>();
        // Each group of the expandable list is a CuponBean, so the shown types are collected from
        // the adapter's groups.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            rows.add((CuponBean) adapter.getGroup(i));
        }
        List<String> tipos = tipos(rows);
        assertTrue(tipos.contains("Bonoloto"));
        assertFalse(tipos.contains("Lototurf"));
        assertFalse(tipos.contains("La Quiniela"));
    }

    // Actualizar


    @Test
    public void actualizarSaysUpToDateOrOffersTheUpdate() throws Exception {
        // With no newer version served, the check reports that the app is current.
        click("update");
        assertEquals(context.getString(R.string.actualizarOK), Host.message(Host.dialog()));

        Host.serveVersion("1.4.0");
        click("update");
        AlertDialog offer = Host.dialog();
        assertEquals(context.getString(R.string.actualizarVersionDisponible), Host.message(offer));
        // The negative button of the offer opens the app's store link.
        Host.press(offer, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Prefs.getAppLink(context), Host.started().getDataString());

        Host.serveVersion("1.10.0");
        click("update");
        // "1.10.0" sorts before "1.4.0" as text, so it counts as newer only if versions compare
        // part by part as numbers.
        assertEquals("1.10 is newer than 1.3", context.getString(R.string.actualizarVersionDisponible), Host.message(Host.dialog()));
    }

    // History and deleting results

    @Test
    public void historyLoadsAndDeletingKeepsTheLastEightDaysOrNothing() throws Exception {
        click("cargarHistorico");
        List<String> tipos = tipos(stored());
        assertTrue(tipos.toString(), tipos.contains("Lot. Navidad") && tipos.contains("Euromillones"));
        // 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms. Row ids are compared with this epoch time
        // below.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        // The last stored row is older than the cutoff, so the deletion below has something to
        // remove.
        assertTrue(stored().get(stored().size() - 1).getId() < eightDaysAgo);

        click("borrarResultados");
        List<CuponBean> kept = stored();
        // Deleting old results must keep the recent rows, not empty the table.
        assertFalse(kept.isEmpty());
        for (CuponBean row : kept) {
            assertTrue(row.getId() >= eightDaysAgo);
        }
        click("borrarTodosResultados");
        assertTrue(stored().isEmpty());
        prefs.onBackPressed();
        assertEquals(CuponActivity.class.getName(), Host.started().getComponent().getClassName());

        // With the network off, loading history shows the connection error and adds no rows.
        Host.offline();
        click("cargarHistorico");
        assertEquals(context.getString(R.string.errorConexion), Host.message(Host.dialog()));
        assertTrue(stored().isEmpty());
    }

    // Sharing, ads option, links, incident, menu

    @Test
    public void whatsappAndNonPersonalisedAdsOptions() throws Exception {
        toggle("compartirWhatsapp");
        assertFalse(Prefs.getCompartirWhatsapp(context));

        // A first tap on NPA only opens a dialog: it returns false, so neither the stored value
        // nor the box changes yet.
        toggle("NPA");
        assertFalse("one tap stores nothing", Prefs.getNPA(context) || ((CheckBoxPreference) prefs.findPreference("NPA")).isChecked());
        AlertDialog npa = Host.dialog();
        assertEquals("Mostrar Anuncios no personalizados.", Host.title(npa));
        // The neutral button confirms, which stores true and checks the box.
        Host.press(npa, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(Prefs.getNPA(context));
        assertTrue(((CheckBoxPreference) prefs.findPreference("NPA")).isChecked());

        // Switching NPA off needs no dialog; switching it on again and pressing the negative
        // button leaves it off.
        toggle("NPA");
        assertFalse(Prefs.getNPA(context));
        toggle("NPA");
        Host.press(Host.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(Prefs.getNPA(context));
    }

    @Test
    public void linksIncidentAndMenu() throws Exception {
        click("publi");
        assertEquals(Prefs.getAppCuponLink(context), Host.started().getDataString());
        click("policy");
        assertEquals(context.getString(R.string.policyLink), Host.started().getDataString());
        click("reportarIncidencia");
        // The started intent wraps the mail intent in EXTRA_INTENT, which is why the mail type is
        // read from that extra.
        Intent mail = Host.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());

        ShadowActivity menu = shadowOf(prefs);
        menu.clickMenuItem(R.id.menu_compartir);
        // While WhatsApp sharing is on, sharing targets the WhatsApp package directly; once it is
        // off, a chooser is started instead.
        Intent share = Host.started();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(context.getString(R.string.compartirDesc), share.getStringExtra(Intent.EXTRA_TEXT));
        Prefs.setCompartirWhatsapp(context, false);
        menu.clickMenuItem(R.id.menu_compartir);
        assertEquals(Intent.ACTION_CHOOSER, Host.started().getAction());
        menu.clickMenuItem(R.id.menu_bottom);
        Host.settle();
        android.widget.ListView rows = prefs.getListView();
        // The bottom menu item scrolls the list so the policy preference is the last visible row.
        assertEquals(prefs.findPreference("policy"), rows.getItemAtPosition(rows.getLastVisiblePosition()));
        menu.clickMenuItem(android.R.id.home);
        Intent up = Host.started();
        assertEquals(CuponActivity.class.getName(), up.getComponent().getClassName());
        // Up navigation returns to the list with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // Info screen

    @Test
    public void infoShowsThePrivacyLinkSendsIncidentsAndHasItsMenu() throws Exception {
        Info info = Robolectric.buildActivity(Info.class).setup().get();
        Host.settle();
        // Drops intents recorded while Info was built, so the checks below see only the intents
        // the clicks start.
        Host.forgetStarted();

        TextView politica = info.findViewById(R.id.politica);
        assertTrue("the privacy text takes the screen's room beside the ad views", politica.getHeight() > 100);
        // The first URL span in the privacy text must be the privacy policy link.
        URLSpan[] links = ((Spanned) politica.getText()).getSpans(0, politica.length(), URLSpan.class);
        assertEquals("https://policy.example/privacy/", links[0].getURL());

        info.findViewById(R.id.send_button).performClick();
        Intent mail = Host.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The incident mail body carries the app's version text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("v.1.3.21"));

        ShadowActivity menu = shadowOf(info);
        menu.clickMenuItem(R.id.menu_inicio);
        assertEquals(CuponActivity.class.getName(), Host.started().getComponent().getClassName());
        menu.clickMenuItem(R.id.menu_compartir);
        assertEquals("com.whatsapp", Host.started().getPackage());
        menu.clickMenuItem(R.id.menu_vota);
        assertEquals(Prefs.getAppLink(context), Host.started().getDataString());
    }
}
