package welnelio.lae;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The part of the Android host that Robolectric leaves out: at process start Android creates the
 * manifest's content providers (Firebase, WorkManager), highest initOrder first, before any
 * activity. The app's own statics outlive a test in Robolectric's class loader, so they are reset
 * as a new process would have them.
 */
public final class Host {

    private Host() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void startProcess() throws Exception {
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
}
