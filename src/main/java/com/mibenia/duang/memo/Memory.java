package com.mibenia.duang.memo;

/**
 * One state of the memo text for undo and redo: the text and the cursor in it.
 */
public class Memory {
    private final String content;
    private final int selectionEnd;

    public Memory(String content, int selectionEnd) {
        this.content = content;
        this.selectionEnd = selectionEnd;
    }

    public String getContent() {
        return content;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }
}
