/*
 * Places the picture through one Matrix, used as the image matrix in matrix scale mode.
 * onSizeChanged resets the matrix to a centred fit. The scale detector's callback multiplies in
 * each pinch step, and onTouchEvent adds drag offsets while no pinch runs. Each change is pushed
 * with setImageMatrix.
 */
package pelraro.survey.ntm_utm;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view of the picture viewer (R.id.img in image_viewer): the picture starts fitted to the
 * view, two fingers pinch it larger or smaller, one finger drags it.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaler;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type the image view ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // postScale builds on the current matrix. A factor of 1.1 at focus (100,100)
                // enlarges the picture by 10% and keeps that point still.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable d = getDrawable();
        if (d != null) {
            // A 400x200 picture in a 200x200 view scales by 0.5 to 200x100 and sits 50 pixels
            // down.
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so isInProgress already reflects this event.
        scaler.onTouchEvent(event);
        // After a finger lifts, the drag goes on from the finger that stays.
        int i = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaler.isInProgress()) {
            matrix.postTranslate(event.getX(i) - lastX, event.getY(i) - lastY);
            setImageMatrix(matrix);
        }
        // The position is recorded on every event, including down, so the first move's delta
        // starts at the touch point.
        lastX = event.getX(i);
        lastY = event.getY(i);
        return true;
    }
}
