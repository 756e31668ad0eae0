package app.sdk;

import android.content.Context;

import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Registers the push SDKs once the user has accepted the agreement. The registration ids arrive
 * in XmMessageReceiver / VivoMessageReceiver, which put them in AppConstants.pendingToken.
 */
public class AppSdkManager {

    private static AppSdkManager instance;
    private final Context context;

    private AppSdkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppSdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppSdkManager(context);
        }
        return instance;
    }

    public void init() {
        MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        PushClient vivoPush = PushClient.getInstance(context);
        if (vivoPush.isSupport()) {
            vivoPush.initialize();
        }
    }
}
