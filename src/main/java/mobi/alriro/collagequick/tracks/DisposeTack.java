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
    public void execute(Runnable command) {
        if(!isExecution) {
            isExecution = true;
            disposeExecutor.execute(() -> {
                if(command != null) command.run();
                // Keeps running queued tasks until the queue is empty.
                while (!waitQueue.isEmpty()) {
                    Runnable runnable = waitQueue.poll();
                    if(runnable != null) runnable.run();
                }

                // Cleared only once the queue is empty, so the next call starts a new run.
                isExecution = false;
            });
        }else {
            waitQueue.add(command);
        }
    }

    // Runs the task only when nothing is executing; otherwise the task is dropped.
    public void weakExecute(Runnable runnable) {
        if(!isExecution) {
            isExecution = true;
            disposeExecutor.execute(() -> {
                if(runnable != null) runnable.run();

                isExecution = false;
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

    public void f(Runnable runnable) {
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
