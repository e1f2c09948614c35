/*
 * The host's part, shared by StartApp and the tests: what Android and the device would do around
 * the app under Robolectric. It starts the server stand-in once per JVM and points the app's
 * api.base.url setting at it, creates the content providers the manifest would (Picasso's),
 * starts the activity an Intent names, and lets the main looper run until a reply has arrived.
 */
package com.fennotro.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import app.core.AppUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.util.DataSource;

public final class Host {
    private static ServerStandIn server;

    private Host() {
    }

    /** The server stand-in, started on first use, with api.base.url pointing at it. */
    public static synchronized ServerStandIn server() {
        if (server == null) {
            try {
                server = ServerStandIn.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("api.base.url", server.baseUrl());
        }
        return server;
    }

    /**
     * What the platform does for a new app process: start the server and the providers; the
     * device also has its default notification sound, and the user has allowed notifications
     * the first time Android asked.
     */
    public static void boot() {
        server();
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * A new account like the seed one (same services and balance) under a mobile number of its
     * own, signed in as a successful LOGIN leaves the app: session in AppUtils, login saved.
     */
    public static Store.Account signInNew() {
        Store store = server().store;
        Store.Account account;
        synchronized (store) {
            try {
                account = store.addAccount(new org.json.JSONObject(store.byMobile("9876543210").data.toString()));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            account.put("mobile", String.valueOf(7000000000L + Long.parseLong(account.id())));
            account.put("customer_display_id", "RT" + (1000 + Integer.parseInt(account.id())));
            account.token = store.newToken();
        }
        AppUtils.customerId = account.id();
        AppUtils.token = account.token;
        AppUtils.saveLoginCredentials(RuntimeEnvironment.getApplication(), account.get("mobile"), account.get("password"));
        return account;
    }

    /** Creates, starts and resumes the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the activity the given one asked for last, or returns null when it asked for none. */
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : start(next);
    }

    /**
     * Runs the main looper until done holds. Replies arrive on worker threads and reach the main
     * looper as messages, so this idles, checks, moves the clock a little and waits a little
     * real time; it gives up after timeoutMs.
     */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            main.idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            main.idleFor(Duration.ofMillis(10));
            main.poll(10);
        }
    }

    /** The shown button with the given text, as a user would find it. */
    public static View button(View root, String text) {
        if (root.isShown() && root instanceof android.widget.Button && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = button(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts (and empty fields' hints) a user sees in the view tree, in layout order. */
    public static List<String> visibleText(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if ((text == null || text.length() == 0) && view instanceof EditText && textView.getHint() != null) {
                text = textView.getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
