package welnelio.lae.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.security.ProviderInstaller;

import java.lang.ref.WeakReference;

import welnelio.lae.CuponActivity;
import welnelio.lae.R;
import welnelio.lae.data.CuponBean;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Looks up the prize results for a coupon's draw and shows them. onPreExecute opens the shared
 * CuponActivity.dialog. doInBackground downloads the RSS feed at the coupon's escrutinio link, and
 * getEscrutinioSorteo picks the item whose title names the results, the coupon type and the draw
 * date. It stores that item's description on the bean, and cleanEscrutinio rewrites the text into
 * more compact HTML. onPostExecute then closes the dialog and passes the HTML to
 * CuponActivity.showWebviewInDialog, if the activity is still open.
 */
public class ShowEscrutinioTask extends AsyncTask<CuponBean, Void, CuponBean> {

	WeakReference<Activity> context;
	String fecha;
	public static final String RESPONSE_CODE = "RESPONSE_CODE";

	private static final String TAG = "ShowEscrutinioTask";

	public ShowEscrutinioTask(Activity context) {
		this.context = new WeakReference<Activity>(context);
		try {
			// Updates the device's security provider through Google Play services when needed,
			// before any HTTPS request. A failure is only logged and the task still runs.
			ProviderInstaller.installIfNeeded(context);
		} catch (Exception e){
			Log.e(TAG, "Exception", e);
		}
	}

	@Override
	protected void onPreExecute() {
		// limpio dialog
		CuponActivity.dialog.setProgress(0);
		CuponActivity.dialog.setMax(100);
		CuponActivity.dialog.setTitle(context.get().getResources().getString(R.string.consultandoEscrutinio));
		CuponActivity.dialog.setMessage(context.get().getResources().getString(R.string.loading));
		CuponActivity.dialog.show();
	}
	
	@Override
	protected CuponBean doInBackground(CuponBean... cuponBean) {
		if (!isCancelled()) {
	    	
			try {
				getEscrutinioSorteo(cuponBean[0]);
			} catch (Exception e) {
				Log.e(TAG, "Exception", e);
			}
			
		}
		
		// The bean is returned even when the lookup failed, with whatever escrutinio it already
		// held.
		return cuponBean[0];
	}
	
	@Override
	protected void onPostExecute(CuponBean cuponBeanResult) {
		// limpio dialog
    	Activity activityThis = context.get();
		// If the activity is gone or finishing, it returns without touching the dialog or showing
		// results. Errors from dismiss are swallowed.
		if (activityThis != null && !activityThis.isFinishing() ) {
			try {
				if (CuponActivity.dialog != null && CuponActivity.dialog.isShowing()) {
					CuponActivity.dialog.dismiss();
				}
			} catch (Exception e) {
			}
		} else 
			return; 
		if (activityThis instanceof CuponActivity)
			((CuponActivity) activityThis).showWebviewInDialog(cuponBeanResult.getEscrutinio());
    }

