/*
 * Serves both as the settings screen and as a static accessor layer over the app's default
 * SharedPreferences. onCreate loads the preference XML and attaches listeners. These restart the
 * screen, start background tasks for the version check and history loading, delete stored results
 * through CuponDatabase, or open external intents. Each static getter or setter reads or writes
 * one key with a fixed default, commits synchronously and takes any Context. The static
 * lototurfValueChanged flag is shared by the listeners, actualizarListado and onBackPressed, which
 * relaunches CuponActivity while the flag is set.
 */
package welnelio.lae;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import welnelio.lae.data.CuponDatabase;
import welnelio.lae.util.CargarHistoricoTask;
import welnelio.lae.util.CheckNewVersionAvalaibleTask;
import welnelio.lae.util.CuponUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Extends the platform PreferenceActivity, whose deprecated addPreferencesFromResource and
 * findPreference calls build the screen from R.xml.settings.
 */
public class Prefs extends PreferenceActivity {
	private static final String TAG = "PreferenceActivity";
	/**
	 * Keys into the default SharedPreferences. Keys passed to findPreference in onCreate must also
	 * match a key in R.xml.settings, because a null result there makes the following listener call
	 * throw. Renaming one of them changes both the lookup and the stored value.
	 */
	private static final String OPT_DAYTOREFRESH_ADSCONFIG = "dayOfWeekToRefreahAdsConfig";
	private static final String OPT_BORRARRESULTADOS = "borrarResultados";
	private static final String OPT_BORRARTODOSRESULTADOS = "borrarTodosResultados";
	private static final String OPT_CARGARHISTORICO = "cargarHistorico";
	private static final String OPT_NOTIF = "notif";
	private static final boolean OPT_NOTIF_DEF = true;
	private static final String OPT_LOTOTURF = "settings_lototurf";
	private static final boolean OPT_LOTOTURF_DEF = true;
	private static final String OPT_QUINI = "settings_quini";
	private static final boolean OPT_QUINI_DEF = true;
	private static final String OPT_MOSTRAR_NOVEDADES = "mostrarNovedades";
	private static final String OPT_MOSTRAR_NOVEDADES_DEF = "1.3.20";
	private static final String OPT_LAST_NOTIFICATION = "lastNotification";
	private static final long OPT_LAST_NOTIFICATION_DEF = 0;	
	private static final String OPT_LAST_SUPERONCE = "lastSuperOnce";
	private static final String OPT_AD_INTERVAL = "adInterval";
	public static final int OPT_AD_INTERVAL_DEF = 300;//300 segs.
	private static final String OPT_ADNETWORK_MEDIATION = "adNetworkMediation";
	public static final int OPT_ADNETWORK_MEDIATION_DEF = 2;
	private static final String OPT_NATIVEAD_POSITION = "nativeAdPosition";
	public static final int OPT_NATIVEAD_POSITION_DEF = 3;
	private static final String OPT_NATIVESADSMANAGER_SIZE = "nativeAdsManagerSize";
	public static final int OPT_NATIVESADSMANAGER_SIZE_DEF = 3;
	private static final String OPT_LAST_EUROJACKPOT_NUMS = "lastEurojackpotNums";
	private static final String OPT_LAST_EUROJACKPOT_SOLES = "lastEurojackpotSoles";
	private static final String OPT_LAST_739 = "last739";
	private static final String OPT_ONCE = "ONCE";
	private static final String OPT_APP_LINK = "appLink";
	private static final String OPT_APP_CUPON_LINK_DEF = "market://details?id=once.cuponescaner";
	private static final String OPT_APP_CUPON_LINK = "appCuponLink";
	private static final String OPT_ACEPTAR_COOKIES = "aceptarCookies";
	private static final boolean OPT_ACEPTAR_COOKIES_DEF = false;
	private static final String OPT_REPORTARINCIDENCIA = "reportarIncidencia";
	private static final String OPT_LAST_REFRESHADSCONFIG = "lastRefreshAdsConfig";
	private static final String OPT_ACTUALIZAR = "update";
	private static final String OPT_COMPARTIR_WHATSAPP = "compartirWhatsapp";
	public static final boolean OPT_COMPARTIR_WHATSAPP_DEF = true;
	private static final String OPT_NPA = "NPA";
	private static final boolean OPT_NPA_DEF = false;
	private static final String OPT_GDPR = "GDPR";
	/**
	 * The stored value is a JSON array string, written by setURLSToParser and parsed back by
	 * getURLSToParser.
	 */
	private static final String OPT_SET_URLS = "urlsToParser2";
	private static final String url = "https://www.loteriasyapuestas.es/es/resultados";
	/**
	 * URLS_XML holds only the base url. SET_URLS copies it into a TreeSet, so it iterates in
	 * alphabetical order, unlike the insertion order returned by getURLSToParser.
	 */
	public static final String[] URLS_XML = { url};
	public static final TreeSet<String> SET_URLS = new TreeSet<String>(Arrays.asList(URLS_XML));


