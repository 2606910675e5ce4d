package app.dialog;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    @Test
    public void workRunsOnTheTaskThread() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Thread[] ranOn = new Thread[1];
        BackgroundTask task = new BackgroundTask(1) {
            @Override
            public void run() {
                sleep(50);
                ranOn[0] = Thread.currentThread();
                done.countDown();
            }
        };
        task.execute();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertSame(task.thread, ranOn[0]);
        assertNotSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }
}