	/**
	 * Busca en el RSS del enlace de escrutinio la entrada del sorteo del cupon y guarda su descripcion.
	 */
	protected void getEscrutinioSorteo(CuponBean cuponBean) {
		try {
			// HTTP errors are ignored, so an error page is parsed and just yields no matching
			// items.
			Connection connection = Jsoup.connect(cuponBean.getLinkEscrutinio()).header("Accept-Language", "es")
					.ignoreHttpErrors(true).ignoreContentType(true).followRedirects(true)
					.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
					.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
					.referrer("http://www.loteriasyapuestas.es/es/canales-rss").timeout(9*1000);
			Document document = connection.get();

//entries
			Elements entries = document.select("rss > channel > item");
			int entriesSize = entries.size();
			for (int i = 0; i < entriesSize; i++) {
				Element entry = entries.get(i);

				// An item without a title throws, and the outer catch ends the whole search.
				String titulo = entry.getElementsByTag("title").get(0).text().toUpperCase();
				Log.i(TAG, " ### connect get link escrutinio: " + cuponBean.getLinkEscrutinio() + "\n"
						+ titulo + "\n " + cuponBean.getFechaEscrutinio()  + " " + titulo.contains(cuponBean.getTipo().toUpperCase()));
				
				// The title is upper-cased, so the type matches in any case. Every matching item
				// overwrites escrutinio, so the last match wins.
				if (titulo != null && titulo.contains("PREMIOS Y GANADORES")
						&& titulo.contains(cuponBean.getTipo().toUpperCase())
						&& titulo.contains(cuponBean.getFechaEscrutinio()))
					{
					String link = entry.getElementsByTag("description").get(0).text();
					cuponBean.setEscrutinio(link);
					cleanEscrutinio(cuponBean);
			    }
				
			}// for
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		
	}

	private void cleanEscrutinio(CuponBean cuponBean) {
		String escrutinio = cuponBean.getEscrutinio();
		Log.i(TAG, " ### escrutinio: " + escrutinio);
		// Order matters. "El reparto de premios queda como sigue:" first becomes "Reparto de
		// premios:", which the next step wraps as "<b/><p>Reparto de premios:</p>". "Acertantes
		// Europa" must become "Acert. UE" before the plain "Acertantes" rule, or it would end up
		// as "Acert Europa".
		escrutinio = escrutinio.replace("<td>", "<td style='text-align:right'>&nbsp;&nbsp;")
				.replace("</td>", "&nbsp;&nbsp;</td>").replace("<div class=\"enlace negrita\"><a href=\"/es/la-primitiva\">Toda la información oficial sobre este sorteo de La Primitiva</a></div>", "")
				.replace("Toda la información oficial sobre este sorteo de La Primitiva","")
				.replace("Toda la información oficial sobre este sorteo de BonoLoto","")
				.replace("Toda la información oficial sobre este sorteo de Euromillones","")
				.replace("Toda la información oficial sobre este sorteo de El Gordo de la Primitiva","")
				.replace("ha correspondido a los siguientes números","es")
				.replace("El reparto de premios queda como sigue","Reparto de premios")
				.replace(" Reparto de premios:", "<b/><p>Reparto de premios:</p>")
				.replace(", son los siguientes:",", son:<p/>")
				.replace("Acertantes Europa","Acert. UE")
				.replace("Acertantes","Acert")
				.replace("Aciertos","ac.")
		;

		// salto de linea antes de cada categoria de premio
		if ("La Quiniela".equals(cuponBean.getTipo())) {
			// Each prize category gets a line break before only its first occurrence, so later
			// numbers such as amounts stay on their line. Every " € " is followed by a break.
			escrutinio = escrutinio
					.replaceAll(" € ", " €<br/>")

					.replaceFirst(" 3 ", "<br/>3 ")
					.replaceFirst(" 4 ", "<br/>4 ")
					.replaceFirst(" 5 ", "<br/>5 ")
					.replaceFirst(" 6 ", "<br/>6 ")
					.replaceFirst(" 7 ", "<br/>7 ")
					.replaceFirst(" 8 ", "<br/>8 ")
					.replaceFirst(" 9 ", "<br/>9 ")
					.replaceFirst(" 10 ", "<br/>10 ")
					.replaceFirst(" 11 ", "<br/>11 ")
					.replaceFirst(" 12 ", "<br/>12 ")
					.replaceFirst(" 13 ", "<br/>13 ")
					.replaceFirst(" 14 ", "<br/>14 ")
					.replaceAll(" Pleno al 15 ", "<br/>Pleno al 15<br/>")
					.replaceFirst(" 1 ", "<br/><b>1 ")
					.replaceFirst(" 2 ", "<br/>2 ")

			;
		}

		// Every " 1ª " gets a break, while 2ª to 6ª get one only at their first occurrence.
		if ("Quinigol".equals(cuponBean.getTipo()) || "Lototurf".equals(cuponBean.getTipo()) || "Quíntuple Plus".equals(cuponBean.getTipo())) {
			escrutinio = escrutinio
					.replace(" 1ª ", "<br/>1ª ")
					.replaceFirst(" 2ª ", "<br/>2ª ")
					.replaceFirst(" 3ª ", "<br/>3ª ")
					.replaceFirst(" 4ª ", "<br/>4ª ")
					.replaceFirst(" 5ª ", "<br/>5ª ")
					.replaceFirst(" 6ª ", "<br/>6ª ")
			;
			if ("Quíntuple Plus".equals(cuponBean.getTipo())) {
				escrutinio = escrutinio
						.replaceFirst(" 1 Carrera ", "<br/>1 Carrera ")
						.replaceFirst(" 2 Carrera ", "<br/>2 Carrera ")
						.replaceFirst(" 3 Carrera ", "<br/>3 Carrera ")
						.replaceFirst(" 4 Carrera ", "<br/>4 Carrera ")
						.replaceFirst(" 5 Carrera ", "<br/>5 Carrera ")
						.replaceFirst(" 6 Carrera ", "<br/>6 Carrera ")
				;
			} else if ("Quinigol".equals(cuponBean.getTipo())) {
				// For Quinigol, the break goes after the first occurrence of each score, ending
				// that category's line.
				escrutinio = escrutinio
						.replaceFirst(" M - 0 ", " M - 0 <br/>")
						.replaceFirst(" 0 - M ", " 0 - M <br/>")
						.replaceFirst(" M - 1 ", " M - 1 <br/>")
						.replaceFirst(" M - M ", " M - M <br/>")
						.replaceFirst(" 1 - M ", " 1 - M <br/>")
						.replaceFirst(" M - 2 ", " M - 2 <br/>")
						.replaceFirst(" 2 - M ", " 2 - M <br/>")
						.replaceFirst(" 0 - 0 ", " 0 - 0 <br/>")
						.replaceFirst(" 0 - 1 ", " 0 - 1 <br/>")
						.replaceFirst(" 0 - 2 ", " 0 - 2 <br/>")
						.replaceFirst(" 1 - 0 ", " 1 - 0 <br/>")
						.replaceFirst(" 1 - 1 ", " 1 - 1 <br/>")
						.replaceFirst(" 1 - 2 ", " 1 - 2 <br/>")
						.replaceFirst(" 2 - 0 ", " 2 - 0 <br/>")
						.replaceFirst(" 2 - 1 ", " 2 - 1 <br/>")
						.replaceFirst(" 2 - 2 ", " 2 - 2 <br/>")
				;
			}

		}
		// Writes the rewritten HTML back to the bean that onPostExecute will show.
		cuponBean.setEscrutinio(escrutinio);
	}

}
