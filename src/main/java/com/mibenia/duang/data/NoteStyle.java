package com.mibenia.duang.data;

import java.io.Serializable;

/**
 * The style of a note row or memo item, stored as fastjson in its styles column: a text row's
 * size, bold, italic, underline and strike-through (1 on), alignment (textGravity 0 left, 1
 * centre, 2 right), colour and indent; an image's or drawing's size, and a drawing's state for
 * editing it again.
 */
public class NoteStyle implements Serializable, Cloneable {
    public int textSize = 16;
    public int bold;
    public int italic;
    public int underline;
    public int strikeThrough;
    public int textGravity;
    public String textColor;
    public int indent;
    public int width;
    public int height;
    public String drawState;

    @Override
    public NoteStyle clone() throws CloneNotSupportedException {
        return (NoteStyle) super.clone();
    }
}
