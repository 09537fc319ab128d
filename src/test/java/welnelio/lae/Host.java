package welnelio.lae;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.RuntimeEnvironment;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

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
}
