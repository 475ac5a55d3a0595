/*
 * Checks the startup path: the splash at launch, the five welcome slides, and routing after the
 * splash by a stored token. It also checks that one screen is kept when the activity is recreated
 * or left during the splash. Each test inherits CrpTestBase, which runs the local API and drives
 * the two-second splash timer with a TestScheduler, so nothing moves past the splash until
 * passSplash is called.
 */
package com.elrerel.crp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.crp.intro.IntroFragment;
import com.elrerel.crp.login.LoginFragment;
import com.elrerel.crp.profile.ProfileFragment;
import com.elrerel.crp.util.sharedpreference.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroFragmentTest extends CrpTestBase {

    @Test
    public void launchShowsSplash() {
        CrpMainActivity activity = launch();

        assertTrue(shown(activity) instanceof IntroFragment);
        assertTrue(shown(activity).getView().isShown());
        // The slider stays hidden because no scheduler time has passed yet.
        assertEquals(View.GONE, activity.findViewById(R.id.intro_slider_welcome).getVisibility());
    }

    @Test
    public void firstLaunchShowsWelcomeSlidesOnce() {
        CrpMainActivity activity = launch();
        passSplash();

        ViewPager pager = activity.findViewById(R.id.intro_slider_welcome);
        ImageView indicator = activity.findViewById(R.id.intro_slider_indicator);
        View next = activity.findViewById(R.id.intro_button_next);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(5, pager.getAdapter().getCount());
        CharSequence welcome = ((TextView) activity.findViewById(R.id.need_color_converter)).getText();
        // The welcome text must carry exactly one colored span.
        assertEquals(1, ((Spanned) welcome).getSpans(0, welcome.length(), ForegroundColorSpan.class).length);

        for (int page = 1; page < 5; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(getMainLooper()).idle();
            // The indicator level counts pages from one, so page index 1 gives level 2 and index 4
            // gives level 5.
            assertEquals(page + 1, indicator.getDrawable().getLevel());
            // Only on the last page, index 4, does the indicator hide and the next button appear.
            assertEquals(page < 4, indicator.getVisibility() == View.VISIBLE);
            assertEquals(page == 4, next.getVisibility() == View.VISIBLE);
        }
        click(activity, R.id.intro_button_next);
        assertTrue(shown(activity) instanceof LoginFragment);
        // Finishing the slides stores show_welcome as false, which is why the second launch below
        // goes straight to login.
        assertFalse(SharedPreferenceUtil.getBoolean(context, "show_welcome", true));

        CrpMainActivity second = launch();
        passSplash();
        assertTrue(shown(second) instanceof LoginFragment);
    }

    @Test
    public void splashRoutesByStoredToken() {
        assertTrue(shown(launchToLogin()) instanceof LoginFragment);

        // With no answer for the unknown token, the profile stays instead of going back to login.
        api.stop();
        // A stored token, even one the server never issued, takes the splash past login to the
        // profile.
        SharedPreferenceUtil.put(context, "user_token", "token");
        CrpMainActivity activity = launch();
        passSplash();
        assertTrue(shown(activity) instanceof ProfileFragment);
    }

    @Test
    public void recreatedActivityKeepsItsScreen() {
        launchToLogin();
        controller.recreate();

        assertTrue(shown(controller.get()) instanceof LoginFragment);
        // Recreation must restore the login fragment without stacking a second one on top.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void splashLeftOrStoppedWithinTwoSeconds() {
        SharedPreferenceUtil.put(context, "show_welcome", false);
        launch();
        // passSplash runs out the timers of both launches together, after the first activity has
        // been destroyed and while the second is stopped. The test only asserts that login shows
        // once the second activity resumes.
        controller.pause().stop().destroy();
        launch();
        controller.pause().stop();
        passSplash();

        controller.start().resume();
        assertTrue(shown(controller.get()) instanceof LoginFragment);
    }
}
