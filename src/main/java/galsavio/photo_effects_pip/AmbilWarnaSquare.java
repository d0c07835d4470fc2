/*
 * Draws a square that blends white, black and one fully saturated hue, so each point is that hue
 * at some saturation and brightness. setHue changes the hue and requests a redraw, and the
 * gradients are rebuilt from the measured size on each draw.
 */
package galsavio.photo_effects_pip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Saturation (left to right) by value (top to bottom) square for one hue of the colour picker.
 */
public class AmbilWarnaSquare extends View {

    private final Paint paint = new Paint();
    /**
     * HSV triple for Color.HSVToColor; only the hue changes, so saturation and value stay 1 and
     * the top-right corner is the pure hue.
     */
    private final float[] color = {1f, 1f, 1f};

    public AmbilWarnaSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHue(float hue) {
        color[0] = hue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Shader value = new LinearGradient(0, 0, 0, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(0, 0, getMeasuredWidth(), 0, Color.WHITE, Color.HSVToColor(color), Shader.TileMode.CLAMP);
        // MULTIPLY of the two gradients: the top-left is white, the top-right is the pure hue, and
        // the bottom edge is black, since black times any colour is black.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }
}
