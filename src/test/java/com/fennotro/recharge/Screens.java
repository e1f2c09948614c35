package com.fennotro.recharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.server.Store;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppUtils;

import java.util.ArrayList;
import java.util.List;

/** What the recharge tests share: a signed-in account, the home tiles, and results going back. */
final class Screens {

    private Screens() {
    }

    /** A fresh signed-in account with no PIN set. */
    static Store.Account signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("pin_pref", Context.MODE_PRIVATE).edit().clear().commit();
        return Host.signInNew();
    }

    /** Opens home, waits for its service tiles and taps the one with the label. */
    static <T extends Activity> T tile(int label) {
        HomeActivity home = Host.start(HomeActivity.class);
        String text = home.getString(label);
        AdapterView<?> grid = home.findViewById(R.id.gvServices);
        Host.idleUntil(() -> find(grid, text) != null, 10_000);
        find(grid, text).performClick();
        return Host.follow(home);
    }

    private static View find(AdapterView<?> grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (has(grid.getChildAt(i), text)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the view or one inside it shows the text, on screen or scrolled off it. */
    static boolean has(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (has(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The row of a list or grid showing the text, once the list has loaded. */
    static View row(AdapterView<?> list, String text) {
        Host.idleUntil(() -> find(list, text) != null, 10_000);
        return find(list, text);
    }

    /** Hands the finished child's result to the parent that started it for a result. */
    static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Once the loading spinner has gone, picks the named operator from the list the field opens. */
    static void pick(Activity activity, int field, String name) {
        Host.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing(), 10_000);
        activity.findViewById(field).performClick();
        Activity select = Host.follow(activity);
        row((AdapterView<?>) select.findViewById(R.id.lvOperators), name).performClick();
        back(activity, select);
    }

    /** The dialog showing the text, once it shows. */
    static Dialog dialog(String text) {
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && has(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text), 10_000);
        return ShadowDialog.getLatestDialog();
    }

    static void toast(String text) {
        Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10_000);
    }

    /** Once the recent list shows the number, taps its newest row and starts what that opens. */
    static <T extends Activity> T openRecent(Activity activity, String number) {
        ViewGroup recent = activity.findViewById(R.id.recent_recharge_layout);
        Host.idleUntil(() -> has(recent, number), 10_000);
        recent.getChildAt(0).performClick();
        return Host.follow(activity);
    }

    static String error(Activity activity, int id) {
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the server holds n recharges of the account and returns the newest. */
    static JSONObject recharge(Store.Account account, int n) {
        List<JSONObject> own = new ArrayList<>();
        Host.idleUntil(() -> {
            synchronized (Host.server().store) {
                own.clear();
                for (JSONObject recharge : Host.server().store.table("recharges")) {
                    if (recharge.optString("customer_id").equals(account.id())) {
                        own.add(recharge);
                    }
                }
            }
            return own.size() >= n;
        }, 10_000);
        return own.get(own.size() - 1);
    }

    static void pin(String pin) {
        RuntimeEnvironment.getApplication().getSharedPreferences("pin_pref", Context.MODE_PRIVATE).edit()
                .putString("pin", AppUtils.encode(pin)).putBoolean("validate_pin", true).commit();
    }
}
