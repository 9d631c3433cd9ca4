package mobi.alriro.collagequick.tracks;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The editor's work queue: a task handed over just as the previous run ends still runs. */
public class DisposeTackTest {

    @Test
    public void aTaskQueuedAsTheRunEndsStillRuns() throws InterruptedException {
        DisposeTack tack = new DisposeTack();
        for (int i = 0; i < 2000; i++) {
            CountDownLatch first = new CountDownLatch(1);
            CountDownLatch second = new CountDownLatch(1);
            tack.execute(first::countDown);
            assertTrue(first.await(5, TimeUnit.SECONDS));
            // The first task has run; the run may be between its last look at the queue and its end.
            tack.execute(second::countDown);
            assertTrue("task " + i + " left waiting", second.await(5, TimeUnit.SECONDS));
        }
        tack.dispose();
    }
}
