/*
 * Launches the app's launcher activity in Robolectric, with Host.startProcess called first and
 * Host.settle called before the screen is read, then prints the screen as text. The printout has
 * the activity title, every alert dialog still showing with its title and message, and each group
 * row of the lvExp expandable list followed by its child numbers, indented.
 */
package welnelio.lae;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import welnelio.lae.data.CuponBean;

/**
 * The start command (README): runs the app as its users start it, in Robolectric with the
 * replacement sites of stubs/, and prints what the screen shows. It is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.startProcess();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, so its views and list
        // adapter exist before they are read below.
        CuponActivity activity = Robolectric.buildActivity(CuponActivity.class, launch).setup().get();
        Host.settle();

        StringBuilder screen = new StringBuilder("\n=== " + activity.getTitle() + " ===\n");
        // The shown-dialog list can still hold dialogs that were dismissed, so only dialogs still
        // showing are printed, and only AlertDialogs, because the shadow cast needs one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf((AlertDialog) dialog);
                screen.append("[dialog] ").append(shadow.getTitle());
                if (shadow.getMessage() != null) {
                    screen.append(": ").append(shadow.getMessage());
                }
                screen.append('\n');
            }
        }
        // The cast fails unless lvExp is an ExpandableListView, and the loop fails if no adapter
        // is set.
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.lvExp)).getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            CuponBean row = (CuponBean) adapter.getGroup(i);
            // Type and day are left-aligned in 14-character columns, and longer values push the
            // rest of the row along rather than being cut.
            screen.append(String.format("%-14s %-14s %s", row.getTipo(), row.getDiaMes(), row.getNumero().trim()));
            // The extra text is printed only when it is neither null nor blank.
            if (row.getAdic() != null && !row.getAdic().trim().isEmpty()) {
                screen.append("  | ").append(row.getAdic().trim());
            }
            screen.append('\n');
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                screen.append("      ").append(((CuponBean) adapter.getChild(i, j)).getNumero()).append('\n');
            }
        }
        System.out.println(screen);
    }
}
