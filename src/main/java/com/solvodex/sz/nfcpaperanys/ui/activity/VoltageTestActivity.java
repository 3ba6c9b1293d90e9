/*
 * Runs a voltage and load test on an NFC-A device touched to the phone and shows the readings.
 * Foreground dispatch, active while resumed, delivers each tag to onNewIntent; when the test is
 * armed (isRef), the views are cleared and checkVoltage runs on an RxJava io thread after 100 ms.
 * checkVoltage sends three commands, checks the load state, switches the load on once readings
 * reach def, and then lets tunOnLoadTest decide pass or fail. The nfcA, detectedTag and isRef
 * fields are shared with that worker, and views are updated through runOnUiThread.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvodex.sz.nfcpaperanys.R;
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity;
import com.solvodex.sz.nfcpaperanys.utils.ByteUtils;
import com.solvodex.sz.nfcpaperanys.utils.LogHelper;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class VoltageTestActivity extends AppBaseActivity {


    /**
     * Gates tag handling: it starts true, is set false when a run ends with a verdict, and is set
     * true again by the button.
     */
    private boolean isRef = true;
    private TextView tv_hint;
    private TextView tv_status;
    private TextView tv_v_off_status;
    private TextView tv_v_on_status;
    private TextView tv_d_v_on_status;

    private PowerManager.WakeLock mWakeLock;
    private NfcAdapter mNfcAdapter;
    private IntentFilter[] mWriteTagFilters;
    private PendingIntent mNfcPendingIntent;

    /**
     * Connection for the current run; opened in checkVoltage and closed by the subscriber's
     * finally block after each run.
     */
    private NfcA nfcA;
    private Tag detectedTag;
    /**
     * Threshold for the first value from redVoltage before the load is switched on; a raw reading
     * of 1112 scales to 8006 and passes, while 1111 scales to 7999 and polling continues.
     */
    private int def = 8000;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voltage_test);
        tv_hint = findViewById(R.id.tv_hint);
        tv_status = findViewById(R.id.tv_status);
        tv_v_off_status = findViewById(R.id.tv_v_off_status);
        tv_v_on_status = findViewById(R.id.tv_v_on_status);
        tv_d_v_on_status = findViewById(R.id.tv_d_v_on_status);
        button=findViewById(R.id.button);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "keep_screen_on_tag");
        // One hold, however often onResume takes it, so onStop's one release lets it go.
        mWakeLock.setReferenceCounted(false);

        setToolbar(getString(R.string.Charging_efficiency));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        mWriteTagFilters = new IntentFilter[]{ndef};
        // SINGLE_TOP sends a dispatched tag to this running instance through onNewIntent instead
        // of creating a new one.
        Intent intent = new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mNfcPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRef=true;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            // While disarmed, tags are ignored until the button sets isRef again.
            if (!isRef)return;
            detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            runOnUiThread(() -> tv_v_on_status.setText(""));
            runOnUiThread(() -> tv_v_off_status.setText(""));
            runOnUiThread(() -> tv_d_v_on_status.setText(""));
            runOnUiThread(() -> tv_status.setText(""));
            runOnUiThread(() -> tv_hint.setText("请将手机放到感应区"));

            // The timer moves the blocking transceive calls and sleeps onto the io scheduler, off
            // the UI thread.
            addDisposable(Observable.timer(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            try {
                                checkVoltage(detectedTag);
                            } catch (Exception e) {
                                e.printStackTrace();
                                sendFailed();
                            } finally {
                                if (nfcA != null) nfcA.close();
                            }
                        }
                    }));

        }
        LogHelper.INSTANCE.i("receive", "");
    }


    void checkVoltage(Tag detectedTag) throws Exception {
        String[] techlist = detectedTag.getTechList();
        // Only the first listed technology is checked; a tag whose first entry is not NfcA is
        // ignored without any message.
        if (techlist[0].equals("android.nfc.tech.NfcA")) {
            nfcA = NfcA.get(detectedTag);
            nfcA.connect();
            // Each transceive waits at most 50 ms; a slower reply throws and the run ends through
            // the subscriber's catch.
            nfcA.setTimeout(50);
            SystemClock.sleep(200);

            byte[] resp = nfcA.transceive(new byte[]{(byte) 0xAD, (byte) 0x09});// ---  重启指令
            // The run stops here only when both of the first two reply bytes are nonzero; a zero
            // in either place lets it continue.
            if (resp[0] != 0x00 && resp[1] != 0x00) {
                sendFailed();
                return;
            }

            resp = nfcA.transceive(new byte[]{(byte) 0xAD, (byte) 0x01});// ---  负载指令
            if (resp[0] != 0x00 && resp[1] != 0x00) {
                sendFailed();
                return;
            }

            SystemClock.sleep(500);
            resp = nfcA.transceive(new byte[]{(byte) 0xAD, (byte) 0x02});//询问负载指令
            if (resp[0] != 0x00 && resp[1] != 0x00) {
                sendFailed();
                return;
            }
            LogHelper.INSTANCE.i("receive", "");
            int[] ints;
            SystemClock.sleep(500);

            // When queryLoad reports the load as not on, readings are taken about every 100 ms
            // until a checkpoint decides.
            if (!queryLoad(nfcA)) {
                runOnUiThread(() -> tv_status.setText(""));
                int i = 0;
                while (true) {
                    runOnUiThread(() -> tv_hint.setText("负载未开启，正在测试电压..."));
                    ints = redVoltage(nfcA, false);
                    // The checkpoint first runs on the 11th pass, then every 10 passes once i is
                    // reset. It takes a fresh reading: a second value of at least 2000 stops the
                    // run and disarms, a first value of at least def leaves the loop, and
                    // otherwise polling continues.
                    if (i == 10) {
                        ints = redVoltage(nfcA, false);
                        if (ints[1] >= 2000) {
                            runOnUiThread(() -> tv_hint.setText("当前为测试手机负载，请拆除电池后测试"));
                            isRef=false;
                            return;
                        }
                        if (ints[0] >= def) {
                            break;
                        }
                        i = 0;
                    }

                    i++;
                    SystemClock.sleep(100);
                }

                SystemClock.sleep(200);
                // The load-on path needs a confirming reply from tunOnLoad; otherwise the run ends
                // with a failure hint and stays armed.
                if (tunOnLoad(nfcA)) {
                    runOnUiThread(() -> tv_hint.setText("已开启负载，正在进行负载测试..."));
                    runOnUiThread(() -> tv_status.setText(""));
                    tunOnLoadTest(nfcA);
                } else {
                    runOnUiThread(() -> tv_status.setText(""));
                    runOnUiThread(() -> tv_hint.setText("开启负载失败"));
                }
            } else {
                runOnUiThread(() -> tv_status.setText(""));
                runOnUiThread(() -> tv_hint.setText("已经开始负载，正在进行负载测试..."));
                tunOnLoadTest(nfcA);
            }
        }
    }


    int[] redVoltage(NfcA nfcA, boolean isLoad) throws IOException {
        // An empty frame is sent; the reply carries readings only when byte 1 is 0xA2, otherwise
        // {0, 0} is returned and no view changes.
        byte[] resp = nfcA.transceive(new byte[]{});
        int[] vs = new int[]{0, 0};
        DecimalFormat format;
        if (resp[1] == (byte) 0xA2) {
            LogHelper.INSTANCE.i("receive", "");
            byte v1, v2, v3, v4;
            int v, v7;
            v1 = resp[2];
            v2 = resp[3];
            v3 = resp[4];
            v4 = resp[5];

            // Bytes 2-3 form a big-endian value that is multiplied by 7.2 and truncated; bytes 4-5
            // form a second big-endian value that is doubled. Example: 04 57 03 E8 gives 1111,
            // then 7999, and 1000, then 2000.
            v = ((v1 & 0xff) << 8 | (v2 & 0xff));
            v7 = (int) (v * 7.2);
            double v5 = v7;
            double v6 = 0.001;

            int x = ((v3 & 0xff) << 8 | (v4 & 0xff)) * 2;
            LogHelper.INSTANCE.i("receive", "" + ByteUtils.byteArrayToHexString(resp));
            LogHelper.INSTANCE.i("receive", "当前电压 转换 == v1=" + v7 + "" + x);
            // Values are shown times 0.001 with two decimals, so 7999 shows as "8.00" and 2000 as
            // "2.00".
            format = new DecimalFormat("#####0.00");
            // isLoad only picks the view for the first value; the second value goes to the same
            // view in both branches and only when it is at least 1000.
            if (isLoad) {

                runOnUiThread(() -> tv_v_on_status.setText(format.format(v5 * v6) + ""));
                if (x >= 1000) {
                    runOnUiThread(() -> tv_d_v_on_status.setText(format.format(x * v6) + ""));
                }
            } else {
                runOnUiThread(() -> tv_v_off_status.setText(format.format(v5 * v6) + ""));
                if (x >= 1000) {
                    runOnUiThread(() -> tv_d_v_on_status.setText(format.format(x * v6) + ""));
                }
            }
            // Callers compare index 0 with the voltage thresholds and index 1 with 2000.
            vs = new int[]{v7, x};
        }
        return vs;
    }

    void tunOnLoadTest(NfcA nfcA) throws IOException {

        runOnUiThread(() -> tv_hint.setText("已开启负载，正在进行负载测试..."));

        // If the load is not reported on, nothing happens beyond the hint set above.
        if (queryLoad(nfcA)) {
            int i = 0;
            // A reading is taken every 500 ms, and any reading at or below 4500 before the
            // checkpoint fails the test. So passing needs 12 straight readings above 4500 and then
            // the checkpoint reading; a reply without readings counts as 0 and fails at once.
            while (true) {
                int[] ints = redVoltage(nfcA, true);
              // The checkpoint falls on the 13th pass, skips the early failure check and decides
              // on a fresh reading. A second value of at least 2000 returns without disarming.
              if (i == 12) {


                    ints = redVoltage(nfcA, true);
                    if (ints[1] >= 2000) {
                        runOnUiThread(() -> tv_hint.setText("当前为测试手机负载，请拆除电池后测试"));
                        return;
                    }
                    if (ints[0] >= 4500) {

                        runOnUiThread(() -> tv_hint.setText("负载测试通过，可以刷新屏幕"));
                        isRef=false;
                        // Passing disarms the test whether or not tunOnLoadOn confirms; sendOk
                        // runs only when it does.
                        if (tunOnLoadOn(nfcA)) {

                            runOnUiThread(() -> tv_status.setText(""));
                            sendOk();
                        }
                        return;
                    } else {
                        runOnUiThread(() -> tv_hint.setText("负载测试未通过，无法刷新屏幕"));
                        isRef=false;
                        if (tunOnLoadOn(nfcA)) {
                            runOnUiThread(() -> tv_status.setText(""));
                        } else {
                            return;
                        }
                    }

                    return;
                } else if (ints[0] <= 4500) {

                    runOnUiThread(() -> tv_hint.setText("负载测试未通过，无法刷新屏幕"));
                    isRef=false;
                    if (tunOnLoadOn(nfcA)) {

                        runOnUiThread(() -> tv_status.setText(""));
                    }
                    return;
                }

                SystemClock.sleep(500);
                i++;
            }

        }
    }

    /**
     * True only for a reply starting AA B1 01; a reply shorter than three bytes throws and ends
     * the run.
     */
    boolean tunOnLoad(NfcA nfcA) throws IOException {
        //开启负载指令
        byte[] resp = nfcA.transceive(new byte[]{});
        LogHelper.INSTANCE.i("receive", "" + ByteUtils.byteArrayToHexString(resp));
        if (resp[0] == (byte) 0XAA) {
            if (resp[1] == (byte) 0XB1) {
                if (resp[2] == 0x01) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts any reply that starts AA B1, whatever follows.
     */
    boolean tunOnLoadOn(NfcA nfcA) throws IOException {
        //开启负载指令
        byte[] resp = nfcA.transceive(new byte[]{});
        LogHelper.INSTANCE.i("receive", "" + ByteUtils.byteArrayToHexString(resp));
        if (resp[0] == (byte) 0XAA) {
            if (resp[1] == (byte) 0XB1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for AA B2 followed by 01; AA B2 with another third byte also clears the hint, and
     * any other reply gives false without touching the views.
     */
    boolean queryLoad(NfcA nfcA) throws IOException {
        byte[] resp = nfcA.transceive(new byte[]{});
        LogHelper.INSTANCE.i("receive", "" + ByteUtils.byteArrayToHexString(resp));
        if (resp[0] == (byte) 0XAA) {
            if (resp[1] == (byte) 0XB2) {
                if (resp[2] != 0x01) {
                    runOnUiThread(() -> tv_hint.setText(""));
                    return false;
                }
                return true;

            }
        }
        return false;
    }

    void sendOk() {
    }

    void sendFailed() {
        runOnUiThread(() -> tv_hint.setText(""));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch may only be enabled while the activity is in the foreground, which
        // is why onPause disables it.
        if (mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, null);
        if (mWakeLock != null) {
            // Held while the activity is visible so the screen stays on during a test; onStop
            // releases it.
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

}
