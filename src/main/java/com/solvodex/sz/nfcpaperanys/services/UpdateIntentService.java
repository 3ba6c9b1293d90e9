/*
 * Downloads an APK named in an incoming intent and shows a progress notification that ends by
 * launching the package installer. onHandleIntent runs on the service's worker thread and calls,
 * in order, handler setup, a start message, the blocking download and a finish message. Each
 * message goes to a Handler on the main looper, whose callback builds, updates or finalizes one
 * custom-layout notification. The notification manager, notification and RemoteViews are fields
 * created by the start message and reused by later messages, so the start message must be handled
 * first; FIFO delivery on one handler ensures that.
 */
package com.solvodex.sz.nfcpaperanys.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.solvodex.sz.nfcpaperanys.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UpdateIntentService extends IntentService {
    /**
     * Compared in onHandleIntent; an intent with any other action does nothing.
     */
    public static final String ACTION_UPDATE = "com.solvodex.nfcpaperanys.action.UPDATE";
    /**
     * Used only on Android O and later, where createNotification registers this channel before
     * posting.
     */
    private String mChannelId = "tomatoChannel";

    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private RemoteViews mRemoteViews;
    private Handler mUpdateHandler;
    /**
     * Read from the "appName" extra before the download starts and written into the notification
     * layout on the main thread.
     */
    private String apkName;

    /**
     * 创建一个IntentService
     */
    public UpdateIntentService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case ACTION_UPDATE:
                    // Stored before any message is sent because createNotification reads it later
                    // on the main thread.
                    apkName = intent.getStringExtra("appName");
                    handleActionUpdate(intent);
                    break;

            }
        }
    }


    /**
     * 处理下载任务
     */
    private void handleActionUpdate(Intent intent) {
        // Must run first: the three following steps all post through mUpdateHandler.
        getUpdateHandler();                 //1、获取处理Handler
        beforeUpdateMessage();              //2、下载前提醒
        // Blocks this worker thread until the download completes or fails; on failure it returns
        // null, which finishUpdateMessage passes on so installApk shows the error state.
        File apkFile = updateIo(intent);    //3、开始下载到缓存目录
        finishUpdateMessage(apkFile);       //4、发送结束信息，通知用户点击安装
    }


    private void getUpdateHandler() {
        // Bound to the main looper so notification work runs on the UI thread while the download
        // loop keeps running here. msg.arg1 selects the step: 0 create, 1 progress (obj is an
        // Integer percent), 2 finish (obj is the File or null).
        mUpdateHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.arg1) {
                    case 0:
                        createNotification();
                        break;
                    case 1:
                        updateNotification(msg);
                        break;
                    case 2:
                    case 3:
                        installApk(msg);
                        break;
                }
                return true;
            }
        });
    }


    private File updateIo(Intent intent) {
        // The current time keeps each download in a new file; for example, name "app" at time
        // 12345 gives "app12345.apk" in the external cache directory.
        String apkFileName = intent.getStringExtra("name") + System.currentTimeMillis() + ".apk";
        File apkFile = getDiskCacheDir(getApplicationContext(), apkFileName);

        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(intent.getStringExtra("downUrl"));
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(10000);
            // Asks for an uncompressed body so the reported content length matches the bytes read
            // from the stream, which the percent calculation relies on.
            httpURLConnection.setRequestProperty("Accept-Encoding", "identity");

            httpURLConnection.connect();
            int contentLength = httpURLConnection.getContentLength();
            inputStream = httpURLConnection.getInputStream();
            // Opened in append mode, but the time-stamped name means the file normally starts
            // empty.
            fileOutputStream = new FileOutputStream(apkFile, true);

            byte[] buffer = new byte[1024 * 8];

            int len;
            int totalCount = 0;
            int currPercent = 0;
            int oldpercent = 0;

            while (true) {
                len = inputStream.read(buffer);
                totalCount += len;
                // Example: contentLength 200000 and totalCount 16384 give 8.19, truncated to 8. If
                // the server sends no length, contentLength is -1, the percent stays negative and
                // no progress message is sent.
                currPercent = (int) (((float) totalCount / (float) contentLength) * 100);
                // A message is posted only when the whole-number percent rises, which caps
                // progress messages at about 100 however many 8 KB reads occur.
                if (currPercent > oldpercent) {
                    updatingMessage(currPercent);
                    oldpercent = currPercent;
                }

                if (len > 0) {
                    fileOutputStream.write(buffer, 0, len);
                    fileOutputStream.flush();
                } else {
                    break;
                }
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
            return apkFile;

        } catch (Exception e) {
            Log.i("updateException", e.toString());
            return null;
        } finally {
            // On the success path the streams are closed a second time; an IOException from close
            // is ignored so disconnect still runs.
            try {
                if (fileOutputStream != null) fileOutputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }

    }


    /**
     * 更新开始时发送通知
     */
    private void beforeUpdateMessage() {
        Message message = mUpdateHandler.obtainMessage();
        message.arg1 = 0;
        mUpdateHandler.sendMessage(message);
    }

    /**
     * 下载中发送通知
     */
    private void updatingMessage(int currPercent) {
        Message message = mUpdateHandler.obtainMessage();
        message.arg1 = 1;
        message.obj = currPercent;
        mUpdateHandler.sendMessage(message);
    }

    /**
     * 下载结束时发送通知
     */
    private void finishUpdateMessage(File updateFile) {
        Message message = mUpdateHandler.obtainMessage();
        message.arg1 = 2;
        message.obj = updateFile;
        mUpdateHandler.sendMessage(message);
    }


    //****************************************************************************************//
    public void createNotification() {
        // Runs on the main thread for arg1 0 and creates the manager, layout and notification that
        // updateNotification and installApk later change and repost.
        NotificationCompat.Builder builder;
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), mChannelId);
            NotificationChannel notificationChannel = new NotificationChannel(mChannelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        else {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }

        builder.setSmallIcon(R.mipmap.ic_bg_logo);
        builder.setTicker(getResources().getString(R.string.start_Download));
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_update_apk);
        mRemoteViews.setTextViewText(R.id.tv_apk_name, apkName);
        mRemoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        builder.setCustomContentView(mRemoteViews);

        mNotification = builder.build();
        // Replaces the builder's flags, so the notification can't be swiped away during the
        // download and reposts under the same id don't alert again.
        mNotification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;
        mNotification.icon = R.mipmap.ic_logo;
        // Id 0 is the progress notification; updateNotification reposts under the same id to
        // refresh it in place.
        mNotificationManager.notify(0, mNotification);

    }

    private void updateNotification(Message message) {
        // The percent arrives boxed from updatingMessage; for example, 8 sets the bar to 8 of 100
        // and the note to the download_in text followed by "8%".
        Integer percent = (Integer) message.obj;
        mRemoteViews.setProgressBar(R.id.notificationProgress, 100, percent, false);

        String remaining = getString(R.string.download_in) + percent + "%";
        mRemoteViews.setTextViewText(R.id.notification_note_tv, remaining);

        // Reposting the same Notification object pushes the changed RemoteViews to the status bar.
        mNotificationManager.notify(0, mNotification);
    }

    public void installApk(Message message) {
        File apkFile = (File) message.obj;
        // A null file (failed download) or an empty file leaves the progress notification with an
        // error note, now cancelled when tapped.
        if (apkFile == null || apkFile.length() == 0) {
            mRemoteViews.setTextViewText(R.id.notification_note_tv, getString(R.string.download_error));
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(0, mNotification);

            return;
        }
        // Removes the non-clearable progress entry before the finished one is posted under id 1,
        // so only the finished entry remains.
        mNotificationManager.cancel(0);
        mRemoteViews.setProgressBar(R.id.notificationProgress, 100, 100, false);
        mRemoteViews.setTextViewText(R.id.notification_note_tv, getString(R.string.download_end));
        mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        Intent intent = openFile(apkFile);
        // Tapping the finished notification opens the installer again; the same intent is also
        // started at once below.
        PendingIntent pendingInstall = PendingIntent.getActivity(this, 0, intent, 0);
        mNotification.contentIntent = pendingInstall;
        mNotificationManager.notify(1, mNotification);
        startActivity(intent);
        stopSelf();
    }


    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Joins the app's external cache directory and the given name as a string.
        return new File(context.getExternalCacheDir() + File.separator + uniqueName);
    }

    private Intent openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 这句话设置7.0安装软件的权限，设置了此权限，我们的路径将是一个content路径;
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file); // 包名就是自己app 的包名，可以直接写字符串，也可以通过getPackageName()方法拿到
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // The new-task flag is needed because the intent is started from a service context,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        return intent;
    }
}
