/*
 * Polls a condition from the test thread. idleUntil runs queued main-looper work and then checks
 * the condition. Between checks it sleeps 20 ms so other threads can advance, and it fails with
 * AssertionError past the deadline or on interrupt.
 */
package com.solvodex.sz.nfcpaperanys;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The app works on Rx io threads and timers in real time: tests idle the main looper until a condition holds. */
public final class Waits {
    private Waits() {
    }

    public static void idleUntil(BooleanSupplier done, long millis) {
        // Example: millis 5000 allows about 250 rounds of 20 ms before "timed out".
        long end = System.currentTimeMillis() + millis;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next activity the app started, waiting for it up to millis. */
    public static Intent nextStarted(long millis) {
        // A one-slot array lets the lambda store the intent it fetches, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }
}
