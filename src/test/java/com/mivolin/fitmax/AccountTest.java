/*
 * Drives the sign-in, sign-up, activation-link and password-reset screens under Robolectric
 * against a test server, mostly by typing into views, tapping them and waiting for the app's
 * message dialog. launch, next, click, view, fragment, idle, waitFor, signIn and restartApp come
 * from FitmaxTestCase, and the private helpers here compose them into the steps the tests repeat.
 * server gives the tests direct access to the stored tables. Dialogs are always read as the newest
 * one, so each step must open its own dialog before reading it.
 */
package com.mivolin.fitmax;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivolin.fitmax.model.CountryCode;
import com.mivolin.fitmax.util.HttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 activation link, J4 remembered session, J5 sign in, J6-J11 sign-up and country codes, J12 forgot password. */
public class AccountTest extends FitmaxTestCase {

    private static void type(View root, int id, String text) {
        ((TextView) view(root, id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /** Taps a picker and chooses its item. */
    private void pick(View root, int id, int item) {
        // Only the newest AlertDialog is clicked, so the tap on id must be what opens the list;
        // item is a 0-based index.
        click(root, id);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private void pickDate(View root, int id, int year, int month, int day) {
        click(root, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is 0-based, so 2 is March; the positive button fires the picker's date callback,
        // which sets the field's text.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void closeDialog() {
        // Closes the app's message dialog with its own close button, so the newest dialog must
        // contain that button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        idle();
    }

    private static byte[] picture() throws Exception {
        // Read from the test classpath; the same bytes are later compared with the photo the
        // server serves.
        try (InputStream in = AccountTest.class.getResourceAsStream("/server/images/member1.png")) {
            return in.readAllBytes();
        }
    }

    /** The app's start, which reads the country codes; this app's first run goes on to the intro. */
    private void start() {
        launch(LoadingActivity.class);
        next(IntroActivity.class);
    }

    /**
     * Opens the chooser on a fresh MemberActivity, taps Join now, then taps the account-type
     * button passed in, leaving step 1 of that sign-up showing.
     */
    private MemberActivity join(int accountType) {
        MemberActivity activity = launch(MemberActivity.class);
        click(fragment(activity).getView(), R.id.btnJoinnow);
        idle();
        click(fragment(activity).getView(), accountType);
        idle();
        return activity;
    }

    /** Step 1 of either sign-up: the account's e-mail, name and password, then Next. */
    private void stepOne(MemberActivity activity, String email, String password, String confirm) {
        View screen = fragment(activity).getView();
        type(screen, R.id.editEmail, email);
        // The name is fixed, and the trainer test's check on the full name depends on it.
        type(screen, R.id.editUsername, "New Person");
        type(screen, R.id.editPassword, password);
        type(screen, R.id.editConfirmPassword, confirm);
        click(screen, R.id.btnNext);
        idle();
    }

    /** Step 2's required fields and the terms box. */
    private void stepTwo(View screen, int terms) {
        type(screen, R.id.editMobile, "98765432");
        // Gender is the list's second entry; the birthday is 14 March 1992, since the month is
        // 0-based.
        pick(screen, R.id.textGender, 1);
        pickDate(screen, R.id.textBirthday, 1992, 2, 14);
        ((CheckBox) view(screen, terms)).setChecked(true);
    }

    /** Waits for the server's answer, shown in the app's dialog. */
    private void waitForMessage(String message) {
        // The quoted message labels the wait, which passes only when the newest dialog is showing
        // and its message view holds exactly this text.
        waitFor("\"" + message + "\"", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView msg = dialog == null ? null : dialog.findViewById(R.id.tvMsg);
            return msg != null && dialog.isShowing() && msg.getText().toString().equals(message);
        });
    }

    private void signUp(MemberActivity activity) {
        click(fragment(activity).getView(), R.id.btnSignUp);
        waitForMessage("Thank you for registering. You can now sign in.");
        closeDialog();
        // After the thank-you dialog closes, the activity is expected to show
        // MemberCreateFragment.
        assertTrue(fragment(activity) instanceof MemberCreateFragment);
    }

    @Test
    public void activationLinkSignsInAndKeepsTheSession() throws Exception {
        // The first link leaves the app at the intro without a session.
        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("mivolin://fitmax/active/999"));
        Robolectric.buildActivity(LoadingActivity.class, unknown).setup();
        next(IntroActivity.class);
        assertFalse(HttpClient.getInstance(RuntimeEnvironment.getApplication()).isSignined());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mivolin://fitmax/active/1"));
        Robolectric.buildActivity(LoadingActivity.class, link).setup();
        next(IntroActivity.class);
        // Member 1's active flag in the server's table shows the link was applied.
        assertTrue(server.find("members", "id", "1").getBooleanValue("active"));

        // the session is remembered: the next start goes straight to Home
        restartApp();
        launch(MemberActivity.class);
        next(HomeActivity.class);
        // The member returned after restart is the one the link activated.
        assertEquals("Mary Member", HttpClient.getInstance(RuntimeEnvironment.getApplication()).getMember().name);
    }

    @Test
    public void rememberMeKeepsTheEmailAndTheSession() throws Exception {
        // without "remember me" the next start shows the chooser and an empty sign-in form
        signIn("member@fitmax.example", "secret1");
        next(HomeActivity.class);
        restartApp();
        MemberActivity activity = launch(MemberActivity.class);
        click(fragment(activity).getView(), R.id.btnSignin);
        idle();
        // No activity was started, so the app stayed on the sign-in form.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View screen = fragment(activity).getView();
        assertEquals("", text(screen, R.id.editEmail));

        type(screen, R.id.editEmail, "member@fitmax.example");
        type(screen, R.id.editPassword, "secret1");
        ((CheckBox) view(screen, R.id.checkRemeberme)).setChecked(true);
        click(screen, R.id.btnSignin);
        next(HomeActivity.class);

        // J4: the remembered session is refreshed and Home opens; the sign-in form keeps the e-mail
        restartApp();
        activity = launch(MemberActivity.class);
        click(fragment(activity).getView(), R.id.btnSignin);
        idle();
        screen = fragment(activity).getView();
        // The e-mail and the checkbox come back only because the previous sign-in ticked remember
        // me.
        assertEquals("member@fitmax.example", text(screen, R.id.editEmail));
        assertTrue(((CheckBox) view(screen, R.id.checkRemeberme)).isChecked());
        next(HomeActivity.class);

        // a session the server no longer holds leaves the user at the chooser
        server.table("sessions").clear();
        restartApp();
        launch(MemberActivity.class);
        // Waits until the refused session has signed the client out, then checks that no activity
        // was started.
        waitFor("the refused session", () -> !HttpClient.getInstance(RuntimeEnvironment.getApplication()).isSignined());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signInWarnsOfEmptyFieldsAndShowsTheServersMessage() {
        MemberActivity activity = launch(MemberActivity.class);
        click(fragment(activity).getView(), R.id.btnSignin);
        idle();
        View screen = fragment(activity).getView();
        type(screen, R.id.editEmail, "member@fitmax.example");
        click(screen, R.id.btnSignin);
        // The empty-field check is local, so the message is read at once, without waiting for a
        // reply.
        assertEquals("Please fill in all fields.", dialogMessage());

        type(screen, R.id.editPassword, "wrong1");
        click(screen, R.id.btnSignin);
        // The wrong password is judged by the server, so this waits for its reply.
        waitForMessage("The e-mail or password is not correct.");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void trainerSignsUpWithAPhotoAndACountryCodeThenSignsIn() throws Exception {
        start();
        MemberActivity activity = join(R.id.but_trainer);
        assertTrue(fragment(activity) instanceof TrainerRegStepOneFragment);
        View screen = fragment(activity).getView();
        // The trainer types arrive asynchronously; the first is shown by default, and item 1 picks
        // the second.
        waitFor("the trainer types", () -> text(screen, R.id.textType).equals("Personal Trainer"));
        pick(screen, R.id.textType, 1);
        assertEquals("Yoga Instructor", text(screen, R.id.textType));

        // step 1's local checks
        stepOne(activity, "trainer.new@fitmax", "secret2", "secret2");
        // Each refused step 1 leaves the form in place, and the next call retypes every field.
        assertEquals("Please enter a valid e-mail address.", dialogMessage());
        stepOne(activity, "yoga@fitmax.example", "short", "short");
        assertEquals("The password must have at least 6 characters.", dialogMessage());
        stepOne(activity, "yoga@fitmax.example", "secret2", "secret3");
        assertEquals("The passwords do not match.", dialogMessage());
        stepOne(activity, "yoga@fitmax.example", "secret2", "secret2");
        assertTrue(fragment(activity) instanceof TrainerRegStepTwoFragment);

        // J11: the country code picker lists sections and codes and returns the pick
        View two = fragment(activity).getView();
        // The country field starts on a default before any pick.
        assertEquals("Hong Kong SAR +852", text(two, R.id.textCountry));
        click(two, R.id.textCountry);
        idle();
        ListView list = view(fragment(activity).getView(), R.id.listCountryCode);
        // Position 0 is a section header string, not a CountryCode.
        assertEquals("Hot", list.getItemAtPosition(0));
        // Scans for the first CountryCode entry whose code is 44, skipping the header strings.
        int uk = 0;
        while (!(list.getItemAtPosition(uk) instanceof CountryCode) || !((CountryCode) list.getItemAtPosition(uk)).code.equals("44")) uk++;
        // A null view still fires the list's item listener at that position.
        list.performItemClick(null, uk, uk);
        idle();
        two = fragment(activity).getView();
        assertEquals("United Kingdom +44", text(two, R.id.textCountry));

        // sign-up follows the terms box; the required fields are checked
        CheckBox terms = view(two, R.id.checkboxTerm);
        // Checking and then unchecking shows the button follows the box both ways, not only on the
        // first check.
        terms.setChecked(true);
        terms.setChecked(false);
        assertFalse(view(two, R.id.btnSignUp).isEnabled());
        terms.setChecked(true);
        assertTrue(view(two, R.id.btnSignUp).isEnabled());
        click(two, R.id.btnSignUp);
        // With the required fields empty, the tap is refused locally.
        assertEquals("Please fill in all required fields.", dialogMessage());

        // the photo, from the gallery
        click(two, R.id.imgPhoto);
        // Item 1 of the photo chooser starts the gallery pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content address is given the picture's bytes, so the app's read of the picked image
        // returns them.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture()));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView photo = view(two, R.id.imgPhoto);
        // Waits for a drawable wider than 1 px, not just any drawable.
        waitFor("the photo to show", () -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() > 1);

        stepTwo(two, R.id.checkboxTerm);
        type(two, R.id.editSelfIntroduction, "Yoga for beginners.");
        signUp(activity);

        // J8: the new trainer signs in
        signIn("yoga@fitmax.example", "secret2");
        next(HomeActivity.class);
        HttpClient hc = HttpClient.getInstance(activity);
        assertEquals("New Person", hc.getTrainer().fullname);
        assertEquals("Yoga Instructor", hc.getTrainer().type.name);
        assertEquals("Yoga for beginners.", hc.getTrainer().intro);
        // The picked country's code is stored without the plus sign.
        assertEquals("44", hc.getMember().countryCode);
        try (InputStream in = new URL(hc.getTrainer().photo).openStream()) {
            // The photo address served after sign-up returns exactly the uploaded bytes.
            assertArrayEquals(picture(), in.readAllBytes());
        }
    }

    @Test
    public void corporateSignUpRefusesATakenEmailThenSignsInWithTheTheme() throws Exception {
        start();
        MemberActivity activity = join(R.id.but_corporate);
        assertTrue(fragment(activity) instanceof CorporateRegStepOneFragment);
        View screen = fragment(activity).getView();
        // The corporations arrive asynchronously, and the first one fills the affiliation field.
        waitFor("the corporations", () -> text(screen, R.id.autoEditAffiliation).equals("Acme Bank"));

        stepOne(activity, "corp@fitmax.example", "secret2", "secret2");
        stepTwo(fragment(activity).getView(), R.id.corporateCboxTerm);
        click(fragment(activity).getView(), R.id.btnSignUp);
        // The server refuses the first e-mail as already registered.
        waitForMessage("This e-mail is already registered.");

        // Back returns to step 1, which is then retyped with a new e-mail.
        activity.onBackPressed();
        idle();
        stepOne(activity, "acme.new@fitmax.example", "secret2", "secret2");
        stepTwo(fragment(activity).getView(), R.id.corporateCboxTerm);
        // This time the photo comes from takePhoto rather than the gallery.
        takePhoto(activity, fragment(activity).getView(), R.id.imgPhoto, picture());
        signUp(activity);

        // J10: signed in, Home shows the corporation's logo in its top bar
        signIn("acme.new@fitmax.example", "secret2");
        HomeActivity home = next(HomeActivity.class);
        HttpClient hc = HttpClient.getInstance(home);
        assertTrue(hc.isCorp());
        assertEquals("http://www.gymclub.example/images/acme_bottom.png", hc.getCorporation().bottom);
        ImageView logo = view(fragment(home).getView(), R.id.ivLogo);
        waitFor("the corporation's logo", () -> logo.getDrawable() != null);
        // The logo is expected to be about five times wider than tall, within 0.3.
        assertEquals(5.0, (double) logo.getDrawable().getIntrinsicWidth() / logo.getDrawable().getIntrinsicHeight(), 0.3);
        // With the corporation's logo in the top bar, the title view is not shown.
        assertFalse(fragment(home).getView().findViewById(R.id.tvTitle).isShown());
        try (InputStream in = new URL(hc.getMember().photo).openStream()) {
            assertArrayEquals(picture(), in.readAllBytes());
        }
    }

    @Test
    public void forgottenPasswordIsReplacedThenSignsIn() {
        MemberActivity activity = launch(MemberActivity.class);
        click(fragment(activity).getView(), R.id.btnSignin);
        idle();
        click(fragment(activity).getView(), R.id.textFogot);
        idle();
        assertTrue(fragment(activity) instanceof FogotPasswordFragment);
        View screen = fragment(activity).getView();
        type(screen, R.id.editEmail, "member@fitmax.example");
        type(screen, R.id.editPassword, "newpass1");
        type(screen, R.id.editConfirmPassword, "newpass2");
        click(screen, R.id.btnSend);
        // Mismatched passwords are caught locally, before any request.
        assertEquals("The passwords do not match.", dialogMessage());

        type(screen, R.id.editEmail, "nobody@fitmax.example");
        type(screen, R.id.editConfirmPassword, "newpass1");
        click(screen, R.id.btnSend);
        // The server refuses an e-mail it holds no account for.
        waitForMessage("No account has this e-mail.");

        type(screen, R.id.editEmail, "member@fitmax.example");
        click(screen, R.id.btnSend);
        waitForMessage("Your password has been changed. Please sign in with the new password.");
        closeDialog();
        // Closing the success dialog leaves the sign-in form showing.
        assertTrue(fragment(activity) instanceof MemberLoadFragment);

        screen = fragment(activity).getView();
        type(screen, R.id.editEmail, "member@fitmax.example");
        type(screen, R.id.editPassword, "newpass1");
        click(screen, R.id.btnSignin);
        next(HomeActivity.class);
    }

    @Test
    public void signInReachesTheServerOverTls() {
        signIn("member@fitmax.example", "secret1");
        // The server records every request that arrives without TLS; the table must stay empty,
        // and its contents go into the failure message otherwise.
        assertTrue("sent in clear: " + server.table("requests_in_clear"), server.table("requests_in_clear").isEmpty());
    }
}
