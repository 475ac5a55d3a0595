/*
 * Exercises the login screen against the local API. A good login stores a token and user id and
 * opens the profile, while a refused login clears both and a failed connection keeps them. A blank
 * field sends no request, and answers without a JSON error body, or arriving after the screen
 * closed, are also handled.
 */
package com.elrerel.crp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elrerel.crp.login.LoginFragment;
import com.elrerel.crp.profile.ProfileFragment;
import com.elrerel.crp.util.sharedpreference.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends CrpTestBase {

    @Test
    public void logInStoresTokenAndOpensProfile() throws Exception {
        CrpMainActivity activity = launchToLogin();
        logIn(activity, "mina@example.com", "wallet2024");

        await(() -> shown(activity) instanceof ProfileFragment);
        assertTrue(SharedPreferenceUtil.getString(context, "user_token", "").length() > 0);
        // The server numbers users in load order, so the first stored account has id 1.
        assertEquals(1, SharedPreferenceUtil.getInt(context, "user_id", 0));
    }

    @Test
    public void errorAnswerClearsLoginAndNetworkErrorKeepsIt() throws Exception {
        CrpMainActivity activity = launchToLogin();
        // An earlier login is stored first so the test can see a 401 wipe it. Because the defaults
        // null and -1 are not returned, both keys must be rewritten as an empty token and id 0
        // rather than removed.
        SharedPreferenceUtil.put(context, "user_token", "earlier");
        SharedPreferenceUtil.put(context, "user_id", 1);
        logIn(activity, "mina@example.com", "wrong2024");

        await(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SharedPreferenceUtil.getString(context, "user_token", null));
        assertEquals(0, SharedPreferenceUtil.getInt(context, "user_id", -1));

        SharedPreferenceUtil.put(context, "user_token", "earlier");
        // With the server stopped, the request cannot connect. That gives the Network Error toast
        // and leaves the stored token and the screen as they were.
        api.stop();
        click(activity, R.id.login_image_login);
        await(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("earlier", SharedPreferenceUtil.getString(context, "user_token", null));
        assertTrue(shown(activity) instanceof LoginFragment);
    }

    @Test
    public void blankFieldSendsNothing() throws Exception {
        CrpMainActivity activity = launchToLogin();
        logIn(activity, "mina@example.com", "");

        assertEquals(activity.getString(R.string.login_toast_empty_value), ShadowToast.getTextOfLatestToast());
        // Waiting and idling again shows that no request went out, since any answer would have
        // raised a second toast.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void answerWithoutErrorModelShowsStatus() throws Exception {
        pointAtBareServer(false);
        logIn(launchToLogin(), "mina@example.com", "wallet2024");

        await(() -> "404 Not Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingBeforeAnswer() throws Exception {
        // hold makes the bare server keep the request until leaveBeforeAnswer has destroyed the
        // activity.
        pointAtBareServer(true);
        logIn(launchToLogin(), "mina@example.com", "wallet2024");
        leaveBeforeAnswer();
    }
}
