/*
 * Wraps a framework Dialog with chainable setters. Setting a title or message also makes its view
 * visible. setContentView replaces whatever the content frame held. The two buttons are created in
 * code and stay hidden until they are given a text and a listener. Callers chain the setters and
 * then call show.
 */
package com.mibenia.duang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibenia.duang.R;

/**
 * A plain dialog in the material style (layout_materialdialog): a title, a message or a content
 * view, and up to two buttons. A button runs its listener and leaves dismissing to it.
 */
public class MaterialDialog {
    private final Dialog dialog;
    private final TextView title;
    private final TextView message;
    private final FrameLayout content;
    private final Button positive;
    private final Button negative;

    public MaterialDialog(Context context) {
        dialog = new Dialog(context);
        // Must come before setContentView, because a window feature can't be requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_materialdialog);
        // Replaces the window's default background with the dialog's own drawable.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);
        title = dialog.findViewById(R.id.title);
        message = dialog.findViewById(R.id.message);
        content = dialog.findViewById(R.id.message_content_view);
        LinearLayout buttons = dialog.findViewById(R.id.buttonLayout);
        // The borderless style gives flat text buttons. The negative button is added first, so it
        // comes before the positive one in the row.
        negative = new Button(context, null, android.R.attr.borderlessButtonStyle);
        positive = new Button(context, null, android.R.attr.borderlessButtonStyle);
        // Both start hidden, so a dialog given no buttons shows none.
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        buttons.addView(negative);
        buttons.addView(positive);
    }

    public MaterialDialog setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setContentView(View view) {
        // Clears the earlier content so repeated calls don't stack views. The message view is not
        // hidden.
        content.removeAllViews();
        content.addView(view);
        return this;
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(positive, text, listener);
    }

    public MaterialDialog setPositiveButton(int textId, View.OnClickListener listener) {
        // The string id is resolved through the dialog's context.
        return setButton(positive, dialog.getContext().getString(textId), listener);
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(negative, text, listener);
    }

    public MaterialDialog setNegativeButton(int textId, View.OnClickListener listener) {
        return setButton(negative, dialog.getContext().getString(textId), listener);
    }

    /**
     * Setting a button again replaces its text and listener. With a null listener, the button
     * stays visible but a click does nothing.
     */
    private MaterialDialog setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
