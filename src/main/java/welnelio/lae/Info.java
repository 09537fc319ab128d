/*
 * Shows an information screen with a privacy notice containing a tappable link and a button that
 * opens an email chooser, prefilled with the app version and device details. The menu goes back to
 * CuponActivity, shares the app or opens its store link. Prefs.getAdNetworkMediation picks the ad
 * network: 1 means AdMob, 2 means Facebook, and any other value is a coin flip on the current
 * millisecond. A Facebook banner that fails falls back to AdMob. Interstitials, gated by
 * CuponUtil.checkShowInterstitialAd, show at once after an AdMob load or 15 seconds after a
 * Facebook load. onDestroy releases the Facebook objects.
 */
package welnelio.lae;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import welnelio.lae.util.CuponUtil;

public class Info extends Activity implements View.OnClickListener {

    private static final String TAG = "Info";
    private AdView adFcbkBannerView;
    private com.facebook.ads.InterstitialAd interstitialFcbkAd;
    private InterstitialAd interstitial;

    /**
     * This field listener shows the ad as soon as it loads, records the time and switches to AdMob
     * on error. createInterstialFcbkAd builds its own local listener with the same name, and that
     * one shows the ad after a delay instead.
     */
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
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set first, because the toolbar and banner set-up look up views in it.
        setContentView(R.layout.info);

        loadAndConfigToolbar();
        loadBanner();

