package gesture;

import android.view.MotionEvent;

/**
 * Detects a two-finger rotation from the touch events it is fed and reports, for each move, the
 * angle the line between the first two pointers turned since the last report (degrees, clockwise
 * on screen positive). The editor's panels hand it their RotateCallback.
 */
public class RotateDetector {

    /** Receives the rotation steps of one gesture. */
    public interface RotateCallback {
        boolean onRotateBegin(RotateDetector detector);

        boolean onRotate(RotateDetector detector);

        void onRotateEnd(RotateDetector detector);
    }

    /** A RotateCallback that accepts the gesture and does nothing; panels override onRotate. */
    public static class RotateGestureAdapter implements RotateCallback {
        @Override
        public boolean onRotateBegin(RotateDetector detector) {
            return true;
        }

        @Override
        public boolean onRotate(RotateDetector detector) {
            return true;
        }

        @Override
        public void onRotateEnd(RotateDetector detector) {
        }
    }

    private final RotateCallback callback;
    private boolean inProgress;
    private float lastAngle;
    private float rotateDegree;

    public RotateDetector(RotateCallback callback) {
        this.callback = callback;
    }

    /** Feeds one touch event; true while a rotation is in progress. */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastAngle = angle(event);
                    rotateDegree = 0;
                    inProgress = callback.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    float a = angle(event);
                    float d = a - lastAngle;
                    // Keep the step within -180..180 when the angle wraps around.
                    if (d > 180) d -= 360;
                    if (d < -180) d += 360;
                    rotateDegree = d;
                    if (callback.onRotate(this)) {
                        lastAngle = a;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    callback.onRotateEnd(this);
                }
                break;
            default:
                break;
        }
        return inProgress;
    }

    private static float angle(MotionEvent e) {
        double dx = e.getX(1) - e.getX(0);
        double dy = e.getY(1) - e.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /** Degrees turned since the last accepted step. */
    public float getRotateDegree() {
        return rotateDegree;
    }

    /** The last step's angle counter-clockwise positive, the form the transform panels read. */
    public float getRotationDegreesDelta() {
        return -rotateDegree;
    }
}
