package com.mibenia.duang.bean;

/**
 * A row of the to-do overview that is not a list: 0 today, 1 tomorrow, 4 "create list"; numbers
 * is the count of items due, -1 for none shown.
 */
public class TodoTimeTypeBean {
    public int type;
    public String title;
    public int numbers;

    public TodoTimeTypeBean(int type, String title, int numbers) {
        this.type = type;
        this.title = title;
        this.numbers = numbers;
    }
}
