package com.pelmeria.camera1;

public final class R {
    private R() {}
    public static final class color {
        private color() {}

        public static int black = 2131034294;
        public static int purple_200 = 2131034366;
        public static int purple_500 = 2131034367;
        public static int purple_700 = 2131034368;
        public static int teal_200 = 2131034381;
        public static int teal_700 = 2131034382;
        public static int white = 2131034423;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_big = 2131165267;
        public static int bg_take = 2131165278;
        public static int bg_take_s = 2131165279;
        public static int bg_take_selector = 2131165280;
        public static int ic_baseline_arrow_back_ios_24 = 2131165395;
        public static int ic_launcher_background = 2131165402;
        public static int ic_launcher_foreground = 2131165403;
    }

    public static final class id {
        private id() {}

        public static int bottom = 2131230830;
        public static int cancel_button = 2131230854;
        public static int iv_back = 2131231115;
        public static int left = 2131231136;
        public static int preview_holder = 2131231204;
        public static int right = 2131231234;
        public static int status_bar_holder = 2131231309;
        public static int surface = 2131231317;
        public static int take_photo_button = 2131231340;
        public static int title = 2131231354;
        public static int top = 2131231358;
    }

    public static final class layout {
        private layout() {}

        public static int activity_camera_for_herohan = 2131427356;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_close = 2131558413;
        public static int ic_launcher = 2131558415;
        public static int ic_launcher_round = 2131558416;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131689612;
    }
}
