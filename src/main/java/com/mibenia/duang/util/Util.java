package com.mibenia.duang.util;

public class Util {

    /**
     * Words as a writer counts them: each Chinese character is one word, and each run of other
     * letters or digits is one word.
     */
    public static int wordCount(String text) {
        int[] counts = new int[3];
        wordCount(text, counts);
        return counts[0];
    }

    /**
     * counts[0]: words, counts[1]: characters, counts[2]: characters that are not white space.
     */
    public static void wordCount(String text, int[] counts) {
        int words = 0, chars = 0, nonSpace = 0;
        boolean inWord = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                inWord = false;
                continue;
            }
            chars++;
            if (!Character.isWhitespace(c)) {
                nonSpace++;
            }
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                words++;
                inWord = false;
            } else if (Character.isLetterOrDigit(c)) {
                if (!inWord) {
                    words++;
                }
                inWord = true;
            } else {
                inWord = false;
            }
        }
        counts[0] = words;
        counts[1] = chars;
        counts[2] = nonSpace;
    }
}
