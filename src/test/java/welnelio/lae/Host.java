package welnelio.lae;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

/**
 * The part of the Android host that Robolectric leaves out: at process start Android creates the
 * manifest's content providers (Firebase, WorkManager), highest initOrder first, before any
 * activity. The app's own statics outlive a test in Robolectric's class loader, so they are reset
 * as a new process would have them.
 */
public final class Host {

    private static final String SETTINGS = System.getProperty("stub.settings");
    private static final String DATA = System.getProperty("stub.data");

    private Host() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void startProcess() throws Exception {
        // what a previous test left running finishes in its own process, as it would on a device
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30_000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException leftover) {
            // a callback of the previous process
        }
        System.setProperty("stub.settings", SETTINGS);
        System.setProperty("stub.data", DATA);
        System.clearProperty("stub.down");
        CuponActivity.mDbHelper = null;
        Prefs.lototurfValueChanged = false;
        Method clear = FirebaseApp.class.getDeclaredMethod("clearInstancesForTest");
        clear.setAccessible(true);
        clear.invoke(null);
        WorkManagerImpl.setDelegate(null);

        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider((Class) Class.forName(provider.name)).create(provider);
        }
    }

    /** Runs the main looper until the app's background tasks and what they post are done. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60_000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(30);
        }
    }

    /** The replacement sites publish this version in the settings file, until the next test. */
    public static void serveVersion(String version) throws Exception {
        File file = File.createTempFile("settings", ".xml");
        String xml = new String(Files.readAllBytes(Paths.get(SETTINGS)), StandardCharsets.UTF_8)
                .replaceAll("<version>[^<]*</version>", "<version>" + version + "</version>");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.settings", file.getPath());
    }

    /** A user who has opened this version before and accepted the terms. */
    public static void returningUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Prefs.setMostrarNovedades(context, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        Prefs.setAceptarCookies(context, true);
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The alert dialogs on screen, oldest first (progress dialogs left out). */
    public static List<AlertDialog> dialogs() {
        List<AlertDialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                shown.add((AlertDialog) dialog);
            }
        }
        return shown;
    }

    /** The newest dialog on screen. */
    public static AlertDialog dialog() {
        List<AlertDialog> shown = dialogs();
        if (shown.isEmpty()) {
            throw new AssertionError("no dialog on screen");
        }
        return shown.get(shown.size() - 1);
    }

    public static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    public static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage()).trim();
    }

    /** Presses a dialog's button; its handler runs on the main looper. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets the activities started so far. */
    public static void forgetStarted() {
        while (started() != null) {
            // drop it
        }
    }

    /** The activity that the screen last started for a result and that matches, skipping earlier ones. */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity, Predicate<Intent> matches) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        while (!matches.test(started.intent)) {
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        return started;
    }

    /** The next activity the app started, or null. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
