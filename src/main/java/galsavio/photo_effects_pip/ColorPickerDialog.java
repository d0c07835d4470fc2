package galsavio.photo_effects_pip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Picker state is kept as HSV in hsv plus a separate alpha of 0..255; the cursors are moved by
 * setting their layout margins.
 */
public class ColorPickerDialog {
    final OnColorPickedListener listener;
    final Dialog dialog;
    final View hueView, oldColor, newColor;
    final AmbilWarnaSquare satBriView;
    final ImageView hueCursor, satBriCursor;
    final ViewGroup container;
    final View overlay;
    final ImageView alphaCursor;
    final ImageView alphaCheckered;
    /**
     * hue is in [0, 360) and saturation and value are in [0, 1]. Alpha is never stored here.
     */
    final float[] hsv = new float[3];
    private final boolean hasAlpha;
    private View dialogView;
    int alpha;
    private Button okButton;
    private Button cancelButton;

    /**
     * Create a dialog to pick a color.
     *
     * @param activity  Some activity (needed to create the dialog). not null!
     * @param context   Not used.
     * @param color     The default color
     * @param hasAlpha  Whether to support alpha selection or not
     * @param listener  callback to get notified when the color was chosen with the ok button. not null!
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    public ColorPickerDialog(Activity activity, Context context, int color, boolean hasAlpha, OnColorPickedListener listener) {
        this.hasAlpha = hasAlpha;
        this.listener = listener;

        // Without alpha support the color is forced opaque, so alpha read below is always 255 and
        // getColor stays opaque.
        if (!hasAlpha) color |= 0xff000000; // set alpha to fully visible
        Color.colorToHSV(color, hsv); // convert to hsv
        alpha = Color.alpha(color);

        dialog = new Dialog(activity, R.style.DialogSlideAnimationTopDown);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //get dialog view
        dialogView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ambilwarna_dialog, null);
        dialog.setContentView(dialogView);

        //get subviews
        hueView = dialogView.findViewById(R.id.ambilwarna_viewHue);
        satBriView = dialogView.findViewById(R.id.ambilwarna_viewSatBri);
        hueCursor = dialogView.findViewById(R.id.ambilwarna_cursor);
        oldColor = dialogView.findViewById(R.id.ambilwarna_oldColor);
        newColor = dialogView.findViewById(R.id.ambilwarna_newColor);
        satBriCursor = dialogView.findViewById(R.id.ambilwarna_target);
        container = dialogView.findViewById(R.id.ambilwarna_viewContainer);

        //alpha support
        overlay = dialogView.findViewById(R.id.ambilwarna_overlay);
        alphaCursor = dialogView.findViewById(R.id.ambilwarna_alphaCursor);
        alphaCheckered = dialogView.findViewById(R.id.ambilwarna_alphaCheckered);

        okButton = dialogView.findViewById(R.id.button1);
        cancelButton = dialogView.findViewById(R.id.button2);

        //show or hide alpha elements
        overlay.setVisibility(hasAlpha ? View.VISIBLE : View.GONE);
        alphaCursor.setVisibility(hasAlpha ? View.VISIBLE : View.GONE);
        alphaCheckered.setVisibility(hasAlpha ? View.VISIBLE : View.GONE);

        satBriView.setHue(getHue());
        // oldColor keeps the starting color for comparison; only newColor follows the edits.
        oldColor.setBackgroundColor(color);
        newColor.setBackgroundColor(color);


        /*    ok button implementation    */

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the combined color, alpha included. Cancel dismisses without
                // calling it.
                listener.onColorPicked(ColorPickerDialog.this, getColor());
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        /*    set listeners   */

