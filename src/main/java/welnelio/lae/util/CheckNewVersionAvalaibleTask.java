/*
 * Checks for a newer app version on a background thread by downloading a remote document and
 * reading a version string from it. The result is passed to a dialog method on the activity that
 * started the task. When showAlertNoNewVersion is set, the static progress dialog of CuponActivity
 * or Prefs is shown before the request and dismissed after it; otherwise nothing is shown and the
 * result always goes to CuponActivity. A failure at any step gives a null version rather than an
 * exception.
 */
package welnelio.lae.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

import welnelio.lae.CuponActivity;
import welnelio.lae.Prefs;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class CheckNewVersionAvalaibleTask extends AsyncTask<Void, Void, String> {

    private final static String URL_CHECKNEWVERSION2 = "https://www.dropbox.com/s/FILE_ID_PLACEHOLDER/versionLAEWelnelio.xml?dl=1";
    /**
     * Sources are tried in order, and a later entry is used only when every earlier one has failed
     * to yield a version.
     */
    public final static String[] URLS_XML = {URL_CHECKNEWVERSION2};

    private static final String TAG = "CheckNewVersionTask";
    /**
     * True means a check the user asked for: a progress dialog is shown and
     * openVersionAvalaibleDialog is called; false means the quiet check that calls
     * openNewVersionAvalaibleDialog.
     */
    private boolean showAlertNoNewVersion = false;

    WeakReference<Activity> context;

    public CheckNewVersionAvalaibleTask(Activity context){
        this.context = new WeakReference<Activity>(context);
    }

    public CheckNewVersionAvalaibleTask(Activity context, boolean showAlertNoNewVersion){
        this.context = new WeakReference<Activity>(context);
        this.showAlertNoNewVersion = showAlertNoNewVersion;
    }

    /**
     * Only CuponActivity and Prefs have a dialog to show; for any other activity the check runs
     * without one.
     */
    protected void onPreExecute() {
        Activity activity = context.get();
        if (showAlertNoNewVersion){
            if (activity instanceof CuponActivity) {
                CuponActivity.dialog.setProgress(0);
                CuponActivity.dialog.setMax(100);
                CuponActivity.dialog.show();
            }else if (activity instanceof Prefs){
                Prefs.dialog.setProgress(0);
                Prefs.dialog.setMax(100);
                Prefs.dialog.show();
            }
        }
    }

    protected String doInBackground(Void... params) {
        String newVersion = null;
        try {
            if (!isCancelled()) {
                newVersion = connectAndParserVersion();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return newVersion;
    }

    protected void onPostExecute(String result) {

        Activity activity = context.get();
        // A collected or finishing activity gets no dialog call.
        if (activity != null && !activity.isFinishing()) {
            if (showAlertNoNewVersion){
                if (activity instanceof CuponActivity) {
                    CuponActivity.dialog.dismiss();
                    CuponActivity context = (CuponActivity) activity;
                    context.openVersionAvalaibleDialog(result);
                }else if (activity instanceof Prefs){
                    Prefs.dialog.dismiss();
                    Prefs context = (Prefs) activity;
                    context.openVersionAvalaibleDialog(result);
                }

            }else {
                // The quiet mode casts without a type check, so it may only be started from a
                // CuponActivity.
                CuponActivity context = (CuponActivity) activity;
                context.openNewVersionAvalaibleDialog(result);
            }
        }

    }

    /**
     * Returns the first version string found, or null; because of ignoreHttpErrors an error page
     * is parsed as well, then the selector finds nothing, first() gives null, and ownText()
     * throws, which is logged and the next source is tried.
     */
    protected String connectAndParserVersion() {
        String res = null;
        try {
            for (int i=0; i < URLS_XML.length; i++){
                try {
                    if (res == null){
                        Document document = Jsoup.connect(URLS_XML[i])
                                .header("Accept-Language", "es")
                                .ignoreHttpErrors(true)
                                .ignoreContentType(true)
                                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                                .followRedirects(true)
                                .userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
                                .timeout(9000)
                                .get();

                        Log.i(TAG, "#version: " + document.html());
                        // A store page keeps its version inside the description block, while any
                        // other source is expected to hold a <version> element.
                        if (URLS_XML[i].contains("play.google")){
                            res = document.select("div[itemprop=description] > div[jsname=sngebd] > div > i").first().ownText();
                        }else {
                            res = document.select("version").first().ownText();
                        }
                        Log.i(TAG, "#versionCode: " + res);
                    }

                }catch (Exception ex){
                    // A failure on one source is logged and does not stop the loop.
                    Log.e(TAG, "Exception check version on " + URLS_XML[i], ex);
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return res;
    }
}
