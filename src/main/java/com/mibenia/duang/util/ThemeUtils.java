package com.mibenia.duang.util;

import android.app.Activity;

import com.mibenia.duang.R;

/**
 * The colour themes a user picks in Settings. The order of THEME_RES_ARR (the round swatches) is
 * the order of Theme, and the stored app_theme is the index in both.
 */
public class ThemeUtils {

    public static final Integer[] THEME_RES_ARR = {R.drawable.blue_round, R.drawable.green_round,
            R.drawable.pink_round, R.drawable.brown_round, R.drawable.deep_purple_round,
            R.drawable.gray_round, R.drawable.light_pink_round, R.drawable.yellow_round};

    public enum Theme {
        BLUE(R.style.BlueTheme), GREEN(R.style.GreenTheme), PINK(R.style.PinkTheme),
        BROWN(R.style.BrownTheme), DEEP_PURPLE(R.style.DeepPurpleTheme), GRAY(R.style.GrayTheme),
        LIGHT_PINK(R.style.LightPinkTheme), YELLOW(R.style.YellowTheme);

        private final int style;

        Theme(int style) {
            this.style = style;
        }

        public static Theme mapValueToTheme(int value) {
            return value >= 0 && value < values().length ? values()[value] : BLUE;
        }
    }

    public static void changeTheme(Activity activity, Theme theme) {
        activity.setTheme(theme.style);
    }
}
