/*
 * Runs download tasks through a TaskExecutor and cancels them by recording them in a set.
 * cancelTask records a task and sets its canceled flag. The runnable that addTask submits skips
 * any task it finds recorded and removes the record.
 */
package mobi.alriro.sysdownloader;

import mobi.alriro.collagequick.tracks.DisposeTack;

import java.util.LinkedList;
import java.util.Queue;

public class DownloadQueue {
    private final Queue<DownloadTask> cancelTasks = new LinkedList<>();
    private final int maxConcurrentDownloads;
    private int runningTasks;
    private boolean isExecuting;
    private DisposeTack disposeTack;

    public DownloadQueue(int maxConcurrentDownloads) {
        this.maxConcurrentDownloads = maxConcurrentDownloads;
        this.runningTasks = 0;
        this.isExecuting = false;
        disposeTack=new DisposeTack();
    }

    public synchronized void addTask(DownloadTask task) {
        disposeTack.execute(() -> {
            // A task cancelled before its runnable executes is dropped here. One cancelled after
            // it started only gets the canceled flag.
            synchronized (cancelTasks) {
                if (cancelTasks.contains(task)){
                    cancelTasks.remove(task);
                    return;
                }
            }
            task.run();
        });
    }

    public void cancelTask(DownloadTask task) {
        synchronized (cancelTasks) {
            cancelTasks.add(task);
        }
        task.setCanceled(true);
    }

}
