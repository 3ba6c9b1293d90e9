/*
 * Drives the app's account screens under Robolectric against the shared StubServer: login with its
 * consent dialog, registration, password reset by emailed code, password change and the user
 * settings page. Each test checks the toasts, dialogs and started intents on screen, then the
 * server's records and the strings stored through ExtKt. The static helpers are the common path:
 * await blocks on an ApiRepository request, signedIn seeds a session the way a login would, and
 * open follows the next started intent into a built activity. SERVER and the stored strings
 * outlive a single test, so every test registers its own account.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.login;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvodex.sz.nfcpaperanys.Constants;
import com.solvodex.sz.nfcpaperanys.ExtKt;
import com.solvodex.sz.nfcpaperanys.Gallery;
import com.solvodex.sz.nfcpaperanys.R;
import com.solvodex.sz.nfcpaperanys.TestServer;
import com.solvodex.sz.nfcpaperanys.Waits;
import com.solvodex.sz.nfcpaperanys.model.bean.LoginRequest;
import com.solvodex.sz.nfcpaperanys.network.ApiRepository;
import com.solvodex.sz.nfcpaperanys.ui.activity.MainActivity;
import com.solvodex.sz.nfcpaperanys.ui.activity.general.ImagePreviewActivity;
import com.solvodex.sz.nfcpaperanys.ui.activity.setting.HelpActivity;
import com.solvodex.sz.nfcpaperanys.ui.activity.setting.UserSettingActivity;
import com.solvodex.sz.nfcpaperanys.view.LSettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import io.reactivex.Observable;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, run through their screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * One server object for every test, read back by account email to check what a screen really
     * sent.
     */
    public static final StubServer SERVER = TestServer.SERVER;
    final Application app = RuntimeEnvironment.getApplication();

    /** The value or the error an app request ends with. */
    public static Object await(Observable<?> request) {
        // A one-slot array because the lambdas can only capture effectively final locals; onNext
        // or onError fills it, and a later onNext would overwrite an earlier value.
        Object[] out = new Object[1];
        request.subscribe(v -> out[0] = v, e -> out[0] = e);
        // Idles until a callback has filled the slot; the result is either the emitted value or
        // the Throwable, so callers tell them apart with instanceof.
        Waits.idleUntil(() -> out[0] != null, 10000);
        return out[0];
    }

    /** Registers an account and keeps its session as LoginActivity does. */
    public static void signedIn(String email, String password) {
        // register runs first and its result is ignored, so calling this for an account that
        // already exists still logs in; the second signedIn for the same account in the settings
        // test depends on that.
        Application app = RuntimeEnvironment.getApplication();
        await(ApiRepository.register("Ann", email, password, "en", app));
        // If login fails, await returns a Throwable and this cast throws, stopping the test before
        // a half-made session is stored.
        LoginRequest login = (LoginRequest) await(ApiRepository.login(email, password, app));
        // Token, uid and user name are the three stored strings the password-change test later
        // expects to be cleared together.
        ExtKt.saveStringData(Constants.TOKEN, login.getToken());
        ExtKt.saveStringData(Constants.UID, login.getUid());
        ExtKt.saveStringData("user_name", email);
    }

    /**
     * True only when login emits a LoginRequest; a server error arrives as a Throwable and gives
     * false.
     */
    static boolean canLogIn(String email, String password) {
        return await(ApiRepository.login(email, password, RuntimeEnvironment.getApplication())) instanceof LoginRequest;
    }

    static <T extends Activity> T open(Class<T> type) {
        // The next started intent must target the expected class; building with that same intent
        // hands its extras to the new activity, and setup runs it through create, start and
        // resume.
        Intent intent = Waits.nextStarted(10000);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sets the text directly, without key events, so only text watchers and the submit handlers
     * see the change.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * For toasts that come after a server reply; toasts from local field checks are already shown
     * when performClick returns, so they are asserted at once.
     */
    static void waitToast(String text) {
        Waits.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * A fresh LoginActivity shows the consent dialog first; its links, its refusal, a later
     * agreement and the remembered consent are checked before the login itself.
     */
    @Test
    public void loginAsksConsentThenKeepsTheSession() {
        await(ApiRepository.register("Ann", "login@b.c", "secret1", "en", app));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tv_in_service_policy).performClick();
        Intent page = Waits.nextStarted(1000);
        assertEquals(HelpActivity.class.getName(), page.getComponent().getClassName());
        // Under the default locale the privacy link opens the English asset page.
        assertEquals("file:///android_asset/privacy_en.html", page.getStringExtra("extra_url"));
        assertEquals(app.getString(R.string.privacy_policy), page.getStringExtra("extra_title"));
        // The default Locale chooses between the _en and _zh asset pages, so it is switched here
        // and set back at 112 for the steps and tests that follow.
        Locale system = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        consent.findViewById(R.id.tv_in_service_agreement).performClick();
        assertEquals("file:///android_asset/service_agreement_zh.html", Waits.nextStarted(1000).getStringExtra("extra_url"));
        consent.findViewById(R.id.tv_in_service_policy).performClick();
        assertEquals("file:///android_asset/privacy_zh.html", Waits.nextStarted(1000).getStringExtra("extra_url"));
        Locale.setDefault(system);
        // Refusing consent leaves the submit button disabled; agreeing through the dialog that
        // tv_is_agree reopens enables it.
        consent.findViewById(R.id.disagree).performClick();
        assertFalse(login.findViewById(R.id.btn_submit_login).isEnabled());
        login.findViewById(R.id.tv_is_agree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        assertTrue(login.findViewById(R.id.btn_submit_login).isEnabled());
        // Clears the dialog record so the check at 120 sees only dialogs opened by the new
        // activity: none, because the consent was stored.
        ShadowDialog.reset();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull("consent is remembered", ShadowDialog.getLatestDialog());

        // The visibility checkbox swaps the password field between shown and masked text.
        EditText pwd = login.findViewById(R.id.ed_input_pwd);
        ((CheckBox) login.findViewById(R.id.iv_pwd_visible)).setChecked(true);
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        ((CheckBox) login.findViewById(R.id.iv_pwd_visible)).setChecked(false);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The email alone fails the empty-field check before any request is made.
        type(login, R.id.ed_input_user, "login@b.c");
        login.findViewById(R.id.btn_submit_login).performClick();
        assertEquals(app.getString(R.string.edit_is_null), ShadowToast.getTextOfLatestToast());
        // A wrong password reaches the server, and its error reply is shown as the error_40008
        // toast.
        type(login, R.id.ed_input_pwd, "wrong");
        login.findViewById(R.id.btn_submit_login).performClick();
        waitToast(app.getString(R.string.error_40008));
        type(login, R.id.ed_input_pwd, "secret1");
        login.findViewById(R.id.btn_submit_login).performClick();
        // Success starts MainActivity and finishes the login screen, so Back cannot return to it.
        open(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("login@b.c", ExtKt.getStringData("user_name"));
        // A refresh token, the server's uid and the client's operating system are also recorded on
        // success.
        assertFalse(ExtKt.getStringData("refresh_token").isEmpty());
        assertEquals(SERVER.user("login@b.c").get("uid").getAsString(), ExtKt.getStringData(Constants.UID));
        assertEquals("android", SERVER.clientInfo("login@b.c").get("operate_system").getAsString());
    }

    @Test
    public void registerRefusesEmptyAndMismatchedFieldsThenRegisters() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Submit stays disabled until the protocol checkbox is checked at 150.
        assertFalse(reg.findViewById(R.id.btn_submit_register).isEnabled());
        reg.findViewById(R.id.btn_register_protocol).performClick();
        open(ProtocolActivity.class);
        ((CheckBox) reg.findViewById(R.id.check_register_protocol)).setChecked(true);
        // The user name is still empty, so the empty-field toast comes first.
        type(reg, R.id.ed_input_register_email, "reg@b.c");
        type(reg, R.id.ed_input_register_pwd, "secret1");
        type(reg, R.id.ed_input_register_pwd_to, "secret1");
        reg.findViewById(R.id.btn_submit_register).performClick();
        assertEquals(app.getString(R.string.edit_is_null), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.ed_input_register_user_name, "Ann");
        // With every field filled, mismatched passwords are refused next; 160 proves neither
        // refused attempt created an account.
        type(reg, R.id.ed_input_register_pwd_to, "secret2");
        reg.findViewById(R.id.btn_submit_register).performClick();
        assertEquals(app.getString(R.string.pwd_is_not_the_same), ShadowToast.getTextOfLatestToast());
        assertNull(SERVER.user("reg@b.c"));

        type(reg, R.id.ed_input_register_pwd_to, "secret1");
        reg.findViewById(R.id.btn_submit_register).performClick();
        String done = app.getString(R.string.registered_ok);
        // The success dialog appears after the server reply; each step checks the content view
        // exists before reading its text.
        Waits.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && done.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()), 10000);
        assertEquals("Ann", SERVER.user("reg@b.c").get("nickname").getAsString());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertTrue(reg.isFinishing());
        assertTrue(canLogIn("reg@b.c", "secret1"));
    }

    @Test
    public void forgotPasswordSendsACodeThenSetsTheNewPassword() {
        // Creates the account the reset is for.
        signedIn("forgot@b.c", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_retrieve_password).performClick();
        EmailRegisterActivity forgot = open(EmailRegisterActivity.class);
        TextView send = forgot.findViewById(R.id.btn_submit_sms_code);
        // Sending a code with no email only shows a toast.
        send.performClick();
        assertEquals(app.getString(R.string.please_input_your_email), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.ed_input_register_phone, "forgot@b.c");
        send.performClick();
        // After a code is sent, the button shows a countdown formatted from 60 and stays disabled
        // while it runs.
        Waits.idleUntil(() -> send.getText().toString().equals(String.format(app.getString(R.string.repeat_time_sms_miao), 60)), 10000);
        assertFalse(send.isEnabled());
        // The code is taken from the server, so the screen is checked against the value it really
        // issued.
        String code = SERVER.lastResetCode("forgot@b.c");

        // A new password without the code fails the empty-field check.
        type(forgot, R.id.ed_input_register_pwd_to, "secret2");
        ((CheckBox) forgot.findViewById(R.id.check_register_protocol)).setChecked(true);
        forgot.findViewById(R.id.btn_submit_register).performClick();
        assertEquals(app.getString(R.string.edit_is_null), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.ed_input_register_sms_code, code);
        forgot.findViewById(R.id.btn_submit_register).performClick();
        waitToast(app.getString(R.string.Successfully_retrieved_the_password));
        assertTrue(forgot.isFinishing());
        // After a successful reset the send button is enabled again.
        assertTrue(send.isEnabled());
        // The new password works and the old one no longer does.
        assertTrue(canLogIn("forgot@b.c", "secret2"));
        assertFalse(canLogIn("forgot@b.c", "secret1"));
    }

    @Test
    public void changePasswordClosesEveryScreenAndOpensLogin() {
        signedIn("change@b.c", "secret2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The password button on the home screen opens UpdatePwdActivity.
        main.findViewById(R.id.btn_main_pwd).performClick();
        UpdatePwdActivity change = open(UpdatePwdActivity.class);
        // Only the old password is filled, so the empty-field check refuses it.
        type(change, R.id.ed_input_retrieve_pwd, "secret2");
        change.findViewById(R.id.btn_submit_retrieve).performClick();
        assertEquals(app.getString(R.string.edit_is_null), ShadowToast.getTextOfLatestToast());
        // A wrong old password gets the server's error_40008 toast, and 215 shows the session is
        // kept.
        type(change, R.id.ed_input_retrieve_pwd, "wrong");
        type(change, R.id.ed_input_retrieve_pwd_to, "secret3");
        change.findViewById(R.id.btn_submit_retrieve).performClick();
        waitToast(app.getString(R.string.error_40008));
        assertFalse(ExtKt.getStringData(Constants.TOKEN).isEmpty());

        type(change, R.id.ed_input_retrieve_pwd, "secret2");
        change.findViewById(R.id.btn_submit_retrieve).performClick();
        // Success opens LoginActivity with a success toast and finishes both the home and change
        // screens.
        open(LoginActivity.class);
        assertEquals(app.getString(R.string.item_pwd_update_success), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertTrue(change.isFinishing());
        // The three values are joined, so the whole string is empty only when token, uid and user
        // name are all empty.
        assertEquals("", ExtKt.getStringData(Constants.TOKEN) + ExtKt.getStringData(Constants.UID) + ExtKt.getStringData("user_name"));
        assertTrue(canLogIn("change@b.c", "secret3"));
        assertFalse(canLogIn("change@b.c", "secret2"));
    }

    @Test
    public void userSettingsRenameAndUploadAnAvatar() throws Exception {
        signedIn("user@b.c", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_main_user).performClick();
        UserSettingActivity user = open(UserSettingActivity.class);
        // The nickname row's right-hand text is where the name loaded from the server appears.
        TextView nickname = ((LSettingItemView) user.findViewById(R.id.item_nickname)).getRightTextView();
        // The account row shows the stored user name at once; the nickname at 236 arrives after a
        // server reply.
        assertEquals("user@b.c", ((LSettingItemView) user.findViewById(R.id.item_account_number)).getRightTextView().getText().toString());
        Waits.idleUntil(() -> nickname.getText().toString().equals("Ann"), 10000);

        // Tapping the nickname opens an edit dialog filled with the current name; confirming
        // updates both the row and the server record.
        user.findViewById(R.id.item_nickname).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText field = rename.findViewById(R.id.ed_msg);
        assertEquals("Ann", field.getText().toString());
        field.setText("Anna");
        rename.findViewById(R.id.btn_pos).performClick();
        waitToast(app.getString(R.string.success));
        assertEquals("Anna", nickname.getText().toString());
        assertEquals("Anna", SERVER.user("user@b.c").get("nickname").getAsString());

        // Storage permissions are granted up front, so tapping the avatar starts the content
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user.findViewById(R.id.rl_author).performClick();
        Intent picker = shadowOf(user).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Clears the record of started activities, so the picker is not what a later wait for a
        // started intent finds.
        shadowOf(app).clearNextStartedActivities();
        Bitmap red = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // A PNG over the avatar's 700 KB, so it is compressed before the upload.
        Uri picked = Gallery.photo(red, new android.graphics.Rect(0, 0, 800, 350), Bitmap.CompressFormat.PNG, 700);
        // Delivers the picked image as the picker's result, as if the user had chosen it.
        shadowOf(user).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // The stored avatar string is Constants.URL joined to the path the server kept, which
        // begins with files/avatar/.
        String stored = Constants.URL + "files/avatar/";
        Waits.idleUntil(() -> ExtKt.getStringData("avatar_user_info").startsWith(stored), 10000);
        assertEquals(Constants.URL + SERVER.user("user@b.c").get("avatar").getAsString(), ExtKt.getStringData("avatar_user_info"));
        ImageView avatar = user.findViewById(R.id.iv_author);
        Waits.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable, 10000);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // Reads the drawable the view shows after it was loaded from the stored address.
        assertEquals("round: the corner is clear", 0, Color.alpha(shown.getPixel(0, 0)));
        Gallery.assertRed(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // Tapping the avatar opens ImagePreviewActivity.
        avatar.performClick();
        Intent preview = Waits.nextStarted(1000);
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());

        // The avatar is read back with the nickname: B, who has none, sees none; A sees A's again
        // on a phone that lost it.
        signedIn("other@b.c", "secret1");
        ImageView none = Robolectric.buildActivity(UserSettingActivity.class).setup().get().findViewById(R.id.iv_author);
        Waits.idleUntil(() -> ExtKt.getStringData("avatar_user_info").isEmpty() && none.getDrawable() == null, 10000);
        signedIn("user@b.c", "secret1");
        // Erasing the stored avatar string makes the next settings screen fetch it from the server
        // again.
        ExtKt.saveStringData("avatar_user_info", "");
        ImageView again = Robolectric.buildActivity(UserSettingActivity.class).setup().get().findViewById(R.id.iv_author);
        Waits.idleUntil(() -> ExtKt.getStringData("avatar_user_info").equals(Constants.URL + SERVER.user("user@b.c").get("avatar").getAsString())
                && again.getDrawable() instanceof BitmapDrawable, 10000);
    }
}
