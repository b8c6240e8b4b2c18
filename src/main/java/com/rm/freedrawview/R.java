package com.rm.freedrawview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int paintAlpha = 2130969334;
        public static int paintColor = 2130969335;
        public static int paintWidth = 2130969336;
        public static int resizeBehaviour = 2130969393;

        private attr() {
        }
    }

    public static final class id {
        public static int clear = 2131296443;
        public static int crop = 2131296462;
        public static int fitXY = 2131296550;

        private id() {
        }
    }

    public static final class string {
        public static int app_name = 2131820618;

        private string() {
        }
    }

    public static final class styleable {
        public static int FreeDrawView_paintAlpha = 0;
        public static int FreeDrawView_paintColor = 1;
        public static int FreeDrawView_paintWidth = 2;
        public static int FreeDrawView_resizeBehaviour = 3;
        public static int[] FreeDrawView = {2130969334, 2130969335, 2130969336, 2130969393};

        private styleable() {
        }
    }
}
