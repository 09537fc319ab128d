/*
 * Main screen of the app: it shows lottery draw results from a local database in an expandable
 * list, and offers options for each draw, ticket checking, sharing and speech. Startup reads the
 * cached draws. When the cache is empty or judged stale, RefrescarSorteosTask downloads and saves
 * new ones, then the list is rebuilt from the database. That task is a static nested class, so it
 * reaches the activity through a weak reference and uses the static mDbHelper and dialog fields.
 * initDialog must therefore run before any refresh. Ads from two SDKs, chosen by a stored
 * mediation number, are loaded at startup and fall back to each other when one fails.
 */
package welnelio.lae;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.integration.android.IntentIntegrator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welnelio.lae.data.CuponBean;
import welnelio.lae.data.CuponDatabase;
import welnelio.lae.data.CuponParser;
import welnelio.lae.expandable.ExpandableListAdapter;
import welnelio.lae.util.CargarHistoricoTask;
import welnelio.lae.util.CheckNewVersionAvalaibleTask;
import welnelio.lae.util.CheckURLTask;
import welnelio.lae.util.CuponUtil;
import welnelio.lae.util.FiveStarsDialog;
import welnelio.lae.util.RefreshAdIntervalTask;
import welnelio.lae.util.ShowEscrutinioTask;

/**
 * Implements TextToSpeech.OnInitListener so onInit can set the speech language once the engine
 * starts. Implements SwipeRefreshLayout.OnRefreshListener so a pull-down on the list calls
 * onRefresh.
 */
public class CuponActivity extends AppCompatActivity implements TextToSpeech.OnInitListener, SwipeRefreshLayout.OnRefreshListener {

    private ExpandableListAdapter listAdapter;
    private ExpandableListView expListView;
    /**
     * Child rows for each group, keyed by String.valueOf of the group's id. It is rebuilt on every
     * loadList call and passed to ExpandableListAdapter together with listDataHeader.
     */
    private HashMap<String, ArrayList<CuponBean>> listDataChild;
    /**
     * Group rows of the expandable list, in the order returned by the database query.
     */
    private ArrayList<CuponBean> listDataHeader;
    private InterstitialAd interstitialAdmob;
    private com.facebook.ads.InterstitialAd interstitialFcbkAd;
    private AdView adFcbkBannerView;
    private static final String TAG = "CuponActivity";
    /**
     * Static so RefrescarSorteosTask can open it and save cupones without holding the activity. It
     * is created lazily by loadCupones, getNumCupones or openNovedadesDialog, and closed in
     * onDestroy.
     */
    public static CuponDatabase mDbHelper;
    /**
     * Static progress dialog shared with RefrescarSorteosTask, which shows it in onPreExecute and
     * dismisses it in onPostExecute. openNovedadesDialog may replace it, and initDialog sets it
     * again afterwards.
     */
    public static ProgressDialog dialog;
    private NativeAdsManager manager;
    private SwipeRefreshLayout swipeLayout;
    private TextToSpeech myTTS;
    /**
     * Request code for the TTS data check. onActivityResult uses it to tell that result apart from
     * a barcode scan result.
     */
    private int MY_DATA_CHECK_CODE = 0;
    private InterstitialAd interstitial;
    private WorkManager mWorkManager = null;
    public static int ALARM_REQUEST_CODE = 29482;
    public static PendingIntent pendingIntent;
    public NativeAd nativeFcbkAd;
    /**
     * Time of the previous group click, used to detect a double tap. It starts at 0, so the first
     * click is never taken as a double tap.
     */
    private long mLastClickTime = 0;
    /**
     * Interstitial retry counter: showInterstitialAdmobAd calls createInterstialAd again only
     * while this is below maxIntentosLoadInter, which is at most one retry when the max is 1.
     */
    private int currenIntentosLoadInter = 0;
    private int maxIntentosLoadInter = 1;
    /**
     * Counts AdMob banner load requests. Together with maxIntentosLoadBanner it stops the banner
     * fallback loop between the two ad SDKs.
     */
    private int currentIntentosLoadBanner = 0;
    private int maxIntentosLoadBanner = 1;


    /**
     * The order of the calls below matters. initDialog must come before loadCupones, because
     * refreshList calls dialog.setMessage on the static field. The swipe layout must be found
     * before loadCupones, because refreshList(ArrayList) and the scroll listener use swipeLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // The token is only logged. A failed task logs a warning and returns early.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            try {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration #token firebase failed", task.getException());
                    return;
                }

                // Get new FCM registration #token
                String token = task.getResult();
                Log.d(TAG, "#token firebase: " + token);

            } catch (Exception e){
                // Any exception while reading the result is rethrown unchecked, so it is not
                // swallowed inside the listener.
                throw new RuntimeException(e);
            }
        });

        AudienceNetworkAds.initialize(this);

        refreshAdInterval();

        checkNewVersionAvalaible();

        // With false, the news dialog is not forced. The call only acts when the stored version
        // string differs from the installed versionName.
        openNovedadesDialog(false);

        createInterstialAd();

        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.green, R.color.blue, R.color.red, R.color.gold);
        swipeLayout.setOnRefreshListener(this);

        // This reassigns the static dialog, possibly after openNovedadesDialog has set it. A
        // history task already started keeps its own reference to the dialog it was given.
        initDialog();

        loadCupones();

        getOverflowMenu();

        openRatingDialog();

        loadTTS();

        openCookiesDialog();

        loadBanner();
    }

    /**
     * The lototurf and quini preferences filter the query. The cached list is shown directly
     * unless it is empty or stale. In that case a download is tried first, and the cache is used
     * only if no download could start.
     */
    private void loadCupones() {

        if(mDbHelper == null) {
            mDbHelper = new CuponDatabase(this);
        }

        mDbHelper.open();

        boolean loto = Prefs.getLototurf(this);
        boolean quini = Prefs.getQuini(this);

        ArrayList<CuponBean> results = mDbHelper.getCupones(loto, quini);

        // Because of the short-circuit ||, getLastId is parsed only when there is at least one
        // cached row. An empty table goes straight to a refresh.
        if(results.size() == 0 || hayQueActualizar(mDbHelper.getLastId())) {

           boolean reload = refreshList();

            // Offline, refreshList returns false after showing the connection error. The cached
            // rows, which may be empty, are still listed so the screen is not left blank.
            if(!reload) {
                loadList(results);
            }

        } else{
            loadList(results);
        }

    }

    /**
     * Returns true only when a download task was started. The list is then rebuilt later in
     * RefrescarSorteosTask.onPostExecute, not here.
     */
    private boolean refreshList() {
        boolean reload = false;
        if (isNetworkConnected()) {
            // Orientation is locked to portrait while the task runs, so a rotation cannot recreate
            // the activity under the modal dialog. onPostExecute unlocks it with
            // SCREEN_ORIENTATION_SENSOR.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            dialog.setMessage(getResources().getString(R.string.loading));

            new RefrescarSorteosTask(CuponActivity.this).execute();
            reload = true;
        }else{
            openSendStatusDialog(getString(R.string.errorConexion));
        }
        return reload;
    }

