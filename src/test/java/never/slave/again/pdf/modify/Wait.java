/*
 * Polls a condition up to 300 times, sleeping 100 ms and then running queued main-looper tasks
 * each round, so it waits about 30 seconds before failing with "timed out".
 */
package never.slave.again.pdf.modify;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the app's AsyncTasks, which run on real threads, finish and post back to the main looper. */
final class Wait {
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
