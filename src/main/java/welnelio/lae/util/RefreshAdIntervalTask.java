/*
 * Fetches remote ad and app settings in the background and stores them in Prefs.
 * connectAndParserVersion tries the URLS_XML sources in order and stops at the first document that
 * has a div[itemprop=adInterval] value. From every document it fetches, it also writes
 * adNetworkMediation, adInterval, the url list, appLink, appCuponLink, nativeAdPosition and gdpr,
 * each in its own try so a missing element skips only that setting. The div value is returned, and
 * onPostExecute stores it on the UI thread as the ad interval.
 */
package welnelio.lae.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

import welnelio.lae.Prefs;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RefreshAdIntervalTask extends AsyncTask<Void, Void, Integer> {
	
	private static final String TAG = "RefreshAdIntervalTask";

	/**
	 * Held weakly so a pending task does not keep a closed Activity alive; get() may return null
	 * once it is gone.
	 */
	WeakReference<Activity> context;

	private static final String URL_CHECKNEWVERSION = "https://goo.gl/EXAMPLE";

	private static final String URL_CHECKNEWVERSION2 = "https://docs.google.com/uc?id=FILE_ID_PLACEHOLDER&export=download";
	private static final String URL_CHECKNEWVERSION3 = "https://onedrive.live.com/download.aspx?cid=CID_PLACEHOLDER&resid=RESID_PLACEHOLDER&authkey=AUTHKEY_PLACEHOLDER&canary=";
	private static final String URL_CHECKNEWVERSION4 = "https://www.dropbox.com/s/FILE_ID_PLACEHOLDER/versionLAEWelnelio.xml?dl=1";

	// Origenes de la configuracion remota, se prueban en orden
    public static final String[] URLS_XML = new String[] { URL_CHECKNEWVERSION, URL_CHECKNEWVERSION2, URL_CHECKNEWVERSION3 };

	public RefreshAdIntervalTask(Activity context) {
		this.context = new WeakReference<Activity>(context);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer refreshAds = 0;
		// A task cancelled before it starts returns 0, which onPostExecute treats as nothing to
		// store.
		if (!isCancelled()) {
			try {
				refreshAds = connectAndParserVersion();
			} catch (Exception e) {
				Log.e(TAG, "Exception", e);
			}
		}

		return refreshAds;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Integer newRefreshAds) {
		// 0 is the failure value from connectAndParserVersion, so a failed fetch keeps the stored
		// interval.
		if (newRefreshAds != 0) {
			Prefs.setAdInterval(context.get(), newRefreshAds);
		}
	}

	/**
	 * descarga la configuracion remota de anuncios y la guarda en Prefs
	 * @return valor de div[itemprop=adInterval], 0 si no se pudo obtener
	 */
	protected Integer connectAndParserVersion() {
		Integer newRefreshAds = 0;
		String versionCode = null;
		try {
			int count = 0;
			// Stops at the first source that yields versionCode. A later source runs only when
			// earlier ones failed, and its settings overwrite any already written.
			while (count < URLS_XML.length && versionCode == null) {
				try {
					// Only the goo.gl address follows redirects; other sources are read as served.
					// Each source gets a 9 second timeout.
					boolean followRedirect = URLS_XML[count].contains("goo.gl");
					Connection connection = Jsoup
							.connect(URLS_XML[count])
							.header("Accept-Language", "es")
							.ignoreHttpErrors(true).ignoreContentType(true)
							.header("Accept",
									"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
							.followRedirects(followRedirect)
							.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
							.timeout(9 * 1000);

					Document document = connection.get();

					try {
						// If the div is missing, first() returns null and the exception leaves
						// versionCode null, so the loop moves on to the next source.
						versionCode = document.select("div[itemprop=adInterval]").first().ownText();
						Log.e(TAG, "versionCode: " + versionCode);
					} catch (Exception e) {
						Log.e(TAG, "Exception", e);
					}
					try {
						String adNetworkMediation = document.select("adNetworkMediation").first().ownText();
						Prefs.setAdNetworkMediation(context.get(),
								Integer.parseInt(adNetworkMediation));
						Log.e(TAG, "adNetworkMediation: " + adNetworkMediation);
					} catch (Exception e) {
						Log.e(TAG, "Exception", e);
					}
					try {
						String adInterval = document.select("adInterval").first().ownText();
						Prefs.setAdInterval(context.get(),
								Integer.parseInt(adInterval));
						Log.e(TAG, "adInterval: " + adInterval);
					} catch (Exception e) {
						Log.e(TAG, "Exception set adInterval", e);
					}
					try {
						//get urls
						Set<String> newUrlsToParser = new LinkedHashSet<String>();
						Elements urls = document.select("url");
						for (Element element : urls) {
							newUrlsToParser.add(element.text());
						}
						// A LinkedHashSet keeps document order and drops duplicates. The list is
						// saved only with at least two distinct entries, so three url elements
						// with two equal give size 2 and are saved, while a single url is not.
						if (newUrlsToParser.size() > 1)
							Prefs.setURLSToParser(context.get(),
									newUrlsToParser);
					} catch (Exception e) {
						Log.e(TAG, "get url Exception", e);
					}
					try {
						String appLink = document.select("appLink").first().ownText();
						// Writes only a non-empty value that differs from the stored link.
						if (appLink != null && !appLink.isEmpty() && !appLink.equals(Prefs.getAppLink(context.get()))) {
							Prefs.setAppLink(context.get(), appLink);
						}
					} catch (Exception e) {
						Log.e(TAG, "Exception set appLink", e);
					}
					try {
						String appCuponLink = document.select("appCuponLink").first().ownText();
						if (appCuponLink != null && !appCuponLink.isEmpty() && !appCuponLink.equals(Prefs.getAppCuponLink(context.get()))) {
							Prefs.setAppCuponLink(context.get(), appCuponLink);
						}
					} catch (Exception e) {
						Log.e(TAG, "Exception set appCuponLink", e);
					}
					try {
						String nativeAdPosition = document.select("nativeAdPosition").first().ownText();
						if (nativeAdPosition != null && !nativeAdPosition.isEmpty()) {
							Prefs.setNativeAdPosition(context.get(), Integer.valueOf(nativeAdPosition));
						}
					} catch (Exception e) {
						Log.e(TAG, "Exception set nativeAdPosition", e);
					}
					try {
						String gdpr = document.select("gdpr").first().ownText();
						if (gdpr != null && !gdpr.isEmpty()) {
							// new Boolean(String) is true only for "true" in any case; any other
							// text stores false.
							Prefs.setGDPR(context.get(), new Boolean(gdpr));
						}
					} catch (Exception e) {
						Log.e(TAG, "Exception set gdpr", e);
						// A missing or unreadable gdpr element resets GDPR to false instead of
						// keeping the old value.
						Prefs.setGDPR(context.get(), false);
					}
				} catch (Exception e) {
					Log.e(TAG, "Exception", e);
				}
				count++;
			}

			// Recorded even when no source gave a value. Then parseInt(null) throws, and the catch
			// below leaves the result at 0.
			Prefs.setLastRefreshAdsConfig(context.get());
			newRefreshAds = Integer.parseInt(versionCode);

		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}

		return newRefreshAds;
    }

}
