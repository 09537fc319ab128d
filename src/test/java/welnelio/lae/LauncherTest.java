/*
 * Starts CuponActivity from the package's launcher intent on a fixed 360x640dp xxhdpi screen. It
 * checks that the results list has an adapter, real height and several rows laid out.
 */
package welnelio.lae;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() throws Exception {
        // Providers and statics are reset before the activity exists, as at a cold start.
        Host.startProcess();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void launcherIntentOpensTheResultsList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<CuponActivity> controller =
                Robolectric.buildActivity(CuponActivity.class, launch).setup();
        Host.settle();
        assertNotNull(controller.get().findViewById(R.id.lvExp));
        ExpandableListView list = controller.get().findViewById(R.id.lvExp);
        assertNotNull(list.getExpandableListAdapter());
        // Over 1000 pixels is more than half of the 1920, so the list takes most of the room left
        // by the other views.
        assertTrue("the list takes the screen's room beside the ad views", list.getHeight() > 1000);
        // Child views exist only for rows laid out, so more than three shows that rows were
        // actually drawn.
        assertTrue("it shows its first rows", list.getChildCount() > 3);
    }
}
