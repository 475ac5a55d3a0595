/*
 * Drives the registration screen, opened from login. Categories load from the API into a spinner.
 * Fields are checked in a fixed order, with one alert per attempt. A valid form registers the
 * user, and server errors or plain HTTP errors become toasts. openJoin waits until the spinner
 * holds its five entries, so tests that use the local API call it before filling anything. fill,
 * assertAlert and shows act on the activity's current views and its latest dialog.
 */
package com.elrerel.crp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.TextView;

import com.elrerel.crp.join.JoinFragment;
import com.elrerel.crp.login.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoinFragmentTest extends CrpTestBase {

    private CrpMainActivity openJoin() throws Exception {
        CrpMainActivity activity = launchToLogin();
        click(activity, R.id.login_text_join);
        assertTrue(shown(activity) instanceof JoinFragment);
        AppCompatSpinner spinner = activity.findViewById(R.id.join_spinner_category);
        // The list arrives from a network thread, so await idles the main looper until the spinner
        // holds the hint at position 0 and four more entries.
        await(() -> spinner.getCount() == 5);
        assertEquals(activity.getString(R.string.join_hint_category), spinner.getItemAtPosition(0));
        return activity;
    }

    private void fill(CrpMainActivity activity, String name, String email, String password01, String password02) {
        type(activity, R.id.join_edittext_name, name);
        type(activity, R.id.join_edittext_email, email);
        type(activity, R.id.join_edittext_password_01, password01);
        type(activity, R.id.join_edittext_password_02, password02);
    }

    private void assertAlert(CrpMainActivity activity, int message) {
        click(activity, R.id.join_button_registration);
        // Each registration click raises one alert, whose message view is compared with the
        // expected string resource before the alert is dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }

    private static boolean shows(CrpMainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void joinRegistersUserWithCategory() throws Exception {
        CrpMainActivity activity = openJoin();
        fill(activity, "Jun Lee", "jun@example.com", "secret123", "secret123");
        ((AppCompatSpinner) activity.findViewById(R.id.join_spinner_category)).setSelection(2);
        click(activity, R.id.join_button_registration);

        // The success panel appears only after the server answers, so it is awaited rather than
        // checked at once.
        await(() -> shows(activity, R.id.join_layout_success));
        assertEquals("Employee", api.findUser("jun@example.com").category);
        click(activity, R.id.join_button_success);
        assertTrue(shown(activity) instanceof LoginFragment);
    }

    @Test
    public void invalidFieldsAlertInOrderAndSendNothing() throws Exception {
        CrpMainActivity activity = openJoin();
        // Every field starts out wrong: a blank name, an email with no dotted domain, and
        // passwords containing a space. Each fix below moves the alert on to the next field, which
        // fixes the order as name, email, password, repeat.
        fill(activity, "  ", "jun@example", "secret 123", "secret 123");
        assertAlert(activity, R.string.join_toast_invalid_name);

        type(activity, R.id.join_edittext_name, "Jun Lee");
        // Typing a valid name makes its validation view visible before any button press.
        assertTrue(shows(activity, R.id.join_validate_name));
        assertAlert(activity, R.string.join_toast_invalid_email);

        type(activity, R.id.join_edittext_email, "jun@example.com");
        // The first password still holds the value with a space, so it is refused.
        assertAlert(activity, R.string.join_toast_invalid_password);
        // A password without a digit is refused.
        type(activity, R.id.join_edittext_password_01, "secretsecret");
        assertAlert(activity, R.string.join_toast_invalid_password);
        // Letters and digits with no space, yet refused, because at 17 characters it is too long;
        // the 9-character secret123 below passes.
        type(activity, R.id.join_edittext_password_01, "secret1234567890x");
        assertAlert(activity, R.string.join_toast_invalid_password);

        type(activity, R.id.join_edittext_password_01, "secret123");
        assertTrue(shows(activity, R.id.join_validate_password_01));
        // With the first password valid, the still-spaced second password is now the failing
        // field.
        assertAlert(activity, R.string.join_toast_invalid_password02);
        type(activity, R.id.join_edittext_password_02, "secret123");
        assertTrue(shows(activity, R.id.join_validate_password_02));

        // Editing the first password after the second matched brings the mismatch alert back.
        type(activity, R.id.join_edittext_password_01, "secret124");
        assertAlert(activity, R.string.join_toast_invalid_password02);
        // None of these attempts registered a user.
        assertNull(api.findUser("jun@example.com"));
    }

    @Test
    public void takenEmailShowsServerMessage() throws Exception {
        CrpMainActivity activity = openJoin();
        fill(activity, "Mina", "mina@example.com", "secret123", "secret123");
        click(activity, R.id.join_button_registration);

        await(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.join_layout_success).getVisibility());
    }

    @Test
    public void answerWithoutErrorModelShowsStatus() throws Exception {
        // The bare server is set before launch, so the category request also fails there; that is
        // why openJoin, which waits for categories, is not used here. Its HTML 404 page carries no
        // JSON error body, so the toast shows the status code and reason instead.
        pointAtBareServer(false);
        CrpMainActivity activity = launchToLogin();
        click(activity, R.id.login_text_join);
        fill(activity, "Jun Lee", "jun@example.com", "secret123", "secret123");
        click(activity, R.id.join_button_registration);

        await(() -> "404 Not Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingBeforeCategoriesArrive() throws Exception {
        CrpMainActivity activity = launchToLogin();
        // performClick without idling leaves the category request in flight. Going back at once
        // and then running the late answer checks that an answer arriving for a closed screen
        // raises nothing.
        activity.findViewById(R.id.login_text_join).performClick();
        activity.onBackPressed();
        runLateAnswer();
    }
}