        hueView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down, move and up are handled; any other action returns false and is not
                // consumed.
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {

                    float y = event.getY();
                    if (y < 0.f) y = 0.f;
                    if (y > hueView.getMeasuredHeight()) {
                        // Touches below the bar are clamped just under the bottom edge. Example:
                        // height 300, y = 75 gives hue 270.
                        y = hueView.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
                    }
                    float hue = 360f - 360f / hueView.getMeasuredHeight() * y;
                    // The top edge gives 360, which is folded to 0 so hue stays in [0, 360).
                    if (hue == 360.f) hue = 0.f;
                    setHue(hue);

                    //update view
                    satBriView.setHue(getHue());
                    updateHueCursor();
                    newColor.setBackgroundColor(getColor());
                    updateOverlayBackground();

                    return true;
                }
                return false;
            }
        });

        // The alpha touch handler exists only with alpha support, because the bar is hidden
        // otherwise.
        if (hasAlpha) alphaCheckered.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {

                    float y = event.getY();
                    if (y < 0.f) y = 0.f;
                    if (y > alphaCheckered.getMeasuredHeight()) {
                        y = alphaCheckered.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
                    }
                    // The top edge is 255 and the bottom edge is 0. Example: height 255, y = 51
                    // gives 204. Rounding keeps the result an int in 0..255.
                    int a = Math.round(255.f - ((255.f / alphaCheckered.getMeasuredHeight()) * y));
                    setAlpha(a);

                    //update view
                    updateAlphaCursor();
                    int c = getColor();
                    int colorRGB = c & 0x00ffffff;
                    // The preview uses the new alpha over the current RGB. The overlay is not
                    // redrawn because the hue did not change.
                    newColor.setBackgroundColor(colorRGB | (a << 24));

                    return true;
                }
                return false;
            }
        });

        satBriView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getX();
                    float y = event.getY();

                    if (x < 0.f) x = 0.f;
                    if (x > satBriView.getMeasuredWidth()) x = satBriView.getMeasuredWidth();
                    if (y < 0.f) y = 0.f;
                    if (y > satBriView.getMeasuredHeight()) y = satBriView.getMeasuredHeight();

                    // x and y are clamped to the view first, so both values stay in [0, 1].
                    // Example: width 200, x = 50 gives saturation 0.25.
                    setSaturation(1.f / satBriView.getMeasuredWidth() * x);
                    setValue(1.f - (1.f / satBriView.getMeasuredHeight() * y));

                    // update view
                    updateSatBriCursor();
                    newColor.setBackgroundColor(getColor());

                    return true;
                }
                return false;
            }

        });


        /*    initialize view positions   */
        updateHueCursor(); // use hsv to initialize the position of the hue cursor

        // Runs once, after the first layout, when measured sizes and offsets are known.
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateHueCursor();
                if (hasAlpha) updateAlphaCursor();
                updateSatBriCursor();
                if (hasAlpha) updateOverlayBackground();
                // Removed after one pass, so later layouts, including those caused by the margin
                // changes above, do not reposition the cursors.
                dialogView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // the remaining positions need the measured layout, so they are set in onGlobalLayout
    }

    /**
     * @return get the current alpha
     */
    private float getAlpha() {
        return alpha;
    }

    /**
     * @return hue of current color.
     */
    private float getHue() {
        return hsv[0];
    }

    /**
     * @return saturation of current color.
     */
    private float getSaturation() {
        return hsv[1];
    }


    /**
     * @return value of current color
     */
    private float getValue() {
        return hsv[2];
    }


    /* Background of the alpha overlay: gradient from the current color to transparent.
     */
    private void updateOverlayBackground() {
        // The gradient runs from the opaque current color at the top to transparent at the bottom,
        // matching the alpha bar where top = 255.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.HSVToColor(hsv), 0});
        overlay.setBackgroundDrawable(gd);
    }

    /*    set alpha  */
    private void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /*    set hue  */
    private void setHue(float hue) {
        hsv[0] = hue;
    }

    /*    set saturation  */
    private void setSaturation(float sat) {
        hsv[1] = sat;
    }

    /*    set value/brightness  */
    private void setValue(float val) {
        hsv[2] = val;
    }

    int getColor() {
        // & binds tighter than |, so the RGB of hsv is combined with the stored alpha. Example:
        // pure red with alpha 128 gives 0x80FF0000.
        return Color.HSVToColor(hsv) & 0x00ffffff | (alpha << 24);
    }

    /**
     * Set the alpha value of the {@code alphaCursor}
     */
    protected void updateAlphaCursor() {
        // Alpha 255 maps to the top (y = 0) and alpha 0 to the bottom (y = height).
        final float y = alphaCheckered.getMeasuredHeight() - ((getAlpha() * alphaCheckered.getMeasuredHeight()) / 255.f);

        final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) alphaCursor.getLayoutParams();
        // Centers the cursor on the point: half the cursor size is subtracted, and the container
        // padding is removed from the bar's offset.
        p.leftMargin = (int) (alphaCheckered.getLeft() - Math.floor(alphaCursor.getMeasuredWidth()
                / 2) - container.getPaddingLeft());
        p.topMargin = (int) (alphaCheckered.getTop() + y - Math.floor(alphaCursor.getMeasuredHeight() / 2) - container.getPaddingTop());

        alphaCursor.setLayoutParams(p);
    }

    /**
     * Set the hue value of the {@code hueCursor}
     */
    protected void updateHueCursor() {
        // Example: height 300, hue 90 gives y = 225.
        float y = hueView.getMeasuredHeight() - ((getHue() * hueView.getMeasuredHeight()) / 360.f);
        // Hue 0 would land at the bottom; it is shown at the top instead, matching the touch
        // mapping where the top edge gives 0.
        if (y == hueView.getMeasuredHeight()) y = 0.f;

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) hueCursor.getLayoutParams();
        p.leftMargin = (int) (hueView.getLeft() - Math.floor(hueCursor.getMeasuredWidth() / 2) - container.getPaddingLeft());
        p.topMargin = (int) (hueView.getTop() + y - Math.floor(hueCursor.getMeasuredHeight() / 2) - container.getPaddingTop());

        hueCursor.setLayoutParams(p);
    }

    /**
     * Set the saturation and value of the {@code satBriCursor}
     */
    protected void updateSatBriCursor() {
        // Saturation grows to the right and value grows upward, the inverse of the touch mapping.
        float x = getSaturation() * satBriView.getMeasuredWidth();
        float y = (1.f - getValue()) * satBriView.getMeasuredHeight();

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) satBriCursor.getLayoutParams();
        p.leftMargin = (int) (satBriView.getLeft() + x - Math.floor(satBriCursor.getMeasuredWidth() / 2) - container.getPaddingLeft());
        p.topMargin = (int) (satBriView.getTop() + y - Math.floor(satBriCursor.getMeasuredHeight() / 2) - container.getPaddingTop());

        satBriCursor.setLayoutParams(p);
    }

    /**
     * Show the dialog
     */
    public void show() {
        dialog.show();
    }

    public interface OnColorPickedListener {
        /**
         * Called when the user confirms the selected color with the ok button.
         *
         * @param dialog the dialog the color was picked in.
         * @param color the selected color.
         */
        void onColorPicked(ColorPickerDialog dialog, int color);
    }
}
