package mobi.alriro.collagequick.tracks;

import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs tasks one at a time on one background thread. Tasks that arrive during a run are queued and
 * then run in arrival order.
 */
public class DisposeTack implements Executor {

    private final Queue<Runnable> waitQueue = new LinkedBlockingQueue<>();

    private final Executor disposeExecutor = Executors.newSingleThreadExecutor();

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

}
