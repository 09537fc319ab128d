/*
 * Runs a check screen where the user enters five main numbers (1 to 50) and two stars (1 to 15),
 * picks a draw from a spinner and sends the combination to CheckEuromillonesTask once it passes
 * validation. onCreate builds the progress dialog, loads the banner ad, fills the draw spinner and
 * then pre-fills the fields from values saved in Prefs by an earlier check. The fields can also be
 * filled by speech recognition, whose result comes back through onActivityResult along with the
 * text-to-speech engine check. openSendStatusDialog picks the dialog title from the wording of the
 * result message and can start an interstitial ad. The interstitial can come from either of two ad
 * networks, and each network falls back to the other when it fails.
 */
package welnelio.lae;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import welnelio.lae.util.CuponUtil;
import welnelio.lae.util.InputFilterMinMax;

/**
 * Implements TextToSpeech.OnInitListener because onActivityResult builds the engine with this as
 * its listener, so onInit gets its status. Implements View.OnClickListener because onCreate
 * registers this for the send and clear buttons.
 */
public class CheckEuromillones extends AppCompatActivity implements TextToSpeech.OnInitListener, View.OnClickListener {
    
    private static final String TAG = "CheckCupon";
	/**
	 * Shown when onClick throws and when the draw list comes back empty.
	 */
	private static final String SEND_ERROR_CONNECT = "No ha sido posible establecer la conexión. Intentelo de nuevo más tarde";
	/**
	 * Each screen has its own dialog, created in onCreate and dismissed in onDestroy.
	 */
	private ProgressDialog dialog;
	private static ProgressDialog dialogGetSorteos;
	/**
	 * Once a field holds this many characters, its watcher moves focus on. Every valid number (at
	 * most 50) and star (at most 15) fits in two digits.
	 */
	private static final int MAX_LENGTH = 2;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
	
