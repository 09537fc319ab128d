/*
 * Lets the user check a coupon number against a chosen draw, by typing it, speaking it or scanning
 * its barcode. The spinner gets its entries from CuponUtil.getSorteos: each key is a label shown
 * to the user, and its value is the draw code sent with the number to CheckCuponTask. Manual
 * checks start in onClick. Voice and barcode results come back through onActivityResult, and
 * scanned codes start the same task by themselves. Every message, whether a result or an error,
 * goes through openSendStatusDialog, which may also trigger an interstitial. Banners and
 * interstitials fall back between AdMob and the com.facebook.ads network when one of them fails.
 */
package welnelio.lae;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welnelio.lae.util.CuponUtil;

public class CheckCupon extends AppCompatActivity implements TextToSpeech.OnInitListener, View.OnClickListener {

    private static final String TAG = "CheckCupon";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Request code that onActivityResult uses to tell speech-recognition results from
     * barcode-scanner results.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 100;

    private static final String SEND_ERROR_CONNECT = "No ha sido posible establecer la conexi\u00f3n. Intentelo de nuevo m\u00e1s tarde";
    /**
     * Maps each spinner label to its draw code. It stays null if getSorteos returned an empty map,
     * because setSorteosSpinner then only shows an error.
     */
    private HashMap<String,String> SorteosMap;
    /**
     * Keys of SorteosMap in the order the adapter gets them, before the adapter sorts them with
     * comp.
     */
    private String[] SorteosKey;
    /**
     * A single non-cancelable progress dialog, built in initDialog and handed to every
     * CheckCuponTask.
     */
    private ProgressDialog dialog;

    private TextToSpeech myTTS;
    private ImageButton mSpeakBtn;
    private EditText etNum;

    private InterstitialAd interstitial;
    public NativeAd fcbkNativeAd;
    private AdView adFcbkBannerView;

    /**
     * The current com.facebook.ads interstitial. It is destroyed and replaced on each new request.
     * createInterstialAdmobAd also tests it for null to decide whether to fall back to this
     * network.
     */
    private com.facebook.ads.InterstitialAd interstitialFcbkAd;

    InterstitialAdListener interstitialFcbkAdListener = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            createInterstialAdmobAd();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            interstitialFcbkAd.show();
            setLastInterstitialAd();
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initDialog runs before loadSorteos so the progress dialog exists before any check can
        // start. The spinner is filled before the click listeners are set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkcupon);
        initDialog();
        loadBanner();
        loadSorteos();
        findViewById(R.id.send_button).setOnClickListener(this);
        findViewById(R.id.clear_button).setOnClickListener(this);

