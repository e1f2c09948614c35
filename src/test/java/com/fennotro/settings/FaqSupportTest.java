/*
 * Drives the FAQ and support screens reached from the login screen against the in-test server. The
 * FAQ test reads the three seeded entries. It then empties the server's FAQ seed to reach the
 * empty view, and puts the seed back in a finally block. The support test walks the
 * call-permission round trip, first denied and then granted. It then opens the same screen from
 * the email entry, where only the email is shown and tapping it starts a mail intent.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.fennotro.LoginActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.profile.ProfileTest;
import com.fennotro.server.Host;
import com.fennotro.server.Store;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaqSupportTest {
    LoginActivity login;

    @Before
    public void boot() {
        Host.boot();
        login = Host.start(LoginActivity.class);
    }

    /**
     * Opens the FAQ screen from login and returns it only once its list has an adapter, so callers
     * can count rows straight away.
     */
    FAQ faq() {
        login.findViewById(R.id.faq_layout).performClick();
        FAQ faq = Host.follow(login);
        Host.idleUntil(() -> faq.faqList.getAdapter() != null, 10_000);
        return faq;
    }

    @Test
    public void faqListsTheQuestionsWithTheirAnswersOrTheEmptyView() throws Exception {
        FAQ faq = faq();
        // Three is the number of entries in the server's seed; the answers are checked through the
        // visible text of the rows.
        assertEquals(3, faq.faqList.getAdapter().getCount());
        Host.idleUntil(() -> Host.visibleText(faq.faqList).containsAll(Arrays.asList("How do I add money to my wallet?",
                "A failed recharge is refunded to your wallet at once.")), 10_000);

        Store store = Host.server().store;
        JSONObject seed = store.seed("account");
        JSONArray faqs = seed.getJSONArray("faqs");
        // The seed's array is swapped under the store's lock so a request served at the same
        // moment sees either the full list or the empty one; the finally block puts the saved
        // array back so the change does not outlast this test.
        synchronized (store) {
            seed.put("faqs", new JSONArray());
        }
        try {
            FAQ empty = faq();
            assertEquals(View.VISIBLE, empty.findViewById(R.id.tvEmpty).getVisibility());
        } finally {
            synchronized (store) {
                seed.put("faqs", faqs);
            }
        }
    }

    @Test
    public void supportDialsTheFirstNumberAfterThePermissionAndMailsTheEmail() {
        login.findViewById(R.id.contact_layout).performClick();
        Support support = Host.follow(login);
        Host.idleUntil(() -> support.emailView.getText().length() > 0, 10_000);
        assertEquals("9822003344,9822005566", support.numberView.getText().toString());

        String[] call = {Manifest.permission.CALL_PHONE};
        support.numberView.performClick();
        // Robolectric records the permission request as a started activity, and
        // getNextStartedActivity consumes it here; that is what lets the assertNull after the
        // denial show nothing further was started.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(support).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(support).getNextStartedActivity().getAction());
        // The request code is fed back by hand as the dialog's answer; a denial must toast and
        // start nothing.
        support.onRequestPermissionsResult(6479, call, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ProfileTest.toast(support, R.string.permission_denied));
        assertNull(shadowOf(support).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(call);
        support.onRequestPermissionsResult(6479, call, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // Only the first of the comma-separated numbers is dialled, with the country prefix added.
        assertEquals("tel:+919822003344", dial.getDataString());

        login.findViewById(R.id.email_layout).performClick();
        Support email = Host.follow(login);
        Host.idleUntil(() -> email.emailView.getText().length() > 0, 10_000);
        assertEquals(View.GONE, email.numberView.getVisibility());
        email.emailView.performClick();
        Intent mail = shadowOf(email).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@m2recharge.example", mail.getDataString());
    }
}
