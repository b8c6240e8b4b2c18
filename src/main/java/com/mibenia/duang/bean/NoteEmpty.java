package com.mibenia.duang.bean;

/**
 * The blank area after the last row of the note editor.
 */
public class NoteEmpty {
}
