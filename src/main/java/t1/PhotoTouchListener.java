package t1;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the touched view with one finger and scales it with two.
 */
public class PhotoTouchListener implements View.OnTouchListener {

    private float lastX;
    private float lastY;
    private float startDistance;
    private float startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event) * view.getScaleX();
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (startDistance > 0) {
                        float scale = startScale * distance(event) * view.getScaleX() / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (!Float.isNaN(lastX)) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                if (event.getPointerCount() == 1) {
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag restarts from wherever the remaining finger is at its next move.
                lastX = Float.NaN;
                break;
        }
        return true;
    }

    // In the view's own coordinates, which its scale shrinks: callers multiply by getScaleX().
    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