    /**
     * Stores the given list as the group rows and maps each group's id to its adicionales child
     * list.
     */
    private void prepareListData(ArrayList<CuponBean> listDataHeader) {
        listDataChild = new HashMap<String, ArrayList<CuponBean>>();
        this.listDataHeader = listDataHeader;

        for (CuponBean r: listDataHeader) {
            // Groups with the same id share one map key, so the later group's children replace the
            // earlier ones.
            listDataChild.put(String.valueOf(r.getId()), r.getAdicionalesCBList());
        }
    }

    /**
     * Long-press menu for a group. The "Lot. Nacional" and "Lot. Navidad" types get the
     * optionsPushLotNac entries, and every other type gets optionsPushEuro. The chosen index is
     * then sent to the action for that row.
     */
    private void openOptionAlertDialog(final String tipo) {

        int array;

        if("Lot. Nacional".equals(tipo) || "Lot. Navidad".equals(tipo)){
            array = R.array.optionsPushLotNac;
        }else{
            array = R.array.optionsPushEuro;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.options)
                .setItems(array, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        ListView list = findViewById(R.id.lvExp);

                        Intent mIntent = getIntent();
                        // The row index is not passed into the dialog. The long-click listener
                        // stores it as the "POSITION" intent extra, and it defaults to 0 if the
                        // extra is absent.
                        int position = mIntent.getIntExtra("POSITION", 0);

                        final CuponBean item = (CuponBean) list.getItemAtPosition(position);

                        // Index 0 shares, 1 speaks, 2 downloads again, and 3 opens the PDF
                        // results. Indexes 4 and 5 both pick a checker by type, as handled below.
                        switch (which) {
                            case 0:
                                compartirCupon(item);
                                break;
                            case 1:
                                speakWords(item.getTextToSpeak());
                                break;
                            case 2:
                                refreshList();
                                break;
                            case 3:
                                showEscrutinioPDF(item);
                                break;
                            // Cases 4 and 5 run the same code. Both national types open
                            // CheckCupon, Euromillones opens CheckEuromillones, and any other type
                            // downloads the escrutinio via ShowEscrutinioTask.
                            case 4:
                                if("Lot. Nacional".equals(item.getTipo()) || "Lot. Navidad".equals(item.getTipo())) {
                                    goToCheck();
                                } else if("Euromillones".equals(item.getTipo())){
                                    goToCheckEuroMillones();
                                } else {
                                    showEscrutinio(item);
                                }
                                break;
                            case 5:
                                if("Lot. Nacional".equals(item.getTipo()) || "Lot. Navidad".equals(item.getTipo())) {
                                    goToCheck();
                                } else if("Euromillones".equals(item.getTipo())){
                                    goToCheckEuroMillones();
                                } else {
                                    showEscrutinio(item);
                                }
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Opens the checked PDF link of a draw. A null link shows the escrutinio connection error.
     * Otherwise the link is URL-encoded into an embedded document viewer URL and opened; if
     * encoding throws, the raw link is opened instead.
     */
    public void mostrarEscrutinio(CuponBean bean) {
        try{

            if(bean.getLinkEscrutinioPDFChecked() == null){
                openSendStatusDialog(getString(R.string.errorConexionEscrutinio));

            }else{
                try {
                    // URLEncoder encodes the link as a query value, so its own ?, & and /
                    // characters do not split the outer viewer URL.
                    showWebviewInDialogPDF("https://docs.google.com/gview?embedded=true&url=" + java.net.URLEncoder.encode(bean.getLinkEscrutinioPDFChecked(), "UTF-8"));
                }catch (Exception e){
                    downloadPDF(bean.getLinkEscrutinioPDFChecked());
                }
            }

        }catch (Exception e){

            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Despite the name, no WebView is built. The URL is handed to downloadPDF, which opens it in
     * another app.
     */
    public void showWebviewInDialogPDF(String url){
        try{

            downloadPDF(url);

        }catch (Exception e){
            Log.e(TAG, "Exception", e);

            downloadPDF(url);
        }
    }

    /**
     * Starts an ACTION_VIEW activity for the URL. Any failure, such as no app being able to handle
     * it, is only logged.
     */
    public void downloadPDF(String url){
        try{

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setType("text/html");
            // setDataAndType sets both the data and the type, so the earlier setType has no
            // further effect.
            i.setDataAndType(Uri.parse(url), "text/html");
            // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once the user leaves
            // it.
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);

        }catch (Exception e){
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Returning false from shouldOverrideUrlLoading lets the WebView itself load every link it is
     * given, rather than handing links to another app.
     */
    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return false;
        }
    }

    /**
     * Sets up the shared progress dialog as non-cancelable, so the user cannot dismiss it while a
     * refresh runs.
     */
    private void initDialog() {
        dialog = new ProgressDialog(this);
        dialog.setTitle(getResources().getString(R.string.actualizando));
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCancelable(false);
    }

    /**
     * No banner is requested during the first week, as decided by CuponUtil.isFirstWeek. Otherwise
     * mediation 1 picks AdMob, 2 picks Audience Network, 3 splits on the parity of the current
     * millisecond, and any other value picks AdMob only when the millisecond is divisible by 3.
     */
    private void loadBanner() {

        if(!CuponUtil.isFirstWeek(this)) {
            switch (Prefs.getAdNetworkMediation(this)) {
                case 1:
                    loadAdmobBanner();
                    break;
                case 2:
                    loadFcbkBanner();
                    break;
                case 3:
                    // A roughly even split: for example, 1700000000000 ms is even, so AdMob is
                    // loaded.
                    if (System.currentTimeMillis() % 2 == 0) {
                        loadAdmobBanner();
                    } else {
                        loadFcbkBanner();
                    }
                    break;
                default:
                    // About one request in three goes to AdMob. For example, 1700000000001 % 3 is
                    // 2, so that call loads the Audience Network banner.
                    if (System.currentTimeMillis() % 3 == 0) {
                        loadAdmobBanner();
                    } else {
                        loadFcbkBanner();
                    }
                    break;
            }
        }
    }

    /**
     * Each call creates a new 320x50 Audience Network banner view and appends it to the
     * bottom_banner container. A load error destroys the ad and falls back to AdMob.
     */
    private void loadFcbkBanner() {

        adFcbkBannerView = new AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_320_50);
        LinearLayout adContainer = findViewById(R.id.bottom_banner);
        adContainer.addView(adFcbkBannerView);

        // Set an extra BannerAdListener
        AdListener listener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad failed to load
                ad.destroy();

                // Falls back to AdMob. Because loadAdmobBanner loads only while
                // currentIntentosLoadBanner is below its max of 1, the chain stops after one trip
                // each way: Audience Network fails, AdMob loads once and fails, Audience Network
                // tries again, fails, and AdMob then makes no request.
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

        // Request an ad
        if(!adFcbkBannerView.isShown()) {
            // The request is made only while the newly added view is not yet shown. The listener
            // is attached through the load config, not on the view.
            adFcbkBannerView.loadAd(adFcbkBannerView.buildLoadAdConfig().withAdListener(listener).build());
        }
    }

    /**
     * Uses the adAdmobBanner view from the layout. A failed load falls back to loadFcbkBanner. The
     * listener is set on every call, even when the retry limit blocks a new request.
     */
    private void loadAdmobBanner(){

        try {
            com.google.android.gms.ads.AdView mAdView = findViewById(R.id.adAdmobBanner);

            mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    Log.e(TAG, "#ads #admob banner FAIL. currentIntentosLoadBanner=" +
                            currentIntentosLoadBanner + " CODE " + errorCode.toString());
                    loadFcbkBanner();
                }

                @Override
                public void onAdLoaded() {
                    Log.w(TAG, "#ads #admob banner LOAD. currenIntentosLoadBanner=" + currentIntentosLoadBanner);
                }

            });

            // The counter increases only when a request is actually sent. With
            // maxIntentosLoadBanner at 1, AdMob is asked at most once per activity instance.
            if(currentIntentosLoadBanner < maxIntentosLoadBanner) {
                mAdView.loadAd(CuponUtil.getAdRequestInstance(this));
                currentIntentosLoadBanner++;
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * cuponId is treated as epoch milliseconds. The data counts as stale when more than
     * 166,500,000 ms have passed since then, or when CuponUtil.isSaturdayAfter1335 accepts that
     * saved time.
     */
    private boolean hayQueActualizar(String cuponId) {

        // A non-numeric id throws NumberFormatException, which nothing here catches.
        long saved = Long.parseLong(cuponId);
        long current = System.currentTimeMillis();
        long diff = current  - saved;

        // Más de ~46 horas desde la última actualización
        if(diff > 1.665e8) {
            return true;
        }else if(CuponUtil.isSaturdayAfter1335(saved)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Sets ViewConfiguration's private static field sHasPermanentMenuKey to false through
     * reflection. The action bar then shows its overflow button even on devices with a hardware
     * menu key.
     */
    private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                // The field is static, so the config instance passed here is ignored by
                // setBoolean. If getDeclaredField cannot find the field, it throws
                // NoSuchFieldException rather than returning null, and the catch below logs it.
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            Log.w(TAG, "Exception", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "**************onCreateOptionsMenu *************************");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Dispatches the menu entries. Both check entries open the same draw chooser. The method
     * returns true for every item, including ids not listed, so none falls through to default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_refresh:
                refreshList();
                break;

            case R.id.menu_actualizar:
                openGooglePlayStore();
                break;

            case R.id.menu_escaner:
                openIntegratorScan();
                break;

            case R.id.settings:
                startActivity(new Intent(this, Prefs.class));
                break;

            case R.id.menu_info:
                startActivity(new Intent(this, Info.class));
                break;

            case R.id.menu_novedades:
                openNovedadesDialog(true);
                break;

            case R.id.menu_reportarIncid:
                openReportarIncidencia();
                break;

            case R.id.menu_exit:
                // Sends the task to the background instead of finishing the activity, so the
                // activity and its state stay alive.
                moveTaskToBack(true);
                break;

            case R.id.menu_check:
                openOptionCheckDialog();
                break;

            case R.id.menu_check2:
                openOptionCheckDialog();
                break;

        }
        return true;
    }

    /**
     * Downloads draw results off the UI thread, saves them to the static mDbHelper, then asks the
     * activity to rebuild the list from the database. Only a WeakReference to the activity is
     * held, so a finished activity can still be collected.
     */
    static class RefrescarSorteosTask extends AsyncTask<Void, Void, ArrayList<CuponBean>> {

        /**
         * Null once the activity is collected. onPostExecute checks for this, but onPreExecute and
         * doInBackground call get() directly.
         */
        WeakReference<CuponActivity> context;
        boolean swipe;

        /**
         * With swipe true, the progress dialog is neither shown nor dismissed, and only the swipe
         * spinner indicates progress.
         */
        public RefrescarSorteosTask(CuponActivity activity, boolean swipe) {
            context = new WeakReference<CuponActivity>(activity);
            this.swipe = swipe;
        }

        /**
         * The one-argument constructor leaves swipe false. refreshList(), the only caller shown,
         * uses it, so the modal dialog appears even for a pull-to-refresh.
         */
        public RefrescarSorteosTask(CuponActivity activity) {
            context = new WeakReference<CuponActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            // The dialog's title and message are reset here because openNovedadesDialog may have
            // shown the shared dialog with other text.
            if(!swipe){
                dialog.setProgress(0);
                dialog.setMax(100);
                dialog.setTitle(context.get().getResources().getString(R.string.actualizando));
                dialog.setMessage(context.get().getResources().getString(R.string.loading));
                dialog.show();
            }
        }

        /**
         * Parses with the default call first. On a null or empty result it calls parse(true) once,
         * then saves whatever list it got.
         */
        @Override
        protected ArrayList<CuponBean> doInBackground(Void... params) {
             ArrayList<CuponBean> list = null;
            if(!isCancelled()) {
                CuponParser parser = new CuponParser(context.get());
                list = parser.parse();

                if(list == null || list.isEmpty()) {
                    list = parser.parse(true);
                }
                // The database is opened again here because the activity may have closed it, and
                // open() is called on every use in this class.
                mDbHelper.open();
                mDbHelper.saveCupones(list);
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<CuponBean> list) {
            // The downloaded list is not used directly. refreshList reloads from the database with
            // the current filter preferences, so the saved rows are shown filtered.
            final CuponActivity activity = context.get();
            if (activity != null && !activity.isFinishing()) {
                if(!swipe){
                    dialog.dismiss();
                }

                Log.d(TAG, "onPostExecute refresh");

                // Undoes the portrait lock set in refreshList(). If the activity is finishing,
                // both the lock and the dialog are left as they are.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                activity.refreshList(list);
            }
        }
    }

    /**
     * The results argument is ignored. Rows are read back from mDbHelper with the lototurf and
     * quini filters, and a running swipe spinner is stopped first.
     */
    public void refreshList(ArrayList<CuponBean> results) {

        if(swipeLayout.isRefreshing()){
            swipeLayout.setRefreshing(false);
        }
        loadList(mDbHelper.getCupones(Prefs.getLototurf(this), Prefs.getQuini(this)));
    }

    /**
     * Rebuilds the list completely on each call: new data maps, a new adapter, new listeners, and
     * a new native ad request.
     */
    private void loadList(ArrayList<CuponBean> results) {

        expListView = findViewById(R.id.lvExp);

        // preparing list data
        prepareListData(results);

        listAdapter = new ExpandableListAdapter(CuponActivity.this, listDataHeader, listDataChild);

        expListView.setAdapter(listAdapter);

        // A long press on a group row opens its option menu. Child rows are ignored, and every
        // long press is consumed, so it never also counts as a click.
        expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View v, int index, long packedPosition) {

                ExpandableListView lv = (ExpandableListView) adapterView;

                if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    CuponBean item = (CuponBean) lv.getItemAtPosition(index);
                    // The flat index is saved in the activity intent so openOptionAlertDialog can
                    // find the same row later. It is a flat position, so it counts expanded child
                    // rows above the item.
                    getIntent().putExtra("POSITION", index);
                    openOptionAlertDialog(item.tipo);
                }

                return true;
            }
        });

        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                long clickTime = System.currentTimeMillis();
                // Two group clicks within the system double-tap timeout open the results. For
                // example, with a 300 ms timeout, clicks at t=1000 and t=1200 differ by 200 ms and
                // trigger it, while a gap of 400 ms does not.
                if (clickTime - mLastClickTime < ViewConfiguration.getDoubleTapTimeout()){
                    CuponBean item = (CuponBean) parent.getExpandableListAdapter().getGroup(groupPosition);
                    if("Lot. Nacional".equals(item.getTipo()) || "Lot. Navidad".equals(item.getTipo())){
                        showEscrutinioPDF(item);
                    }else {
                        showEscrutinio(item);
                    }
                }
                // The time is updated on every click, so a triple tap fires on both the second and
                // the third clicks.
                mLastClickTime = clickTime;

                // Returning false keeps the normal expand or collapse behaviour on every click,
                // including double taps.
                return false;
            }
        });

        expListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int topRowVerticalPosition = (expListView == null || expListView.getChildCount() == 0) ? 0 : expListView.getChildAt(0).getTop();
                // Pull-to-refresh is enabled only when the first visible child's top is at or
                // below the list's top edge. A swipe down while the list is scrolled then scrolls
                // the list instead of starting a refresh. An empty list counts as at the top.
                swipeLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        // A native ad is requested each time the list is rebuilt. Its callbacks hand the ad to the
        // listAdapter created just above.
        createNativeAd();
    }

    /**
     * Asks the TTS engine to check its voice data. The answer arrives in onActivityResult with
     * MY_DATA_CHECK_CODE, and myTTS is created only there.
     */
    private void loadTTS() {
        //check for TTS data
        try{

            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);

        }catch(Exception e){
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Any speech already queued is dropped by QUEUE_FLUSH. If the TTS check never passed, myTTS is
     * still null, and the resulting exception is only logged.
     */
    private void speakWords(String speech) {
        //speak straight away
        try{
            Log.i(TAG, "TTS: " + speech);
            myTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null);

        }catch(Exception e){
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * The TTS check result is matched by request code. Any other request that returns RESULT_OK is
     * treated as a barcode scan, and its SCAN_RESULT extra is read directly from the intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                //the user has the necessary data - create the TTS
                if(myTTS == null) {
                    myTTS = new TextToSpeech(this, this);
                }
            }
        } else if (resultCode == RESULT_OK) {

            //retrieve result of scanning - instantiate ZXing object
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            try{
                // get content from Intent Result
                String scanContent = data.getStringExtra("SCAN_RESULT");
                // get format name of data scanned
                String scanFormat = data.getStringExtra("SCAN_RESULT_FORMAT");

                Log.i(TAG, "contents: "+scanContent + " format: "+ scanFormat);

                // Only a string of exactly 20 digits is accepted. A null scan or null intent makes
                // matcher or getStringExtra throw, and that exception lands in the catch below.
                Pattern pattern = Pattern.compile("[\\d]{20}");
                Matcher matcher = pattern.matcher(scanContent);

                if(matcher.matches()) {
                    // From a matching 20-character string, characters 11 to 15 are taken as the
                    // ticket number, and characters 1 to 4 as the key for numSorteoFechaCheckMap.
                    String numCuponQr = scanContent.substring(11,16);
                    String sorteoId = scanContent.substring(1,5);
                    String fechaSorteo = CuponUtil.numSorteoFechaCheckMap.get(sorteoId);

                    // The ticket is checked online only when CuponUtil.checkSorteoCelebrado
                    // accepts the date found for the key. Otherwise the code is reported as
                    // unreadable.
                    if (CuponUtil.checkSorteoCelebrado(fechaSorteo)) {

                        if (isNetworkConnected()) {
                            // CheckCuponTask receives the shared dialog. Its parameters are the
                            // five-digit number and the date reformatted by
                            // getFechaSorteoCheckFormat.
                            new CheckCuponTask(this, dialog, fechaSorteo).execute(new String[]{numCuponQr, CuponUtil.getFechaSorteoCheckFormat(fechaSorteo)});
                        } else {
                            openSendStatusDialog(getString(R.string.errorConexion));
                        }
                    }else{
                        openSendStatusDialog(getResources().getString(R.string.codigoNoLegible));
                    }
                }else{
                    // A non-matching scan is thrown so it reaches the same unreadable-code dialog
                    // as the parse failures.
                    throw new Exception("CUPON ERROR");
                }

            } catch(Exception e) {
                openSendStatusDialog(getResources().getString(R.string.codigoNoLegible));
            }

        }
    }

    @Override
    public void onInit(int status) {
        if(status == TextToSpeech.SUCCESS){

            // Country-level matches (LANG_COUNTRY_AVAILABLE and LANG_COUNTRY_VAR_AVAILABLE) do not
            // pass this test, so in that case the engine keeps its default language.
            if(myTTS.isLanguageAvailable(new Locale("es")) == TextToSpeech.LANG_AVAILABLE){
                myTTS.setLanguage(new Locale("es"));
            }

        }
    }

    /**
     * Returns the stored cupon count, or 50 if opening or querying the database throws. It creates
     * the helper if none exists yet.
     */
    private int getNumCupones() {
        int cupones = 50;
        try {
            if(mDbHelper == null) {
                mDbHelper = new CuponDatabase(this);
            }
            mDbHelper.open();
            cupones = mDbHelper.getCountCupones();
        } catch (Exception e) {
        }

        return cupones;
    }

    /**
     * Shows an HTML escrutinio inside a WebView in an AlertDialog. A null or empty string shows
     * the escrutinio connection error instead. The Compartir button shares a plain-text version of
     * the HTML.
     */
    public void showWebviewInDialog(final String escrutinio){

        Log.i(TAG, "### showWebviewInDialog: " + escrutinio);

         if(escrutinio == null || escrutinio.isEmpty()){
            openSendStatusDialog(getString(R.string.errorConexionEscrutinio));

        }else{

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("ESCRUTINIO");

                WebView web = new WebView(this);
                web.getSettings().setDefaultTextEncodingName("utf-8");
                // A null base URL loads the HTML as data, with no page origin to resolve relative
                // links against.
                web.loadDataWithBaseURL(null, escrutinio, "text/html", "utf-8", null);
                builder.setView(web);

                builder.setIcon(R.drawable.logo_cupon);

                builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.setPositiveButton("Compartir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The HTML is flattened to text before sharing, and
                        // CuponUtil.saltoLineaOrdinales adjusts its line breaks.
                        String texto = Html.fromHtml(escrutinio).toString();
                        texto = CuponUtil.saltoLineaOrdinales(texto);

                        compartirTexto(texto);
                    }
                });

                builder.show();
            }
    }

    public void openSendStatusDialog(String texto) {
        openSendStatusDialog(texto, null);
    }

    /**
     * Picks the title and buttons by searching the lower-cased text. texto must not be null,
     * because toLowerCase is called on it. A winning result also gets VOTE and COMPARTIR buttons
     * and plays the default notification sound.
     */
    public void openSendStatusDialog(final String texto, final String nuevoCupon) {

        ContextThemeWrapper cw = new ContextThemeWrapper( this, R.style.AlertDialogCustom);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);

        builder.setTitle(getResources().getString(R.string.tituloInfoPremios));

        boolean premiado = false;
        // The no-prize phrases are tested first. This matters because "no ha obtenido premio" also
        // contains " ha obtenido premio", so testing the winning phrases first would mark a losing
        // ticket as a winner.
        if(texto.toLowerCase().contains("no ha obtenido premio") || texto.toLowerCase().contains("no ha sido premiado") ||
                texto.toLowerCase().contains("no está premiado")){

            builder.setTitle(getResources().getString(R.string.tituloNoPremiado));
            builder.setMessage(Html.fromHtml("<Big><b>" + texto + "</b><p/>" + getResources().getString(R.string.tituloInformativo) + "</Big>"));

        }else if(texto.toLowerCase().contains(" ha obtenido premio") || texto.toLowerCase().contains("ha sido premiado con") ||
                texto.toLowerCase().contains("le corresponden")){

            // Only this branch sets premiado, and premiado controls both the extra buttons and the
            // sound below.
            premiado = true;
            builder.setTitle(getResources().getString(R.string.tituloPremiado));
            builder.setMessage(Html.fromHtml("<Big><b>" + texto + "</b><p/>" + getResources().getString(R.string.tituloInformativo) + "</Big>"));

        }else{
            // Text with none of the phrases, such as a connection error, gets the generic title
            // and omits the informative footer.
            builder.setTitle(getResources().getString(R.string.tituloOtro));
            builder.setMessage(Html.fromHtml("<Big><b>" + texto + "</b><p/></Big>"));
        }

        if(premiado){
            builder.setPositiveButton(Html.fromHtml("<Big><b>VOTE</b></Big>"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse(Prefs.getAppLink(CuponActivity.this)));
                    startActivity(webIntent);
                }
            });

            builder.setNegativeButton(Html.fromHtml("<Big><b>COMPARTIR</b></Big>"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {


                    compartirPorWhatsapp(texto);
                }
            });

        }


        builder.setNeutralButton(Html.fromHtml("<Big><b>VOLVER</b></Big>"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Any failure while playing the sound, including getRingtone returning null, is caught and
        // logged, and the dialog is still shown.
        if(premiado) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
            }
        }
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The stored version string is compared with the installed versionName, and any difference
     * counts as an update. The first unforced run after an update records the new version, then
     * loads history online or saves one fixed draw offline. A forced call (true) only shows the
     * news dialog.
     */
    protected void openNovedadesDialog(boolean mostrarSiempre) {

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String v = Prefs.getMostrarNovedades(this);

            Log.i(TAG, "v: " + v + " info.versionName: " + pInfo.versionName + " " + v.compareTo(pInfo.versionName) + " " + (v.compareTo(pInfo.versionName) < 0));

            // compareTo != 0 makes any change count, including a downgrade. The stored value must
            // not be null, since only NameNotFoundException and Resources.NotFoundException are
            // caught.
            if (mostrarSiempre || v.compareTo(pInfo.versionName) != 0) {
                if (!mostrarSiempre) {
                    // The version is saved before the work below, so this one-off branch does not
                    // repeat on the next start even if that work fails.
                    Prefs.setMostrarNovedades(this, pInfo.versionName);

                    boolean isConnected = isNetworkConnected();
                    if (isConnected) {
                        // This replaces the static dialog, and the history task keeps this
                        // instance. initDialog later assigns a fresh dialog to the field for
                        // refreshes.
                        dialog = new ProgressDialog(this);
                        dialog.setTitle(getResources().getString(R.string.actualizando));
                        dialog.setMessage(getResources().getString(R.string.actualizando));
                        dialog.setCancelable(false);

                        new CargarHistoricoTask(this, dialog).execute();
                    } else {

                        // Offline, a single predefined draw is written through saveSorteo, so the
                        // list has that result even without a download.
                        if (mDbHelper == null) {
                            mDbHelper = new CuponDatabase(this);
                        }

                        mDbHelper.open();

                        CuponBean cuponNavidad = new CuponBean();
                        cuponNavidad.setId(1640127600095L);
                        cuponNavidad.setTipoParser("Lot. Navidad");
                        cuponNavidad.setNumero("86148");
                        cuponNavidad.setAdic("2º Prem 72119/3º Prem 19517/4º Prem 42833/4º Prem 91179/5º Prem 24198/5º Prem 26711/5º " +
                                "Prem 34345/5º Prem 69457/5º Prem 70316/5º Prem 89053/5º Prem 89109/5º Prem 92052");
                        cuponNavidad.setFechaParser("mié, 22/12/2021");

                        mDbHelper.saveSorteo(cuponNavidad);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.novedades));

                    builder.setMessage(Html.fromHtml("Ahora puede comprobar manualmente su boleto de Euromillones, Suerte!"));

                    builder.setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Exception", e);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Exception", e);
        }

    }

    /**
     * Delegates to FiveStarsDialog, configured with setUpperBound(4) and showAfter(15). Any
     * exception it throws is logged, so startup continues.
     */
    protected void openRatingDialog(){
        try {

            FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(this).setUpperBound(4);
            fiveStarsDialog.showAfter(15);

        } catch (Exception e) {
            Log.e(TAG, "Exception openRatingDialog", e);
        }
    }

    /**
     * Shows the terms dialog only while the acceptance preference is false. Pressing Aceptar then
     * offers the history download.
     */
    protected void openCookiesDialog() {

        try {
            if(!Prefs.getAceptarCookies(this)) {

                ContextThemeWrapper cw = new ContextThemeWrapper( this, R.style.AlertDialogCustom);
                AlertDialog.Builder builder = new AlertDialog.Builder(cw);

                builder.setTitle(getResources().getString(R.string.terminosTitle));

                TextView tv = new TextView(this);
                tv.setTextSize(18);
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.LEFT);
                tv.setPadding(10, 10, 10, 5);
                tv.setMovementMethod(LinkMovementMethod.getInstance());

                tv.setText(Html.fromHtml("<p align=\"justify\">Esta aplicación NO requiere ningún tipo de registro y NO recoge datos de carácter personal, sensibles " +
                                "o confidenciales. La app puede recopilar otro tipo de información. " +
                                "Esta aplicación utiliza servicios y tecnologías de Google, Facebook para mejorar su contenido y seguir ofreciéndolo de forma gratuita. " +
                                "Al utilizarla acepta el uso de cookies y/o identificadores.<br/> <a href='https://privacy.example/'>Ver Más Info</a></p>" +
                        "<p>Puede configurar su id de publicidad desde la pantalla de Ajustes."+
                        "</p>"));

                builder.setView(tv);

                builder.setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        openCargarHistoricoDialog();
                    }
                });

                builder.show();
                // The preference is set right after show(), not in the button handler, so the
                // dialog appears once even if it is dismissed with the back key.
                Prefs.setAceptarCookies(this, true);
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * The check task is started only when CuponUtil.checkPeriodNewVersionAvalaible allows it.
     */
    protected void checkNewVersionAvalaible() {

        if(CuponUtil.checkPeriodNewVersionAvalaible()) {
            new CheckNewVersionAvalaibleTask(this).execute();
        }
    }

    protected void refreshAdInterval() {

        if(CuponUtil.checkAdInterval(this)) {
            new RefreshAdIntervalTask(this).execute();
        }
    }

    /**
     * Shows an update prompt only when the installed version is strictly older than latestVersion
     * according to CuponUtil.compareVersion. A null or equal version shows nothing. The only
     * button opens the app link.
     */
    public void openNewVersionAvalaibleDialog(String latestVersion){

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            if(latestVersion != null) {

                if(CuponUtil.compareVersion(pInfo.versionName, latestVersion) < 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Atención!");

                    builder.setMessage(Html.fromHtml("<Big><b>Esta versión necesita actualizarse. ¿Desea actualizar a la versión más reciente?</b></Big>"));

                    builder.setNegativeButton("Actualizar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent webIntent = new Intent(Intent.ACTION_VIEW);
                            webIntent.setData(Uri.parse(Prefs.getAppLink(CuponActivity.this)));
                            startActivity(webIntent);
                        }
                    });

                    builder.show();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Unlike openNewVersionAvalaibleDialog, this always shows a dialog. It offers an update when a
     * newer version exists, and otherwise shows the up-to-date message.
     */
    public void openVersionAvalaibleDialog(String latestVersion){

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            ContextThemeWrapper cw = new ContextThemeWrapper( this, R.style.AlertDialogCustom);
            AlertDialog.Builder builder = new AlertDialog.Builder(cw);
            builder.setTitle(getResources().getString(R.string.menu_actualizar));

            if (latestVersion != null && CuponUtil.compareVersion(pInfo.versionName, latestVersion) < 0) {

                builder.setMessage(Html.fromHtml("<Big>" + getResources().getString(R.string.actualizarVersionDisponible) + "</Big>"));

                builder.setNegativeButton("Actualizar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent webIntent = new Intent(Intent.ACTION_VIEW);
                        webIntent.setData(Uri.parse(Prefs.getAppLink(CuponActivity.this)));
                        startActivity(webIntent);
                    }
                });

            } else {
                builder.setMessage(Html.fromHtml("<Big>" + getResources().getString(R.string.actualizarOK) + "</Big>"));

                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            }

            builder.show();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Exception", e);
        }
    }

    protected void openCargarHistoricoDialog() {

        try {
            ContextThemeWrapper cw = new ContextThemeWrapper( this, R.style.AlertDialogCustom);
            AlertDialog.Builder builder = new AlertDialog.Builder(cw);

            builder.setTitle(getResources().getString(R.string.cargarHistorico));

            TextView tv = new TextView(this);
            tv.setTextSize(18);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding(10, 10, 10, 5);
            tv.setMovementMethod(LinkMovementMethod.getInstance());

            tv.setText(Html.fromHtml("<p align=\"justify\">Desea cargar los resultados de los sorteos de los últimos 3 meses.</p>"));

            builder.setView(tv);

            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });


            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    boolean isConnected = isNetworkConnected();
                    if (isConnected) {
                        // The task gets a dialog of its own, so a refresh still running keeps
                        // and dismisses the shared CuponActivity.dialog.
                        ProgressDialog historicoDialog = new ProgressDialog(CuponActivity.this);
                        historicoDialog.setTitle(getResources().getString(R.string.cargandoHistorico));
                        historicoDialog.setMessage(getResources().getString(R.string.cargandoHistoricoDesc));
                        historicoDialog.setCancelable(false);

                        new CargarHistoricoTask(CuponActivity.this, historicoDialog).execute();
                    } else {
                        openSendStatusDialog(getString(R.string.errorConexion));
                    }
                }
            });

            builder.show();


        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Interstitials are requested only when CuponUtil.checkShowInterstitialAd allows it. The
     * network is chosen with the same mediation split as loadBanner. Whichever ad loads is shown
     * at once by its load callback.
     */
    protected void createInterstialAd() {

        if(CuponUtil.checkShowInterstitialAd(this)) {
            switch (Prefs.getAdNetworkMediation(this)) {
                case 1:
                    createInterstialAdmobAd();
                    break;
                case 2:
                    createInterstialFcbkAd();
                    break;
                case 3:
                    if (System.currentTimeMillis() % 2 == 0) {
                        createInterstialAdmobAd();
                    } else {
                        createInterstialFcbkAd();
                    }
                    break;

                default:
                    if (System.currentTimeMillis() % 3 == 0) {
                        createInterstialAdmobAd();
                    } else {
                        createInterstialFcbkAd();
                    }
                    break;
            }
        }
    }

    /**
     * Any previous Audience Network interstitial is destroyed before a new one is created. The ad
     * shows itself on load, and load errors are only logged, with no fallback.
     */
    private void createInterstialFcbkAd() {

        try {
            if (interstitialFcbkAd != null) interstitialFcbkAd.destroy();
            interstitialFcbkAd = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
            // Set listeners for the Interstitial Ad
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // Ad error callback
                    Log.e(TAG, "#ads createInterstialFcbkAd inter FAIL. currenIntentosLoadInter=" +
                            currenIntentosLoadInter + "  CODE " + error);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.e(TAG, "#ads createInterstialFcbkAd inter LOAD");
                    // The ad is shown as soon as it loads, so the request and the display happen
                    // together, during onCreate.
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
                    interstitialFcbkAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
        } catch (Exception e) {
            Log.e(TAG, "Exception createInterstialFcbkAd", e);
        }
    }

    /**
     * Loads an AdMob interstitial with the ad unit id from resources. On success the ad is stored
     * and shown immediately. A failure is only logged.
     */
    protected void createInterstialAdmobAd() {

        try {

            InterstitialAd.load(this, getResources().getString(R.string.intersticial_ad_unit_id), CuponUtil.getAdRequestInstance(this),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The ad must be stored in the field before showInterstitialAdmobAd,
                            // which reads interstitial rather than the callback argument.
                            CuponActivity.this.interstitial = interstitialAd;

                            Log.w(TAG, "#ads #admob inter LOAD. currenIntentosLoadInter=" + currenIntentosLoadInter);

                            showInterstitialAdmobAd();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {

                            Log.e(TAG, "#ads #admob inter FAIL. currenIntentosLoadInter=" +
                                    currenIntentosLoadInter + "  CODE " + loadAdError.toString());
                        }
                    });
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Exception createInterstialAdmobAd", e);
        }
    }

    public void setLastInterstitialAd(){
        Prefs.setLastInterstitialAd(this, System.currentTimeMillis());
    }

    /**
     * Shows the stored AdMob interstitial and records the show time in Prefs. With no ad loaded,
     * it requests a new one only while the retry counter is below its max.
     */
    protected void showInterstitialAdmobAd() {

        try {
            if (interstitial != null) {
                interstitial.show(this);
                Prefs.setLastInterstitialAd(this, System.currentTimeMillis());
            } else {
                // The counter goes up after the request starts, so with maxIntentosLoadInter at 1
                // only one extra request is made per activity.
                if (currenIntentosLoadInter < maxIntentosLoadInter) {
                    createInterstialAd();
                    currenIntentosLoadInter++;
                }
            }

        } catch (Exception exc) {
            Log.e(TAG, "Error en showInterstitialAdmobAd", exc);
        }
    }

    /**
     * Any exception, including a null interstitialFcbkAd, is logged. The show time is recorded
     * only when show() returns normally.
     */
    protected void showFcbkInterstitialAd() {

        try {
            interstitialFcbkAd.show();
            Prefs.setLastInterstitialAd(this, System.currentTimeMillis());
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
    }

    protected void showToast() {
        Toast.makeText(getApplicationContext(), "loading...", Toast.LENGTH_SHORT).show();
    }

    private void openGooglePlayStore(){

        try {

            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(Prefs.getAppLink(this)));
            startActivity(webIntent);
        } catch(Exception exc) {

            Log.e(TAG, "Error", exc);
        }
    }

    private void goToCheck() {
        Intent mIntent = new Intent(this, CheckCupon.class);
        startActivity(mIntent);
    }

    private void goToCheckEuroMillones() {
        Intent mIntent = new Intent(this, CheckEuromillones.class);
        startActivity(mIntent);
    }

    /**
     * Downloads the HTML escrutinio in ShowEscrutinioTask when a network exists. Offline, it shows
     * the connection error.
     */
    private void showEscrutinio(CuponBean bean) {
        try{
            if(isNetworkConnected()) {
                new ShowEscrutinioTask(this).execute(bean);

            }else{
                openSendStatusDialog(getString(R.string.errorConexion));
            }

        }catch(Exception e){
            Log.e(TAG, "Error", e);
        }
    }

    /**
     * CheckURLTask receives the draw and runs only when a network exists. Offline, it shows the
     * connection error.
     */
    private void showEscrutinioPDF(CuponBean bean) {
        try{
            if(isNetworkConnected()) {
                new CheckURLTask(this).execute(bean);
            }else{
                openSendStatusDialog(getString(R.string.errorConexion));
            }

        }catch(Exception e){
            Log.e(TAG, "Error", e);
        }
    }

    private void compartirCupon(CuponBean bean) {
        String texto = bean.getTextToShare();
        compartirTexto(texto);
    }

    /**
     * Uses the app chosen in the sharing preference. Any exception on that path retries with
     * CuponUtil.compartirPorOtro.
     */
    private void compartirTexto(String texto){

        try{
            if(Prefs.getCompartirWhatsapp(this)){

                CuponUtil.compartirPorWhatsapp(this, texto);
            }else{
                CuponUtil.compartirPorOtro(this, texto);

            }

        }catch(Exception ex){
            CuponUtil.compartirPorOtro(this, texto);
        }
    }

    /**
     * Starts a ZXing scan of one-dimensional barcodes on camera 0, with orientation unlocked. The
     * result is delivered to onActivityResult.
     */
    private void openIntegratorScan() {

        try{
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);

            scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            scanIntegrator.setPrompt("COLOQUE  LA  LÍNEA  A  LO  LARGO  DEL  CÓDIGO  DE  BARRAS.\n" +
                    "PUEDE ENCENDER / APAGAR  EL  FLASH  CON  LAS  TECLAS  DE  VOLUMEN");
            scanIntegrator.setCameraId(0);  // Use a specific camera of the device

            scanIntegrator.setBarcodeImageEnabled(true);
            scanIntegrator.setOrientationLocked(false);
            scanIntegrator.initiateScan();
        }catch(Exception e){
            Log.e(TAG, "Error", e);
        }
    }

    /**
     * Opens an email chooser with app version, device brand, model and API level filled in. Any
     * failure, including getPackageInfo, shows a toast instead.
     */
    private void openReportarIncidencia(){

        try{
            Intent mIntent = new Intent(Intent.ACTION_SEND);

            final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            String info = "LAE - loterías v." + pInfo.versionName +  " Info " + Build.BRAND + " " + Build.MODEL + " " + "API:" + Build.VERSION.SDK_INT;

            // The message/rfc822 type limits the chooser to apps that handle email.
            mIntent.setType("message/rfc822");
            mIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
            mIntent.putExtra(Intent.EXTRA_SUBJECT, "LAE - Welnelio: Incidencia detectada");
            mIntent.putExtra(Intent.EXTRA_TEXT   , "Escriba aquí el problema detectado.\nInfo: " + info + "\nDetalles: ");
            startActivity(Intent.createChooser(mIntent, "Enviar email Incidencia"));

        }catch(Exception ex){
            Toast.makeText(this, "Imposible reportar incidencia, intentelo más tarde.", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // A non-null active network only means some network is selected, not that it can reach the
        // internet. Tasks started after this check may still fail offline.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Starts the swipe spinner and shows a toast at the top. refreshList then decides whether a
     * download starts.
     */
    @Override
    public void onRefresh() {
        // Refresh items
        swipeLayout.setRefreshing(true);

// Parent layout
        LinearLayout mLinearLayoutParent = new LinearLayout(this);
        mLinearLayoutParent.setBackgroundResource(R.color.black);

// Child item 1
        TextView text = new TextView(this);
        text.setTextColor(Color.parseColor("#FFFFFF"));
        text.setTextSize(19.0f);
        text.setText("    Actualizando  Resultados ...   ");
        mLinearLayoutParent.addView(text);

// Set custom layout
        Toast toast = new Toast(this);
        toast.setView(mLinearLayoutParent);

// Set custom layout position
        toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 12);

// Set duration
        toast.setDuration(Toast.LENGTH_LONG);

// Show Toast
        toast.show();

        // Offline, refreshList shows the connection error dialog instead of starting a download,
        // and the spinner stops here; online, refreshList(ArrayList) stops it.
        if (!refreshList()) {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Picks the native ad source from the same mediation value, but with a different mapping from
     * loadBanner: 1 uses Audience Network, 2 splits by parity, 3 uses Audience Network only when
     * the millisecond is divisible by 3, and any other value splits by parity.
     */
    protected void createNativeAd() {

        switch (Prefs.getAdNetworkMediation(this)) {
            case 1:
                createFcbkNativeAdsManager();
                break;
            case 2:
                if (System.currentTimeMillis() % 2 == 0) {
                    createNativeAdmobAd();
                } else {
                    createFcbkNativeAdsManager();
                }

                break;
            case 3:
                if (System.currentTimeMillis() % 3 == 0) {
                    createFcbkNativeAdsManager();
                } else {
                    createNativeAdmobAd();
                }

                break;
            default:
                if (System.currentTimeMillis() % 2 == 0) {
                    createNativeAdmobAd();
                } else {
                    createFcbkNativeAdsManager();
                }

                break;
        }

    }

    /**
     * Loads Prefs.getNativeAdsManagerSize Audience Network native ads and gives the manager to the
     * list adapter when they arrive. An error falls back to an AdMob banner-style native ad.
     */
    public void createFcbkNativeAdsManager() {
        try {
            manager = new NativeAdsManager(this, "YOUR_FB_NATIVE_PLACEMENT_ID", Prefs.getNativeAdsManagerSize(this));

            NativeAdsManager.Listener listener = new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {

                    // listAdapter is whatever adapter the latest loadList created, so ads that
                    // arrive after a rebuild go to the new list.
                    listAdapter.nativesAdsManagerFcbkLoaded(manager);
                }

                @Override
                public void onAdError(AdError adError) {
                    Log.w(TAG, "#createNativeFcbk onAdError " + adError.getErrorMessage());
                    // Falls back to the plain AdMob view only. That view's failure just logs, so
                    // this chain ends there.
                    createNativeExpressAdmobAd();
                }
            };

            manager.setListener(listener);
            manager.loadAds();
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
    }

    /**
     * Requests two AdMob views at once. Each one that loads is passed to the adapter through its
     * own callback.
     */
    private void createNativeAdmobAd() {
        createNativeExpressVideoAdmobAd();
        createNativeExpressAdmobAd();
    }

    /**
     * Builds an AdMob view with a random size from CuponUtil.getRandomBannerSize and hands it to
     * the adapter when loaded. A failure is only logged, which ends the fallback chain.
     */
    private void createNativeExpressAdmobAd() {
        try {
            final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);

            adView.setAdSize(CuponUtil.getRandomBannerSize());
            adView.setAdUnitId("YOUR_ADMOB_NATIVE_AD_UNIT_ID");
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "#Native Express AdmobAd LOAD");
                    listAdapter.nativeExpressAdmobAdLoaded(adView);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    Log.e(TAG, "#ads #Native Banner createNativeExpressAdmobAd ERROR " + errorCode.toString());
                }
            });
            adView.loadAd(CuponUtil.getAdRequestInstance(this));
        } catch (Exception exc) {
            Log.e(TAG, "Error", exc);
        }
    }

    /**
     * Same as createNativeExpressAdmobAd but with the video ad unit. A failure here falls back to
     * Audience Network, whose own error then falls back to the plain AdMob view.
     */
    private void createNativeExpressVideoAdmobAd() {

        try {
            final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);

            adView.setAdSize(CuponUtil.getRandomBannerSize());
            adView.setAdUnitId("YOUR_ADMOB_NATIVE_VIDEO_AD_UNIT_ID");
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "#Native Express Video AdmobAd LOAD");
                    listAdapter.nativeExpressVideoAdmobAdLoaded(adView);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    Log.e(TAG, "#ads Native Banner 2 AdmobAd FAIL CODE: " + errorCode.toString());
                    createFcbkNativeAdsManager();
                }
            });
            adView.loadAd(CuponUtil.getAdRequestInstance(this));
        } catch (Exception exc) {
            Log.e(TAG, "Error", exc);
        }
    }

    /**
     * Index 0 opens CheckCupon, and every other index opens CheckEuromillones.
     */
    private void openOptionCheckDialog() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.sorteos)
                .setItems(R.array.optionsSorteos, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent;
                        switch (which) {
                            case 0:
                                mIntent = new Intent(CuponActivity.this, CheckCupon.class);
                                break;

                            default:
                                mIntent = new Intent(CuponActivity.this, CheckEuromillones.class);
                                break;

                        }
                        startActivity(mIntent);
                    }
                }).show();
    }

    /**
     * Inner, non-static class, so onClick can call the enclosing activity's speakWords. The text
     * is rewritten by CuponUtil.replaceTextToSpeak with the date before it is spoken.
     */
    class SpeakOnClickListener implements DialogInterface.OnClickListener {

        String textToSpeak;
        String fecha;
        public SpeakOnClickListener(String textToSpeak, String fecha) {
            this.textToSpeak = textToSpeak;
            this.fecha = fecha;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            speakWords(CuponUtil.replaceTextToSpeak(textToSpeak, fecha));
        }
    }

    /**
     * Shares the text with the app link appended after a space. It first targets one package
     * directly, and if starting that activity throws, it shows a general chooser.
     */
    private void compartirPorWhatsapp(String texto) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, texto
                .concat(" ")
                .concat(Prefs.getAppLink(CuponActivity.this)));
        shareIntent.setType("text/plain");

        // Verifica si hay instalado WhatsApp
        try {
            shareIntent.setPackage("com.whatsapp");
            startActivity(shareIntent);

        } catch (Exception e) {
            // Si no hay intenta compartir a través de otra aplicacion
            shareIntent.setPackage(null);
            // The package is cleared before the chooser is built, so every app that accepts
            // text/plain is listed.
            startActivity(Intent.createChooser(shareIntent, "Compartir por:"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases the ad objects and the speech engine before the activity goes away.
     */
    @Override
    protected void onDestroy() {

        if (interstitialFcbkAd != null) {
            interstitialFcbkAd.destroy();
        }
        if (adFcbkBannerView != null) {
            adFcbkBannerView.destroy();
        }

        if (myTTS != null) {
            myTTS.shutdown();
        }

        if (nativeFcbkAd != null) {
            nativeFcbkAd.destroy();
        }

        // mDbHelper is static and is set during onCreate by loadCupones. The close happens before
        // super.onDestroy, so a task that finishes later reopens it before use.
        mDbHelper.close();

        super.onDestroy();
    }
}
