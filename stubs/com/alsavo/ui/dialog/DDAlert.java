package com.alsavo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.ui.utils.DDScreenUtils;

/** Replacement of the app framework (stubs/): a dialog with a title, a message and buttons. */
public class DDAlert extends Dialog {
    private final TextView title;
    private final TextView message;
    private final LinearLayout buttons;

    public DDAlert(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int p = DDScreenUtils.toDip(16);
        root.setPadding(p, p, p, p);
        title = new TextView(context);
        title.setTextSize(18);
        message = new TextView(context);
        message.setPadding(0, p, 0, p);
        buttons = new LinearLayout(context);
        root.addView(title);
        root.addView(message);
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    /** A button that runs the listener, then closes the dialog. */
    public void addButton(String text, final View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
