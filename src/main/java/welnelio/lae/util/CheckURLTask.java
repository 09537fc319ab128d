/*
 * Looks for a reachable PDF link among a coupon's candidate links on a background thread and then
 * asks CuponActivity to show the result. Candidates are probed in order with HEAD requests, and
 * the first one that answers 200 or 301 is stored back on the same CuponBean. The progress dialog
 * used is the static one on CuponActivity.
 */
package welnelio.lae.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import welnelio.lae.CuponActivity;
import welnelio.lae.R;
import welnelio.lae.data.CuponBean;

public class CheckURLTask extends AsyncTask<CuponBean, Void, CuponBean> {

    private static final String TAG = "CheckURLTask";

    WeakReference<Activity> context;

    public CheckURLTask(Activity context){
        this.context = new WeakReference<Activity>(context);
    }

    public CheckURLTask(Activity context, boolean showAlertNoNewVersion){
        this.context = new WeakReference<Activity>(context);
    }

    protected void onPreExecute() {
        CuponActivity.dialog.setProgress(0);
        CuponActivity.dialog.setMax(100);
        CuponActivity.dialog.setTitle(context.get().getResources().getString(R.string.consultandoEscrutinio));
        CuponActivity.dialog.setMessage(context.get().getResources().getString(R.string.loading));
        CuponActivity.dialog.show();
    }

    /**
     * Only the first bean is used, and it is returned whether or not a link was found; it is
     * mutated in place.
     */
    protected CuponBean doInBackground(final CuponBean... params) {
        if (!isCancelled()) {
            try {
                connectAndCheckLinks(params[0]);
            } catch (final Exception e) {
                Log.e(TAG, "Exception", e);
            }
        }
        return params[0];
    }

    protected void onPostExecute(final CuponBean result) {

        final Activity activity = context.get();
        if (activity != null && !activity.isFinishing()) {
            CuponActivity context = (CuponActivity) activity;
            CuponActivity.dialog.dismiss();
            context.mostrarEscrutinio(result);
        }
    }

    /**
     * If the bean already has a checked link, or the link array is null, nothing is probed; a null
     * array throws and is caught by the outer handler.
     */
    protected void connectAndCheckLinks(CuponBean cupon) {

        try {
            final String[] allLinks = cupon.getLinkEscrutinioPDF();
            // The loop ends as soon as a link has been stored, so at most one link is accepted.
            for (int i = 0; i < allLinks.length && cupon.getLinkEscrutinioPDFChecked() == null; i++){
                try {
                    // A malformed URL is skipped like an unreachable one.
                    final URL url = new URL(allLinks[i]);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("HEAD");
                    connection.setConnectTimeout(6000);
                    // Redirects are not followed, so a 301 is judged by the first response and
                    // never by its target.
                    connection.setInstanceFollowRedirects(false);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    Log.i(TAG, "### link  code: " + responseCode + " " + allLinks[i] + " " + connection.getResponseMessage());
                    // Other codes, including 302, leave the link unchecked and the next candidate
                    // is tried.
                    if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                        cupon.setLinkEscrutinioPDFChecked(allLinks[i]);
                    }

                } catch (Exception ex) {
                    Log.e(TAG, "Exception", ex);
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, "Exception", ex);
        }

    }
}
