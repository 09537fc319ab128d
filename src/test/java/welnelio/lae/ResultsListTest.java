package welnelio.lae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import welnelio.lae.data.CuponBean;

@RunWith(RobolectricTestRunner.class)
public class ResultsListTest {

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        Context context = RuntimeEnvironment.getApplication();
        Prefs.setMostrarNovedades(context, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        Prefs.setAceptarCookies(context, true);
    }

    @Test
    public void emptyStoreDownloadsTheResultsPageAndListsItsDraws() throws Exception {
        CuponActivity activity = Robolectric.buildActivity(CuponActivity.class).setup().get();
        Host.settle();

        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.lvExp)).getExpandableListAdapter();
        Set<String> games = new HashSet<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            games.add(((CuponBean) adapter.getGroup(i)).getTipo());
        }
        assertTrue(games.toString(), games.containsAll(Set.of("Euromillones", "La Primitiva", "Bonoloto", "El Gordo", "Lot. Nacional", "La Quiniela", "Lototurf")));
        assertEquals(adapter.getGroupCount(), CuponActivity.mDbHelper.getCupones(true, true).size());
    }
}
