/*
 * Wires the undo and redo buttons of a collage screen to a draft history held by
 * ProjectDraftXHolder. updateUndoButtonState reads the current project and draft position, then on
 * the handler's thread sets each button's icon and click behavior. A click first detaches both
 * listeners, then asks the holder to step the history using a draft tack. When the holder calls
 * back, project events go out after short delays and the button state is refreshed.
 */
package mobi.alriro.collagequick.mementos.ui;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import biz.renvania.ffplayerlibx.ProjectX;

import mobi.alriro.collagequick.tracks.DisposeTack;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.mementos.ProjectDraftX;
import mobi.alriro.collagequick.mementos.ProjectDraftXHolder;

public class UndoButton {

    private View undoButton;
    private ImageView undoImage;
    private View reUndoButton;
    private ImageView reUndoImage;

    private CollageActivityX activityX;

    private ProjectX myProjectX;

    /**
     * Taken from the activity; all delayed UI work and event posts go through it.
     */
    private Handler handler;

    public UndoButton(CollageActivityX activityX) {
        this.activityX = activityX;
        this.undoButton = activityX.findViewById(R.id.btn_undo);
        this.undoImage = (ImageView) activityX.findViewById(R.id.img_undo);
        this.reUndoButton = activityX.findViewById(R.id.btn_redo);
        this.reUndoImage = (ImageView) activityX.findViewById(R.id.img_reundo);
        handler = activityX.getHandler();
    }

    /**
     * Detaching both listeners makes further taps do nothing until updateUndoButtonState installs
     * new ones once the step finishes, so one undo or redo cannot overlap another.
     */
    private void invalidUndoButtons() {
        undoButton.setOnClickListener(null);
        reUndoButton.setOnClickListener(null);
    }

    private void reUndoOperation() {
        invalidUndoButtons();
        if (activityX != null) {
            activityX.unSelectMaterial();
        }
        // The ratio is captured before the step so the callback can tell whether restoring the
        // draft changed it and only then send ASPECT_RATIO_CHANGE.
        float w = myProjectX.getAspectRatio();
        // The activity's dispose tack is the default; a BaseProjectX project supplies its own
        // draft tack instead.
        DisposeTack formHandler = activityX.getDisposeTack();
        if (myProjectX instanceof BaseProjectX) {
            formHandler = ((BaseProjectX) myProjectX).getDraftTack();
        }
        ProjectDraftXHolder.ReUndoOperation(formHandler, myProjectX, () -> {
            if (w != myProjectX.getAspectRatio()) {
                myProjectX.notifyProjectEvent(ProjectX.ProjectEvent.ASPECT_RATIO_CHANGE);
            }
            // The material change goes out 300 ms after the callback, and the button refresh
            // follows another 300 ms later, so the buttons stay detached for at least 600 ms.
            handler.postDelayed(() -> {
                myProjectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("restore_from_draft"));
                handler.postDelayed(() -> {
                    updateUndoButtonState();
                }, 300);
            }, 300);

        });


    }


    /**
     * Same sequence as redo, except a single 300 ms delay runs the button refresh just before the
     * material change event.
     */
    private void undoOperation() {
        invalidUndoButtons();

        if (activityX != null) {
            activityX.unSelectMaterial();
        }

        float w = myProjectX.getAspectRatio();
        DisposeTack formHandler = activityX.getDisposeTack();
        if (myProjectX instanceof BaseProjectX) {
            formHandler = ((BaseProjectX) myProjectX).getDraftTack();
        }
        ProjectDraftXHolder.UndoOperation(formHandler, myProjectX, () -> {
            if (w != myProjectX.getAspectRatio()) {
                myProjectX.notifyProjectEvent(ProjectX.ProjectEvent.ASPECT_RATIO_CHANGE);
            }

            handler.postDelayed(() -> {
                updateUndoButtonState();
                myProjectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("restore_from_draft"));
            }, 300);

        });


    }


    /**
     * myProjectX is assigned only here, and click listeners are installed only below, so every
     * click handler sees a project that was set first. With no draft the method returns and leaves
     * the listeners as they were.
     */
    public void updateUndoButtonState() {
        myProjectX = activityX.getNowProjectX();
        ProjectDraftX projectDraftX = ProjectDraftXHolder.GetProjectDraft();
        if (projectDraftX == null) {
            return;
        }

        handler.post(() -> {
            // Example: with 3 drafts at index 1, redo is active and undo shows the empty icon; at
            // index 3 of 3, redo is disabled and undo is active. Disabled buttons get a no-op
            // listener rather than null.
            if (projectDraftX.getNowDraftIndex() < projectDraftX.getDraftCount()) {
                reUndoImage.setVisibility(View.VISIBLE);
                reUndoButton.setOnClickListener((v) -> {
                    reUndoOperation();
                });
                reUndoImage.setImageResource(R.mipmap.img_redo);

                if (projectDraftX.getNowDraftIndex() == 1) {
                    undoButton.setOnClickListener((v) -> {
                    });
                    undoImage.setImageResource(R.mipmap.img_undo_none);
                } else {
                    undoButton.setOnClickListener((v) -> {
                        undoOperation();
                    });
                    undoImage.setImageResource(R.mipmap.img_undo);
                }

            } else {
                reUndoButton.setOnClickListener((v) -> {
                });
                reUndoImage.setImageResource(R.mipmap.img_redo_none);

                if (projectDraftX.getDraftCount() > 1) {
                    undoButton.setOnClickListener((v) -> {
                        undoOperation();
                    });
                    undoImage.setImageResource(R.mipmap.img_undo);
                } else {
                    undoButton.setOnClickListener((v) -> {
                    });
                    undoImage.setImageResource(R.mipmap.img_undo_none);
                }
            }
        });
    }

}
