package test2.baidu.com.baseasr;

public final class R {
    private R() {
    }

    public static final class id {
        public static int btn = 2131296393;
        public static int btn_stop = 2131296411;
        public static int txtLog = 2131297196;
        public static int txtResult = 2131297197;

        private id() {
        }
    }

    public static final class layout {
        public static int common_mini = 2131492940;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131820618;

        private string() {
        }
    }
}
