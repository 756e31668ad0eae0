package com.cysavik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavik.activity.MainActivity;
import com.cysavik.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import app.common.HttpClientProvider;
import okhttp3.OkHttpClient;

import backend.BackendServer;

/** Starts the backend replacement for a test class and points the app at it. */
public final class Backend {
    private Backend() {
    }

    public static BackendServer start() {
        // Each test has a new application; screens of an earlier test must not get this one's broadcasts.
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        app.calendar.AppConstants.pendingUrl = ""; // nor a WeChat answer that an earlier test left pending
        BackendServer server = BackendServer.start(0);
        System.setProperty("cysavik.base", server.base());
        return server;
    }

    /** Signs a seeded user in as a returning user: the saved session, then the launcher restores it. */
    public static MainActivity signIn(String userId, String token, String did) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("access_token", token).putString("did", did).commit();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> User.getCurrentUser().getUserName() != null);
        splash.findViewById(R.id.right_image).performClick(); // tapped through, so its timer starts no home mid-test;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // callers tap again for home
        return splash;
    }

    /** A returning user who has already accepted the privacy agreement (DFHomeActicity's keys). */
    public static void agreementAccepted() {
        RuntimeEnvironment.getApplication().getSharedPreferences("agreement", Context.MODE_PRIVATE).edit()
                .putBoolean("showed_argeement", true).putInt("agreement_version", Integer.MAX_VALUE).commit();
    }

    /** OkHttp calls not yet answered (an answer is posted to the main looper before its call ends). */
    private static int requestsInFlight() {
        try {
            Method client = HttpClientProvider.class.getDeclaredMethod("getOkHttpClient");
            client.setAccessible(true);
            return ((OkHttpClient) client.invoke(null)).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds and every request sent has been answered. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() || requestsInFlight() > 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
