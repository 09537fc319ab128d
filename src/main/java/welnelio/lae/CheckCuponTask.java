/*
 * Checks a lottery ticket number against a results web page on a background thread and hands the
 * resulting message back to the screen that started it. onPreExecute shows the progress dialog.
 * doInBackground passes the number and draw string to doSendCupon, which builds the URL from the
 * draw string, fetches and parses the page with Jsoup, and gathers the prize text. onPostExecute
 * dismisses the dialog and calls openSendStatusDialog on the activity, but only if that activity
 * is still alive. Any failure yields the fixed retry message rather than an exception.
 */
package welnelio.lae;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

import welnelio.lae.util.CuponUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class CheckCuponTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "CheckCuponTask";
    private static final String SEND_ERROR_CONNECT = "No ha sido posible comprobrar el décimo intentelo de nuevo más tarde.";
    private static final String SEND_ERROR_CONNECT2 = "Conexión de datos desactivada. Compruebe su conexión Wi-Fi o cobertura.";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * Written by doSendCupon before each fetch, so they only ever hold the URLs of the latest
     * request.
     */
    private String URL_CHECK;
    private String URL_CHECK_REFERRER;

    ProgressDialog dialog;
    /**
     * Held weakly so that a pending task does not keep a closed activity in memory; onPostExecute
     * checks get() for null.
     */
    WeakReference<Activity> context;
    /**
     * Passed unchanged to openSendStatusDialog; it stays null when the two-argument constructor is
     * used.
     */
    String fecha;

    public CheckCuponTask(Activity container, ProgressDialog dialog) {
        this.context = new WeakReference<Activity>(container);
        this.dialog = dialog;
    }

    public CheckCuponTask(Activity container, ProgressDialog dialog, String fecha) {
        this.context = new WeakReference<Activity>(container);
        this.dialog = dialog;
        this.fecha = fecha;
    }

    // Before the background thread starts, show the progressDialog.
    @Override
    protected void onPreExecute() {
        // Both constructors need a non-null dialog, since it is used here without a check.
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.show();
    }

    @Override
    protected String doInBackground(String... params) {

        // Starts as the retry message so that a cancelled task or a thrown exception still returns
        // a user-facing string. params must hold the ticket number first and the draw string
        // second; with fewer entries the index error is caught and logged.
        String ejecutado = SEND_ERROR_CONNECT;
        if (!isCancelled()) {
            try {
                ejecutado = doSendCupon(params[0], params[1]);
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
            }
        }
        return ejecutado;
    }

    // Once the background thread is complete, this method is called in the UI thread.
    @Override
    protected void onPostExecute(String ejecutado) {

        Activity activity = context.get();
        // Skips all UI work when the activity has been collected or is finishing, so no dialog or
        // result screen is touched on a dead window.
        if (activity != null && !activity.isFinishing()) {

            // If the dialog is showing, try to dismiss it
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                /*NO-OP*/
            } finally {
                // Cleared in finally so the reference is dropped even when dismiss throws.
                dialog = null;
            }

            // Only these two activity types receive the result; for any other caller the message
            // is discarded after the dialog is closed.
            if (activity instanceof CheckCupon) {
                ((CheckCupon) activity).openSendStatusDialog(ejecutado, fecha);
            } else if (activity instanceof CuponActivity) {
                ((CuponActivity) activity).openSendStatusDialog(ejecutado, fecha);
            }

        }
    }

    protected String doSendCupon(String cupon, String sorteo) {

        // Stays the retry message whenever anything in the try block throws, including a null draw
        // string.
        String respuesta = SEND_ERROR_CONNECT;
        String premio = "";
        try {
            Log.e(TAG, "### Sorteo: " + sorteo);
            // Draw strings containing either fixed marker go to the first results site, with the
            // number in the path or the query. All others go to the second site, where
            // CuponUtil.isJueves picks the Thursday or Saturday page and the draw is reformatted
            // to yyyy-MM-dd. A string containing both markers takes the first branch.
            if (sorteo.contains("1222")) {
                URL_CHECK_REFERRER = "https://elpais.com/loteria-de-navidad/";
                URL_CHECK = "https://elpais.com/loteria-de-navidad/numeros/" + cupon + "/?importe=20#?int=widgetEP";
            } else if (sorteo.contains("0106")) {
                URL_CHECK_REFERRER = "https://elpais.com/loteria-del-nino/";
                URL_CHECK = "https://elpais.com/loteria-del-nino/numeros/?numero=" + cupon + "&importe=20#?int=widgetEP";
            } else {
                URL_CHECK_REFERRER = "https://www.nacionalloteria.es/";
                if (CuponUtil.isJueves(sorteo)) {
                    URL_CHECK = "https://www.nacionalloteria.es/" + "Loteria-Nacional-Jueves.php?numero=" + cupon + "&del-dia=" + CuponUtil.formatDayToyyyy_MM_dd(sorteo) + "#comprobador";
                } else {
                    URL_CHECK = "https://www.nacionalloteria.es/" + "Loteria-Nacional-Sabado.php?numero=" + cupon + "&del-dia=" + CuponUtil.formatDayToyyyy_MM_dd(sorteo) + "#comprobador";
                }
            }
            Log.i(TAG, "#check URL_CHECK" + URL_CHECK);

            // Sends browser-like headers and a referrer, and waits at most 6000 ms. Because
            // ignoreHttpErrors is set, an error page is parsed instead of thrown; it usually has
            // no matching elements and so ends as the retry message.
            Document document = Jsoup.connect(URL_CHECK).header("Accept-Language", "es")
                    .ignoreHttpErrors(true).ignoreContentType(true)
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                    .userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
                    .referrer(URL_CHECK_REFERRER)
                    .timeout(6000).get();

            // ### navidad o niño
            if (sorteo.contains("1222") || sorteo.contains("0106")) {
                Log.i(TAG, "#check " + document.html());

                // Prefers p.np_p_c paragraphs and falls back to p.np_p only when there are none.
                // Each paragraph's text is appended followed by a blank line.
                Elements elements = document.select("p.np_p_c");
                if (elements.size() == 0) {
                    elements = document.select("p.np_p");
                }
                for (int i = 0; i < elements.size(); i++) {
                    premio = premio.concat(elements.get(i).text().concat("\n\n"));
                }

                // Strips fixed promotional phrases from the scraped text. The final replacement
                // turns the no-prize promotional sentence into "no ha sido premiado".
                premio = premio.replace("Desde Samsung esperamos que disfrutes de tu premio.", "");
                premio = premio.replace(", aún puede que te regalen tu nuevo Samsung en Reyes.", "");
                premio = premio.replace("Número Jugado", "");
                premio = premio.replace("No te desanimes, aún puede que te regalen el nuevo Galaxy que todos merecemos este año.", "");
                premio = premio.replace("con Samsung también puedes acertar.", "");
                premio = premio.replace("Aprovecha nuestras ofertas increíbles en Samsung.com", "");
                premio = premio.replace("Aprovecha nuestras ofertas increíbles en Samsung.com", "");
                premio = premio.replace("No te desanimes, todavía puedes acertar con nuestras ofertas increíbles en Samsung.com", "no ha sido premiado");
                Log.e(TAG, "### Premio: " + premio);

            } else {
                Log.i(TAG, "#check " + document.html());

                // On the second site the prize text comes from span.text-premio, and it is
                // normalised only when something was found.
                Elements elements = document.select("span.text-premio");
                for (int i = 0; i < elements.size(); i++) {
                    premio = premio.concat(elements.get(i).text().concat("\n\n"));
                }
                if (!premio.equals("")) premio = cleanPremio(premio, sorteo);
            }
            // An empty result, such as a changed page layout or an error page, falls back to the
            // retry message.
            if (!premio.equals("")) respuesta = premio;
            else respuesta = SEND_ERROR_CONNECT;

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }

        return respuesta;
    }

    private String cleanPremio(String premio, String sorteo) {

        // Checks run on an uppercased copy, and a no-prize phrase wins over an amount. For a
        // winner, only the text after the last colon is kept: "Premio: 100 €" gives " 100 €". If
        // neither check matches, the scraped text is kept as is. The formatted date is then
        // appended and everything is lowercased.
        if (premio.toUpperCase().contains(" SIN PREMIO") ||
                premio.toUpperCase().contains(" NO HA SIDO PREMIADO")) {
            premio = "Lo sentimos, esta vez no has tenido suerte. Combinación no premiada.";
        } else if (premio.toUpperCase().contains(" €") || premio.toUpperCase().contains(" CATEGORÍA ")) {
            String cantidad = premio.substring(premio.lastIndexOf(":") + 1);
            premio = "Enhorabuena! su combinación ha sido premiada: " + cantidad;
        }

        premio = premio.concat(" en el sorteo del día ").concat(CuponUtil.formatDayToddMMyyyy(sorteo));

        return premio.toLowerCase();
    }
}
