package welnelio.lae;

import static org.junit.Assert.assertNotNull;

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

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
    }

    @Test
    public void launcherIntentOpensTheResultsList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<CuponActivity> controller =
                Robolectric.buildActivity(CuponActivity.class, launch).setup();
        Host.settle();
        assertNotNull(controller.get().findViewById(R.id.lvExp));
        assertNotNull(((ExpandableListView) controller.get().findViewById(R.id.lvExp)).getExpandableListAdapter());
    }
}
