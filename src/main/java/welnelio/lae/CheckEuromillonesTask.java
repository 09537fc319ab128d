/*
 * Checks a combination of five numbers and two further values against a results web page on a
 * background thread, then hands the message back to the screen that started it. The dialog
 * handling and the result callbacks work as in the single-number task. doSendEuromillones chooses
 * a weekday page from the draw string, puts every number into the query, fetches with a 3000 ms
 * timeout and collects span.text-premio text. Its finally block always runs cleanPremio, so the
 * retry message also gets the draw appended.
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

public class CheckEuromillonesTask extends AsyncTask<String, Void, String> {

    /**
     * Has the same value as the tag in CheckCuponTask, so log lines from both tasks appear under
     * one tag.
     */
    private static final String TAG = "CheckCuponTask";
    private static final String SEND_ERROR_CONNECT = "No ha sido posible comprobrar el décimo intentelo de nuevo más tarde.";
    private static final String SEND_ERROR_CONNECT2 = "Conexión de datos desactivada. Compruebe su conexión Wi-Fi o cobertura.";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";

    private String URL_CHECK;
    private String URL_CHECK_REFERRER;

    ProgressDialog dialog;
    WeakReference<Activity> context;
    String fecha;

    public CheckEuromillonesTask(Activity container, ProgressDialog dialog) {
        this.context = new WeakReference<Activity>(container);
        this.dialog = dialog;
    }

    public CheckEuromillonesTask(Activity container, ProgressDialog dialog, String fecha) {
        this.context = new WeakReference<Activity>(container);
        this.dialog = dialog;
        this.fecha = fecha;
    }

    // Before the background thread starts, show the progressDialog.
    @Override
    protected void onPreExecute() {
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.show();
    }


    @Override
    protected String doInBackground(String... params) {

        String ejecutado = SEND_ERROR_CONNECT;
        if (!isCancelled()) {
            try {
                // Expects exactly this order: draw string, five main numbers, then the two further
                // values. With fewer than eight entries the index error is caught and the retry
                // message is returned.
                ejecutado = doSendEuromillones(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7]);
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
        if (activity != null && !activity.isFinishing()) {

            // If the dialog is showing, try to dismiss it
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                /*NO-OP*/
            } finally {
                dialog = null;
            }

            // Only these two activity types receive the result; any other caller's message is
            // dropped.
            if (activity instanceof CheckEuromillones) {
                ((CheckEuromillones) activity).openSendStatusDialog(ejecutado, fecha);
            } else if (activity instanceof CuponActivity) {
                ((CuponActivity) activity).openSendStatusDialog(ejecutado, fecha);
            }

        }
    }

    protected String doSendEuromillones(String sorteo, String cupon1, String cupon2, String cupon3, String cupon4, String cupon5, String europeo1, String europeo2) {

        String respuesta = SEND_ERROR_CONNECT;
        String premio = "";
        try {
            String subfix = "";
            // Tuesday is tested before Friday, and any other day uses the generic checker page.
            // The draw string is sent as del-dia without reformatting, so it must already be in
            // the form the page expects.
            if (CuponUtil.isMartes(sorteo)) {
                subfix = "euromillones-martes";
            } else if (CuponUtil.isFriday(sorteo)) {
                subfix = "euromillones-viernes";
            } else {
                subfix = "comprobarEuromillones";
            }
            URL_CHECK_REFERRER = "https://www.comprobareuromillones.com/" + subfix + ".php?del-dia=" + sorteo;
            // Each number becomes its own query parameter: n1 to n5, then e1 and e2.
            URL_CHECK = "http://www.comprobareuromillones.com/" + subfix + ".php?del-dia=" + sorteo + "&n1=" + cupon1 + "&n2=" + cupon2 + "&n3=" + cupon3 + "&n4=" + cupon4 + "&n5=" + cupon5 + "&e1=" + europeo1 + "&e2=" + europeo2 + "&bt=comprobar#comprobador";
            Log.e(TAG, "#check Sorteo: " + sorteo);
            Log.i(TAG, "#check URL_CHECK" + URL_CHECK);

            // Uses the same browser-like headers as the single-number task, but a shorter 3000 ms
            // timeout. HTTP errors are parsed rather than thrown.
            Document document = Jsoup.connect(URL_CHECK).header("Accept-Language", "es")
                    .ignoreHttpErrors(true).ignoreContentType(true)
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                    .userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
                    .referrer(URL_CHECK_REFERRER)
                    .timeout(3000).get();

            Log.i(TAG, "#check " + document.html());

            Elements elements = document.select("span.text-premio");
            for (int i = 0; i < elements.size(); i++) {
                premio = premio.concat(elements.get(i).text().concat("\n\n"));
            }

            if (!premio.equals("")) {
                respuesta = premio;
            } else {
                respuesta = SEND_ERROR_CONNECT;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        } finally {
            // Runs on every outcome, including after an exception, so the user always sees the
            // draw appended to the message.
            respuesta = cleanPremio(respuesta, sorteo);
            Log.i(TAG, "#check premio:" + respuesta);
        }
        return respuesta;
    }


    private String cleanPremio(String premio, String sorteo) {

        // Only " SIN PREMIO" marks a loss here. The draw is appended raw and the text is not
        // lowercased. For example, a winner's "Premio: 3 €" becomes "Enhorabuena! su combinación
        // ha sido premiada:  3 € en el sorteo del día: " followed by the draw.
        if (premio.toUpperCase().contains(" SIN PREMIO")) {
            premio = "Lo sentimos, esta vez no has tenido suerte. Combinación no premiada.";
        } else if (premio.toUpperCase().contains(" €") || premio.toUpperCase().contains(" CATEGORÍA ")) {
            String cantidad = premio.substring(premio.lastIndexOf(":") + 1);
            premio = "Enhorabuena! su combinación ha sido premiada: " + cantidad;
        }
        premio = premio.concat(" en el sorteo del día: ").concat(sorteo);

        return premio;
    }
}
