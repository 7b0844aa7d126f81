package drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import shape.ShapeBuilder;

/**
 * The brush layer: while enabled, touches draw strokes with the ShapeBuilder's size, colour and
 * opacity; in eraser mode a stroke clears what it passes over. Strokes are kept in order, and
 * undo/redo move the last one between the drawn and the undone list.
 */
public class DrawingView extends View {

    /** Told when a stroke is finished, so the editor can record it for undo. */
    public interface StrokeListener {
        void onStrokeAdded(DrawingView view);
    }

    private static final class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke current;
    private float lastX;
    private float lastY;
    private ShapeBuilder shapeBuilder = new ShapeBuilder();
    private boolean drawingEnabled;
    private boolean eraser;
    private StrokeListener strokeListener;

    public DrawingView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public DrawingView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Mask bit 2 gives a null attribute set, bit 4 a style of 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public void setStrokeListener(StrokeListener listener) {
        this.strokeListener = listener;
    }

    public void setShapeBuilder(ShapeBuilder builder) {
        this.shapeBuilder = builder;
    }

    /** Turns drawing by touch on or off; the layer is shown from the first time it is turned on. */
    public void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
        if (enabled) {
            setVisibility(VISIBLE);
        } else {
            eraser = false;
        }
    }

    /** The eraser draws too, so it turns drawing on. */
    public void setEraser(boolean on) {
        eraser = on;
        if (on) {
            setDrawingEnabled(true);
        }
    }

    public boolean undo() {
        if (strokes.isEmpty()) {
            return false;
        }
        undone.add(strokes.remove(strokes.size() - 1));
        invalidate();
        return true;
    }

    public boolean redo() {
        if (undone.isEmpty()) {
            return false;
        }
        strokes.add(undone.remove(undone.size() - 1));
        invalidate();
        return true;
    }

    public void clearRedo() {
        undone.clear();
    }

    public void clearAll() {
        strokes.clear();
        undone.clear();
        invalidate();
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(shapeBuilder.getSize());
        if (eraser) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(shapeBuilder.getColor());
            paint.setAlpha(shapeBuilder.getOpacity());
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes go to their own layer, so the eraser clears strokes and not the photo below.
        int count = canvas.saveLayer(null, null);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(newPaint());
                current.path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(x, y);
                    strokes.add(current);
                    current = null;
                    undone.clear();
                    if (strokeListener != null) {
                        strokeListener.onStrokeAdded(this);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
