/*
 * Covers the update flow. SetttingActivity asks the stub server for its offered version and shows
 * a MaterialDialog when that version is newer. Accepting starts UpdateIntentService with
 * ACTION_UPDATE. The service downloads into the external cache and reports in a notification with
 * a custom content view. On success it starts a VIEW intent for the apk through a FileProvider
 * content URI. The server is static and shared, so tearDown restores the default offered version
 * and any scheduler hook a test installed.
 */
package com.solvodex.sz.nfcpaperanys.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvodex.sz.nfcpaperanys.R;
import com.solvodex.sz.nfcpaperanys.TestServer;
import com.solvodex.sz.nfcpaperanys.Waits;
import com.solvodex.sz.nfcpaperanys.ui.activity.setting.SetttingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * The same server instance as other test classes, so anything a test changes on it must be
     * undone in tearDown.
     */
    private static final StubServer SERVER = TestServer.SERVER;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

    @After
    public void tearDown() {
        // Removes the trampoline IO handler that offersOnlyANewerVersionComparedNumerically
        // installs.
        RxJavaPlugins.reset();
        SERVER.setOfferedVersion("1.6.3.22070302");
    }

    /** Runs the service as Android does with the intent that the app started. */
    private void handle(Intent update) {
        // Calls onHandleIntent on the test thread, so the whole download finishes before handle
        // returns.
        Robolectric.buildIntentService(UpdateIntentService.class, update).create().get().onHandleIntent(update);
        // Runs anything the service posted to the main thread, such as notification updates and
        // activity starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String note(Notification n, int progress) {
        // contentView is a RemoteViews; applying it inflates real views, so the progress bar and
        // note text can be read.
        View view = n.contentView.apply(app, null);
        assertEquals(progress, ((ProgressBar) view.findViewById(R.id.notificationProgress)).getProgress());
        return ((TextView) view.findViewById(R.id.notification_note_tv)).getText().toString();
    }

    @Test
    public void acceptedUpdateDownloadsToTheCacheAndStartsTheInstallerOnce() throws Exception {
        SERVER.setOfferedVersion("1.6.4.22080101");
        Robolectric.buildActivity(SetttingActivity.class).setup();
        // Here the IO scheduler is not replaced, so the version check answers asynchronously; wait
        // up to 10 s for the dialog.
        Waits.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().contains("1.6.4.22080101"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The click only records the service start; handle then runs it.
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateIntentService.ACTION_UPDATE, update.getAction());
        handle(update);

        // A successful download leaves no notification under id 0; its progress notification is id
        // 1, at 100.
        assertNull(notifications.getNotification(0));
        assertEquals(app.getString(R.string.download_end), note(notifications.getNotification(1), 100));
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer is started exactly once.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File[] cached = app.getExternalCacheDir().listFiles();
        // Exactly one file is in the external cache, and its bytes equal what the server offered.
        assertEquals(1, cached.length);
        assertArrayEquals(SERVER.offeredFile(), Files.readAllBytes(cached[0].toPath()));
        // The authority is the package name plus ".provider", so the installer gets a content URI
        // rather than a file path.
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", cached[0]), install.getData());
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void offersOnlyANewerVersionComparedNumerically() {
        // The check answers while the screen is created, so a screen that offers nothing is known as done.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        SERVER.setOfferedVersion("1.6.3.22070302");
        Robolectric.buildActivity(SetttingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Offering the same version as the default shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // "1.10.0" counts as newer only when parts are compared as numbers (10 > 6); as strings,
        // "1.1" would sort before "1.6".
        SERVER.setOfferedVersion("1.10.0");
        Robolectric.buildActivity(SetttingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("1.10.0"));
    }

    @Test
    public void failedDownloadShowsTheErrorAndStartsNoInstaller() {
        // The service is started by hand with the extras it reads, pointing at a file the server
        // has no route for.
        handle(new Intent(app, UpdateIntentService.class).setAction(UpdateIntentService.ACTION_UPDATE)
                .putExtra("appName", "app").putExtra("name", "app").putExtra("downUrl", SERVER.url() + "files/update/none.apk"));
        // A failed download reports under id 0 with progress 0, and its only flag is
        // FLAG_AUTO_CANCEL.
        Notification error = notifications.getNotification(0);
        assertEquals(app.getString(R.string.download_error), note(error, 0));
        assertEquals(Notification.FLAG_AUTO_CANCEL, error.flags);
        // No installer is started after a failure.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