        findViewById(R.id.send_button).setOnClickListener(this);
        TextView textView = findViewById(R.id.politica);
        // Without the link movement method, the anchor in the HTML would render but not respond to
        // taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml("<p align=\"justify\">Esta aplicación NO requiere ningún tipo de registro y NO recoge datos de carácter personal. La app puede recopilar otro tipo de información. Esta aplicación utiliza servicios y tecnologías de Google, Facebook y/o Amazon para mejorar su contenido y seguir ofreciéndolo de forma gratuita. Al aceptar esta política acepta el uso de cookies y/o identificadores.<br/>En caso de ponerse en contacto con nosotros de manera voluntaria vía email tampoco almacenaremos su información ni la pondremos a disposición de terceros con fines comerciales.<br/> <a href='https://policy.example/privacy/'>Política de Privacidad</a></p>"));
    }

    protected void loadAndConfigToolbar() {
        try {
            // The action bar can be null for themes without one; any exception is printed so that
            // onCreate still completes.
            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {

                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_inicio: {
                // Both Inicio and Home/up return to CuponActivity with FLAG_ACTIVITY_CLEAR_TOP. If
                // an instance is already in the task, the activities above it, this one included,
                // are closed rather than a new copy being stacked.
                Intent intent = new Intent(this, CuponActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case android.R.id.home: {
                Intent intent = new Intent(this, CuponActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case R.id.menu_compartir: {
                try {
                    // If reading the preference or the sharing route throws, the generic share is
                    // used as a fallback.
                    boolean botonCompartirWhatsapp = Prefs.getCompartirWhatsapp(this);
                    if (botonCompartirWhatsapp) {
                        CuponUtil.compartirAppPorWhatsapp(this);
                    } else {
                        CuponUtil.compartirAppPorOtro(this);
                    }
                } catch (Exception ex) {
                    CuponUtil.compartirAppPorOtro(this);
                }
                break;
            }
            case R.id.menu_vota: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The store link is read from Prefs each time the item is chosen.
                intent.setData(Uri.parse(Prefs.getAppLink(this)));
                startActivity(intent);
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadBanner() {

        if (Prefs.getAdNetworkMediation(this) == 1) {
            loadAdmobBanner();
        } else if (Prefs.getAdNetworkMediation(this) == 2) {
            loadFcbkBanner();
        } else {
            // An even millisecond count picks AdMob and an odd one picks Facebook, so the split is
            // roughly even.
            long millis = System.currentTimeMillis();
            if (millis % 2 == 0) {
                loadAdmobBanner();
            } else {
                loadFcbkBanner();
            }
        }
    }

    private void loadAdmobBanner() {

        com.google.android.gms.ads.AdView adView = findViewById(R.id.adViewInfo);
        adView.loadAd(CuponUtil.getAdRequestInstance(this));
    }

    private void loadFcbkBanner() {
        // The Facebook banner is created in code and added to the bottom_banner_info container. On
        // error it is destroyed and the AdMob banner in adViewInfo is loaded instead, so the
        // layout needs both views.
        adFcbkBannerView = new AdView(Info.this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_320_50);

        LinearLayout layout = findViewById(R.id.bottom_banner_info);
        layout.addView(adFcbkBannerView);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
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
            public void onLoggingImpression(Ad ad) {
            }
        };

        CuponUtil.addTestDeviceFcbkAdSettings();
        // Loads only while the new view is not yet shown on screen.
        if (!adFcbkBannerView.isShown()) {
            adFcbkBannerView.loadAd(adFcbkBannerView.buildLoadAdConfig().withAdListener(adListener).build());
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Builds the report body from the version name, brand, model and API level. Any
            // exception while building or starting the intent shows a toast instead.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String texto = "LAE - loterías v." + versionName + " Info " + android.os.Build.BRAND + " " + android.os.Build.MODEL + " API:" + android.os.Build.VERSION.SDK_INT;
            String correo = "contact@support.example";

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{correo});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "LAE - Loterías: Incidencia detectada");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Escriba aquí el problema detectado.\nInfo: " + texto + "\nDetalles: ");
            startActivity(Intent.createChooser(emailIntent, "Enviar email Incidencia"));
        } catch (Exception e) {
            Toast.makeText(Info.this, "Imposible reportar incidencia, intentelo más tarde.", Toast.LENGTH_SHORT).show();
        }
    }


    protected void createInterstialAd() {

        // Nothing loads unless CuponUtil.checkShowInterstitialAd allows it. The network is then
        // chosen with the same rule as the banner, 1, 2 or a coin flip.
        if (CuponUtil.checkShowInterstitialAd(this)) {

            if (Prefs.getAdNetworkMediation(this) == 1) {
                createInterstialAdmobAd();
            } else if (Prefs.getAdNetworkMediation(this) == 2) {
                createInterstialFcbkAd();
            } else {
                long millis = System.currentTimeMillis();
                if (millis % 2 == 0) {
                    createInterstialAdmobAd();
                } else {
                    createInterstialFcbkAd();
                }
            }
        }
    }

    private void createInterstialFcbkAd() {

        // The previous Facebook interstitial is destroyed before being replaced, so at most one is
        // held.
        if (interstitialFcbkAd != null) interstitialFcbkAd.destroy();
        interstitialFcbkAd = new com.facebook.ads.InterstitialAd(Info.this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        // A Facebook failure retries with AdMob, and an AdMob failure retries with Facebook only
        // if no Facebook interstitial was made yet, so two failures end the attempt.
        InterstitialAdListener interstitialFcbkAdListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "#ads createInterstialFcbkAd inter FAIL CODE " + adError);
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
        interstitialFcbkAd.loadAd(interstitialFcbkAd.buildLoadAdConfig().withAdListener(interstitialFcbkAdListener).build());
    }

    protected void showFcbkInterstitialAd() {
        // The Handler is created on the calling thread, here the main thread. Because the run
        // happens 15000 ms later, the activity may be gone by then, hence the checks inside. This
        // path does not call setLastInterstitialAd, unlike the AdMob path.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // Check if interstitialFcbkAd has been loaded successfully and the screen is still there
                                    if (isDestroyed() || interstitialFcbkAd == null || !interstitialFcbkAd.isAdLoaded()) {
                                        Log.w(TAG, "#ads createInterstialFcbkAd has not been loaded successfully");
                                        return;
                                    }

                                    // Check if ad is already expired or invalidated, and do not show ad if that is the case.
                                    if (interstitialFcbkAd.isAdInvalidated()) {
                                        Log.w(TAG, "#ads createInterstialFcbkAd is already expired ");
                                        return;
                                    }

                                    // Show the ad
                                    interstitialFcbkAd.show();
                                }
                            }
                , 15000);
    }

    protected void createInterstialAdmobAd() {

        try {
            CuponUtil.getAdRequestInstance(this);

            // Only a missing ad unit string resource is caught here. Load results arrive through
            // the callback below.
            InterstitialAd.load(this, getResources().getString(R.string.intersticial_ad_unit_id), CuponUtil.getAdRequestInstance(this), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // Stored before showing, because showInterstitialAdmobAd reads the field
                    // instead of taking a parameter.
                    interstitial = interstitialAd;
                    Log.w(TAG, "#ads #admob inter LOAD");
                    showInterstitialAdmobAd();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e(TAG, "#ads #admob inter FAIL");
                    if (interstitialFcbkAd == null) createInterstialFcbkAd();
                }
            });

        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Error al crear interstitial", e);
        }
    }

    protected void showInterstitialAdmobAd() {

        try {
            if (interstitial != null) {
                interstitial.show(this);
                // The time is stored only after show returns without throwing.
                Prefs.setLastInterstitialAd(this, System.currentTimeMillis());
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error en showInterstitialAdmobAd", ex);
        }
    }

    public void setLastInterstitialAd() {
        Prefs.setLastInterstitialAd(this, System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        // Releases only the Facebook interstitial and banner; the AdMob views and interstitial are
        // not released here.
        if (interstitialFcbkAd != null) {
            interstitialFcbkAd.destroy();
        }
        if (adFcbkBannerView != null) {
            adFcbkBannerView.destroy();
        }
        super.onDestroy();
    }
}
