package com.mibenia.duang.data;

import java.io.Serializable;

/**
 * The style of a note row or memo item, stored as fastjson in its styles column: the size of an
 * image or drawing, and a drawing's state for editing it again.
 */
public class NoteStyle implements Serializable, Cloneable {
    public int width;
    public int height;
    public String drawState;

    @Override
    public NoteStyle clone() throws CloneNotSupportedException {
        return (NoteStyle) super.clone();
    }
}
