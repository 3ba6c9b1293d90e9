/*
 * Stand-in of the NFC e-paper label (a device) for runs and tests, not the label itself.
 * ShadowIsoDep and ShadowNfcA hand it the frames the app sends. It answers them, keeps the
 * black/white and red planes, and on the refresh writes what the panel shows (black, white, red)
 * to dir/label-N.png and keeps it as lastImage(). handTag() holds a label to the phone.
 */
package stubnfc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Keeps the label in static fields under the class lock, so every tag object talks to one label
 * that reset() must clear. A frame reads as 0x89, command, two unread bytes, length, then data
 * from byte 5; 0xbb picks the buffer later 0xcc frames append to, 0xff renders it and arms one
 * busy poll, and 0xdd answers 1 once, then 0.
 */
public final class LabelStandIn {
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final String CODE = "CUS001";
    private static final byte[] LOAD_ON = {(byte) 0xaa, (byte) 0xb2, 0x01};
    /** Refresh argument -> RAM width, height, and the turn the face undoes: 1 a quarter, 2 a half. */
    private static final Map<Integer, int[]> PANELS = new HashMap<>();

    static {
        PANELS.put(0x00, new int[]{400, 300, 0}); // 4.2"
        PANELS.put(0x01, new int[]{240, 416, 2}); // 3.7", sent as a half turn (adjustPhotoRotation058)
        PANELS.put(0x08, new int[]{128, 296, 1}); // 2.9", sent as a quarter turn (rotateBitmap(90))
    }

    /** The code the label answers the select with; the app checks its bytes 4 and 5 ("01"). */
    public static volatile String model = CODE;
    /** The answer to NfcA frames that carry no command (the charging test's): "load on". */
    public static volatile byte[] nfcAReply = LOAD_ON.clone();
    public static volatile File dir = new File("target/label");

    private static final Map<Integer, ByteArrayOutputStream> ram = new HashMap<>();
    private static int command, framesLeft = -1, busyPolls, pngs;
    private static boolean loseAtRefresh;
    private static Bitmap lastImage;
    private static File lastPng;

    private LabelStandIn() {
    }

    /** Gives the phone NFC and puts the label back as new; call it before each test or run. */
    public static synchronized void reset() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        model = CODE;
        nfcAReply = LOAD_ON.clone();
        ram.clear();
        command = busyPolls = 0;
        framesLeft = -1;
        loseAtRefresh = false;
        lastImage = null;
        lastPng = null;
    }

    /** The tag answers the next n frames, then is gone (TagLostException); -1 brings it back. */
    public static synchronized void loseTagAfter(int n) {
        framesLeft = n;
    }

    /** The label is taken away while it refreshes: it shows the image, then is gone from the first busy poll. */
    public static synchronized void loseTagAtRefresh() {
        loseAtRefresh = true;
    }

    public static synchronized Bitmap lastImage() {
        return lastImage;
    }

    public static synchronized File lastPng() {
        return lastPng;
    }

    static synchronized boolean present() {
        return framesLeft != 0;
    }

    static synchronized byte[] transceive(boolean connected, byte[] frame) throws IOException {
        if (!present()) throw new TagLostException("Tag was lost.");
        if (!connected) throw new IOException("Not connected");
        if (framesLeft > 0) framesLeft--;
        if (frame.length == 0) return nfcAReply.clone();
        if (frame[0] != (byte) 0x89 || frame.length < 2) return OK.clone();
        int len = frame.length > 4 ? Math.min(frame[4] & 0xff, frame.length - 5) : 0;
        int arg = frame.length > 5 ? frame[5] & 0xff : 0;
        switch (frame[1] & 0xff) {
            case 0xa1: // select
                ram.clear();
                byte[] code = model.getBytes(StandardCharsets.US_ASCII);
                byte[] answer = new byte[code.length + 2];
                System.arraycopy(code, 0, answer, 0, code.length);
                System.arraycopy(OK, 0, answer, code.length, 2);
                return answer;
            case 0xbb: // panel command: the data frames after it go to its RAM
                command = arg;
                ram.remove(command);
                break;
            case 0xcc:
                if (!ram.containsKey(command)) ram.put(command, new ByteArrayOutputStream());
                ram.get(command).write(frame, 5, len);
                break;
            case 0xff: // refresh
                show(arg);
                busyPolls = 1;
                if (loseAtRefresh) framesLeft = 0;
                break;
            case 0xdd: // busy poll: 0x00 when done
                return new byte[]{(byte) (busyPolls-- > 0 ? 1 : 0), (byte) 0x90, 0x00};
            default:
        }
        return OK.clone();
    }

    /** Black/white plane after 0x24 or 0x10, red after 0x26 or 0x13; a bit a pixel, MSB first. */
    private static void show(int panel) throws IOException {
        int[] p = PANELS.get(panel);
        if (p == null) return;
        byte[] bw = plane(0x24, 0x10), red = plane(0x26, 0x13);
        int w = p[0], h = p[1], fw = p[2] == 1 ? h : w, fh = p[2] == 1 ? w : h;
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int color = bit(red, i) ? 0xffff0000 : bit(bw, i) ? 0xffffffff : 0xff000000;
            // For the 2.9" panel (w 128, fw 296), RAM pixel 0 lands at 127·296, the face's
            // bottom-left corner, and pixel 1 one row above it; a half turn only reverses the
            // order.
            px[p[2] == 1 ? (w - 1 - i % w) * fw + i / w : p[2] == 2 ? px.length - 1 - i : i] = color;
        }
        lastImage = Bitmap.createBitmap(px, fw, fh, Bitmap.Config.ARGB_8888);
        BufferedImage png = new BufferedImage(fw, fh, BufferedImage.TYPE_INT_RGB);
        png.setRGB(0, 0, fw, fh, px, 0, fw);
        dir.mkdirs();
        lastPng = new File(dir, "label-" + (++pngs) + ".png");
        ImageIO.write(png, "png", lastPng);
    }

    private static byte[] plane(int command, int other) {
        ByteArrayOutputStream data = ram.containsKey(command) ? ram.get(command) : ram.get(other);
        return data == null ? new byte[0] : data.toByteArray();
    }

    private static boolean bit(byte[] plane, int i) {
        return i / 8 < plane.length && (plane[i / 8] >> (7 - i % 8) & 1) == 1;
    }

    /**
     * Holds a label to the phone, on the main thread: as Android's foreground dispatch does, hands
     * a tag with the NfcA and IsoDep techs (ACTION_TAG_DISCOVERED, EXTRA_TAG) to onNewIntent of
     * the resumed activity that enabled the dispatch. Returns that activity, or null if none.
     */
    public static Activity handTag() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        Activity activity = adapter == null ? null : shadowOf(adapter).getEnabledActivity();
        if (activity == null || !activity.isResumed()) return null;
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0x20);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x04, 0x00});
        byte[] id = {0x04, 0x23, 0x42, 0x01, 0x02, 0x03, 0x04};
        Tag tag = Tag.createMockTag(id, new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                new Bundle[]{nfcA, new Bundle()}, 0L);
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
        // Android pauses an activity before onNewIntent and resumes it after; this calls it
        // directly on the resumed activity, with no onPause or onResume around it.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        return activity;
    }
}
