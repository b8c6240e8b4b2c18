package com.mibenia.duang.bean;

/**
 * The result of DuangDrawActivity: the saved picture and the drawing's state, read and cleared by
 * the caller in onActivityResult.
 */
public class DrawDataBean {
    public static String imagePath;
    public static String drawState;
}
