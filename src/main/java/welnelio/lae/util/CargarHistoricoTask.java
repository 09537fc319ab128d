/*
 * Loads the coupon history off the UI thread: a parser reads it, a database helper stores it, and
 * the calling screen is then refreshed. A progress dialog is shown before the work and dismissed
 * afterwards. The activity is held through a WeakReference so the task does not keep it reachable.
 */
package welnelio.lae.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import welnelio.lae.CuponActivity;
import welnelio.lae.Prefs;
import welnelio.lae.data.CuponBean;
import welnelio.lae.data.CuponDatabase;
import welnelio.lae.data.CuponParser;

public class CargarHistoricoTask extends AsyncTask<Void, Void, Long> {

    WeakReference<Activity> context;

    ProgressDialog dialog;

    public CargarHistoricoTask(Activity context){
        this.context = new WeakReference<Activity>(context);
    }

    public CargarHistoricoTask(Activity context, ProgressDialog dialog){
        this.context = new WeakReference<Activity>(context);
        this.dialog = dialog;
    }

    /**
     * dialog is only set by the two-argument constructor, so the task must be built with it before
     * execute().
     */
    protected void onPreExecute() {
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.show();
    }

    /**
     * Static and shared: doInBackground opens a new helper here and onPostExecute closes it, so a
     * second task running at the same time would replace the reference.
     */
    public static CuponDatabase mDbHelper;

    // Parses the history and stores it, returning the database result
    protected Long doInBackground(Void... params) {
        // A cancelled task returns null without parsing or touching the database.
        if (!isCancelled()) {
            CuponParser parser = new CuponParser(context.get());
            ArrayList<CuponBean> listCupones = parser.parseHistorico();
            mDbHelper = new CuponDatabase(context.get());
            mDbHelper.open();
            return mDbHelper.saveCupones(listCupones);
        }else return null;
    }

    protected void onPostExecute(Long retour) {

        Activity activity = context.get();
        // The helper is closed whether or not the activity is still alive.
        try {
            mDbHelper.close();
        } catch (Exception e) {
            Log.e("Historico", "Exception", e);
        }
        dialog.dismiss();
        // The refresh call depends on the activity type; any other type, or a null activity, only
        // gets the dialog dismissed.
        if (activity instanceof Prefs) {
            Prefs context = (Prefs) activity;
            context.actualizarListado();
        }else if (activity instanceof CuponActivity) {
            CuponActivity context = (CuponActivity) activity;
            context.refreshList(null);
        }
    }

}
