/*
 * Holds one process-wide ProjectDraftX in a static field and runs save, replace, undo and redo on
 * it through a DisposeTack task runner. Saves and replacements capture the current ProjectX as a
 * memento and push it into the draft. Undo and redo move the draft's index and restore the
 * ProjectX from the memento that comes back. Each method has its own conditions for notifying
 * listeners when an operation finishes.
 */
package mobi.alriro.collagequick.mementos;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;

import mobi.alriro.collagequick.tracks.DisposeTack;

/**
 * 持有一份草稿
 *
 */
public class ProjectDraftXHolder {

	/**
	 * Shared by all the static operations; SetProjectDraft swaps it, and ProjectDraftX.copyDraft
	 * also installs its new copy here.
	 */
	private static ProjectDraftX projectDraftX = null;

	/**
	 * Time of the last successful save in milliseconds, used to skip saves less than 10 ms apart;
	 * it is public and read without locking.
	 */
	public static long lastSaveDraftTime = 0;

	public interface DraftOperateListener {
		void draftOperateFinish();
	}

	/**
	 * Save listener that hears of the finished save through onSuccess.
	 */
	public interface Callback extends DraftOperateListener {
		void onSuccess();

		@Override
		default void draftOperateFinish() {
			onSuccess();
		}
	}

	/**
	 * 获取持有的草稿项目
	 *
	 * @return 持有的草稿
	 */
	public static ProjectDraftX GetProjectDraft() {
		return projectDraftX;
	}

	/**
	 * 设置持有的草稿项目
	 *
	 * @param projectDraftX
	 */
	public static void SetProjectDraft(ProjectDraftX projectDraftX) {
		ProjectDraftXHolder.projectDraftX = projectDraftX;
	}

	/**
	 * 保存当前编辑的项目状态到草稿中
	 */
	public static void SaveMementosToDraft(DisposeTack taskRunner, ProjectX projectX, DraftOperateListener draftOperateListener) {

		if (taskRunner != null) {
			// The draft field is read inside the task, so a draft swapped in before the task runs
			// is the one that receives the snapshot.
			taskRunner.execute(() -> {
				if (projectDraftX != null && projectX != null && projectX.getRootMaterial() != null) {
					// Saves within 10 ms of the previous one are dropped; for example, a second
					// call 5 ms later pushes nothing.
					if (System.currentTimeMillis() - lastSaveDraftTime > 10) {
						ProjectXMeo memento = projectX.createMemento();
						if (memento != null) {
							projectDraftX.pushMemento(memento);
							lastSaveDraftTime = System.currentTimeMillis();
						}
					}
				}
				// The listener fires after the task whether or not a snapshot was pushed.
				if (draftOperateListener != null) {
					draftOperateListener.draftOperateFinish();
				}
			});
		} else {
			// With no task runner nothing is saved, but the listener is still notified at once.
			if (draftOperateListener != null) {
				draftOperateListener.draftOperateFinish();
			}
		}

	}

	/**
	 * 替换当前项目状态到草稿中
	 */
	public static void ReplaceLatestMemento(DisposeTack taskRunner, ProjectX projectX) {
		taskRunner.execute(new Runnable() {
			@Override
			public void run() {
				if (projectDraftX != null && projectX != null) {
					ProjectXMeo memento;
					// Locks the project while capturing and the draft while replacing, so callers
					// that lock the same objects cannot interleave with these steps.
					synchronized (projectX) {
						memento = projectX.createMemento();
					}
					if (memento != null) {
						synchronized (projectDraftX) {
							projectDraftX.replaceLatestMemento(memento);
						}
					}
				}
			}
		});
	}

	/**
	 * 替换当前项目状态到草稿中，完成后执行回调
	 */
	public static void ReplaceLatestMemento(DisposeTack taskRunner, ProjectX projectX, Runnable finishRunnable) {
		taskRunner.execute(new Runnable() {
			@Override
			public void run() {
				if (projectDraftX != null && projectX != null) {
					ProjectXMeo memento = projectX.createMemento();
					if (memento != null) {
						// This variant takes no locks, and finishRunnable runs only when both the
						// draft and the project are present.
						projectDraftX.replaceLatestMemento(memento);
					}
					if (finishRunnable != null) {
						finishRunnable.run();
					}
				}
			}
		});
	}

	/**
	 * 执行撤销操作
	 */
	public static void UndoOperation(DisposeTack taskRunner, ProjectX projectX, DraftOperateListener draftOperateListener) {
		// Captures the draft at call time, so the task undoes on that draft even if another draft
		// is set before it runs; a null task runner does nothing.
		final ProjectDraftX presentDraftX = projectDraftX;
		if (taskRunner != null) {
			taskRunner.execute(new Runnable() {
				@Override
				public void run() {
					if (presentDraftX != null) {
						ProjectXMeo memento = presentDraftX.undoMemento();
						// The listener is notified only when a memento was restored, so undoing at
						// the first snapshot fires no callback.
						if (memento != null) {
							projectX.restoreFromMemento(memento);

							if (draftOperateListener != null) {
								draftOperateListener.draftOperateFinish();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 执行重做操作
	 */
	public static void ReUndoOperation(DisposeTack taskRunner, ProjectX videoProject, DraftOperateListener draftOperateListener) {
		ProjectDraftX presentProjectDraft = projectDraftX;
		if (taskRunner != null) {
			taskRunner.execute(new Runnable() {
				@Override
				public void run() {
					if (presentProjectDraft != null) {
						ProjectXMeo memento = presentProjectDraft.reUndoMemento();
						// As with undo, there is no listener call when nothing is left to redo.
						if (memento != null) {
							videoProject.restoreFromMemento(memento);

							if (draftOperateListener != null) {
								draftOperateListener.draftOperateFinish();
							}
						}
					}
				}
			});
		}

	}

}
