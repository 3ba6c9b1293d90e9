/*
 * Serves test photos as a content provider. photo overwrites a rectangle of the given bitmap with
 * seeded noise and registers the provider under the authority gallery through Robolectric. It then
 * compresses the bitmap at quality 100 into the cache file gallery_photo and returns a URI naming
 * that file. openFile later opens, read only, the cache file named by the URI's last segment, and
 * the other provider methods return null or 0.
 */
package com.solvodex.sz.nfcpaperanys;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import static org.junit.Assert.assertTrue;

/** A phone's gallery: it hands a photo to the picker's caller as a content: URI that its provider opens as a file. */
public final class Gallery extends ContentProvider {
    private static final String AUTHORITY = "gallery";

    /** Writes picture, its noisy part filled with random pixels so that it stays big, and gives its content: URI. */
    public static Uri photo(Bitmap picture, Rect noisy, Bitmap.CompressFormat format, int overKb) throws IOException {
        // Seed 1 makes the noise, and so the file size, the same on every run. The bitmap passed
        // in must be mutable, since setPixel changes it.
        Random random = new Random(1);
        for (int y = noisy.top; y < noisy.bottom; y++) {
            for (int x = noisy.left; x < noisy.right; x++) {
                // Each pixel gets full alpha and 24 random bits of colour, which compresses badly
                // and keeps the file large.
                picture.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, AUTHORITY);
        File file = new File(gallery.getContext().getCacheDir(), "gallery_photo");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(format, 100, out);
        }
        // The failure message gives the actual byte count; an overKb of 900 demands more than
        // 921,600 bytes.
        assertTrue(file.length() + " bytes", file.length() > overKb * 1024L);
        return Uri.parse("content://" + AUTHORITY + "/" + file.getName());
    }

    /** Red as a JPEG keeps it. */
    public static void assertRed(int color) {
        // Red above 200 with green and blue below 40 leaves room for compression drift; the
        // failure message shows the colour in hex.
        assertTrue(Integer.toHexString(color), Color.red(color) > 200 && Color.green(color) < 40 && Color.blue(color) < 40);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