	/**
	 * Labels shown in the spinner. setSorteosSpinner sets this together with SorteosMap, which
	 * maps each label to the draw value sent to the task. Both stay null when the draw list is
	 * empty.
	 */
	private String[] SorteosKey;
	private HashMap<String, String> SorteosMap;

	
	//*********************************************************************************
	// #Texto a voz
	//*********************************************************************************
	private TextToSpeech myTTS;
	/**
	 * Lets onActivityResult tell speech results apart from the text-to-speech data check, which
	 * loadTTS starts with request code 0.
	 */
	private static final int REQ_CODE_SPEECH_INPUT = 100;
	private ImageButton mSpeakBtn;
	
	
	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkeuromillones);

        // initDialog must run before any click can hand the dialog to the task. loadSorteos must
        // set SorteosMap before onClick reads the spinner.
        initDialog();
        loadBanner();
        loadSorteos();
		
		findViewById(R.id.send_button).setOnClickListener(this);
		findViewById(R.id.clear_button).setOnClickListener(this);
		
		final EditText num1 = findViewById(R.id.num1);
		final EditText num2 = findViewById(R.id.num2);
		final EditText num3 = findViewById(R.id.num3);
		final EditText num4 = findViewById(R.id.num4);
		final EditText num5 = findViewById(R.id.num5);
		final EditText es1 = findViewById(R.id.es1);
		final EditText es2 = findViewById(R.id.es2);
		final Button sendButton = findViewById(R.id.send_button);
		
		// The filters use bounds 1 and 50 for the five main numbers and 1 and 15 for the two
		// stars. Each watcher moves focus along a fixed chain as soon as its field reaches two
		// characters: num1, num2, num3, num4, num5, es1, es2, then the send button. A one-digit
		// entry such as 7 does not advance focus.
		num1.setFilters(new InputFilter[]{ new InputFilterMinMax(1, 50)});
		num1.addTextChangedListener(new TextWatcher(){
	        public void afterTextChanged(Editable s) {}
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            if(s.length() == MAX_LENGTH)
	            	num2.requestFocus(View.FOCUS_DOWN);
	        }
	    }); 

		num2.setFilters(new InputFilter[]{ new InputFilterMinMax(1, 50)});
		num2.addTextChangedListener(new TextWatcher(){
	        public void afterTextChanged(Editable s) {}
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            if(s.length() == MAX_LENGTH)
	            	num3.requestFocus(View.FOCUS_DOWN);
	        }
	    }); 

		num3.setFilters(new InputFilter[]{ new InputFilterMinMax(1, 50)});
		num3.addTextChangedListener(new TextWatcher(){
	        public void afterTextChanged(Editable s) {}
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            if(s.length() == MAX_LENGTH)
	            	num4.requestFocus(View.FOCUS_DOWN);
	        }
	    }); 
		
		num4.setFilters(new InputFilter[]{ new InputFilterMinMax(1, 50)});
		num4.addTextChangedListener(new TextWatcher(){
	        public void afterTextChanged(Editable s) {}
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            if(s.length() == MAX_LENGTH)
	            	num5.requestFocus(View.FOCUS_DOWN);
	        }
	    }); 

		num5.setFilters(new InputFilter[]{ new InputFilterMinMax(1, 50)});
		num5.addTextChangedListener(new TextWatcher(){
	        public void afterTextChanged(Editable s) {}
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            if(s.length() == MAX_LENGTH)
	            	es1.requestFocus(View.FOCUS_DOWN);
	        }
	    }); 
		
		es1.setFilters(new InputFilter[]{ new InputFilterMinMax(1, 15)});
		es1.addTextChangedListener(new TextWatcher(){
	        public void afterTextChanged(Editable s) {}
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            if(s.length() == MAX_LENGTH)
	            	es2.requestFocus(View.FOCUS_DOWN);
	        }
	    }); 
		
		es2.setFilters(new InputFilter[]{ new InputFilterMinMax(1, 15)});
		es2.addTextChangedListener(new TextWatcher(){
	        public void afterTextChanged(Editable s) {}
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            if(s.length() == MAX_LENGTH)
	            	sendButton.requestFocus(View.FOCUS_DOWN);
	        }
	    }); 
		
		//******************************
		// Load recent results
		//******************************
	    String N = Prefs.getLastEurojackpotNums(this);
	    String[] listaN = CuponUtil.stringToArray(N);
	    Arrays.sort(listaN);
	    // j only advances on a non-empty value, so an empty entry writes into the current field
	    // and the next real value then overwrites it. For example, ["", "07", "12"] leaves num1 =
	    // "07" and num2 = "12". Values after the fifth fall into default and are dropped.
	    int j = 1;
	    for(String valor : listaN) {
	    	switch(j){
			case 1:
				num1.setText(valor);
				break;				
			case 2:
				num2.setText(valor);
				break;				
			case 3:
				num3.setText(valor);
				break;				
			case 4:
				num4.setText(valor);
				break;				
			case 5:
				num5.setText(valor);
				break;
				default:
					break;
			}
	    	if(valor != null && !valor.isEmpty()) j++;
	    }
	    
		// Same refill for the stars. The switch has no case beyond 2, so any third value is
		// ignored.
		String SOLES = Prefs.getLastEurojackpotSoles(this);
	    String[] listaS = CuponUtil.stringToArray(SOLES);
	    Arrays.sort(listaS);
	    int p = 1;
	    for(String valor : listaS) {
	    	switch(p){
			case 1:
				es1.setText(valor);
				break;				
			case 2:
				es2.setText(valor);
				break;									
	    	}
	    	if(valor != null && !valor.isEmpty()) p++;
	    }
	    
	    // Set up last: the speak button first, then the check for text-to-speech data.
	    loadSpeechToText();
		loadTTS();
	 }
    
	/**
	 * Not cancelable, so the user cannot dismiss it while a check runs. onClick passes it to
	 * CheckEuromillonesTask, and onDestroy dismisses it.
	 */
	private void initDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("Comprobando...");
		dialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		// Any exception in handling the click, including a null SorteosMap or a failure while
		// starting the task, is logged and shows SEND_ERROR_CONNECT.
		try {			
			final EditText num1 = findViewById(R.id.num1);
			final EditText num2 = findViewById(R.id.num2);
			final EditText num3 = findViewById(R.id.num3);
			final EditText num4 = findViewById(R.id.num4);
			final EditText num5 = findViewById(R.id.num5);
			final EditText es1 = findViewById(R.id.es1);
			final EditText es2 = findViewById(R.id.es2);
			final Spinner selectSorteo = findViewById(R.id.selectSorteo);
			
			switch(v.getId()) {
			case R.id.clear_button:
				try {
					limpiarNumeros();
				
					// Making the field focusable in touch mode before requesting focus lets the
					// soft keyboard open on it, ready for a new combination.
					num1.setFocusableInTouchMode(true);
					num1.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(num1, InputMethodManager.SHOW_IMPLICIT);
				} catch(Exception e) {
					Log.e(TAG, "Exception", e);
				}
			    break;
			case R.id.send_button:
				// Each field goes through transformarNumero2D first, so the duplicate check, the
				// fill count, the task and the saved values all see the same strings.
				String Num1 = CuponUtil.transformarNumero2D(num1.getText().toString());
				String Num2 = CuponUtil.transformarNumero2D(num2.getText().toString());
				String Num3 = CuponUtil.transformarNumero2D(num3.getText().toString());
				String Num4 = CuponUtil.transformarNumero2D(num4.getText().toString());
				String Num5 = CuponUtil.transformarNumero2D(num5.getText().toString());
				String Es1 = CuponUtil.transformarNumero2D(es1.getText().toString());
				String Es2 = CuponUtil.transformarNumero2D(es2.getText().toString());
				
				String[] numerosCorrectos = { Num1, Num2, Num3, Num4, Num5 };
				String[] solesCorrectos = { Es1, Es2 };
				
				Log.i(TAG, "#check "+numerosCorrectos + " " + solesCorrectos);
				
				// The checks run in order: repeated numbers, repeated stars, then the fill count.
				// A combination that is both repeated and incomplete therefore gets the
				// repeated-values message.
				if(CuponUtil.isDuplicate(numerosCorrectos) ) {
				    openNumsRepetidosDialog();
				} else if(CuponUtil.isDuplicate(solesCorrectos) ) {
					openNumsRepetidosDialog();
				} else if(CuponUtil.contarRellenos(numerosCorrectos) < 5 || CuponUtil.contarRellenos(solesCorrectos) < 2) {
					openCamposObligatoriosDialog();
				} else {
	
					// Maps the shown label to its draw value. The same value goes to the task
					// constructor and, as the first execute parameter, ahead of the five numbers
					// and two stars.
					String sorteo = SorteosMap.get(selectSorteo.getSelectedItem().toString());
					
					// Only tests that some network is active. Reaching the server is left to the
					// task.
					if(isNetworkConnected()) {
						new CheckEuromillonesTask(this, dialog, sorteo).execute(sorteo, Num1, Num2, Num3, Num4, Num5, Es1, Es2);
					} else {
						openSendStatusDialog(getString(R.string.errorConexion), null);
					}

					// Saved after validation passes, whether or not a network was found, so the
					// next onCreate refills these values.
					String [] numsAux = {Num1, Num2, Num3, Num4, Num5};
					Prefs.setLastEurojackpotNums(this, numsAux);
					String [] solesAux = {Es1, Es2};
					Prefs.setLastEurojackpotSoles(this, solesAux);
				}
				
				break;
			}
		} catch(Exception e) {
			Log.e(TAG, "Exception", e);
			openSendStatusDialog(SEND_ERROR_CONNECT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_checkeuro, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // CLEAR_TOP brings an existing CuponActivity forward and removes the activities stacked
        // above it, including this one.
        case android.R.id.home:
        	Intent intent = new Intent(this, CuponActivity.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  // Adds the FLAG_ACTIVITY_CLEAR_TOP flag
        	startActivity(intent);
        	break;
        case R.id.menu_vota:
        	Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        	// Opens the store link held in Prefs. The prize dialog's VOTE button uses a string
        	// resource instead.
        	goToMarket.setData(Uri.parse(Prefs.getAppLink(this)));
        	startActivity(goToMarket);
        	break;
        case R.id.menu_info:
        	startActivity(new Intent(this, Info.class));
        	break;
        case R.id.menu_inicio:
        	startActivity(new Intent(this, CuponActivity.class));
        	break;
        case R.id.menu_nacional:
        	startActivity(new Intent(this, CheckCupon.class));
        	break;
        case R.id.menu_limpiar:
        	limpiarNumeros();
        	break;
        case R.id.menu_exit:
        	// Sends the whole task to the background without finishing this activity, so the
        	// entered numbers stay in place.
        	moveTaskToBack(true);
        	break;
        }
        // Returns true for every item, so unlisted ids are also reported as handled.
        return true;
    }
	
	public void openSendStatusDialog(String Msg) {
		// Passes a null nif. The two-argument version does not read that parameter.
		openSendStatusDialog(Msg, null);
	}
	
	public void openSendStatusDialog(String Msg, String nif) {
		// May start an interstitial load first, if CuponUtil.checkShowInterstitialAd allows it.
		// The ad shows asynchronously, independently of this dialog.
		createInterstialAd();
		
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.tituloInfoPremios));
        boolean premiado = false;
    	// The title is chosen from the message text. Any "€", as in "Premio: 12,50 €", marks a
    	// prize and adds the VOTE and COMPARTIR buttons and the sound. "no tiene premio" or "no
    	// premiada" gives the no-prize title, and anything else gets tituloOtro. Msg is inserted
    	// into the HTML unescaped, so any markup inside it is rendered.
    	if(Msg.contains("€")) {
    		premiado = true;
    		alert.setTitle(getResources().getString(R.string.tituloPremiado));
        	alert.setMessage(Html.fromHtml("<Big><b>" + Msg + "</b><p/>" + getResources().getString(R.string.tituloInformativo) + "</Big>"));
    	} else if(Msg.contains("no tiene premio") || Msg.contains("no premiada")) {
    		alert.setTitle(getResources().getString(R.string.tituloNoPremiado));
    		alert.setMessage(Html.fromHtml("<Big><b>" + Msg + "</b><p/>" + getResources().getString(R.string.tituloInformativo) + "</Big>"));
    	} else {
    		alert.setTitle(getResources().getString(R.string.tituloOtro));
    		alert.setMessage(Html.fromHtml("<Big><b>" + Msg + "</b><p/>" + getResources().getString(R.string.tituloInformativo) + "</Big>"));
    	}
    	if(premiado) {
	    	// Copied into a final local so the anonymous share listener can capture it.
	    	final String textToCompartir = Msg;
	    	alert.setPositiveButton(Html.fromHtml("<Big><b>VOTE</b></Big>"),
	    	        new DialogInterface.OnClickListener(){
	    	            public void onClick(DialogInterface dialog, int id) {
	    	            	Intent goToMarket = new Intent(Intent.ACTION_VIEW);
	    	            	goToMarket.setData(Uri.parse(getResources().getString(R.string.appMarketLink)));
	    	            	startActivity(goToMarket);
	    	            }
	    	        }		        
	    	);
	    	alert.setNegativeButton(Html.fromHtml("<Big><b>COMPARTIR</b></Big>"),
	    	        new DialogInterface.OnClickListener(){
	    	            public void onClick(DialogInterface dialog, int id) {
	    	            	compartirPorWhatsapp(textToCompartir);
	    	            }
	    	        }
	    	);
    	}
    	// Added in every case. It only cancels the dialog.
    	alert.setNeutralButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"),
    	        new DialogInterface.OnClickListener(){
    	            public void onClick(DialogInterface dialog, int id) {
    	            	dialog.cancel();
    	            }
    	        }
    	);
    	// The default notification sound plays only for a prize. A failure to get or play the
    	// ringtone is logged, and the dialog still shows.
    	if(premiado) {
	    	try {
	            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
	            r.play();
	        } catch (Exception e) {
	        	Log.e(TAG, "Exception", e);
	        }
    	}
    	alert.show();
	}
	
	private void setSpinnerContentAndListener(){
		Spinner selectSorteo = findViewById(R.id.selectSorteo);
		// The adapter is sorted with comp before the spinner gets it. comp reads SorteosMap, so
		// setSorteosSpinner has to assign the map before calling this.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SorteosKey);
	     adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     adapter.sort(comp);
	     selectSorteo.setAdapter(adapter);
	     selectSorteo.setOnItemSelectedListener(spinnerListener);
	}
	
	private void loadSorteos() {
    	Integer[] dias = {3, 6};
		// CuponUtil builds the label-to-value map from these two values. An empty map leads to the
		// error dialog in setSorteosSpinner.
		HashMap<String, String> sorteos = CuponUtil.getSorteosEuromillones(dias);
		setSorteosSpinner(sorteos);
    	
    	Spinner spinner = findViewById(R.id.selectSorteo);
    	
    	// When CuponUtil.isPrimerTrimestre holds, the initial selection is whatever index
    	// CuponUtil.getIndex gives for this spinner. Otherwise it stays on the first sorted entry.
    	if(CuponUtil.isPrimerTrimestre()) {
			int index = CuponUtil.getIndex(spinner);
			spinner.setSelection(index);
		}
	}
	
	private void setSorteosSpinner(HashMap<String, String> sorteos){
		// On an empty map the error dialog opens, and SorteosMap, SorteosKey and the spinner
		// adapter stay unset.
		if(sorteos.size() == 0) {
			openSendStatusDialog(SEND_ERROR_CONNECT);
		} else {
			SorteosMap = sorteos;
			SorteosKey = new String[sorteos.size()];
			// toArray fills the presized array with the map's labels in the map's own iteration
			// order. The order shown to the user comes later, from comp.
			SorteosKey = sorteos.keySet().toArray(SorteosKey);
			setSpinnerContentAndListener();
		}
	}
	
	//*********************************************************************************
	// #COMPARADOR
	//*********************************************************************************
	private Comparator<String> comp = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			// Compares the draw values from the fourth character on, not the labels, and in
			// reverse. For suffixes "2" and "1", "2" comes first. A value shorter than three
			// characters throws StringIndexOutOfBoundsException, and a label missing from the map
			// throws NullPointerException.
			String elhs = SorteosMap.get(lhs).substring(3);
			String erhs = SorteosMap.get(rhs).substring(3);
			
			return erhs.compareTo(elhs);
		}
		
	};
	
	
	//*********************************************************************************
	// #UTILS
	//*********************************************************************************
	protected void openNumsRepetidosDialog() {
    	// Messages are HTML because openERRORDialog renders them with Html.fromHtml.
    	String msg = "<Big>Sus combinación contiene valores repetidos. Revise sus números e inténtelo de nuevo.</Big>";
    	openERRORDialog(msg);
	}
	
	protected void openCamposObligatoriosDialog() {
    	String msg = "<Big>Debe rellenar los 5 numéros y las 2 estrellas. Revise su combinación e inténtelo de nuevo.</Big>";
    	openERRORDialog(msg);
	}
	
	protected void openERRORDialog(String msg) {
		// The wrapper applies the AlertDialogCustom style to this dialog only, not to the whole
		// activity.
		ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.AlertDialogCustom );
        AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
        alert.setTitle(getResources().getString(R.string.atencion));
        alert.setMessage(Html.fromHtml(msg));
        alert.setPositiveButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"),
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                    	dialog.cancel();
                    }
                }
        );
        alert.show();
	}
	
	//*********************************************************************************
	// #TTS
	//*********************************************************************************
	private void loadTTS(){
		//Verify that TTS engine is installed
		try {
			// Asks the platform whether speech data is installed. The reply arrives in
			// onActivityResult under request code 0, and only a pass creates myTTS. If no activity
			// handles the intent, the exception is logged and myTTS stays null.
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent, 0);
		} catch(Exception e) {
			Log.e(TAG, "Exception", e);
		}

	}
	
	@Override
	public void onInit(int initStatus) {
		//check for successful instantiation
		if (initStatus == TextToSpeech.SUCCESS) {
			// Switches to Spanish only when the check returns exactly LANG_AVAILABLE. Any other
			// result leaves the engine's default language.
			if(myTTS.isLanguageAvailable(new Locale("es")) == TextToSpeech.LANG_AVAILABLE)
				myTTS.setLanguage(new Locale("es"));
		} else if (initStatus == TextToSpeech.ERROR) {
			Toast.makeText(this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
		}
	}

	private void speakWords(String speech) {
		try {
			// QUEUE_FLUSH drops anything still queued before speaking. A null myTTS throws here,
			// and the exception is caught and logged.
			myTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
		}catch(Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}
	
	/**
	 * Dialog button listener that speaks stored text after CuponUtil.replaceTextToSpeak combines
	 * it with the date. The date is normalized once, in the constructor.
	 */
	class SpeakOnClickListener implements DialogInterface.OnClickListener {

		String textToSpeak;
		String fecha;

		public SpeakOnClickListener(String text, String fecha) {
			textToSpeak = text;
			this.fecha = CuponUtil.normaliza(fecha);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			speakWords(CuponUtil.replaceTextToSpeak(textToSpeak, fecha));
		}
	}

	private boolean isNetworkConnected() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // A non-null active network only means some connection exists, not that a given host is
	    // reachable.
	    return cm.getActiveNetworkInfo() != null;
	}

	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> av, View v, int i, long l) {
			Spinner s = findViewById(R.id.selectSorteo);
			String selected = s.getSelectedItem().toString();
			String key = SorteosMap.get(selected);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	};

	/**
	 * Setting "" fires the TextWatchers, but the length is 0, so focus does not move.
	 */
	private void limpiarNumeros(){
		final EditText num1 = findViewById(R.id.num1);
		final EditText num2 = findViewById(R.id.num2);
		final EditText num3 = findViewById(R.id.num3);
		final EditText num4 = findViewById(R.id.num4);
		final EditText num5 = findViewById(R.id.num5);
		final EditText es1 = findViewById(R.id.es1);
		final EditText es2 = findViewById(R.id.es2);
		
		num1.setText("");
		num2.setText("");
		num3.setText("");
		num4.setText("");
		num5.setText("");
		es1.setText("");
		es2.setText("");
	}
	

	//*********************************************************************************
	// #Texto a voz
	//*********************************************************************************
	protected void loadSpeechToText() {
		mSpeakBtn = findViewById(R.id.btnSpeak);
		mSpeakBtn.requestFocus();
		// Each tap starts a new recognition. Its result is handled in onActivityResult under
		// REQ_CODE_SPEECH_INPUT.
		mSpeakBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoiceInput();
			}
		});
	}

	private void startVoiceInput() {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			// Free-form recognition in Spanish. The silence and minimum-length extras are in
			// milliseconds. Any failure to start, such as no recognizer being installed, is only
			// logged.
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1000000);
			intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1000000);
			intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 20000000);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es");
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "es");
			intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "es");
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Diga los Números y Estrellas");
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog here keeps it from outliving the activity's window. Stopping and
		// shutting down the engine releases the text-to-speech service.
		if(dialog != null) {
			dialog.dismiss();
		}
		
		if(myTTS != null) {
			myTTS.stop();
			myTTS.shutdown();
		}

		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CODE_SPEECH_INPUT) {
			// Only a successful result that carries data is read. A cancelled recognition leaves
			// the fields as they were.
			if (resultCode == RESULT_OK && null != data) {
				try {
					ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// The fields are cleared before parsing, so a result with too few values
					// leaves them empty, not half-filled with old values.
					limpiarNumeros();

					// Only the top hypothesis is used, uppercased so "ESTRELLAS" matches however
					// it was transcribed. An empty result list throws and shows the error dialog.
					String TTS = result.get(0).toUpperCase();
					ArrayList<String> listaN = CuponUtil.getNumerosEurojackpotFromTextVoice(TTS);

					// Fills the number fields only when at least five numbers were found. Extra
					// values past the fifth are ignored.
					if (listaN.size() > 4) {
						((EditText) findViewById(R.id.num1)).setText(CuponUtil.normaliza(listaN.get(0)));
						((EditText) findViewById(R.id.num2)).setText(CuponUtil.normaliza(listaN.get(1)));
						((EditText) findViewById(R.id.num3)).setText(CuponUtil.normaliza(listaN.get(2)));
						((EditText) findViewById(R.id.num4)).setText(CuponUtil.normaliza(listaN.get(3)));
						((EditText) findViewById(R.id.num5)).setText(CuponUtil.normaliza(listaN.get(4)));
					}
					
					if (TTS != null && TTS.indexOf("ESTRELLAS") != -1) {
						// The star parser gets only the tail of the text. For example, if the word
						// starts at index 20, parsing starts at index 25, five characters into the
						// word, followed by whatever was said after it.
						TTS = TTS.substring(TTS.indexOf("ESTRELLAS") + 5);
						ArrayList<String> listaS = CuponUtil.getSolesEurojackpotFromTextVoice(TTS);

						// Both star fields are filled only when at least two stars were found.
						if (listaS.size() > 1) {
							((EditText) findViewById(R.id.es1)).setText(CuponUtil.normaliza(listaS.get(0)));
							((EditText) findViewById(R.id.es2)).setText(CuponUtil.normaliza(listaS.get(1)));
						}

					}
				} catch(Exception e) {
					// Any parsing or filling exception shows the codigoBarrasIncorrecto message in
					// the status dialog.
					openSendStatusDialog(getResources().getString(R.string.codigoBarrasIncorrecto));
				}
			}
		} else if (requestCode == 0) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				try {
					// The engine reports to onInit on this activity. speakWords and onDestroy cope
					// with myTTS staying null when the check does not pass.
					myTTS = new TextToSpeech(this, this);
				} catch(Exception e) {
					openSendStatusDialog(getResources().getString(R.string.codigoBarrasIncorrecto));
				}
			}
		}
	}
	
	private void compartirPorWhatsapp(String text) {
        Intent waIntent = new Intent();
		
		waIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the message, a space, then the app link from Prefs.
        waIntent.putExtra(Intent.EXTRA_TEXT, text.concat(" ").concat(Prefs.getAppLink(this)));
        waIntent.setType("text/plain");

		try {
		    // Tries the fixed package first. If startActivity throws because it is not installed,
		    // the package is cleared and a system chooser titled "Compartir por:" opens instead.
		    waIntent.setPackage("com.whatsapp");
			startActivity(waIntent);
		} catch (Exception e) {
		    waIntent.setPackage(null);
		    startActivity(Intent.createChooser(waIntent, "Compartir por:"));
		}
	}

	private static final String LOG_TAG = "CheckCupon";
	private AdView adFcbkBannerView;
	private com.facebook.ads.InterstitialAd interstitialFcbkAd;
	private InterstitialAd interstitial;
	
	/**
	 * Only the Admob banner is requested at start. The other network's banner is loaded only from
	 * Admob's failure callback.
	 */
	private void loadBanner() {
		/* Admob */
		loadAdmobBanner();
		/* end Admob */
	}
	
	private void loadAdmobBanner() {
		try {
			final com.google.android.gms.ads.AdView bannerAd = findViewById(R.id.adAdmobBanner);
			bannerAd.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(LoadAdError adError) {
					Log.e(TAG, "#ads #admob banner FAIL. CODE " + adError.toString());
					// On failure, a banner from the other network is created and added to the
					// bottom container. Each failure adds a new view.
					loadFcbkBanner();
				}
		
				@Override
				public void onAdLoaded() {
					Log.w(TAG, "#ads #admob banner LOAD.");
				}
			});
		
		    AdRequest adRequest = CuponUtil.getAdRequestInstance(this);
		    bannerAd.loadAd(adRequest);
		} catch(Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private void loadFcbkBanner() {
		try {
			// The view is added to bottom_banner_euro before loadAd, so it takes its place in the
			// layout once it fills.
			adFcbkBannerView = new AdView(this, "FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
	
			LinearLayout adContainer = findViewById(R.id.bottom_banner_euro);
			adContainer.addView(adFcbkBannerView);
	
			com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					ad.destroy();
					loadAdmobBanner();
				}
	
				@Override
				public void onAdLoaded(Ad ad) {
				}
	
				@Override
				public void onAdClicked(Ad ad) {
				}
				
				@Override
				public void onLoggingImpression(Ad ad) {}
			};
	
			// Test-device settings are applied before every load from this network, here and in
			// createInterstialFcbkAd.
			CuponUtil.addTestDeviceFcbkAdSettings();
			adFcbkBannerView.loadAd();
		} catch(Exception e) {
			Log.e(LOG_TAG, e.toString());
		}
	}
	
	protected void createInterstialAd() {
		// Nothing loads unless CuponUtil.checkShowInterstitialAd allows it. Mediation setting 1
		// picks Admob and 2 picks the other network. Any other value picks by the parity of the
		// current time in milliseconds: a time ending in 4 gives 0 and Admob, one ending in 7
		// gives 1 and the other network.
		if(CuponUtil.checkShowInterstitialAd(this)) {
			if (Prefs.getAdNetworkMediation(this) == 1) {
				createInterstialAdmobAd();
			} else if (Prefs.getAdNetworkMediation(this) == 2) {
				createInterstialFcbkAd();
			} else {
				long random = System.currentTimeMillis() % 2;
				if(random == 0) {
					createInterstialAdmobAd();
				} else {
					createInterstialFcbkAd();
				}
			}
		}
	}
	
	/* Facebook Interstitial AD */
	private void createInterstialFcbkAd() {
		// The previous instance is destroyed before the field is replaced, so only one
		// interstitial from this network is held at a time.
		if (interstitialFcbkAd != null) interstitialFcbkAd.destroy();
		interstitialFcbkAd = new com.facebook.ads.InterstitialAd(this, "FB_INTERSTITIAL_PLACEMENT_ID");
		
		// Set listeners for the Interstitial Ad
		InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
	
			}
	
			@Override
			public void onInterstitialDismissed(Ad ad) {
	
			}
	
			@Override
			public void onError(Ad ad, AdError adError) {
				Log.e(LOG_TAG, "#ads createInterstialFcbkAd inter FAIL CODE " + adError);
				// Falls back to Admob. By this point interstitialFcbkAd is already set, so if
				// Admob then fails, its callback does not come back here, and the two cannot retry
				// each other endlessly.
				createInterstialAdmobAd();
			}
	
			@Override
			public void onAdLoaded(Ad ad) {
				Log.i(LOG_TAG, "#ads createInterstialFcbkAd inter LOAD");
				// Show the ad when it's done loading.
				showFcbkInterstitialAd();
			}
	
			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
			}
			
			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
			}

		};
		
		CuponUtil.addTestDeviceFcbkAdSettings();
		interstitialFcbkAd.loadAd(
		        interstitialFcbkAd.buildLoadAdConfig()
		                .withAdListener(interstitialAdListener)
		                .build());
	}
	
	protected void showFcbkInterstitialAd() {
		// Show the interstitial after a delay, unless it has expired
		final Handler handler = new Handler();
		// The ad is shown 15000 ms (15 s) after loading. It is shown only if the screen is still
		// there and the ad still loaded and not invalidated at that moment.
		handler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	if(!isDestroyed() && interstitialFcbkAd != null && interstitialFcbkAd.isAdLoaded()) {
				        // An expired ad is only logged and never shown. Unlike the Admob path,
				        // nothing records the show time in Prefs.
				        if(interstitialFcbkAd.isAdInvalidated()) {
				        	Log.w(LOG_TAG, "#ads createInterstialFcbkAd is already expired ");
				        } else {
				        	interstitialFcbkAd.show();
				        }
				    } else {
				    	Log.w(LOG_TAG, "#ads createInterstialFcbkAd has not been loaded successfully");
				    }
		        }
		    }, 15000L);
	}
	
	/* Admob Interstitial AD */
	protected void createInterstialAdmobAd() {
		try {
			// Create the InterstitialAd and set it up.
			AdRequest adRequest = CuponUtil.getAdRequestInstance(this);
			// An ad unit id missing from resources is the only exception caught here. Any other
			// exception reaches the caller.
			final String INTER_AD_UNIT_ID = getResources().getString(R.string.intersticial_ad_unit_id);
			
			InterstitialAd.load(this,INTER_AD_UNIT_ID, adRequest,
				    new InterstitialAdLoadCallback() {
				        @Override
				        public void onAdLoaded(InterstitialAd interstitialAd) {
				            // The interstitialAd reference will be null until
				            // an ad is loaded.
				        	interstitial = interstitialAd;
				        	
				        	Log.w(LOG_TAG, "#ads #admob inter LOAD");
				        	showInterstitialAdmobAd();
				        }
	
				        @Override
				        public void onAdFailedToLoad(LoadAdError loadAdError) {
				        	Log.e(LOG_TAG, "#ads #admob inter FAIL");
							// Handle the error: Facebook is tried if it was not tried yet
							if (interstitialFcbkAd == null) createInterstialFcbkAd();
				        }
				    });
		} catch(Resources.NotFoundException e) {
			Log.e(LOG_TAG, "Error al crear interstitial", e);
		}
	}
	
	protected void showInterstitialAdmobAd() {
		try {
			// Does nothing until a load has succeeded. After a show, the current time is saved
			// through Prefs.setLastInterstitialAd.
			if(interstitial != null) {
				interstitial.show(this);
				Prefs.setLastInterstitialAd(this, System.currentTimeMillis());
			}
		} catch(Exception e) {
			Log.e(LOG_TAG, "Error en showInterstitialAdmobAd", e);
		}
	}

	public void setLastInterstitialAd() {
		// Records the current time, just as showInterstitialAdmobAd does after a show.
		Prefs.setLastInterstitialAd(this, System.currentTimeMillis());
	}

}
