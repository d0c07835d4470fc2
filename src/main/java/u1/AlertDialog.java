package u1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with a type (1 error, 2 success, 3 warning) shown as a coloured heading, a title,
 * content and cancel/confirm buttons. Every setter returns the dialog so calls can be chained.
 */
public class AlertDialog extends Dialog {

    public interface DialogListener {
        void onClick(AlertDialog alertDialog);
    }

    private static final int[] TYPE_COLORS = {Color.GRAY, Color.rgb(211, 47, 47), Color.rgb(56, 142, 60), Color.rgb(245, 124, 0)};
    private static final String[] TYPE_NAMES = {"", "Error", "Success", "Warning"};

    private final TextView typeView;
    private final TextView titleView;
    private final TextView contentView;
    private final Button cancelButton;
    private final Button confirmButton;
    private DialogListener cancelListener;
    private DialogListener confirmListener;

    public AlertDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        typeView = new TextView(context);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        contentView = new TextView(context);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        cancelButton.setVisibility(View.GONE);
        layout.addView(typeView);
        layout.addView(titleView);
        layout.addView(contentView);
        layout.addView(cancelButton);
        layout.addView(confirmButton);
        setContentView(layout);
        changeAlertType(type);
        // A button without a listener just closes the dialog.
        cancelButton.setOnClickListener(v -> click(cancelListener));
        confirmButton.setOnClickListener(v -> click(confirmListener));
    }

    private void click(DialogListener listener) {
        if (listener != null) listener.onClick(this);
        else dismiss();
    }

    public AlertDialog changeAlertType(int type) {
        typeView.setText(TYPE_NAMES[type]);
        typeView.setTextColor(TYPE_COLORS[type]);
        return this;
    }

    public AlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public AlertDialog setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public AlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public AlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public AlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public AlertDialog setCancelClickListener(DialogListener listener) {
        cancelListener = listener;
        return this;
    }

    public AlertDialog setConfirmClickListener(DialogListener listener) {
        confirmListener = listener;
        return this;
    }
}
