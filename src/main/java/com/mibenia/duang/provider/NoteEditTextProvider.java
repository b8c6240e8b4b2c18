/*
 * Binds a note's text rows to EditTexts and applies each row's NoteStyle. Read only, a row is
 * styled and left unfocusable. Editable, it reports focus via onEdit and Backspace at the very
 * start via onKeyDelete. Every text change goes to afterTextChanged: a typed newline becomes
 * onKeyEnter with the text before and after it, and any other change becomes onTextChange with the
 * caret position. The watcher is kept on the holder so the next bind can detach it before
 * resetting the text.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.R;
import com.mibenia.duang.data.NoteStyle;
import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.util.DensityUtils;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A text row of a note in its style. Editable (the editor), Enter splits the row at the caret and
 * Backspace at its start joins it to the row above; read only (the detail), it just shows.
 */
public class NoteEditTextProvider extends ItemViewBinder<NoteItem, NoteEditTextProvider.ViewHolder> {

    public interface OnOperationListener {
        void onEdit(int position);

        void onKeyEnter(int position, String content, String newContent);

        void onKeyDelete(int position);

        void onTextChange(int position, String content, int focusPosition);
    }

    /**
     * Fixed per instance, so every row of one provider is either editable or read only.
     */
    private final Context context;
    private final boolean editable;
    private OnOperationListener onOperationListener;

    public NoteEditTextProvider(Context context, boolean editable) {
        this.context = context;
        this.editable = editable;
    }

    public void setOnOperationListener(OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.provider_note_edittext, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull final NoteItem item) {
        final EditText editText = holder.etEdit;
        // Must come before setText; otherwise the old watcher would fire for the new item's text
        // on a recycled holder and report it as an edit.
        if (holder.watcher != null) {
            editText.removeTextChangedListener(holder.watcher);
        }
        editText.setText(item.content);
        applyStyle(editText, item.noteStyle);
        // Returning here skips every listener, so read-only rows never call the listener.
        if (!editable) {
            editText.setFocusable(false);
            editText.setCursorVisible(false);
            editText.setBackground(null);
            return;
        }
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && onOperationListener != null) {
                    onOperationListener.onEdit(getPosition(holder));
                }
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // This fires only on key down and only with the caret at 0 and no selection, so
                // one press asks to join this row to the previous one. Returning true consumes the
                // key so the EditText does not handle it too.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && editText.getSelectionStart() == 0 && editText.getSelectionEnd() == 0 && onOperationListener != null) {
                    onOperationListener.onKeyDelete(getPosition(holder));
                    return true;
                }
                return false;
            }
        });
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onOperationListener == null) {
                    return;
                }
                String text = s.toString();
                // Enter arrives as a '\n' in the text. For "abc\ndef" the row keeps "abc" and
                // "def" is passed on as the new row's content. Only the first newline splits; any
                // later ones stay in newContent.
                int enter = text.indexOf('\n');
                if (enter >= 0) {
                    onOperationListener.onKeyEnter(getPosition(holder), text.substring(0, enter), text.substring(enter + 1));
                } else {
                    // The caret end is passed along so the caller can restore it when the row is
                    // rebound.
                    onOperationListener.onTextChange(getPosition(holder), text, editText.getSelectionEnd());
                }
            }
        };
        editText.addTextChangedListener(holder.watcher);
        // Rebinding restores focus and caret. The saved caret is clamped to the text, so 10 on a
        // 4-character row gives 4 and a negative value gives 0.
        if (item.isFocurs) {
            editText.requestFocus();
            editText.setSelection(Math.max(0, Math.min(item.focursPosition, editText.length())));
        }
    }

    private void applyStyle(EditText editText, NoteStyle style) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
        // The two style bits combine: bold gives 1, italic gives 2, both give 3, which is
        // BOLD_ITALIC.
        int typeface = (style.bold == 1 ? Typeface.BOLD : 0) | (style.italic == 1 ? Typeface.ITALIC : 0);
        editText.setTypeface(Typeface.DEFAULT, typeface);
        // The flags are rebuilt from anti-aliasing on every bind, so a recycled row drops a
        // previous row's underline or strike-through.
        int flags = Paint.ANTI_ALIAS_FLAG;
        if (style.underline == 1) {
            flags |= Paint.UNDERLINE_TEXT_FLAG;
        }
        if (style.strikeThrough == 1) {
            flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        }
        editText.setPaintFlags(flags);
        int[] gravities = {Gravity.START, Gravity.CENTER_HORIZONTAL, Gravity.END};
        // textGravity is clamped to 0–2, for start, centre and end; for example 5 gives end and -1
        // gives start. TOP keeps multi-line text at the top.
        editText.setGravity(gravities[Math.max(0, Math.min(2, style.textGravity))] | Gravity.TOP);
        // An empty or null colour falls back to #212121. Any other value must be a string
        // Color.parseColor accepts, or it throws.
        editText.setTextColor(TextUtils.isEmpty(style.textColor) ? Color.parseColor("#212121") : Color.parseColor(style.textColor));
        int padding = DensityUtils.dp2px(context, 16);
        // The left padding is 16dp plus 24dp per indent level, so indent 2 gives 64dp. The right
        // padding stays 16dp, and the vertical padding is kept from the layout.
        editText.setPadding(padding + style.indent * DensityUtils.dp2px(context, 24), editText.getPaddingTop(), padding, editText.getPaddingBottom());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final EditText etEdit;
        /**
         * The watcher currently attached to etEdit, or null before the first editable bind.
         */
        TextWatcher watcher;

        ViewHolder(View itemView) {
            super(itemView);
            etEdit = itemView.findViewById(R.id.et_edit);
        }
    }
}
