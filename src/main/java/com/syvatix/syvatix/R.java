package com.syvatix.syvatix;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}
        public static int zoom_in = 2130772012;
    }

    public static final class color {
        private color() {}
        public static int black = 2131034145;
        public static int purple_200 = 2131034840;
        public static int purple_500 = 2131034841;
        public static int purple_700 = 2131034842;
        public static int teal_200 = 2131034855;
        public static int teal_700 = 2131034856;
        public static int white = 2131034859;
        public static int yellow = 2131034860;
    }

    public static final class drawable {
        private drawable() {}
        public static int fevicon = 2131165319;
        public static int ic_launcher_background = 2131165324;
        public static int ic_launcher_foreground = 2131165325;
        public static int splash_gradient = 2131165406;
        public static int splash_logo = 2131165407;
    }

    public static final class id {
        private id() {}
        public static int logoImage = 2131230958;
        public static int progressBar = 2131231072;
        public static int refreshButton = 2131231078;
        public static int webViewContainer = 2131231208;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
        public static int activity_splash = 2131427357;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131689500;
    }

    public static final class style {
        private style() {}
        public static int Theme_SyvaTix = 2131755633;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
    }
}
