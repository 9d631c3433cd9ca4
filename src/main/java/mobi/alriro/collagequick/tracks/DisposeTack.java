package mobi.alriro.collagequick.tracks;

import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs tasks one at a time on one background thread. Tasks that arrive during a run are queued and
 * then run in arrival order.
 */
public class DisposeTack implements Executor {

    private final Queue<Runnable> waitQueue = new LinkedBlockingQueue<>();

    private final ExecutorService disposeExecutor = Executors.newSingleThreadExecutor();

    private boolean isExecution;

    public DisposeTack() {
    }


    @Override
    public synchronized void execute(Runnable command) {
        if(!isExecution) {
            isExecution = true;
            disposeExecutor.execute(() -> {
                if(command != null) command.run();
                // Keeps running queued tasks until the queue is empty.
                for (Runnable runnable; (runnable = nextOrEnd()) != null; ) {
                    runnable.run();
                }
            });
        }else {
            waitQueue.add(command);
        }
    }

    // The next waiting task, or null after clearing the flag in the same step as the empty check,
    // so that the next call starts a new run and a task queued meanwhile is not left waiting.
    private synchronized Runnable nextOrEnd() {
        Runnable runnable = waitQueue.poll();
        if (runnable == null) isExecution = false;
        return runnable;
    }

    // Runs the task only when nothing is executing; otherwise the task is dropped.
    public void weakExecute(Runnable runnable) {
        if(!isExecution) {
            isExecution = true;
            disposeExecutor.execute(() -> {
                if(runnable != null) runnable.run();

                for (Runnable next; (next = nextOrEnd()) != null; ) {
                    next.run();
                }
            });
        }
    }


    // The same queued run as execute, under the names the screens call.
    public void submit(Runnable runnable) {
        execute(runnable);
    }

    public void enqueue(Runnable runnable) {
        execute(runnable);
    }

    public void post(Runnable runnable) {
        execute(runnable);
    }

    public void runTask(Runnable runnable) {
        execute(runnable);
    }

    public void executeTask(Runnable runnable) {
        execute(runnable);
    }

    // Keeps only the newest waiting task, for work where only the latest request matters (a colour
    // sampled while the finger moves).
    public void executeLatest(Runnable runnable) {
        if (isExecution) {
            waitQueue.clear();
        }
        execute(runnable);
    }

    // Drops the waiting tasks and stops the thread once the running task ends.
    public void dispose() {
        waitQueue.clear();
        disposeExecutor.shutdown();
    }

    // Drops the waiting tasks, runs onDisposed on the thread after the running task, then stops it.
    public void dispose(Runnable onDisposed) {
        waitQueue.clear();
        execute(onDisposed);
        disposeExecutor.shutdown();
    }

}