	/**
	 * Shared static progress dialog. Each click handler below replaces it with a new instance, so
	 * it always refers to the one created last.
	 */
	public static ProgressDialog dialog;
	/**
	 * Set by the lototurf and quini listeners and by actualizarListado, then read and cleared by
	 * onBackPressed. Because it is static, it keeps its value through the finish-and-restart that
	 * the change listeners perform.
	 */
	public static boolean lototurfValueChanged = false;

	private InterstitialAd interstitial;
	private com.facebook.ads.InterstitialAd interstitialFcbkAd;
	private static final String url2 = "https://short.example/app";
	private static final String url4 = "https://files.example/uc?id=FILE_ID&export=download";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the preference tree, so every findPreference call below depends on this line
		// running first.
		addPreferencesFromResource(R.xml.settings);

		CheckBoxPreference optLototurf = (CheckBoxPreference) findPreference(OPT_LOTOTURF);
		optLototurf.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {				
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				lototurfValueChanged = true;
				// Restarting with getIntent() rebuilds the screen from R.xml.settings, and
				// returning true lets the framework persist newValue under OPT_LOTOTURF.
				Intent intent = getIntent();
				finish();
				startActivity(intent);
				// OJO dejar la varible lototurfValueChanged a true para que al cargar el actividad al volver atrás.
				return true;
			}
		});
		
		CheckBoxPreference optQuini = (CheckBoxPreference) findPreference(OPT_QUINI);
		optQuini.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {				
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Same restart as the lototurf checkbox. It uses the same flag, so a change to
				// either checkbox relaunches CuponActivity on back.
				lototurfValueChanged = true;
				Intent intent = getIntent();
				finish();
				startActivity(intent);
				return true;
			}
		});

		// Actualizar
		Preference actualizar = findPreference(OPT_ACTUALIZAR);
		actualizar.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// The dialog is only configured here and stored in the static field. The task
				// receives this activity and true, and this handler never calls show.
				dialog = new ProgressDialog(Prefs.this);
				dialog.setTitle(getResources().getString(R.string.actualizar));
				dialog.setMessage(getResources().getString(R.string.actualizarCheck));
				dialog.setCancelable(false);
				
				new CheckNewVersionAvalaibleTask(Prefs.this, true).execute();							
 
				// Returning false leaves the click unconsumed, so the framework's default handling
				// for this preference still runs.
				return false;
			}					
		});

		// Reportar Incidencia
		Preference reportarIncidencia = findPreference(OPT_REPORTARINCIDENCIA);
		reportarIncidencia
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(android.content.Intent.ACTION_SEND);
						// Brand, model and SDK level are appended to the message body, so each
						// report carries the device details without the user typing them.
						String apiLevel = Build.BRAND + " " + Build.MODEL + " API:"
								+ Build.VERSION.SDK_INT;
						// The message/rfc822 type narrows the chooser to apps that handle email.
						i.setType("message/rfc822");
						i.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { "soporte@app.example" });
						i.putExtra(Intent.EXTRA_SUBJECT,"LAE - Welnelio app: Incidencia detectada");
						i.putExtra(Intent.EXTRA_TEXT,"Escriba aquí el problema detectado.\nInfo: " + apiLevel + "\nDetalles: ");
						try {
							startActivity(Intent.createChooser(i,"Enviar email Incidencia"));
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(Prefs.this,"Imposible notificar intentelo más tarde.",Toast.LENGTH_SHORT).show();
						}
						return false;
					}
				});

		// Cargar Histórico
		Preference cargarHistorico = findPreference(OPT_CARGARHISTORICO);
		cargarHistorico.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
			    
				// A fresh dialog is created on each click and passed directly to
				// CargarHistoricoTask, so the task gets this exact instance.
				dialog = new ProgressDialog(Prefs.this);
				dialog.setTitle(getResources().getString(R.string.cargandoHistorico));
				dialog.setMessage(getResources().getString(R.string.cargandoHistoricoDesc));
				dialog.setCancelable(false);
				
			    // Only the presence of an active network is checked. With none,
			    // openSendStatusDialog shows the connection error and no task is started.
			    if(isNetworkConnected()){ 			    	
			    	new CargarHistoricoTask(Prefs.this,dialog).execute();			    	
			    }else{
			    	openSendStatusDialog(getString(R.string.errorConexion));
			    }
				return true;
			}
		});

		//Borrar Historico
		Preference borrarResultados = findPreference(OPT_BORRARRESULTADOS);
		borrarResultados.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
		    public boolean onPreferenceClick(Preference preference) {
		    	// Everything runs on the main thread inside the click: the dialog is shown, the
		    	// database is opened, pruned and closed, and then the dialog is dismissed.
		    	dialog = new ProgressDialog(Prefs.this);
				dialog.setTitle(getResources().getString(R.string.borrandoResultados));
				dialog.setMessage(getResources().getString(R.string.borrandoResultados));
				dialog.setCancelable(false);
				dialog.show();
		    	
				CuponDatabase cuponDatabase = new CuponDatabase(Prefs.this);
				cuponDatabase.open();
				// The cutoff is now minus 8 days. 8*24*60*60*1000 = 691,200,000 ms fits in an int
				// and is widened to long for the subtraction.
				cuponDatabase.eliminarRegistrosAntiguosAnterioresA(System.currentTimeMillis()-(8*24*60*60*1000));//Borrar historico anterior a 8 días
				cuponDatabase.close();
				
				dialog.dismiss();
				
				// Only raises the flag, so pressing back relaunches CuponActivity instead of
				// returning normally.
				actualizarListado();
		        return true;
		    }
		});
		
		//Borrar Historico
		Preference borrarTodosResultados = findPreference(OPT_BORRARTODOSRESULTADOS);
		borrarTodosResultados.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
		    public boolean onPreferenceClick(Preference preference) {
		    	dialog = new ProgressDialog(Prefs.this);
				dialog.setTitle(getResources().getString(R.string.borrandoResultados));
				dialog.setMessage(getResources().getString(R.string.borrandoResultados));
				dialog.setCancelable(false);
				dialog.show();
				
				CuponDatabase cuponDatabase = new CuponDatabase(Prefs.this);
				cuponDatabase.open();
				// The cutoff is now plus 2 days (172,800,000 ms). Because it lies after the
				// current time, the call covers every record dated up to two days ahead.
				cuponDatabase.eliminarRegistrosAntiguosAnterioresA(System.currentTimeMillis()+(2*24*60*60*1000));//Borrar todo el historico
				cuponDatabase.close();
				dialog.dismiss();
				
				actualizarListado();
				
		        return true;
		    }
		});				
				
		//Popup Publicidad
		
		Preference publicidad = findPreference("publi");
		// Read once when the screen is created. A link stored later through setAppCuponLink is not
		// seen until onCreate runs again.
		final String appCuponLink = getAppCuponLink(this);
		publicidad.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {			
		    public boolean onPreferenceClick(Preference preference) {
		    	Intent webIntent = new Intent("android.intent.action.VIEW");
				webIntent.setData(Uri.parse(appCuponLink));
				startActivity(webIntent);
		        return true;
		    }
		});

		
		CheckBoxPreference compartirWhatsapp = (CheckBoxPreference) findPreference(OPT_COMPARTIR_WHATSAPP);
		compartirWhatsapp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {				
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
			    // A checkbox delivers a Boolean. The explicit write followed by returning true
			    // stores the same key twice with the same value.
			    if (newValue instanceof Boolean) {
			        Boolean nuevoValor = (Boolean) newValue;
					setCompartirWhatsapp(Prefs.this, nuevoValor);
			    }
				return true;
			}
		});
		
		Preference policy = findPreference("policy");
		policy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {			
		    public boolean onPreferenceClick(Preference preference) {
		    	Intent webIntent = new Intent("android.intent.action.VIEW");
				// The target address comes from a string resource, so it can be changed without
				// touching this code.
				webIntent.setData(Uri.parse(getResources().getString(R.string.policyLink)));
				startActivity(webIntent);
		        return true;
		    }
		});
		
		final ContextThemeWrapper cw = new ContextThemeWrapper( Prefs.this, R.style.AlertDialogCustom);
		AlertDialog.Builder adb = new AlertDialog.Builder(cw);
		adb.setTitle("Identificador de publicidade");
		
		final TextView message = new TextView(this);
		message.setTextSize(18);
		message.setTextColor(Color.WHITE);
		message.setGravity(Gravity.LEFT);
		message.setPadding(10, 10, 10, 5);
		message.setMovementMethod(LinkMovementMethod.getInstance());
		StringBuilder helpTxt = new StringBuilder();
		helpTxt.append("<p align=\"justify\">");
		helpTxt.append("Android genera un identificador de publicidad asociado a tu cuenta. Este ID de publicidad es usado por las distintas redes para mostrar publicidad según sus intereses en las aplicaciones descargadas desde Google Play. Este ID permite mostrar anuncios más relevantes y de mayor interés. En caso de deshabilitarlo seguirá visualizando la misma cantidad de anuncios pero no tan relevantes. Si desea evitar que las aplicaciones utilicen tu ID de publicidad, siga estos pasos:");
		helpTxt.append("<p/>");
		helpTxt.append("<ul><li>En Ajustes seleccione su cuenta de Google </li>");		 
		helpTxt.append("<li>Seleccione Anuncios </li>");
		helpTxt.append("<li>Marque Inhabilitar anuncios según intereses para indicar a las aplicaciones que no utilicen el ID de publicidad para mostrar anuncios basados en intereses</li></ul>");
		helpTxt.append("</p>");

		message.setText(Html.fromHtml(helpTxt.toString()));
		adb.setView(message);
		adb.setNegativeButton("Ir a Ajustes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(Settings.ACTION_SETTINGS);
				startActivityForResult(i, 0);
				dialog.cancel();
			}
		});
		
		CheckBoxPreference optNPA = (CheckBoxPreference) findPreference(OPT_NPA);
		optNPA.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {				
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
			    if (newValue instanceof Boolean) {
			        Boolean nuevoValor = (Boolean) newValue;
			        // Turning the option off is stored at once. Turning it on is deferred: the change
			        // is refused, the box is unchecked and the dialog decides, and its "Activar"
			        // button is the only path that stores true.
			        if (!nuevoValor){
						Prefs.setNPA(Prefs.this, false);
			        }else{
						((CheckBoxPreference)findPreference(OPT_NPA)).setChecked(false);
						showNPADialog();
			        }
			    }
				// False only for Boolean.TRUE. Unchecking is accepted and persisted, checking is
				// refused so that showNPADialog decides, and any non-Boolean value is accepted.
				return !Boolean.TRUE.equals(newValue);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_compartir:
        	try {
        		// Any exception thrown anywhere in this block, from either branch, is caught and
        		// the share is retried through compartirAppPorOtro.
        		if(Prefs.getCompartirWhatsapp(this)){
        			CuponUtil.compartirAppPorWhatsapp(this);            		
        		}else{
        			CuponUtil.compartirAppPorOtro(this);            			
        		}
			} catch (Exception e) {	
				CuponUtil.compartirAppPorOtro(this);
			}
        	return true;
        case R.id.menu_bottom:        	    
        	getPreferenceScreen();
        	// Selects the position equal to the number of top-level preferences, which moves the
        	// list to its end.
        	getListView().setSelection(getPreferenceScreen().getPreferenceCount());
        	return true;
        case android.R.id.home:
			// Volver a la actividad principal
			Intent upIntent = new Intent(this, CuponActivity.class);
			// CLEAR_TOP removes the activities above an existing CuponActivity in the task instead
			// of stacking another copy on top.
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(upIntent);
			
			return true;
        default:
            return super.onOptionsItemSelected(item);
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}
	// Nos devuelve si esta opcion esta habilitada
	public static boolean getNotif(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns OPT_NOTIF_DEF, which is true, while the key has never been written.
		return preferences.getBoolean(OPT_NOTIF, OPT_NOTIF_DEF);
	}
	
	public static boolean getLototurf(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(OPT_LOTOTURF, OPT_LOTOTURF_DEF);
	}
	
	/**
	 * Writes with commit(), which blocks until the write finishes, and ignores its boolean result.
	 * Every setter in this class follows the same pattern.
	 */
	public static void setLototurf(Context ctx, boolean newValue) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		Editor editor = preferences.edit();
		editor.putBoolean(OPT_LOTOTURF, newValue);
		editor.commit();
	}
	
	public static boolean getQuini(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(OPT_QUINI, OPT_QUINI_DEF);
	}
	
	public static void setQuini(Context ctx, boolean newValue) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		Editor editor = preferences.edit();
		editor.putBoolean(OPT_QUINI, newValue);
		editor.commit();
	}
	
	/**
	 * Returns the stored string, or OPT_MOSTRAR_NOVEDADES_DEF when nothing was ever written.
	 */
	public static String getMostrarNovedades(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(OPT_MOSTRAR_NOVEDADES, OPT_MOSTRAR_NOVEDADES_DEF);
	}
	
	public static void setMostrarNovedades(Context context, String newValue) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putString(OPT_MOSTRAR_NOVEDADES, newValue);
		editor.commit();		 
	}
	
	public static long getLastNotification(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Zero when no notification time has been stored yet.
		return preferences.getLong(OPT_LAST_NOTIFICATION, OPT_LAST_NOTIFICATION_DEF);
	}
	
	public static void setLastNotificacion(Context context, long lastNotification) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putLong(OPT_LAST_NOTIFICATION, lastNotification);
		editor.commit();
	}
	
	public static String getLastSuperOnce(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Empty string until setLastSuperOnce stores a combination, which it converts through
		// CuponUtil.arrayToString.
		return preferences.getString(OPT_LAST_SUPERONCE, "");
	}
	
	public static void setLastSuperOnce(Context context, String[] combinacion) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putString(OPT_LAST_SUPERONCE, CuponUtil.arrayToString(combinacion));
		editor.commit();
	}
	
	public static String getLast739(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Empty string until setLast739 has stored a combination.
		return preferences.getString(OPT_LAST_739, "");
	}
	
	public static void setLast739(Context context, String[] combinacion) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putString(OPT_LAST_739, CuponUtil.arrayToString(combinacion));
		editor.commit();
	}
	
	
	public static String getLastEurojackpotNums(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Empty string until setLastEurojackpotNums has stored a combination.
		return preferences.getString(OPT_LAST_EUROJACKPOT_NUMS, "");
	}
	
	public static void setLastEurojackpotNums(Context context, String[] combinacion) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putString(OPT_LAST_EUROJACKPOT_NUMS, CuponUtil.arrayToString(combinacion));
		editor.commit();
	}
	
	
	public static String getLastEurojackpotSoles(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Empty string until setLastEurojackpotSoles has stored a combination.
		return preferences.getString(OPT_LAST_EUROJACKPOT_SOLES, "");
	}
	
	public static void setLastEurojackpotSoles(Context context, String[] combinacion) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putString(OPT_LAST_EUROJACKPOT_SOLES, CuponUtil.arrayToString(combinacion));
		editor.commit();
	}

	
	//Intersticial
	
	public static long getLastInterstitialAd(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The default is computed on every call as now minus two days (172,800,000 ms). Until a
		// time is stored, each read behaves as if the last interstitial was shown two days
		// earlier.
		return preferences.getLong("lastTime", System.currentTimeMillis() - (2*24*60*60*1000));
	}
	
	public static void setLastInterstitialAd(Context context, long lastTime) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putLong("lastTime", lastTime);
		editor.commit();
	}
	
	public static long getLastRefreshAdsConfig(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback is a fixed offset before the current time. It is recomputed on every read
		// until setLastRefreshAdsConfig stores a value.
		return preferences.getLong(OPT_LAST_REFRESHADSCONFIG, System.currentTimeMillis() - 38000000L);
	}
	
	/**
	 * Takes no time argument and always stores the current moment.
	 */
	public static void setLastRefreshAdsConfig(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putLong(OPT_LAST_REFRESHADSCONFIG, System.currentTimeMillis());
		editor.commit();
	}
		
	public static int getAdInterval(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns OPT_AD_INTERVAL_DEF (300) until setAdInterval has written a value.
		return preferences.getInt(OPT_AD_INTERVAL, OPT_AD_INTERVAL_DEF);
	}

	public static void setAdInterval(Context context, int value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putInt(OPT_AD_INTERVAL, value);
		editor.commit();		
	}
	
	public static int getAdNetworkMediation(Context context) {
		// Returns the constant 2 without reading storage, so the value written by
		// setAdNetworkMediation is never read back here.
		return 2;

	}
	public static void setAdNetworkMediation(Context context, int value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putInt(OPT_ADNETWORK_MEDIATION, value);
		editor.commit();		
	}
	
	public static int getNativeAdPosition(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt(OPT_NATIVEAD_POSITION, OPT_NATIVEAD_POSITION_DEF);
	}

	public static void setNativeAdPosition(Context context, int value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putInt(OPT_NATIVEAD_POSITION, value);
		editor.commit();		
	}
	
	public static void setAppLink(Context context, String value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putString(OPT_APP_LINK, value);
		editor.commit();		
	}
	
	public static String getAppLink(Context context) {
		// Returns a fixed address; the value stored by setAppLink is not read back here.
		return "https://play.google.com/store/apps/details?id=welnelio.lae";
	}
	
	public static String getAppCuponLink(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to OPT_APP_CUPON_LINK_DEF until setAppCuponLink has written a value.
		return preferences.getString(OPT_APP_CUPON_LINK, OPT_APP_CUPON_LINK_DEF);
	}
	
	public static void setAppCuponLink(Context context, String value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putString(OPT_APP_CUPON_LINK, value);
		editor.commit();		
	}
	
	public static int getDayToRefreshAdsConfig(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int day = preferences.getInt(OPT_DAYTOREFRESH_ADSCONFIG, 0);
		// Zero means no day has been chosen yet. The first call picks one through getRandomDay,
		// which stores it, so later calls return that same day.
		if (day==0){
			// generar otro dia de la semana
			day = getRandomDay(context);
		}
		return day;
	}

	private static int getRandomDay(Context context) {
		Random r = new Random();
		// Calendar.SATURDAY - Calendar.SUNDAY is 7 - 1 = 6. nextInt(6) gives 0 to 5, and adding
		// SUNDAY gives 1 to 6, which is Sunday through Friday.
		int randomDay = r.nextInt(Calendar.SATURDAY - Calendar.SUNDAY) + Calendar.SUNDAY;
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putInt(OPT_DAYTOREFRESH_ADSCONFIG, randomDay);
		editor.commit();
		
		return randomDay;
	}
	
	public static int getNativeAdsManagerSize(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt(OPT_NATIVESADSMANAGER_SIZE, OPT_NATIVESADSMANAGER_SIZE_DEF);
	}

	public static void setNativeAdsManagerSize(Context context, int value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putInt(OPT_NATIVESADSMANAGER_SIZE, value);
		editor.commit();		
	}
	
	public static boolean getAceptarCookies(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// False until the user's choice has been stored with setAceptarCookies.
		boolean pref = preferences.getBoolean(OPT_ACEPTAR_COOKIES, OPT_ACEPTAR_COOKIES_DEF);
		return pref;
	}

	public static void setAceptarCookies(Context ctx, boolean aceptarCookies) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		Editor editor = preferences.edit();
		editor.putBoolean(OPT_ACEPTAR_COOKIES, aceptarCookies);
		editor.commit();
	}
	
	public static boolean getCompartirWhatsapp(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to OPT_COMPARTIR_WHATSAPP_DEF (true), which is the key onOptionsItemSelected
		// reads to pick the share path.
		boolean pref = preferences.getBoolean(OPT_COMPARTIR_WHATSAPP, OPT_COMPARTIR_WHATSAPP_DEF);
		return pref;
	}

	public static void setCompartirWhatsapp(Context ctx, boolean compartir) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		Editor editor = preferences.edit();
		editor.putBoolean(OPT_COMPARTIR_WHATSAPP, compartir);
		editor.commit();
	}
	
	/**
	 * Also called from the dialog buttons. Callers update the checkbox separately, so the stored
	 * value and the visible state must be changed together.
	 */
	public static void setNPA(Context ctx, boolean NPA) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		Editor editor = preferences.edit();
		editor.putBoolean(OPT_NPA, NPA);
		editor.commit();
	}
	
	public static boolean getNPA(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean pref = preferences.getBoolean(OPT_NPA, OPT_NPA_DEF);
		return pref;
	}

	public static boolean getGDPR(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// False until setGDPR has stored a value.
		boolean pref = preferences.getBoolean(OPT_GDPR, false);
		return pref;
	}
	
	public static void setGDPR(Context ctx, boolean gdpr) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		Editor editor = preferences.edit();
		editor.putBoolean(OPT_GDPR, gdpr);
		editor.commit();
	}
	
    /**
     * Opened by the NPA change listener after it refuses the check. Closing the dialog with back
     * runs no button, so the box stays unchecked and the stored value is left as it was.
     */
    public void showNPADialog() {
		
		final ContextThemeWrapper cw = new ContextThemeWrapper( Prefs.this, R.style.AlertDialogCustom);
		AlertDialog.Builder adb = new AlertDialog.Builder(cw);
		adb.setTitle("Mostrar Anuncios no personalizados.");
		
		final TextView message = new TextView(this);
		message.setTextSize(18);
		message.setTextColor(Color.WHITE);
		message.setGravity(Gravity.LEFT);
		message.setPadding(10, 10, 10, 5);
		message.setMovementMethod(LinkMovementMethod.getInstance());
		StringBuilder helpTxt = new StringBuilder();
		helpTxt.append("<p align=\"justify\">");
		helpTxt.append("Su cuenta de Android tiene un id de publicidad asociado usado por las distintas redes para mostrar publicidad según sus interesesen las aplicaciones descargadas desde Google Play. Este ID permite mostrar anuncios más relevantes y de mayor interés. En caso de habilitar está opción seguirá visualizando la misma cantidad de anuncios de todas las temáticas y categorias pero no tan relevantes. Si desea evitar que en su dispositivo las aplicaciones utilicen su ID de publicidad para mostrar anuncios basados en intereses en Ajustes seleccione:  Cuenta de Google >  Seleccione Anuncios >  Marque Inhabilitar anuncios según intereses.");
		helpTxt.append("</p>");

		message.setText(Html.fromHtml(helpTxt.toString()));
		adb.setView(message);
		// Cancelling stores false and unchecks the box, and the log line reads the value back to
		// confirm it.
		adb.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Prefs.setNPA(Prefs.this, false);
				((CheckBoxPreference)findPreference(OPT_NPA)).setChecked(false);
				
				Log.i(TAG, "cancel #NPA: " + PreferenceManager.getDefaultSharedPreferences(Prefs.this).getBoolean(OPT_NPA, false));
			}
		});
		// Stores false before opening system settings, so the option stays off unless the user
		// later chooses Activar.
		adb.setPositiveButton("Ir a Ajustes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Prefs.setNPA(Prefs.this, false);
				((CheckBoxPreference)findPreference(OPT_NPA)).setChecked(false);
				Log.i(TAG, "settings #NPA: " + PreferenceManager.getDefaultSharedPreferences(Prefs.this).getBoolean(OPT_NPA, false));
				Intent i = new Intent(Settings.ACTION_SETTINGS);
				startActivityForResult(i, 0);
			}
		});
		// The only path that stores true for NPA. It sets the stored value and the checkbox in the
		// same click.
		adb.setNeutralButton("Activar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Prefs.setNPA(Prefs.this, true);
				((CheckBoxPreference)findPreference(OPT_NPA)).setChecked(true);
				Log.i(TAG, "activar #NPA: " + PreferenceManager.getDefaultSharedPreferences(Prefs.this).getBoolean(OPT_NPA, false));
			}
		});
		adb.show();
	}
	
	public static void setURLSToParser(Context context, Set<String> urls) {
		// The array follows the set's iteration order, which is alphabetical for a TreeSet such as
		// SET_URLS.
		JSONArray jArray = new JSONArray(urls);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString(OPT_SET_URLS, jArray.toString());
		editor.commit();
	}
	
	public static Set<String> getURLSToParser(Context context) {
		// LinkedHashSet keeps insertion order and drops duplicates. The base url always comes
		// first, and a stored copy of it is not added a second time.
		Set<String> urlsToParser = new LinkedHashSet<String>();
		String jsonUrlsToParser;
		try {
			urlsToParser.add(url);
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// When nothing is stored, the default "[]" yields a set that holds only the base url.
			jsonUrlsToParser = prefs.getString(OPT_SET_URLS, "[]");
			Log.i("Prefs", "Prefs.getURLSToParser(ctx): " + jsonUrlsToParser);
			JSONArray jArray = new JSONArray(jsonUrlsToParser.toString());
			for(int i = 0 ; i < jArray.length(); i++) {
				urlsToParser.add((String) jArray.get(i));
			}

		} catch (JSONException e) {
			Log.e("Prefs", "Prefs.getURLSToParser(ctx)", e);
		}
		return urlsToParser;
	}
	
	
	public void openVersionAvalaibleDialog(String newVersion) {
        PackageInfo pinfo;
		try {
			// Reads this app's own installed version. If the lookup throws NameNotFoundException,
			// it is logged and no dialog is shown.
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		
		ContextThemeWrapper cw = new ContextThemeWrapper( this, R.style.AlertDialogCustom);
		AlertDialog.Builder b = new AlertDialog.Builder(cw);
		b.setTitle(getResources().getString(R.string.menu_actualizar));

		// A null newVersion falls through to the "up to date" message. Versions are compared part
		// by part: "1.3.9" against "1.3.10" is below 0, so the update is offered.
		if (newVersion !=null && CuponUtil.compareVersion(pinfo.versionName, newVersion) < 0) {
			b.setMessage(Html.fromHtml("<Big>" + getResources().getString(R.string.actualizarVersionDisponible) + "</Big>"));			
			
			// The update branch offers only this button, which opens getAppLink through a VIEW
			// intent.
			b.setNegativeButton("Actualizar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Open Play Store
					Intent webIntent = new Intent("android.intent.action.VIEW");
					webIntent.setData(Uri.parse(getAppLink(Prefs.this)));
					startActivity(webIntent);
				}
			});
			

		} else {
			b.setMessage(Html.fromHtml("<Big>" + getResources().getString(R.string.actualizarOK) + "</Big>"));
			// In the up-to-date branch, Aceptar only closes the dialog.
			b.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		b.show();
		
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("PREFS", "Exception", e);
		}
        
    }	
	
	/**
	 * Only raises the flag. The main screen is relaunched when the user next presses back.
	 */
	public void actualizarListado(){
		lototurfValueChanged = true;
	}
	
	@Override
	public void onBackPressed() {
		// When a change was flagged, back clears the flag and starts CuponActivity instead of the
		// default behaviour. This screen itself is not finished here.
		if(lototurfValueChanged){
			// Relanzar actividad principal
			lototurfValueChanged = false;
			Intent intent = new Intent(this, CuponActivity.class);        
            startActivity(intent);
		}else{		
			super.onBackPressed();
		}
	}
	
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks only that an active network exists; its connection state and reachability are not
		// tested.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else
			return true;
	}
	
	public void openSendStatusDialog(String mensaje) {	  		
  		final ContextThemeWrapper cw = new ContextThemeWrapper( this, R.style.AlertDialogCustom);
		final AlertDialog.Builder builder = new AlertDialog.Builder(cw);
		builder.setTitle(getResources().getString(R.string.tituloInfoPremios));		
		StringBuilder msg = new StringBuilder();
		// mensaje goes into the HTML unescaped, so any markup it contains is rendered by
		// Html.fromHtml.
		msg.append("<Big><b>").append(mensaje).append("</b><p/></Big>");
		builder.setMessage(Html.fromHtml(msg.toString()));				
		builder.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}});

		builder.show();
    }

	@Override
	protected void onDestroy() {
		// Releases the interstitial from the ads library only when one exists, before the activity
		// is torn down.
		if (interstitialFcbkAd!=null)	interstitialFcbkAd.destroy();
		super.onDestroy();
	}
}
