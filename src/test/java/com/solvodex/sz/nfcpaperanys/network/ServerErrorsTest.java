/*
 * Sends ApiRepository requests to the shared test server and checks that each refusal arrives as
 * an ApiCodeException. Its code and message must match the app's string resource for that code.
 * The server, the await helper and signedIn come from AccountTest. signedIn leaves a saved UID and
 * session that the later requests carry. The refusal helper returns either "code message" or "no
 * refusal: ..." with the actual result, so a failed assertion shows what came back.
 */
package com.solvodex.sz.nfcpaperanys.network;

import android.app.Application;

import com.solvodex.sz.nfcpaperanys.Constants;
import com.solvodex.sz.nfcpaperanys.ExtKt;
import com.solvodex.sz.nfcpaperanys.R;
import com.solvodex.sz.nfcpaperanys.model.bean.user.UserMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static com.solvodex.sz.nfcpaperanys.ui.activity.login.AccountTest.SERVER;
import static com.solvodex.sz.nfcpaperanys.ui.activity.login.AccountTest.await;
import static com.solvodex.sz.nfcpaperanys.ui.activity.login.AccountTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The server's refusals the account jobs rest on, as the app's requests turn them into the user's text. */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorsTest {
    /**
     * Supplies the expected string resources and is the context every request is built with.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The errcode and text a request fails with. */
    static String refusal(Observable<?> request) {
        Object result = await(request);
        // A success, or any other failure, goes into the returned text so that it fails the
        // comparison visibly.
        if (!(result instanceof ApiCodeException)) return "no refusal: " + result;
        return ((ApiCodeException) result).getCode() + " " + ((ApiCodeException) result).getMessage();
    }

    /**
     * Expected text in the same "code message" form that refusal produces.
     */
    String text(int code, int id) {
        return code + " " + app.getString(id);
    }

    @Test
    public void accountsAndResetCodes() {
        signedIn("rules@b.c", "secret1");
        // Registering an address that signedIn has already registered is refused with 40006.
        assertEquals(text(40006, R.string.error_40006), refusal(ApiRepository.register("Bob", "rules@b.c", "x", "en", app)));
        // Asking for a reset code for an address with no account is refused with 40007.
        assertEquals(text(40007, R.string.error_40007), refusal(ApiRepository.getNewPwdCode("nobody@b.c", app)));

        await(ApiRepository.getNewPwdCode("rules@b.c", app));
        // Reads the code the server actually issued, so the test doesn't have to guess one.
        String code = SERVER.lastResetCode("rules@b.c");
        // Appending a digit makes the code wrong, and it is refused with 40010.
        assertEquals(text(40010, R.string.error_40010), refusal(ApiRepository.foundback("rules@b.c", code + "0", "secret2", app)));
        // A successful reset yields the raw ResponseBody.
        assertTrue(await(ApiRepository.foundback("rules@b.c", code, "secret2", app)) instanceof okhttp3.ResponseBody);
        assertEquals("a code works once", text(40010, R.string.error_40010),
                refusal(ApiRepository.foundback("rules@b.c", code, "secret3", app)));
    }

    @Test
    public void signedInRequestsCarryTheSavedSession() {
        signedIn("other@b.c", "secret1");
        // Keeps the UID that the first sign-in saved, so it can be put back in place of the second
        // account's UID below.
        String otherUid = ExtKt.getStringData(Constants.UID);
        signedIn("self@b.c", "secret1");
        assertEquals("Ann", ((UserMsg) await(ApiRepository.getUserInfo(app))).getNickname());

        // With the other account's UID and this session, the update is refused with 40106 and the
        // other account's nickname is left unchanged.
        ExtKt.saveStringData(Constants.UID, otherUid);
        assertEquals(text(40106, R.string.error_40106), refusal(ApiRepository.updUserInfo("Eve", app)));
        assertEquals("Ann", SERVER.user("other@b.c").get("nickname").getAsString());

        // Restores this account's own UID before the password change.
        ExtKt.saveStringData(Constants.UID, SERVER.user("self@b.c").get("uid").getAsString());
        await(ApiRepository.changePwd("secret1", "secret2", app));
        // After changePwd, the old session is refused with 40100.
        assertEquals("a new password ends the session", text(40100, R.string.error_40100), refusal(ApiRepository.getUserInfo(app)));
    }

    @Test
    public void aReplyWithNoContentIsAnEmptyBody() throws Exception {
        // A successful reply with a null body comes out of unWrap as an empty ResponseBody rather
        // than null.
        Object body = await(Observable.just(Response.<ResponseBody>success(null)).compose(RxRepositoryResponse.unWrap(app)));
        assertEquals("", ((ResponseBody) body).string());
    }

    @Test
    public void codesWithoutTextKeepTheirNumber() {
        try {
            // For a code with no text, the message falls back to "errorCode=" followed by the
            // number.
            ExceptionUtils.throwApiCodeException(50000, app);
            // Reached only if no exception is thrown.
            fail();
        } catch (ApiCodeException e) {
            assertEquals("50000 errorCode=50000", e.getCode() + " " + e.getMessage());
        }
    }
}
