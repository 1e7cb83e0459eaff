/*
 * Test helper that seeds the Firebase database, reads values back and pumps the main looper, where
 * Firebase on Android delivers its callbacks, until a condition holds. Tests call clear first,
 * then put, then either waitFor or read, which waits on its own. Anything asserted after a write
 * or a UI action must go through waitFor, because results arrive asynchronously on the main
 * thread.
 */
package io.lorrovan.firenews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Puts test data into the in-memory Firebase tree, reads it back, and waits for main-thread callbacks. */
public final class Db {

    private Db() {
    }

    public static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** Starts a new tree without listeners: the stand-in's instance outlives a single test. */
    public static void clear() {
        try {
            // Sets FirebaseDatabase's private static "instance" field to null through reflection;
            // if that field is absent, the test fails at once with IllegalStateException.
            java.lang.reflect.Field instance = FirebaseDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the children given as key, value, key, value... under path. */
    public static void put(String path, Object... keysAndValues) {
        Map<String, Object> children = new HashMap<>();
        // Steps by two over key, value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // at the last key, and a key that is not a String throws ClassCastException. For example,
        // put("news/0/a", "title", "t", "time", 5L) writes two children.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            children.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // updateChildren merges, so existing children that are not named keep their values; with a
        // null completion listener, a failed write is not reported here.
        ref(path).updateChildren(children, null);
    }

    public static DataSnapshot read(String path) {
        // A one-slot array lets the anonymous listener store into a local; if onCancelled fires
        // instead, the slot stays null and read returns null after the ten-second wait.
        final DataSnapshot[] read = new DataSnapshot[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> read[0] != null);
        return read[0];
    }

    /** Runs the main looper, a frame at a time, until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Each pass advances the looper by 16 ms and sleeps 10 ms of real time so that background
        // threads can post results. The final idle runs whatever is already due, whether the loop
        // ended by success or by timeout. A timeout never throws, so callers must assert
        // afterwards.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
