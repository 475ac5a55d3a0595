/*
 * Checks the profile screen after a login and after a launch with a stored token. The profile must
 * show the user's name, category, balance and first three wallet entries. A 401 answer must clear
 * the stored login and return to the login screen. A plain 404 must keep the profile with a status
 * toast, and an answer arriving after the app closed must raise nothing.
 */
package com.elrerel.crp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elrerel.crp.login.LoginFragment;
import com.elrerel.crp.profile.ProfileFragment;
import com.elrerel.crp.util.sharedpreference.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends CrpTestBase {

    private static String text(CrpMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(CrpMainActivity activity, int date, int amount, int type) {
        // Joins one history row's date, amount and type texts with single spaces, so a row
        // compares as one string.
        return text(activity, date) + " " + text(activity, amount) + " " + text(activity, type);
    }

    @Test
    public void profileShowsUserAndFirstThreeWalletRows() throws Exception {
        CrpMainActivity activity = launchToLogin();
        logIn(activity, "mina@example.com", "wallet2024");

        // The null check covers the moment before the profile layout exists, when findViewById
        // gives null and text would throw.
        await(() -> activity.findViewById(R.id.profile_user_name) != null
                && "Mina Park".equals(text(activity, R.id.profile_user_name)));
        assertEquals("Employee", text(activity, R.id.profile_user_category));
        assertEquals("1250.5", text(activity, R.id.profile_balance));
        // The three rows are expected newest first.
        assertEquals("2026-12-10 500.0 DEPOSIT", row(activity, R.id.profile_wallet_history_date_01,
                R.id.profile_wallet_history_amount_01, R.id.profile_wallet_history_type_01));
        assertEquals("2026-12-08 120.5 PAYMENT", row(activity, R.id.profile_wallet_history_date_02,
                R.id.profile_wallet_history_amount_02, R.id.profile_wallet_history_type_02));
        assertEquals("2026-12-05 80.0 REFUND", row(activity, R.id.profile_wallet_history_date_03,
                R.id.profile_wallet_history_amount_03, R.id.profile_wallet_history_type_03));
    }

    private CrpMainActivity launchWithStaleToken() {
        SharedPreferenceUtil.put(context, "show_welcome", false);
        // The server never issued this token, so the profile request is refused with 401 before
        // the user id is looked at.
        SharedPreferenceUtil.put(context, "user_token", "stale");
        SharedPreferenceUtil.put(context, "user_id", 1);
        CrpMainActivity activity = launch();
        passSplash();
        return activity;
    }

    @Test
    public void staleTokenClearsLoginAndOpensLogin() throws Exception {
        CrpMainActivity activity = launchWithStaleToken();

        await(() -> shown(activity) instanceof LoginFragment);
        // The toast shows the server's message text unchanged.
        assertEquals("UNAUTHORIZED", ShadowToast.getTextOfLatestToast());
        // An empty token and id 0, rather than the null and -1 defaults, show the keys were
        // rewritten, not removed.
        assertEquals("", SharedPreferenceUtil.getString(context, "user_token", null));
        assertEquals(0, SharedPreferenceUtil.getInt(context, "user_id", -1));
    }

    @Test
    public void answerWithoutErrorModelShowsStatus() throws Exception {
        pointAtBareServer(false);
        CrpMainActivity activity = launchWithStaleToken();

        // A plain 404 is not treated as an expired login: the profile stays and only the status is
        // toasted.
        await(() -> "404 Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(activity) instanceof ProfileFragment);
    }

    @Test
    public void leavingBeforeAnswer() throws Exception {
        pointAtBareServer(true);
        launchWithStaleToken();
        // The held profile request is released only after the activity is destroyed, and the test
        // passes if the late answer raises nothing.
        leaveBeforeAnswer();
    }
}
