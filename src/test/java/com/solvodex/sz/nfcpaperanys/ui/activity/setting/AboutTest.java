/*
 * Walks from MainActivity into SetttingActivity and the screens it opens: the agreement and
 * privacy pages in HelpActivity, the charging-efficiency VoltageTestActivity and the contact page,
 * and checks that a saved language sets every screen's locale. The open helper follows a click to
 * the next started intent and builds that activity; page reads the title bar and loads the asset
 * the page's WebView last opened. Label taps come from LabelStandIn, which is reset before each
 * test so replies set by an earlier test do not carry over.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvodex.sz.nfcpaperanys.R;
import com.solvodex.sz.nfcpaperanys.TestServer;
import com.solvodex.sz.nfcpaperanys.Waits;
import com.solvodex.sz.nfcpaperanys.ui.activity.MainActivity;
import com.solvodex.sz.nfcpaperanys.ui.activity.VoltageTestActivity;
import com.solvodex.sz.nfcpaperanys.utils.language.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Scanner;

import stubnfc.LabelStandIn;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /** The about screen asks this server for an update (the same version: nothing is offered). */
    private static final StubServer SERVER = TestServer.SERVER;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LabelStandIn.reset();
    }

    /** Clicks a view of the screen in front and builds the activity it starts. */
    private <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        // The click must start exactly the expected activity; the intent it started is used to
        // build that activity, so its extras arrive.
        from.findViewById(id).performClick();
        Intent next = Waits.nextStarted(5000);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * The home screen's btn_device_manage is the way into the about screen.
     */
    private SetttingActivity aboutFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return open(main, R.id.btn_device_manage, SetttingActivity.class);
    }

    /**
     * Returns the page's URL, a newline and the whole asset file, so callers can check both the
     * asset chosen and its content.
     */
    private String page(HelpActivity help, String title) throws Exception {
        assertTrue(shadowOf((View) help.findViewById(R.id.titlebar)).innerText().contains(title));
        String url = shadowOf((WebView) help.findViewById(R.id.web_help)).getLastLoadedUrl();
        // The asset prefix is stripped because AssetManager opens paths relative to the assets
        // folder.
        try (InputStream in = app.getAssets().open(url.replace("file:///android_asset/", ""))) {
            // The \A delimiter makes the whole stream one token; an empty asset would make next()
            // throw NoSuchElementException.
            return url + "\n" + new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void aboutShowsVersionAndOpensAgreementAndPrivacyPages() throws Exception {
        SetttingActivity about = aboutFromHome();
        // The version text shown on the about screen is compared exactly.
        assertEquals("V1.6.3.22070302", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        String rows = shadowOf(about.getWindow().getDecorView()).innerText();
        // The rows are found by their visible English labels in the window's text.
        assertTrue(rows, rows.contains("User agreement") && rows.contains("Privacy policy") && rows.contains("Charging efficiency test"));

        String agreement = page(open(about, R.id.item_User_Agreement, HelpActivity.class), "User agreement");
        assertTrue(agreement.startsWith("file:///android_asset/service_agreement_en.html") && agreement.contains("<h1>User Agreement</h1>"));
        String privacy = page(open(about, R.id.privacy_Policy, HelpActivity.class), "Privacy policy");
        assertTrue(privacy.startsWith("file:///android_asset/privacy_en.html") && privacy.contains("<h1>Privacy Policy</h1>"));
    }

    @Test
    public void chargingTestRunsWhenALabelIsHeldToThePhone() {
        VoltageTestActivity test = open(aboutFromHome(), R.id.bt_Charging_efficiency_test, VoltageTestActivity.class);
        TextView hint = test.findViewById(R.id.tv_hint);
        String failed = "负载测试未通过，无法刷新屏幕";
        TextView off = test.findViewById(R.id.tv_v_off_status);
        // A label with its load off and a phone's load on it: the no-load voltage shows, the test stops.
        LabelStandIn.nfcAReply = new byte[]{(byte) 0xaa, (byte) 0xa2, 0x04, 0x00, 0x03, (byte) 0xe8};
        LabelStandIn.handTag();
        Waits.idleUntil(() -> hint.getText().toString().equals("当前为测试手机负载，请拆除电池后测试"), 10000);
        assertEquals("7.37", off.getText().toString());
        // The button starts a new run; after LabelStandIn.reset the label sends its default reply.
        test.findViewById(R.id.button).performClick();
        LabelStandIn.reset();
        // The tag must be delivered to the test screen itself.
        assertSame(test, LabelStandIn.handTag());
        assertEquals("the second test starts without the last reading", "", off.getText().toString());
        // The label answers "load on" and no voltage: the load test runs to its end and fails.
        Waits.idleUntil(() -> hint.getText().toString().equals(failed), 10000);
        // Another tag after the failure leaves the failure text as it is.
        LabelStandIn.handTag();
        assertEquals(failed, hint.getText().toString());
        // Pressing the button first lets the next tag start a new run, which replaces the failure
        // text straight away.
        test.findViewById(R.id.button).performClick();
        LabelStandIn.handTag();
        assertNotEquals(failed, hint.getText().toString());
        Waits.idleUntil(() -> hint.getText().toString().equals(failed), 10000);
    }

    @Test
    public void chargingTestLetsGoOfTheScreenLockWhenItStops() {
        aboutFromHome().findViewById(R.id.bt_Charging_efficiency_test).performClick();
        ActivityController<VoltageTestActivity> test = Robolectric.buildActivity(VoltageTestActivity.class, Waits.nextStarted(5000)).setup();
        // The wake lock is the one taken while the screen was set up.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // a label held to the phone pauses and resumes the screen
        test.pause().resume();
        // Stopping must release the lock even after the earlier pause and resume.
        test.pause().stop();
        assertFalse(lock.isHeld());
    }

    @Test
    public void contactShowsItsPageUnderItsTitleBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactActivity contact = open(main, R.id.btn_main_contact, ContactActivity.class);
        String text = shadowOf(contact.getWindow().getDecorView()).innerText();
        assertTrue(text, text.contains("Contact us") && text.contains(app.getString(R.string.contact_text)));
    }

    @Test
    public void savedLanguageIsEveryScreensLocale() throws Exception {
        // The language is saved only through SpUtil and the default Locale is untouched, so the
        // Chinese locale and the _zh page come from the saved setting.
        SpUtil.getInstance(app).putString("language", "zh_cn");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SetttingActivity about = open(main, R.id.btn_device_manage, SetttingActivity.class);
        for (Activity screen : new Activity[]{main, about}) {
            assertEquals(Locale.SIMPLIFIED_CHINESE, screen.getResources().getConfiguration().getLocales().get(0));
        }
        // The title bar is still checked for its English label while the page loaded is the _zh
        // asset.
        String agreement = page(open(about, R.id.item_User_Agreement, HelpActivity.class), "User agreement");
        assertTrue(agreement.startsWith("file:///android_asset/service_agreement_zh.html"));
    }
}
