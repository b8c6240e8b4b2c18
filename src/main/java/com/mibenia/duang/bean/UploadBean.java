package com.mibenia.duang.bean;

import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.db.MemoItem;
import com.mibenia.duang.db.NoteItem;

/**
 * A picture to upload and the row it belongs to (type 0 a note item, 1 a countdown day, 2 a memo
 * item).
 */
public class UploadBean {
    public NoteItem noteItem;
    public DecDay decDay;
    public MemoItem memoItem;
    public String imagePath;
    public int type;
}
