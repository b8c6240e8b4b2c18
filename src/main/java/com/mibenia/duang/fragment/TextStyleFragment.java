/*
 * Formatting panel for a note editor. It inflates fragment_text_style, lists colour strings from
 * R.array.array_text_color in a horizontal two-row grid, and turns each button or colour tap into
 * a numeric action code for the OnActionPerformListener. Until a listener is set, taps do nothing.
 * setNoteStyle feeds the current NoteStyle back so updateView can tint active buttons with the
 * theme's colorPrimary and inactive ones with R.color.tintColor. Because updateView touches views
 * created in onCreateView, setNoteStyle must only be called once the view exists.
 */
package com.mibenia.duang.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.R;
import com.mibenia.duang.data.NoteStyle;
import com.mibenia.duang.interfaces.OnActionPerformListener;
import com.mibenia.duang.provider.Color2Provider;

import java.util.Arrays;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class TextStyleFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept so initView can look up child views after inflation.
     */
    private View rootView;
    private RecyclerView rvColors;
    private ImageView ivActionBig;
    private ImageView ivActionSmall;
    private ImageView ivActionBold;
    private ImageView ivActionItalic;
    private ImageView ivActionUnderline;
    private ImageView ivActionStrikethrough;
    private ImageView ivActionAlignLeft;
    private ImageView ivActionAlignRight;
    private ImageView ivActionAlignCenter;
    private ImageView ivActionIndent;
    private ImageView ivActionOutdent;
    private TextView tvTextSize;
    /**
     * May be null; every dispatch checks it first, so taps are ignored until it is set.
     */
    private OnActionPerformListener onActionPerformListener;
    /**
     * Last style pushed in through setNoteStyle; while it is null, updateView changes nothing.
     */
    private NoteStyle noteStyle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params on the XML root are not applied.
        rootView = inflater.inflate(R.layout.fragment_text_style, null);
        initView();
        return rootView;
    }

    private void initView() {
        rvColors = (RecyclerView)rootView.findViewById(R.id.rv_colors);
        // Each colour string in the resource array becomes one grid item.
        Items items = new Items(Arrays.asList(getResources().getStringArray(R.array.array_text_color)));
        // With HORIZONTAL orientation, span count 2 means two rows that scroll sideways.
        rvColors.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false));
        MultiTypeAdapter adapter = new MultiTypeAdapter(items);
        // Color2Provider renders the String items; a tap forwards the colour string with action
        // code 5.
        adapter.register(String.class, new Color2Provider(getActivity(), new Color2Provider.OnItemClickListener() {
            @Override
            public void onClick(int position, String color) {
                if (onActionPerformListener != null) {
                    // Code 5 is the only action that carries a payload: the chosen colour string.
                    onActionPerformListener.onActionPerform(5, color);
                }
            }

        }));
        rvColors.setAdapter(adapter);

        tvTextSize = (TextView) rootView.findViewById(R.id.tv_font_size);
        ivActionBig = (ImageView) rootView.findViewById(R.id.iv_action_big);
        ivActionSmall = (ImageView) rootView.findViewById(R.id.iv_action_small);
        ivActionBold = (ImageView) rootView.findViewById(R.id.iv_action_bold);
        ivActionItalic = (ImageView) rootView.findViewById(R.id.iv_action_italic);
        ivActionUnderline = (ImageView) rootView.findViewById(R.id.iv_action_underline);
        ivActionStrikethrough = (ImageView) rootView.findViewById(R.id.iv_action_strikethrough);
        ivActionAlignLeft = (ImageView) rootView.findViewById(R.id.iv_action_justify_left);
        ivActionAlignRight = (ImageView) rootView.findViewById(R.id.iv_action_justify_right);
        ivActionAlignCenter = (ImageView) rootView.findViewById(R.id.iv_action_justify_center);
        ivActionIndent = (ImageView) rootView.findViewById(R.id.iv_action_indent);
        ivActionOutdent = (ImageView) rootView.findViewById(R.id.iv_action_outdent);
        // All eleven buttons share this fragment's onClick, which tells them apart by view id.
        ivActionBig.setOnClickListener(this);
        ivActionSmall.setOnClickListener(this);
        ivActionBold.setOnClickListener(this);
        ivActionItalic.setOnClickListener(this);
        ivActionUnderline.setOnClickListener(this);
        ivActionStrikethrough.setOnClickListener(this);
        ivActionAlignLeft.setOnClickListener(this);
        ivActionAlignRight.setOnClickListener(this);
        ivActionAlignCenter.setOnClickListener(this);
        ivActionIndent.setOnClickListener(this);
        ivActionOutdent.setOnClickListener(this);

    }

    /**
     * Must be set before the panel is used; until then onClick and colour taps do nothing.
     */
    public void setOnActionPerformListener(OnActionPerformListener listener){
        this.onActionPerformListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (onActionPerformListener != null) {
            // Code map: 0 larger, 1 smaller, 2 align right, 3 align left, 4 center, 6 bold, 7
            // italic, 8 underline, 9 strikethrough, 10 indent, 11 outdent. Code 5 is used by the
            // colour grid.
            int id = v.getId();
            if (id == R.id.iv_action_big) {
                onActionPerformListener.onActionPerform(0);
            } else if (id == R.id.iv_action_small) {
                onActionPerformListener.onActionPerform(1);
            } else if (id == R.id.iv_action_bold) {
                onActionPerformListener.onActionPerform(6);
            } else if (id == R.id.iv_action_italic) {
                onActionPerformListener.onActionPerform(7);
            } else if (id == R.id.iv_action_underline) {
                onActionPerformListener.onActionPerform(8);
            } else if (id == R.id.iv_action_strikethrough) {
                onActionPerformListener.onActionPerform(9);
            } else if (id == R.id.iv_action_justify_left) {
                onActionPerformListener.onActionPerform(3);
            } else if (id == R.id.iv_action_justify_right) {
                onActionPerformListener.onActionPerform(2);
            } else if (id == R.id.iv_action_justify_center) {
                onActionPerformListener.onActionPerform(4);
            } else if (id == R.id.iv_action_indent) {
                onActionPerformListener.onActionPerform(10);
            } else if (id == R.id.iv_action_outdent) {
                onActionPerformListener.onActionPerform(11);
            }
        }
    }

    /**
     * Stores the style and refreshes the buttons immediately, so it needs the views from
     * onCreateView to exist.
     */
    public void setNoteStyle(NoteStyle noteStyle){
        this.noteStyle = noteStyle;
        updateView();
    }

    private void updateView(){
        if (noteStyle != null) {
            // Shows the raw textSize number with no unit or formatting.
            tvTextSize.setText(String.valueOf(noteStyle.textSize));
            // Each flag is active only when it equals exactly 1; any other value shows the button
            // as inactive.
            if (noteStyle.italic == 1) {
                setInUse(ivActionItalic);
            } else {
                setNotInUse(ivActionItalic);
            }
            if (noteStyle.bold == 1) {
                setInUse(ivActionBold);
            } else {
                setNotInUse(ivActionBold);
            }
            if (noteStyle.underline == 1) {
                setInUse(ivActionUnderline);
            } else {
                setNotInUse(ivActionUnderline);
            }
            if (noteStyle.strikeThrough == 1) {
                setInUse(ivActionStrikethrough);
            } else {
                setNotInUse(ivActionStrikethrough);
            }

            // All three alignment buttons are cleared first so only the matching one stays
            // highlighted. For example, textGravity 1 tints only the center button; a value
            // outside 0–2 leaves all three inactive.
            setNotInUse(ivActionAlignLeft);
            setNotInUse(ivActionAlignCenter);
            setNotInUse(ivActionAlignRight);
            // 0-左对齐 1-居中 2-右对齐
            switch (noteStyle.textGravity) {
                case 0: {
                    setInUse(ivActionAlignLeft);
                }
                break;
                case 1: {
                    setInUse(ivActionAlignCenter);
                }
                break;
                case 2: {
                    setInUse(ivActionAlignRight);
                }
                break;
            }
        }
    }

    /**
     * Tints the icon with the theme's primary colour to mark the option as active.
     */
    private void setInUse(ImageView imageView) {
        imageView.setColorFilter(getColorPrimary());
    }

    /**
     * Resets the icon tint to the neutral R.color.tintColor.
     */
    private void setNotInUse(ImageView imageView) {
        imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.tintColor));
    }

    /**
     * Resolves colorPrimary from the host activity's theme, following references, so
     * typedValue.data holds the final colour int.
     */
    public int getColorPrimary() {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }
}
