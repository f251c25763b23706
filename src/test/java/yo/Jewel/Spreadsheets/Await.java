package yo.Jewel.Spreadsheets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/** Runs the main looper, where onPostExecute is posted, until a listener has stored its call. */
final class Await {
    static Object call(AtomicReference<Object> call) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (call.get() == null) {
            assertTrue("the listener was not called", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return call.get();
    }
}