        this.etNum = findViewById(R.id.inputNumero);
        etNum.setBackgroundColor(Color.WHITE);
        etNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        loadSpeechToText();
        loadTTS();
    }

    protected void loadSpeechToText() {
        mSpeakBtn = findViewById(R.id.btnSpeak);
        mSpeakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceInput();
            }
        });
    }

    private void initDialog(){
        dialog =  new ProgressDialog(this);
        dialog.setMessage("Comprobando...");
        dialog.setCancelable(false);
    }

    /**
     * CuponUtil.getIndex picks the preselected entry, and only when CuponUtil.isPrimerTrimestre
     * holds. Otherwise the spinner keeps the adapter's first entry, which is the greatest under
     * comp.
     */
    private void loadSorteos(){
        HashMap<String,String> sorteos = CuponUtil.getSorteos(null);
        setSorteosSpinner(sorteos);

        Spinner spinner = this.findViewById(R.id.selectSorteo);
        if (CuponUtil.isPrimerTrimestre()) {
            spinner.setSelection(CuponUtil.getIndex(spinner));
        }
    }

    private void setSorteosSpinner(HashMap<String,String> sorteos) {
        // An empty map counts as a failed load. The connection-error dialog is shown, and the
        // spinner keeps no adapter.
        if (sorteos.size() == 0) {
            openSendStatusDialog(SEND_ERROR_CONNECT);
        } else {
            this.SorteosMap = sorteos;
            SorteosKey = new String[sorteos.size()];
            SorteosKey = sorteos.keySet().toArray(SorteosKey);
            setSpinnerContentAndListener();
        }
    }

    private void setSpinnerContentAndListener() {
        Spinner spinner = this.findViewById(R.id.selectSorteo);
        // SorteosMap must be set before this runs, because the comparator reads it during sort().
        ArrayAdapter<String> adapterWelnelio = new ArrayAdapter<String>(this, R.layout.spinner_item, SorteosKey);
        adapterWelnelio.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterWelnelio.sort(this.comp);
        spinner.setAdapter(adapterWelnelio);
        spinner.setOnItemSelectedListener(spinnerListener);
    }

    @Override
    public void onClick(View view) {
        // Any exception on the send path, such as a null selection when the spinner was never
        // filled, ends in the generic connection-error dialog.
        try {
            switch (view.getId()) {
                case R.id.send_button:
                    String numero = etNum.getText().toString();
                    Spinner spinner = this.findViewById(R.id.selectSorteo);
                    String selected = spinner.getSelectedItem().toString();
                    String sorteo = SorteosMap.get(selected);
                    // The number is padded to five digits and written back into the field, so the
                    // user sees the exact value that gets sent.
                    numero = validarLongitud(numero);
                    etNum.setText(numero);
                    Log.i("CheckCupon", "#check numero: " + numero + " sorteo: " + sorteo);
                    // The network is checked before the inputs, so with no network the connection
                    // error is shown even when the fields are empty.
                    if (isNetworkConnected()) {
                        if (numero != null && !numero.isEmpty() && sorteo != null && !sorteo.isEmpty()) {
                            (new CheckCuponTask(this, dialog, null)).execute(numero, sorteo);
                        } else {
                            openSendStatusDialog(getString(R.string.errorValidacion));
                        }
                    } else {
                        openSendStatusDialog(getString(R.string.errorConexion));
                    }
                    break;
                // The clear button starts the barcode scanner. The menu_limpiar item is what
                // empties the field.
                case R.id.clear_button:
                    openIntegratorScan();
                    break;
            }
        } catch (Exception e) {
            Log.e("CheckCupon", "Exception", e);
            openSendStatusDialog(SEND_ERROR_CONNECT);
        }
    }
    
    private void loadBanner() {
        loadAdmobBanner();
    }

    /**
     * AdMob is requested first. Its onAdFailedToLoad switches to the com.facebook.ads banner.
     * Exceptions are only logged, so the screen works without a banner.
     */
    private void loadAdmobBanner() {
        try {
            com.google.android.gms.ads.AdView v = findViewById(R.id.adAdmobBanner);
            v.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError code) {
                    Log.e("CheckCupon", "#ads #admob banner FAIL. CODE " + code.toString());
                    CheckCupon.this.loadFcbkBanner();
                }
                @Override
                public void onAdLoaded() {
                    Log.w("CheckCupon", "#ads #admob banner LOAD.");
                }
            });
            v.loadAd(CuponUtil.getAdRequestInstance(this));
        } catch (Exception e) {
            Log.e("CheckCupon",e.toString());
        }
    }

    private void loadFcbkBanner() {
        try {
            adFcbkBannerView = new AdView(this, "YOUR_FCBK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
            // Add the ad view to your activity layout
            LinearLayout adContainer = findViewById(R.id.bottom_banner_check);
            // The banner view is added to bottom_banner_check before loading, so it takes its
            // space once an ad arrives.
            adContainer.addView(adFcbkBannerView);
            com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // On error the failed ad is destroyed and AdMob is tried again. Each network's
                    // failure calls the other's loader.
                    ad.destroy();
                    loadAdmobBanner();
                }
                @Override
                public void onAdClicked(Ad ad) {

                }
                @Override
                public void onAdLoaded(Ad ad) {

                }
                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            CuponUtil.addTestDeviceFcbkAdSettings();
            adFcbkBannerView.loadAd();
        } catch (Exception e) {
            Log.e("CheckCupon",e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_check, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing CuponActivity in the back stack
                // instead of stacking a new one on top of this screen.
                Intent upIntent = new Intent(this, CuponActivity.class);
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                return true;
            case R.id.menu_limpiar:
                ((EditText)findViewById(R.id.inputNumero)).setText("");
                return true;
            case R.id.menu_escaner:
                openIntegratorScan();
                return true;
            case R.id.menu_info:
                Intent intent = new Intent(this, Info.class);
                startActivity(intent);
                return true;
            case R.id.menu_vota:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Prefs.getAppLink(this)));
                startActivity(i);
                return true;
            case R.id.menu_euro:
                Intent euroActivity = new Intent(this, CheckEuromillones.class);
                startActivity(euroActivity);
                return true;
            case R.id.menu_inicio:
                Intent inicio = new Intent(this, CuponActivity.class);
                startActivity(inicio);
                return true;
            case R.id.menu_exit:
                // Sends the whole task to the background without finishing this activity.
                moveTaskToBack(true);
                return true;
            default:
                break;
        }
        // Unknown items also return true, so they count as handled and are not passed on.
        return true;
    }


    private void openIntegratorScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        // Only one-dimensional barcode formats are accepted. The result comes back in
        // onActivityResult with a request code other than REQ_CODE_SPEECH_INPUT.
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        integrator.setPrompt("COLOQUE LA L\u00cdNEA ROJA A LO LARGO DEL C\u00d3DIGO DE BARRAS");
        integrator.setCameraId(0);
        integrator.addExtra("FLASH_MODE_ON", "on");
        integrator.setBarcodeImageEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.initiateScan(); 
    }
    
    public void openSendStatusDialog(String result) {
        openSendStatusDialog(result, null);
    }

    public void openSendStatusDialog(final String result, String fecha) {
        boolean premiado = false;
        // An interstitial request is made for every status dialog, errors included.
        // CuponUtil.checkShowInterstitialAd decides whether anything loads.
        createInterstialAd();
        final ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        AlertDialog.Builder alert = new AlertDialog.Builder(cw);
        alert.setTitle(getResources().getString(R.string.tituloInfoPremios));
        // The negative phrases must be tested first. Each of them contains "premio" or "premiado",
        // so a text such as "no tiene premio" would otherwise match the prize branch below.
        if (result.toLowerCase().contains("no tiene premio") ||
                result.toLowerCase().contains("no ha obtenido premio") ||
                result.toLowerCase().contains("no ha sido premiado") ||
                result.toLowerCase().contains("no est\u00e1 premiado")) {
            alert.setTitle(getResources().getString(R.string.tituloNoPremiado));
            alert.setMessage(Html.fromHtml("<Big><b>" + result + "</b></Big><p/>" + getResources().getString(R.string.tituloInformativo)));
        } else if (result.contains("\u20ac") || result.toLowerCase().contains("premio") || result.toLowerCase().contains("premiado con") || result.toLowerCase().contains("le corresponden") || result.toLowerCase().contains("premiado")) {
            premiado = true;
            alert.setTitle(getResources().getString(R.string.tituloPremiado));
            alert.setMessage(Html.fromHtml("<Big><b>" + result + "</b></Big><p/>" + getResources().getString(R.string.tituloInformativo)));
        } else {
            alert.setTitle(getResources().getString(R.string.tituloOtro));
            alert.setMessage(Html.fromHtml("<Big><b>" + result + "</b><p/></Big>" + getResources().getString(R.string.tituloInformativo)));
        }
        // Only prize results get the vote and share buttons. The neutral VOLVER button is added in
        // every case.
        if (premiado) {
            alert.setPositiveButton(Html.fromHtml("<Big><b>VOTE</b></Big>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(Prefs.getAppLink(CheckCupon.this)));
                    startActivity(i);
                }
            });
            alert.setNegativeButton(Html.fromHtml("<Big><b>COMPARTIR</b></Big>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    compartirPorWhatsapp(result);
                }
            });
        }
        alert.setNeutralButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        if (premiado) {
            try {
                // For prizes the default notification sound plays. A failure to play is only
                // logged, and the dialog still shows.
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                Log.e("CheckCupon", "Exception", e);
            }
        }
        alert.show();
    }

    // Comparators sort spinner entries
    private Comparator<String> comp = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // Sorts on the draw code without its first three characters, in descending order. For
            // example, codes "XYZ2024" and "XYZ2023" compare "2024" with "2023", so the first one
            // comes first. Every label must be a key of SorteosMap, and every value must be at
            // least three characters long.
            String sorteo1 = SorteosMap.get(lhs).substring(3);
            String sorteo2 = SorteosMap.get(rhs).substring(3);
            return sorteo2.compareTo(sorteo1);
        }
    };

    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Spinner spinner = findViewById(R.id.selectSorteo);
            String selected = spinner.getSelectedItem().toString();
            String sorteo = SorteosMap.get(selected);
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    class SpeakOnClickListener implements DialogInterface.OnClickListener{

        String textToSpeak;
        String fecha;

        public SpeakOnClickListener (String textToSpeak, String fecha) {
            this.textToSpeak = textToSpeak;
            // The date is normalised once, when the listener is built. The text is combined with
            // it only at click time, in CuponUtil.replaceTextToSpeak.
            this.fecha = CuponUtil.normaliza(fecha);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            speakWords(CuponUtil.replaceTextToSpeak(textToSpeak, fecha));
        }

    }

    protected void createInterstialAd() {
        // Prefs.getAdNetworkMediation picks the network: 1 means AdMob, 2 means com.facebook.ads.
        // Any other value splits on the parity of the current time.
        if (CuponUtil.checkShowInterstitialAd(CheckCupon.this)) {
            if (Prefs.getAdNetworkMediation(this) == 1) {
                createInterstialAdmobAd();
            } else if (Prefs.getAdNetworkMediation(this) == 2) {
                createInterstialFcbkAd();
            } else {
                // An even millisecond count, such as 1000, goes to AdMob. An odd one, such as
                // 1001, goes to the com.facebook.ads network.
                if (System.currentTimeMillis() % 2 == 0) {
                    createInterstialAdmobAd();
                } else {
                    createInterstialFcbkAd();
                }
            }
        }
    }

    private void createInterstialFcbkAd() {
        // The previous interstitial is destroyed before the field is replaced, so each activity
        // holds at most one live instance.
        if (interstitialFcbkAd != null) interstitialFcbkAd.destroy();
        interstitialFcbkAd = new com.facebook.ads.InterstitialAd(this, "YOUR_FCBK_INTERSTITIAL_PLACEMENT_ID");
        InterstitialAdListener interstitialFcbkAdListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "#ads createInterstialFcbkAd inter FAIL CODE " + adError);
                // A Facebook failure requests AdMob. An AdMob failure requests Facebook only if
                // no Facebook interstitial was made yet, so two failures end the attempt.
                createInterstialAdmobAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i(TAG, "#ads createInterstialFcbkAd inter LOAD");
                showFcbkInterstitialAd();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        CuponUtil.addTestDeviceFcbkAdSettings();
        // The listener goes in through the load config, so the loaded callback calls
        // showFcbkInterstitialAd and not show() right away.
        interstitialFcbkAd.loadAd(interstitialFcbkAd.buildLoadAdConfig()
                .withAdListener(interstitialFcbkAdListener)
                .build());
    }

    protected void showFcbkInterstitialAd() {
        // The interstitial is shown 15 seconds after it loads. By then it or the screen may have
        // been destroyed, or it invalidated, so these states are checked again before show().
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed() && interstitialFcbkAd != null && interstitialFcbkAd.isAdLoaded()) {
                    if (interstitialFcbkAd.isAdInvalidated()) {
                        Log.w(TAG, "#ads createInterstialFcbkAd is already expired ");
                    } else {
                        interstitialFcbkAd.show();
                    }
                } else {
                    Log.w(TAG, "#ads createInterstialFcbkAd has not been loaded successfully");
                }
            }

        }, 15000);
    }

    protected void createInterstialAdmobAd() {
        try {
            CuponUtil.getAdRequestInstance(this);
            // The ad is shown as soon as it loads, with no delay, unlike the com.facebook.ads
            // path.
            InterstitialAd.load(this, getResources().getString(R.string.intersticial_ad_unit_id), CuponUtil.getAdRequestInstance(this), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    CheckCupon.this.interstitial = interstitialAd;
                    Log.w(TAG, "#ads #admob inter LOAD");
                    showInterstitialAdmobAd();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e(TAG, "#ads #admob inter FAIL");
                    // A com.facebook.ads interstitial is requested only if none has been created
                    // during this activity.
                    if (interstitialFcbkAd == null) createInterstialFcbkAd();
                }
            });
        } catch (Resources.NotFoundException e) {
            // Only a missing ad-unit resource is caught here. Load failures arrive through
            // onAdFailedToLoad instead.
            Log.e("CheckCupon", "Error al crear interstitial", e);
        }
    }

    protected void showInterstitialAdmobAd() {
        try {
            if (this.interstitial != null) {
                this.interstitial.show(this);
                // The show time is stored only after show() returns without an exception.
                setLastInterstitialAd();
            }
        } catch (Exception e) {
            Log.e("CheckCupon", "Error en showInterstitialAdmobAd", e);
        }
    }

    public void setLastInterstitialAd() {
        // Stores the current time in Prefs as the moment of the last interstitial.
        Prefs.setLastInterstitialAd(this, System.currentTimeMillis());
    }

    private void loadTTS() {
        try {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // Starts the engine's data-check activity with request code 0. Its result comes back
            // through onActivityResult.
            startActivityForResult(checkIntent, 0);
        } catch (Exception e) {
            Log.e("CheckCupon", "Exception", e);
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Spanish is set only when the check returns exactly LANG_AVAILABLE. Otherwise the
            // engine keeps its current language.
            int result = myTTS.isLanguageAvailable(new Locale("es"));
            if (result == TextToSpeech.LANG_AVAILABLE)
                myTTS.setLanguage(new Locale("es"));

        } else if (status == TextToSpeech.ERROR) {
            Toast.makeText(this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
        }
    }

    private void speakWords(String speech) {
        try {
            // QUEUE_FLUSH drops anything still queued, so only the latest text is spoken. Any
            // exception, including from a missing engine, is only logged.
            myTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
        } catch (Exception e) {
            Log.e("CheckCupon", "Exception", e);
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Any active network counts as connected. Its actual connection state is not checked.
        return (ni != null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Ad views and the speech engine are released before super.onDestroy(). A com.facebook.ads
        // interstitial still waiting in the 15-second handler then sees isDestroyed() and is not
        // shown.
        if(interstitialFcbkAd != null) {
            interstitialFcbkAd.destroy();
        }
        if (adFcbkBannerView != null) {
            adFcbkBannerView.destroy();
        }
        if (myTTS != null) {
            myTTS.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQ_CODE_SPEECH_INPUT) {
            // The first recognizer hypothesis is put into the field as it is. It is padded only
            // when the user presses send.
            if (resultCode == RESULT_OK && null != intent) {
                ArrayList<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String numero = result.get(0);
                EditText et = findViewById(R.id.inputNumero);
                et.setText(numero);
            }
        } else if (resultCode == RESULT_OK) {
            IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            try {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                Log.i("CheckCupon", "#check contents: " + contents + " format: " + format);
                // The whole scanned text must be exactly 20 digits. Anything else throws, and the
                // catch block shows the unreadable-code message. Null contents end there too,
                // because matcher throws.
                Pattern p = Pattern.compile("[\\d]{20}");
                Matcher m = p.matcher(contents);

                if (m.matches()) {
                    // For "01234567890123456789", num is characters 11 to 15, "12345", and sorteo
                    // is characters 1 to 4, "1234".
                    String num = contents.substring(11, 16);
                    String sorteo = contents.substring(1, 5);
                    Log.i("CheckCupon", "#check numero: " + num + " sorteo: " + sorteo);
                    // A code missing from numSorteoFechaCheckMap gives a null date, and a draw
                    // that fails checkSorteoCelebrado is refused too. Both cases show
                    // codigoNoLegible.
                    String fechaSorteo = CuponUtil.numSorteoFechaCheckMap.get(sorteo);
                    Log.i("CheckCupon", "#check fecha: " + fechaSorteo);
                    if (num != null && fechaSorteo != null && CuponUtil.checkSorteoCelebrado(fechaSorteo)) {
                        if (etNum == null) {
                            etNum = findViewById(R.id.inputNumero);
                        }
                        etNum.setText(num);
                        Log.i("CheckCupon", "#check numero: " + num + " sorteo: " + sorteo);
                        if (isNetworkConnected()) {
                            CheckCuponTask task = new CheckCuponTask(CheckCupon.this, dialog, fechaSorteo);
                            // In this path the formatted date is sent as the draw argument,
                            // instead of a value from SorteosMap.
                            String sorteoFormat = CuponUtil.getFechaSorteoCheckFormat(fechaSorteo);
                            Log.i("CheckCupon", "#check numero: " + num + " sorteo: " + sorteoFormat);
                            task.execute(num, sorteoFormat);
                        } else {
                            openSendStatusDialog(getString(R.string.errorConexion));
                        }
                    } else {
                        openSendStatusDialog(getResources().getString(R.string.codigoNoLegible));
                    }
                } else {
                    throw new Exception("CUPON ERROR");
                }
            } catch (Exception e) {
                // The exception message is put before the unreadable-code text. A wrong-format
                // scan therefore reads "ERROR CUPON ERROR …".
                openSendStatusDialog("ERROR " + e.getMessage() + " " + getResources().getString(R.string.codigoNoLegible));
            }
        }
    }

    public String validarLongitud (String cadena) {
        // Adds leading zeros until the text has five characters, so "7" becomes "00007". Null and
        // empty text come back unchanged, and longer text is never cut.
        while (cadena!=null && !cadena.isEmpty() && cadena.length() < 5) {
            cadena = "0" + cadena;
        }
        return cadena;
    }

    private void startVoiceInput() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,"es");
            // Asks the recognizer for Spanish, with the prompt "Diga el Número". The result comes
            // back under REQ_CODE_SPEECH_INPUT.
            intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,"es");
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Diga el N\u00famero");
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
    }

    private void compartirPorWhatsapp(String resultado) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the result followed by a space and the app link from Prefs.
        sendIntent.putExtra(Intent.EXTRA_TEXT, resultado.concat(" ").concat(Prefs.getAppLink(this)));
        sendIntent.setType("text/plain");
        try {
            // The first attempt targets the com.whatsapp package. If starting it throws, for
            // example because no activity handles it, the package is cleared and a system chooser
            // opens instead.
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e) {
            sendIntent.setPackage(null);
            startActivity(Intent.createChooser(sendIntent, "Compartir por:"));
        }
    }

}
