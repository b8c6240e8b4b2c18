/*
 * Each action changes the given style or row in place and returns nothing, so callers see the
 * result through the same object. Sizes and indents are clamped to fixed ranges.
 */
package com.mibenia.duang.util;

import com.mibenia.duang.data.NoteStyle;
import com.mibenia.duang.db.NoteItem;

/**
 * The format actions of the note editor, each on the style of the focused row.
 */
public class NoteStyleUtils {
    private static final int MIN_TEXT_SIZE = 10;
    private static final int MAX_TEXT_SIZE = 40;
    private static final int MAX_INDENT = 5;

    public static void changeTextSize(NoteStyle style, int step) {
        // The size is clamped to 10 to 40. For example, 38 + 4 gives 40, and 12 - 5 gives 10.
        style.textSize = Math.max(MIN_TEXT_SIZE, Math.min(MAX_TEXT_SIZE, style.textSize + step));
    }

    public static void changeAlign(NoteStyle style, int gravity) {
        style.textGravity = gravity;
    }

    public static void changeColor(NoteStyle style, String color) {
        style.textColor = color;
    }

    public static void changeBold(NoteStyle style) {
        // The toggles expect 0 or 1: 0 becomes 1 and 1 becomes 0. Any other value, such as 2,
        // becomes 1 minus it, here -1.
        style.bold = 1 - style.bold;
    }

    public static void changeItalic(NoteStyle style) {
        style.italic = 1 - style.italic;
    }

    public static void changeUnderline(NoteStyle style) {
        style.underline = 1 - style.underline;
    }

    public static void changeStrikeThrough(NoteStyle style) {
        style.strikeThrough = 1 - style.strikeThrough;
    }

    public static void indent(NoteItem item) {
        // The indent stops at 5; a row already at 5 stays at 5.
        item.noteStyle.indent = Math.min(MAX_INDENT, item.noteStyle.indent + 1);
    }

    public static void outdent(NoteItem item) {
        // The indent stops at 0; a row at 0 stays at 0.
        item.noteStyle.indent = Math.max(0, item.noteStyle.indent - 1);
    }
}
